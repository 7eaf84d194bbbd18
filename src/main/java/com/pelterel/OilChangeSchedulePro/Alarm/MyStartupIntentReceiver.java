/*
 * On the broadcast it is registered for (the log calls it boot complete), starts
 * ReminderBackupService with isForDataBackup and isForReminder both set, so the service sets up
 * the backup and reminder alarms again; nothing is started when the background-service setting is
 * off.
 */
package com.pelterel.OilChangeSchedulePro.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;

/**
 * Intent receiver that starts ReminderBackupService so that it
 * schedules the reminder and backup alarms.
 */
public class MyStartupIntentReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d("alarm_receiver", "CMR:received boot complete request to start service: " + System.currentTimeMillis());
    	
    	if (MenuGeneralSettings.getBackgroundServiceEnabled(context)) {
    		Intent service = new Intent(context, ReminderBackupService.class); 
    		service.setAction("com.pelterel.StartupService");
    		service.putExtra("isForDataBackup", "true");
    		service.putExtra("isForReminder", "true");
    		// If starting the service fails, the exception is only logged and no alarm is set.
    		try {
    			context.startService(service);
    			
    		}catch (Exception e) {
    			Log.d("startup-exception", " Exception " + e.getCause());
    		}
    	}
    }
}
