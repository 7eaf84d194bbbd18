/*
 * Checks the reminder and backup features against a real database. Each test seeds two cars
 * through DBAdapter and may add maintenance records. It closes the connection, then runs a screen,
 * receiver or service. Results are read from views, the notification and alarm managers, service
 * intents and shared preferences. Several tests change a preference and run the same component
 * again to show the opposite case, so the order of steps inside a test matters.
 */
package com.pelterel.OilChangeSchedulePro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.Alarm.AlarmReceiver;
import com.pelterel.OilChangeSchedulePro.Alarm.MyStartupIntentReceiver;
import com.pelterel.OilChangeSchedulePro.Alarm.ReminderBackupService;
import com.pelterel.OilChangeSchedulePro.Alarm.ReminderList;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.DB.ManageData;
import com.pelterel.OilChangeSchedulePro.Maintenance.ShowMaintenanceView;
import com.pelterel.OilChangeSchedulePro.Menu.MenuDisplay;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.Menu.MenuReminder;
import com.pelterel.OilChangeSchedulePro.object.MPG;
import com.pelterel.OilChangeSchedulePro.object.MaintenanceRecord;
import com.pelterel.OilChangeSchedulePro.utils.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000, used both to build due dates and to compare
     * alarm intervals.
     */
    static final long DAY = 86400000L;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured once per test instance, and JUnit creates a new instance for each test, so every
     * due date in a test is measured from the same moment.
     */
    private final long now = System.currentTimeMillis();
    private DBAdapter db;
    private long civic, golf;

    @Before
    public void seed() {
        // Runs before every test and leaves the connection open; tests that need no records close
        // it at once, and dueItems closes it after adding its rows.
        db = new DBAdapter(app);
        db.open();
        civic = db.insertCar("Civic", "Honda", 30);
        golf = db.insertCar("Golf", "Volkswagen", 20);
    }

    /** The Civic's oil change is due in 3 days and its tires in 60; the Golf's tires in 1 day. */
    private void dueItems() {
        int oil = db.getMaintenanceNameId("Oil Change"), tires = db.getMaintenanceNameId("Tire Rotation");
        // Each date starts from now, moves back by the constant, then forward by the wanted days
        // plus one hour, giving the offsets in the comment above; the extra hour keeps the due
        // moment off an exact day boundary from now.
        db.addMaintenanceRecord(new MaintenanceRecord(oil, (int) civic, now - 10519372800L + 3 * DAY + 3600000, 10000, 0, ""));
        db.addMaintenanceRecord(new MaintenanceRecord(tires, (int) civic, now - 31558118400L + 60 * DAY + 3600000, 10000, 0, ""));
        db.addMaintenanceRecord(new MaintenanceRecord(tires, (int) golf, now - 31558118400L + DAY + 3600000, 10000, 0, ""));
        db.close();
    }

    /**
     * Flattens one reminder row into text: the row is a LinearLayout of line layouts holding only
     * TextViews, whose texts are joined with a space after each. Any other view shape makes a cast
     * fail, which fails the test.
     */
    private static String rowText(View row) {
        StringBuilder sb = new StringBuilder();
        LinearLayout layout = (LinearLayout) row;
        for (int i = 0; i < layout.getChildCount(); i++) {
            LinearLayout line = (LinearLayout) layout.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                sb.append(((TextView) line.getChildAt(j)).getText()).append(' ');
            }
        }
        return sb.toString();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theListShowsWhatIsDueWithinAWeekFilteredByCar() {
        dueItems();
        // setup() takes the activity through create, start and resume, so the list is filled
        // before it is read.
        ReminderList list = Robolectric.buildActivity(ReminderList.class).setup().get();
        LinearLayout rows = list.findViewById(R.id.reminderView);
        // Only the two items due within the week appear; the 60-day tire rotation is left out,
        // which the check for "60" below confirms.
        assertEquals(2, rows.getChildCount());
        String all = rowText(rows.getChildAt(0)) + rowText(rows.getChildAt(1));
        assertTrue(all, all.contains("Civic Oil Change") && all.contains("Due in: 3 days"));
        assertTrue(all, all.contains("Golf Tire Rotation") && all.contains("Due in: 1 days"));
        assertFalse(all, all.contains("60"));

        Spinner cars = list.findViewById(R.id.carSpinner);
        for (int i = 0; i < cars.getCount(); i++) {
            if ("Golf".equals(cars.getItemAtPosition(i))) {
                cars.setSelection(i);
            }
        }
        // The spinner's selection callback arrives through the main looper, so the list is only
        // rebuilt for Golf once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getChildCount());
        assertTrue(rowText(rows.getChildAt(0)).contains("Golf Tire Rotation"));
    }

    @Test
    public void withNothingDueTheListCloses() {
        db.close();
        // Only create() runs: with no maintenance records the activity finishes itself while being
        // created.
        ReminderList list = Robolectric.buildActivity(ReminderList.class).create().get();
        assertTrue(list.isFinishing());
    }

    @Test
    public void theNotificationListsTheDueItemsAndOpensTheList() {
        dueItems();
        // The receiver is called directly with an intent that has no backup extra, so it takes the
        // reminder path.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));

        Notification notification = shadowOf(notifications()).getNotification(AlarmReceiver.CMR_NOTIFICATION_ID);
        // contentView is a RemoteViews; apply inflates it into a real view so its text can be
        // read.
        View content = notification.contentView.apply(app, null);
        String text = ((TextView) content.findViewById(R.id.text)).getText().toString();
        assertTrue(text, text.contains("Civic: Oil Change due in 3d."));
        assertTrue(text, text.contains("Golf: Tire Rotation due in 1d."));
        assertFalse(text, text.contains("60d"));
        // The PendingIntent's saved intent shows where a tap leads: the reminder list, with
        // fromNotification passed as the string "true".
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ReminderList.class.getName(), opens.getComponent().getClassName());
        assertEquals("true", opens.getStringExtra("fromNotification"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reminderFreq", "none").commit();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        // A notification was posted under this id above, so null here shows that "none" removes it
        // rather than only posting nothing new.
        assertNull(shadowOf(notifications()).getNotification(AlarmReceiver.CMR_NOTIFICATION_ID));
    }

    @Test
    public void theServiceSchedulesTheReminderAtTheChosenFrequencyAndNoneCancelsIt() {
        db.close();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reminderFreq", "lessfreq").commit();
        Intent start = new Intent(app, ReminderBackupService.class).putExtra("isForReminder", "true");
        Robolectric.buildService(ReminderBackupService.class, start).create().startCommand(0, 1);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The "lessfreq" setting gives one repeating alarm of 7 × DAY = 604800000 ms.
        assertEquals(7 * DAY, scheduled.get(0).getIntervalMs());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reminderFreq", "none").commit();
        Robolectric.buildService(ReminderBackupService.class, start).create().startCommand(0, 2);
        // Starting again with "none" leaves no alarm at all, so the earlier one is canceled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // The backup path is chosen by a different string extra; with backupFreq not yet set, its
        // alarm repeats every 3 × DAY.
        Intent backup = new Intent(app, ReminderBackupService.class).putExtra("isForDataBackup", "true");
        Robolectric.buildService(ReminderBackupService.class, backup).create().startCommand(0, 3);
        ShadowAlarmManager.ScheduledAlarm backupAlarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(3 * DAY, backupAlarm.getIntervalMs());
        // The alarm's PendingIntent carries isBackupRequest, the extra that sends AlarmReceiver
        // down the backup path tested below.
        Intent fires = shadowOf(backupAlarm.operation).getSavedIntent();
        assertEquals("true", fires.getStringExtra("isBackupRequest"));

        // backupFreq lives in the preferences file named after ManageData, not in the default
        // preferences; "0" cancels the backup alarm.
        app.getSharedPreferences(ManageData.class.getName(), 0).edit().putString("backupFreq", "0").commit();
        Robolectric.buildService(ReminderBackupService.class, backup).create().startCommand(0, 4);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aBackupRequestRecordsTheTimesAndWritesTheBackupFile() throws Exception {
        db.close();
        // pathToUse is static and so outlives a single test; clearing it keeps an earlier test's
        // value out.
        ReflectionHelpers.setStaticField(ManageData.class, "pathToUse", null);
        android.content.SharedPreferences prefs = app.getSharedPreferences(ManageData.class.getName(), 0);
        Intent request = new Intent(app, AlarmReceiver.class).putExtra("isBackupRequest", "true");
        // With this file deleted, the first request ends with lastBackUp set to "failed".
        AndroidData.databaseOf(app.getPackageName()).delete();
        new AlarmReceiver().onReceive(app, request);
        assertEquals("failed", prefs.getString("lastBackUp", null));
        prefs.edit().putString("backupFreq", "0").commit();
        File appDb = AndroidData.placeDatabase(app);
        new AlarmReceiver().onReceive(app, request);
        // Even with a database in place, backupFreq "0" still records "failed" and posts no
        // completion notification.
        assertEquals("failed", prefs.getString("lastBackUp", null));
        assertNull(shadowOf(notifications()).getNotification(AlarmReceiver.CMR_BACKUPNOTIFICATION_ID));

        // Any other frequency lets the same request copy the database, record the last and next
        // automatic backup times and mark lastBackUp with " (auto)".
        prefs.edit().putString("backupFreq", "3").commit();
        new AlarmReceiver().onReceive(app, request);

        File backup = new File(FileUtil.getBackupPath(app), "Car-Maintenance-Reminder-Backup.db");
        assertTrue(backup.exists());
        assertEquals(appDb.length(), backup.length());
        assertNotNull(prefs.getString("lastAutoBackUp", null));
        assertNotNull(prefs.getString("nextAutoBackUp", null));
        assertTrue(prefs.getString("lastBackUp", "").endsWith(" (auto)"));
        Notification done = shadowOf(notifications()).getNotification(AlarmReceiver.CMR_BACKUPNOTIFICATION_ID);
        assertEquals(ManageData.class.getName(),
                shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theBootReceiverStartsTheServiceOnlyWhenTheSettingIsOn() {
        db.close();
        // background_service has never been set here, yet the service starts, so the setting
        // counts as on by default.
        new MyStartupIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedService removes the intent it returns, so the null check below sees only
        // starts made after this point.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReminderBackupService.class.getName(), service.getComponent().getClassName());
        assertEquals("true", service.getStringExtra("isForReminder"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("background_service", false).commit();
        new MyStartupIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theSettingsScreensChangeUnitsServiceTabsAndReminders() {
        db.addMPG(new MPG(civic, now - DAY, 0, 0, 10000, 4, "", ""));
        db.close();
        MenuGeneralSettings general = Robolectric.buildActivity(MenuGeneralSettings.class).setup().get();
        ((ListPreference) general.findPreference("distUnit")).setValue("km");
        CheckBoxPreference service = (CheckBoxPreference) general.findPreference("background_service");
        // Calls the listener as if the box were unchecked; it returns true so the change is kept,
        // and it stops the background service.
        assertTrue(service.getOnPreferenceChangeListener().onPreferenceChange(service, false));
        assertEquals(ReminderBackupService.class.getName(),
                shadowOf(general).getNextStoppedService().getComponent().getClassName());

        ShowMaintenanceView view = Robolectric.buildActivity(ShowMaintenanceView.class,
                new Intent(app, ShowMaintenanceView.class).putExtra("id", civic)).setup().get();
        // 10000 miles at 1.609344 km per mile is 16093.44 km, shown as a whole number with a
        // grouping comma.
        assertEquals("16,093 km", ((TextView) view.findViewById(R.id.recentMileageTV)).getText().toString());

        MenuDisplay display = Robolectric.buildActivity(MenuDisplay.class).setup().get();
        assertEquals(16, ((PreferenceCategory) display.findPreference("displayMaintenance")).getPreferenceCount());
        ((CheckBoxPreference) display.findPreference("Add")).setChecked(false);
        Robolectric.buildActivity(CMRMainActivity.class).setup();
        assertEquals(2, CMRMainActivityTest.tabs().size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("background_service", true).commit();
        MenuReminder reminder = Robolectric.buildActivity(MenuReminder.class).setup().get();
        assertEquals(16, ((PreferenceCategory) reminder.findPreference("showReminderSettings")).getPreferenceCount());
        android.preference.Preference freq = reminder.findPreference("reminderFreq");
        assertTrue(freq.getOnPreferenceChangeListener().onPreferenceChange(freq, "infreq"));
        Intent restart = null;
        // The listener may start more than one service intent; draining the queue keeps only the
        // last, which must be the reminder restart.
        for (Intent next; (next = shadowOf(reminder).getNextStartedService()) != null; ) {
            restart = next;
        }
        assertEquals("true", restart.getStringExtra("isForReminder"));
        // The restart asks for reminders and explicitly not for data backup, both passed as
        // strings.
        assertEquals("false", restart.getStringExtra("isForDataBackup"));
    }
}
