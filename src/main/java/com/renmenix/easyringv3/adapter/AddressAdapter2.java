/*
 * Shows address records as list rows, each with a name-and-phone line and a full address line, and
 * passes a tapped row to the subclass. getView reuses a row's holder through the view tag, fills
 * both texts from the record at that position, then sets a click listener that calls
 * onAddressSelected. Subclasses must implement that hook. The adapter reads the list passed to its
 * constructor directly, so the caller's later changes to that list show up on the next redraw.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

public abstract class AddressAdapter2 extends BaseAdapter {

    /**
     * The empty list is only a starting value; the constructor always replaces it.
     */
    private List<AddressBean> addresses = new ArrayList<>();

    public Context context;

    public AddressAdapter2(Context context, List<AddressBean> addresses){
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        AddressViewHolder holder;
        // A null convertView means the row has no holder yet, so it is inflated once and its
        // holder is stored in the tag for later reuse.
        if (convertView == null) {
            holder = new AddressViewHolder();

            convertView = View.inflate(context, R.layout.item_detalis_address, null);
            holder.namePhoneView = (TextView) convertView.findViewById(R.id.tv__name_phone);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);

            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        final AddressBean address = addresses.get(i);
        holder.namePhoneView.setText(address.getReceiptName() + "   " + address.getReceiptPhone());
        // When isDefault is 0, the default-address string is put in front of province, city,
        // county and street. Any other value shows the plain address.
        if (address.getIsDefault() == 0) {
            holder.addressView.setText(context.getString(R.string.defalut_address) + address.getProvince()+address.getCity()+address.getCounty()+ address.getAddress());
        } else {
            holder.addressView.setText(address.getProvince()+address.getCity()+address.getCounty()+ address.getAddress());
        }
        // The click reads the holder's texts when the tap happens, so the name includes the phone
        // after three spaces, and the address includes the default prefix when it is shown.
        final AddressViewHolder finalHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddressSelected(finalHolder.namePhoneView.getText().toString(),
                    finalHolder.addressView.getText().toString(), address.getId());
            }
        });
        return convertView;
    }

    protected abstract void onAddressSelected(String name, String address, int id);

    class AddressViewHolder {
        TextView namePhoneView;
        TextView addressView;
    }
}
