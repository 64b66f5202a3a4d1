/*
 * Builds shopping-cart rows from a mixed list of product entries (CartDataInfo.ProData) and
 * service entries (CartDataInfo.ServiceData). Each row shows a number, name, detail line, price
 * and count, plus an image loaded by Glide from a fixed base address plus the entry's path.
 * Delete, plus and minus presses and check changes are all passed to the ViewBinder listener,
 * while an image tap opens the product or service detail screen. The listener must be set before
 * any button press, because the handlers call it without a null check.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenix.easyringv3.MainActivity;
import com.renmenix.easyringv3.MoreServiceDetailsActivity;
import com.renmenix.easyringv3.ProductDetailsActivity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.CartDataInfo;
import com.renmenix.easyringv3.callback.ViewBinder;
import com.renmenix.easyringv3.ui.ImageViewTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车adapter
 */

public class CartAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list. Any entry that is not ProData is cast to
     * ServiceData, so the list must hold only those two types.
     */
    private List<Object> items = new ArrayList<>();
    public Context context;
    private DisplayMetrics metrics;
    /**
     * Delete calls onItemClick, plus calls bindTitle, minus calls bindLabel, and the checkbox
     * calls setItemChecked.
     */
    ViewBinder listener;
    /**
     * Set from the service type code each time a service row is bound.
     */
    private int serviceType;

    public CartAdapter(Context context, List<Object> items){
        this.context = context;
        this.items = items;
        metrics = context.getResources().getDisplayMetrics();
    }

    public void setListener(ViewBinder listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        CartViewHolder holder;
        if (convertView == null){
            holder = new CartViewHolder();

            // Inflated only when no row is available for reuse. The holder in the tag saves
            // looking up the ten child views again.
            convertView = View.inflate(context, R.layout.item_shop_car, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_isCheck);
            holder.noView = (TextView) convertView.findViewById(R.id.tv_no);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.colorView = (TextView) convertView.findViewById(R.id.tv_product_color);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_product_price);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_buy_number);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.ibtn_delete);
            holder.minusButton = (ImageButton) convertView.findViewById(R.id.ibtn_jian);
            holder.addButton = (ImageButton) convertView.findViewById(R.id.ibtn_add);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_shop_care_item_product);

            convertView.setTag(holder);
        } else {
            holder = (CartViewHolder) convertView.getTag();
        }
        // 先把监听取消掉
        holder.checkBox.setOnCheckedChangeListener(null);
        Object object = items.get(position);
        // Both branches bind the same views in the same order. Only the data source and the detail
        // screen that opens differ.
        if (object instanceof CartDataInfo.ProData){
            final CartDataInfo.ProData product = (CartDataInfo.ProData) object;
            holder.noView.setText(product.getNo());
            holder.nameView.setText(product.getName());
            // The color id is turned into a string and resolved to display text by
            // MainActivity.getColorById.
            holder.colorView.setText(MainActivity.getColorById(String.valueOf(product.getColor())));
            // Going through Double shows the price in decimal form, so a price of 12 displays as
            // 12.0 after the prefix.
            holder.priceView.setText("￥:" + Double.valueOf(product.getPrice()));
            holder.countView.setText(String.valueOf(product.getCnt()));
            // This runs while the check listener is removed, so restoring the stored state does
            // not report a change.
            holder.checkBox.setChecked(product.isCheck());
            // Image side = screen width × 300 / 1080. A 1080-pixel screen gives 300 pixels and a
            // 720-pixel screen gives 200.
            final int useImagevalue = metrics.widthPixels * 300 / 1080;
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(context).load("http://shop.example/" + product.getPath()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(useImagevalue, useImagevalue)
                .placeholder(R.mipmap.shop_car_default)
                .into(new ImageViewTarget(holder.imageView));
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(product);
                }
            });
            // The holder is copied into a final variable so the click handlers can pass the row's
            // count view, which lets the listener update the count text directly.
            final CartViewHolder finalHolder = holder;
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.bindTitle(product, finalHolder.countView);
                }
            });
            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.bindLabel(product, finalHolder.countView);
                }
            });
            // This is attached only after setChecked, so only user changes reach setItemChecked.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.setItemChecked(product, isChecked);
                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 商品详情
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    // The detail screen receives the product id under the key "pid".
                    intent.putExtra("pid", product.getPid());
                    context.startActivity(intent);
                }
            });
        } else {
            CartDataInfo.ServiceData dto = (CartDataInfo.ServiceData) object;
            // The detail line depends on the type code. Codes "2" and "3" show a validity in
            // months, code "0" shows a message count and code "1" shows a sound count. For any
            // other code the line is not set, so a reused row keeps its earlier text. equals is
            // called on the code, so the code must not be null.
            if (dto.getAddedservcietype().equals("2")) {
                serviceType = 0;
                holder.colorView.setText(context.getString(R.string.order_commit_xunhuan)+dto.getVilidetime()+context.getString(R.string.service_month));
            } else if (dto.getAddedservcietype().equals("3")) {
                serviceType = 1;
                holder.colorView.setText(context.getString(R.string.order_commit_xunhuan)+dto.getVilidetime()+context.getString(R.string.service_month));
            } else if (dto.getAddedservcietype().equals("0")) {
                serviceType = 2;
                holder.colorView.setText(context.getString(R.string.service_message)+" "+dto.getMesg()+context.getString(R.string.service_number));
            } else if (dto.getAddedservcietype().equals("1")) {
                serviceType = 3;
                holder.colorView.setText(context.getString(R.string.service_soud)+" "+dto.getMesg()+context.getString(R.string.service_number));
            }
            holder.noView.setText(dto.getServiceno());
            holder.nameView.setText(dto.getSername());
            // Services use a price-unit string resource as the prefix, where products use a fixed
            // yuan sign.
            holder.priceView.setText(context.getString(R.string.price_unit) + Double.valueOf(dto.getPrice()));
            // Adding an empty string turns the count into its text form.
            holder.countView.setText(dto.getPronum()+"");
            holder.checkBox.setChecked(dto.isCheck());
            // 加载图片
            final int useImagevalue = metrics.widthPixels * 300 / 1080;
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(context).load("http://shop.example/" + dto.getImgname()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(useImagevalue, useImagevalue)
                .placeholder(R.mipmap.shop_car_default)
                .into(new ImageViewTarget(holder.imageView));
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(dto);
                }
            });
            final CartViewHolder finalHolder = holder;
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.bindTitle(dto, finalHolder.countView);
                }
            });
            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.bindLabel(dto, finalHolder.countView);
                }
            });
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.setItemChecked(dto, isChecked);
                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 商品详情
                    Intent intent = new Intent(context, MoreServiceDetailsActivity.class);
                    intent.putExtra("bean_no", dto.getServiceno());
                    // The type extra is serid minus one, so a serid of "3" sends 2.
                    // Integer.valueOf throws if serid is not a number.
                    intent.putExtra("type", Integer.valueOf(dto.getSerid()) - 1);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the ten child views of a cart row. It is stored in the row's tag so that reused rows
     * skip the lookups.
     */
    class CartViewHolder {
        CheckBox checkBox;
        TextView noView;
        TextView nameView;
        TextView colorView;
        TextView priceView;
        TextView countView;
        ImageButton deleteButton;
        ImageButton minusButton;
        ImageButton addButton;
        ImageView imageView;
    }
}
