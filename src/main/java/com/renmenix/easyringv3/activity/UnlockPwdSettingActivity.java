/*
 * Lets the user set a four-character unlock password on a host device, send it through the shared
 * device connection manager and see the outcome as toasts. onCreate reads the device id and index
 * from the intent, looks up the host and wires eight single-character boxes whose text watchers
 * move focus along as digits are typed or erased. onResume registers the activity as the manager's
 * listener, and its status and alarm callbacks pack the device id and response bytes into a
 * Message for uiHandler, so connection-state updates, login and dialog handling all run on the
 * handler's thread. submitNewPassword sends the request only when checkDeviceOnline sees state 2
 * and both entries match, and the reply is handled in uiHandler.
 */
package com.renmenix.easyringv3.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.jaeger.library.StatusBarUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

public class UnlockPwdSettingActivity extends AppCompatActivity
    implements View.OnClickListener, ActionListener {

  /**
   * Shared singleton taken from DeviceConnectionManager.getInstance() in onCreate; it stays null
   * if onCreate stops early, which is why onResume checks it before registering the listener.
   */
  private DeviceConnectionManager ipCamClient = null;
  /**
   * Stays -1 when the "dev_index" extra is missing, and onCreate then stops; otherwise it picks
   * the entry in hostDevice's camera list whose channel goes into the set-password request.
   */
  private int deviceIndex = -1;

  /**
   * Static, so it is shared by every instance and overwritten by each onCreate; uiHandler compares
   * incoming device ids with it so that only replies for the device being edited close the loading
   * dialog.
   */
  public static String currentDid;

  private Button confirmButton;
  private TextView titleView;

  /**
   * Non-null only while a request is waiting for its reply; every branch that dismisses it also
   * sets it to null, so a second reply or a disconnect does not dismiss it again.
   */
  private CountdownLoadingDialog loadingDialog = null;

  /**
   * Filled by submitNewPassword from the four entry boxes, and confirmPwd from the four
   * confirmation boxes.
   */
  private String newPwd = "";
  private String confirmPwd = "";

  private EditText newPwdBox1;
  private EditText newPwdBox2;
  private EditText newPwdBox3;
  private EditText newPwdBox4 = null;
  private EditText confirmPwdBox1;
  private EditText confirmPwdBox2;
  private EditText confirmPwdBox3;
  private EditText confirmPwdBox4 = null;

  private View needOffsetView;
  private HostDevBean hostDevice;

  /**
   * msg.what holds either a connection status from onStatusChanged (0 to 3, with a null "resp") or
   * a command id from onAlarmChanged (16 or 33101, with the reply bytes); any other value falls
   * through the switch untouched.
   */
  private Handler uiHandler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          final Bundle bundle = msg.getData();
          byte[] data = bundle.getByteArray("resp");
          String did = bundle.getString("did");
          CameraData cam = HostFragment.findHost(UnlockPwdSettingActivity.this, did);
          // Messages for a device id that findHost does not know are dropped before any state is
          // changed.
          if (cam == null) return;
          Log.i("aaaa", "cmd_id:" + msg.what + "==data:" + data);
          switch (msg.what) {
            // On disconnect, the toast and dialog dismissal happen only for the current device
            // with a request pending, but the cached state is set to 0 for any device.
            case 0: // on connection state changed
              if (did.equals(currentDid) && loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
                ToastUtil.show(UnlockPwdSettingActivity.this, getString(R.string.connstus_disconnect));
              }
              cam.online = 0;
              break;
            case 1: // on connection state changed
              cam.online = 1;
              break;
            // A connected device of type 1 must still log in with its stored password, encoded by
            // passwordEncoder, so it is marked 1 until the reply under case 16 arrives; other
            // types count as ready (2) at once.
            case 2: // on connection state changed

              if (ipCamClient.getDeviceType(did) == 1) {

                cam.online = 1;
                // Handler cam login
                CameraCommand cmd;
                // The command id 16 matches case 16 below, where the login reply is read.
                cmd =
                    new CameraCommand(
                        did,
                        0,
                        16,
                        ToastUtil.passwordEncoder.encode(cam.pw.getBytes()));
                ipCamClient.sendCommand(cmd);
                Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
              } else {
                if (did.equals(currentDid) && loadingDialog != null) {
                  loadingDialog.dismiss();
                  loadingDialog = null;
                  ToastUtil.show(UnlockPwdSettingActivity.this, getString(R.string.connstus_connected));
                }
                cam.online = 2;
              }
              break;
            // The wrong-password toast here is shown whatever the device id, unlike the other
            // cases.
            case 3:
              cam.online = 3;
              ToastUtil.show(UnlockPwdSettingActivity.this, getString(R.string.connstus_wrong_password));
              break;
            case 16: // on device login response
              {
                // The first int of the reply decides the outcome: a value of 0 marks the device
                // ready (2), and any other value marks it as wrong password (3).
                boolean result = ByteUtils.readInt(data, 0) == 0;
                if (result) {
                  cam.online = 2;
                  if (did.equals(currentDid) && loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    ToastUtil.show(UnlockPwdSettingActivity.this, getString(R.string.connstus_connected));
                  }
                } else {
                  cam.online = 3;
                  if (did.equals(currentDid) && loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    ToastUtil.show(
                        UnlockPwdSettingActivity.this, getString(R.string.connstus_wrong_password));
                  }
                }
              }
              break;
            // Unlike the login cases, this one dismisses the dialog without comparing the device
            // id with currentDid, so a reply for any device closes it.
            case 33101: // on set lock password response
              {
                if (loadingDialog != null) {
                  loadingDialog.dismiss();
                  loadingDialog = null;
                }
                // Same rule as the login reply: a first int of 0 means the new password was
                // accepted.
                boolean result = ByteUtils.readInt(data, 0) == 0;
                if (result) {
                  ToastUtil.show(
                      UnlockPwdSettingActivity.this, getString(R.string.host_setting_success));
                } else {
                  ToastUtil.show(UnlockPwdSettingActivity.this, getString(R.string.host_setting_fail));
                }
              }
          }
        }
      };

  @Override
  public void onClick(View v) {
    // Only the confirm button is handled; the toolbar back arrow has its own listener that
    // finishes the activity.
    switch (v.getId()) {
      case R.id.btn_ok:
        submitNewPassword();
        break;
    }
  }

  /**
   * Joins the four boxes of each entry, checks each joined string is four characters long,
   * compares them and, if they match, sends the request with command id 33100 while a loading
   * dialog waits for the 33101 reply. If the device is not ready, checkDeviceOnline has already
   * shown the reason.
   */
  private void submitNewPassword() {
    if (checkDeviceOnline(UnlockPwdSettingActivity.this, hostDevice)) {
      newPwd =
          newPwdBox1.getText().toString()
              + newPwdBox2.getText().toString()
              + newPwdBox3.getText().toString()
              + newPwdBox4.getText().toString();
      confirmPwd =
          confirmPwdBox1.getText().toString()
              + confirmPwdBox2.getText().toString()
              + confirmPwdBox3.getText().toString()
              + confirmPwdBox4.getText().toString();
      // Only the joined length is checked: boxes holding "1", "2", "" and "4" give "124", length
      // 3, so the new-password notice is shown and nothing is sent.
      if (newPwd.length() != 4) {
        ToastUtil.show(
            UnlockPwdSettingActivity.this,
            getString(R.string.host_setting_unlock_newpwd_notice));
        return;
      }
      // The new entry is checked before the confirmation, so when both are short only the
      // new-password notice appears.
      if (confirmPwd.length() != 4) {
        ToastUtil.show(
            UnlockPwdSettingActivity.this,
            getString(R.string.host_setting_unlock_confirmpwd_notice));
        return;
      }
      Log.i("aaaa", "newPwd length:" + newPwd.length() + "--confirmPwd length:" + confirmPwd.length());
      if (newPwd.equals(confirmPwd)) {
        // The dialog is created and shown before the command is sent, so a fast reply already
        // finds it to dismiss.
        loadingDialog = new CountdownLoadingDialog(UnlockPwdSettingActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        // The channel comes from the host's camera list entry at deviceIndex, cast to
        // ToastUtil.CamInfo.
        ToastUtil.CamInfo camInfo = (ToastUtil.CamInfo) hostDevice.getstCamList().get(deviceIndex);
        // The request buffer carries the channel, the password length (always 4 here) and the
        // password bytes.
        byte[] byContent1 = AVIOCTRLDEFs.SMsgAVIoctrlSetLockPwdReq.createBuff(
            camInfo.channel, newPwd.length(), newPwd.getBytes());

        CameraCommand cmd =
                new CameraCommand(
                        currentDid,
                        0,
                        33100,
                        byContent1);
        ipCamClient.sendCommand(cmd);
      } else {
        ToastUtil.show(UnlockPwdSettingActivity.this, getString(R.string.host_setting_comfirm_err));
      }
    } else {
      return;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_unlock_pwd_setting);
    // The status bar is made translucent with needOffsetView as the offset view; the field is
    // assigned inside the call.
    StatusBarUtil.setTranslucentForImageView(this, 0, this.needOffsetView = this.findViewById(R.id.view_need_offset));
    currentDid = getIntent().getStringExtra("_did");
    deviceIndex = getIntent().getIntExtra("dev_index", -1);
    // Without both extras the method returns before the listener or views are set up, so the
    // screen has no working controls.
    if (deviceIndex < 0 || currentDid == null) return;
    this.hostDevice = HostFragment.findHost(this, currentDid);

    ipCamClient = DeviceConnectionManager.getInstance();
    // If the manager is unavailable a toast is shown and setup stops, leaving ipCamClient null so
    // onResume skips registration.
    if (ipCamClient == null) {
      ToastUtil.show(this, getString(R.string.init_fail));
      return;
    }

    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    titleView = (TextView) findViewById(R.id.tv_title);
    titleView.setText(getString(R.string.host_setting_unlock_pwd_title));
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
    toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });
    confirmButton = (Button) findViewById(R.id.btn_ok);
    confirmButton.setOnClickListener(this);

    newPwdBox1 = (EditText) findViewById(R.id.et_input_pwd1);
    newPwdBox2 = (EditText) findViewById(R.id.et_input_pwd2);
    newPwdBox3 = (EditText) findViewById(R.id.et_input_pwd3);
    newPwdBox4 = (EditText) findViewById(R.id.et_input_pwd4);

    confirmPwdBox1 = (EditText) findViewById(R.id.et_input_pwd12);
    confirmPwdBox2 = (EditText) findViewById(R.id.et_input_pwd22);
    confirmPwdBox3 = (EditText) findViewById(R.id.et_input_pwd32);
    confirmPwdBox4 = (EditText) findViewById(R.id.et_input_pwd42);

    // The watchers chain the four boxes: the first only moves forward when filled, the middle two
    // step back when emptied and forward otherwise, and the last only steps back when emptied.
    newPwdBox1.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // onTextChanged runs after the text has changed, so getText() already holds the new
        // content.
        if (newPwdBox1.getText().length() > 0){
          newPwdBox2.requestFocus();
          newPwdBox2.findFocus();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    newPwdBox2.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing this box sends focus back to the first box, so backspace walks left through the
        // boxes.
        if (newPwdBox2.getText().length() == 0){
          newPwdBox1.requestFocus();
          newPwdBox1.findFocus();
        }else{
          newPwdBox3.requestFocus();
          newPwdBox3.findFocus();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    newPwdBox3.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (newPwdBox3.getText().length() == 0){
          newPwdBox2.requestFocus();
          newPwdBox2.findFocus();
        }else{
          newPwdBox4.requestFocus();
          newPwdBox4.findFocus();
        }
      }


      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    newPwdBox4.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The last box never moves focus forward; typing into it leaves focus there.
        if (newPwdBox4.getText().length() == 0){
          newPwdBox3.requestFocus();
          newPwdBox3.findFocus();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });


    // The same focus chain as the new-password boxes, applied to the confirmation boxes.
    confirmPwdBox1.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (confirmPwdBox1.getText().length() > 0){
          confirmPwdBox2.requestFocus();
          confirmPwdBox2.findFocus();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    confirmPwdBox2.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (confirmPwdBox2.getText().length() == 0){
          confirmPwdBox1.requestFocus();
          confirmPwdBox1.findFocus();
        }else{
          confirmPwdBox3.requestFocus();
          confirmPwdBox3.findFocus();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    confirmPwdBox3.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (confirmPwdBox3.getText().length() == 0){
          confirmPwdBox2.requestFocus();
          confirmPwdBox2.findFocus();
        }else{
          confirmPwdBox4.requestFocus();
          confirmPwdBox4.findFocus();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    confirmPwdBox4.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (confirmPwdBox4.getText().length() == 0){
          confirmPwdBox3.requestFocus();
          confirmPwdBox3.findFocus();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });


  }

  /**
   * Nothing is unregistered here, so the manager keeps calling this activity while it is paused.
   */
  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registering in onResume rather than onCreate makes this activity the receiver again each
    // time it returns to the foreground.
    if (ipCamClient != null) {
      ipCamClient.setListener(this);
    }
  }

  /**
   * List, action and event callbacks are not used by this screen and do nothing.
   */
  @Override
  public void onListReceived(ArrayList<LanDeviceInfo> arg0) {
  }

  @Override
  public void onActionReceived(ActionData data) {
  }

  /**
   * Command replies arrive here: payload.ints[0] is the command id and becomes msg.what, and
   * payload.bytes becomes "resp". For example, the set-password reply arrives with ints[0] = 33101
   * and reaches the matching case in uiHandler.
   */
  @Override
  public void onAlarmChanged(ActionData arg0) {
    if (arg0 == null) return;
    IntBytePair pair = arg0.payload;
    byte[] data = pair.bytes;
    int[] type = pair.ints;
    String did = arg0.did;
    final Bundle bundle = new Bundle();
    bundle.putString("did", did);
    bundle.putByteArray("resp", data);
    Message msg = uiHandler.obtainMessage();
    msg.what = type[0];
    msg.setData(bundle);
    uiHandler.sendMessage(msg);
  }

  @Override
  public void onEventReceived(ActionData arg0) {
  }

  /**
   * Connection changes arrive here; the status value becomes msg.what and "resp" is null, which
   * uiHandler's status cases never read.
   */
  @Override
  public void onStatusChanged(ActionData arg0) {
    if (arg0 == null) return;
    String did = arg0.did;
    final Bundle bundle = new Bundle();
    bundle.putString("did", did);
    bundle.putByteArray("resp", null);
    Message msg = uiHandler.obtainMessage();
    msg.what = arg0.status;
    msg.setData(bundle);
    uiHandler.sendMessage(msg);
  }

  /**
   * Returns true only for state 2. States 1, 3 and 0 each show a matching toast and return false,
   * and any other value returns false with no message.
   */
  public boolean checkDeviceOnline(Context ctx, HostDevBean dev) {
    if (dev.online == 2) return true;
    if (dev.online == 1) ToastUtil.show(ctx, ctx.getString(R.string.connstus_connecting));
    else if (dev.online == 3) ToastUtil.show(ctx, ctx.getString(R.string.connstus_wrong_password));
    else if (dev.online == 0) ToastUtil.show(ctx, ctx.getString(R.string.connstus_disconnect));
    return false;
  }
}
