/*
 * Feeds a list of orders in which each row is one order made of several product lines, drawn in a
 * nested list backed by ProductAdapter. The adapter runs in one of two modes: mode 0 reads groups
 * of OrderBean (set by the constructor or setOrders) and mode 1 reads groups of
 * MoreServiceOrderBean (set by setServiceOrders), and each setter switches the mode and refreshes
 * the list. Within a group the first bean supplies the order number and status, and button taps go
 * to the abstract callbacks a subclass implements.
 */
package com.renmenix.easyringv3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.MoreServiceOrderBean;
import com.renmenix.easyringv3.bean.OrderBean;

import java.util.List;

/**
 * 订单列表适配器
 */
public abstract class OrderListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Chooses which of the two lists getCount, getItem and getView read; the other list is not
	 * touched, so in mode 1 serviceOrders must already be set.
	 */
	private int mode = 0;   // 0为订单模式1为消息模式
	/**
	 * Replaced by a new ProductAdapter on every getView call; each nested list keeps its own
	 * adapter through setAdapter.
	 */
	private ProductAdapter adapter;
	
	private List<List<OrderBean>> orders;    // 订单数据
	private List<List<MoreServiceOrderBean>> serviceOrders;   // 订购数据

	public OrderListAdapter(Context context, List<List<OrderBean>> orders) {
		mode = 0;
		this.orders = orders;
		this.context = context;
	}
	
	/**
	 * Sum of quantity times unit price. Both are strings parsed as doubles, so a non-numeric value
	 * throws NumberFormatException. An empty group gives 0. The row shows it to two decimals, so
	 * 0.1 + 0.2 shows 0.30.
	 */
	private double orderTotal(List<OrderBean> orders){
		
		double total = 0;
		for(OrderBean order : orders){
			total += Double.valueOf(order.getPronum()) * Double.valueOf(order.getProprice());
		}
		return total;
	}
	
	/**
	 * Adds each service item's total price as given, with no quantity factor, so 30.0 and 12.5
	 * give 42.5, shown as ¥42.50.
	 */
	private double serviceTotal(List<MoreServiceOrderBean> orders){
		
		double total = 0;
		for(MoreServiceOrderBean order : orders){
			total += order.getTotalprice();
		}
		return total;
	}
	
	/**
	 * 订购增值服务的那种带描述的购买，一条消息的订单
	 * @param serviceOrders
	 */
	public void setServiceOrders(List<List<MoreServiceOrderBean>> serviceOrders) {
		mode = 1;
		this.serviceOrders = serviceOrders;
		notifyDataSetChanged();
	}

	public void setOrders(List<List<OrderBean>> orders) {
		mode = 0;
		this.orders = orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(mode == 0)
			return orders.size();
		else
			return serviceOrders.size();
	}

	@Override
	public Object getItem(int position) {
		if(mode == 0)
			return orders.get(position);
		else
			return serviceOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 适配器中的缓冲类，Class ViewHolder
	class OrderViewHolder {
		TextView orderNumber;    //订单号
		TextView subtotal;   //  小计
		TextView statusText;    // 状态显示
		TextView actionButton;   // 支付/订购/再次购买
		TextView confirmButton;   // 确认收货
		ListView productList;
	}

	// 返回列表的每个item
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		OrderViewHolder holder = null;

		if (view == null) {
			
			holder = new OrderViewHolder();

			// 布局文件转换成View
			view = View.inflate(context, R.layout.item_my_order, null);
			
			holder.orderNumber = (TextView) view.findViewById(R.id.tv_order_number); // 单号
			holder.statusText = (TextView) view.findViewById(R.id.tv_order_statue); //状态
			holder.actionButton = (TextView) view.findViewById(R.id.tv_product_shouhuo); // 付款/购买/再次购买
			holder.confirmButton = (TextView) view.findViewById(R.id.tv_product_wuliu); // 确认収货
			holder.productList = (ListView) view.findViewById(R.id.lv_order_part);
			holder.subtotal = (TextView) view.findViewById(R.id.tv_xiaoji);
			
			view.setTag(holder);
		} else {// 复用已有的View
			holder = (OrderViewHolder) view.getTag();
		}

		if(mode == 0){   // 直售

			// Every group must hold at least one bean, because its first element supplies the
			// state and order number; an empty group throws IndexOutOfBoundsException.
			final List<OrderBean> os = orders.get(position);
			
			String state = os.get(0).getOrderstate();
			String oid = os.get(0).getOrderno();
			
			// 行item的子item适配器
			adapter = new ProductAdapter(context, os, null, 0);
			holder.productList.setAdapter(adapter);
						
			// 设置ListHeight
			holder.productList.measure(0, 0);
			// measure(0, 0) passes unspecified specs, so the nested ListView measures about one
			// row; multiplying by the group size makes it tall enough for every product without
			// scrolling inside the outer list, e.g. a 120 px row with 3 products gives 360 px.
			ViewGroup.LayoutParams lp = holder.productList.getLayoutParams();
			lp.height = holder.productList.getMeasuredHeight() * os.size(); // 行Item高度
			holder.productList.setLayoutParams(lp);
			
			// 设置订单号与小计
			holder.orderNumber.setText(context.getString(R.string.order_no) + oid);
			holder.subtotal.setText("¥" + String.format("%.2f", orderTotal(os)));
			
			// Status codes arrive as the strings "0" to "5", and the confirm button is shown only
			// from "3" on. Any other code leaves the status text, button text and button
			// visibility as a reused row last set them.
			if (state.equals("0")) {// 待付款
				
				holder.statusText.setText(R.string.order_no_pay);  // 待付款
				holder.actionButton.setText(R.string.order_gopay);
				holder.confirmButton.setVisibility(View.INVISIBLE);
				
			} else if (state.equals("1")) { // 已付款待发货
				
				holder.statusText.setText(R.string.order_pay);  // 已支付
				holder.actionButton.setText(R.string.order_tip_shipping);
				holder.confirmButton.setVisibility(View.INVISIBLE);
				
			} else if (state.equals("2")) { // 待收货
				
				holder.statusText.setText(R.string.order_wait);  // 待收货
				holder.actionButton.setText(R.string.order_tip_shipping);
				holder.confirmButton.setVisibility(View.INVISIBLE);
				
			} else if (state.equals("3")) {// 已发货
				
				holder.statusText.setText(R.string.order_have_send);  // 已发货
				holder.actionButton.setText(R.string.order_confirm);   // 请确认已收货
				holder.confirmButton.setVisibility(View.VISIBLE);
				
			} else if (state.equals("4")) { // 已确认
				
				holder.statusText.setText(R.string.order_receiver); // 已确认,订单完成
				holder.actionButton.setText(R.string.order_buy_again); // 再次购买
				holder.confirmButton.setVisibility(View.VISIBLE);
				
			} else if (state.equals("5")) {   //订单完成
				
				holder.statusText.setText(R.string.order_done); // 已确认,订单完成
				holder.actionButton.setText(R.string.order_buy_again); // 再次购买
				holder.confirmButton.setVisibility(View.VISIBLE);
			}
			
			// 确定收货监听器
			holder.confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Hands over the group's first bean, the same one that supplied the order
					// number shown in this row.
					onConfirmReceive(os.get(0));
				}
			});
			
			//订单主按钮
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The whole group goes to the subclass, which has to tell from the order's
					// state what the tap means, since the same listener is set for every state.
					onOrderButtonClick(os);
				}
			});
			
		} else { // 定制
			
			final List<MoreServiceOrderBean> os = serviceOrders.get(position);
			
			// In this mode the status is an int with the same 0 to 5 meanings as the string codes
			// above.
			int state = os.get(0).getStatus();
			String oid = os.get(0).getOrderno();
			
			// 行item的子item适配器
			adapter = new ProductAdapter(context, null, os, 1);
			holder.productList.setAdapter(adapter);
						
			// 设置ListHeight
			holder.productList.measure(0, 0);
			ViewGroup.LayoutParams lp = holder.productList.getLayoutParams();
			lp.height = holder.productList.getMeasuredHeight() * os.size(); // 行Item高度
			holder.productList.setLayoutParams(lp);
			
			// 设置订单号与小计
			holder.orderNumber.setText(context.getString(R.string.order_no) + oid);
			holder.subtotal.setText("¥" + String.format("%.2f", serviceTotal(os)));
			
			if (state == 0) {// 待付款
				
				holder.statusText.setText(R.string.order_no_pay);  // 待付款
				holder.actionButton.setText(R.string.order_gopay);
				
			} else if (state == 1) { // 已付款待发货
				
				holder.statusText.setText(R.string.order_pay);  // 已支付
				holder.actionButton.setText(R.string.order_tip_shipping);
				
			} else if (state == 2) { // 待收货
				
				holder.statusText.setText(R.string.order_wait);  // 待收货
				holder.actionButton.setText(R.string.order_tip_shipping);
				
			} else if (state == 3) {// 已发货
				
				holder.statusText.setText(R.string.order_have_send);  // 已发货
				holder.actionButton.setText(R.string.order_confirm);   // 请确认已收货
				
			} else if (state == 4) { // 已确认
				
				holder.statusText.setText(R.string.order_receiver); // 已确认,订单完成
				holder.actionButton.setText(R.string.order_buy_again); // 再次购买
				
			} else if (state == 5) {   //订单完成
				
				holder.statusText.setText(R.string.order_done); // 已确认,订单完成
				holder.actionButton.setText(R.string.order_buy_again); // 再次购买
			}
			
			// Service orders never show the confirm button, whatever their state.
			holder.confirmButton.setVisibility(View.INVISIBLE);
			
			//订单主按钮
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					onServiceButtonClick(os);
				}
			});
		}

		return view;
	}
	
	
	/**
	 * Subclasses receive the data of the tapped row; these run on the UI thread, from the click
	 * listeners set in getView.
	 */
	protected abstract void onServiceButtonClick(List<MoreServiceOrderBean>os); // 增值服务主按钮
	
	protected abstract void onOrderButtonClick(List<OrderBean> os);  // 订单主按钮
	
	protected abstract void onConfirmReceive(OrderBean os);

}
