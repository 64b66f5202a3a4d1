/*
 * Lists delivery addresses two to a list row. getView fills each even position with the address at
 * that index and the one after it, and collapses each odd position to an empty row. Subclasses
 * decide what edit and delete do through the two abstract callbacks, which receive the id or the
 * bean of the address whose button was tapped. The adapter keeps a reference to the caller's list.
 * setAddresses and updateAddresses swap that list and redraw, and getAddressById searches the same
 * list.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AddressAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, not as a copy, so changes the caller makes to it
     * appear after the next notifyDataSetChanged.
     */
    private List<AddressBean> addresses = new ArrayList<AddressBean>();
    List<Map<String, AddressBean>> addressMaps = new ArrayList<Map<String, AddressBean>>();
    public Context context;

    public AddressAdapter(Context context, List<AddressBean> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    /**
     * Scans the list in order and returns the first address with a matching id, or null when none
     * matches or the list is empty.
     */
    public AddressBean getAddressById(int addressId) {
        for (AddressBean addr : addresses) {
            if (addr.getId() == addressId)
                return addr;
        }
        return null;
    }

    /**
     * Replaces the backing list and redraws every row; updateAddresses below does exactly the
     * same.
     */
    public void setAddresses(List<AddressBean> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    public void updateAddresses(List<AddressBean> addresses){
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts addresses, not visible rows. With 3 addresses there are positions 0, 1 and 2: row
        // 0 shows addresses 0 and 1, row 1 collapses, and row 2 shows address 2 alone.
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder receiptViewHolder;
        // Inflates and looks up views only for a new row; a recycled row carries its holder in its
        // tag, so both slots are reused without another findViewById.
        if (convertView == null) {
            receiptViewHolder = new AddressViewHolder();
            convertView = View.inflate(context, R.layout.item_receipt1, null);
            receiptViewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.tv__name);
            receiptViewHolder.phoneView = (TextView) convertView
                    .findViewById(R.id.tv__phone_number);
            receiptViewHolder.addressView = (TextView) convertView
                    .findViewById(R.id.tv_address);
            receiptViewHolder.deleteButton = (ImageButton) convertView
                    .findViewById(R.id.ibtn_delete);
            receiptViewHolder.editButton = (ImageButton) convertView
                    .findViewById(R.id.ibtn_edit);

            receiptViewHolder.secondNameView = (TextView) convertView
                    .findViewById(R.id.tv__name1);
            receiptViewHolder.secondPhoneView = (TextView) convertView
                    .findViewById(R.id.tv__phone_number1);
            receiptViewHolder.secondAddressView = (TextView) convertView
                    .findViewById(R.id.tv_address1);
            receiptViewHolder.secondDeleteButton = (ImageButton) convertView
                    .findViewById(R.id.ibtn_delete1);
            receiptViewHolder.secondEditButton = (ImageButton) convertView
                    .findViewById(R.id.ibtn_edit1);
            receiptViewHolder.secondLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_address2);
            receiptViewHolder.firstLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_address1);
            convertView.setTag(receiptViewHolder);
        } else {
            receiptViewHolder = (AddressViewHolder) convertView.getTag();
        }
        // Each even row shows the address at this position and the next one; odd rows stay empty
        if (position % 2 == 0) {
            receiptViewHolder.firstLayout.setVisibility(View.VISIBLE);
            final AddressBean address = addresses.get(position);
            // An isDefault value of 0 puts the default-address label in front of the text. The
            // rest is province, city, county and street, joined with no separators.
            if (address.getIsDefault() == 0) {
                receiptViewHolder.addressView.setText(
                        this.context.getString(R.string.defalut_address) + address.getProvince() + address.getCity() + address.getCounty()
                                + address.getAddress());
            } else {
                receiptViewHolder.addressView.setText(address.getProvince() + address.getCity() + address.getCounty()
                        + address.getAddress());
            }
            receiptViewHolder.nameView.setText(address.getReceiptName());
            receiptViewHolder.phoneView.setText(address.getReceiptPhone());

            // Listeners are replaced on every bind, so a recycled row reports the address it now
            // shows, captured through the final local.
            receiptViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddressEdit(address.getId());
                }
            });

            receiptViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddressDelete(address);
                }
            });

            // Fills the right slot only when another address follows. For the last even position
            // of an odd-length list, the slot is set INVISIBLE, which keeps its space in the
            // layout.
            if (addresses.size() > position + 1) {
                receiptViewHolder.secondLayout.setVisibility(View.VISIBLE);
                final AddressBean address1 = addresses.get(position + 1);
                // A null entry at the next position also hides the right slot instead of binding
                // it.
                if (address1 == null) {
                    receiptViewHolder.secondLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (address1.getIsDefault() == 0) {
                        receiptViewHolder.secondAddressView.setText(this.context.getString(R.string.defalut_address) + address1.getProvince() + address1.getCity()
                                + address1.getCounty() + address1.getAddress());
                    } else {
                        receiptViewHolder.secondAddressView.setText(address1.getProvince() + address1.getCity()
                                + address1.getCounty() + address1.getAddress());
                    }
                    receiptViewHolder.secondNameView.setText(address1.getReceiptName());
                    receiptViewHolder.secondPhoneView.setText(address1.getReceiptPhone());

                    receiptViewHolder.secondEditButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAddressEdit(address1.getId());
                        }
                    });
                    receiptViewHolder.secondDeleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAddressDelete(address1);
                        }
                    });
                }
            } else {
                receiptViewHolder.secondLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // Hides both slots so the odd row takes no space, since the row above already drew its
            // address in its right slot.
            receiptViewHolder.firstLayout.setVisibility(View.GONE);
            receiptViewHolder.secondLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Called with the id of the address whose edit button was tapped, from either slot.
     */
    protected abstract void onAddressEdit(int addressId);

    /**
     * Receives the tapped bean itself. Removing it and redrawing are left to the subclass, for
     * example through setAddresses.
     */
    protected abstract void onAddressDelete(AddressBean address);

    /**
     * Caches both halves of a paired row: the first five fields belong to the left slot, and the
     * second-prefixed ones plus secondLayout belong to the right slot.
     */
    class AddressViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView addressView;
        ImageButton deleteButton;
        ImageButton editButton;

        TextView secondNameView;
        TextView secondPhoneView;
        TextView secondAddressView;
        ImageButton secondDeleteButton;
        ImageButton secondEditButton;
        RelativeLayout secondLayout;
        RelativeLayout firstLayout;
    }

}
