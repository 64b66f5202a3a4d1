/*
 * Account and settings screen: shows the user's nickname, phone and email, and opens other screens
 * to edit them, handling their replies in onActivityResult by request code (13 to 15). It also
 * runs logout, account deletion, an app update check against the Play Store listing, and a
 * language picker. Logout and deletion share one path: unbindAllDevices reads
 * HostFragment.hostDevices to send push-mapping removals, then logout clears that same list, so
 * the unbind must run first. Network replies come back through the handler by message code.
 * loadingDialog is shared by the update check and the delete request.
 */
package com.renmenix.easyringv3.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.LoginActivity;
import com.renmenix.easyringv3.MainActivity;
import com.renmenix.easyringv3.NickNameChangeActivity;
import com.renmenix.easyringv3.PersonSettingActivity;
import com.renmenix.easyringv3.PhoneNumberChangeActivity;
import com.renmenix.easyringv3.PwdChangeActivity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.activity.MyFriendsActivity;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HintDialog;
import com.renmenix.easyringv3.adapter.ListDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.gcm.PushSyncManager;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements the click listener for every row and button, and the ListDialog callbacks used by the
 * language picker.
 */
@SuppressLint("ValidFragment")
public class BaseInfoFragment extends Fragment implements View.OnClickListener , ListDialog.ListDialogListener {

    /**
     * Row layouts found in initViews; each one has this fragment set as its click listener.
     */
    private RelativeLayout nickNameLayout;
    private RelativeLayout phoneNumberLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout pwdLayout;
    private RelativeLayout friendLayout;
    private Button logoutButton;
    private Button btnDelete;
    /**
     * Text views filled from CommUtil's static strings in initViews, then updated again in
     * onActivityResult.
     */
    private TextView nickNameText;
    private TextView phoneNumberText;
    private TextView emailText;
    private LinearLayout maskLayout;
    private Context context;

    /**
     * Copied from CommUtil.draftString in initViews; the password screen is given
     * CommUtil.draftString directly instead.
     */
    private String oldPassword;
    /**
     * Kept in step with CommUtil.pendingString; it is also used as the prefix of the avatar file
     * name in createPhotoFile.
     */
    private String nickName;
    /**
     * Target file for the camera, gallery and crop intents; createPhotoFile sets it and must run
     * before takePhoto or pickImage.
     */
    private File photoFile;
    private RelativeLayout settingLayout;
    private RelativeLayout appUpdateLayout;
    private RelativeLayout baseInfoLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private View offsetView;
    private RelativeLayout langLayout;
    /**
     * Index 0 is Chinese and 1 is English, matching the order of languageItems; onRightClick only
     * acts when the two differ.
     */
    private int currentLanguage = 0;//当前显示的语言
    private int selectedLanguage = 0;//选中的语言
    /**
     * An empty string means no avatar file has been made yet; createPhotoFile builds a path only
     * while this is empty.
     */
    private String photoPath="";
    /**
     * Passed to the crop intent as both outputX and outputY, so the cropped avatar is a square 230
     * by 230 pixels.
     */
    private int cropSize=230;//显示图片的大小
    private ListDialog languagePopup = new ListDialog();
    /**
     * Each map has a "showName" label and an "isChecked" flag of "1" or "0"; the whole list is
     * handed to the ListDialog.
     */
    private List<Map<String, String>> languageItems = new ArrayList<Map<String,String>>();
    /**
     * Set by the update check or the delete request; whoever finishes first dismisses it and sets
     * it to null, so later null checks skip a second dismiss.
     */
    private CountdownLoadingDialog loadingDialog;
    /**
     * Receives HttpTask replies: what 17 is the account-deletion reply and what 16 is the
     * push-unbind reply.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Account deletion reply: status "0" means the account was removed, and "-3" means
                // the token has expired. Both cases still unbind devices and log out, the second
                // only after the user confirms the hint. Any other status leaves the user logged
                // in.
                case 17:
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // A null reply is treated as a system error and shows a toast, with no logout.
                    final Object res = msg.obj;
                    if(res != null){
                        Log.i("aaaa","unregobj:"+res.toString());

                        JSONObject object;
                        try {
                            // A reply that is not valid JSON, or has no "status" key, ends in the
                            // catch block with no message to the user.
                            object = new JSONObject(res.toString());
                            if(object.has("status")){
                                String status = object.getString("status");
                                if(status != null){
                                    if("0".equals(status)){
                                        ToastUtil.showToast(getContext(),
                                                getString(R.string.host_delete_success));
                                        // Called before logout because logout clears
                                        // HostFragment.hostDevices, which the unbind reads to
                                        // collect mapping ids.
                                        unbindAllDevices();
                                        logout();
                                    }else if("-3".equals(status)){
                                        final HintDialog hd = HintDialog.getInstance();
                                        hd.show(getContext(),
                                                getText(R.string.dialog_hint).toString(),
                                                getText(R.string.the_token_overdue_invalid).toString(),
                                                getText(R.string.ok).toString(),
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        hd.dismiss();
                                                        unbindAllDevices();
                                                        logout();
                                                    }
                                                });
                                    }else{
                                        ToastUtil.showToast(getContext(),
                                                getString(R.string.delete_account_failed));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i("aaaa","object:"+e);
                            e.printStackTrace();
                        }
                    }else{
                        ToastUtil.showToast(getActivity(), getString(R.string.sys_err));
                    }
                    break;
                // Push-unbind reply: it only dismisses the loading dialog and parses the body; a
                // status of "0" leads to no further action.
                case 16:
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    final Object ret = msg.obj;
                    if(ret != null){
                        // Stays null when parsing fails, so the status check below is skipped.
                        GsonResultBean<String> value = null;
                        try {
                            value = new com.google.gson.Gson().fromJson(ret.toString(), new com.google.gson.reflect.TypeToken<GsonResultBean<String>>(){}.getType());
                        } catch (com.google.gson.JsonParseException e) {
                            // Not the server's reply, e.g. a proxy's error page: nothing to read.
                        }
                        if(value != null){
                            if("0".equals(value.getStatus())){

                            }}
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 删除所有设备的推送映射
     *
     * @return 是否发送了请求
     */
    private boolean unbindAllDevices() {
        boolean ret = false;
        // A null or empty device list sends nothing and returns false.
        if(HostFragment.hostDevices != null && HostFragment.hostDevices.size()>0){
            StringBuffer sb = new StringBuffer();
            Iterator<HostDevBean> it = HostFragment.hostDevices.iterator();
            while(it.hasNext()) {
                // The iterator yields HostDevBean, which is assigned to CameraData here, so
                // HostDevBean must extend CameraData.
                CameraData camData = it.next();
                // Each device's mapping id is kept in preferences under its did plus "_m"; devices
                // with no stored id are left out.
                String pc = InputValidator.getString(getActivity(),
                        camData.did+"_m", "");
                if(pc!=null && !"".equals(pc)){
                    sb.append(pc);
                    sb.append(",");
                    ret = true;
                }
            }
            // The buffer is empty when no device had an id, and then no request is made even
            // though the list was not empty.
            if(sb.length() > 0){
                // Drops the trailing comma, for example "m1,m2," becomes "m1,m2".
                String pa = sb.substring(0,sb.length()-1);
                Map<String, String> aps = new HashMap<String, String>();
                aps.put("mids", pa);
                Log.i("aaaa","mids:"+sb);
                Map<String, String> caps = new HashMap<String, String>();
                caps.put("url", "http://push.pushhost.example/icp/delmappings.html");
                new HttpTask(handler,
                        16).execute(caps, aps);
            }
        }

        return ret;
    }

    /**
     * 初始化语言选项
     */
    private void initLanguage(){
        languageItems = new ArrayList<Map<String,String>>();
        String lang = CommUtil.getString(getActivity(),
                "app_lang");
        if(lang==null || "".equals(lang)){
            lang = Locale.getDefault().getLanguage();
        }
        Map<String,String> cn = new HashMap<String,String>();
        cn.put("showName", "中文");
        cn.put("isChecked", Locale.CHINESE.getLanguage().equals(lang)?"1":"0");
        languageItems.add(cn);
        Map<String,String> en = new HashMap<String,String>();
        en.put("showName", "English");
        en.put("isChecked", Locale.ENGLISH.getLanguage().equals(lang)?"1":"0");
        languageItems.add(en);

        if (Locale.CHINESE.getLanguage().equals(lang)) {
            currentLanguage = 0;
            selectedLanguage = 0;
        } else {
            currentLanguage = 1;
            selectedLanguage = 1;
        }

    }

    /**
     * Clears the token, releases the P2P connection and resets the pending notification count. It
     * then unregisters push for each device whose "_switch" preference is 1, deletes the stored
     * devices, and opens the login screen. The hosting activity is finished at the end.
     */
    private void logout() {
        //注销
        CommUtil.putString(getActivity(), "token", "");
        HostFragment.releaseP2p();
        //清除通知消息
        PushSyncManager.pendingCount = 0;
        // Reads the device list before it is cleared below; unbindAllDevices must also run before
        // this method for the same reason.
        Iterator<HostDevBean> it = HostFragment.hostDevices.iterator();
        while(it.hasNext()) {
            CameraData camData = it.next();
            // A value of 1 marks push as enabled for that device; only those devices are
            // unregistered.
            int nStatue = InputValidator
                    .getInt(getActivity(), camData.did+"_switch");
            if (nStatue == 1) {
                Log.i("aaaa", "账号注销，反注册推送:" + camData.did);
                CommUtil.unregisterPush(getActivity(), camData.did);
            }
        }
        //清除设备列表
        if(HostFragment.hostDevices.size() > 0){
            DatabaseHelper.getInstance(getActivity())
                    .deleteAllDevices();
            HostFragment.hostDevices.clear();
        }
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK starts the login screen in a task, and finish then removes this activity from
        // the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
    }

     /*-------------------------------------------------------------fragment start */

    public BaseInfoFragment() {

    }
    /**
     * Returns a fragment with an empty argument bundle; the fragment reads all of its data from
     * CommUtil, not from its arguments.
     */
    public static BaseInfoFragment newInstance() {
        BaseInfoFragment fragment = new BaseInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_base_info, container, false);
        offsetView = view.findViewById(R.id.view_need_offset);
        // Makes the status bar translucent and pushes offsetView down so the toolbar is not hidden
        // under it.
        StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, offsetView);
        setHasOptionsMenu(false);
        initViews(view);//初始化
        return view;
    }


    /**
     * 初始化控件
     */
    private void initViews(View view) {
        initLanguage();
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Clears the toolbar title because the title is shown in the layout's own tv_title view.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(R.string.base_info);
        baseInfoLayout=(RelativeLayout) view.findViewById(R.id.ll_base_info);
        maskLayout = (LinearLayout) view.findViewById(R.id.ll_mask);

        nickNameLayout = (RelativeLayout) view.findViewById(R.id.rl_nike_name);
        nickNameText = (TextView) view.findViewById(R.id.tv_nick_name);

        phoneNumberLayout = (RelativeLayout) view.findViewById(R.id.rl_phone_number);
        phoneNumberText = (TextView) view.findViewById(R.id.tv_phone_number);

        emailLayout = (RelativeLayout) view.findViewById(R.id.rl_email);
        emailText = (TextView) view.findViewById(R.id.tv_email);

        pwdLayout = (RelativeLayout) view.findViewById(R.id.rl_pwd);

        friendLayout = (RelativeLayout) view.findViewById(R.id.rl_friend);
        logoutButton = (Button) view.findViewById(R.id.btn_logout);
        btnDelete = (Button) view.findViewById(R.id.btn_delete);
        langLayout = (RelativeLayout) view.findViewById(R.id.rl_lang);
        appUpdateLayout = (RelativeLayout)view.findViewById(R.id.rl_app_update);

        appUpdateLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        phoneNumberLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        langLayout.setOnClickListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Scales a 180-pixel size from a 1080-pixel-wide screen; for example, a 720-pixel width
        // gives 720 * 180 / 1080 = 120.
        int diameter = dm.widthPixels * 180 / 1080;
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_setting);
        settingLayout.setOnClickListener(this);

        oldPassword =CommUtil.draftString;
        nickName = CommUtil.pendingString;
        nickNameText.setText(nickName);
        // An empty phone number or email shows the "unbind" label instead of blank text.
        if(TextUtils.isEmpty(CommUtil.cachedString)) {
            phoneNumberText.setText(R.string.unbind);
        }
        else {
            phoneNumberText.setText(CommUtil.cachedString);
        }
        if(TextUtils.isEmpty(CommUtil.storedString)) {
            emailText.setText(R.string.unbind);
        }
        else {
            emailText.setText(CommUtil.storedString);
        }
    }

    /**
     * 编辑图片
     *
     * @param uri
     */
    public void cropImage(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", Uri.fromFile(photoFile));
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", cropSize);
        intent.putExtra("outputY", cropSize);
        startActivityForResult(intent, 12);
    }

    /**
     * 创建用来保存用户头像文件
     */
    public void createPhotoFile() {
        if (photoPath.equals("")) {
            String path = "";
            if (InputValidator.isSdCardReady()) {
                path = Environment.getExternalStorageDirectory() + File.separator + "ICare" + File.separator;
                File file = new File(path);
                if (!file.exists()) {
                    // mkdir makes only the last folder level; its result is not checked.
                    file.mkdir();
                }
            }
            photoPath = path + nickName + "_user_head_photo.jpg";
            photoFile = new File(photoPath);
        } else
            ToastUtil.showToast(getActivity(), context.getString(R.string.insert_sdcare));
    }

    /**
     * 利用相机拍照
     */

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, 10);
    }

    /**
     * 从相册中获取图片
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, 11);
    }

    /**
     * The last image sent to cropping: photoFile's URI after the camera, or the picked URI after
     * the gallery.
     */
    private Uri imageUri = null;
    /**
     * The code picked in the language dialog: "zh" for row 0 and "en" for any other row.
     * onRightClick saves it.
     */
    private String languageCode = Locale.CHINESE.getLanguage();

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        if(currentLanguage != selectedLanguage){//表示语言发生了变化
            currentLanguage = selectedLanguage;

            CommUtil.putString(getActivity(), "app_lang", languageCode);
            EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");

            Intent startIntent = new Intent(getContext(), MainActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(startIntent);
            getActivity().finish();
        }
    }

    /**
     * 从相机、相册、切图返回参数处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 ends handling here, which also skips the superclass call at the end.
        if (resultCode == 1) return;
        switch (requestCode) {
            /**拍照返回*/
            case 10: {
                // The camera gives no data URI, so the crop source is taken from photoFile, which
                // takePhoto filled.
                imageUri = Uri.fromFile(photoFile);
                cropImage(imageUri);
            }
            break;
            /**相册返回*/
            case 11: {
                // When the gallery returns no data or no URI, as when the user backs out, nothing
                // is cropped.
                if (data != null && data.getData() != null) {
                    imageUri = data.getData();
                    cropImage(imageUri);
                }
            }
            break;
            /**编辑返回*/
            case 12: {
                popupWindow.dismiss();
            }
            break;
            /**设置名字返回*/
            case 13: {
                if (data != null) {
                    // The nickname screen returns the new name in "nick_name"; the static copy is
                    // updated too so initViews shows it next time.
                    nickName = data.getStringExtra("nick_name");
                    CommUtil.pendingString = nickName;
                    nickNameText.setText(nickName);
                }
            }
            break;
            /**设置email返回*/
            case 14: {
                if (data != null) {
                    // Phone and email share request 14: a mode of "phone" updates the phone row,
                    // and any other mode, or none, updates the email row. The value comes in the
                    // "phone_emali" extra.
                    String mode=data.getStringExtra("mode");
                    String msg=data.getStringExtra("phone_emali");
                    if("phone".equals(mode)) {
                        phoneNumberText.setText(msg);
                        CommUtil.cachedString = msg;
                    } else {
                        emailText.setText(msg);
                        CommUtil.storedString = msg;
                    }
                }
            }
            break;
            /**注销返回*/

            case 15: {
                if (data != null) {
                    // The settings screen asks for logout by returning "yes" in "logout". This
                    // path only opens the login screen and does not clear the token or the devices
                    // as logout() does.
                    String logout = data.getStringExtra("logout");
                    if(!TextUtils.isEmpty(logout)) {
                        if("yes".equals(logout)) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }

                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_setting:{
                Intent intent=new Intent(getActivity(),PersonSettingActivity.class);
                startActivityForResult(intent, 15);
            }
            break;

            case R.id.rl_nike_name: {
                Intent intent = new Intent(getActivity(), NickNameChangeActivity.class);
                // Passes the name currently shown, so the edit screen starts from what the user
                // sees.
                intent.putExtra("nick_name", nickNameText.getText().toString());
                startActivityForResult(intent, 13);
            }
            break;
            case R.id.rl_phone_number: {
                Intent intent = new Intent(getActivity(), PhoneNumberChangeActivity.class);
                intent.putExtra("mode", "phone");
                // Passes the shown text, which is the "unbind" label when no number is bound.
                intent.putExtra("msg",phoneNumberText.getText());
                startActivityForResult(intent, 14);
            }
            break;
            case R.id.rl_email: {
                Intent intent = new Intent(getActivity(), PhoneNumberChangeActivity.class);
                intent.putExtra("mode", "email");
                intent.putExtra("msg",emailText.getText());
                startActivityForResult(intent, 14);
            }
            break;
            case R.id.rl_pwd: {
                Intent intent = new Intent(getActivity(), PwdChangeActivity.class);
                // Started without a result code, so nothing on this screen changes after a
                // password change.
                intent.putExtra("old_pwd", CommUtil.draftString);
                intent.putExtra("email", emailText.getText().toString());
                intent.putExtra("phone", phoneNumberText.getText().toString());
                startActivity(intent);
            }
            break;
           case R.id.rl_friend://我的好友
                startActivity(new Intent(getActivity(),MyFriendsActivity.class));
                    break;
            case R.id.rl_lang:
                // Sets the listener again before each show so that onItemClick and onRightClick
                // come back to this fragment.
                languagePopup.setListener(this);
                languagePopup.show(getActivity(), languageItems,getString(R.string.user_center_language));
                break;
            case R.id.tv_photo_by_cam: {
                /**拍照选择，创建文件，判断用户的头像，准备数据并传入启动相机方法*/
                createPhotoFile();
                takePhoto();
                break;
            }
            case R.id.tv_photo_by_xiangce: {
                /**相册选择，创建文件，判断用户的头像，准备数据并传入打开相册方法*/
                createPhotoFile();
                pickImage();
                break;
            }
            case R.id.tv_cancle: {
                /**取消*/
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                setWindowAlpha(1.0F);
                break;
            }

            case R.id.rl_app_update:{
                //检测新版本
                loadingDialog = new CountdownLoadingDialog(getActivity(), getString(R.string.dialog_loading),true);
                loadingDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String appUrl = "https://play.google.com/store/apps/details?id=com.renmenix.easyringv3";
                            // Fetches the Play Store page with a 7-second timeout; any network or
                            // parse error jumps to the catch block below.
                            org.jsoup.nodes.Element document = org.jsoup.Jsoup.connect(appUrl)
                                    .timeout(7000)
                                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                                    .referrer("http://www.google.com")
                                    .get();
                            String googlePlayName = null;
                            if (document != null) {
                                // Looks for elements whose own text contains "Current Version" and
                                // takes the text of their sibling elements. Each sibling
                                // overwrites the last, so the final sibling of the final match
                                // wins.
                                for (org.jsoup.nodes.Element element : document.getElementsContainingOwnText("Current Version")) {
                                    if (element.siblingElements() != null) {
                                        for (org.jsoup.nodes.Element ele : element.siblingElements()) {
                                            googlePlayName = ele.text();

                                        }
                                    }
                                }
                            }
                            final String mLatestVersionName = googlePlayName;

                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }

                            Log.i("aaaa", "check mLatestVersionName:" + mLatestVersionName);

                            // An empty or missing version means the page had no readable version;
                            // the "already newest" message is shown instead.
                            if(mLatestVersionName == null || mLatestVersionName.length()<=0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getActivity(),
                                                getString(R.string.sys_info_new));
                                    }
                                });
                                return;
                            }

                            String localVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                            // Turns "major.minor.patch" into one number as major*100 + minor*10 +
                            // patch; for example, "2.1.4" gives 214. A version with fewer than
                            // three parts, or a part that is not a number, throws and lands in the
                            // catch block.
                            String[] lvArry = localVersion.split("\\.");
                            final int nmyLv = Integer.parseInt(lvArry[0])*100
                                    + Integer.parseInt(lvArry[1])*10
                                    + Integer.parseInt(lvArry[2]);

                            String googleVersion = mLatestVersionName;
                            String[] gvArry = googleVersion.split("\\.");
                            final int nLv = Integer.parseInt(gvArry[0])*100
                                    + Integer.parseInt(gvArry[1])*10
                                    + Integer.parseInt(gvArry[2]);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An update is offered only when the store number is larger;
                                    // for example, 215 against a local 214 shows the dialog.
                                    if(nLv > nmyLv){
                                        final MessageDialog md = new MessageDialog();
                                        md.show(getContext(),
                                                getText(R.string.dialog_hint).toString(),
                                                getText(R.string.check_new_app_update).toString(),
                                                getText(R.string.cancel).toString(),
                                                getText(R.string.ok).toString(),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        md.dismiss();
                                                    }
                                                },
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        md.dismiss();
                                                        Intent goToMarket = new Intent(
                                                                Intent.ACTION_VIEW);
                                                        goToMarket.setPackage("com.android.vending");
                                                        // The Play Store app is used only when it can handle
                                                        // the intent and the "os" preference is "1".
                                                        // Otherwise the browser package is tried, and a
                                                        // failure there shows the "already newest" toast.
                                                        String os = InputValidator.getString(getContext(),
                                                                "os", "");
                                                        if(goToMarket.resolveActivity(
                                                                getActivity().getPackageManager())!=null
                                                                && os.equals("1")){
                                                            goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renmenix.easyringv3"));
                                                            startActivity(goToMarket);
                                                        }else{
                                                            goToMarket.setPackage("com.android.browser");
                                                            try {
                                                                goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renmenix.easyringv3"));
                                                                startActivity(goToMarket);
                                                            } catch (Exception e) {
                                                                ToastUtil.showToast(getActivity(),
                                                                        getString(R.string.sys_info_new));
                                                            }
                                                        }
                                                    }
                                                });

                                    }else{
                                        ToastUtil.showToast(getActivity(),
                                                getString(R.string.sys_info_new));
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // An error also clears the loading dialog, so it does not stay on
                            // screen after a failed check.
                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            // The screen may have been left during the check.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(getActivity(),
                                            getString(R.string.sys_info_new));
                                }
                            });
                            Log.i("aaaa", "check error:" + e.toString());
                        }
                    }
                }).start();
                break;
            }
            case R.id.btn_logout: {
                // Logout asks for confirmation first; on OK it unbinds the devices before logout
                // clears the device list.
                final MessageDialog md = new MessageDialog();
                md.titleVisible = false;
                md.show(getActivity(),
                        getText(R.string.dialog_hint).toString(),
                        getText(R.string.message).toString(),
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                                unbindAllDevices();
                                logout();
                            }
                        });
                break;
            }
            case R.id.btn_delete:
            {

                // Account deletion asks for confirmation, then posts the saved token to the
                // unregister endpoint. The reply is handled as message 17, which decides whether
                // to log out.
                final MessageDialog md = new MessageDialog();
                md.show(getActivity(),
                        getText(R.string.dialog_hint).toString(),
                        getText(R.string.del_message).toString(),
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                                // Passes false where the update check passes true to the same
                                // dialog constructor; the dialog is dismissed in the handler when
                                // the reply arrives.
                                loadingDialog = new CountdownLoadingDialog(getActivity(),getString(R.string.dialog_loading),false);
                                loadingDialog.show();

                                String token = CommUtil.getString(getContext(),
                                        "token");
                                Map<String, String> aps = new HashMap<String, String>();
                                aps.put("token", token);
                                Map<String, String> caps = new HashMap<String, String>();
                                caps.put("url", "http://api.accounthost.example/user/unregister.html");
                                new HttpTask(handler,
                                        17).execute(caps, aps);
                            }
                        });

                break;
            }
            default:
                break;
        }


    }

    @Override
    public void onItemClick(int position) {
        for(int i = 0;i < languageItems.size();i++){
            if(i == position){
                if(position == 0){
                    languageCode = Locale.CHINESE.getLanguage();
                }else{
                    languageCode = Locale.ENGLISH.getLanguage();
                }
                languageItems.get(i).put("isChecked", "1");
            }else{
                languageItems.get(i).put("isChecked", "0");
            }
        }
        selectedLanguage = position;
        // Refreshes the open dialog so the check mark moves at once.
        languagePopup.updateItems(languageItems);
    }

    /*-------------------------------------------------------------fragment end */


    /**
     * 设置popup 弹出后窗口透明
     *
     * @param alpha
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = alpha;
        getActivity().getWindow().setAttributes(params);
    }

    /**
     * Dismissed when a crop returns (request 12) and by the cancel button.
     */
    private PopupWindow popupWindow;
}
