/*
 * Shows the signed-in user's product orders and service orders in one list, switched by two tabs,
 * and fetches them a page at a time. Each load method posts an HttpTask whose reply comes back as
 * a numbered message to the shared handler. The handler parses the JSON, merges pages and regroups
 * rows that share an order number into the lists the adapter draws. Tapping a group sends its rows
 * to dealOrder or dealServiceOrder, which ask to confirm receipt, show a toast, or open
 * OrderTiJiaoActivity to pay. A confirmed receipt is sent to the server and, if accepted, that
 * group's rows are marked received in place without reloading.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.adapter.OrderListAdapter;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.GsonResultExtBean;
import com.renmenix.easyringv3.bean.MoreServiceOrderBean;
import com.renmenix.easyringv3.bean.OrderBean;
import com.renmenix.easyringv3.bean.ShopCarBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView orderListView;
    private Context context;
    /**
     * Flat product rows gathered across pages; the handler replaces it on page 1 and appends to it
     * on later pages, then rebuilds groupedOrders from all of it.
     */
    private List<OrderBean> orderList = new ArrayList<OrderBean>();
    /**
     * Flat service rows gathered across pages, handled the same way as orderList but regrouped
     * into groupedServiceOrders.
     */
    private List<MoreServiceOrderBean> serviceOrderList = new ArrayList<MoreServiceOrderBean>();
    /**
     * One-based page counter shared by both tabs; a refresh or tab switch sets it back to 1 and
     * each load-more adds one before the request.
     */
    private int pageNo = 1;
    /**
     * Sent as the pagesize request value, so each request asks for up to five rows.
     */
    private String pageSize = "5";
    private TextView tabProductOrder;
    private TextView tabServiceOrder;
    /**
     * Opaque value the server returns with each product page and that is sent back on the next
     * request; refresh resets it to "0", but a tab switch keeps the last value.
     */
    private String orderAttr = "0";
    /**
     * Counterpart of orderAttr for service order requests.
     */
    private String serviceAttr = "0";
    private int currentTab = 0; // 0=商品订单, 1=服务订单

    //用以存放加载的订单数据
    List<List<OrderBean>> groupedOrders = new ArrayList<>();
    //用以存放加载的服务订单数据
    List<List<MoreServiceOrderBean>> groupedServiceOrders = new ArrayList<>();

    /**
     * Single adapter serving both tabs: setOrders or setServiceOrders swaps which grouped list it
     * shows.
     */
    private OrderListAdapter adapter;

    /**
     * Pull and load-more container; it stays null until initRefreshLayout runs in onCreate.
     */
    private PtrClassicFrameLayout refreshLayout = null;
    /**
     * Set only by the refresh and load-more callbacks, so finishRefresh ignores replies to loads
     * started from onCreate or a tab click.
     */
    private boolean refreshing = false;
    /**
     * Set by finishRefresh from the outcome of the last gesture-driven load; while true, load-more
     * stops at once without a request.
     */
    private boolean noMoreData = false;

    /**
     * Wires the pull and load-more callbacks so both go through the same loadOrders or
     * loadServiceOrders methods and the same paging state, picked by currentTab.
     */
    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.custom_view);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setLoadMoreEnable(true);
        // Refresh starts over at page 1 with attr "0" for the visible tab; the reply then replaces
        // the flat list instead of appending.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshing = true;
                pageNo = 1;
                if (currentTab == 0) {
                    orderAttr = "0";
                    loadOrders();
                } else {
                    serviceAttr = "0";
                    loadServiceOrders();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Stops further paging after a reply reported no more rows;
                // loadMoreComplete(false) tells the layout that no more items are coming.
                if (noMoreData) {
                    refreshLayout.loadMoreComplete(false);
                    return;
                }
                refreshing = true;
                // Advances before the request so the load method sends the next page number, for
                // example 1 becomes 2 and currentpage is sent as "2".
                pageNo++;
                if (currentTab == 0) {
                    loadOrders();
                } else {
                    loadServiceOrders();
                }
            }
        });
    }

    /**
     * Closes a gesture-driven load and records whether paging may continue. Only the empty-list
     * and no-data statuses pass false; errors pass true so the user can try again. When refreshing
     * is false it does nothing, so noMoreData keeps its value.
     */
    private void finishRefresh(boolean success) {
        if (refreshLayout != null && refreshing) {
            // Example: a "-5" reply during load-more calls finishRefresh(false), so noMoreData
            // becomes true and the next load-more returns before sending any request.
            noMoreData = !success;
            refreshLayout.loadMoreComplete(success);
            refreshing = false;
            refreshLayout.refreshComplete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_my_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(R.string.my_order);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyOrderActivity.this.finish();
            }
        });

        orderListView = (ListView)findViewById(R.id.ls_order);

        tabProductOrder = (TextView)findViewById(R.id.tv_p_info);
        tabServiceOrder = (TextView)findViewById(R.id.tv_m_info);
        tabProductOrder.setOnClickListener(this);
        tabServiceOrder.setOnClickListener(this);
        tabProductOrder.setTextColor(getResources().getColor(R.color.color_red_theme_us));

        // Routes the adapter's group taps back into this activity, so the state checks and the
        // follow-up network calls stay next to the handler that processes their replies.
        adapter = new OrderListAdapter(MyOrderActivity.this, groupedOrders) {
            @Override
            protected void onOrderButtonClick(List<OrderBean> list) {
                dealOrder(list);
            }

            @Override
            protected void onServiceButtonClick(List<MoreServiceOrderBean> list) {
                dealServiceOrder(list);
            }

            // Receipt confirmation is reached through the group button callbacks, so this callback
            // does nothing here.
            @Override
            protected void onConfirmReceive(OrderBean orderBean) {
            }
        };
        orderListView.setAdapter(adapter);
        // Must run before any tab click, because onClick calls refreshLayout.loadMoreComplete and
        // refreshLayout is null until this line.
        initRefreshLayout();
        // The first load runs with refreshing false, so finishRefresh leaves the pull state and
        // noMoreData untouched for this reply.
        loadOrders();
    }

    /**
     * Switching tabs starts paging over at page 1, clears noMoreData and re-enables load-more,
     * then loads the chosen list. Both tabs share pageNo, so paging progress on one tab is lost on
     * switching.
     */
    @Override
    public void onClick(View view) {
        // Greys both tabs first, so the branch below only has to highlight the chosen one.
        resetTabColors();
        switch (view.getId()) {
            case R.id.tv_p_info:
                currentTab = 0;
                pageNo = 1;
                noMoreData = false;
                refreshLayout.loadMoreComplete(true);
                tabProductOrder.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                loadOrders();
                break;
            case R.id.tv_m_info:
                currentTab = 1;
                pageNo = 1;
                noMoreData = false;
                refreshLayout.loadMoreComplete(true);
                tabServiceOrder.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                loadServiceOrders();
                break;
        }
    }

    /**
     * Returns both tabs to the unselected look: grey text and no compound drawables.
     */
    public void resetTabColors() {
        tabProductOrder.setTextColor(getResources().getColor(R.color.color_text_7c));
        tabServiceOrder.setTextColor(getResources().getColor(R.color.color_text_7c));
        tabProductOrder.setCompoundDrawables(null, null, null, null);
        tabServiceOrder.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Requests one page of product orders with the stored token, empty filters, the current page,
     * the page size and orderAttr. The reply arrives as message 1 in handler.
     */
    public void loadOrders() {
        String token = CommUtil.getValue(this, "token");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("orderstate", "");
        params.put("starttime", "");
        params.put("endtime", "");
        // Reads pageNo when the request is built, so callers must change the page before calling.
        params.put("currentpage", String.valueOf(pageNo));
        params.put("pagesize", pageSize);
        params.put("attr", orderAttr);

        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "https://api.orders.example/order/list.html");

        // The number passed with handler pairs with the case of the same number in handleMessage.
        new HttpTask(handler, 1).execute(urlMap, params);
    }

    /**
     * Requests one page of service orders with the same paging fields as loadOrders, plus empty
     * device and state filters and serviceAttr. The reply arrives as message 3.
     */
    public void loadServiceOrders() {
        String token = CommUtil.getValue(this, "token");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("did", "");
        params.put("state", "");
        params.put("starttime", "");
        params.put("endtime", "");
        params.put("currentpage", String.valueOf(pageNo));
        params.put("pagesize", pageSize);
        params.put("attr", serviceAttr);

        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "https://api.orders.example/service/serorders.html");

        new HttpTask(handler, 3).execute(urlMap, params);
    }

    /**
     * Decides the action for one tapped product order group from the state of its first row. State
     * "3" asks to confirm receipt, "1"/"2" and "4"/"5" only show a toast, "0" opens the payment
     * screen, and any other value does nothing. A null or empty list does nothing.
     */
    public void dealOrder(List<OrderBean> orderList)
    {
        if(orderList != null && orderList.size() > 0)
        {
            // The group was built from consecutive rows with the same order number, so the first
            // row's number and state stand for the whole group.
            final String orderNo = orderList.get(0).getOrderno();
            String orderstate = orderList.get(0).getOrderstate();
            if(orderstate.equals("3"))
            {
                // Stored before the dialog opens because the update reply in handler case 2 uses
                // it to find which group to mark; a second confirmation started before that reply
                // arrives replaces it.
                pendingOrderNo = orderNo;
                final MessageDialog dialog = new MessageDialog();
                dialog.show(MyOrderActivity.this,
                        getText(R.string.dialog_hint).toString(),
                        getString(R.string.sure_shouhuo).toString(),
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        },
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                                // Asks the server to set the order state to "4"; the local rows
                                // change only after a "0" reply in case 2.
                                updateOrderState("4", orderNo);
                            }
                        });
            }
            else if(orderstate.equals("1") || orderstate.equals("2"))
            {
                ToastUtil.show(context, context.getString(R.string.order_have_no_send));
            }
            else if(orderstate.equals("4") || orderstate.equals("5"))
            {
                ToastUtil.show(context, context.getString(R.string.order_have_recevice));
            }
            else if(orderstate.equals("0"))
            {
                // For unpaid orders, turns every row of the group into a cart item and passes them
                // to OrderTiJiaoActivity together with the summed price, the order number and the
                // joined row ids.
                Intent intent = new Intent(MyOrderActivity.this, OrderTiJiaoActivity.class);
                ArrayList<ShopCarBean> slist = new ArrayList<ShopCarBean>();
                StringBuilder builder = new StringBuilder();
                double total = 0.00;
                for(OrderBean obj:orderList)
                {
                    // Ids joined with a trailing comma: rows with ids 12 and 15 give "12,15,".
                    builder.append(obj.getId()).append(",");

                    ShopCarBean bean = new ShopCarBean();
                    // Type "0" marks these cart items as products; the service branch uses "1".
                    // Color is set to -1.
                    bean.setType("0");
                    bean.setName(obj.getProname());
                    // Integer.parseInt throws NumberFormatException if the product id is not
                    // numeric, which stops the whole loop before the screen opens.
                    bean.setPid(Integer.parseInt(obj.getProid()));
                    bean.setColorName(obj.getProcolor());
                    bean.setColor(-1);
                    bean.setCnt(String.valueOf(obj.getPronum()));
                    bean.setPrice(obj.getProprice());
                    // Turns the row's relative image path into a full address by putting the
                    // site's base address in front of it.
                    bean.setPath("http://api.orders.example/"+obj.getPath());
                    slist.add(bean);

                    // Adds each row's order price, so rows priced 10.0 and 5.5 give total_price
                    // 15.5.
                    total += obj.getOrderprice();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("select_list", slist);
                bundle.putDouble("total_price", total);
                bundle.putString("order_no", orderNo);
                bundle.putString("order_id", builder.toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }


        }
    }


    /**
     * Same decision as dealOrder for a service order group, but the state is an int and the cart
     * items carry the service fields. The update goes through updateServiceOrderState, which
     * replies as message 4.
     */
    public void dealServiceOrder(List<MoreServiceOrderBean> orderList)
    {
        if(orderList != null && orderList.size() > 0)
        {

            int orderstate = orderList.get(0).getStatus();
            final String orderNo = orderList.get(0).getOrderno();
            Log.i("order_test","doDealForService--->orderstate = "+orderstate);
            // 3 asks to confirm receipt, 1/2 and 4/5 show the same toasts as product orders, 0
            // opens payment, and any other value does nothing.
            if(orderstate == 3)
            {
                // Shared with product orders, so only one pending confirmation of either kind is
                // tracked at a time.
                pendingOrderNo = orderNo;
                final MessageDialog dialog = new MessageDialog();
                dialog.show(MyOrderActivity.this,
                        getText(R.string.dialog_hint).toString(),
                        getString(R.string.sure_shouhuo).toString(),
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        },
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                                updateServiceOrderState("4", orderNo);
                            }
                        });
            }
            else if(orderstate == 1 || orderstate ==2)
            {
                ToastUtil.show(context, context.getString(R.string.order_have_no_send));
            }
            else if(orderstate == 4 || orderstate ==5)
            {
                ToastUtil.show(context, context.getString(R.string.order_have_recevice));
            }
            else if(orderstate == 0)
            {
                Intent intent = new Intent(MyOrderActivity.this, OrderTiJiaoActivity.class);
                ArrayList<ShopCarBean> slist = new ArrayList<ShopCarBean>();
                StringBuilder builder = new StringBuilder();
                double total = 0.00;
                for(MoreServiceOrderBean obj:orderList)
                {
                    builder.append(obj.getId()).append(",");

                    ShopCarBean bean = new ShopCarBean();
                    // Type "1" marks the cart item as a service; the numeric service type, service
                    // number and count become strings for ShopCarBean.
                    bean.setType("1");
                    bean.setSerid(obj.getServiceid());
                    bean.setMesgid(obj.getMesgid());
                    bean.setSername(obj.getServicename());
                    bean.setServerType(String.valueOf(obj.getServicetype()));
                    bean.setMesg(obj.getMesgname());
                    bean.setServiceno(String.valueOf(obj.getServiceno()));
                    bean.setVilidetime(obj.getVilidetime());
                    bean.setPronum(String.valueOf(obj.getCnt()));
                    bean.setPrice(obj.getPrice());
                    bean.setPath("http://api.orders.example/"+obj.getImgpath());
                    bean.setDid(obj.getDid());
                    slist.add(bean);

                    // Sums the total price of each row, not unit price times count, as total_price
                    // for the payment screen.
                    total += obj.getTotalprice();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("select_list", slist);
                bundle.putDouble("total_price", total);
                bundle.putString("order_no", orderNo);
                bundle.putString("order_id", builder.toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }


        }
    }

    /**
     * Order number awaiting a receipt-update reply; it is set in dealOrder or dealServiceOrder and
     * read and cleared in handler cases 2 and 4.
     */
    private String pendingOrderNo = null;

    /**
     * Posts a product order state change for one order number, sending the new value as status.
     * The reply is handled as message 2.
     */
    public void updateOrderState(String orderstate, String orderNo)
    {
        String token = CommUtil.getValue(this, "token");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("orderno", orderNo);
        params.put("status", orderstate);

        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "https://api.orders.example/order/updatestatebyorderno.html");

        new HttpTask(handler, 2).execute(urlMap, params);
    }

    /**
     * Service counterpart of updateOrderState: the new value goes in a field named state, and the
     * reply is handled as message 4.
     */
    public void updateServiceOrderState(String orderstate, String orderNo)
    {
        String token = CommUtil.getValue(this, "token");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("orderno", orderNo);
        params.put("state", orderstate);

        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "https://api.orders.example/service/upserorderstatebyorderno.html");

        new HttpTask(handler, 4).execute(urlMap, params);
    }

    /**
     * A Handler made with no Looper argument is bound to the thread that creates it, here the
     * activity's main thread, so handleMessage may touch the views and the adapter.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // 1 and 3 are list pages, 2 and 4 are receipt-update replies; a null payload is
            // treated as a system error except in case 4, where it is ignored.
            switch (msg.what) {
                case 1: {
                    Object object2 = msg.obj;
                    if (object2 != null) {
                        GsonResultExtBean<List<OrderBean>> result = new Gson().fromJson(object2.toString(),
                                new TypeToken<GsonResultExtBean<List<OrderBean>>>(){}.getType());
                        String status = result.getStatus();
                        // Status "0" means success; the error statuses only show a toast, and only
                        // "-2" on page 1 also empties the list.
                        if ("0".equals(status)) {
                            //解析服务器返回信息
                            orderAttr = String.valueOf(result.getAttr());
                            // Page 1 takes the reply's own list object; later pages append into
                            // it, so a later page always extends what page 1 returned.
                            if (pageNo == 1) {
                                orderList.clear();
                                orderList = result.getData();
                            } else {
                                orderList.addAll(result.getData());
                            }
                            //根据orderno将数据分组
                            // 假设数据已根据OrderNumber排序
                            groupedOrders.clear();
                            // Groups rows whose order numbers are next to each other into one list
                            // each. Order numbers A,A,B,C,C give [[A,A],[B],[C,C]], but A,B,A
                            // gives three groups. Because the whole accumulated list is regrouped
                            // after each page, an order split across a page boundary ends up as
                            // one group.
                            String currentOrderNo = null;
                            List<OrderBean> currentGroup = null;
                            int size = orderList.size();

                            // 将数据打包
                            for (int i = 0; i < size; i++) {
                                OrderBean data = orderList.get(i);

                                // A change of order number closes the previous group and starts a
                                // new one; the first row always differs from the starting null.
                                if (!data.getOrderno().equals(currentOrderNo)) {
                                    if (currentGroup != null && currentGroup.size() > 0) {
                                        groupedOrders.add(currentGroup);
                                    }
                                    currentOrderNo = data.getOrderno();
                                    currentGroup = new ArrayList<>();
                                    currentGroup.add(data);
                                } else {
                                    currentGroup.add(data);
                                }

                                // 添加最后一个分组
                                if (i == size - 1) {
                                    // Adds the last open group after its final row; an empty list
                                    // never enters the loop and leaves groupedOrders empty.
                                    groupedOrders.add(currentGroup);
                                }
                            }

                            // Hands the rebuilt groups to the adapter, which then draws the
                            // product tab's data.
                            adapter.setOrders(groupedOrders);
                            // Scrolls back to the top only for a first page, so load-more keeps
                            // the user's place.
                            if (pageNo == 1) {
                                orderListView.setSelection(0);
                            }
                            finishRefresh(true);
                        } else if ("-1".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.platform_error));
                            finishRefresh(true);
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.order_list_is_empty));
                            // An empty first page clears the list on screen; on later pages the
                            // rows already shown stay.
                            if (pageNo == 1) { groupedOrders.clear(); adapter.setOrders(groupedOrders); }
                            // Passing false records that no more pages are coming, so later
                            // load-more gestures stop without a request.
                            finishRefresh(false);
                        } else if ("-3".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.the_token_overdue_invalid));
                            finishRefresh(true);
                        } else if ("-4".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.not_login));
                            finishRefresh(true);
                        } else if ("-5".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.no_data));
                            finishRefresh(false);
                        }
                    } else {
                        // No response payload: shows a system error but keeps paging enabled.
                        ToastUtil.show(MyOrderActivity.this, getString(R.string.sys_err));
                        finishRefresh(true);
                    }
                    break;
                }

                // Receipt-update reply for a product order; on success the matching group is
                // changed locally instead of reloaded.
                case 2: {
                    Object object2 = msg.obj;
                    if (object2 != null) {
                        Log.i("suregetpro", "确认收货--" + object2.toString() + "----" + pendingOrderNo);
                        GsonResultBean<String> gson = new Gson().fromJson(object2.toString(),
                                new TypeToken<GsonResultBean<String>>(){}.getType());
                        String status = gson.getStatus();
                        if ("0".equals(status)) {
                            // Finds the first group whose first row has the pending order number
                            // and sets every row in it to state "4", so the next tap on it shows
                            // the already-received toast.
                            for (List<OrderBean> group : groupedOrders) {
                                if (pendingOrderNo.equals(group.get(0).getOrderno())) {
                                    Log.i("suregetpro", "确认收货--" + pendingOrderNo + "----" + group.size());
                                    for (OrderBean order : group) {
                                        order.setOrderstate("4");
                                    }
                                    break;
                                }
                            }
                            // Clearing the pending number means a repeated reply cannot mark
                            // another group.
                            pendingOrderNo = null;
                            adapter.notifyDataSetChanged();
                        } else if ("-1".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.update_order_state_fail));
                        } else if ("-3".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.not_login));
                        } else if ("-5".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.order_id_error));
                        }
                    } else {
                        ToastUtil.show(MyOrderActivity.this, getString(R.string.sys_err));
                    }
                    break;
                }

                // Same paging, merging and grouping as case 1, applied to service rows and handed
                // to the adapter as service orders.
                case 3: {
                    Object object3 = msg.obj;
                    if (object3 != null) {
                        Log.i("order_test","object3 is \n"+object3.toString());
                        GsonResultExtBean<List<MoreServiceOrderBean>> result = new Gson().fromJson(object3.toString(),
                                new TypeToken<GsonResultExtBean<List<MoreServiceOrderBean>>>(){}.getType());
                        String status = result.getStatus();
                        if ("0".equals(status)) {
                            // Stored as returned and sent back on the next service page request.
                            serviceAttr = result.getAttr();
                            if (pageNo == 1) {
                                serviceOrderList.clear();
                                serviceOrderList = result.getData();
                            } else {
                                serviceOrderList.addAll(result.getData());
                            }

                            //重置分组数组
                            groupedServiceOrders.clear();

                            //根据orderno将数据分组
                            // 假设数据已根据OrderNumber排序

                            String currentOrderNo = null;
                            List<MoreServiceOrderBean> currentGroup = null;
                            int size = serviceOrderList.size();

                            // 将数据打包
                            for (int i = 0; i < size; i++) {
                                MoreServiceOrderBean data = serviceOrderList.get(i);
                                Log.i("order_test","order id = "+data.getId());
                                // Same adjacency rule as the product grouping: only consecutive
                                // rows with the same order number share a group.
                                if (!data.getOrderno().equals(currentOrderNo)) {
                                    if (currentGroup != null && currentGroup.size() > 0) {
                                        groupedServiceOrders.add(currentGroup);
                                    }
                                    currentOrderNo = data.getOrderno();
                                    currentGroup = new ArrayList<>();
                                    currentGroup.add(data);
                                } else {
                                    currentGroup.add(data);
                                }

                                // 添加最后一个分组
                                if (i == size - 1) {
                                    groupedServiceOrders.add(currentGroup);
                                }
                            }

                            // Switches the adapter to the service groups.
                            adapter.setServiceOrders(groupedServiceOrders);
                            if (pageNo == 1) {
                                orderListView.setSelection(0);
                            }
                            finishRefresh(true);
                        } else if ("-1".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.platform_error));
                            finishRefresh(true);
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.added_service_order_list_is_empty));
                            // On an empty first page the service list on screen is cleared before
                            // paging is stopped.
                            if (pageNo == 1) { groupedServiceOrders.clear(); adapter.setServiceOrders(groupedServiceOrders); }
                            finishRefresh(false);
                        } else if ("-3".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.the_token_overdue_invalid));
                            finishRefresh(true);
                        } else if ("-4".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.not_login));
                            finishRefresh(true);
                        } else if ("-5".equals(status)) {
                            ToastUtil.show(MyOrderActivity.this, getString(R.string.no_data));
                            finishRefresh(false);
                        }
                    } else {
                        ToastUtil.show(MyOrderActivity.this, getString(R.string.sys_err));
                        finishRefresh(true);
                    }
                    break;
                }

                // Receipt-update reply for a service order, read with a plain JSONObject that only
                // needs the status field.
                case 4: {
                    Object object4 = msg.obj;
                    if (object4 != null) {
                        try {
                            // Parse errors are caught below, so a malformed reply only logs a
                            // stack trace and changes nothing.
                            JSONObject jsonObject = new JSONObject(object4.toString());
                            String status = jsonObject.getString("status");
                            if (status.equals("0")) {
                                for (List<MoreServiceOrderBean> group : groupedServiceOrders) {
                                    // On "0", marks every row of the pending service group as
                                    // status 4 and redraws.
                                    if (pendingOrderNo.equals(group.get(0).getOrderno())) {
                                        for (MoreServiceOrderBean order : group) {
                                            order.setStatus(4);
                                        }
                                        break;
                                    }
                                }
                                pendingOrderNo = null;
                                adapter.notifyDataSetChanged();
                            } else {
                                // Any status other than "0" gets the same system-error toast.
                                ToastUtil.show(MyOrderActivity.this, getString(R.string.sys_err));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }

            // Passes the message on to the Handler base after processing.
            super.handleMessage(msg);
        }
    };

}
