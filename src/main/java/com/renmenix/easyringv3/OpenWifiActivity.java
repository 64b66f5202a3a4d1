/*
 * Lets the user start or stop a Wi-Fi access point from a form with a network name, a password and
 * three mutually exclusive security check boxes. onCreate fetches the WifiManager and then wires
 * the views in initViews, so every click lands in onClick. The button branch checks both text
 * fields and passes the toggled hotspot state, the text and cipherIndex to startHotspot. It flips
 * hotspotOn only when that call reports success. startHotspot builds a WifiConfiguration for the
 * chosen security mode and hands it to the platform through reflection.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.util.ToastUtil;

import java.lang.reflect.Method;

/**
 * 开启wifi热点的界面
 */
public class OpenWifiActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText wifiNameInput;
    private EditText wifiPwdInput;
    private CheckBox noPwdCheck;
    private CheckBox wpaCheck;
    private CheckBox wpa2Check;
    private Button openWifiButton;

    /**
     * Security mode set by the check boxes: 0 open, 1 WPA, 2 WPA2. It stays -1 until a box is
     * clicked; then no branch in startHotspot matches, and the configuration goes out with every
     * bit set cleared.
     */
    private int cipherIndex = -1;
    /**
     * Last state that startHotspot reported as applied; its negation is the next request, and it
     * also picks the button label.
     */
    private boolean hotspotOn = false;
    private WifiManager wifiManager;

    /**
     * wifi加密类型
     */
    public enum CipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WPA, WIFICIPHER_WPA2
    }

    OpenWifiActivity.CipherType cipherType;

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("打开wifi热点");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wifiNameInput = (EditText) findViewById(R.id.et_wifi_name);
        wifiPwdInput = (EditText) findViewById(R.id.et_wifi_pwd);
        noPwdCheck = (CheckBox) findViewById(R.id.cd_no_pwd);
        wpaCheck = (CheckBox) findViewById(R.id.cd_wpa);
        wpa2Check = (CheckBox) findViewById(R.id.cd_wpa2);
        openWifiButton = (Button) findViewById(R.id.btn_open_wifi);

        openWifiButton.setOnClickListener(this);
        noPwdCheck.setOnClickListener(this);
        wpaCheck.setOnClickListener(this);
        wpa2Check.setOnClickListener(this);
    }

    /**
     * 开启wifi热点
     *
     * @param enabled      是否开启
     * @param SSID         热点名称
     * @param preSharedKey 密码
     * @param cipherIdx    加密类型 0:无加密 1:wpa 2:wpa2
     * @return 是否成功
     */
    private boolean startHotspot(boolean enabled, String SSID, String preSharedKey, int cipherIdx) {
        //开启热点时先关闭wifi
        if (enabled) {
            // Only done when enabling; a stop request leaves the Wi-Fi client state as it is.
            wifiManager.setWifiEnabled(false);
        }
        WifiConfiguration apConfig = new WifiConfiguration();
        apConfig.SSID = new String(SSID);
        apConfig.networkId = 1;
        // Every bit set is cleared first, so only the bits set by the branch below reach the
        // platform.
        apConfig.allowedAuthAlgorithms.clear();
        apConfig.allowedGroupCiphers.clear();
        apConfig.allowedKeyManagement.clear();
        apConfig.allowedPairwiseCiphers.clear();
        apConfig.allowedProtocols.clear();

        if (cipherIdx == 0) // no password
        {
            apConfig.allowedAuthAlgorithms.set(0, true);
            apConfig.wepKeys[0] = "";
            apConfig.allowedKeyManagement.set(0);
            apConfig.wepTxKeyIndex = 0;
        } else if (cipherIdx == 1) //WPA
        {
            // A key shorter than 8 characters is not copied, since WPA pre-shared passphrases need
            // 8 to 63; the configuration then asks for PSK while carrying no key.
            if (preSharedKey != null && preSharedKey.length() >= 8) {
                apConfig.preSharedKey = preSharedKey;

            }
            apConfig.hiddenSSID = false;
            apConfig.allowedAuthAlgorithms.set(0);
            apConfig.allowedGroupCiphers.set(2); // TKIP
            apConfig.allowedKeyManagement.set(1); // wpa_psk
            apConfig.allowedPairwiseCiphers.set(1); // TKIP
            apConfig.allowedProtocols.set(0);//WPA
            apConfig.allowedGroupCiphers.set(3);// CCMP
            apConfig.allowedPairwiseCiphers.set(2);// CCMP
        } else if (cipherIdx == 2) //WPA2
        {
            // Same length rule as in the WPA branch.
            if (preSharedKey != null && preSharedKey.length() >= 8) {
                apConfig.preSharedKey = preSharedKey;

            }

            apConfig.allowedAuthAlgorithms.set(0); // OPEN
            apConfig.allowedProtocols.set(0);//WPA
            apConfig.allowedProtocols.set(1);//WPA2
            apConfig.allowedKeyManagement.set(4); // wpa2_psk
            apConfig.allowedPairwiseCiphers.set(2); //CCMP
            apConfig.allowedPairwiseCiphers.set(1); // TKIP
            apConfig.allowedGroupCiphers.set(3);// CCMP
            apConfig.allowedGroupCiphers.set(2);//TKIP
        }
        try {

            // setWifiApEnabled is looked up by name on the runtime class and called with the
            // configuration and the requested state; its boxed Boolean result becomes the return
            // value.
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(wifiManager, apConfig, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_open_wifi:
                String name = wifiNameInput.getText().toString();
                String pwd = wifiPwdInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, "wifi名字为空");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(this, "wifi密码为空");
                    return;
                }
                // Example: with hotspotOn false this asks to enable; a true result makes hotspotOn
                // true, while a false result keeps it false and the next click asks to enable
                // again. Both fields must be non-empty first, whatever security mode is chosen.
                if (startHotspot(!hotspotOn, name, pwd, cipherIndex)) hotspotOn = !hotspotOn;
                // onClick already runs on the main thread, so runOnUiThread runs the label update
                // at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hotspotOn) {
                            openWifiButton.setText("关闭热点");
                        } else {
                            openWifiButton.setText("打开热点");
                        }
                    }
                });
                break;
            // Each box sets the mode and unchecks the other two, so at most one stays checked.
            case R.id.cd_no_pwd:
                cipherIndex = 0;
                cipherType = CipherType.WIFICIPHER_NOPASS;
                wpaCheck.setChecked(false);
                wpa2Check.setChecked(false);
                break;
            case R.id.cd_wpa:
                cipherIndex = 1;
                cipherType = CipherType.WIFICIPHER_WPA;
                noPwdCheck.setChecked(false);
                wpa2Check.setChecked(false);
                break;
            case R.id.cd_wpa2:
                cipherIndex = 2;
                cipherType = CipherType.WIFICIPHER_WPA2;
                noPwdCheck.setChecked(false);
                wpaCheck.setChecked(false);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_wifi);
        // Taken from the application context so the manager does not hold this activity; it must
        // be set before any click reaches startHotspot.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initViews();
    }
}
