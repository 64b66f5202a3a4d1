/*
 * Turns each ShopCarBean into one order row, choosing name, count and colour by whether the item
 * is a service (type "1") or goods. The image is loaded with Glide into a square sized from the
 * screen width. Row views are reused, but their children are looked up again on every bind.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmenix.easyringv3.MainActivity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.ShopCarBean;
import com.renmenix.easyringv3.ui.ImageViewTarget;

import java.util.List;

/**
 * Rows of the order form (OrderTiJiaoActivity): one per item to be ordered, with its image (path is
 * a full URL), name (service name for services), colour, unit price and count (cnt for goods,
 * pronum for services). Uses the order-row layout item_child_my_order.
 */
public class OrderGoodsAdapter extends BaseAdapter {
    private final Context context;
    private final List<ShopCarBean> goods;

    public OrderGoodsAdapter(Context context, List<ShopCarBean> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_child_my_order, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_order_item_product);
        TextView name = (TextView) convertView.findViewById(R.id.tv_product_msg);
        TextView colour = (TextView) convertView.findViewById(R.id.tv_product_color);
        TextView price = (TextView) convertView.findViewById(R.id.tv_product_moneny);
        TextView count = (TextView) convertView.findViewById(R.id.tv_product_number);

        ShopCarBean item = goods.get(position);
        // Only the exact string "1" marks a service. Null or any other type is treated as goods.
        boolean service = "1".equals(item.getType());
        String number = service ? item.getPronum() : item.getCnt();
        name.setText(service ? item.getSername() : item.getName());
        if (service) {
            colour.setText("");
        } else if (item.getColorName() != null) {
            colour.setText(item.getColorName());
        } else {
            colour.setText(MainActivity.getColorById(String.valueOf(item.getColor())));
        }
        price.setText(context.getString(R.string.price_unit) + item.getPrice());
        // A count of 2 shows as "x2", using whatever text the bean holds.
        count.setText("x" + number);

        // Multiplying before dividing keeps the integer result from truncating early. A
        // 1080-pixel-wide screen gives 300 and a 720-pixel one gives 200, so the image is always
        // decoded at about 28% of the screen width.
        int width = context.getResources().getDisplayMetrics().widthPixels * 300 / 1080;
        Glide.with(context).load(item.getPath()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(width, width).placeholder(R.mipmap.shop_car_default).into(new ImageViewTarget(image));
        return convertView;
    }
}
