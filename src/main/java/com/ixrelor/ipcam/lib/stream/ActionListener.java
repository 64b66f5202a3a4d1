/*
 * Callbacks for camera events: status, alarm, action and generic events each deliver an
 * ActionData, while a LAN scan delivers a device list.
 */
package com.ixrelor.ipcam.lib.stream;

import java.util.ArrayList;

public interface ActionListener {
  void onStatusChanged(ActionData actionData);

  void onAlarmChanged(ActionData actionData);

  void onActionReceived(ActionData actionData);

  void onListReceived(ArrayList<LanDeviceInfo> deviceList);

  void onEventReceived(ActionData actionData);
}
