/*
 * Exercises the maintenance screens under Robolectric. It covers ShowMaintenanceView with its item
 * blocks and buttons, EnterMaintenance for adding, editing and deleting service records,
 * MaintenanceList for the history, MaintenanceSettings for intervals and custom items, and
 * MileageUpdate for odometer readings. Each test seeds one car, looks up the Oil Change item id,
 * writes any extra rows through DBAdapter, closes it before starting an activity and reopens it to
 * check what was stored. Intervals are compared in milliseconds and mileage in miles.
 */
package com.pelterel.OilChangeSchedulePro;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.GasMileage.MileageUpdate;
import com.pelterel.OilChangeSchedulePro.Maintenance.DeleteMaintenanceRecord;
import com.pelterel.OilChangeSchedulePro.Maintenance.EnterMaintenance;
import com.pelterel.OilChangeSchedulePro.Maintenance.MaintenanceList;
import com.pelterel.OilChangeSchedulePro.Maintenance.MaintenanceSettings;
import com.pelterel.OilChangeSchedulePro.Maintenance.ShowMaintenanceView;
import com.pelterel.OilChangeSchedulePro.object.MPG;
import com.pelterel.OilChangeSchedulePro.object.Maintenance;
import com.pelterel.OilChangeSchedulePro.object.MaintenanceRecord;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    static final long DAY = 86400000L;
    private DBAdapter db;
    private long car;
    /**
     * Id of the Oil Change item, looked up by name; records for the oil change point at it.
     */
    private int oil;

    @Before
    public void seed() {
        db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        car = db.insertCar("Civic", "Honda", 30);
        oil = db.getMaintenanceNameId("Oil Change");
    }

    private Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Activity variant, which searches the whole window through its decor view.
     */
    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The view's background must be a plain ColorDrawable, as the validation highlight sets it.
     */
    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void theCarViewShowsTimeAndDistanceLeftAndDueDatesAndKeepsABlockClosed() {
        long now = System.currentTimeMillis();
        // Last oil change 60 days ago at 10000 miles, cost 45.
        db.addMaintenanceRecord(new MaintenanceRecord(oil, (int) car, now - 60 * DAY, 10000, 45, "synthetic"));
        // Odometer reading of 14000 just before now, passed with 4 in the slot where fills carry
        // the partial flag.
        db.updateOdometer(new MPG(car, now - 1000, 0, 0, 14000, 4, "", ""));
        db.close();

        ShowMaintenanceView view = Robolectric.buildActivity(ShowMaintenanceView.class,
                intent(ShowMaintenanceView.class).putExtra("id", car)).setup().get();
        assertEquals("14,000 mi", text(view, R.id.estimatedMileageTV));
        // Each item block is tagged with its item name.
        View block = ((LinearLayout) view.findViewById(R.id.maintenance_parent)).findViewWithTag("Oil Change");
        assertTrue(text(block, R.id.title).startsWith("OIL CHANGE"));
        // The default interval is 10519372800 ms, about 121.75 days; 60 days are used, so 61.75 /
        // 121.75 ≈ 50.7% is left, about 2 months; the progress bar shows the integer 50.
        assertEquals("50.7% left (2m 0d)", text(block, R.id.timeRemaining));
        assertEquals(50, ((ProgressBar) block.findViewById(R.id.timeProgressBar)).getProgress());
        // The date-based due date is the record date plus the interval.
        assertEquals(Utils.longToDate(now - 60 * DAY + 10519372800L, view), text(block, R.id.dueDateBasedOnDate));
        // 4000 of the 5000-mile interval are driven, so 1000 miles (20%) are left.
        assertEquals("20.0% left (1,000 mi)", text(block, R.id.mileRemaining));
        // 1000 miles at the seeded 30 miles a day puts the mileage-based due date 1000 / 30 days
        // from now.
        assertEquals(Utils.longToDate(now + 1000 * DAY / 30, view), text(block, R.id.dueDateBasedOnMile));
        assertEquals("10,000 mi", text(block, R.id.mileageButton));
        assertEquals("$ 45.0", text(block, R.id.cost));
        assertEquals("View All 1 Record", text(block, R.id.fullHistoryOfMaintenanceTV));

        // Closing a block hides it and also stores displayed = 0 for the item, so it stays closed.
        block.findViewById(R.id.openClose).performClick();
        assertEquals(View.GONE, block.findViewById(R.id.MaintenanceBlock).getVisibility());
        db.open();
        assertEquals(0, db.getOneMaintenance(car, "Oil Change").getDisplayed());
    }

    @Test
    public void theDateOnlySettingHidesTheMileageAndCustomItemsGetTheirOwnTitleBar() {
        // Setting "2" makes the view date-only.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("timeOrMileage", "2").commit();
        // Custom Wax item every 3 months (3 × 2629843200 ms) and 3000 miles.
        db.addUpdateMItem(new Maintenance(car, "Wax", 3 * 2629843200L, 3000, 1, 1));
        db.close();

        ShowMaintenanceView view = Robolectric.buildActivity(ShowMaintenanceView.class,
                intent(ShowMaintenanceView.class).putExtra("id", car)).setup().get();
        View oilBlock = ((LinearLayout) view.findViewById(R.id.maintenance_parent)).findViewWithTag("Oil Change");
        assertEquals(View.GONE, oilBlock.findViewById(R.id.rowLastFinishedMiles).getVisibility());
        // In date-only mode the title shows only the month interval.
        assertEquals("OIL CHANGE (every 4 m)", text(oilBlock, R.id.title));
        View wax = ((LinearLayout) view.findViewById(R.id.maintenance_parent)).findViewWithTag("Wax");
        // Custom items get a light green title bar.
        assertEquals(view.getColor(R.color.lightgreen), background(wax.findViewById(R.id.title_bar)));
    }

    @Test
    public void recordingAMaintenanceStoresTheMileageInStoredUnits() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("distUnit", "km").commit();
        db.close();
        EnterMaintenance enter = Robolectric.buildActivity(EnterMaintenance.class, intent(EnterMaintenance.class)
                .putExtra("tag", "Oil Change").putExtra("carId", car).putExtra("estimatedMiles", 10000.0)).setup().get();
        EditText mileage = enter.findViewById(R.id.mileageET);
        assertEquals("16,093", mileage.getText().toString());
        mileage.setText("20000");
        ((EditText) enter.findViewById(R.id.costET)).setText("45.5");
        ((EditText) enter.findViewById(R.id.memoET)).setText("synthetic\n5W-30");
        enter.findViewById(R.id.addButton).performClick();

        db.open();
        List<MaintenanceRecord> records = db.getAllMaintenanceRecord(car, "Oil Change");
        assertEquals(1, records.size());
        assertEquals(20000 / 1.609344, records.get(0).getMileage(), 1e-6);
        assertEquals(45.5, records.get(0).getPrice(), 0);
        // The line break in the memo is stored as a space.
        assertEquals("synthetic 5W-30", records.get(0).getNote());
        assertTrue(enter.isFinishing());
    }

    @Test
    public void aMissingMileageStoresNothingButTheInspectionNeedsNone() {
        db.close();
        EnterMaintenance enter = Robolectric.buildActivity(EnterMaintenance.class, intent(EnterMaintenance.class)
                .putExtra("tag", "Oil Change").putExtra("carId", car)).setup().get();
        EditText mileage = enter.findViewById(R.id.mileageET);
        mileage.setText("");
        enter.findViewById(R.id.addButton).performClick();
        // An empty mileage turns the field red, and nothing is stored.
        assertEquals(enter.getColor(R.color.red2), background(mileage));

        EnterMaintenance inspection = Robolectric.buildActivity(EnterMaintenance.class, intent(EnterMaintenance.class)
                .putExtra("tag", "State Inspection").putExtra("carId", car)).setup().get();
        // State Inspection hides the mileage row and saves a record without it.
        assertEquals(View.GONE, inspection.findViewById(R.id.rowMiles).getVisibility());
        inspection.findViewById(R.id.addButton).performClick();

        db.open();
        assertTrue(db.getAllMaintenanceRecord(car, "Oil Change").isEmpty());
        assertEquals(1, db.getAllMaintenanceRecord(car, "State Inspection").size());
    }

    @Test
    public void theHistoryListsFiltersEditsAndDeletesRecords() {
        int tires = db.getMaintenanceNameId("Tire Rotation");
        // Two oil changes and one tire rotation, so the filter has something to leave out.
        db.addMaintenanceRecord(new MaintenanceRecord(oil, (int) car, 1000 * DAY, 8000, 30, ""));
        db.addMaintenanceRecord(new MaintenanceRecord(oil, (int) car, 1100 * DAY, 11000, 35, ""));
        db.addMaintenanceRecord(new MaintenanceRecord(tires, (int) car, 1050 * DAY, 9000, 20, ""));
        db.close();

        MaintenanceList list = Robolectric.buildActivity(MaintenanceList.class, intent(MaintenanceList.class)
                .putExtra("carId", car).putExtra("tag", "Oil Change")).setup().get();
        Spinner spinner = list.findViewById(R.id.maintenanceSpinner);
        LinearLayout records = list.findViewById(R.id.recordsView);
        // The list opens filtered on the passed tag; position 0 lists the records of all items.
        assertEquals("Oil Change", spinner.getSelectedItem());
        assertEquals(2, records.getChildCount());
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, records.getChildCount());

        // The first row is the newest oil change (day 1100, cost 35), which the editor's cost
        // field confirms.
        records.getChildAt(0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("isEditing", false));
        assertEquals("Oil Change", edit.getStringExtra("tag"));
        EnterMaintenance editing = Robolectric.buildActivity(EnterMaintenance.class, edit).setup().get();
        assertEquals("35.0", ((EditText) editing.findViewById(R.id.costET)).getText().toString());
        ((EditText) editing.findViewById(R.id.costET)).setText("38");
        editing.findViewById(R.id.addButton).performClick();
        db.open();
        // get(0) is the newest record, the one just edited.
        assertEquals(38, db.getAllMaintenanceRecord(car, "Oil Change").get(0).getPrice(), 0);
        db.close();

        EnterMaintenance deleting = Robolectric.buildActivity(EnterMaintenance.class, edit).setup().get();
        // On an edit screen the back button starts a delete confirmation, and its OK removes the
        // record.
        deleting.findViewById(R.id.backButton).performClick();
        Intent confirm = shadowOf(deleting).getNextStartedActivity();
        DeleteMaintenanceRecord delete = Robolectric.buildActivity(DeleteMaintenanceRecord.class, confirm).setup().get();
        delete.findViewById(R.id.OK).performClick();
        db.open();
        List<MaintenanceRecord> left = db.getAllMaintenanceRecord(car, "Oil Change");
        assertEquals(1, left.size());
        // Only the older 8000-mile record remains.
        assertEquals(8000, left.get(0).getMileage(), 0);
    }

    @Test
    public void intervalsChangeAndOnlyCustomItemsAreDeleted() {
        db.close();
        MaintenanceSettings oilSettings = Robolectric.buildActivity(MaintenanceSettings.class, intent(MaintenanceSettings.class)
                .putExtra("carId", car).putExtra("tag", "Oil Change")).setup().get();
        // Default oil intervals are 4 months and 5000 miles.
        assertEquals("4", ((EditText) oilSettings.findViewById(R.id.time_interval_month_ET)).getText().toString());
        assertEquals("5000", ((EditText) oilSettings.findViewById(R.id.setting_mile_interval_ET)).getText().toString());
        ((EditText) oilSettings.findViewById(R.id.time_interval_year_ET)).setText("1");
        ((EditText) oilSettings.findViewById(R.id.time_interval_month_ET)).setText("2");
        ((EditText) oilSettings.findViewById(R.id.setting_mile_interval_ET)).setText("7500");
        oilSettings.findViewById(R.id.saveButton).performClick();
        // Built-in items hide the delete button; a click on it anyway only shows the cannot-delete
        // toast.
        assertEquals(View.GONE, oilSettings.findViewById(R.id.deleteButton).getVisibility());
        oilSettings.findViewById(R.id.deleteButton).performClick();
        assertEquals(oilSettings.getString(R.string.can_not_delete_generic), ShadowToast.getTextOfLatestToast());

        // Without a tag the screen creates a new custom item and shows the name row.
        MaintenanceSettings add = Robolectric.buildActivity(MaintenanceSettings.class, intent(MaintenanceSettings.class)
                .putExtra("carId", car)).setup().get();
        assertEquals(View.VISIBLE, add.findViewById(R.id.rowName).getVisibility());
        ((EditText) add.findViewById(R.id.setting_maintenance_name_ET)).setText("Wax");
        add.findViewById(R.id.saveButton).performClick();

        db.open();
        Maintenance oilItem = db.getOneMaintenance(car, "Oil Change");
        // One year is stored as 31557600000 ms, and each month adds 2629843200 ms.
        assertEquals(31557600000L + 2 * 2629843200L, oilItem.getTimeInterval());
        assertEquals(7500, oilItem.getMileInterval(), 0);
        Maintenance wax = db.getOneMaintenance(car, "Wax");
        assertEquals(1, wax.getIsCustom());
        // With only a name typed, the new item gets 1 month and 1000 miles.
        assertEquals(2629843200L, wax.getTimeInterval());
        assertEquals(1000, wax.getMileInterval(), 0);
        db.close();

        MaintenanceSettings waxSettings = Robolectric.buildActivity(MaintenanceSettings.class, intent(MaintenanceSettings.class)
                .putExtra("carId", car).putExtra("tag", "Wax")).setup().get();
        // Deleting a custom item asks for confirmation first.
        waxSettings.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        db.open();
        assertNull(db.getOneMaintenance(car, "Wax"));
        // 16 items remain for the car after Wax is removed.
        assertEquals(16, db.getAllMaintenanceList(car).size());
    }

    @Test
    public void theOdometerUpdateStoresAReadingAndRefusesOneBelowTheLastFillUp() {
        db.addMPG(new MPG(car, System.currentTimeMillis() - 5 * DAY, 3, 10, 12000, 0, "87", ""));
        db.close();
        MileageUpdate update = Robolectric.buildActivity(MileageUpdate.class,
                intent(MileageUpdate.class).putExtra("id", car)).setup().get();
        EditText reading = update.findViewById(R.id.lastMileage);
        // The field is prefilled with the last fill's odometer.
        assertEquals("12000", reading.getText().toString());

        reading.setText("");
        update.findViewById(R.id.OK).performClick();
        // An empty reading is refused by showing the mileage_required hint.
        assertEquals(update.getString(R.string.mileage_required), reading.getHint().toString());
        reading.setText("11000");
        update.findViewById(R.id.OK).performClick();
        // A reading below the last fill's 12000 is refused, shown in red, and the screen stays
        // open.
        assertEquals(update.getColor(R.color.red2), background(reading));
        assertTrue(!update.isFinishing());

        reading.setText("12500");
        update.findViewById(R.id.OK).performClick();
        assertTrue(update.isFinishing());
        db.open();
        // A time just past now makes getPreviousOdometer return the newest reading, the one just
        // saved.
        MPG odometer = db.getPreviousOdometer(car, System.currentTimeMillis() + 1);
        assertEquals(12500, odometer.getMileage(), 0);
        // The reading is kept apart from the fill records, which still number one.
        assertEquals(1, db.getAllMpgRecords(car).getCount());
    }

    @Test
    public void theCarViewsButtonsOpenTheirScreens() {
        db.close();
        ShowMaintenanceView view = Robolectric.buildActivity(ShowMaintenanceView.class,
                intent(ShowMaintenanceView.class).putExtra("id", car).putExtra("tabNumber", 0)).setup().get();
        View block = ((LinearLayout) view.findViewById(R.id.maintenance_parent)).findViewWithTag("Oil Change");
        // Parallel arrays: the button at index i must start the class at the same index in opens,
        // so new entries go into both arrays in the same order.
        int[] buttons = { R.id.mpgButton, R.id.edit_button, R.id.delete_button, R.id.add_custom_button, R.id.NOTE,
                R.id.mileageUpdateButton, R.id.reminderButton };
        Class<?>[] opens = { CMRMainActivity.class, AddEditCar.class, DeleteCar.class, MaintenanceSettings.class,
                NoteEdit.class, MileageUpdate.class, com.pelterel.OilChangeSchedulePro.Alarm.ReminderList.class };
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        }
        // Buttons inside the Oil Change block must also pass the item's tag and the car id.
        int[] blockButtons = { R.id.settings, R.id.addNewRecord, R.id.fullHistoryOfMaintenance };
        Class<?>[] blockOpens = { MaintenanceSettings.class, EnterMaintenance.class, MaintenanceList.class };
        for (int i = 0; i < blockButtons.length; i++) {
            block.findViewById(blockButtons[i]).performClick();
            Intent started = shadowOf(view).getNextStartedActivity();
            assertEquals(blockOpens[i].getName(), started.getComponent().getClassName());
            assertEquals("Oil Change", started.getStringExtra("tag"));
            assertEquals(car, started.getLongExtra("carId", -1));
        }
    }
}
