/*
 * Checks the fuel screens under Robolectric. For ShowGasMileageView it covers the record list, the
 * statistics, the three-month filter and the Androidplot graphs; for AddFillUp it covers adding,
 * editing, deleting and rejected input. Each test seeds one car, adds fills dated relative to now
 * through DBAdapter, then closes the adapter so the activity opens the database itself; assertions
 * that read rows back reopen it. Expected figures are in miles and US gallons unless a test
 * switches units in the default preferences, and stored rows are checked in those base units.
 */
package com.pelterel.OilChangeSchedulePro;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.GasMileage.AddFillUp;
import com.pelterel.OilChangeSchedulePro.GasMileage.ShowGasMileageView;
import com.pelterel.OilChangeSchedulePro.object.MPG;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FuelTest {
    /**
     * One day in milliseconds.
     */
    static final long DAY = 86400000L;
    private DBAdapter db;
    private long car;
    /**
     * Read once per test, so every fill date in that test is offset from the same moment.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void seed() {
        db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        car = db.insertCar("Civic", "Honda", 30);
    }

    /**
     * Fills 10 days apart: 11000 miles full (10 units), 11300 full (11), 11500 partial (5) and
     * 11700 full (6, grade "diesel", note "highway"). The adapter is closed afterwards for the
     * activity.
     */
    private void threeFullFillsAndAPartialOne() {
        db.addMPG(new MPG(car, now - 40 * DAY, 3.5, 10, 11000, 0, "87", ""));
        db.addMPG(new MPG(car, now - 30 * DAY, 3.6, 11, 11300, 0, "87", ""));
        db.addMPG(new MPG(car, now - 20 * DAY, 3.4, 5, 11500, 1, "87", ""));
        db.addMPG(new MPG(car, now - 10 * DAY, 3.3, 6, 11700, 0, "diesel", "highway"));
        db.close();
    }

    private ShowGasMileageView fuelView() {
        return Robolectric.buildActivity(ShowGasMileageView.class, new Intent(RuntimeEnvironment.getApplication(),
                ShowGasMileageView.class).putExtra("id", car)).setup().get();
    }

    /**
     * add true opens an empty form for a new fill; false edits the fill with recordId.
     */
    private AddFillUp fillUp(boolean add, int recordId) {
        return Robolectric.buildActivity(AddFillUp.class, new Intent(RuntimeEnvironment.getApplication(), AddFillUp.class)
                .putExtra("carId", car).putExtra("addOrEdit", add).putExtra("recordId", recordId)).setup().get();
    }

    /**
     * Gathers the text of every TextView under a view, depth first, each followed by one space,
     * with non-breaking spaces turned into spaces and runs of spaces collapsed, so a row can be
     * matched as one string.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().replace('\u00a0', ' ').replaceAll(" +", " ") + " ";
        }
        StringBuilder sb = new StringBuilder();
        // The loop condition also tests for ViewGroup, so a view that is neither a TextView nor a
        // group adds nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String text(ShowGasMileageView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void fullFillsGetTheirEconomyWithThePartialVolumeAndTheStatisticsAverageThem() {
        threeFullFillsAndAPartialOne();
        ShowGasMileageView view = fuelView();

        LinearLayout records = view.findViewById(R.id.recordsView);
        // One row per fill, newest first.
        assertEquals(4, records.getChildCount());
        String newest = texts(records.getChildAt(0));
        // 400 miles since the 11300 fill over 6 + 5 units, because the partial fill's volume is
        // added to the next full fill: 400 / 11 = 36.364; consumption 11 / 400 × 100 = 2.75.
        assertTrue(newest, newest.contains("MPG: 36.364 mi/gal"));
        assertTrue(newest, newest.contains("2.75 gal/100mi"));
        assertTrue(newest, newest.contains("(diesel)"));
        assertTrue(newest, newest.contains("highway"));
        // The oldest fill has no earlier fill to measure from, and the partial fill gets no figure
        // of its own.
        assertTrue(texts(records.getChildAt(1)).contains("MPG: N/A (Partial fill up)"));
        assertTrue(texts(records.getChildAt(2)).contains("MPG: 27.273 mi/gal"));
        assertTrue(texts(records.getChildAt(3)).contains("MPG: N/A (No record for last fill up)"));

        view.findViewById(R.id.statisticsToggle).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.statSection).getVisibility());
        // Economy 31.818 is the mean of 36.364 and 27.273, and consumption 3.208 is the mean of
        // 2.75 and 3.667 (11 / 300 × 100).
        assertEquals("31.818 mi/gal", text(view, R.id.statEconomy));
        assertEquals("3.208 gal/100mi", text(view, R.id.statConsumption));
        // 700 miles (11000 to 11700) over 30 days gives 23.333 a day, and 30 days over 3 gaps
        // gives 10.0 days per fill-up.
        assertEquals("23.333 mi/day", text(view, R.id.statMileageDay));
        assertEquals("300.0 mi", text(view, R.id.statDistFillup));
        assertEquals("10.0 days", text(view, R.id.statDaysFillup));
        // $3.45 is the mean of the four prices 3.5, 3.6, 3.4 and 3.3.
        assertEquals("$3.45 /gal", text(view, R.id.statPrice));
        assertEquals("$39.6 /fill up", text(view, R.id.statCostFillup));
        // The daily mileage computed by the statistics is also written to shared preferences under
        // "dailyMiles" plus the car id.
        assertEquals(23.333f, view.getSharedPreferences("com.pelterel.OilChangeSchedulePro.OilChangeSchedule", 0)
                .getFloat("dailyMiles" + car, 0), 1e-3);
    }

    @Test
    public void theLastThreeMonthsToggleLeavesOlderFillsOut() {
        // 200 days old, so outside the last three months.
        db.addMPG(new MPG(car, now - 200 * DAY, 3, 10, 9000, 0, "87", ""));
        threeFullFillsAndAPartialOne();
        ShowGasMileageView view = fuelView();
        LinearLayout records = view.findViewById(R.id.recordsView);
        assertEquals(5, records.getChildCount());

        // The toggle switches to the last three months, which drops the 200-day-old fill.
        view.findViewById(R.id.allToggle).performClick();
        assertEquals(4, records.getChildCount());
        assertTrue(text(view, R.id.title).contains("4 rec. in last 3 months"));
    }

    @Test
    public void theGraphsGetTheSeriesAndTheChoiceSurvivesARestart() {
        threeFullFillsAndAPartialOne();
        ShowGasMileageView view = fuelView();
        view.findViewById(R.id.graphToggle).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.graphView).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.recordsView).getVisibility());

        XYSeries mpg = ((XYPlot) view.findViewById(R.id.MPGPlot)).getRegistry().getSeriesList().get(0);
        // Only the two full fills that have an earlier fill yield an economy point; the first
        // point is the newest, 36.364.
        assertEquals(2, mpg.size());
        assertEquals(36.364, mpg.getY(0).doubleValue(), 1e-3);
        XYSeries odometer = ((XYPlot) view.findViewById(R.id.ODOMETERPlot)).getRegistry().getSeriesList().get(0);
        // The odometer plot takes every fill, the partial one included.
        assertEquals(4, odometer.size());

        // A fresh activity, started after the graph toggle, opens on graphs again, so the choice
        // is kept between launches.
        ShowGasMileageView again = fuelView();
        assertEquals(View.VISIBLE, again.findViewById(R.id.graphView).getVisibility());
        assertTrue(text(again, R.id.title).startsWith("Graphs"));
    }

    @Test
    public void aPeriodWithoutFillsLeavesNoPlaceholderOnThePlotsOnceFillsShowAgain() {
        db.addMPG(new MPG(car, now - 200 * DAY, 3, 10, 9000, 0, "87", ""));
        // Both fills are older than three months, so the three-month view has nothing to plot.
        db.addMPG(new MPG(car, now - 190 * DAY, 3, 10, 9300, 0, "87", ""));
        db.close();
        ShowGasMileageView view = fuelView();
        view.findViewById(R.id.allToggle).performClick();
        // Toggling to three months and back must rebuild each plot with exactly one series and no
        // leftover markers.
        view.findViewById(R.id.allToggle).performClick();
        XYPlot mpg = view.findViewById(R.id.MPGPlot), odometer = view.findViewById(R.id.ODOMETERPlot);
        assertEquals(1, mpg.getRegistry().getSeriesList().size());
        assertEquals(1, odometer.getRegistry().getSeriesList().size());
        assertEquals(2, odometer.getRegistry().getSeriesList().get(0).size());
        // removeMarkers returns how many markers it removed, so 0 shows that none were left.
        assertEquals(0, odometer.removeMarkers());
    }

    /**
     * Sends a single-pointer event at height 50 and the given x.
     */
    private static void touch(View plot, int action, float x) {
        plot.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
    }

    @Test
    public void aDragOnAPlotScrollsItAndOnlyATapFocusesIt() {
        for (int i = 0; i < 6; i++) {
            // Six full fills 10 days and 300 miles apart, the oldest 60 days ago, giving five
            // economy points to scroll through.
            db.addMPG(new MPG(car, now - (60 - 10 * i) * DAY, 3, 10, 11000 + 300 * i, 0, "87", ""));
        }
        db.close();
        ShowGasMileageView view = fuelView();
        view.findViewById(R.id.graphToggle).performClick();
        XYPlot mpg = view.findViewById(R.id.MPGPlot);
        // Gives the plot a 400 × 200 size so that the touch coordinates fall inside it.
        mpg.layout(0, 0, 400, 200);
        // A 100-pixel drag and then a tiny further move before lifting; this counts as a scroll,
        // so the odometer plot stays visible.
        touch(mpg, MotionEvent.ACTION_DOWN, 200);
        touch(mpg, MotionEvent.ACTION_MOVE, 100);
        touch(mpg, MotionEvent.ACTION_MOVE, 100.005f);
        touch(mpg, MotionEvent.ACTION_UP, 100.005f);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ODOMETERPlot).getVisibility());

        // A press and lift at one spot is a tap, which focuses the MPG plot and hides the odometer
        // plot.
        touch(mpg, MotionEvent.ACTION_DOWN, 200);
        touch(mpg, MotionEvent.ACTION_UP, 200);
        assertEquals(View.GONE, view.findViewById(R.id.ODOMETERPlot).getVisibility());
    }

    @Test
    public void aFillUpIsStoredInStoredUnitsWithTheTotalComputed() {
        // Kilometres and litres in the default preferences; the stored row must still hold miles
        // and gallons.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("distUnit", "km").putString("volumeUnit", "l").commit();
        db.close();
        ShowGasMileageView view = fuelView();
        view.findViewById(R.id.maintenanceButton).performClick();
        Intent back = shadowOf(view).getNextStartedActivity();
        assertEquals(CMRMainActivity.class.getName(), back.getComponent().getClassName());
        // The maintenance button returns to the main screen with showMPG false.
        assertFalse(back.getBooleanExtra("showMPG", true));
        view.findViewById(R.id.addButton).performClick();
        // Builds the add screen from the intent that the add button actually started.
        AddFillUp add = Robolectric.buildActivity(AddFillUp.class, shadowOf(view).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.mileageET)).setText("20000");
        ((EditText) add.findViewById(R.id.volumeET)).setText("40");
        ((EditText) add.findViewById(R.id.priceET)).setText("1.5");
        // The total is filled in from volume × price: 40 × 1.5 = 60.0.
        assertEquals("60.0", ((EditText) add.findViewById(R.id.totalET)).getText().toString());
        ((Spinner) add.findViewById(R.id.gasTypeSpinner)).setSelection(19);
        ((CheckBox) add.findViewById(R.id.partialCheckBox)).setChecked(true);
        add.findViewById(R.id.addButton).performClick();

        db.open();
        Cursor c = db.getAllMpgRecords(car);
        assertTrue(c.moveToFirst());
        // On this cursor column 3 is the price, kept as typed; column 4 is the volume, 40 litres /
        // 3.785411784 litres per US gallon; column 5 is the odometer, 20000 km / 1.609344.
        assertEquals(1.5, c.getDouble(3), 0);
        assertEquals(40 / 3.785411784, c.getDouble(4), 1e-9);
        assertEquals(20000 / 1.609344, c.getDouble(5), 1e-9);
        // The partial checkbox stores 1, and spinner position 19 is stored as "diesel".
        assertEquals(1, c.getInt(6));
        assertEquals("diesel", c.getString(7));
        c.close();
    }

    @Test
    public void anOdometerBelowThePreviousFillOrAMissingVolumeIsRefused() {
        // Only the volume unit is changed, so odometer values stay in miles.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("volumeUnit", "l").commit();
        db.addMPG(new MPG(car, now - 5 * DAY, 3, 10, 12000, 0, "87", ""));
        db.close();
        AddFillUp add = fillUp(true, 0);
        EditText mileage = add.findViewById(R.id.mileageET);
        // Expected prefilled texts for a new fill after a full fill at 12000 miles.
        assertEquals("12,300", mileage.getText().toString());
        assertEquals("37.", ((EditText) add.findViewById(R.id.volumeET)).getText().toString());
        // 11000 is below the previous fill's 12000, so the field turns red and the screen stays
        // open.
        mileage.setText("11000");
        add.findViewById(R.id.addButton).performClick();
        assertEquals(add.getColor(R.color.red2), ((ColorDrawable) mileage.getBackground()).getColor());
        assertFalse(add.isFinishing());

        mileage.setText("12400");
        ((EditText) add.findViewById(R.id.volumeET)).setText("");
        add.findViewById(R.id.addButton).performClick();
        Intent alert = shadowOf(add).getNextStartedActivity();
        assertEquals(CarEditAlert.class.getName(), alert.getComponent().getClassName());
        assertFalse(alert.hasExtra("carNameMissing"));

        db.open();
        // Neither attempt stored a fill; only the seeded one is there.
        assertEquals(1, db.getAllMpgRecords(car).getCount());
    }

    @Test
    public void aClickedRecordIsEditedAndDeleted() {
        threeFullFillsAndAPartialOne();
        ShowGasMileageView view = fuelView();
        ((LinearLayout) view.findViewById(R.id.recordsView)).getChildAt(2).performClick();
        Intent edit = shadowOf(view).getNextStartedActivity();
        // addOrEdit false means edit mode; the same intent also carries the recordId.
        assertFalse(edit.getBooleanExtra("addOrEdit", true));

        AddFillUp editing = Robolectric.buildActivity(AddFillUp.class, edit).setup().get();
        assertEquals("11,300", ((EditText) editing.findViewById(R.id.mileageET)).getText().toString());
        ((EditText) editing.findViewById(R.id.volumeET)).setText("12");
        editing.findViewById(R.id.addButton).performClick();
        db.open();
        // On getRecordCursor, column 3 is the volume and column 4 the odometer, unlike the
        // positions read from getAllMpgRecords.
        Cursor c = db.getRecordCursor(edit.getIntExtra("recordId", -1));
        assertTrue(c.moveToFirst());
        assertEquals(12, c.getDouble(3), 0);
        assertEquals(11300, c.getDouble(4), 0);
        c.close();
        db.close();

        // A second editor on the same record; its back button deletes the fill, leaving three.
        AddFillUp deleting = Robolectric.buildActivity(AddFillUp.class, edit).setup().get();
        deleting.findViewById(R.id.backButton).performClick();
        db.open();
        assertEquals(3, db.getAllMpgRecords(car).getCount());
        assertEquals(0, db.getRecordCursor(edit.getIntExtra("recordId", -1)).getCount());
    }
}
