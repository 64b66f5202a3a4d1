/*
 * Shows BankBean entries as card rows, reusing them through a holder kept in the view tag. The
 * entry's bank type code picks the background, bank name and icon, and its card type picks the
 * card-kind label.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.BankBean;

import java.util.List;

public class BankCardAdapter extends BaseAdapter {
	
	private Context context;
	private List<BankBean> banks;
	/**
	 * Indexed directly by the bank type code, so its order must match the 0, 1 and 2 branches in
	 * getView.
	 */
	private int[] bankIcons = {R.mipmap.ccb_icon, R.mipmap.cbc_icon, R.mipmap.abc_icon};
	private DisplayMetrics metrics;
	private final int itemWidth;
	private final int itemSize;
	
	public BankCardAdapter(Context context, List<BankBean> banks) {
		this.context = context;
		this.banks = banks;
		metrics = context.getResources().getDisplayMetrics();
		// A quarter of the screen width in pixels, so a 1080-pixel-wide screen gives 270. itemSize
		// takes the same value.
		itemWidth = metrics.widthPixels/4;
		itemSize = itemWidth;
	}

	@Override
	public int getCount() {
		return banks.size();
	}

	@Override
	public Object getItem(int position) {
		return banks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankCardViewHolder holder = null;
		if (convertView == null) {
			holder = new BankCardViewHolder();
			convertView = View.inflate(context, R.layout.item_bank, null);
			
			holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_bank_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_bank_name);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_card_type);
			holder.numberView = (TextView) convertView.findViewById(R.id.tv_card_number);
			
			convertView.setTag(holder);
		} else {
			holder = (BankCardViewHolder) convertView.getTag();
		}
		
		//显示数据
		BankBean bank = banks.get(position);
		int type = bank.getBankType();
		// Types 0, 1 and 2 each set a background and a name. Any other code sets neither, so a
		// reused row keeps the previous ones.
		if(type == 0) {
            holder.rootLayout.setBackgroundResource(R.drawable.juxing_ccb); //设置背景
            holder.nameView.setText("中国建设银行");
		} else if (bank.getBankType() == 1) {
			holder.rootLayout.setBackgroundResource(R.drawable.juxing_cbc);
			holder.nameView.setText("中国工商银行");
		} else if (bank.getBankType() == 2) {
            holder.rootLayout.setBackgroundResource(R.drawable.juxing_abc);
            holder.nameView.setText("中国农业银行");
		}
		
		// Only the string "0" gives the first label. Any other value, null included, gives the
		// second.
		if("0".equals(bank.getCardType())) {
			holder.typeView.setText("存储卡");
		} else {
			holder.typeView.setText("信用卡");
		}
		
		// The same type code indexes bankIcons, so it has to lie between 0 and 2.
		holder.iconView.setImageResource(bankIcons[type]);
		holder.numberView.setText(bank.getCardNumber());
		
		return convertView;
	}

	class BankCardViewHolder {
		LinearLayout rootLayout;
		ImageView iconView;
		TextView nameView;
		TextView typeView;
		TextView numberView;
	}

}
