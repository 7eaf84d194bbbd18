/*
 * Robolectric tests of the main screen. They read the tabs it builds for zero and two cars,
 * including the content intent and extras of each tab and the selected tab. Another test follows
 * the first start through the startup service and its two alarms, and checks that a second start
 * leaves them alone. The last test checks the menu in the free edition and then with IS_PAID set.
 * The tab list is read from the static tabHost through its shadow.
 */
package com.pelterel.OilChangeSchedulePro;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.pelterel.OilChangeSchedulePro.Alarm.ReminderBackupService;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.GasMileage.ShowGasMileageView;
import com.pelterel.OilChangeSchedulePro.Maintenance.ShowMaintenanceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CMRMainActivityTest {

    /**
     * IS_PAID is a static field that one test switches to true, so it is put back to the free
     * edition after each test.
     */
    @After
    public void free() {
        CMRMainActivity.IS_PAID = false;
    }

    /**
     * Reads the shadow's private "tabSpecs" list by reflection, because TabHost itself does not
     * expose the specs it holds.
     */
    static List<TabHost.TabSpec> tabs() {
        return ReflectionHelpers.getField(shadowOf(CMRMainActivity.tabHost), "tabSpecs");
    }

    /**
     * Each tab's content is an Intent, read back through the TabSpec shadow.
     */
    static Intent content(TabHost.TabSpec spec) {
        return shadowOf(spec).getContentAsIntent();
    }

    @Test
    public void anEmptyDatabaseShowsTheAddTabAloneWithTheForm() {
        Robolectric.buildActivity(CMRMainActivity.class).setup();

        // No cars, so the add tab is the only tab and also the current one.
        assertEquals(1, tabs().size());
        TabHost.TabSpec add = shadowOf(CMRMainActivity.tabHost).getCurrentTabSpec();
        assertEquals("Add", add.getTag());
        assertEquals(AddEditCar.class.getName(), content(add).getComponent().getClassName());
        // Launching AddEditCar with the tab's own intent checks that this intent produces a
        // working form, found through its make spinner.
        AddEditCar form = Robolectric.buildActivity(AddEditCar.class, content(add)).setup().get();
        assertNotNull(form.findViewById(com.pelterel.OilChangeSchedule.R.id.makeSpinner));
    }

    @Test
    public void twoCarsGiveTwoTabsThenAddAndTheFuelViewOnTheSelectedTab() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        // insertCar returns the new row id, which the screen uses as the tab tag and the "id"
        // extra.
        long civic = db.insertCar("Civic", "Honda", 30);
        long golf = db.insertCar("Golf", "Volkswagen", 20);
        db.close();

        // Requests the second tab with the fuel view, to check that the view swap applies only to
        // the selected tab.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CMRMainActivity.class)
                .putExtra("tabNumber", 1).putExtra("showMPG", true);
        Robolectric.buildActivity(CMRMainActivity.class, start).setup();

        List<TabHost.TabSpec> tabs = tabs();
        assertEquals(3, tabs.size());
        assertEquals(String.valueOf(civic), tabs.get(0).getTag());
        assertEquals("Civic", shadowOf(tabs.get(0)).getIndicatorLabel());
        assertNotNull(shadowOf(tabs.get(0)).getIndicatorIcon());
        // Tab 0 is not the requested tab, so it keeps the maintenance view although showMPG is
        // true.
        assertEquals(ShowMaintenanceView.class.getName(), content(tabs.get(0)).getComponent().getClassName());
        assertEquals(civic, content(tabs.get(0)).getLongExtra("id", -1));
        assertEquals(0, content(tabs.get(0)).getIntExtra("tabNumber", -1));

        assertEquals(String.valueOf(golf), tabs.get(1).getTag());
        assertEquals("Golf", shadowOf(tabs.get(1)).getIndicatorLabel());
        assertEquals(ShowGasMileageView.class.getName(), content(tabs.get(1)).getComponent().getClassName());
        assertEquals(golf, content(tabs.get(1)).getLongExtra("id", -1));
        assertEquals(1, content(tabs.get(1)).getIntExtra("tabNumber", -1));
        // The extra "tabNumber" 1 becomes the selected tab.
        assertEquals(1, CMRMainActivity.tabHost.getCurrentTab());

        // The add tab follows the two car tabs at index 2.
        assertEquals("Add", tabs.get(2).getTag());
        assertEquals(AddEditCar.class.getName(), content(tabs.get(2)).getComponent().getClassName());
    }

    /**
     * The first start must start the service; once the service has scheduled its alarms, a second
     * start must leave them as they are.
     */
    @Test
    public void theFirstStartRunsTheReminderAndBackupServiceAndLaterStartsLeaveItsAlarms() {
        Robolectric.buildActivity(CMRMainActivity.class).setup();

        // With no alarm yet, onCreate calls the startup receiver directly, and the receiver starts
        // the service with both features marked "true".
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.pelterel.StartupService", service.getAction());
        assertEquals("true", service.getStringExtra("isForDataBackup"));
        assertEquals("true", service.getStringExtra("isForReminder"));

        // Running the service with the captured intent schedules the two alarms that the next
        // start checks for.
        Robolectric.buildService(ReminderBackupService.class, service).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(shadowOf(alarms).getScheduledAlarms());
        assertEquals(2, scheduled.size());

        // Both alarms now exist, so no service is started and the scheduled list is unchanged.
        Robolectric.buildActivity(CMRMainActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(scheduled, shadowOf(alarms).getScheduledAlarms());
    }

    @Test
    public void theMenuOffersTheUpgradeOnlyInTheFreeEdition() {
        CMRMainActivity main = Robolectric.buildActivity(CMRMainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // Free edition: six fixed entries plus the upgrade entry.
        assertEquals(7, menu.size());
        // Menu.FIRST + 6 is the upgrade id, which opens the car form as a dialog in upgrade mode.
        main.onOptionsItemSelected(menu.findItem(android.view.Menu.FIRST + 6));
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(AddEditCar.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getBooleanExtra("isForUpgrade", false));
        assertTrue(upgrade.getBooleanExtra("isDialog", false));

        // The menu is rebuilt after the switch, because onCreateOptionsMenu reads IS_PAID each
        // time it runs.
        CMRMainActivity.IS_PAID = true;
        RoboMenu paidMenu = new RoboMenu(main);
        main.onCreateOptionsMenu(paidMenu);
        // The paid menu has six entries and no upgrade id.
        assertEquals(6, paidMenu.size());
        assertNull(paidMenu.findItem(android.view.Menu.FIRST + 6));
    }
}
