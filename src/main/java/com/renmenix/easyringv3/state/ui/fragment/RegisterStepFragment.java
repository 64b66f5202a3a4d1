/*
 * One step of a registration flow that lets the user pick a category and go on to a video list.
 * The category button opens a CategoryPickerDialog, and the chosen value is written into the
 * tv_fenlei text view through onCategorySelected. The next button asks the hosting
 * ZhiboRegisterActivity to switch from its currentFragment to its videoFragment. That
 * VideoListFragment is created on first use and reused after that.
 */
package com.renmenix.easyringv3.state.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.ZhiboRegisterActivity;
import com.renmenix.easyringv3.adapter.CategoryPickerDialog;

@SuppressLint("ValidFragment") 
public class RegisterStepFragment extends Fragment implements View.OnClickListener,CategoryPickerDialog.OnCategorySelectedListener{
	private Button nextButton,categoryButton;
	private TextView categoryText;
	private CategoryPickerDialog categoryPicker;
	private void initViews(View view){
		nextButton = (Button) view.findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		
		categoryButton = (Button) view.findViewById(R.id.btn_fenlei);
		categoryButton.setOnClickListener(this);
		// A new picker is created each time the view is built, with this fragment as the listener
		// that receives the selection.
		categoryPicker = new CategoryPickerDialog();
		categoryPicker.setListener(this);
		categoryText = (TextView) view.findViewById(R.id.tv_fenlei);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.layout_zhubo_register2, container, false);
		initViews(v);
		return v;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// The host activity must be a ZhiboRegisterActivity, or this cast throws
			// ClassCastException.
			ZhiboRegisterActivity zhiboActivity = (ZhiboRegisterActivity)getActivity();
			zhiboActivity.getFragmentManager().beginTransaction();
			// The video fragment is stored on the activity, so later clicks reuse the same
			// instance instead of creating another one.
			if(zhiboActivity.videoFragment == null){
				zhiboActivity.videoFragment = new VideoListFragment();
			}
			//添加或替换Fragment
			zhiboActivity.switchFragment(zhiboActivity.currentFragment, zhiboActivity.videoFragment);
			break;
		case R.id.btn_fenlei:
			categoryPicker.show(getActivity());
			break;
		default:
			break;
		}
	}
	@Override
	public void onCategorySelected(String category) {
		categoryText.setText(category);
	}
	
}
