/*
 * Runs as a started service that turns the saved reminder frequency and backup frequency into
 * repeating AlarmManager alarms aimed at AlarmReceiver. Each start goes through handleCommand,
 * which reads the isForDataBackup and isForReminder extras and sets or cancels only the alarms
 * asked for. The two alarms use PendingIntents with request codes 1 and 0, which keeps them apart.
 * The same PendingIntents are rebuilt to cancel them.
 */
package com.pelterel.OilChangeSchedulePro.Alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.pelterel.OilChangeSchedulePro.Menu.MenuReminder;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

public class ReminderBackupService extends Service {
	
	/**
	 * Refers to the service itself and is used for the reminder-frequency and notification
	 * lookups.
	 */
	private Context context = this;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("alarm_receiver", "CMR:onBind reminder/backup service: " + System.currentTimeMillis());
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("alarm_receiver", "CMR:onCreate reminder/backup service: " + System.currentTimeMillis());
	}

	@Override
	public void onDestroy() {
		Log.d("alarm_receiver", "CMR:onDestroy reminder/backup service: " + System.currentTimeMillis());
		
		super.onDestroy();
	}
	
	

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("alarm_receiver", "CMR:onStart reminder/backup service: " + System.currentTimeMillis());
		handleCommand(intent);
	}

	/**
	 * Overriding this without calling super stops the framework from also routing the start
	 * through onStart, so handleCommand runs once per start.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("alarm_receiver", "CMR:onStartCommand reminder/backup service: " + System.currentTimeMillis());
		handleCommand(intent);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}
	
	public void handleCommand(Intent intent) {
		Log.d("alarm_receiver", "CMR:handleCommand reminder/backup service: " + System.currentTimeMillis());
		
		// If neither reminder nor backup is set, stop this service; the branches below still run,
		// so the alarms set earlier are cancelled.
		if (MenuReminder.getReminderFreq(context).equalsIgnoreCase("none") && getAutoBackUpFreq() == 0) {
			this.stopSelf();
		}
		
		Bundle bundle = null;
		// After a START_STICKY restart the intent is null. Both flags then stay false, so no alarm
		// is set or cancelled.
		if(intent != null)
			bundle = intent.getExtras();
		
		boolean isForDataBackup = false, isForReminder = false;
		if (bundle != null) {
			String requestString = bundle.getString("isForDataBackup");
			// A flag is true only for the string "true", in any letter case. A missing or empty
			// extra leaves it false.
			isForDataBackup = !Utils.isEmptyString(requestString) && requestString.equalsIgnoreCase("true");
			requestString = bundle.getString("isForReminder");
			isForReminder = !Utils.isEmptyString(requestString) && requestString.equalsIgnoreCase("true");
		}
		
		Log.d("alarm_receiver", "CMR:isForBackup: " + isForDataBackup + "; isForReminder:" + isForReminder);
		
		if (isForDataBackup) {
			setBackupAlarm();
		}
		
		if (isForReminder) {
			setReminderAlarm();
		}
	}
	
	/**
	 * Set the auto-backup alarm to show the auto-backup notification. 
	 */
	private boolean setBackupAlarm() {
		Log.d("alarm_receiver", "CMR:Set backup alarm on: " + System.currentTimeMillis());
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("isBackupRequest", "true");
		// The second parameter must be different from the reminder alarm. 
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
		
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		
		int backUpFrequencyNum = getAutoBackUpFreq();
		// Example: a frequency of 3 gives 259,200,000 ms, so the first backup fires 3 days from
		// now and then every 3 days.
		long interval = backUpFrequencyNum * 24L * 60 * 60 * 1000;
		if(backUpFrequencyNum > 0) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+interval, 
					interval, pIntent);
			return true;
		}else {
			// An equal PendingIntent matches the alarm set earlier, so this removes it.
			// pIntent.cancel also invalidates the PendingIntent itself.
			am.cancel(pIntent);
			pIntent.cancel();
			return false;
		} 
	}
	
	/**
	 * Set the reminder alarm to show the reminder notification for upcoming maintenance. 
	 */
	private boolean setReminderAlarm() {
		Log.d("alarm_receiver", "CMR:Set reminder alarm on: " + System.currentTimeMillis());
		// This intent has no extras, so AlarmReceiver takes the reminder path. Setting an alarm
		// with an equal PendingIntent replaces the earlier one, so changing the frequency does not
		// stack alarms.
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, 
				new Intent(this, AlarmReceiver.class), 0);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// For freq, lessfreq and infreq, the first trigger comes half a repeat interval after now:
		// 12 of 24 hours, 84 of 168 hours, and 1314921600 of 2629843200 ms. A value that matches
		// no branch sets nothing and still returns true.
		if(MenuReminder.getReminderFreq(context).equalsIgnoreCase("veryfreq")) {
			// First trigger after a 1000 millis delay.
			am.setRepeating(AlarmManager.RTC_WAKEUP, 
					System.currentTimeMillis()+1000, 1000 * 3600, pIntent);
		}else if(MenuReminder.getReminderFreq(context).equalsIgnoreCase("freq")) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, 
					System.currentTimeMillis()+1000 * 3600*12, 1000 * 3600*24, pIntent);
		}else if(MenuReminder.getReminderFreq(context).equalsIgnoreCase("lessfreq")) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, 
					System.currentTimeMillis()+1000 * 3600*84, 1000 * 3600*24*7, pIntent);
		}else if(MenuReminder.getReminderFreq(context).equalsIgnoreCase("infreq")) {
			// Cancel the current existing reminder/notification if the frequency is 
			// set to infrequent. 
			cancelCurrentNotificaton();
			am.setRepeating(AlarmManager.RTC_WAKEUP, 
					System.currentTimeMillis()+1314921600L, 2629843200L, pIntent);
		// If the freq is set to none, no reminder notification is desired. We cancel any 
		// existing ones. 
		}else if(MenuReminder.getReminderFreq(context).equalsIgnoreCase("none")) {
			cancelCurrentNotificaton();
			am.cancel(pIntent);
			pIntent.cancel();
			return false;
		}
		return true;
	}
	
	/**
	 * Only the reminder notification is cleared; the backup notification uses a different id.
	 */
	private void cancelCurrentNotificaton() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(AlarmReceiver.CMR_NOTIFICATION_ID);
	}
	
	/**
	 * A value of 0 or less makes setBackupAlarm cancel the backup alarm.
	 */
	public int getAutoBackUpFreq() {
		SharedPreferences mPerferences = getSharedPreferences("com.pelterel.OilChangeSchedulePro.DB.ManageData", 0);
		String i_String = mPerferences.getString("backupFreq", "3");
		int autoBackUpFreq;
		try{
			autoBackUpFreq = Integer.parseInt(i_String);
		}catch (Exception e) {
			autoBackUpFreq = 3;
		}
		return autoBackUpFreq;
	}
}
