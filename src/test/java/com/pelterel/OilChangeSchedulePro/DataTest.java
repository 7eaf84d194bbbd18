/*
 * Drives the data-management screens under Robolectric against the app's SQLite database through
 * DBAdapter. Each test starts from one seeded car with one oil-change record and one fill-up. It
 * then clicks through Manage Data, the folder chooser, the email, feedback and About screens and
 * the backup agent, and checks the written files, preferences, toasts and started intents.
 * AsyncTask work runs inline unless a test swaps the executor, and the static paid flag is put
 * back to false after every test. The last test builds a version 7 schema by hand and checks what
 * the upgrade to version 8 keeps.
 */
package com.pelterel.OilChangeSchedulePro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.DB.ManageData;
import com.pelterel.OilChangeSchedulePro.DB.MyBackupAgent;
import com.pelterel.OilChangeSchedulePro.Email.EmailBackUp;
import com.pelterel.OilChangeSchedulePro.Email.Feedback;
import com.pelterel.OilChangeSchedulePro.FileChooser.FileDialogWithDirectories;
import com.pelterel.OilChangeSchedulePro.object.Car;
import com.pelterel.OilChangeSchedulePro.object.MPG;
import com.pelterel.OilChangeSchedulePro.object.Maintenance;
import com.pelterel.OilChangeSchedulePro.object.MaintenanceRecord;
import com.pelterel.lib.utils.BaseFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * Application context used for the database, the external files folder and every preferences
     * lookup in these tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private DBAdapter db;
    /**
     * Row id of the seeded car, narrowed to int where MaintenanceRecord needs it.
     */
    private long car;
    /**
     * Folder that the chooser flow hands back to Manage Data; the backup and CSV tests expect
     * their output files here.
     */
    private File folder;

    @Before
    public void seed() {
        // Makes AsyncTask work run synchronously on the calling thread, so an export started by a
        // click has finished before the assertions read the file; the import test replaces this
        // with a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DBAdapter(app);
        db.open();
        // The third argument is the car's daily mileage; the upgrade test reads the same 30 back
        // through getDailyMile.
        car = db.insertCar("Civic", "Honda", 30);
        // Oil change on day 1000 after the epoch (1000 × 86400000 = 86400000000 ms) at 12000 miles
        // with cost 40; the CSV test looks for exactly these values.
        db.addMaintenanceRecord(new MaintenanceRecord(db.getMaintenanceNameId("Oil Change"), (int) car, 1000L * 86400000L, 12000, 40, "synthetic"));
        // Fill-up one day later at 12300 miles: price 3.5, volume 10, full fill (0), grade "87",
        // note "first"; its date appears as 86486400000 in the CSV.
        db.addMPG(new MPG(car, 1001L * 86400000L, 3.5, 10, 12300, 0, "87", "first"));
        // Closed so that each activity under test opens the database on its own; tests that read
        // rows back reopen this adapter.
        db.close();
        folder = new File(app.getExternalFilesDir(null), "chosen");
        // Created up front so that the path returned by the chooser points at an existing
        // directory.
        folder.mkdirs();
    }

    @After
    public void free() {
        // IS_PAID is static and would otherwise carry the paid edition into later tests in the
        // same JVM.
        CMRMainActivity.IS_PAID = false;
        // Restores the default AsyncTask executor, so the inline or queued executor set by one
        // test does not reach the next.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Presses the positive button of the most recent dialog, then drains the main looper so that
     * work posted from the click (export, clear, import) runs before the caller asserts; a dialog
     * must already be showing.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Manage Data and chooses the folder through the folder dialog, as the user does. */
    private ManageData manageDataOnTheChosenFolder() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are live before the clicks.
        ActivityController<ManageData> controller = Robolectric.buildActivity(ManageData.class).setup();
        ManageData manage = controller.get();
        manage.findViewById(R.id.directory_button).performClick();
        // The chooser is captured as a started-for-result intent instead of being run, so the test
        // can answer it directly.
        Intent chooser = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(FileDialogWithDirectories.class.getName(), chooser.getComponent().getClassName());
        // The chooser must be opened in directory mode, or it could not return a folder.
        assertTrue(chooser.getBooleanExtra("CAN_SELECT_DIR", false));
        // Feeds the folder path back under "RESULT_PATH", the extra that FileDialogWithDirectories
        // sets when a folder is picked.
        shadowOf(manage).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH", folder.getAbsolutePath()));
        // A pause and resume cycle follows the result; the button text is checked only after it.
        controller.pause().resume();
        assertEquals(folder.getAbsolutePath(), ((Button) manage.findViewById(R.id.directory_button)).getText().toString());
        return manage;
    }

    @Test
    public void theBackupWritesTheDatabaseToTheChosenFolderAndShowsTheTime() throws Exception {
        // Keeps the database file that the backup must copy, so the bytes can be compared
        // afterwards.
        File appDb = AndroidData.placeDatabase(app);
        ManageData manage = manageDataOnTheChosenFolder();
        manage.findViewById(R.id.exportdbtosdbutton).performClick();
        // The export runs only after the confirmation dialog is accepted.
        confirm();

        // Fixed backup file name; the paid import test reads a backup under the same name.
        File backup = new File(folder, "Car-Maintenance-Reminder-Backup.db");
        // The backup must be a byte-for-byte copy of the app database.
        assertArrayEquals(Files.readAllBytes(appDb.toPath()), Files.readAllBytes(backup.toPath()));
        assertEquals(backup.getPath(), ((TextView) manage.findViewById(R.id.backupLocationTV)).getText().toString());
        // The last-backup text must be a three-letter weekday, a three-letter month with a period,
        // a two-digit day, a four-digit year and a 12-hour time with AM or PM.
        assertTrue(((TextView) manage.findViewById(R.id.lastBackupTV)).getText().toString().matches("\\w{3}, \\w{3}\\. \\d\\d \\d{4}, \\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void theCsvHoldsTheDueServicesTheRecordsAndTheFills() throws Exception {
        ManageData manage = manageDataOnTheChosenFolder();
        manage.findViewById(R.id.exportdbtosdcsvbutton).performClick();
        confirm();

        List<String> lines = Files.readAllLines(new File(folder, "Car-Maintenance-Reminder-Data.csv").toPath(), StandardCharsets.UTF_8);
        // Joined so that each contains check can span rows and a failing assertion prints the
        // whole CSV.
        String csv = String.join("\n", lines);
        assertTrue(csv.contains("SERVICE NEEDED SOON"));
        // In the due section the Oil Change entry for the car is followed by a minus sign, because
        // the only record is from day 1000, long before any interval would end.
        assertTrue(csv, csv.contains("\"Civic\",\"Oil Change\",\"-"));
        assertTrue(csv.contains("MAINTENANCE RECORDS"));
        // Record row: car, make, item, mileage, cost, note, then "4" and "5,000", which are the
        // item's default month and mile intervals (MaintenanceTest reads the same 4 and 5000), and
        // last the date in ms.
        assertTrue(csv, csv.contains("\"Civic\",\"Honda\",\"Oil Change\",\"12000.0\",\"40.0\",\"synthetic\",\"4\",\"5,000\",\"86400000000\""));
        assertTrue(csv.contains("FILLUP RECORDS"));
        // Fill row: odometer, volume, price, grade, note, two "n" columns and the date in ms, with
        // the numbers written as doubles.
        assertTrue(csv, csv.contains("\"Civic\",\"Honda\",\"12300.0\",\"10.0\",\"3.5\",\"87\",\"first\",\"n\",\"n\",\"86486400000\""));
        // The CSV location label joins folder and file name with "/".
        assertEquals(folder + "/Car-Maintenance-Reminder-Data.csv", ((TextView) manage.findViewById(R.id.backupLocationCsvTV)).getText().toString());
    }

    @Test
    public void clearingEmptiesTheTables() {
        // No folder is chosen here, because clearing works without one.
        ManageData manage = Robolectric.buildActivity(ManageData.class).setup().get();
        manage.findViewById(R.id.cleardbutton).performClick();
        confirm();

        // Reopens the seed adapter that was closed in seed().
        db.open();
        assertTrue(db.getAllCars().isEmpty());
        // Item names are removed as well, not only the car, record and fill rows.
        assertTrue(db.getAllMName().isEmpty());
        assertEquals(0, db.getAllMpgRecords().getCount());
        assertEquals(0, db.getAllMaintenanceRecord().getCount());
        // After clearing, Manage Data starts the main screen.
        assertEquals(CMRMainActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFreeEditionRefusesImportEmailAndCloudBackup() {
        ManageData manage = Robolectric.buildActivity(ManageData.class).setup().get();
        manage.findViewById(R.id.importdbfromsdbutton).performClick();
        assertEquals("Database import is only available in the PRO version!", ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.emailbackup).performClick();
        assertEquals("Emailing CSV is only available in the PRO version!", ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.manualSaveOnCloudbutton).performClick();
        assertEquals("Please upgrade to PRO to unlock the full access to cloud backup!", ShadowToast.getTextOfLatestToast());

        // None of the three refused actions may open a dialog, start an activity or store a
        // scheduled cloud-backup stamp.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(manage).getNextStartedActivity());
        assertNull(app.getSharedPreferences(ManageData.class.getName(), 0).getString("lastScheduledManualCloudBackUp", null));
    }

    @Test
    public void thePaidEditionImportsTheBackupAndRequestsTheCloudBackup() throws Exception {
        CMRMainActivity.IS_PAID = true;
        // The import writes into the database path for the paid package name. That file is deleted
        // first, so the byte comparison below shows that the import wrote it.
        File proDb = AndroidData.databaseOf("com.pelterel.OilChangeSchedulePro");
        proDb.delete();
        // The parent directory is created so that the import has a place to write the database
        // file.
        proDb.getParentFile().mkdirs();
        // The backup to import is a copy of the app's current database, which holds the seeded
        // data.
        BaseFileUtil.copyFile(app.getDatabasePath("oilChange.db"), new File(folder, "Car-Maintenance-Reminder-Backup.db"));
        ManageData manage = manageDataOnTheChosenFolder();

        List<Runnable> background = new java.util.ArrayList<>();
        // Background tasks are queued instead of run, so the test can check that nothing is
        // started until the import task itself has run.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Drops the chooser intent queued earlier, so the next checks see only what the import
        // starts.
        shadowOf(manage).clearNextStartedActivities();
        manage.findViewById(R.id.importdbfromsdbutton).performClick();
        confirm();
        // Confirming alone must not return to the main screen; that happens only after the
        // background import.
        assertNull(shadowOf(manage).getNextStartedActivity());
        // The first queued task is the import; idling afterwards lets its main-thread completion
        // run.
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(Files.readAllBytes(new File(folder, "Car-Maintenance-Reminder-Backup.db").toPath()),
                Files.readAllBytes(proDb.toPath()));
        SharedPreferences prefs = app.getSharedPreferences(ManageData.class.getName(), 0);
        // A successful import records a "lastImport" entry in Manage Data's own preferences.
        assertTrue(prefs.contains("lastImport"));
        assertEquals(CMRMainActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());

        manage.findViewById(R.id.manualSaveOnCloudbutton).performClick();
        // In the paid edition the cloud button stores a stamp ending in " (scheduled)" instead of
        // refusing.
        assertTrue(prefs.getString("lastScheduledManualCloudBackUp", "").endsWith(" (scheduled)"));
        manage.findViewById(R.id.emailbackup).performClick();
        // In the paid edition the email button opens EmailBackUp.
        assertEquals(EmailBackUp.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBackupFrequencyIsSavedOnlyWithTheBackgroundService() {
        ManageData manage = Robolectric.buildActivity(ManageData.class).setup().get();
        Spinner frequency = manage.findViewById(R.id.backupFreqSpinner);
        // The spinner starts at position 2 when nothing has been saved.
        assertEquals(2, frequency.getSelectedItemPosition());
        frequency.setSelection(3);
        // Idling lets the spinner's selection listener run.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app.getSharedPreferences(ManageData.class.getName(), 0);
        // Position 3 is saved as the string "7".
        assertEquals("7", prefs.getString("backupFreq", null));
        assertTrue(prefs.contains("nextAutoBackUp"));
        // Changing the frequency restarts the background service with string extras "true" and
        // "false", not booleans.
        Intent restart = shadowOf(manage).getNextStartedService();
        assertEquals("true", restart.getStringExtra("isForDataBackup"));
        assertEquals("false", restart.getStringExtra("isForReminder"));

        // With the background service turned off in the default preferences, a new selection must
        // leave the stored "7" alone.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("background_service", false).commit();
        frequency.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", prefs.getString("backupFreq", null));
    }

    @Test
    public void theFolderDialogGoesIntoAndUpFoldersAndReturnsTheChosenOne() {
        new File(folder, "b").mkdirs();
        // Folder "a" gets a child so that entering it changes the list contents.
        new File(folder, "a/inner").mkdirs();
        FileDialogWithDirectories dialog = Robolectric.buildActivity(FileDialogWithDirectories.class,
                new Intent(app, FileDialogWithDirectories.class).putExtra("CAN_SELECT_DIR", true)
                        .putExtra("START_PATH", folder.getAbsolutePath())).setup().get();
        ListView list = dialog.getListView();
        // The list holds the use-this-folder entry, the parent entry "..", then the subfolders
        // with "a" before "b".
        assertEquals(Arrays.asList("[Use this folder]", "..", "a", "b"), Arrays.asList(
                list.getAdapter().getItem(0), list.getAdapter().getItem(1), list.getAdapter().getItem(2), list.getAdapter().getItem(3)));

        // Clicking a folder enters it, and the dialog title becomes that folder's path.
        shadowOf(list).performItemClick(2);
        assertEquals(new File(folder, "a").getAbsolutePath(), dialog.getTitle().toString());
        // ".." leads back up to the chosen folder, where index 3 is "b" again; after entering "b",
        // index 0 returns "b" as the result.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(3);
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(new File(folder, "b").getAbsolutePath(), shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));
    }

    @Test
    public void theEmailCarriesTheCsvAsAContentUriOrClosesWithoutOne() throws Exception {
        File csv = new File(folder, "Car-Maintenance-Reminder-Data.csv");
        // Writes a small CSV at the path passed to EmailBackUp in the "path" extra.
        Files.write(csv.toPath(), "\"x\"".getBytes(StandardCharsets.UTF_8));
        EmailBackUp email = Robolectric.buildActivity(EmailBackUp.class,
                new Intent(app, EmailBackUp.class).putExtra("path", csv.getAbsolutePath())).setup().get();
        // With a path, the attachment section is shown and the subject comes from the
        // csv_email_subject string.
        assertEquals(View.VISIBLE, email.findViewById(R.id.attachmentsection).getVisibility());
        assertEquals(email.getString(R.string.csv_email_subject), ((TextView) email.findViewById(R.id.emailsubject)).getText().toString());
        ((TextView) email.findViewById(R.id.emailaddress)).setText("me@example.com");
        email.findViewById(R.id.emailsendbutton).performClick();

        // The send intent is wrapped in a chooser and is read back from its EXTRA_INTENT.
        Intent chooser = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI under the app's provider authority, not a file URI, and
        // its path still ends in the folder and file name.
        assertEquals("content", uri.getScheme());
        assertEquals("com.pelterel.OilChangeSchedule.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/chosen/Car-Maintenance-Reminder-Data.csv"));
        // The typed address is stored in EmailBackUp's own preferences under "backupEmailAddress".
        assertEquals("me@example.com", email.getSharedPreferences("com.pelterel.OilChangeSchedulePro.Email.EmailBackUp", 0)
                .getString("backupEmailAddress", ""));

        // Started without a "path" extra, sending shows the no-backup toast and closes the screen.
        EmailBackUp none = Robolectric.buildActivity(EmailBackUp.class).setup().get();
        none.findViewById(R.id.emailsendbutton).performClick();
        assertEquals("No backup CSV found in your SD card. Please make backup first!", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void aboutShowsTheEditionAndOpensTheStoreAndTheFeedback() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // The title carries the edition and the build label of the free edition.
        assertEquals("About: CMR LITE (Google-V4.8-26-lite-release)", about.getTitle().toString());
        about.findViewById(R.id.rating).performClick();
        // Rating opens the store details page for the free package.
        assertEquals(Uri.parse("market://details?id=com.pelterel.OilChangeSchedule"), shadowOf(about).getNextStartedActivity().getData());
        about.findViewById(R.id.feedback).performClick();
        // The feedback intent started by About is reused to build the Feedback screen.
        Intent feedbackIntent = shadowOf(about).getNextStartedActivity();

        Feedback feedback = Robolectric.buildActivity(Feedback.class, feedbackIntent).setup().get();
        // Feedback hides the attachment section that EmailBackUp shows.
        assertEquals(View.GONE, feedback.findViewById(R.id.attachmentsection).getVisibility());
        feedback.findViewById(R.id.emailsendbutton).performClick();
        Intent send = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The feedback mail goes to a single fixed recipient.
        assertArrayEquals(new String[] { "feedback@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void theDeprecatedBackupAgentBacksUpTheDefaultPreferencesFile() {
        MyBackupAgent agent = new MyBackupAgent();
        // attachBaseContext is protected, so it is called through reflection; onCreate needs the
        // context attached first.
        ReflectionHelpers.callInstanceMethod(agent, "attachBaseContext", ReflectionHelpers.ClassParameter.from(Context.class, app));
        agent.onCreate();
        // PREF1 must name the default preferences file, so that file is the one the agent backs
        // up.
        assertEquals(PreferenceManager.getDefaultSharedPreferencesName(app), ReflectionHelpers.getField(agent, "PREF1"));
    }

    @Test
    public void aVersion7DatabaseIsUpgradedWithItsCarsItemsRecordsAndFills() throws Exception {
        File file = app.getDatabasePath("oilChange.db");
        // Removes the database that seed() created, so the next open finds only the hand-built
        // version 7 file.
        app.deleteDatabase("oilChange.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old CREATE statements are read by reflection from DBOpenHelper's static fields, so
        // the schema matches exactly what DBOpenHelper declares.
        old.execSQL((String) ReflectionHelpers.getStaticField(Class.forName("com.pelterel.OilChangeSchedulePro.DB.DBOpenHelper"), "DATABASE_CREATE_OLD_CARS"));
        old.execSQL((String) ReflectionHelpers.getStaticField(Class.forName("com.pelterel.OilChangeSchedulePro.DB.DBOpenHelper"), "MPGDATABASE_CREATE"));
        // One old car: oil change on day 1000, intervals of 10519372800 ms (4 × 2629843200) and
        // 5000 miles, 30 miles a day, last oil change at 12000 miles, an inspection date, a custom
        // "Wax" slot with its own date and 12500 miles, and a note.
        old.execSQL("insert into cars (name, make, oil_change_date, date_frequency, mile_frequency, daily_mileage, last_mileage, "
                + "last_inspection_date, custom1_name, custom1_date, custom1_mileage, note) values "
                + "('Civic', 'Honda', 86400000000, 10519372800, 5000, 30, 12000, 87000000000, 'Wax', 88000000000, 12500, 'Old note')");
        // One full fill at 12100 miles and one partial fill at 12400 miles.
        old.execSQL("insert into mpg (carid, date, mileage, volume, price, partialfillup) values (1, 86500000000, 12100, 10, 3.5, 0)");
        old.execSQL("insert into mpg (carid, date, mileage, volume, price, partialfillup) values (1, 86600000000, 12400, 5, 3.6, 1)");
        // Version 7 makes the next open through DBAdapter run the upgrade to version 8.
        old.setVersion(7);
        old.close();

        db.open();
        Car car = db.getAllCars().get(0);
        assertEquals("Civic", car.getName());
        assertEquals(30, car.getDailyMile(), 0);
        // The old note column is moved to storage that getNote reads.
        assertEquals("Old note", db.getNote(car.getCarId()));
        Maintenance oil = db.getOneMaintenance(car.getCarId(), "Oil Change");
        // The old oil-change intervals become the Oil Change item's intervals.
        assertEquals(10519372800L, oil.getTimeInterval());
        assertEquals(5000, oil.getMileInterval(), 0);
        // The old custom slot becomes a custom item named after it.
        assertEquals(1, db.getOneMaintenance(car.getCarId(), "Wax").getIsCustom());
        // Each old date or mileage column becomes a maintenance record under the matching item.
        assertEquals(12000, db.getAllMaintenanceRecord(car.getCarId(), "Oil Change").get(0).getMileage(), 0);
        assertEquals(87000000000L, db.getAllMaintenanceRecord(car.getCarId(), "State Inspection").get(0).getDate());
        assertEquals(12500, db.getAllMaintenanceRecord(car.getCarId(), "Wax").get(0).getMileage(), 0);
        assertEquals(2, db.getAllMpgRecords(car.getCarId()).getCount());
        db.close();

        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(8, upgraded.getVersion());
        // After the upgrade, the old "cars" and "mpg" tables no longer exist.
        assertEquals(0, upgraded.rawQuery("select name from sqlite_master where name in ('cars', 'mpg')", null).getCount());
        upgraded.close();
    }
}
