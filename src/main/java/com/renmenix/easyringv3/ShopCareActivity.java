/*
 * Shows the signed-in user's shopping cart, lets the user tick rows, change quantities, delete
 * rows and go to checkout. onCreate builds the views and calls loadCart. Every server call goes
 * through HttpTask with one shared handler, and a 'what' code tells the handler which reply it
 * got: 1 for the cart list, 2 for a single delete, 3 for a quantity change and 4 for a batch
 * delete. The list rows, the selection, the select-all box and the footer totals share allItems
 * and selectedItems. refreshSummary rebuilds the totals after every change to either list.
 */
package com.renmenix.easyringv3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.CartAdapter;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.CartDataInfo;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.ShopCarBean;
import com.renmenix.easyringv3.callback.ViewBinder;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */
public class ShopCareActivity extends AppCompatActivity implements ViewBinder, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    // 购物车列表
    private ListView listView;
    /**
     * Shows allItems, which holds the service rows first and then the product rows. The adapter
     * holds that same list object, so each change to allItems is followed by notifyDataSetChanged.
     * selectedItems holds only rows from allItems and is kept in step with each row's isCheck
     * flag.
     */
    private CartAdapter cartAdapter;

    // 业务列表
    private List<CartDataInfo.ServiceData> serviceList = new ArrayList<>();
    // 商品列表
    private List<CartDataInfo.ProData> proList = new ArrayList<>();
    // 业务和商品集合
    private List<Object> allItems = new ArrayList<>();

    // 全选
    private CheckBox selectAllBox;
    // 选中的业务或商品
    List<Object> selectedItems = new ArrayList<>();

    // 总价
    private double totalPrice = 0.00;
    private TextView totalPriceView;
    // 删除
    private TextView deleteView;
    /**
     * Divider beside the delete button. refreshSummary shows it only when nothing is selected.
     */
    private TextView lineView;
    // 结算
    private TextView checkoutView;

    /**
     * Formats totals with exactly two decimals, e.g. 28.0 becomes "28.00". It is assigned in
     * onCreate and used only by refreshSummary.
     */
    private DecimalFormat priceFormat;

    /**
     * The row picked for a single delete in onItemClick. Reply case 2 removes this same object
     * from allItems and selectedItems.
     */
    private Object selectedItem = null;

    /**
     * Cart id sent with the single delete request. onItemClick sets it, and a successful reply
     * resets it to 0.
     */
    private int selectedId=0;
    /**
     * selectedCount and totalQuantity are recomputed from scratch on every refreshSummary call and
     * are not updated anywhere else.
     */
    private int selectedCount=0;
    private int totalQuantity=0;

    /**
     * Created and shown by updateCount, then dismissed and set to null when the case 3 reply
     * arrives.
     */
    private CountdownLoadingDialog loadingDialog;

    /**
     * Finds the views and wires listeners. It must run before loadCart or refreshSummary, because
     * both use the adapter and footer views assigned here.
     */
    private void initViews(){

        listView = (ListView) findViewById(R.id.ls_shop_care);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // 返回按钮图标
        mToolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // 返回按钮事件
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 标题
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("购物车");

        // The adapter gets the allItems list itself, so the handler and the delete paths change
        // what is shown by mutating that list. Registering this activity as the listener routes
        // row events to onItemClick, setItemChecked, bindTitle and bindLabel.
        cartAdapter = new CartAdapter(ShopCareActivity.this,allItems);
        cartAdapter.setListener(this);
        listView.setAdapter(cartAdapter);

        selectAllBox = (CheckBox)findViewById(R.id.cb_select_all);
        selectAllBox.setOnCheckedChangeListener(this);

        totalPriceView = (TextView)findViewById(R.id.tv_total_price);
        deleteView = (TextView)findViewById(R.id.tv_delete);
        lineView = (TextView)findViewById(R.id.tv_line);
        checkoutView = (TextView)findViewById(R.id.tv_jie_suan);

        checkoutView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // Delete starts disabled because nothing is selected yet. refreshSummary turns it on and
        // off as the selection changes.
        deleteView.setClickable(false);

    }

    /**
     * Runs on the main thread and handles the replies of the HttpTasks started below. msg.obj is
     * the reply body as text; a null body only shows the system-error toast. Each reply is parsed
     * as a GsonResultBean, and its status string picks the branch: "0" means success and each
     * negative code shows its own toast. A status with no branch does nothing.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1: {
                    // These two lists are emptied, but allItems is not; onCreate clears allItems
                    // before loadCart, so this case appends to an empty list.
                    serviceList.clear();
                    proList.clear();
                    if(msg.obj!=null){
                        Log.i("order_test", "cart list is \n" + msg.obj.toString());
                        Gson gson=new Gson();
                        GsonResultBean<CartDataInfo> resultBean=
                                gson.fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<CartDataInfo>>() {}.getType());
                        String status=resultBean.getStatus();
                        if("0".equals(status)){
                            serviceList = resultBean.getData().getServicedata();
                            proList = resultBean.getData().getProsdata();
                            // The parsed lists are also stored in MainActivity's static fields, so
                            // other screens can read the last loaded cart.
                            MainActivity.cartServices=serviceList;
                            MainActivity.cartProducts=proList;
                            // Services are added before products, which gives the list order the
                            // adapter shows.
                            allItems.addAll(serviceList);
                            allItems.addAll(proList);
                            cartAdapter.notifyDataSetChanged();
                        }else if("-1".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.platform_error));
                        }else if("-2".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.cart_list_is_empty));
                        }else if("-3".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.the_token_overdue_invalid));
                        }else if("-4".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.not_login));
                        }
                    }else{
                        ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.sys_err));
                    }
                    break;
                }
                case 2: {
                    if(msg.obj!=null){
                        Gson gson=new Gson();
                        GsonResultBean<String> resultBean=gson.fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<String>>(){}.getType());
                        String status=resultBean.getStatus();
                        if("0".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.host_delete_success));
                            // The row is removed from allItems and from selectedItems before
                            // refreshSummary runs, so the totals and the select-all box no longer
                            // count it.
                            selectedId=0;
                            allItems.remove(selectedItem);
                            if(selectedItems.contains(selectedItem)){
                                selectedItems.remove(selectedItem);
                            }
                            cartAdapter.notifyDataSetChanged();
                            refreshSummary();
                        }else if("-1".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.platform_error));
                        }else if("-2".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.delete_cart_fail));
                        }
                    }else{
                        ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.sys_err));
                    }
                    break;
                }
                case 3: {
                    // The dialog from updateCount is closed first, whatever the reply holds, so a
                    // failed or empty reply does not leave it showing.
                    if(loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        loadingDialog=null;
                    }
                    if(msg.obj!=null){
                        Gson gson=new Gson();
                        GsonResultBean<String> resultBean=gson.fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<String>>(){}.getType());
                        String status=resultBean.getStatus();
                        // On success nothing changes, because bindTitle and bindLabel have already
                        // set the new count on the row.
                        if("0".equals(status)){
                            // 数量已在本地修改
                        }else if("-1".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.platform_error));
                        }else if("-2".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.update_cart_faild));
                        }
                    }else{
                        ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.sys_err));
                    }
                    break;
                }
                case 4: {
                    if(msg.obj!=null){
                        Gson gson=new Gson();
                        GsonResultBean<String> resultBean=gson.fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<String>>(){}.getType());
                        String status=resultBean.getStatus();
                        if("0".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.host_delete_success));
                            // Every selected row is removed at once, and the selection is emptied
                            // before refreshSummary so the totals go back to zero.
                            allItems.removeAll(selectedItems);
                            selectedItems.clear();
                            cartAdapter.notifyDataSetChanged();
                            refreshSummary();
                        }else if("-1".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.platform_error));
                        }else if("-2".equals(status)){
                            ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.device_password_invalid));
                        }
                    }else{
                        ToastUtil.show(ShopCareActivity.this,ShopCareActivity.this.getString(R.string.sys_err));
                    }
                    break;
                }
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Sends a change in quantity, not the new value: "num" carries +1 from bindTitle or -1 from
     * bindLabel, and "cid" is the cart row id. The reply comes back as what 3.
     */
    public void updateCount(int increment, int cartId){
        loadingDialog = new CountdownLoadingDialog(ShopCareActivity.this,"Loading...",false);
        loadingDialog.show();

        Map<String,String> param=new HashMap<String,String>();
        param.put("cid",String.valueOf(cartId));
        param.put("num",String.valueOf(increment));

        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "http://api.example/cart/update.html");
        HttpTask task = new HttpTask(handler,3);
        task.execute(urlMap,param);
    }

    /**
     * Sends all selected cart ids in one request, and the reply comes back as what 4. The
     * selection must be non-empty, which onClick checks before offering this.
     */
    public void deleteSelected() {

        StringBuffer sb = new StringBuffer();
        for(int i=0; i<selectedItems.size(); i++) {
            if(selectedItems.get(i) instanceof CartDataInfo.ServiceData){
                sb.append(((CartDataInfo.ServiceData)selectedItems.get(i)).getId());
            }else{
                sb.append(((CartDataInfo.ProData)selectedItems.get(i)).getId());
            }
            sb.append(",");
        }
        // The loop adds a comma after every id, so the last character is cut off; for ids 5 and 9
        // the string "5,9," becomes "5,9". With an empty selection there would be no character to
        // cut.
        String ids = sb.deleteCharAt(sb.length()-1).toString();

        Map<String,String> param=new HashMap<String,String>();
        param.put("cids",ids);

        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url","http://api.example/cart/delete2.html");
        HttpTask task = new HttpTask(handler,4);
        task.execute(urlMap,param);
    }

    /**
     * Requests the cart with the token saved in preferences, and the reply comes back as what 1.
     * The lists fill only when that reply arrives.
     */
    public void loadCart() {
        String token = CommUtil.getStringPref(this, "token");
        Map<String,String> param=new HashMap<String,String>();
        param.put("token",token);
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "https://api.example/cart/list.html");
        HttpTask task = new HttpTask(handler,1);
        task.execute(urlMap,param);
    }

    /**
     * Rebuilds the footer from selectedItems alone. Service rows count pronum and product rows
     * count cnt. For example, a selected service priced 12.5 with pronum 2 and a product priced
     * 3.0 with cnt 1 give totalPrice 28.0, totalQuantity 3, "去结算(3)" and "合计: 28.00".
     */
    public void refreshSummary(){
        // 刷新计数结果
        totalPrice=0;
        totalQuantity=0;
        selectedCount = selectedItems.size();
        for(Object obj : selectedItems){
            if(obj instanceof CartDataInfo.ServiceData){
                CartDataInfo.ServiceData data = (CartDataInfo.ServiceData)obj;
                totalPrice += data.getPrice()*data.getPronum();
                totalQuantity += data.getPronum();
            }else if(obj instanceof CartDataInfo.ProData){
                CartDataInfo.ProData data = (CartDataInfo.ProData) obj;
                totalPrice += data.getPrice()*data.getCnt();
                totalQuantity += data.getCnt();
            }
        }
        checkoutView.setText("去结算("+totalQuantity+")");
        totalPriceView.setText("合计: "+priceFormat.format(totalPrice));

        // With at least one row selected, delete becomes clickable, the divider hides and the
        // button uses the highlighted background. With none, it goes back to the plain white look.
        if(selectedCount>0) {
            deleteView.setClickable(true);
            lineView.setVisibility(View.GONE);
            deleteView.setBackgroundResource(R.drawable.add_shop_car_selector);
            deleteView.setTextColor(getResources().getColor(R.color.white));
        }else {
            lineView.setVisibility(View.VISIBLE);
            deleteView.setClickable(false);
            deleteView.setBackgroundColor(getResources().getColor(R.color.white));
            deleteView.setTextColor(getResources().getColor(R.color.province_line_border));
        }
        // 全选, 取消check事件
        selectAllBox.setOnCheckedChangeListener(null);
        // 判断是否全部选中
        if(selectedCount == allItems.size() && selectedCount > 0){
            // The listener is removed around this setChecked so the change does not reach
            // onCheckedChanged. Otherwise, unticking one of three rows would uncheck the box, fire
            // onCheckedChanged(false) and clear the whole selection. The box is ticked only when
            // every row is selected and there is at least one row, so an empty cart (0 of 0) stays
            // unticked.
            selectAllBox.setChecked(true);
        }else {
            selectAllBox.setChecked(false);
        }
        // 全选, 重新添加事件
        selectAllBox.setOnCheckedChangeListener(this);
    }

    /**
     * Asks to confirm a single delete of the clicked row. Its id is stored in fields, so the
     * confirm button's listener reads selectedId and reply case 2 removes selectedItem.
     */
    @Override
    public void onItemClick(Object item) {

        selectedItem = item;
        if(item instanceof CartDataInfo.ServiceData){
            selectedId = ((CartDataInfo.ServiceData)item).getId();
        }else if(item instanceof CartDataInfo.ProData){
            selectedId = ((CartDataInfo.ProData) item).getId();
        }
        // Only a positive id gets a dialog; an id of 0 or less only shows an error toast.
        if(selectedId>0){
            final MessageDialog dialog = new MessageDialog();
            dialog.show(ShopCareActivity.this,getText(R.string.dialog_hint).toString(),
                    "是否删除?",getText(R.string.cancel).toString(),getText(R.string.ok).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Map<String,String> param=new HashMap<String,String>();
                            param.put("cid",String.valueOf(selectedId));
                            Map<String, String> urlMap = new HashMap<String, String>();
                            urlMap.put("url","http://api.example/cart/delete.html");
                            // The reply comes back as what 2, and the handler removes the row only
                            // on status "0".
                            HttpTask task = new HttpTask(handler,2);
                            task.execute(urlMap,param);
                        }
                    });
        }else{
            ToastUtil.show(this,"cart id error");
        }
    }

    /**
     * Handles a single row's checkbox by setting the row's isCheck flag and adding it to
     * selectedItems or removing it. notifyDataSetChanged runs before refreshSummary so the rows
     * redraw, then the totals and select-all box follow the new selection.
     */
    @Override
    public void setItemChecked(Object item, boolean isChecked) {
        // 修改check事件
        if(item instanceof CartDataInfo.ServiceData){
            final CartDataInfo.ServiceData o = (CartDataInfo.ServiceData)item;
            o.setIsCheck(isChecked);
            if (isChecked) {
                selectedItems.add(o);
            }else {
                selectedItems.remove(o);
            }
        }else if(item instanceof CartDataInfo.ProData){
            final CartDataInfo.ProData o = ((CartDataInfo.ProData)item);
            o.setIsCheck(isChecked);
            if (isChecked) {
                selectedItems.add(o);
            }else {
                selectedItems.remove(o);
            }
        }

        // 先刷新
        cartAdapter.notifyDataSetChanged();
        // 再计算数量
        refreshSummary();

    }

    /**
     * Adds one to the row's quantity at once: services use pronum and products use cnt. It then
     * sends +1 with updateCount, shows the new number in the given view and reruns refreshSummary,
     * so a selected row's total changes right away without waiting for the reply.
     */
    @Override
    public void bindTitle(Object item, TextView titleView) {
        int count=0;
        if(item instanceof CartDataInfo.ServiceData){
            final CartDataInfo.ServiceData o = (CartDataInfo.ServiceData)item;
            count = o.getPronum();
            count++;
            o.setPronum(count);
            updateCount(1,o.getId());
        }else{
            final CartDataInfo.ProData o = ((CartDataInfo.ProData)item);
            count = o.getCnt();
            count++;
            o.setCnt(count);
            updateCount(1,o.getId());
        }
        // 重新赋值
        titleView.setText(String.valueOf(count));
        cartAdapter.notifyDataSetChanged();
        refreshSummary(); // the total follows the new count of a selected row
    }

    /**
     * Takes one from the row's quantity, never going below 1. With a current value of 3, the count
     * becomes 2 and -1 is sent. With 1, a toast is shown, the count stays 1 and no request is
     * made.
     */
    @Override
    public void bindLabel(Object item, TextView labelView) {
        // 数量最少为1
        int count=1;
        if(item instanceof CartDataInfo.ServiceData){
            final CartDataInfo.ServiceData o = ((CartDataInfo.ServiceData)item);
            int current = o.getPronum();
            if(current<=1){
                ToastUtil.show(ShopCareActivity.this,"受不了了，宝贝不能再减少了");
            }else{
                count=current-1;
            }
            o.setPronum(count);
            // The request is guarded by the old value, so the case that is refused locally never
            // reaches the server.
            if(current>1) updateCount(-1,o.getId());
        }else{
            final CartDataInfo.ProData o = ((CartDataInfo.ProData)item);
            int current = o.getCnt();
            if(current<=1){
                ToastUtil.show(ShopCareActivity.this,"受不了了，宝贝不能再减少了");
            }else{
                count=current-1;
            }
            o.setCnt(count);
            if(current>1) updateCount(-1,o.getId());
        }
        // 重新赋值
        labelView.setText(String.valueOf(count));
        cartAdapter.notifyDataSetChanged();
        refreshSummary(); // the total follows the new count of a selected row
    }

    /**
     * Handles the select-all box. It replaces the whole selection: all rows when ticked, none when
     * unticked. It also sets every row's isCheck to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // For an empty cart the box changes but nothing else happens.
        if (allItems.size() > 0) {
            selectedItems.clear();
            if (isChecked) {
                selectedItems.addAll(allItems);
            }
            // Rows that are not ServiceData are cast to ProData, since allItems holds only these
            // two types.
            for(Object item : allItems){
                if(item instanceof CartDataInfo.ServiceData){
                    ((CartDataInfo.ServiceData)item).setIsCheck(isChecked);
                }else{
                    ((CartDataInfo.ProData)item).setIsCheck(isChecked);
                }
            }
            cartAdapter.notifyDataSetChanged();
            // 再计算数量
            refreshSummary();
        }
    }


    /**
     * Handles the footer buttons. Checkout turns the selected rows into ShopCarBean objects and
     * opens OrderTiJiaoActivity. Delete asks for confirmation, then calls deleteSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 去结算
            case R.id.tv_jie_suan:{
                if(selectedItems.size()>0) {
                    Intent intent = new Intent(ShopCareActivity.this,OrderTiJiaoActivity.class);
                    // Each bean is tagged by type: "0" for a product with its product fields, "1"
                    // for a service with its service fields. Counts are passed as strings, and
                    // image paths get the server base in front.
                    ArrayList<ShopCarBean> items  =new ArrayList<ShopCarBean>();
                    for(Object obj : selectedItems){
                        if(obj instanceof CartDataInfo.ProData){
                            final CartDataInfo.ProData o = ((CartDataInfo.ProData)obj);
                            ShopCarBean item = new ShopCarBean();
                            item.setType("0");
                            item.setName(o.getName());
                            item.setPid(o.getPid());
                            item.setColor(o.getColor());
                            item.setCnt(String.valueOf(o.getCnt()));
                            item.setPrice(o.getPrice());
                            item.setPath("http://api.example/" + o.getPath());
                            items.add(item);
                        }else{
                            final CartDataInfo.ServiceData o = ((CartDataInfo.ServiceData)obj);
                            ShopCarBean item = new ShopCarBean();
                            item.setType("1");
                            item.setSerid(o.getSerid());
                            item.setMesgid(o.getMesgid());
                            item.setSername(o.getSername());
                            item.setServerType(o.getAddedservcietype());
                            item.setMesg(o.getMesg());
                            item.setServiceno(String.valueOf(o.getServiceno()));
                            item.setVilidetime(o.getVilidetime());
                            item.setPronum(String.valueOf(o.getPronum()));
                            item.setPrice(o.getPrice());
                            item.setPath("http://api.example/" + o.getImgname());
                            item.setDid(o.getDid());
                            items.add(item);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("select_list",items);
                    // Passes the totalPrice from the last refreshSummary call, not a fresh total;
                    // each selection or quantity change has already run refreshSummary.
                    bundle.putDouble("total_price",totalPrice);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    ToastUtil.show(ShopCareActivity.this, "请选择要结算的商品");
                }
                break;
            }
            case R.id.tv_delete: {

                // The confirm dialog appears only when rows are selected, which keeps
                // deleteSelected from running with an empty list.
                if(selectedItems.size()>0) {
                    final MessageDialog dialog = new MessageDialog();
                    dialog.show(ShopCareActivity.this,getText(R.string.dialog_hint).toString(),
                            "是否全部删除?",getText(R.string.cancel).toString(),getText(R.string.ok).toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    deleteSelected();
                                }
                            });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Loads the layout, wires the views, then asks the server for the cart. The rows appear when
     * reply case 1 is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car);
        initViews();

        // allItems is emptied here because reply case 1 only appends to it.
        allItems.clear();
        loadCart();
        // The price format is ready before any refreshSummary call: refreshSummary runs only from
        // user events and handler replies, which come after onCreate returns, and case 1 never
        // calls it.
        priceFormat = new DecimalFormat("######0.00");
    }

}
