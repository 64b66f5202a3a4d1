/*
 * Shows the order confirmation screen for goods passed in as a serialized list, recomputes the
 * amount to pay and forwards the order to ZhifuActivity. onCreate reads the extras and rebuilds
 * totalPrice and extraCommonParam from the goods. initViews then wires the views, and
 * showOrderInfo fills in the address, the total and the goods list. The delivery address starts as
 * the default from MainActivity.addressList and can be replaced through a bottom popup shown over
 * a mask layout; onKeyDown closes that popup before any other key handling. selectedAddressId and
 * selectedGoods are static, so their values are shared across instances of this screen.
 */
package com.renmenix.easyringv3;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.AddressAdapter2;
import com.renmenix.easyringv3.adapter.OrderGoodsAdapter;
import com.renmenix.easyringv3.bean.AddressBean;
import com.renmenix.easyringv3.bean.ShopCarBean;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderTiJiaoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set either by loadDefaultAddress from the address id or by the popup callback from the
     * position it receives; it stays -1 until one of them runs.
     */
    public static int selectedAddressId = -1;//选择的地址ID
    private TextView titleText;//标题
    private TextView submitButton;//提交按钮
    private TextView totalPriceText;//合计价钱
    private ListView goodsListView;
    private OrderGoodsAdapter goodsAdapter;
    private TextView nameAndPhoneText;
    private TextView addressText;
    private LinearLayout maskLayout;
    private LinearLayout addAddressLayout;
    private PopupWindow addressPopup;//选择地址的弹出框
    private RelativeLayout popupView;
    private AddressAdapter2 addressAdapter;
    public static List<ShopCarBean> selectedGoods = new ArrayList<>();//选择提交订单的商品信息
    public double totalPrice;//支付的总价
    /**
     * Summary of goods types sent to the payment screen: "0" when only type "0" goods are present,
     * "1" when only type "1", "-1" when both; it stays "0" when the list is empty or holds neither
     * type.
     */
    private String extraCommonParam = "0";
    private String orderNo = "0";
    private String orderId = "0";

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("填写订单");
        nameAndPhoneText = (TextView) findViewById(R.id.tv__name_phone);
        addressText = (TextView) findViewById(R.id.tv_shouhuo_address);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        submitButton = (TextView) findViewById(R.id.tv_order_tijiao);
        submitButton.setOnClickListener(this);//提交订单添加事件
        goodsListView = (ListView) findViewById(R.id.ls_order_ti_jiao);
        maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        addAddressLayout = (LinearLayout) findViewById(R.id.ll_add_address);
        addAddressLayout.setOnClickListener(this);//添加地址
        //初始化弹出选择地址的显示界面
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        popupView = (RelativeLayout) layoutInflater.inflate(R.layout.popwindow_address, null);
        // Created once here and reused; showAddressPopup only configures and shows it each time.
        addressPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showOrderInfo() {
        //装载默认地址
        loadDefaultAddress();
        totalPriceText.setText("合计：￥" + totalPrice);
        goodsAdapter = new OrderGoodsAdapter(OrderTiJiaoActivity.this, selectedGoods);
        goodsListView.setAdapter(goodsAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_tijiao:
                // The payment state on WXPayEntryActivity is reset before the payment screen
                // starts, so that screen does not begin with a value left over from an earlier
                // payment.
                WXPayEntryActivity.payState = 0;//初始化
                Intent intent = new Intent(OrderTiJiaoActivity.this, ZhifuActivity.class);
                intent.putExtra("total_price", totalPrice);
                // The product name sent along is the first selected item's name, so the list needs
                // at least one entry.
                ShopCarBean selectGoodsBean = selectedGoods.get(0);
                intent.putExtra("product", selectGoodsBean.getName());
                intent.putExtra("extracommonp", extraCommonParam);
                intent.putExtra("order_no", orderNo);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
                break;
            case R.id.ll_add_address:
                if (!addressPopup.isShowing()) {
                    showAddressPopup();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_ti_jiao);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The extras must carry select_list; order_no and order_id fall back to "0" when
            // absent.
            selectedGoods = (List<ShopCarBean>) bundle.getSerializable("select_list");
            totalPrice = bundle.getDouble("total_price", 0.0);
            orderNo = bundle.getString("order_no");
            orderId = bundle.getString("order_id");
            if (orderNo == null) {
                orderNo = "0";
            }
            if (orderId == null) {
                orderId = "0";
            }
        }
        // The total read from the extras is dropped here and rebuilt from the goods: type "0"
        // items multiply price by cnt, type "1" items by pronum, and other types add nothing.
        // Example: a type "0" item at 12.5 with cnt "2" plus a type "1" item at 30 with pronum "1"
        // gives 55.0 and extraCommonParam "-1".
        totalPrice = 0;
        boolean isCntGoodsIn = false;
        boolean isPronumGoodsIn = false;
        if (selectedGoods != null && selectedGoods.size() > 0) {
            for (ShopCarBean shopCarBean : selectedGoods) {
                if ("0".equals(shopCarBean.getType())) {
                    // Integer.parseInt throws NumberFormatException when the count string is not a
                    // whole number.
                    totalPrice += shopCarBean.getPrice() * Integer.parseInt(shopCarBean.getCnt());
                    isCntGoodsIn = true;
                } else if ("1".equals(shopCarBean.getType())) {
                    totalPrice += shopCarBean.getPrice() * Integer.parseInt(shopCarBean.getPronum());
                    isPronumGoodsIn = true;
                }
            }
            if (isCntGoodsIn && isPronumGoodsIn) {
                extraCommonParam = "-1";
            } else if (isCntGoodsIn && isPronumGoodsIn == false) {
                extraCommonParam = "0";
            } else if (isCntGoodsIn == false && isPronumGoodsIn) {
                extraCommonParam = "1";
            }
        }
        initViews();
        showOrderInfo();
    }


    //按键时先关闭下单的地址弹出内容
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the popup is open, any key, not only back, closes it and hides the mask, and the
        // event is consumed.
        if (addressPopup != null && addressPopup.isShowing()) {
            addressPopup.dismiss();
            maskLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    //装载默认地址
    public void loadDefaultAddress() {
        // An address whose isDefault is 0 counts as the default. If several match, the last one in
        // the list wins; if none match, the name and address views are left unset.
        for (AddressBean addressBean : MainActivity.addressList) {
            if (addressBean.getIsDefault() == 0) {
                selectedAddressId = addressBean.getId();
                String nameText = addressBean.getReceiptName();
                String phoneText = addressBean.getReceiptPhone();
                nameAndPhoneText.setText(nameText + "   " + phoneText);
                addressText.setText("[默认]" + addressBean.getAddress() + "");
            }
        }

    }

    //显示地址选择的弹出框
    public void showAddressPopup() {
        maskLayout.setVisibility(View.VISIBLE);
        addressPopup.setBackgroundDrawable(new BitmapDrawable());
        ImageButton cancelButton = (ImageButton) popupView.findViewById(R.id.ibtn_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                if (addressPopup.isShowing()) {
                    addressPopup.dismiss();
                }
            }
        });
        ListView addressListView = (ListView) popupView.findViewById(R.id.ls_address);
        // The adapter is built on the first opening and reused afterwards; its onAddressSelected
        // override closes the popup and mask and copies the chosen name, phone and address into
        // the header views.
        if (addressAdapter == null) {
            addressAdapter = new AddressAdapter2(this, MainActivity.addressList) {
                @Override
                protected void onAddressSelected(String nameAndPhone, String address, int position) {
                    selectedAddressId = position;
                    maskLayout.setVisibility(View.GONE);
                    addressPopup.dismiss();
                    nameAndPhoneText.setText(nameAndPhone);
                    addressText.setText(address);
                }

            };
        }
        addressListView.setAdapter(addressAdapter);
        // The popup is not focusable, so key events still reach the activity and onKeyDown can
        // dismiss it.
        addressPopup.setFocusable(false);
        addressPopup.setAnimationStyle(R.style.PopupAnimation);
        // Anchored to the decor view at the bottom and raised by the navigation bar height from
        // DateUtil, so it sits above that bar.
        addressPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0,
                DateUtil.getNavigationBarHeight(this));

    }
}
