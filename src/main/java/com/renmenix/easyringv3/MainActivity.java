/*
 * Hosts the app's main five-tab screen, where a ViewPager of fragments is paired with a TabLayout
 * whose custom tab views are restyled as the selection changes. onCreate builds the tabs, keeps
 * the screen on, sets up two high-importance notification channels on API 26 and later, and starts
 * four HTTP requests. Their replies come back through messageHandler, keyed by request index, and
 * refill the public static shop lists that getColorById and getMoreServiceByNo search. Pressing
 * back asks for confirmation first, and only on OK stops the P2P work in HostFragment, resets
 * shared static state and finishes.
 */
package com.renmenix.easyringv3;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renmenix.easyringv3.activity.BaseActivity;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.FragmentPagerAdapterImpl;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.AddressBean;
import com.renmenix.easyringv3.bean.CartDataInfo;
import com.renmenix.easyringv3.bean.ColorBean;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.MoreServiceBean;
import com.renmenix.easyringv3.gcm.PushSyncManager;
import com.renmenix.easyringv3.notify.AlbumPhotoFragment2;
import com.renmenix.easyringv3.notify.AlbumVideoFragment2;
import com.renmenix.easyringv3.notify.BaseInfoFragment;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import push.client.DeviceHub;

public class MainActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * tabTitles, tabFragments and tabIcons are parallel lists indexed by tab position. initTabs
     * fills them and initTabViews reads them with the same index, so all three must keep the same
     * order and length.
     */
    private List<String> tabTitles;
    private List<Fragment> tabFragments;
    private List<Integer> tabIcons;

    /**
     * pushNote, pushLink and pushState are written only by messageHandler case 4. pushState
     * becomes 1 when an update notice arrives and 0 when the reply says "no".
     */
    public static String pushNote;
    public static String pushLink;
    public static int pushState=0;
    public static int statusFlag=0;
    /**
     * Set to 1 in onCreate and back to 0 in onDestroy, so it reads 1 only while an instance
     * exists.
     */
    public static int activeFlag=0;

    /**
     * A final field with a constant initializer is a compile-time constant, which is what allows
     * it to serve as the case label in onRequestPermissionsResult.
     */
    private final int permissionRequestCode=100;
    public static int sessionCount;
    /**
     * Assigned in onCreate and cleared only when the user confirms exit in onKeyDown, not in
     * onDestroy.
     */
    public static MainActivity instance=null;

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Starts empty and is replaced by messageHandler case 0. Until that reply arrives,
     * getColorById finds nothing.
     */
    private static List<com.renmenix.easyringv3.bean.ColorBean> colorList=new ArrayList<>();
    public static int selectedPosition=-1;



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    /**
     * The two parallel result arrays are first folded into a map. Comparing through
     * Integer.valueOf(...).equals means a permission missing from the result (map value null)
     * counts as denied, without a null-unboxing error. For example, if only fine location was
     * requested and granted, coarse is null and the toast still shows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                Map<String,Integer> perms=new HashMap<>();
                for(int i=0;i<permissions.length;i++)
                    perms.put(permissions[i],grantResults[i]);
                if(!Integer.valueOf(PackageManager.PERMISSION_GRANTED).equals(perms.get(Manifest.permission.ACCESS_FINE_LOCATION))
                        || !Integer.valueOf(PackageManager.PERMISSION_GRANTED).equals(perms.get(Manifest.permission.ACCESS_COARSE_LOCATION)))
                    ToastUtil.showToast(MainActivity.this,"Some Permission is Denied");
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The back key is always consumed (returns true), so the activity closes only through the
     * dialog's OK button. Every other key is passed to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final MessageDialog dialog;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dialog=new MessageDialog();
                dialog.titleVisible=false;
                dialog.show(MainActivity.this,getText(R.string.dialog_hint).toString(),getText(R.string.exit_app).toString(),getText(R.string.cancel).toString(),getText(R.string.ok).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        HostFragment.releaseP2p();
                        HostFragment.stopP2p();
                        instance=null;
                        PushSyncManager.pendingCount=0;
                        HostFragment.hostDevices.clear();

                        MainActivity.this.finish();
                    }
                });
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the custom view that initTabViews installs, so this must not be called for a tab
     * before that happens. Positions 0 to 4 swap between the selected and default icon. The text
     * turns red when selected and white otherwise, for any position.
     */
    private void setTabStyle(TabLayout.Tab tab,boolean selected){
        int tabPosition = tab.getPosition();
        View view = tab.getCustomView();
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_item_icon);
        TextView textView = (TextView) view.findViewById(R.id.tab_item_txt);
        if(selected)
        {//设置选中文字样式
            switch (tabPosition) {
                case 0:
                    imageView.setImageResource(R.mipmap.tab_ic_menl_selected);
                    break;
                case 1:
                    imageView.setImageResource(R.mipmap.tab_ic_sj_selected);
                    break;
                case 2:
                    imageView.setImageResource(R.mipmap.tab_ic_tu_selected);
                    break;
                case 3:
                    imageView.setImageResource(R.mipmap.tab_ic_sp_selected);
                    break;
                case 4:
                    imageView.setImageResource(R.mipmap.tab_ic_me_selected);
                    break;
            }
            textView.setTextColor(MainActivity.this.getResources().getColor(R.color.red));
        }
        else
        {
            switch (tabPosition) {
                case 0:
                    imageView.setImageResource(R.mipmap.tab_ic_menl_default);
                    break;
                case 1:
                    imageView.setImageResource(R.mipmap.tab_ic_sj_default);
                    break;
                case 2:
                    imageView.setImageResource(R.mipmap.tab_ic_tu_default);
                    break;
                case 3:
                    imageView.setImageResource(R.mipmap.tab_ic_sp_default);
                    break;
                case 4:
                    imageView.setImageResource(R.mipmap.tab_ic_me_default);
                    break;
            }

            textView.setTextColor(MainActivity.this.getResources().getColor(R.color.white));
        }
    }


    //颜色列表中根据ID查找对应颜色值
    public static String getColorById(String id){
        for (ColorBean colorBean:colorList)
        {
            if (colorBean.getId().equals(id)){
                return  colorBean.getColor();
            }
        }
        return "";
    }

    public static List<MoreServiceBean> moreServices=new ArrayList<>();

    public static List<CartDataInfo.ServiceData> cartServices=new ArrayList<>();
    public static List<CartDataInfo.ProData> cartProducts=new ArrayList<>();

    public static List<AddressBean> addressList=new ArrayList<>();
    //增值服务列表中根据编号查找对应服务
    public static MoreServiceBean getMoreServiceByNo(String serviceNo){
        for (MoreServiceBean serviceBean:moreServices)
        {
            if (serviceBean.getServiceno().equals(serviceNo)){
                return serviceBean;
            }
        }
        return null;
    }
    private CountdownLoadingDialog serviceAdapter=null;

    /**
     * The order of additions here sets the tab order: doorbell, event, image, video, me.
     * setupWithViewPager creates one tab for each adapter page, which gives initTabViews its tab
     * count of five. This method must therefore run before initTabViews.
     */
    private void initTabs(){
        tabIcons=new ArrayList<>();
        tabIcons.add(R.mipmap.tab_ic_menl_default);
        tabIcons.add(R.mipmap.tab_ic_sj_default);
        tabIcons.add(R.mipmap.tab_ic_tu_default);
        tabIcons.add(R.mipmap.tab_ic_sp_default);
        tabIcons.add(R.mipmap.tab_ic_me_default);

        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.tab_doorbell));
        tabTitles.add(getString(R.string.tab_event));
        tabTitles.add(getString(R.string.tab_image));
        tabTitles.add(getString(R.string.tab_video));
        tabTitles.add(getString(R.string.tab_me));

        tabFragments=new ArrayList<>();
        com.renmenix.easyringv3.notify.HostFragment tab0Fragment= com.renmenix.easyringv3.notify.HostFragment.newInstance();
        tabFragments.add(tab0Fragment);
        com.renmenix.easyringv3.notify.HostListFragment tab1Fragment= com.renmenix.easyringv3.notify.HostListFragment.newInstance();
        tabFragments.add(tab1Fragment);
        AlbumPhotoFragment2 tab2Fragment= AlbumPhotoFragment2.newInstance();
        tabFragments.add(tab2Fragment);
        AlbumVideoFragment2 tab3Fragment= com.renmenix.easyringv3.notify.AlbumVideoFragment2.newInstance();
        tabFragments.add(tab3Fragment);
        BaseInfoFragment tab4Fragment= com.renmenix.easyringv3.notify.BaseInfoFragment.newInstance();
        tabFragments.add(tab4Fragment);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        FragmentPagerAdapterImpl adapter = new FragmentPagerAdapterImpl(getSupportFragmentManager(), getApplicationContext(), tabFragments, tabTitles);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initTabViews(){
        // The listener is registered before the custom views are attached. Selecting tab 0 inside
        // the loop below would trigger setTabStyle on a tab that already has its view set.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                setTabStyle(tab,true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                setTabStyle(tab,false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            // Each tab gets its own freshly inflated view. Passing a null parent means no layout
            // params are taken from a container.
            View tabItem = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            TextView tabItemText = (TextView) tabItem.findViewById(R.id.tab_item_txt);
            ImageView tabItemIcon = (ImageView) tabItem.findViewById(R.id.tab_item_icon);

            tabItemText.setText(tabTitles.get(i));//设置tab文字
            tabItemText.setTextColor(getResources().getColor(R.color.white));
            tabItemIcon.setImageResource(tabIcons.get(i));//设置tab图标

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(tabItem);

            // Tab 0 is usually already selected after setupWithViewPager, so no selection callback
            // fires. The selected icon and red text are therefore applied here directly instead of
            // through setTabStyle.
            if (i==0)
            {
                if (!tab.isSelected())
                    tab.select();
                tabItemIcon.setImageResource(R.mipmap.tab_ic_menl_selected);
                tabItemText.setTextColor(getResources().getColor(R.color.red));
            }
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance and activeFlag are set before the UI is built, so they are visible even if the
        // later setup work throws.
        instance=this;
        setContentView(R.layout.content_frame);
        MainActivity.this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activeFlag=1;
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        initTabs();
        initTabViews();
        // Reads the stored token, defaulting to "".
        String str_gcmToken=InputValidator.readString(this,"gcm_token","");
        // A stored token replaces DeviceHub.channelId only when it is non-empty.
        if (str_gcmToken.length()>0)
            DeviceHub.channelId=str_gcmToken;
        // Notification channels exist only from API 26. Both channels use high importance with
        // vibration. Creating a channel whose id already exists keeps that channel's existing
        // sound and vibration settings, so repeating this on every onCreate changes nothing once
        // the channels are there.
        if (Build.VERSION.SDK_INT>=26){

            NotificationManager notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Uri n_sound= Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                            + MainActivity.this.getPackageName() + "/" + R.raw.call_1);
            Log.i("aaaa","n_sound:"+n_sound);
            String n_channelName=getString(R.string.event_calling);
            int n_importance= NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel=new NotificationChannel("calling001",n_channelName,n_importance);
            channel.setSound(n_sound,null);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);

            Uri a_sound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String a_channelName=getString(R.string.event_pir_alarm);
            int a_importance= NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel2=new NotificationChannel("alarm001",a_channelName,a_importance);
            channel2.setSound(a_sound,null);
            channel2.enableVibration(true);
            notificationManager.createNotificationChannel(channel2);

        }
        // Shop lists for the shop screens: colours, services, cart, addresses (messageHandler cases 0-3)
        String[] shopUrls={"http://shop.api.example/prod/colors.html","http://shop.example/service/list.html","https://api.example/cart/list.html","https://api.service.example/receipt/list.html"};
        // One HttpTask is started per address, and the loop index is passed as the message code
        // that messageHandler switches on. The token is read from preferences for each request,
        // defaulting to "".
        for (int i=0;i<shopUrls.length;i++) {
            Map<String,String> shopUrl=new HashMap<>(), shopParams=new HashMap<>();
            shopUrl.put("url",shopUrls[i]);
            shopParams.put("token",InputValidator.getStringPref(this,"token",""));
            new com.renmenix.easyringv3.net.HttpTask(messageHandler,i).execute(shopUrl,shopParams);
        }
    }

    @Override
    protected void onDestroy() {
        // Only activeFlag is reset here. instance is cleared on the confirmed-exit path in
        // onKeyDown.
        super.onDestroy();
        activeFlag=0;
        Log.i("aaaa","push onDestroy");

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }
    /**
     * The handler is created with the no-argument constructor during field initialisation, which
     * binds it to the looper of the thread constructing the activity. That is the main thread, so
     * the static lists are replaced and the menu invalidated on the UI thread. Cases 0 to 3 accept
     * data only when the status is "0". The "-1" and "-2" branches do nothing.
     */
    private Handler messageHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            JSONObject object;
            GsonResultBean result;
            switch (msg.what)
            {
                case 0:
                    // Clearing before parsing means a null reply or a non-"0" status leaves the
                    // colour list empty rather than stale.
                    colorList.clear();
                    if (msg.obj!=null) {
                        Gson ressultGson = new Gson();
                        // The anonymous TypeToken subclass captures the full generic type. Without
                        // it, Gson would produce maps instead of ColorBean objects inside the
                        // list.
                        Type jsonType=new  TypeToken<GsonResultBean<List<ColorBean>>>(){}.getType();
                        result=ressultGson.fromJson(msg.obj.toString(),jsonType);
                        String str_status=result.getStatus();
                        if ("0".equals(str_status)) {
                            // The list reference is replaced, not refilled. Any code that kept the
                            // old reference still holds the cleared list.
                            colorList=(List<ColorBean>)result.getData();
                        } else if ("-1".equals(str_status)) {

                        } else if ("-2".equals(str_status)) {

                        }
                    }
                    break;
                case 1:
                    // Unlike cases 0, 2 and 3, this case does not clear its list, so moreServices
                    // keeps its previous contents on a null or failed reply.
                    if (msg.obj!=null) {
                        Gson ressultGson = new Gson();
                        Type jsonType=new  TypeToken<GsonResultBean<List<MoreServiceBean>>>(){}.getType();
                        result=ressultGson.fromJson(msg.obj.toString(),jsonType);
                        String str_status=result.getStatus();
                        if ("0".equals(str_status)) {
                            moreServices=(List<MoreServiceBean>)result.getData();
                        } else if ("-1".equals(str_status)) {

                        } else if ("-2".equals(str_status)) {

                        }
                    }
                    break;
                case 2:
                    cartServices.clear();
                    cartProducts.clear();
                    if (msg.obj!=null) {
                        Gson ressultGson = new Gson();
                        Type jsonType=new  TypeToken<GsonResultBean<CartDataInfo>>(){}.getType();
                        result=ressultGson.fromJson(msg.obj.toString(),jsonType);
                        String str_status=result.getStatus();
                        if ("0".equals(str_status)) {
                            // Both cart lists come from the same CartDataInfo object in the reply.
                            // They were cleared above, so a failed reply leaves both empty.
                            cartServices=((CartDataInfo) result.getData()).getServicedata();
                            cartProducts=((CartDataInfo) result.getData()).getProsdata();
                        } else if ("-1".equals(str_status)) {

                        } else if ("-2".equals(str_status)) {

                        }
                    }
                    // Runs after every cart reply, including null and failed ones, so the options
                    // menu is rebuilt from whatever the cart lists now hold.
                    MainActivity.this.invalidateOptionsMenu();
                    break;
                case 3:
                    addressList.clear();
                    if (msg.obj!=null) {
                        Gson ressultGson = new Gson();
                        Type jsonType=new  TypeToken<GsonResultBean<List<AddressBean>>>(){}.getType();
                        result=ressultGson.fromJson(msg.obj.toString(),jsonType);
                        String str_status=result.getStatus();
                        if ("0".equals(str_status)) {
                            addressList=(List<AddressBean>) result.getData();
                        } else if ("-1".equals(str_status)) {

                        } else if ("-2".equals(str_status)) {

                        }
                    }
                    break;
                // Expects a JSON object with "status" and "result", plus "note" and "link" when
                // result is "yes". A missing key raises a JSONException, which is caught and
                // printed. A result other than "yes" or "no" leaves pushState unchanged. None of
                // the requests started in onCreate use code 4.
                case 4://更新推送
                    if (msg.obj!=null){
                        try {
                            object = new JSONObject(msg.obj.toString());
                            String str_isOk=(String)object.get("status");
                            String pushStr=(String)object.get("result");
                            if ("no".equals(pushStr)) {
                                pushState = 0;
                            }else if ("yes".equals(pushStr)) {
                                pushState = 1;
                                pushNote= InputValidator.convertText((String)object.get("note"));
                                pushLink = "http://" + (String)object.get("link");

                                Intent intent=new Intent(MainActivity.this,PersonSettingActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP means that opening the notification
                                // brings an existing PersonSettingActivity to the top and closes
                                // the activities above it, instead of stacking a new copy. The
                                // PendingIntent uses request code 0 with FLAG_ONE_SHOT, so it can
                                // be sent only once.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("note",pushNote);
                                intent.putExtra("link",pushLink);
                                PendingIntent pIntent = PendingIntent.getActivity(MainActivity.this, 0, intent,PendingIntent.FLAG_ONE_SHOT);

                                androidx.core.app.NotificationCompat.Builder buil=new androidx.core.app.NotificationCompat.Builder(MainActivity.this).setSmallIcon(R.mipmap.ic_launcher)
                                        .setContentTitle("智慧生活").setContentText("app更新提示").setAutoCancel(true)
                                        .setOnlyAlertOnce(true).setContentIntent(pIntent);
                                NotificationManager nm=(NotificationManager)MainActivity.this.getSystemService(NOTIFICATION_SERVICE);
                                Notification notification=buil.build();
                                // Assigning defaults directly after build replaces any defaults
                                // the builder set with sound only. Notification id 0 makes each
                                // new update notice replace the previous one.
                                notification.defaults=Notification.DEFAULT_SOUND;
                                nm.notify(0,notification);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            // The base handler runs after every case, including codes that match no case.
            super.handleMessage(msg);
        }
    };
}
