/*
 * Fragment that shows a list of bank cards through BankCardAdapter. onCreate appends three fixed
 * BankBean entries with masked numbers to banks. onCreateView then inflates the layout and binds
 * the adapter to that same list, so the entries are present at the first draw.
 */
package com.renmenix.easyringv3.state.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.BankCardAdapter;
import com.renmenix.easyringv3.bean.BankBean;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BankCardListFragment extends Fragment {

	private Context context;
	private ListView bankList;
	private BankCardAdapter adapter;
	/**
	 * The adapter receives this list itself, so entries added here are the ones it displays.
	 */
	private List<BankBean> banks=new ArrayList<BankBean>();
	
	/**
	 * The system needs a public no-argument constructor to recreate the fragment after the process
	 * or configuration changes.
	 */
	public BankCardListFragment() {
		super();
	}
	@SuppressLint("ValidFragment")
	public BankCardListFragment(Context context) {
		super();
		this.context = getActivity();
	}
	
	private void initListView(View view){
		bankList = (ListView) view.findViewById(R.id.lv_banks);
		adapter=new BankCardAdapter(getActivity(),banks);
		bankList.setAdapter(adapter);
	}
	
	/**
	 * Each entry is given an index, a masked number and a "0" or "1" flag, in the order the list
	 * shows them.
	 */
	private void loadBankCards(){
		BankBean bankBean1 = new BankBean(0, "**** **** **** 2456", "0");
		BankBean bankBean2 = new BankBean(1, "**** **** **** 2456", "1");
		BankBean bankBean3 = new BankBean(2, "**** **** **** 2456", "0");
		banks.add(bankBean1);
		banks.add(bankBean2);
		banks.add(bankBean3);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadBankCards();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.layout_bank_card1, container, false);
		initListView(v);
		return v;
	}
}
