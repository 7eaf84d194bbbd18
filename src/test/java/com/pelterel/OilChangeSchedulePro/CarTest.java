/*
 * Robolectric tests of the car screens against the app's database. They cover adding a car through
 * the form, including unit conversion and default items. They also cover rejecting an empty name
 * through the alert, the upgrade screen shown in the free edition once a car exists, and editing
 * an existing car. The rest cover deleting a car with all of its rows, saving a note and reading
 * it on the car view, and the general settings that edit the current tab's car or add one. Each
 * test opens a fresh adapter in open(); tests that launch screens writing the data close it first
 * and reopen it to check the results.
 */
package com.pelterel.OilChangeSchedulePro;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.Maintenance.ShowMaintenanceView;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.object.Car;
import com.pelterel.OilChangeSchedulePro.object.MPG;
import com.pelterel.OilChangeSchedulePro.object.Maintenance;
import com.pelterel.OilChangeSchedulePro.object.MaintenanceRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarTest {
    /**
     * Opened before each test; tests that hand the database to a screen close it first and some
     * reopen it for their assertions.
     */
    private DBAdapter db;

    @Before
    public void open() {
        db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
    }

    private Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void theFormAddsACarWithItsDefaultItemsAndDailyDistanceInKm() {
        // With the distance unit set to km, the daily distance chosen in the form is in
        // kilometres.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("distUnit", "km").commit();
        AddEditCar form = Robolectric.buildActivity(AddEditCar.class, intent(AddEditCar.class)).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("Civic");
        ((Spinner) form.findViewById(R.id.makeSpinner)).setSelection(23);
        ((Spinner) form.findViewById(R.id.dailyMileageSpinner)).setSelection(22);
        ((EditText) form.findViewById(R.id.NOTE)).setText("Winter tires");
        // Clicking the add button saves the form, as the rows read back below show.
        form.findViewById(R.id.add).performClick();

        Car car = db.getAllCars().get(0);
        assertEquals("Civic", car.getName());
        assertEquals("Honda", car.getMake());
        // Spinner position 22 is read as 30 km and stored in miles: 30 / 1.609344 is about 18.64.
        assertEquals(30 / 1.609344, car.getDailyMile(), 1e-6);
        assertEquals("Winter tires", db.getNote(car.getCarId()));
        // A new car gets 16 maintenance items by default.
        assertEquals(16, db.getAllMaintenanceList(car.getCarId()).size());
        Intent main = shadowOf(form).getNextStartedActivity();
        assertEquals(CMRMainActivity.class.getName(), main.getComponent().getClassName());
        // The form returns to the main screen on tab 0, the new car's index as the only car.
        assertEquals(0, main.getIntExtra("tabNumber", -1));
    }

    @Test
    public void anEmptyNameSavesNothingAndOpensTheAlert() {
        AddEditCar form = Robolectric.buildActivity(AddEditCar.class, intent(AddEditCar.class)).setup().get();
        EditText name = form.findViewById(R.id.name);
        // A name of only spaces counts as missing, so nothing is saved.
        name.setText("   ");
        form.findViewById(R.id.add).performClick();

        assertTrue(db.getAllCars().isEmpty());
        // The empty name field is marked by turning its hint red.
        assertEquals(form.getColor(R.color.red2), name.getCurrentHintTextColor());
        Intent alert = shadowOf(form).getNextStartedActivity();
        assertEquals(CarEditAlert.class.getName(), alert.getComponent().getClassName());

        CarEditAlert shown = Robolectric.buildActivity(CarEditAlert.class, alert).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(form.getString(R.string.car_name_required), shadowOf(dialog).getMessage().toString());
        // The alert closes its activity on OK; idling the main looper runs the queued click before
        // isFinishing is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void theFreeEditionShowsTheUpgradeScreenOnceACarExists() {
        // With one car stored and "tabNumber" 1, the free edition shows the upgrade screen instead
        // of the form, which is why the name field is absent.
        db.insertCar("Civic", "Honda", 30);
        AddEditCar add = Robolectric.buildActivity(AddEditCar.class,
                intent(AddEditCar.class).putExtra("tabNumber", 1)).setup().get();

        assertNull(add.findViewById(R.id.name));
        assertEquals(android.view.View.GONE, add.findViewById(R.id.closeButton).getVisibility());
        add.findViewById(R.id.googleButton).performClick();
        Intent store = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The Google button opens the store link built from the app's package name.
        assertEquals(Uri.parse("market://details?id=com.pelterel.OilChangeSchedulePro"), store.getData());
        assertEquals(1, db.getAllCars().size());
    }

    @Test
    public void editingFillsTheFormAndSavesTheChanges() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("distUnit", "km").commit();
        // The daily distance is stored in miles, so the form with km selected shows it again as 30
        // km at position 22.
        long id = db.insertCar("Civic", "Honda", 30 / 1.609344);
        AddEditCar form = Robolectric.buildActivity(AddEditCar.class,
                intent(AddEditCar.class).putExtra("id", id)).setup().get();

        EditText name = form.findViewById(R.id.name);
        assertEquals("Civic", name.getText().toString());
        assertEquals(23, ((Spinner) form.findViewById(R.id.makeSpinner)).getSelectedItemPosition());
        assertEquals(22, ((Spinner) form.findViewById(R.id.dailyMileageSpinner)).getSelectedItemPosition());
        name.setText("Accord");
        ((Spinner) form.findViewById(R.id.dailyMileageSpinner)).setSelection(24);
        ((Button) form.findViewById(R.id.add)).performClick();

        Car car = db.getCar(id);
        assertEquals("Accord", car.getName());
        // Position 24 is read as 50 km, stored as 50 / 1.609344 miles.
        assertEquals(50 / 1.609344, car.getDailyMile(), 1e-6);
    }

    @Test
    public void deletingACarRemovesEverythingStoredForIt() {
        // A second car is kept to show that deletion touches only the rows of the chosen car.
        long id = db.insertCar("Civic", "Honda", 30);
        long kept = db.insertCar("Golf", "Volkswagen", 20);
        db.updateNote(id, "note");
        db.addMPG(new MPG(id, 1000, 3, 10, 12000, 0, "87", ""));
        // MaintenanceRecord holds the car id as an int, hence the cast from the long row id.
        db.addMaintenanceRecord(new MaintenanceRecord(db.getMaintenanceNameId("Oil Change"), (int) id, 1000, 12000, 40, ""));
        // A custom item named "Wax" is added to check that items the car owns are removed as well.
        db.addUpdateMItem(new Maintenance(id, "Wax", 1000, 1000, 1, 1));
        db.close();

        DeleteCar delete = Robolectric.buildActivity(DeleteCar.class,
                intent(DeleteCar.class).putExtra("id", id)).setup().get();
        assertTrue(((TextView) delete.findViewById(R.id.delete_reminder)).getText().toString().contains("Civic"));
        delete.findViewById(R.id.OK).performClick();

        db.open();
        assertEquals(1, db.getAllCars().size());
        assertEquals(kept, db.getAllCars().get(0).getCarId());
        // After deletion, reading the note of the removed car gives an empty string.
        assertEquals("", db.getNote(id));
        assertEquals(0, db.getAllMpgRecords(id).getCount());
        assertTrue(db.getAllMaintenanceList(id).isEmpty());
        assertTrue(db.getAllMaintenanceRecord(id, null).isEmpty());
        // getMaintenanceNameId returns 0 once no row with that name is left.
        assertEquals(0, db.getMaintenanceNameId("Wax"));
        // The kept car still has all 16 default items.
        assertEquals(16, db.getAllMaintenanceList(kept).size());
        assertEquals(CMRMainActivity.class.getName(),
                shadowOf(delete).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNoteIsSavedAndShownOnTheCarView() {
        long id = db.insertCar("Civic", "Honda", 30);
        // The test's adapter is closed before the screens open their own.
        db.close();
        NoteEdit edit = Robolectric.buildActivity(NoteEdit.class,
                intent(NoteEdit.class).putExtra("id", id)).setup().get();
        ((EditText) edit.findViewById(R.id.NOTE)).setText("Check the spare tire");
        edit.findViewById(R.id.saveButton).performClick();
        // Saving closes the note screen.
        assertTrue(edit.isFinishing());

        ShowMaintenanceView view = Robolectric.buildActivity(ShowMaintenanceView.class,
                intent(ShowMaintenanceView.class).putExtra("id", id)).setup().get();
        // The car view shows the saved note and offers its edit button.
        assertEquals("Check the spare tire", ((TextView) view.findViewById(R.id.NOTE)).getText().toString());
        assertNotNull(view.findViewById(R.id.NOTEEditButton));
    }

    @Test
    public void generalSettingsEditTheCarOfTheCurrentTabOrAddACar() {
        long id = db.insertCar("Civic", "Honda", 30);
        db.close();
        // Creating the main screen sets the static tabHost, whose current tab the settings screen
        // uses to find the car.
        Robolectric.buildActivity(CMRMainActivity.class).setup();
        MenuGeneralSettings settings = Robolectric.buildActivity(MenuGeneralSettings.class).setup().get();
        Preference edit = settings.findPreference("editCurrentCar");
        edit.getOnPreferenceClickListener().onPreferenceClick(edit);
        Intent editing = shadowOf(settings).getNextStartedActivity();
        assertEquals(AddEditCar.class.getName(), editing.getComponent().getClassName());
        assertEquals(id, editing.getLongExtra("id", -1));

        // Tab 1 is the add tab, which has no car, so editing starts nothing.
        CMRMainActivity.tabHost.setCurrentTab(1);
        edit.getOnPreferenceClickListener().onPreferenceClick(edit);
        assertNull(shadowOf(settings).getNextStartedActivity());

        Preference add = settings.findPreference("addCar");
        add.getOnPreferenceClickListener().onPreferenceClick(add);
        // Adding a car from the settings opens the form as a dialog.
        assertTrue(shadowOf(settings).getNextStartedActivity().getBooleanExtra("isDialog", false));
    }
}
