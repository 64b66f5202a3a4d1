/*
 * Shows one product: it loads the product's details, banner images and detail images, lets the
 * user pick a quantity, a colour variant and a delivery address, and then adds the item to the
 * cart or goes straight to order submission. Each network call runs as an HttpTask tagged with a
 * number, and messageHandler parses the matching reply on the main thread and updates the views.
 * Product-driven views need onCreate to run bindViews, then initViews, then loadProductDetail. The
 * cart list, address list, colour names and cart badge count come from static state on
 * MainActivity, and the static quantity is shared by every instance of this screen until onDestroy
 * resets it.
 */
package com.renmenix.easyringv3;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.adapter.AddressAdapter2;
import com.renmenix.easyringv3.adapter.BannerAdapter;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.SimpleImageBanner;
import com.renmenix.easyringv3.bean.AddressBean;
import com.renmenix.easyringv3.bean.BannerItem;
import com.renmenix.easyringv3.bean.CartDataInfo;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.ProductInfo;
import com.renmenix.easyringv3.bean.ShopCarBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.ui.ScrollViewWithListView;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.wxapi.WXPayEntryActivity;
import com.flyco.banner.widget.Banner.base.BaseBanner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**商品详情界面
 */
public class ProductDetailsActivity extends BaseShareActivity implements View.OnClickListener {

    //title
    private Toolbar toolbar;
    private TextView titleTextView;

    //Banner
    private SimpleImageBanner banner;
    //商品图片
    private ScrollViewWithListView imageListView;
    private BannerAdapter imageAdapter;
    /**
     * Filled by handler case 1; its first URL is also the colour popup thumbnail and the image
     * path sent with "buy now", so both stay empty or null until the banner reply arrives.
     */
    private List<BannerItem> bannerItems = new ArrayList<BannerItem>();
    /**
     * Backs imageAdapter; handler case 2 appends to this same list and notifies the adapter, so
     * the list must not be replaced with a new instance.
     */
    private List<BannerItem> detailImageItems = new ArrayList<BannerItem>();

    //商品描述
    private TextView hostNameView;//主机名称
    private TextView priceView;//价格
    private TextView selectedNameView;//已选择的商品名
    private TextView buyNumberView;//购买数量
    private TextView productNameView;//产品名称
    private TextView sellDateView;//上市时间
    private TextView usePlaceView;//适用
    private TextView placeView;//产地
    private TextView brandView;//品牌
    private TextView noView;//编号
    private TextView useTimeView;//实用时间
    private TextView comboView;//套装
    private TextView namePhoneView;//收货人姓名
    private TextView addressView;//收获人的地址
    private TextView weightView;//商品的重量
    //操作按钮
    private ImageButton minusButton;//减号
    private ImageButton plusButton;//加号
    private ImageButton selectColorButton;//选择颜色按钮
    private ImageButton changeAddressButton;//修改地址
    private ImageButton shopCareButton;//转入购物车
    private TextView addToCartButton;//加入购物差按钮
    private TextView buyNowButton;//立即购买按钮
    private TextView pointView;//小红点

    private PopupWindow colorPopup;
    private DisplayMetrics screenMetrics;//屏幕参数
    private ImageView popProductImage;//弹窗商品图片
    private ImageButton popCancelButton;//弹窗的取消按钮
    private RelativeLayout colorPopupView;
    private RelativeLayout addressPopupView;
    private PopupWindow addressPopup;//地址弹窗
    private TextView popPriceView;//弹窗商品的价格
    private TextView popLeftView;//弹窗商品的库存
    private TextView popNoView;//弹窗商品的编号
    private LinearLayout maskLayout; // 遮罩
    private AddressAdapter2 addressAdapter;

    /**
     * Static, so one value is shared by all instances of this screen; it is kept within
     * 1..leftCount by the plus and minus buttons and reset to 1 in onDestroy.
     */
    private static int quantity = 1;//产品数量
    /**
     * Set from the add-to-cart reply (case 4) or from the matching cart row in addProductToCart.
     */
    private static int cartId; //购物车ID

    /**
     * Stock copied from the product in fillProductInfo; the plus button compares against it, so it
     * stays 0 until details arrive.
     */
    private int leftCount;//库存
    private CountdownLoadingDialog loadingDialog;

    private ProductInfo product;//商品相关
    private int productId;//页面跳转过来的商品ID
    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity (the main
     * thread), and every case may touch views directly; msg.what matches the tag given to each
     * HttpTask.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://获取Banner图
                    if (msg.obj != null) {
                        // The reply is JSON with a status string and a data list of maps; only
                        // status "0" with a non-empty list adds images.
                        GsonResultBean resultBean = new Gson().fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<List<Map<String, String>>>>() {
                                }.getType());
                        String code = resultBean.getStatus();
                        if ("0".equals(code)) {
                            List<Map<String, String>> images = (List<Map<String, String>>) resultBean.getData();
                            if (images != null && images.size() > 0) {
                                for (Map<String, String> m : images) {
                                    BannerItem bannerItem = new BannerItem();
                                    String url = "http://shop.api.example/" + m.get("imgpath");
                                    bannerItem.imgUrl = url;
                                    bannerItems.add(bannerItem);
                                }
                                if (bannerItems != null) {
                                    // The whole list is handed to the banner and auto-scroll
                                    // starts; the click listener is registered but does nothing.
                                    banner.setSource(bannerItems).startScroll();
                                    banner.setOnItemClickL(new BaseBanner.OnItemClickL() {
                                        @Override
                                        public void onItemClick(int position) {
                                        }
                                    });
                                }
                            } else if ("-1".equals(code)) {
                                ToastUtil.show(ProductDetailsActivity.this, getString(R.string.platform_error));
                            } else if ("-2".equals(code)) {
                                ToastUtil.show(ProductDetailsActivity.this, getString(R.string.pro_images_is_empty_or_not_upload_yet));
                            }
                        }
                    }
                    break;
                case 2:// 获取Detail Image图
                    if (msg.obj != null) {
                        GsonResultBean resultBean = new Gson().fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<List<Map<String, String>>>>() {
                                }.getType());
                        if ("0".equals(resultBean.getStatus())) {
                            List<Map<String, String>> images = (List<Map<String, String>>) resultBean.getData();
                            if (images != null && images.size() > 0) {
                                for (Map<String, String> m : images) {
                                    BannerItem Item = new BannerItem();
                                    String url = "http://shop.api.example/" + m.get("imgpath");
                                    Item.imgUrl = url;
                                    detailImageItems.add(Item);
                                }
                                // Items were appended to the list the adapter already holds, so
                                // notifying is enough to show them.
                                imageAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.show(ProductDetailsActivity.this, resultBean.getError());
                            }
                        }
                    }
                    break;
                case 4: // 向购物车里添加数据
                    // Cases 4, 5 and 6 each close the dialog opened by their request and clear the
                    // field, so the next request can create a fresh one.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        Type type = new TypeToken<GsonResultBean<String>>(){}.getType();
                        GsonResultBean resultBean = (GsonResultBean) new Gson().fromJson(msg.obj.toString(), type);

                        String code = resultBean.getStatus();
                        if ("0".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this, getString(R.string.add_success));
                            pointView.setVisibility(View.VISIBLE);
                            // Pre-increments the shared MainActivity.sessionCount and shows the
                            // new value on the red dot, e.g. 2 becomes 3.
                            pointView.setText(++MainActivity.sessionCount + "");
                            // The data string is the new cart row id; Integer.parseInt throws if
                            // it is not a plain integer.
                            cartId = Integer.parseInt((String)resultBean.getData());
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this, getString(R.string.add_cart_fail));
                        } else if ("-3".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this, getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this, getString(R.string.not_login));
                        }
                    } else {
                        ToastUtil.show(ProductDetailsActivity.this, getString(R.string.sys_err));
                    }
                    break;
                case 5://修改购物车中某一项的商品数量
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        Type type = new TypeToken<GsonResultBean<String>>(){}.getType();
                        GsonResultBean resultBean = (GsonResultBean) new Gson().fromJson(msg.obj.toString(), type);
                        String code = resultBean.getStatus();
                        if ("0".equals(code)) {
                            pointView.setVisibility(View.VISIBLE);
                            pointView.setText(++MainActivity.sessionCount + "");
                            ToastUtil.show(ProductDetailsActivity.this, getString(R.string.add_success));
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this, getString(R.string.update_cart_faild));
                        }
                    } else {
                        ToastUtil.show(ProductDetailsActivity.this, getString(R.string.sys_err));
                    }
                    break;

                case 6://请求商品详情
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        Type type = new TypeToken<GsonResultBean<ProductInfo>>(){}.getType();
                        GsonResultBean resultBean = new Gson().fromJson(msg.obj.toString(), type);
                        String code = resultBean.getStatus();
                        if ("0".equals(code)) {
                            // Replaces the current product; this also happens when a colour
                            // variant is chosen, so every later click uses the variant's id, price
                            // and stock.
                            product = (ProductInfo) resultBean.getData();
                            fillProductInfo();
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this, getString(R.string.product_is_empty_or_pro_id_error));
                        }
                    } else {
                        ToastUtil.show(ProductDetailsActivity.this, getString(R.string.sys_err));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Opens a non-cancellable loading dialog and requests product info for the given id; the reply
     * arrives as case 6, which closes the dialog and calls fillProductInfo.
     */
    private void loadProductDetail(final int productId) {
        loadingDialog = new CountdownLoadingDialog(this, "Loading...", false);
        loadingDialog.show();

        Map<String, String> params = new HashMap<>(); //参数
        params.put("pid",String.valueOf(productId));

        final Map<String, String> urlActionMap = new HashMap<>(); //地址
        urlActionMap.put("url", "http://shop.api.example/prod/info.html");

        HttpTask httpTask = new HttpTask(messageHandler, 6);
        httpTask.execute(urlActionMap, params);
    }

    /**
     * Requests image type "5" for the page's productId; the reply is handled by case 1 and fills
     * the banner.
     */
    private void loadBannerImages() {
        Map<String, String> params = new HashMap<>(); //参数
        params.put("pid", String.valueOf(productId));
        params.put("type", "5");

        final Map<String, String> urlActionMap = new HashMap<>(); //地址
        urlActionMap.put("url", "http://shop.api.example/prod/image.html");

        HttpTask httpTask = new HttpTask(messageHandler, 1);
        httpTask.execute(urlActionMap, params);
    }
    /**
     * Same endpoint as the banner request but with type "6"; the reply goes to case 2 and fills
     * the detail image list.
     */
    private void loadDetailImages() {
        Map<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(productId));
        params.put("type", "6");

        final Map<String, String> urlActionMap = new HashMap<>();
        urlActionMap.put("url", "http://shop.api.example/prod/image.html");

        HttpTask httpTask = new HttpTask(messageHandler, 2);
        httpTask.execute(urlActionMap, params);
    }
    //添加购物车
    public void addToCart(String count, int productId) {
        // An empty string is stored if no token was saved; the server then answers with a code
        // that case 4 shows as a toast, such as -3 or -4.
        String token = CommUtil.getStringPref(this, "token");
        Map<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(productId));
        params.put("num", count);
        params.put("token", token);
        // Type "0" marks a plain product; findCartItem looks for existing rows only with this same
        // type.
        params.put("type", "0");
        params.put("did", "");
        Map<String, String> urlActionMap = new HashMap<>();
        urlActionMap.put("url", "http://shop.api.example/cart/add.html");
        HttpTask httpTask = new HttpTask(messageHandler, 4);
        httpTask.execute(urlActionMap, params);
    }

    ////判断产品和产品ID是否存在购物车，如果存在添加数量，不存在添加产品
    public void addProductToCart(int proId) {
        // Either branch ends in a request whose handler case (4 or 5) closes this dialog.
        loadingDialog = new CountdownLoadingDialog(ProductDetailsActivity.this,
                getString(R.string.dialog_loading), false);
        loadingDialog.show();
        // If the product is already in MainActivity.cartProducts, its row is updated instead of
        // adding a second row.
        CartDataInfo.ProData proData = findCartItem(proId, "0");
        if (proData == null) {
            addToCart(String.valueOf(quantity), proId);
        }else {
            cartId = proData.getId();
            // The local row count is raised by one so the cached cart reflects the change, while
            // the server update below sends the selected quantity.
            proData.setCnt(proData.getCnt() + 1);
            // Sends the cart row id, not the product id; the reply comes back as case 5.
            updateCartCount(String.valueOf(quantity), proData.getId());
        }
    }

    /**
     * Needs product set and screenMetrics assigned; both hold when called from case 6, because
     * that message runs only after onCreate has returned.
     */
    public void fillProductInfo() {
        leftCount = product.getProleftcnt();//库存

        // Builds "[name]name", e.g. "Ring" becomes "[Ring]Ring".
        String proDesc = "[" +  product.getProname()  +"]" + product.getProname();
        SpannableStringBuilder ssb = new SpannableStringBuilder(proDesc);
        // The red span runs from 0 to name length + 2, covering the name and both brackets, e.g.
        // 0..6 for "[Ring]".
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red_theme_us)), 0, product.getProname().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hostNameView.setText(ssb);

        String proparams = product.getProparams();
        // Proparams is a JSON object string; a missing key yields null, which leaves that TextView
        // empty.
        Map<String, String> paramsMap = new Gson().fromJson(proparams,Map.class);

        sellDateView.setText(paramsMap.get("sellDate"));
        brandView.setText(paramsMap.get("brand"));
        placeView.setText(paramsMap.get("place"));
        usePlaceView.setText(paramsMap.get("usefor"));
        noView.setText(product.getProno());
        useTimeView.setText(paramsMap.get("usetime"));
        weightView.setText(paramsMap.get("weight"));
        productNameView.setText(product.getProname());
        priceView.setText(getString(R.string.price_unit) + product.getProprice());
        selectedNameView.setText(product.getProname());
        buyNumberView.setText(String.valueOf(quantity));
        // Protype 0, 1 and 2 map to normal, combination and hot labels; any other value leaves the
        // previous text.
        if (product.getProtype() == 0) {
            comboView.setText(R.string.product_normal);
        }
        else if (product.getProtype() == 1) {
            comboView.setText(R.string.product_combin);
        }
        else if(product.getProtype() == 2) {
            comboView.setText(R.string.product_hot);
        }

        // The red dot is hidden when the shared count is 0; otherwise it shows that count.
        if (MainActivity.sessionCount == 0) {
            pointView.setVisibility(View.GONE);
        }
        else {
            pointView.setText(String.valueOf(MainActivity.sessionCount));
        }

        // 填充颜色弹窗
        popPriceView.setText(getString(R.string.price_unit) + product.getProprice());
        // Stock is shown between the product_left and product_jian strings, e.g. prefix + 12 +
        // suffix.
        popLeftView.setText(getString(R.string.product_left) + product.getProleftcnt() + getString(R.string.product_jian));
        popNoView.setText(getString(R.string.product_no) + product.getProno());

        // 加载颜色弹窗商品图片
        int dpWidth = screenMetrics.widthPixels * 300 / 1080;
        // The thumbnail reuses the first banner URL, so it loads only if case 1 has already filled
        // bannerItems; the square size is widthPixels*300/1080, e.g. 1080 px gives 300 and 720 px
        // gives 200.
        if (!bannerItems.isEmpty() && bannerItems.get(0).imgUrl != null) {
            Glide.with(this).load(bannerItems.get(0).imgUrl)
                    .asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).override(dpWidth, dpWidth).placeholder(R.mipmap.shop_car_default).into(popProductImage);
        }

    }

    /**
     * Finds every view, wires the buttons to onClick, and inflates both popups once; later popup
     * methods reuse these views and reset their contents.
     */
    public void bindViews() {

    	toolbar = (Toolbar)findViewById(R.id.toolbar);
        banner = findViewById(R.id.sib_banner);
        imageListView = findViewById(R.id.ls_image);
        hostNameView = (TextView) findViewById(R.id.tv_host_name);
        priceView = (TextView) findViewById(R.id.tv_product_price);
        selectedNameView = (TextView) findViewById(R.id.tv_yixuan_product);
        buyNumberView = (TextView) findViewById(R.id.tv_buy_number);
        productNameView = (TextView) findViewById(R.id.tv_product_name);
        sellDateView = (TextView) findViewById(R.id.tv_sellDate);
        usePlaceView = (TextView) findViewById(R.id.tv_use_place);
        placeView = (TextView) findViewById(R.id.tv_place);
        brandView = (TextView) findViewById(R.id.tv_brand);
        noView = (TextView) findViewById(R.id.tv_no);
        useTimeView = (TextView) findViewById(R.id.tv_use_time);
        comboView = (TextView) findViewById(R.id.tv_zuhe);
        namePhoneView = (TextView) findViewById(R.id.tv__name_phone);
        addressView = (TextView) findViewById(R.id.tv_shouhuo_address);
        weightView = (TextView) findViewById(R.id.tv_weight);

        addToCartButton = (TextView) findViewById(R.id.tv_add_to_shop_car);
        buyNowButton = (TextView) findViewById(R.id.tv_immediately_buy);
        pointView = (TextView) findViewById(R.id.tv_point);
        addToCartButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);

        minusButton = (ImageButton) findViewById(R.id.ibtn_jian);
        plusButton = (ImageButton) findViewById(R.id.ibtn_add);
        selectColorButton = (ImageButton) findViewById(R.id.ibtn_select_color);
        changeAddressButton = (ImageButton) findViewById(R.id.ibtn_change_address);
        shopCareButton = (ImageButton) findViewById(R.id.ibtn_shop_care);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        selectColorButton.setOnClickListener(this);
        changeAddressButton.setOnClickListener(this);
        shopCareButton.setOnClickListener(this);

        maskLayout = findViewById(R.id.ll_mask);
        
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent; the popup window wraps it at full width and content height.
        colorPopupView = (RelativeLayout) layoutInflater.inflate(R.layout.popwindow_color, null);
        colorPopup = new PopupWindow(colorPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addressPopupView = (RelativeLayout) layoutInflater.inflate(R.layout.popwindow_address, null);
        addressPopup = new PopupWindow(addressPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // These popup fields are filled by fillProductInfo and again by showColorPopup each time
        // it opens.
        popProductImage = colorPopupView.findViewById(R.id.iv_product);
        popCancelButton = colorPopupView.findViewById(R.id.ibtn_cancle);
        popPriceView = colorPopupView.findViewById(R.id.tv_pop_price);
        popLeftView = colorPopupView.findViewById(R.id.tv_pop_left);
        popNoView = colorPopupView.findViewById(R.id.tv_pop_no);

    }

    /**
     * Sets the cart row to count items; the reply is handled by case 5, which closes the dialog
     * and raises the badge count.
     */
    public void updateCartCount(String count, int cartId) {
        Map<String, String> params = new HashMap<>();
        params.put("cid", String.valueOf(cartId));
        params.put("num", count);

        Map<String, String> urlActionMap = new HashMap<>();
        urlActionMap.put("url", "http://shop.api.example/cart/update.html");

        HttpTask httpTask = new HttpTask(messageHandler, 5);
        httpTask.execute(urlActionMap, params);
    }

    /**
     * Must run after bindViews, because it uses toolbar, imageListView and the address views.
     */
    public void initViews() {
        // The thread only creates and starts the two HttpTasks; their replies still reach
        // messageHandler on the main thread.
        new Thread(){
            @Override
            public void run() {
                loadBannerImages();
                loadDetailImages();
                super.run();
            };
        }.start();
        // Reads the address list already held by MainActivity; no request is made here.
        loadDefaultAddress();
        titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(R.string.product_title);
        toolbar.setTitle("");
        // 设置工具栏
        initToolbar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Keeps the nested list from taking focus, so the surrounding scroll view is not scrolled
        // to it.
        imageListView.setFocusable(false);

        // The adapter holds detailImageItems itself, so case 2 can append to it and notify.
        imageAdapter = new BannerAdapter(this, detailImageItems);
        imageListView.setAdapter(imageAdapter);
    }
    //获取购物车下某商品所属的一个类
    public CartDataInfo.ProData findCartItem(int proId, String flag) {
        // Returns the first cart row whose type is "0" and whose pid equals proId, or null if none
        // matches or the list is empty; the flag argument is not read.
        List<CartDataInfo.ProData> cartList = MainActivity.cartProducts;
        for (CartDataInfo.ProData cProduct : cartList) {
            if (cProduct.getType().equals("0") && cProduct.getPid() == proId) {
                return cProduct;
            }
        }
        return null;
    }

    /**
     * Fills the receiver and address views from each address whose isDefault is 0; if several
     * match, the last one is shown, and if none match the views keep their layout text.
     */
    public void loadDefaultAddress() {
        for (AddressBean aAddress : MainActivity.addressList) {
            if (aAddress.getIsDefault() == 0) {
                namePhoneView.setText(aAddress.getReceiptName() + "   " + aAddress.getReceiptPhone());
                addressView.setText(aAddress.getAddress());
            }
        }
    }

    /**
     * Shows the mask, then the address popup at the bottom using the offset from
     * DateUtil.getBottomOffset; the adapter is built once and reused on later openings.
     */
    public void showAddressPopup() {
        maskLayout.setVisibility(View.VISIBLE);
        addressPopup.setBackgroundDrawable(new BitmapDrawable());

        addressPopupView.findViewById(R.id.ibtn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                // The mask is first set to GONE and then to INVISIBLE when the popup is open, so
                // it ends INVISIBLE in that case.
                if (addressPopup.isShowing()) {
                    maskLayout.setVisibility(View.INVISIBLE);
                    addressPopup.dismiss();
                }
            }
        });
        
        ListView addressListView = addressPopupView.findViewById(R.id.ls_address);
        // Picking an address copies the name and address strings into the page and closes the
        // popup; nothing is sent to the server.
        if (addressAdapter == null) {
            addressAdapter = new AddressAdapter2(this, MainActivity.addressList) {

                @Override
                protected void onAddressSelected(String name, String address, int position) {
                    maskLayout.setVisibility(View.GONE);
                    addressPopup.dismiss();
                    namePhoneView.setText(name);
                    addressView.setText(address);
                }
            };
        }
        addressListView.setAdapter(addressAdapter);

        addressPopup.setFocusable(false);
        addressPopup.setAnimationStyle(R.style.PopupAnimation);
        // Not focusable, so key presses stay with the activity and onKeyDown can close the popup.
        addressPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, DateUtil.getBottomOffset(ProductDetailsActivity.this));
    }


    /**
     * Rebuilds the colour popup from the current product each time it opens; the product must be
     * loaded, which onClick checks.
     */
    public void showColorPopup() {
        maskLayout.setVisibility(View.VISIBLE);
        colorPopup.setBackgroundDrawable(new BitmapDrawable());

        ImageButton cancleButton = (ImageButton) colorPopupView.findViewById(R.id.ibtn_cancle);
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                if (colorPopup.isShowing()) {
                    maskLayout.setVisibility(View.INVISIBLE);
                    colorPopup.dismiss();
                }
            }
        });

        // Refreshed here because choosing a colour replaces product, so values set earlier may be
        // stale.
        popPriceView.setText(getString(R.string.price_unit) + product.getProprice());
        popLeftView.setText(getString(R.string.product_left) + product.getProleftcnt() + getString(R.string.product_jian));
        popNoView.setText(getString(R.string.product_no) + product.getProno());

        TextView addToCartTextView = colorPopupView.findViewById(R.id.tv_pop_add_to_car);
        addToCartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no colour was tapped, so the page's current product id is used;
                // otherwise the chosen variant's proid string is parsed to an int.
                if (selectedColorIndex == -1) {
                    addProductToCart(product.getId());
                } else {
                    addProductToCart(Integer.parseInt(product.getKindColorList().get(selectedColorIndex).getProid()));
                }
                maskLayout.setVisibility(View.GONE);
                colorPopup.dismiss();
            }
        });

        //颜色
        final LinearLayout colorContainer = colorPopupView.findViewById(R.id.ll_color);
        // Cleared first so child index i always matches colour index i, which the click handler
        // relies on when restyling.
        colorContainer.removeAllViews();
        // Each entry of getKindColorList becomes one tappable label showing the colour name from
        // MainActivity.getColorById.
        for (int i = 0; i < product.getKindColorList().size(); i++) {
            final int index = i; //颜色索引
            //新建TextView
            final TextView colorTextView = new TextView(this);

            colorTextView.setBackgroundResource(R.mipmap.color_no_select);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A 15 dp margin, converted to pixels and scaled by DateUtil, goes on every side of
            // each label.
            int marginVLaue = DateUtil.scaleSize(this, DateUtil.dpToPx(this, 15.0F));
            layoutParams.setMargins(marginVLaue, marginVLaue, marginVLaue, marginVLaue);
            colorTextView.setLayoutParams(layoutParams);
            colorTextView.setGravity(Gravity.CENTER);
            colorTextView.setPadding(10, 10, 10, 10);
            colorTextView.setText(MainActivity.getColorById(product.getKindColorList().get(i).getProcolorid() + ""));
            // The variant whose colour id equals the product's own colour is shown as selected,
            // and its details are requested again.
            if (product.getProcolor() == product.getKindColorList().get(i).getProcolorid()) {
                loadProductDetail(Integer.parseInt(product.getKindColorList().get(i).getProid()));
                colorTextView.setBackgroundResource(R.mipmap.color_select);
                colorTextView.setTextColor(getResources().getColor(R.color.white));
            }

            colorTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColorIndex = index;
                    // Requests the chosen variant's details; case 6 then replaces product and
                    // refills the page.
                    loadProductDetail(Integer.parseInt(product.getKindColorList().get(selectedColorIndex).getProid()));
                    // Restyles every label: only the tapped index gets the selected background and
                    // white text, the rest go back to the unselected look.
                    for (int i = 0; i < product.getKindColorList().size(); i++) {
                        TextView child = (TextView) colorContainer.getChildAt(i);
                        if (i == selectedColorIndex) {
                            child.setBackgroundResource(R.mipmap.color_select);
                            child.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            child.setBackgroundResource(R.mipmap.color_no_select);
                            child.setTextColor(getResources().getColor(R.color.color_theme_black));
                        }
                    }
                }
            });
            colorContainer.addView(colorTextView); //添加颜色到布局
        }
        // Shown bottom-right with a zero x offset and the same bottom offset as the address popup.
        colorPopup.setFocusable(false);
        colorPopup.setAnimationStyle(R.style.PopupAnimation);
        colorPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, DateUtil.getBottomOffset(ProductDetailsActivity.this));
    }

    /**
     * Index into getKindColorList of the tapped colour, or -1 if none has been tapped; it is kept
     * across popup openings.
     */
    public int selectedColorIndex = -1;//选中颜色索引

    /**
     * Every button is ignored until case 6 has set product, so no click can use a null product.
     */
    @Override
    public void onClick(View v) {
        if (product != null) {
            switch (v.getId()) {
                case R.id.ibtn_jian:
                    // Quantity goes down by one, with 1 as the floor: from 1 it reaches 0, is set
                    // back to 1 and the minus icon is greyed.
                    quantity -= 1;
                    if (quantity == 0){
                        quantity=1;
                        minusButton.setImageResource(R.mipmap.detail_jian_no_select);
                    }
                    else {
                        plusButton.setImageResource(R.drawable.detail_jia_select);
                        minusButton.setImageResource(R.drawable.detail_jian_select);
                    }
                    buyNumberView.setText(String.valueOf(quantity));
                    // The price shows unit price times quantity, e.g. 99 × 3 = 297 after the
                    // price_unit prefix.
                    priceView.setText(getString(R.string.price_unit) + product.getProprice() * quantity);
                    break;
                case R.id.ibtn_add:
                    minusButton.setImageResource(R.drawable.detail_jian_select);
                    // Increments only while below stock: with leftCount 5, quantity goes up to 5,
                    // and the next press shows the out-of-stock toast and greys the plus icon.
                    if (leftCount > quantity) {
                        quantity++;
                        plusButton.setImageResource(R.drawable.detail_jia_select);
                        buyNumberView.setText(String.valueOf(quantity));
                        priceView.setText("￥" + product.getProprice() * quantity);
                    } else {
                        plusButton.setImageResource(R.mipmap.detail_jia__no_select);
                        ToastUtil.show(ProductDetailsActivity.this, getString(R.string.product_left_no));
                    }
                    break;
                case R.id.ibtn_select_color:
                    // A popup opens only when neither is already showing, so the two never
                    // overlap.
                    if (addressPopup != null && addressPopup.isShowing()) {
                        return;
                    }
                    if (colorPopup != null && colorPopup.isShowing()) {
                        return;
                    }
                    showColorPopup();//展示颜色弹窗
                    break;
                case R.id.ibtn_change_address:
                    if (addressPopup != null && addressPopup.isShowing()) {
                        return;
                    }
                    if (colorPopup != null && colorPopup.isShowing()) {
                        return;
                    }
                    showAddressPopup();
                    break;
                case R.id.ibtn_shop_care: // 转到购物车
                    Intent shopCarIntent = new Intent(ProductDetailsActivity.this, ShopCareActivity.class);
                    startActivity(shopCarIntent);
                    break;
    
                case R.id.tv_add_to_shop_car: // 添加购物车
                    addProductToCart(product.getId());
                    break;
                case R.id.tv_immediately_buy: //购买
                    // Sets the static pay state on WXPayEntryActivity before the order screen
                    // opens.
                    WXPayEntryActivity.payState = 1;
                    ShopCarBean shopCar = new ShopCarBean();
                    shopCar.setType("0");
                    shopCar.setName(product.getProname());
                    shopCar.setPid(product.getId());
                    shopCar.setColor(product.getProcolor());
                    shopCar.setCnt(buyNumberView.getText().toString());
                    shopCar.setPrice(product.getProprice());
                    // The image path is null if no banner image has loaded yet.
                    shopCar.setPath(bannerItems.isEmpty() ? null : bannerItems.get(0).imgUrl);

                    List<ShopCarBean> shopCars = new ArrayList<ShopCarBean>();
                    shopCars.add(shopCar);
                    Intent intent = new Intent(this, OrderTiJiaoActivity.class);
                    intent.putExtra("select_list", (ArrayList) shopCars);
                    // The total is unit price times the number shown in buyNumberView, e.g. 50 × 2
                    // = 100.
                    intent.putExtra("total_price", product.getProprice() * Integer.valueOf(buyNumberView.getText().toString()));
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_product_details_desc);
        // A missing "pid" extra gives 0, which is still requested; the server's -2 reply then
        // shows the product-not-found toast.
        productId = getIntent().getIntExtra("pid", 0);
        bindViews();
        initViews();
        // The dialog opens and the request starts here; the reply is handled only after onCreate
        // returns.
        loadProductDetail(productId);
        // Assigned after the request starts, but before the case 6 reply can run fillProductInfo,
        // which needs it.
        screenMetrics = getResources().getDisplayMetrics();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
           // The share item is consumed here without doing anything else.
           case R.id.action_share:
               return true;
            default:
               break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Resets the static quantity so the next product page starts at 1.
        quantity = 1;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key first closes an open popup and hides the mask; the colour popup is checked
        // before the address popup, and the key goes to the default handling only when neither is
        // showing.
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
            maskLayout.setVisibility(View.GONE);
            return true;
        }

        if (addressPopup != null && addressPopup.isShowing()) {
            addressPopup.dismiss();
            maskLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
