/*
 * Shows the user's delivery addresses and lets them add, edit or delete one, sending each change
 * to a remote service. On create, province, city and district names are parsed from an XML asset
 * into lookup maps. Those maps feed three linked wheel pickers, whose listeners write the
 * selectedProvince, selectedCity and selectedDistrict fields that the save paths read. Every
 * network call is an HttpTask given messageHandler and a request code; messageHandler switches on
 * that code, parses the JSON reply with Gson, and updates the static addressList and the adapter.
 * Two layouts, the list and the edit form, slide in and out; editMode decides the menu and what
 * Back does, while mode decides whether confirming adds or updates.
 */
package com.renmenix.easyringv3;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import com.renmenix.easyringv3.adapter.AddressAdapter;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.AddressBean;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.region.model.CityModel;
import com.renmenix.easyringv3.region.model.DistrictModel;
import com.renmenix.easyringv3.region.model.ProvinceModel;
import com.renmenix.easyringv3.region.parser.AreaXmlHandler;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.wx.wheelview.widget.WheelView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 地址列表
 *
 */
public class AddAddressActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Endpoints for list, add, delete and update; each is handed to HttpTask inside a map under
     * the "url" key, not as a plain argument.
     */
    private final static String GET_LIST = "https://api.service.example/receipt/list.html";
    private final static String ADD_ADDRESS = "https://api.service.example/receipt/add.html";
    private final static String DELETE_ADDRESS = "https://api.service.example/receipt/del.html";
    private final static String UPDATE_ADDRESS = "https://api.service.example/receipt/modify.html";
    /**
     * Request codes given to HttpTask and matched against msg.what in messageHandler; the switch
     * there routes a reply only by this number, so every code must stay distinct.
     */
    private static final int GET_DATA = 1;
    private static final int UPDATE_ADDR_DATA = 2;
    private static final int ADD_ADDR_DATA = 3;
    private static final int DELETE_ADDR_DATA = 4;
    /**
     * Values for the mode field; both ways into the form, the add menu item and onAddressEdit, set
     * mode before the form is shown.
     */
    private static final int MODE_UPDATE = 0;//更新模式
    private static final int MODE_ADD = 1;//添加模式

    /**
     * Id of the address being edited, set in onAddressEdit and read both when the update is sent
     * and when its reply arrives; being static, it is shared by all instances of the activity.
     */
    public static int selectedAddressId;
    /**
     * Static, so it outlives any one activity instance; each successful list reply replaces it
     * with a new list object rather than refilling it, and the adapter is handed the new list.
     */
    public static List<AddressBean> addressList = new ArrayList<>();
    /**
     * Province name to its city names, filled in loadRegionData and read by buildCityMap and
     * buildDistrictMap.
     */
    protected Map<String, String[]> provinceToCities = new HashMap<>();// provinces and cities
    /**
     * Keyed by city name alone, so two cities with the same name in different provinces share one
     * entry, and the one parsed last wins.
     */
    protected Map<String, String[]> cityToDistricts = new HashMap<>();// cities and districts
    /**
     * Keys are district names and values are their zip codes, as filled in loadRegionData; a
     * repeated district name overwrites the earlier code.
     */
    protected Map<String, String> codeToName = new HashMap<>();
    /**
     * Province names in parse order; getProvinceNames wraps this array, so index i here is
     * position i on the province wheel.
     */
    protected String[] provinces;
    protected String selectedProvince; // province selected
    protected String selectedCity; // the city selected
    /**
     * Starts empty and is replaced by the first parsed district when the region data has one.
     */
    protected String selectedDistrict = "";// district selected
    /**
     * Zip code of the first parsed district; only loadRegionData sets it, and the district wheel
     * does not change it.
     */
    protected String selectedDistrictText = "";
    private TextView titleView;
    /**
     * True while the input form is on screen; onCreateOptionsMenu and the toolbar back arrow both
     * branch on it, and every change to it is followed by invalidateOptionsMenu.
     */
    private boolean editMode = false;
    private LinearLayout inputLayout, listLayout, wheelLayout, shouhuoLayout;
    private ListView addressListView;
    private AddressAdapter addressAdapter;
    private int mode = 0;//0-update,1:add
    private TextView cancelView, okView;
    private CheckBox defaultCheck;
    private EditText nameEdit, phoneEdit, detailEdit;
    private WheelView provinceWheel, cityWheel, districtWheel;
    private TextView regionText;
    /**
     * Address built when an add request goes out, kept until the add reply supplies its server id,
     * then appended to the list and cleared.
     */
    private AddressBean pendingAddress;
    /**
     * Set when a delete is confirmed, because the delete reply handler reads only the status and
     * uses this id to find the row to remove.
     */
    private int deleteAddressId;
    /**
     * -1 before the picker is used, 0 once the region row opens it, 1 after its OK or Cancel; the
     * back arrow hides the picker only when this is 0.
     */
    int wheelAction = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_address);
        // Must run before setupWheels, which reads provinces and the region maps to fill the
        // wheels; initViews creates addressAdapter before onResume can trigger a list reply.
        loadRegionData();
        initViews();
        setupWheels();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //加载址地址列表
        loadAddressList();
    }

    /**
     * Callers flip editMode and then call invalidateOptionsMenu, which makes this run again and
     * swap between the form menu and the main_add menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //没有在编辑模式,加载添加地址菜单
        if (editMode)
            getMenuInflater().inflate(R.menu.menu_no_help, menu);
        else
            getMenuInflater().inflate(R.menu.main_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_add_host:
                // The fields and the checkbox are blanked so values from an earlier edit do not
                // carry over; the selected region fields are not reset here, so the last picked or
                // edited region stays until the picker changes it.
                mode = MODE_ADD;
                titleView.setText(R.string.add_address);
                nameEdit.setText("");
                phoneEdit.setText("");
                regionText.setText("");
                detailEdit.setText("");
                defaultCheck.setChecked(false);
                showEditForm();
                return true;
            case R.id.action_ok:
                //更新模式 更新
                if (mode == MODE_UPDATE) {
                    // Only the phone is checked on this path; if it passes, the form values are
                    // written into the bean that getAddressById returns, and that bean is then
                    // sent.
                    if (InputValidator.isPhoneNumber(phoneEdit.getText().toString())) {
                        AddressBean bean = addressAdapter.getAddressById(selectedAddressId);
                        bean.setReceiptName(nameEdit.getText().toString());
                        bean.setReceiptPhone(phoneEdit.getText().toString());
                        bean.setProvince(selectedProvince);
                        bean.setCity(selectedCity);
                        bean.setCounty(selectedDistrict);
                        bean.setAddress(detailEdit.getText().toString());
                        // A checked box gives 0 and an unchecked one gives 1, since 0 marks the
                        // default address everywhere in this class.
                        bean.setIsDefault(defaultCheck.isChecked() ? 0 : 1);//0:default
                        updateAddress(bean);
                    } else {
                        ToastUtil.show(this, getString(R.string.phone_rule));
                    }
                } else if (mode == MODE_ADD) {
                    // The phone is checked here and again inside saveNewAddress, which also checks
                    // the name and region; the selectedDistrictText zip code is passed in the
                    // zipcode slot.
                    String name = nameEdit.getText().toString();
                    String phone = phoneEdit.getText().toString();
                    String detailsStr = detailEdit.getText().toString();
                    int isDefault = defaultCheck.isChecked() ? 0 : 1;
                    if (InputValidator.isPhoneNumber(phone)) {
                        saveNewAddress(selectedProvince, selectedCity, selectedDistrict, detailsStr, selectedDistrictText, isDefault, name, phone);
                    } else {
                        ToastUtil.show(this, getString(R.string.phone_rule));
                    }
                }
                return true;
            default:
                break;
        }
        // Items not handled above, such as the home button, go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 保存新地址
     */
    public void saveNewAddress(String province, String city, String county, String address,
                               String zipcode, int isDefault, String receiptName, String receiptPhone) {
        // Checks run in order, and the first one that fails shows its toast and sends nothing; for
        // example, an empty name with a bad phone shows only the name message. A name of spaces
        // only passes this check, while the phone and region parts are trimmed before testing.
        if (TextUtils.isEmpty(receiptName)) {
            ToastUtil.show(AddAddressActivity.this, getString(R.string.address_name_empt));
        } else if (receiptPhone.trim().equals("")) {
            ToastUtil.show(AddAddressActivity.this, getString(R.string.phone_empt));
        } else if (!InputValidator.isPhoneNumber(receiptPhone)) {
            ToastUtil.show(AddAddressActivity.this, getString(R.string.phone_rule));
        } else if (province.trim().equals("") || city.trim().equals("") || county.trim().equals("") || address.trim().equals("")) {
            ToastUtil.show(AddAddressActivity.this, getString(R.string.address_empt));
        } else {
            // Stored before sending so the ADD_ADDR_DATA reply can give it the server id; a second
            // add sent before the first reply replaces it.
            pendingAddress = new AddressBean(province, city, county, address, zipcode, isDefault, receiptName, receiptPhone);
            // The session token is read through CommUtil under the key "token" and sent with every
            // request in this class.
            String token = CommUtil.getSharedValue(this, "token");
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("token", token);
            paramsMap.put("prov", province);
            paramsMap.put("city", city);
            paramsMap.put("county", county);
            paramsMap.put("address", address);
            paramsMap.put("zipcode", "514796");
            paramsMap.put("default", String.valueOf(isDefault));
            paramsMap.put("name", receiptName);
            paramsMap.put("phone", receiptPhone);
            Map<String, String> urlMap = new HashMap<String, String>();
            urlMap.put("url", ADD_ADDRESS);
            // messageHandler receives the reply with msg.what set to ADD_ADDR_DATA, which is the
            // case that handles it.
            new HttpTask(messageHandler, ADD_ADDR_DATA).execute(urlMap, paramsMap);
        }
    }

    /**
     * 更新地址
     */
    public void updateAddress(AddressBean bean) {
        String token = CommUtil.getSharedValue(this, "token");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", token);
        // The id comes from selectedAddressId, not from the bean; the two agree because
        // onAddressEdit fetched the bean with that same id.
        paramsMap.put("id", String.valueOf(selectedAddressId));
        paramsMap.put("city", bean.getCity());
        paramsMap.put("prov", bean.getProvince());
        paramsMap.put("county", bean.getCounty());
        paramsMap.put("address", bean.getAddress());
        paramsMap.put("zipcode", "514796");
        paramsMap.put("default", String.valueOf(bean.getIsDefault()));
        paramsMap.put("name", bean.getReceiptName());
        paramsMap.put("phone", bean.getReceiptPhone());
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", UPDATE_ADDRESS);
        new HttpTask(messageHandler, UPDATE_ADDR_DATA).execute(urlMap, paramsMap);
    }

    /**
     * 删除地址
     */
    public void deleteAddress(int id) {
        // Only the token and id are sent; the confirm button sets deleteAddressId to the same id
        // just before calling this, because the reply handler needs it.
        String token = CommUtil.getSharedValue(this, "token");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", token);
        paramsMap.put("id", String.valueOf(id));
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", DELETE_ADDRESS);
        new HttpTask(messageHandler, DELETE_ADDR_DATA).execute(urlMap, paramsMap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wheel_cancle:
                // The wheel listeners have already written the selected fields while the user
                // scrolled, so Cancel only leaves regionText as it was; the fields keep the
                // scrolled values.
                wheelAction = 1;
                hideWheelPicker();
                break;
            case R.id.tv_wheel_ok:
                wheelAction = 1;
                // The three names are joined with no separator; for example, province A, city B
                // and district C show as "ABC".
                regionText.setText(selectedProvince + selectedCity + selectedDistrict);
                hideWheelPicker();
                break;
            case R.id.ll_shouhuo:
                wheelAction = 0;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the picker slides in so it does not cover the
                // wheels.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                //动画初始化
                Animation in = AnimationUtils.loadAnimation(this, R.anim.popwindow_in);
                wheelLayout.startAnimation(in);
                wheelLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * hide wheel picker
     */
    public void hideWheelPicker() {
        // Visibility is set to GONE only in onAnimationEnd so the slide-out can be seen; the
        // layout stays visible until the animation finishes.
        Animation out = AnimationUtils.loadAnimation(this, R.anim.popwindow_out);
        wheelLayout.startAnimation(out);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                wheelLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 加载地址列表
     */
    public void loadAddressList() {
        // The reply is handled in the GET_DATA case, which first empties the shown list.
        String token = CommUtil.getSharedValue(this, "token");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", token);
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", GET_LIST);
        new HttpTask(messageHandler, GET_DATA).execute(urlMap, paramsMap);
    }

    /**
     * 加载城市列表
     */
    protected void loadRegionData() {
        // The asset is parsed with SAX through AreaXmlHandler, and the province list it returns is
        // turned into the three maps. Any error is printed and swallowed, which leaves whatever
        // had been built up to that point.
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            AreaXmlHandler handler = new AreaXmlHandler();
            parser.parse(input, handler);
            input.close();
            List<ProvinceModel> list = handler.getProvinces();
            // The first province, its first city and that city's first district become the
            // starting selection, so saving without touching the picker uses them.
            if (list != null && !list.isEmpty()) {
                selectedProvince = list.get(0).getName();
                List<CityModel> cities = list.get(0).getCityList();
                if (cities != null && !cities.isEmpty()) {
                    selectedCity = cities.get(0).getName();
                    List<DistrictModel> districts = cities.get(0).getDistrictList();
                    selectedDistrict = districts.get(0).getName();
                    selectedDistrictText = districts.get(0).getZipcode();
                }
            }
            // For each province, its city names go into provinceToCities, and for each city, its
            // district names go into cityToDistricts, all in parse order.
            provinces = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {// 遍历所有省的数据
                provinces[i] = list.get(i).getName();
                List<CityModel> cities = list.get(i).getCityList();
                String[] cityNames = new String[cities.size()];
                for (int j = 0; j < cities.size(); j++) {// 遍历省下面的所有市的数据
                    cityNames[j] = cities.get(j).getName();
                    List<DistrictModel> districtList = cities.get(j).getDistrictList();
                    String[] distrinctNameArray = new String[districtList.size()];
                    DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
                    for (int k = 0; k < districtList.size(); k++) {// 遍历市下面所有区/县的数据
                        DistrictModel d = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getZipcode());
                        // Filled alongside the district names, mapping each name to its zip code.
                        codeToName.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
                        distrinctArray[k] = d;
                        distrinctNameArray[k] = d.getName();
                    }
                    // Written once per city; a later city with the same name replaces this entry.
                    cityToDistricts.put(cityNames[j], distrinctNameArray);
                }
                provinceToCities.put(list.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // The empty toolbar title leaves titleView as the only visible title, which the add, edit
        // and back paths change.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.address_shouhuo);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // In edit mode the back arrow returns to the list without saving, rebuilds the menu, and
        // slides the picker out if it is open; otherwise it closes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是在编辑,则关闭编辑界面,否则关闭页面
                if (editMode) {
                    titleView.setText(R.string.address_shouhuo);
                    showAddressList();
                    editMode = false;
                    invalidateOptionsMenu();
                    if (wheelAction == 0) {
                        hideWheelPicker();
                    }
                } else {
                    finish();
                }
            }
        });
        inputLayout = (LinearLayout) findViewById(R.id.ll_input_add_msg);
        listLayout = (LinearLayout) findViewById(R.id.ll_add_address);
        //wheel layout
        wheelLayout = (LinearLayout) findViewById(R.id.ll_wheel);
        shouhuoLayout = (LinearLayout) findViewById(R.id.ll_shouhuo);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        regionText = (TextView) findViewById(R.id.et_sheng);
        detailEdit = (EditText) findViewById(R.id.et_address_xiangxi);
        shouhuoLayout.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.tv_wheel_cancle);
        okView = (TextView) findViewById(R.id.tv_wheel_ok);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        addressListView = (ListView) findViewById(R.id.lis_address);
        defaultCheck = (CheckBox) findViewById(R.id.cb_is_default_address);
        // The adapter is subclassed to provide two callbacks: delete asks for confirmation before
        // sending, and edit fills the form from the chosen row.
        addressAdapter = new AddressAdapter(this, addressList) {
            @Override
            protected void onAddressDelete(final AddressBean address) {
                //提示警告
                final MessageDialog dialog = new MessageDialog();
                dialog.show(AddAddressActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.host_delete_dev), getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Recorded before the request so the DELETE_ADDR_DATA handler can
                                // find the row once the server agrees.
                                deleteAddressId = address.getId();
                                deleteAddress(address.getId());
                            }
                        });
            }

            @Override
            protected void onAddressEdit(int id) {
                // mode and selectedAddressId are set before the form appears, so confirming
                // updates this row.
                mode = MODE_UPDATE;
                selectedAddressId = id;
                showEditForm();
                titleView.setText(R.string.edit_address);
                AddressBean bean = addressAdapter.getAddressById(id);
                nameEdit.setText(bean.getReceiptName());
                phoneEdit.setText(bean.getReceiptPhone());
                regionText.setText(bean.getShengAddress());
                // The bean's region is copied into the selected fields so that saving without
                // opening the picker keeps the current region; the wheels themselves are not moved
                // to it.
                selectedProvince = bean.getProvince(); selectedCity = bean.getCity(); selectedDistrict = bean.getCounty();
                detailEdit.setText(bean.getAddress());
                // 0 means default, so the checkbox is ticked only for the default address.
                defaultCheck.setChecked(bean.getIsDefault() == 0);
            }
        };
        addressListView.setAdapter(addressAdapter);
    }

    /**
     * Each wheel gets its starting data from the region maps, and join with joinDatas links
     * province to city and city to district, giving the library the map from each parent name to
     * its child names.
     */
    private void setupWheels() {
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);
        // 配置省
        provinceWheel.setWheelAdapter(new com.wx.wheelview.adapter.ArrayWheelAdapter<String>(this));
        provinceWheel.setSkin(WheelView.Skin.Holo);
        provinceWheel.setWheelData(getProvinceNames());
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        // One style object is shared by all three wheels.
        style.selectedTextSize = 14;
        style.textSize = 12;
        style.selectedTextColor = Color.parseColor("#4d4d4d");
        style.textColor = Color.GRAY;
        style.holoBorderColor = Color.parseColor("#d9d9d9");
        provinceWheel.setStyle(style);
        provinceWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                selectedProvince = o.toString();
            }
        });
        // 配置市
        cityWheel.setWheelAdapter(new com.wx.wheelview.adapter.ArrayWheelAdapter<String>(this));
        cityWheel.setSkin(WheelView.Skin.Holo);
        // The starting city list is the one for the province at the province wheel's current
        // selection; for example, selection 0 gives the cities of provinces[0].
        cityWheel.setWheelData((List) buildCityMap().get(getProvinceNames().get(provinceWheel.getSelection())));
        cityWheel.setStyle(style);
        provinceWheel.join(cityWheel);
        // buildCityMap and buildDistrictMap build a new map on every call, so each use here and
        // below builds its own.
        provinceWheel.joinDatas(buildCityMap());
        cityWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                selectedCity = o.toString();
            }
        });
        // 配置区
        districtWheel.setWheelAdapter(new com.wx.wheelview.adapter.ArrayWheelAdapter<String>(this));
        districtWheel.setSkin(WheelView.Skin.Holo);
        // Trace: current province name, then its city list, then the city at the city wheel's
        // selection, then that city's district list.
        districtWheel.setWheelData((List) buildDistrictMap().get(buildCityMap().get(getProvinceNames().get(provinceWheel.getSelection())).get(cityWheel.getSelection())));
        districtWheel.setStyle(style);
        cityWheel.join(districtWheel);
        cityWheel.joinDatas(buildDistrictMap());
        districtWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                selectedDistrict = o.toString();
            }
        });
    }

    /**
     * show address list instead of address input form.
     */
    private void showAddressList() {
        // Any animation still attached to either layout is cleared before the new ones start.
        final Animation inListAnim = AnimationUtils.loadAnimation(this, R.anim.anim_left_to_right_in);
        final Animation hideInputAnim = AnimationUtils.loadAnimation(this, R.anim.anim_left_to_right_out);
        inputLayout.clearAnimation();
        listLayout.clearAnimation();
        hideInputAnim.reset();
        inListAnim.reset();
        inputLayout.startAnimation(hideInputAnim);
        hideInputAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The list is shown as soon as the form begins sliding out, so both move together;
                // the form is hidden only when its animation ends.
                listLayout.setVisibility(View.VISIBLE);
                listLayout.startAnimation(inListAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                inputLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * show address input form instead of address list.
     */
    private void showEditForm() {
        // editMode is set and the menu rebuilt before the slide begins, so the form's menu appears
        // with it.
        editMode = true;
        invalidateOptionsMenu();
        final Animation hideListAnim = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_out);
        final Animation inputAnim = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_in);
        listLayout.startAnimation(hideListAnim);
        hideListAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The form is made visible when the list starts sliding out, and the list is
                // removed only at the end.
                inputLayout.setVisibility(View.VISIBLE);
                inputLayout.startAnimation(inputAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 加载省市
     *
     * @return 所有省的列表
     */
    private List<String> getProvinceNames() {
        // Arrays.asList gives a fixed-size list backed by the provinces array, so positions match
        // array indexes.
        return Arrays.asList(provinces);
    }

    /**
     * Maps each province to a list view of its stored city array, in provinces order.
     */
    private HashMap<String, List<String>> buildCityMap() {
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();
        for (int i = 0; i < provinces.length; i++) {
            String[] cities = provinceToCities.get(provinces[i]);
            List<String> items = Arrays.asList(cities);
            map.put(provinces[i], items);
        }
        return map;
    }

    /**
     * Keys are city names only, so cities with the same name collapse into one entry holding the
     * district list stored last.
     */
    private HashMap<String, List<String>> buildDistrictMap() {
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();
        for (int i = 0; i < provinces.length; i++) {
            String[] cities = provinceToCities.get(provinces[i]);
            for (int j = 0; j < cities.length; j++) {
                String[] districts = cityToDistricts.get(cities[j]);
                List<String> items = Arrays.asList(districts);
                map.put(cities[j], items);
            }
        }
        return map;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the UI changes below run there.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA: {
                    // The list is emptied and the adapter told before parsing, so a failed or
                    // rejected fetch leaves an empty list on screen.
                    addressList.clear();
                    addressAdapter.notifyDataSetChanged();
                    Object obj = msg.obj;
                    Log.e("AddAddressActiv", "GET_LIST js:" + obj);
                    if (obj != null) {
                        GsonResultBean<List<AddressBean>> result = new Gson().fromJson(obj.toString(), new com.google.gson.reflect.TypeToken<GsonResultBean<List<AddressBean>>>() {
                        }.getType());
                        String status = result.getStatus();
                        if ("0".equals(status)) {
                            // The parsed list replaces the static reference, and the adapter is
                            // given that new list.
                            addressList = result.getData();
                            addressAdapter.updateAddresses(addressList);
                        } else if ("-1".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.receipt_address_is_empty));
                        } else if ("-3".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.not_login));
                        }
                    } else {
                        ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                    }
                    // Assigned whatever the outcome, including the empty list left after a failed
                    // fetch.
                    MainActivity.addressList = addressList; // the shop screens read the default address there
                    break;
                }
                case ADD_ADDR_DATA: {
                    // The form is closed and the list shown before the result is read, so a
                    // rejected add also returns to the list.
                    editMode = false;
                    invalidateOptionsMenu();
                    InputMethodManager imm = (InputMethodManager) AddAddressActivity.this
                            .getSystemService(AddAddressActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(AddAddressActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    showAddressList();
                    Object obj = msg.obj;
                    if (obj == null) {
                        ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                        break;
                    }
                    Log.e("AddAddressActivi", "ADD_ADDRESS js:" + obj.toString());
                    GsonResultBean<String> result = new Gson().fromJson(obj.toString(), new com.google.gson.reflect.TypeToken<GsonResultBean<String>>() {
                    }.getType());
                    String status = result.getStatus();
                    if ("0".equals(status)) {//添加成功
                        String id = result.getData();
                        // The reply's data holds the new id as text; Integer.parseInt throws if it
                        // is not a number.
                        pendingAddress.setId(Integer.parseInt(id));
                        // Keeps a single default; for example, with A as default, adding B as
                        // default sets A to 1 while B keeps 0.
                        if (pendingAddress.getIsDefault() == 0) for (AddressBean a : addressList) a.setIsDefault(1); // the new default replaces the old one
                        // A new address is appended at the end, while an updated default is moved
                        // to the front.
                        addressList.add(pendingAddress);
                        addressAdapter.setAddresses(addressList);
                        pendingAddress = null;
                        //clear edit text
                        nameEdit.setText("");
                        phoneEdit.setText("");
                        regionText.setText("");
                        detailEdit.setText("");
                    } else {
                        if ("-1".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.phone_error));
                        } else if ("-3".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this,
                                    getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.not_login));
                        } else if ("-5".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.receipt_name_error));
                        } else if ("-6".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this,
                                    getString(R.string.receipt_address_deatils_error));
                        } else if ("-7".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                        }
                        editMode = false;
                        invalidateOptionsMenu();
                    }
                    break;
                }
                case UPDATE_ADDR_DATA: {
                    editMode = false;
                    invalidateOptionsMenu();
                    InputMethodManager imm = (InputMethodManager) AddAddressActivity.this
                            .getSystemService(AddAddressActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(AddAddressActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    showAddressList();
                    Object obj = msg.obj;
                    if (obj != null) {
                        GsonResultBean<String> result = new Gson().fromJson(obj.toString(), new com.google.gson.reflect.TypeToken<GsonResultBean<String>>() {
                        }.getType());
                        String status = result.getStatus();
                        if ("0".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this,
                                    getString(R.string.host_setting_success));
                            // On success, a default address clears the flag on every other entry
                            // and moves to index 0; for example, [A(0), B(1), C(1)] with C made
                            // default becomes [C(0), A(1), B(1)].
                            AddressBean address = addressAdapter.getAddressById(selectedAddressId);
                            if (address.getIsDefault() == 0) {
                                for (AddressBean a : addressList) {
                                    if (a.getId() != selectedAddressId) {
                                        a.setIsDefault(1);
                                    }
                                }
                                addressList.remove(address);
                                addressList.add(0, address);
                            }
                            addressAdapter.notifyDataSetChanged();
                        } else {
                            if ("-1".equals(status)) {
                                ToastUtil.show(AddAddressActivity.this, getString(R.string.platform_error));
                            } else if ("-2".equals(status)) {
                                ToastUtil.show(AddAddressActivity.this, getString(R.string.phone_error));
                            } else if ("-3".equals(status)) {
                                ToastUtil.show(AddAddressActivity.this,
                                        getString(R.string.the_token_overdue_invalid));
                            } else if ("-4".equals(status)) {
                                ToastUtil.show(AddAddressActivity.this, getString(R.string.not_login));
                            } else if ("-5".equals(status)) {
                                ToastUtil.show(AddAddressActivity.this,
                                        getString(R.string.ureceipt_name_error));
                            } else if ("-6".equals(status)) {
                                ToastUtil.show(AddAddressActivity.this,
                                        getString(R.string.receipt_address_deatils_error));
                            } else if ("-7".equals(status)) {
                                ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                            } else if ("-8".equals(status)) {
                                ToastUtil.show(AddAddressActivity.this,
                                        getString(R.string.receipt_address_id_error));
                            }
                            editMode = false;
                            invalidateOptionsMenu();
                        }
                    } else {
                        ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                    }
                    break;
                }
                case DELETE_ADDR_DATA: {
                    Object obj = msg.obj;
                    if (obj != null) {
                        GsonResultBean<String> result = new Gson().fromJson(obj.toString(), new com.google.gson.reflect.TypeToken<GsonResultBean<String>>() {
                        }.getType());
                        String status = result.getStatus();
                        if ("0".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this,
                                    getString(R.string.host_delete_success));
                            // The row to remove is found by deleteAddressId, which was set when
                            // the delete was confirmed.
                            AddressBean address = addressAdapter.getAddressById(deleteAddressId);
                            addressList.remove(address);
                            addressAdapter.notifyDataSetChanged();
                        } else if ("-1".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this,
                                    getString(R.string.delete_receipt_address_faild));
                        } else if ("-3".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this,
                                    getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(status)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.not_login));
                        }
                    } else {
                        ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
}
