/*
 * Handles the alarm broadcasts set up by ReminderBackupService. A broadcast whose extras carry
 * isBackupRequest "true" runs an automatic backup to the cloud and SD card, and posts a backup
 * notification if that succeeds. Any other broadcast builds a due-maintenance summary from
 * Utils.getDueDateReminderMap and posts it as the reminder notification. The notification manager
 * is fetched in onReceive and kept in a field, so onReceive must run before either show method.
 * The backupFreq value and the reminder frequency, shared with the service, decide what each path
 * does.
 */
package com.pelterel.OilChangeSchedulePro.Alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.CMRMainActivity;
import com.pelterel.OilChangeSchedulePro.DB.ManageData;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.Menu.MenuReminder;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver {
	private NotificationManager nm;
	/**
	 * Collects the reminder lines. showReminders only appends to it and tests it for emptiness, so
	 * a notification is built only when at least one line was added.
	 */
	private StringBuilder message = new StringBuilder();
	private String unit;

	/**
	 * The reminder and backup notifications use different ids, so one never replaces the other.
	 * ReminderBackupService and ReminderList clear the reminder notification through
	 * CMR_NOTIFICATION_ID.
	 */
	public static final int CMR_NOTIFICATION_ID = 0;
	public static final int CMR_BACKUPNOTIFICATION_ID = 1;
	private String REMINDER_CHANNEL_ID = "REMINDER_CHANNEL";
	private String BACKUP_CHANNEL_ID = "REMINDER_CHANNEL";
	/**
	 * Used for the stored backup times and the backup notification text. KK gives the hour as 0 to
	 * 11, and a adds the AM/PM marker.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("EEE, MMM. dd yyyy, KK:mm a");

	
	@Override
	public void onReceive(Context context, Intent intent) {

		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle bundle = intent.getExtras();

		// The backup alarm set by ReminderBackupService is the only one carrying this extra. The
		// reminder alarm's intent has no extras, so its bundle is null and it takes the else
		// branch.
		if (bundle != null && bundle.getString("isBackupRequest") != null && bundle.getString("isBackupRequest").equals("true")) {

			// The notification tells of a saved backup, so it is shown only when one was made.
			if (doAutomaticBackup(context)) {
				showAutoBackupReminders(context);
			}
		} else {
			showReminders(context);
		}



	}
	
	private boolean doAutomaticBackup(Context context) {
		boolean saved = false;
    	// A frequency of 0 or less turns off the whole backup, so neither the time preferences nor
    	// any backup are written in that case. True only when both the cloud request and the SD card
    	// backup succeeded.
    	if (getAutoBackUpFreq(context) > 0) {
    		// Saving the last auto-backup time.
    		SharedPreferences mPerferences = context.getSharedPreferences("com.pelterel.OilChangeSchedulePro.DB.ManageData", 0); 
    		SharedPreferences.Editor editor = mPerferences.edit();
    		// The time is stored as a formatted display string, not as milliseconds.
    		editor.putString("lastAutoBackUp", df.format(System.currentTimeMillis()));
    		editor.apply();

    		// Saving the next auto-backup time.
    		int i = getAutoBackUpFreq(context);
    		if (i > 0) {
    			// The 24L makes the product long. With 3 days, 3*24*60*60*1000 = 259,200,000 ms.
    			// In int arithmetic it would overflow from 25 days up.
    			long nextBackUpTime = System.currentTimeMillis() + i*24L*60*60*1000;
    			mPerferences = context.getSharedPreferences("com.pelterel.OilChangeSchedulePro.DB.ManageData", 0); 
    			editor = mPerferences.edit();
    			editor.putString("nextAutoBackUp", df.format(nextBackUpTime));
    			editor.apply();
    		}else {
    			mPerferences = context.getSharedPreferences("com.pelterel.OilChangeSchedulePro.DB.ManageData", 0); 
    			editor = mPerferences.edit();
    			editor.putString("nextAutoBackUp", "Auto Backup Disabled");
    			editor.apply();
    		}

    		Log.d("alarm_receiver", "CMR:Do autobackup on: " + System.currentTimeMillis());

    		// Do automatic cloud backup. 
    		try {
    			// If this throws, saved stays false, so the SD step below can no longer make the
    			// result true.
    			saved = Utils.requestCloudBackup(context);
    			Log.d("alarm_receiver", "CMR:Successed to autobackup on cloud.");
    		} catch (Exception e) {
    			e.printStackTrace();
    			Log.e("alarm_receiver", "CMR:Failed to autobackup on cloud: " + e.getStackTrace());
    		}
    		
    		// Do an automatic SD card backup. 
    		try {
    			// The SD backup still runs after a cloud failure. The result is true only for
    			// cloud true plus SUCCESS_EXTERNAL_SD. If backupDataOnSD throws, the assignment is
    			// skipped and saved keeps the cloud result.
    			saved = ManageData.SUCCESS_EXTERNAL_SD.equals(ManageData.backupDataOnSD(context, CMRMainActivity.IS_PAID, true)) && saved;
    		} catch (Exception e) {
    			e.printStackTrace();
    			Log.e("alarm_receiver", "Failed to autobackup on SD card: " + e.getStackTrace());
    		}
    	}
		return saved;
	}
	
	/**
	 * Reads backupFreq, a day count stored as a string. A missing value gives "3" and an
	 * unparsable one falls back to 3. Zero or negative numbers are returned as they are. This uses
	 * the same key, default and fallback as ReminderBackupService.getAutoBackUpFreq.
	 */
	public int getAutoBackUpFreq(Context context) {
		SharedPreferences mPerferences = context.getSharedPreferences("com.pelterel.OilChangeSchedulePro.DB.ManageData", 0); 
		String i_String = mPerferences.getString("backupFreq", "3");
		int autoBackUpFreq;
		try{
			autoBackUpFreq = Integer.parseInt(i_String);
		}catch (Exception e) {
			autoBackUpFreq = 3;
		}
		return autoBackUpFreq;
	}

	/**
	 * Check if there are due date reminders and send out a notification. 
	 */
	private void showReminders(Context context) {
		Log.d("alarm_receiver", "CMR:Show reminder on: " + System.currentTimeMillis());
		
		// The "none" setting clears any reminder notification still showing and stops before any
		// message is built.
		String freq = MenuReminder.getReminderFreq(context);
		if(freq.equalsIgnoreCase("none")) {
			nm.cancel(CMR_NOTIFICATION_ID);
			return;
		}
		
		unit = MenuGeneralSettings.getDistUnit(context);

		// Maps car name to reminder name to a two-element list. Index 0 is days left and index 1
		// is distance left. Either entry may be null and is then skipped. Above 0 reads as due,
		// and 0 or below as overdue.
		Map<String, Map<String, List<Integer>>> reminderMap = Utils.getDueDateReminderMap(context);
		// This counts lines, not reminder names: one reminder can add both a days line and a
		// distance line.
		int reminderCount = 0;
		if(!reminderMap.isEmpty()) {
			for (String carName : reminderMap.keySet()) {
				for (List<Integer> reminders : reminderMap.get(carName).values()) {
					// Example: one reminder with both values plus one with only days gives 3.
					reminderCount += (reminders.get(0) != null ? 1 : 0) + (reminders.get(1) != null ? 1 : 0);
				}
			}
		}
		
		if(!reminderMap.isEmpty()) {
			int count = 0;
			for (String carName : reminderMap.keySet()) {
				Map<String, List<Integer>> reminderForCar = reminderMap.get(carName);
				for (String reminderName : reminderForCar.keySet()) {
					// With more than 4 lines, at most 3 lines are kept so there is room for
					// the "more" summary; otherwise up to 4 lines are shown.
					if (reminderCount > 4 && count >= 3)
						break;
					List<Integer> reminders = reminderForCar.get(reminderName);
					// The count < 4 guard caps the output at 4 lines when reminderCount is 4 or
					// less. With 7 lines, the breaks stop after 3.
					if (reminders.get(0) != null && count < 4) {
						String text = reminders.get(0) > 0 ? " due in " : " overdue for ";
						message.append(carName).append(": ").append(reminderName)
						.append(text).append(Math.abs(reminders.get(0)))
						.append("d.\n");
						count++;
					}
					if (reminderCount > 4 && count >= 3)
						break;
					if (reminders.get(1) != null && count < 4) {
						String text = reminders.get(1) > 0 ? " due in " : " overdue for ";
						message.append(carName).append(": ").append(reminderName)
						.append(text).append(Utils.toFormatedInt(Utils.toDisplayDist(Math.abs(reminders.get(1)), context)))
						.append(unit).append(".\n");
						count++;	
					}
				}
			}
			if (reminderCount > 4) {
				// Example: 7 lines give "4 more maintenances are due".
				message.append(reminderCount - 3).append(" more maintenances are due. Click to view...");
			}
		}
		
		if(!message.toString().equals("")) {
			// The notification is built and posted only on API 26 and above, because
			// Notification.Builder with a channel id exists only there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				createNotificationChannel(context, REMINDER_CHANNEL_ID);

				RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);
				notificationLayout.setImageViewResource(R.id.image, R.drawable.icon);
				notificationLayout.setTextViewText(R.id.text, message.toString());

				// This extra tells ReminderList it was opened from the notification. Its back
				// button then opens the main activity and clears this notification.
				Intent intent = new Intent(context, ReminderList.class);
				intent.putExtra("fromNotification", "true");

				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
						intent, 0);

				// setOnlyAlertOnce stops later alarms from sounding again while this notification
				// is still showing under the same id.
				Notification notification = new Notification.Builder(context, REMINDER_CHANNEL_ID)
						.setSmallIcon(R.drawable.icon)
						.setWhen(System.currentTimeMillis())
						.setCustomContentView(notificationLayout)
						.setContentIntent(pendingIntent)
						.setOnlyAlertOnce(true)
						.build();
				nm.notify(CMR_NOTIFICATION_ID, notification);

			}
		}

	}

	/**
	 * Registers the channel under the given id, with name and description both taken from the
	 * due_date_reminder string. Creating an existing channel again with the same values has no
	 * effect, so this can run before every notify.
	 */
	private void createNotificationChannel(Context context, String channelId) {
		// Create the NotificationChannel, only on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getString(R.string.due_date_reminder);
			String description = context.getString(R.string.due_date_reminder);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, name, importance);
			channel.setDescription(description);
			// Register the channel with the system
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Show an autobackup notification to let the user know their data has been backed up.
	 */
	private void showAutoBackupReminders(Context context) {
		// Called only after doAutomaticBackup returned true. Request code 1 keeps this
		// PendingIntent apart from the reminder's code 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel(context, BACKUP_CHANNEL_ID);

			RemoteViews notificationLayout =
					new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout_auto_backup);
			notificationLayout.setImageViewResource(R.id.image, R.drawable.icon);
			notificationLayout.setTextViewText(R.id.contentText, "Data/Preferences were automatically saved to SD card and cloud server on " + df.format(System.currentTimeMillis()));

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
					new Intent(context, ManageData.class), 0);

			// setAutoCancel makes this notification, unlike the reminder one, disappear when
			// tapped.
			Notification notification = new Notification.Builder(context, REMINDER_CHANNEL_ID)
					.setSmallIcon(R.drawable.icon)
					.setWhen(System.currentTimeMillis())
					.setCustomContentView(notificationLayout)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.setOnlyAlertOnce(true)
					.build();
			nm.notify(CMR_BACKUPNOTIFICATION_ID, notification);

		}
	}

}
