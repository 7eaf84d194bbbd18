/*
 * Runs the library's About and backup screens through minimal subclasses, and its lite-to-pro
 * helpers from a plain activity. A fake database file and a backup location are set up before each
 * test. Background work from AsyncTasks is queued rather than run, so each test can check the
 * state before that work and then run it with finishTasks. Results are read from files, toasts,
 * views and started activities.
 */
package com.pelterel.commonactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelterel.OilChangeSchedulePro.CMRMainActivity;
import com.pelterel.commonactivity.backuprestore.ManageDataBase;
import com.pelterel.commonlib.R;
import com.pelterel.lib.objects.AppEnum;
import com.pelterel.lib.objects.CommonPartners;
import com.pelterel.lib.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library as a caller uses it: through subclasses of its abstract screens. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A minimal About screen with fixed text, partner and app, twelve days left, and a static pro
     * flag that tests set and reset puts back to false.
     */
    public static class CallerAbout extends CommonAbout {
        static boolean pro;
        protected String getAboutText() { return "Keeps your car on schedule."; }
        protected CommonPartners getPartner() { return CommonPartners.GOOGLE; }
        protected void emailAction() { }
        protected void upgradeAction() { }
        protected boolean isPro() { return pro; }
        protected AppEnum getApp() { return AppEnum.CAR_MAINTENANCE_REMINDER; }
        protected int getDaysLeft() { return 12; }
    }

    /**
     * A minimal backup screen working on oilChange.db and exporting into a CallerBackup folder;
     * the storage setup places files at exactly these names.
     */
    public static class CallerBackup extends ManageDataBase {
        protected String getDBFileName() { return "oilChange.db"; }
        protected String getExportDirName() { return "CallerBackup"; }
    }

    private File dbFile;
    private File backup;
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void storage() throws Exception {
        // Every AsyncTask's background part is queued in the list instead of running, which lets a
        // test see the state before and after the work.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's database path, data/<package>/databases/oilChange.db under the data directory,
        // filled with known text so copies can be compared.
        dbFile = new File(Environment.getDataDirectory(), "data/" + app.getPackageName() + "/databases/oilChange.db");
        dbFile.getParentFile().mkdirs();
        Files.write(dbFile.toPath(), "the database".getBytes(StandardCharsets.UTF_8));
        // The export location under external storage, deleted so each test starts without a
        // backup.
        backup = new File(Environment.getExternalStorageDirectory(), "CallerBackup/oilChange.db");
        backup.delete();
    }

    @After
    public void reset() {
        // Restores the real AsyncTask executor and the pro flag, both static, so the next test is
        // unaffected.
        ShadowPausedAsyncTask.reset();
        CallerAbout.pro = false;
    }

    /**
     * Accepts the latest dialog, then idles the main looper so anything the click posted has run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background work that a confirmation started finish, then its result reach the screen. */
    private void finishTasks() {
        // Runs queued work oldest first; the list is checked again after each run because a task
        // may queue more.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        // Then the results and whatever they post run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAboutScreenShowsTheTrialAndOpensThePartnersStore() {
        CallerAbout about = Robolectric.buildActivity(CallerAbout.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.about_tv)).getText().toString();
        assertTrue(text, text.contains("Car Maintenance Reminder from the Google store, version 4.8-26-lite-release"));
        // The 12 from getDaysLeft appears in the trial line because isPro returns false.
        assertTrue(text, text.contains("30-day trial of Car Maintenance Reminder: 12 days are left"));
        assertTrue(text, text.contains("Keeps your car on schedule."));
        assertEquals(View.VISIBLE, about.findViewById(R.id.upgrade_button).getVisibility());
        about.findViewById(R.id.rating).performClick();
        // The rating button opens the store page for this app's package.
        assertEquals(Uri.parse("market://details?id=com.pelterel.OilChangeSchedule"), shadowOf(about).getNextStartedActivity().getData());

        // Set before building, since the screen reads isPro while it is set up.
        CallerAbout.pro = true;
        CallerAbout pro = Robolectric.buildActivity(CallerAbout.class).setup().get();
        assertEquals(View.GONE, pro.findViewById(R.id.upgrade_button).getVisibility());
        assertFalse(((TextView) pro.findViewById(R.id.about_tv)).getText().toString().contains("trial"));
    }

    @Test
    public void exportImportAndClearWorkOnTheDatabaseFile() throws Exception {
        CallerBackup first = Robolectric.buildActivity(CallerBackup.class).setup().get();
        assertEquals(first.getString(R.string.no_backup), ((TextView) first.findViewById(R.id.backupTimeTV)).getText().toString());
        assertEquals(first.getString(R.string.database_help, backup.getPath()), ((TextView) first.findViewById(R.id.helpTV)).getText().toString());
        first.findViewById(R.id.exportdbtosdbutton).performClick();
        confirm();
        // The export runs as queued background work, so the screen only finishes once finishTasks
        // runs it.
        assertFalse(first.isFinishing());
        finishTasks();
        assertTrue(first.isFinishing());
        assertEquals("the database", new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));
        assertEquals(first.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());

        CallerBackup again = Robolectric.buildActivity(CallerBackup.class).setup().get();
        // A fresh screen now shows the time of the export just made instead of the no-backup text.
        assertTrue(((TextView) again.findViewById(R.id.backupTimeTV)).getText().toString().startsWith("Last backup: "));

        Files.write(dbFile.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        again.findViewById(R.id.importdbfromsdbutton).performClick();
        confirm();
        // Nothing starts before the background work runs; after it, the database holds the
        // backup's text again and the main activity is started.
        assertNull(shadowOf(again).getNextStartedActivity());
        finishTasks();
        assertEquals("the database", new String(Files.readAllBytes(dbFile.toPath()), StandardCharsets.UTF_8));
        assertEquals(CMRMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Clearing with no backup present first writes a new backup of the current database, then
        // empties the database and reopens the main activity.
        backup.delete();
        again.findViewById(R.id.cleardbutton).performClick();
        confirm();
        assertNull(shadowOf(again).getNextStartedActivity());
        finishTasks();
        assertEquals(CMRMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, dbFile.length());
        assertArrayEquals("the database".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void importingWithoutABackupReportsIt() throws Exception {
        CallerBackup screen = Robolectric.buildActivity(CallerBackup.class).setup().get();
        screen.findViewById(R.id.importdbfromsdbutton).performClick();
        confirm();
        // With no file at the backup path, the import fails with a combined toast and leaves the
        // database untouched.
        finishTasks();
        assertEquals(screen.getString(R.string.import_failed) + screen.getString(R.string.backup_no_found),
                ShadowToast.getTextOfLatestToast());
        assertEquals("the database", new String(Files.readAllBytes(dbFile.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aRowWithoutAValueShowsItsTitle() {
        LinearLayout table = new LinearLayout(app);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; with a null value the row shows the title
        // with its HTML tags rendered away.
        CommonUtils.addOneRow(app, new LinearLayout.LayoutParams(-1, -2), table, "<b>Note</b>", null);
        assertEquals("Note", ((TextView) ((LinearLayout) table.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void theLiteToProHelpersBackUpOpenTheProLinkAndImportTheBackup() throws Exception {
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // With no backup yet, tryToImportData shows no dialog at all.
        CommonUtils.tryToImportData(caller, "Import your data?", "CallerBackup", "oilChange.db", 0);
        assertEquals(null, ShadowAlertDialog.getLatestDialog());

        // Confirming askToBackup writes the backup first, then opens the given store link.
        CommonUtils.askToBackup(caller, "Back up before you upgrade?", "market://details?id=my.app.pro", 0, "CallerBackup", "oilChange.db");
        confirm();
        finishTasks();
        assertEquals("the database", new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));
        assertEquals(Uri.parse("market://details?id=my.app.pro"), shadowOf(caller).getNextStartedActivity().getData());

        Files.write(dbFile.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        // Now that a backup exists the same call asks first, and only after the work runs does it
        // restore the file and start the main activity.
        CommonUtils.tryToImportData(caller, "Import your data?", "CallerBackup", "oilChange.db", 0);
        confirm();
        assertNull(shadowOf(caller).getNextStartedActivity());
        finishTasks();
        assertEquals("the database", new String(Files.readAllBytes(dbFile.toPath()), StandardCharsets.UTF_8));
        assertEquals(CMRMainActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
    }
}
