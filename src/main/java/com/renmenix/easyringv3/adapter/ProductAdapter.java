/*
 * Fills the product lines of one order, each showing an image, a name, a second detail line, a
 * count, a unit price and a total. The mode passed to the constructor is fixed for the adapter's
 * life: mode 0 reads the OrderBean list and mode 1 the MoreServiceOrderBean list, and the other
 * list may be null because it is never read. Product images are loaded by Glide as square bitmaps
 * sized from the screen width.
 */
package com.renmenix.easyringv3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.MoreServiceOrderBean;
import com.renmenix.easyringv3.bean.OrderBean;
import com.renmenix.easyringv3.ui.ImageViewTarget;
import com.renmenix.easyringv3.util.TextConverter;

import java.util.List;

/**
 * 商品适配器
 */
public class ProductAdapter extends BaseAdapter {

	private Context context;
	private List<OrderBean> orders;   // 商品列表
	private List<MoreServiceOrderBean> serviceOrders;
	private int mode = 0;    // 0为订单模式1为消息模式
	/**
	 * Taken once in the constructor; only its width in pixels is used, to size product images.
	 */
	private DisplayMetrics metrics;

	public ProductAdapter(Context context, List<OrderBean> orders, List<MoreServiceOrderBean> serviceOrders, int mode) {
		this.mode = mode;
		this.orders = orders;
		this.serviceOrders = serviceOrders;
		this.context = context;
		metrics = context.getResources().getDisplayMetrics();  // 获得屏幕参数，用于计算商品图片大小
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

	class ProductViewHolder {
		ImageView productImage;
		TextView productName;    //商品名称
		TextView productColor;//  商品颜色
		TextView unitPrice;//  单价
		TextView totalMoney;//  总金额
		TextView count; //  商品个数
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ProductViewHolder holder = null;

		if (view == null) {

			holder = new ProductViewHolder();

			view = View.inflate(context, R.layout.item_child_my_order, null);
			
			holder.productName = (TextView) view.findViewById(R.id.tv_product_msg); // 名称
			holder.productColor = (TextView) view.findViewById(R.id.tv_product_color); // 颜色
			holder.totalMoney = (TextView) view.findViewById(R.id.tv_product_all_money); //总金额
			holder.unitPrice = (TextView) view.findViewById(R.id.tv_product_moneny);  // 单价
			holder.count = (TextView) view.findViewById(R.id.tv_product_number);  // 个数
			holder.productImage = (ImageView) view.findViewById(R.id.iv_order_item_product); // 商品图片

			view.setTag(holder);
		} else {// 复用已有的View
			holder = (ProductViewHolder) view.getTag();
		}

		if(mode == 0){
			
			final OrderBean product = orders.get(position);

			// 设置产品名、颜色、个数
			holder.productColor.setText(product.getProcolor());  //颜色
			holder.productName.setText(product.getProname());  // 名称
			// Quantity and unit price are strings. The total below parses both as doubles, so a
			// non-numeric value throws NumberFormatException. For example, "2" and "9.9" show
			// 19.80.
			holder.count.setText("x" + product.getPronum()); // 数量
			holder.unitPrice.setText(context.getString(R.string.price_unit) + product.getProprice());  // 单价
			// 总价等于商品数乘以单价
			holder.totalMoney.setText(context.getString(R.string.yun_notify_gong) + product.getPronum() + context.getString(R.string.order_desc) + String.format("%.2f", Double.valueOf(product.getPronum()) * Double.valueOf(product.getProprice())));
			
			// 获取屏幕宽度
			int screenW = metrics.widthPixels;
			
			/**
			 * 以1080像素屏宽为基准计算商品图片的宽度
			 */
			int width = (screenW * 300) / 1080;
			
			// The width above scales 300 px on a 1080 px wide screen and is truncated by integer
			// division, so 720 px gives 200 px and 800 px gives 222 px.
			holder.productImage.setScaleType(ImageView.ScaleType.FIT_CENTER);  // 居中显示商品图片
			// The bitmap is center-cropped and decoded at width by width, so the image is square;
			// the disk cache keeps both source and resized versions, and the default picture shows
			// until loading ends. Wrapping the view in ImageViewTarget hands the result to that
			// class instead of Glide's plain ImageView target.
			Glide.with(context).load("http://shop-images.example/" + product.getPath()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
			.override(width, width).placeholder(R.mipmap.shop_car_default).into(new ImageViewTarget(holder.productImage));
			
		} else {
			
			final MoreServiceOrderBean product = serviceOrders.get(position);
			
			// 设置产品名、颜色、个数
			holder.productColor.setText(TextConverter.convert(product.getMesgname()) + "条");  //颜色
			holder.productName.setText(TextConverter.convert(product.getServicename()));  // 名称
			// The count is shown as given, and the total price set two lines below is printed as
			// it comes, without rounding to two decimals, so 30.0 stays 30.0.
			holder.count.setText("x" + product.getCnt()); // 数量
			// Unit price is the total divided by the count in double arithmetic, e.g. 30.0 / 4 is
			// shown as 7.50. A count of 0 gives Infinity or NaN instead of throwing.
			holder.unitPrice.setText(context.getString(R.string.price_unit) + String.format("%.2f", Double.valueOf(product.getTotalprice()) / Integer.valueOf(product.getCnt())));  // 单价
			// 总价
			holder.totalMoney.setText(context.getString(R.string.yun_notify_gong) + product.getCnt() + context.getString(R.string.order_desc) + product.getTotalprice());
			
			// 获取屏幕宽度
			int screenW = metrics.widthPixels;
			
			/**
			 * 以1080像素屏宽为基准计算商品图片的宽度
			 */
			int width = (screenW * 300) / 1080;
			
			holder.productImage.setScaleType(ImageView.ScaleType.FIT_CENTER);  // 居中显示商品图片
			// Uses the service's image path instead of the product path, with the same sizing and
			// caching as mode 0.
			Glide.with(context).load("http://shop-images.example/" + product.getImgpath()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
			.override(width, width).placeholder(R.mipmap.shop_car_default).into(new ImageViewTarget(holder.productImage));
		}
		
		return view;
	}
}
