/*
 * Handles two broadcasts. The repeating "timer" alarm from DPS_Service asks the native layer how
 * long since the server was last seen alive, and deinitializes the session past 40 seconds. Boot
 * completion starts DPS_Service as a foreground service.
 */
package com.torbemex.ppcs_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Alarm_Receiver extends BroadcastReceiver{

	public Alarm_Receiver(){

	}

	@Override
	public void onReceive(Context context, Intent intent){
		Bundle bundle = intent.getExtras();
		if(bundle != null ){
			Object msg = bundle.get("msg");
			if("timer".equals(msg)){
				int[] iParam = new int[1];
				// A return of 0 means success, and in that case the elapsed seconds are in
				// iParam[0].
				if( DPS_API.DPS_GetLastAliveTime(iParam) == 0) {
					Log.d("AiPN", "Timer - DPS_GetLastAliveTime: " + iParam[0] + " sec\n");
					// For example, 41 seconds tears the session down, while 40 leaves it alone.
					if (iParam[0] > 40) {
						DPS_API.DPS_DeInitialize();
					}
				}
			}
		}

		String action = intent.getAction();
		if (action != null) {
			Log.v("Alarm_Receiver", action);

			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				Log.d("AiPN", "Timer - ACTION_BOOT_COMPLETED\n");
				Intent startobserver = new Intent(context, DPS_Service.class);
				// DPS_Service calls startForeground in onStartCommand, which
				// startForegroundService requires.
				androidx.core.content.ContextCompat.startForegroundService(context, startobserver);
			}
		}
	}
}
