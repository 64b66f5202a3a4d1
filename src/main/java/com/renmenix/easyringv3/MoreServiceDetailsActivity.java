/*
 * Drives a product detail screen for an add-on service, identified by the "bean_no" extra, and
 * sells it from there. onCreate fires two HttpTask requests: one for the service's purchase
 * options and one for its detail images. Both answers return as JSON text in messages to
 * responseHandler, keyed by the request id. The handler parses them with Gson and fills the
 * labels, banner and image list. Bottom popups let the user pick a host device, a notification
 * channel ("a" or "b") or a purchase option, and each choice updates selectedService,
 * selectedDeviceId and the labels. The two buttons then add selectedService to the cart with an
 * add or update call, or package it as a ShopCarBean and open OrderTiJiaoActivity.
 */
package com.renmenix.easyringv3;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.adapter.SimpleImageBanner;
import com.renmenix.easyringv3.adapter.ServiceListAdapter;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.ServiDetailImageAdapter;
import com.renmenix.easyringv3.bean.BannerItem;
import com.renmenix.easyringv3.bean.CartDataInfo;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.MoreServiceBean;
import com.renmenix.easyringv3.bean.MoreServiceDetailBean;
import com.renmenix.easyringv3.bean.ServiDetailImaBean;
import com.renmenix.easyringv3.bean.ShopCarBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.ui.ScrollViewWithListView;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.flyco.banner.widget.Banner.base.BaseBanner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多业务详细页
 */
public class MoreServiceDetailsActivity extends BaseShareActivity implements OnClickListener {

    private Toolbar toolbar;
    private SimpleImageBanner imageBanner;
    private ScrollViewWithListView imageListView;
    private LinearLayout maskLayout;
    private ImageButton canUseTimeButton;
    private ImageButton selectDevButton;
    private ImageButton notifyServiceButton;
    private TextView descView;
    /**
     * Purchase options from the info request (what 0), in server order; index 0 is the default
     * selection, and the popups toggle each entry's check flag in place.
     */
    private List<MoreServiceDetailBean> serviceDetails = new ArrayList<>();
    private TextView priceView;
    private PopupWindow listPopup;
    private RelativeLayout listPopupView;
    private TextView addToCartButton;
    private TextView buyNowText;
    private TextView cartBadgeView;
    private ImageButton shopCartButton;
    private TextView titleView;
    private TextView secondRowNameView;
    private TextView secondRowDescView;
    private TextView thirdRowNameView;
    private TextView thirdRowDescView;
    private RelativeLayout secondRowLayout;
    private TextView secondRowDivider;
    private ListView popupListView;
    private TextView selectedHostView;
    /**
     * Device id sent as "did" with cart additions and direct orders; preset to the first entry of
     * HostFragment.hostDevices and changed by the device popup, otherwise left null.
     */
    public String selectedDeviceId;
    /**
     * Position last tapped in the option popup; filterServicesByType uses it as an index into
     * serviceDetails to decide which entries to mark checked.
     */
    private int selectedIndex;
    private TextView popupTitleView;
    private ServiceListAdapter popupAdapter;
    private PopupWindow notifyPopup;
    private RelativeLayout notifyPopupView;
    private RelativeLayout textOptionLayout;
    private ImageView textOptionIcon;
    private TextView textOptionLabel;
    private TextView textOptionHint;
    private RelativeLayout voiceOptionLayout;
    private ImageView voiceOptionIcon;
    private TextView voiceOptionLabel;
    private TextView voiceOptionHint;
    /**
     * Option that the add-to-cart and buy-now buttons act on; set by bindServiceDetails, by the
     * channel rows and by option taps, so it is null until the info request succeeds.
     */
    public MoreServiceDetailBean selectedService;
    /**
     * Non-null only while an add or update request is pending; the handler dismisses it and clears
     * the field when reply 1 or 2 arrives.
     */
    private CountdownLoadingDialog loadingDialog;
    /**
     * Cart row id, taken either from the server's add reply or from an existing cart row before an
     * update.
     */
    private int cartId;
    /**
     * Count shown on the cart badge; it starts at 0 on every new screen, so findViews always hides
     * the badge, and each successful add or update raises it by one.
     */
    private int cartCount;
    private String notifyType = "a"; // a:短信  b:语音
    private MoreServiceBean serviceBean;
    private int serviceId;
    /**
     * Layout mode from the "type" extra: 0 and 1 show period-based options chosen from a list, 2
     * and 3 show the notification-channel row and count-based options.
     */
    private int displayMode;
    /**
     * Detail images from reply 3, minus the one taken for the banner; the adapter receives this
     * list through setImages.
     */
    private List<ServiDetailImaBean> detailImages = new ArrayList<>();
    private ServiDetailImageAdapter imageAdapter;
    /**
     * First image of type "5" in reply 3. It feeds the banner and also the image path of a direct
     * order, which becomes an empty string when no such image came back.
     */
    private ServiDetailImaBean bannerImage = null;
    /**
     * Options filtered for the current channel in modes 2 and 3; this is the list the option popup
     * shows in those modes.
     */
    private List<MoreServiceDetailBean> checkedServices;

    /**
     * Runs on the main thread and receives every HttpTask result, with msg.what equal to the id
     * passed to the HttpTask constructor and msg.obj holding the raw response text, or null on
     * failure.
     */
    private Handler responseHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // 0 = service info, 1 = cart add, 2 = cart update, 3 = detail images. Status codes the
            // branch does not list show no message at all.
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic List element type, so Gson builds
                        // MoreServiceDetailBean objects instead of untyped maps.
                        GsonResultBean<List<MoreServiceDetailBean>> bean = gson.fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<List<MoreServiceDetailBean>>>() {
                                }.getType());
                        String status = bean.getStatus();
                        if ("0".equals(status)) {
                            // Replaces the list wholesale, so the adapters built in onClick must
                            // be created after this reply to see the new data.
                            serviceDetails = bean.getData();
                            bindServiceDetails(serviceDetails);
                        } else if ("-1".equals(status)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.platform_error));
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.added_service_detail_is_empty));
                        } else if ("-3".equals(status)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.the_token_overdue_invalid));
                        }
                    } else {
                        ToastUtil.show(MoreServiceDetailsActivity.this,
                                getString(R.string.sys_err));
                    }
                    break;
                case 1:
                    // Closes the "Adding..." dialog before any branch runs, so it also closes on a
                    // failed or unknown status.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        Gson gson = new Gson();
                        GsonResultBean<String> bean = gson.fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        String status = bean.getStatus();
                        if ("0".equals(status)) {
                            cartBadgeView.setVisibility(View.VISIBLE);
                            // Counts one item per successful call, whatever quantity was sent; for
                            // example a badge at 2 becomes 3.
                            cartCount++;
                            cartBadgeView.setText(cartCount + "");
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.add_success));
                            // The add reply's data field holds the new cart row id as text, which
                            // is parsed into cartId.
                            cartId = Integer.parseInt(bean.getData());
                            imageAdapter.notifyDataSetChanged();
                        } else if ("-1".equals(status)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.platform_error));
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.add_cart_fail));
                        } else if ("-3".equals(status)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(status)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.not_login));
                        }
                    } else {
                        ToastUtil.show(MoreServiceDetailsActivity.this,
                                getString(R.string.sys_err));
                    }
                    break;
                case 2:
                    // Same dialog cleanup as case 1; the update reply carries no id, so cartId
                    // stays as addServiceToCart set it.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        Gson gson = new Gson();
                        GsonResultBean<String> bean = gson.fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        String status = bean.getStatus();
                        // A successful update also raises the badge by one, so adding an option
                        // that is already in the cart still counts up.
                        if ("0".equals(status)) {
                            cartBadgeView.setVisibility(View.VISIBLE);
                            cartCount++;
                            cartBadgeView.setText(cartCount + "");
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.add_success));
                        } else if ("-1".equals(status)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.platform_error));
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.delete_carts_fail));
                        }
                    } else {
                        ToastUtil.show(MoreServiceDetailsActivity.this,
                                getString(R.string.sys_err));
                    }
                    break;
                case 3:
                    if (msg.obj != null) {
                        Gson gson = new Gson();
                        GsonResultBean<List<ServiDetailImaBean>> bean = gson.fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<List<ServiDetailImaBean>>>() {
                                }.getType());
                        String status = bean.getStatus();
                        if ("0".equals(status)) {
                            detailImages = bean.getData();
                            // The request asks for two image types; only the first non-null item
                            // with type "5" is taken, and any further ones stay in the list.
                            for (ServiDetailImaBean item : detailImages) {
                                if (item != null && item.getImgType().equals("5")) {
                                    bannerImage = item;
                                    break;
                                }
                            }
                            if (bannerImage != null) {
                                List<BannerItem> bannerItems = new ArrayList<>();
                                BannerItem item = new BannerItem();
                                // Image paths come back relative and are prefixed with the fixed
                                // host to build an absolute address for the banner.
                                item.imgUrl = "http://shop.example/" + bannerImage.getImgPath();
                                bannerItems.add(item);
                                imageBanner.setSource(bannerItems).startScroll();
                                // Removed so the banner picture does not also appear in the
                                // scrolling detail list.
                                detailImages.remove(bannerImage);
                            }
                            // Called whether or not a banner image was found, so the list always
                            // shows the latest reply.
                            imageAdapter.setImages(detailImages);
                        } else if ("-1".equals(status)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.platform_error));
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,
                                    getString(R.string.pno_error));
                        }
                    } else {
                        ToastUtil.show(MoreServiceDetailsActivity.this,
                                getString(R.string.sys_err));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_more_service_details);
        // Both extras default to 0 when missing, which selects mode 0 and id 0; serviceId is
        // stored but the requests use serviceBean's id instead.
        serviceId = getIntent().getIntExtra("id", 0);
        displayMode = getIntent().getIntExtra("type", 0);
        String beanNo = getIntent().getStringExtra("bean_no");
        // The service is looked up from data MainActivity already holds, keyed by the "bean_no"
        // extra; the code below dereferences it without a null check.
        serviceBean = MainActivity.getMoreServiceByNo(beanNo);
        // findViews must run first, because setupContent and applyDisplayMode write to the views
        // it looks up.
        findViews();
        setupContent();
        titleView.setText(serviceBean.getName());
        applyDisplayMode(displayMode);
        // The two requests run independently and may answer in either order; each handler branch
        // only touches its own views.
        loadServiceInfo();
        loadDetailImages(serviceBean.getId());
    }

    /**
     * Switches the second and third detail rows between the period layout (modes 0 and 1) and the
     * channel layout (modes 2 and 3); any other value leaves the XML defaults.
     */
    private void applyDisplayMode(int mode) {
        switch (mode) {
            case 0:
                secondRowLayout.setVisibility(View.GONE);
                secondRowDivider.setVisibility(View.GONE);
                thirdRowNameView.setText(R.string.service_use_time);
                break;
            case 1:
                secondRowLayout.setVisibility(View.GONE);
                secondRowDivider.setVisibility(View.GONE);
                thirdRowNameView.setText(R.string.service_use_time);
                break;
            case 2:
                secondRowLayout.setVisibility(View.VISIBLE);
                secondRowNameView.setText(R.string.service_type);
                thirdRowNameView.setText(R.string.service_use);
                break;
            case 3:
                secondRowLayout.setVisibility(View.VISIBLE);
                secondRowNameView.setText(R.string.service_type);
                thirdRowNameView.setText(R.string.service_use);
                break;
        }
    }

    /**
     * Shows the default option, always entry 0 of the reply. In modes 0 and 1 the third row reads
     * the circular_storage text plus the period plus service_month. In modes 2 and 3 it reads the
     * message count plus service_number, a space, the price and yuan.
     */
    private void bindServiceDetails(List<MoreServiceDetailBean> serviceDetailList) {
        selectedService = serviceDetailList.get(0);
        // For example a price of 9.9 is shown as the price_unit string followed by "9.9".
        priceView.setText(getString(R.string.price_unit) + serviceDetailList.get(0).getPrice());
        descView.setText(serviceDetailList.get(0).getDes());
        if (displayMode == 0 || displayMode == 1) {
            secondRowDescView.setText(serviceDetailList.get(0).getMesg()
                    + getString(R.string.m));
            thirdRowDescView.setText(getString(R.string.circular_storage)
                    + serviceDetailList.get(0).getVilidetime()
                    + getString(R.string.service_month));
        } else {
            // In channel modes the option's period field carries the channel code, so "a" selects
            // the SMS wording and anything else falls back to voice.
            if (serviceDetailList.get(0).getVilidetime().equals("a")) {
                secondRowDescView.setText(R.string.service_message);
                notifyType = "a";
            } else {
                secondRowDescView.setText(R.string.service_soud);
                notifyType = "b";
            }
            thirdRowDescView.setText(serviceDetailList.get(0).getMesg()
                    + getString(R.string.service_number) + " "
                    + serviceDetailList.get(0).getPrice()
                    + getString(R.string.yuan));
        }
    }

    /**
     * Configures the toolbar and list adapter and picks the default host device; it needs
     * serviceBean and the views from findViews.
     */
    public void setupContent() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // The navigation arrow only closes this screen; there is no result sent back.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An empty listener is registered, so tapping the banner does nothing.
        imageBanner.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
            }
        });

        // The adapter is bound to the initially empty list; reply 3 later hands it the real images
        // through setImages.
        imageAdapter = new ServiDetailImageAdapter(this, detailImages);
        imageListView.setAdapter(imageAdapter);

        descView.setText(serviceBean.getDes());
        // Default device is the first host in HostFragment's shared list; with no hosts
        // selectedDeviceId stays null and the label shows the service_no_buy_host text.
        if (HostFragment.hostDevices != null && HostFragment.hostDevices.size() > 0) {
            selectedHostView.setText(HostFragment.hostDevices.get(0).name);
            selectedDeviceId = HostFragment.hostDevices.get(0).did;
        } else {
            selectedHostView.setText(R.string.service_no_buy_host);
        }
    }

    /**
     * Looks up every view and attaches this activity as the click listener for the two purchase
     * buttons, the three row buttons and the cart button.
     */
    public void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        imageBanner = (SimpleImageBanner) findViewById(R.id.sib_banner);
        imageListView = (ScrollViewWithListView) findViewById(R.id.ls_image);
        maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        canUseTimeButton = (ImageButton) findViewById(R.id.ibtn_can_use_time);
        selectDevButton = (ImageButton) findViewById(R.id.ibtn_select_dev);
        notifyServiceButton = (ImageButton) findViewById(R.id.ibtn_notofy_service);
        descView = (TextView) findViewById(R.id.tv_desc);
        priceView = (TextView) findViewById(R.id.tv_product_price);
        // The list popup's content is inflated once here and reused each time showListPopup builds
        // a new window around it.
        listPopupView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_zhiji, null);
        titleView = (TextView) findViewById(R.id.tv_title);
        secondRowNameView = (TextView) findViewById(R.id.tv_two_name);
        secondRowDescView = (TextView) findViewById(R.id.tv_two_desc);
        thirdRowNameView = (TextView) findViewById(R.id.tv_three_name);
        thirdRowDescView = (TextView) findViewById(R.id.tv_three_desc);
        secondRowLayout = (RelativeLayout) findViewById(R.id.rl_two);
        secondRowDivider = (TextView) findViewById(R.id.tv_line2);
        // The popup title and list live inside the inflated popup view, not the activity layout,
        // so they are looked up on listPopupView.
        popupListView = (ListView) listPopupView.findViewById(R.id.lv_pop);
        popupTitleView = (TextView) listPopupView.findViewById(R.id.tv_pop_title);
        addToCartButton = (TextView) findViewById(R.id.tv_add_to_shop_car);
        addToCartButton.setOnClickListener(this);
        buyNowText = (TextView) findViewById(R.id.tv_immediately_buy);
        selectedHostView = (TextView) findViewById(R.id.tv_yixuan_product);
        buyNowText.setOnClickListener(this);
        cartBadgeView = (TextView) findViewById(R.id.tv_point);

        canUseTimeButton.setOnClickListener(this);
        selectDevButton.setOnClickListener(this);
        notifyServiceButton.setOnClickListener(this);
        shopCartButton = (ImageButton) findViewById(R.id.ibtn_shop_care);
        shopCartButton.setOnClickListener(this);
        // cartCount is always 0 on a new screen, so the badge starts hidden and the handler shows
        // it after the first successful cart call.
        if (cartCount == 0) {
            cartBadgeView.setVisibility(View.GONE);
        } else {
            cartBadgeView.setText(String.valueOf(cartCount));
        }
    }

    /**
     * Requests the purchase options for serviceBean's id with the stored token; the reply arrives
     * as what 0 and goes to bindServiceDetails.
     */
    public void loadServiceInfo() {
        // A missing token is sent as an empty string rather than skipping the request.
        String token = InputValidator.getString(this, "token", "");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("serid", String.valueOf(serviceBean.getId()));
        Map<String, String> urlMap = new HashMap<>();
        String url = "http://shop.example/service/info.html";
        urlMap.put("url", url);
        new HttpTask(responseHandler, 0).execute(urlMap, params);
    }

    /**
     * Requests detail images of types "5" and "6" for the given id; the reply arrives as what 3.
     */
    public void loadDetailImages(int pno) {
        Map<String, String> params = new HashMap<>();
        params.put("pno", String.valueOf(pno));
        params.put("imgtype1", "5");
        params.put("imgtype2", "6");
        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("url", "http://shop.example/service/detailimgs.html");
        new HttpTask(responseHandler, 3).execute(urlMap, params);
    }

    /**
     * Creates a new cart row for productId and reply 1 returns its id. The row is tagged type "1",
     * the same tag that findCartService matches on.
     */
    public void addItemToCart(String quantity, int productId) {
        String token = CommUtil.getStringPref(this, "token");
        Map<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(productId));
        params.put("num", quantity);
        params.put("token", token);
        params.put("type", "1");
        // selectedDeviceId may be null when no host device exists; it is put into the map as is.
        params.put("did", selectedDeviceId);
        Map<String, String> urlMap = new HashMap<>();
        String url = "http://shop.example/cart/add.html";
        urlMap.put("url", url);
        new HttpTask(responseHandler, 1).execute(urlMap, params);
    }

    /**
     * Sends a quantity for an existing cart row; the reply arrives as what 2 and carries no new
     * id.
     */
    public void updateCartItem(String quantity, int id) {
        Map<String, String> params = new HashMap<>();
        params.put("cid", String.valueOf(id));
        params.put("num", quantity);
        Map<String, String> urlMap = new HashMap<>();
        String url = "http://shop.example/cart/update.html";
        urlMap.put("url", url);
        new HttpTask(responseHandler, 2).execute(urlMap, params);
    }

    /**
     * Shows the loading dialog, then chooses add or update depending on whether the option's
     * message id is already in MainActivity's cart list; the handler dismisses the dialog when the
     * reply arrives.
     */
    public void addServiceToCart(int mesid) {
        loadingDialog = new CountdownLoadingDialog(this, "Adding...", false);
        loadingDialog.show();

        // A match means the option is already in the cart, so the row is updated instead of
        // creating a duplicate.
        CartDataInfo.ServiceData item = findCartService(mesid, "1");
        if (item == null) {
            addItemToCart("1", mesid);
        } else {
            cartId = item.getId();
            // The local copy's count is raised at once, so a pronum of "2" becomes 3 before the
            // server answers; the request itself sends "1".
            int quantity = Integer.valueOf(item.getPronum());
            item.setPronum(quantity + 1);
            updateCartItem("1", item.getId());
        }
    }

    /**
     * Scans MainActivity.cartServices in order and returns the first type "1" row whose message id
     * equals MesgId, or null when none matches.
     */
    public CartDataInfo.ServiceData findCartService(int MesgId, String type) {
        List<CartDataInfo.ServiceData> list = MainActivity.cartServices;
        for (CartDataInfo.ServiceData item : list) {
            if (item.getType().equals("1")
                    && item.getMesgid() == MesgId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds a new list of options whose period field equals type. As a side effect, every option
     * in serviceDetails is marked checked only when its message id equals that of
     * serviceDetails[selectedIndex].
     */
    public List<MoreServiceDetailBean> filterServicesByType(String type) {
        List<MoreServiceDetailBean> filtered = new ArrayList<>();
        for (MoreServiceDetailBean item : serviceDetails) {

            // selectedIndex comes from a tap in whichever list the popup showed, so it is read as
            // a position in the full serviceDetails list.
            if (item.getMesgid() == serviceDetails.get(selectedIndex).getMesgid()) {
                item.setIsCheck(true);
            } else {
                item.setIsCheck(false);
            }
            // For example, periods "a", "b", "a" with type "a" return the first and third options,
            // in their original order.
            if (type.equals(item.getVilidetime())) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Builds a fresh notification-channel popup on every call and shows it at the bottom above the
     * navigation bar, dimming the screen with maskLayout.
     */
    public void showNotifyPopup() {
        maskLayout.setVisibility(View.VISIBLE);

        // The layout is inflated again each time, so the option fields always point at the views
        // of the popup now showing.
        notifyPopupView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_notify_service, null);
        textOptionLayout = (RelativeLayout) notifyPopupView.findViewById(R.id.rl_duanxin);
        textOptionIcon = (ImageView) notifyPopupView.findViewById(R.id.iv_duanxin);
        textOptionLabel = (TextView) notifyPopupView.findViewById(R.id.tv_msg_notify);
        textOptionHint = (TextView) notifyPopupView.findViewById(R.id.tv_red_hint);
        voiceOptionLayout = (RelativeLayout) notifyPopupView.findViewById(R.id.rl_yuyin);
        voiceOptionIcon = (ImageView) notifyPopupView.findViewById(R.id.iv_yuyin);
        voiceOptionLabel = (TextView) notifyPopupView.findViewById(R.id.tv_msg_notify2);
        voiceOptionHint = (TextView) notifyPopupView.findViewById(R.id.tv_red_hint2);

        notifyPopup = new PopupWindow(notifyPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.
                LayoutParams.WRAP_CONTENT);
        // A non-null background drawable is set on the window.
        BitmapDrawable bmp = new BitmapDrawable();
        notifyPopup.setBackgroundDrawable(bmp);

        // Both channel lists are computed only to decide which rows are shown; a channel with no
        // options is hidden.
        List<MoreServiceDetailBean> list = filterServicesByType("a");
        List<MoreServiceDetailBean> list2 = filterServicesByType("b");

        if (list != null && list.size() > 0)
            textOptionLayout.setVisibility(View.VISIBLE);
        else
            textOptionLayout.setVisibility(View.GONE);
        if (list2 != null && list2.size() > 0)
            voiceOptionLayout.setVisibility(View.VISIBLE);
        else
            voiceOptionLayout.setVisibility(View.GONE);

        // Highlights the row that matches the current notifyType with the red theme color and
        // greys the other.
        if (notifyType.equals("a")) {
            textOptionIcon.setImageResource(R.mipmap.more_service_msg_select);
            textOptionLabel.setTextColor(getResources().getColor(R.color.color_red_theme_us));
            textOptionHint.setTextColor(getResources().getColor(R.color.color_red_theme_us));
            voiceOptionIcon.setImageResource(R.mipmap.more_service_voice_no_select);
            voiceOptionLabel.setTextColor(getResources().getColor(R.color.color_text_7c));
            voiceOptionHint.setTextColor(getResources().getColor(R.color.color_text_7c));
        } else if (notifyType.equals("b")) {
            textOptionIcon.setImageResource(R.mipmap.more_service_msg_no_select);
            textOptionLabel.setTextColor(getResources().getColor(R.color.color_text_7c));
            textOptionHint.setTextColor(getResources().getColor(R.color.color_text_7c));
            voiceOptionIcon.setImageResource(R.mipmap.more_service_voice_select);
            voiceOptionLabel.setTextColor(getResources().getColor(R.color.color_red_theme_us));
            voiceOptionHint.setTextColor(getResources().getColor(R.color.color_red_theme_us));
        }

        // Picking SMS updates the summary rows and selectedService to the first "a" option, then
        // closes the popup.
        textOptionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyType = "a";
                secondRowDescView.setText(R.string.service_message);
                textOptionIcon.setImageResource(R.mipmap.more_service_msg_select);
                textOptionLabel.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                textOptionHint.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                voiceOptionIcon.setImageResource(R.mipmap.more_service_voice_no_select);
                voiceOptionLabel.setTextColor(getResources().getColor(R.color.color_text_7c));
                voiceOptionHint.setTextColor(getResources().getColor(R.color.color_text_7c));
                // The dismiss is posted 50 ms later through responseHandler, and the check runs
                // again because the popup may already have closed by then.
                if (notifyPopup.isShowing()) {
                    maskLayout.setVisibility(View.GONE);
                    responseHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (notifyPopup.isShowing()) notifyPopup.dismiss();
                        }
                    }, 50);
                }

                // Clearing is safe only because filterServicesByType always returns a new list,
                // which replaces the cleared one right after.
                if (checkedServices != null && checkedServices.size() > 0)
                    checkedServices.clear();
                // Takes the first option of the channel as the new selection; thirdRowDescView
                // then shows, for example, the message count plus service_number, " 9.9" and yuan.
                checkedServices = filterServicesByType("a");
                thirdRowDescView.setText(checkedServices.get(0).getMesg()
                        + getString(R.string.service_number) + " "
                        + checkedServices.get(0).getPrice()
                        + getString(R.string.yuan));
                selectedService = checkedServices.get(0);
            }
        });

        // Same flow as the SMS row for channel "b". Here the count and currency suffixes are fixed
        // Chinese text rather than string resources.
        voiceOptionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyType = "b";
                secondRowDescView.setText(R.string.service_soud);
                textOptionIcon.setImageResource(R.mipmap.more_service_msg_no_select);
                textOptionLabel.setTextColor(getResources().getColor(R.color.color_text_7c));
                textOptionHint.setTextColor(getResources().getColor(R.color.color_text_7c));
                voiceOptionIcon.setImageResource(R.mipmap.more_service_voice_select);
                voiceOptionLabel.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                voiceOptionHint.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                if (notifyPopup.isShowing()) {
                    maskLayout.setVisibility(View.GONE);
                    responseHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (notifyPopup.isShowing()) notifyPopup.dismiss();
                        }
                    }, 50);
                }

                if (checkedServices != null && checkedServices.size() > 0)
                    checkedServices.clear();
                checkedServices = filterServicesByType("b");
                thirdRowDescView.setText(checkedServices.get(0).getMesg()
                        + "条 "
                        + checkedServices.get(0).getPrice() + "元");
                selectedService = checkedServices.get(0);
            }
        });

        // Cancel hides the mask at once and closes the popup without changing any selection.
        ImageButton cancleButton = (ImageButton) notifyPopupView.findViewById(R.id.ibtn_cancle);
        cancleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                if (notifyPopup.isShowing()) notifyPopup.dismiss();
            }
        });

        // The window is not focusable, so touches outside it reach the activity; onClick's
        // isShowing guards stop a second popup from opening.
        notifyPopup.setFocusable(false);
        notifyPopup.setAnimationStyle(R.style.PopupAnimation);
        // The y offset of getNavigationBarHeight keeps the bottom-aligned popup above the system
        // navigation bar.
        notifyPopup.showAtLocation(
                this.getWindow().getDecorView(), Gravity.BOTTOM
                        | Gravity.RIGHT, 0,
                DateUtil.getNavigationBarHeight(this)); // 设置layout在PopupWindow中显示的位置
        // Every dismissal path ends here, leaving the mask INVISIBLE, while the cancel and
        // selection paths set it GONE first.
        notifyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Wraps the shared listPopupView in a new window each call. The caller must set the list
     * adapter and title before calling, since this method only adds the cancel button, mask and
     * position.
     */
    public void showListPopup() {
        maskLayout.setVisibility(View.VISIBLE);

        // Since the content view is reused, a previous window must be dismissed before a new one
        // takes it; onClick's isShowing guards ensure this.
        listPopup = new PopupWindow(listPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.
                LayoutParams.WRAP_CONTENT);
        BitmapDrawable bmp = new BitmapDrawable();
        listPopup.setBackgroundDrawable(bmp);

        // Cancel hides the mask at once and closes the window without changing the selection.
        ImageButton cancleButton = (ImageButton) listPopupView.findViewById(R.id.ibtn_cancle);
        cancleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                if (listPopup.isShowing()) listPopup.dismiss();
            }
        });

        listPopup.setFocusable(false);
        listPopup.setAnimationStyle(R.style.PopupAnimation);
        listPopup.showAtLocation(
                this.getWindow().getDecorView(), Gravity.BOTTOM
                        | Gravity.RIGHT, 0,
                DateUtil.getNavigationBarHeight(this)); // 设置layout在PopupWindow中显示的位置
        // Restores the mask when the window closes by any route, including the delayed dismiss
        // after a selection.
        listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row button first returns early while either popup is showing, so only one bottom
        // popup is open at a time.
        switch (v.getId()) {
            case R.id.ibtn_can_use_time:
                if ((notifyPopup != null && notifyPopup.isShowing())
                        || (listPopup != null && listPopup.isShowing()))
                    return;

                // The channel popup exists only in modes 2 and 3; in modes 0 and 1 this button
                // does nothing.
                if (displayMode != 0 && displayMode != 1) {
                    popupTitleView.setText(R.string.service_notifiy);
                    showNotifyPopup();
                }
                break;

            case R.id.ibtn_select_dev:
                if ((notifyPopup != null && notifyPopup.isShowing())
                        || (listPopup != null && listPopup.isShowing()))
                    return;

                // The device list uses the shared HostFragment.hostDevices list, and the fourth
                // constructor argument 1 is passed to the adapter.
                popupTitleView.setText(R.string.service_choice_host);
                if (listPopup != null && listPopup.isShowing())
                    return;
                popupAdapter = new ServiceListAdapter(this,
                        HostFragment.hostDevices, serviceBean, 1) {
                    @Override
                    public void onServiceClick(MoreServiceDetailBean bean,
                                               int position) {
                    }

                    // Stores the tapped device as the order target and marks only the hosts with
                    // the same did as checked.
                    @Override
                    public void onDeviceClick(HostDevBean bean, int position) {
                        selectedHostView.setText(bean.name);
                        selectedDeviceId = bean.did;
                        // The refresh and the delayed dismiss sit inside the loop, so they run
                        // once per host; the isShowing check keeps repeated dismiss posts
                        // harmless.
                        for (HostDevBean item : HostFragment.hostDevices) {
                            if (item.did.equals(bean.did)) {
                                item.setIsCheck(true);
                            } else {
                                item.setIsCheck(false);
                            }
                            popupAdapter.notifyDataSetChanged();
                            if (listPopup.isShowing()) {
                                maskLayout.setVisibility(View.GONE);
                                responseHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (listPopup.isShowing()) listPopup.dismiss();
                                    }
                                }, 50);
                            }
                        }

                    }
                };
                popupListView.setAdapter(popupAdapter);
                showListPopup();
                break;

            case R.id.ibtn_notofy_service:
                if ((notifyPopup != null && notifyPopup.isShowing())
                        || (listPopup != null && listPopup.isShowing()))
                    return;

                // Modes 0 and 1 list every option from serviceDetails; modes 2 and 3 list only the
                // options of the current channel.
                if (displayMode == 0 || displayMode == 1) {
                    popupTitleView.setText(R.string.service_use_time);
                    popupAdapter = new ServiceListAdapter(this,
                            serviceDetails, serviceBean) {
                        @Override
                        public void onServiceClick(MoreServiceDetailBean bean,
                                                   int position) {
                            // Selecting an option sets the price label, for example "￥9.9", and
                            // the third row period text, then checks only the options with the
                            // same message id.
                            selectedIndex = position;
                            selectedService = bean;
                            priceView.setText("￥" + bean.getPrice());
                            thirdRowDescView.setText(getString(R.string.circular_storage)
                                    + bean.getVilidetime()
                                    + getString(R.string.service_month));
                            for (MoreServiceDetailBean item : serviceDetails) {
                                if (item.getMesgid() == bean.getMesgid()) {
                                    item.setIsCheck(true);
                                } else {
                                    item.setIsCheck(false);
                                }
                            }
                            popupAdapter.notifyDataSetChanged();
                            if (listPopup.isShowing()) {
                                maskLayout.setVisibility(View.GONE);
                                responseHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (listPopup.isShowing()) listPopup.dismiss();
                                    }
                                }, 50);
                            }
                        }

                        @Override
                        public void onDeviceClick(HostDevBean bean, int position) {

                        }
                    };
                    popupListView.setAdapter(popupAdapter);
                    showListPopup();
                } else {
                    // The old adapter is detached before a new one is built, so the list never
                    // shows a stale channel list.
                    popupTitleView.setText(R.string.service_use_time);
                    popupListView.setAdapter(null);
                    popupAdapter = null;
                    // Before any channel has been picked, the list defaults to the "a" options and
                    // selectedService to the first of them.
                    if (checkedServices == null || checkedServices.size() == 0) {
                        checkedServices = filterServicesByType("a");
                        selectedService = checkedServices.get(0);
                    }

                    // This adapter shows checkedServices, so the position passed to onServiceClick
                    // indexes that filtered list, not serviceDetails.
                    popupAdapter = new ServiceListAdapter(this,
                            checkedServices, serviceBean) {
                        @Override
                        public void onServiceClick(MoreServiceDetailBean bean,
                                                   int position) {
                            selectedIndex = position;
                            selectedService = bean;
                            priceView.setText("￥" + bean.getPrice());

                            // The third row text is set once per option, always from the tapped
                            // bean, so the result is the same as setting it once.
                            for (MoreServiceDetailBean item : checkedServices) {
                                thirdRowDescView.setText(bean.getMesg()
                                        + getString(R.string.service_number)
                                        + " " + bean.getPrice()
                                        + getString(R.string.yuan));
                                if (item.getMesgid() == bean.getMesgid()) {
                                    item.setIsCheck(true);
                                } else {
                                    item.setIsCheck(false);
                                }
                            }
                            popupAdapter.notifyDataSetChanged();
                            if (listPopup.isShowing()) {
                                maskLayout.setVisibility(View.GONE);
                                responseHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (listPopup.isShowing()) listPopup.dismiss();
                                    }
                                }, 50);
                            }
                        }

                        @Override
                        public void onDeviceClick(HostDevBean bean, int position) {

                        }
                    };
                    popupListView.setAdapter(popupAdapter);
                    showListPopup();
                }
                break;

            // With no host devices the host label shows service_no_add_host, but the add still
            // goes ahead.
            case R.id.tv_add_to_shop_car:
                if (HostFragment.hostDevices == null || HostFragment.hostDevices.size() == 0) {
                    selectedHostView.setText(R.string.service_no_add_host);
                }
                // In modes 2 and 3 the add continues only when CommUtil.cachedString is non-empty;
                // otherwise a service_no_add_phone toast is shown and the method stops.
                if (!TextUtils.isEmpty(CommUtil.cachedString) || (displayMode == 0 || displayMode == 1)) {

                } else {
                    ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.service_no_add_phone));
                    return;
                }

                // An empty third row means no option has been shown yet, so the user is asked to
                // choose one first.
                String time = thirdRowDescView.getText().toString().trim();
                if (time.equals("")) {
                    ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.service_choice_use));
                    return;
                }

                // selectedService is set by bindServiceDetails, so this path depends on the info
                // reply having arrived.
                addServiceToCart(selectedService.getMesgid());
                break;

            case R.id.tv_immediately_buy:
                if (HostFragment.hostDevices == null || HostFragment.hostDevices.size() == 0) {
                    selectedHostView.setText(R.string.service_no_add_host);
                }
                if (!TextUtils.isEmpty(CommUtil.cachedString) || (displayMode == 0 || displayMode == 1)) {

                } else {
                    ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.service_no_add_phone));
                    return;
                }
                String time2 = thirdRowDescView.getText().toString().trim();
                if (time2.equals("")) {
                    ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.service_choice_use));
                    return;
                }
                // Buying now skips the cart: a single-item order list is built from
                // selectedService and handed straight to the order screen.
                String selectedPrice = String.valueOf(selectedService.getPrice());
                int quant = 1;
                // Uses the banner image as the order thumbnail, or an empty path when the images
                // reply had no type "5" image.
                String imgurl = bannerImage != null ? "http://shop.example/" + bannerImage.getImgPath() : "";

                // The item is tagged type "1", the same tag used for cart service rows, with
                // quantity fixed at "1".
                ShopCarBean bean = new ShopCarBean();
                bean.setType("1");
                bean.setServerType(selectedService.getServicetype());
                bean.setSerid(selectedService.getId());
                bean.setMesgid(selectedService.getMesgid());
                bean.setSername(selectedService.getName());
                bean.setName(selectedService.getName());
                bean.setMesg(selectedService.getMesg());
                bean.setServiceno(String.valueOf(selectedService.getId()));
                bean.setVilidetime(selectedService.getVilidetime());
                bean.setPronum("1");
                bean.setPrice(selectedService.getPrice());
                bean.setPath(imgurl);
                // May be null when no host device exists, since nothing above blocks that case.
                bean.setDid(selectedDeviceId);
                List<ShopCarBean> selectedList = new ArrayList<>();
                selectedList.add(bean);
                Intent ordIntent = new Intent(this, OrderTiJiaoActivity.class);
                ordIntent.putExtra("select_list", (Serializable) selectedList);
                // Total is price times quantity, for example "9.9" times 1 gives 9.9, passed as a
                // double extra.
                ordIntent.putExtra("total_price", Double.valueOf(selectedPrice) * Integer.valueOf(quant));
                startActivity(ordIntent);
                break;

            // Opens the cart screen; this screen's cartCount is not shared with it.
            case R.id.ibtn_shop_care:
                Intent intent = new Intent(this, ShopCareActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Adds the share item from menu_share to the toolbar that setupContent installed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The share item is reported as handled but starts no action.
        if (id == R.id.action_share) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
