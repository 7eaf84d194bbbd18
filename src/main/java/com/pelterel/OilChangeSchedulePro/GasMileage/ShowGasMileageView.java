/*
 * Shows one car's fill-up history in three views that are never visible together: a list of record
 * rows, ten date-based plots, and averaged statistics, switched by toggle buttons. The graph
 * choice is saved in shared preferences. Each onResume opens the database adapter and calls
 * updateAll, which queries all or only recent records for the car and walks the cursor so that
 * addOneRecordToView builds one row per record and appends derived values to paired X/Y lists.
 * drawGraph then turns those lists into plot series, and calcShowStatistic averages them, adds
 * average lines to the plots and stores a daily-distance figure. The adapter is closed again in
 * onPause.
 */
package com.pelterel.OilChangeSchedulePro.GasMileage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidplot.ui.HorizontalPosition;
import com.androidplot.ui.HorizontalPositioning;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.YValueMarker;
import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.AddEditCar;
import com.pelterel.OilChangeSchedulePro.CMRMainActivity;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.DeleteCar;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;
import com.pelterel.androidplot.AndroidPlotScrollPinchListener;
import com.pelterel.androidplot.AndroidPlotUtil;
import com.pelterel.lib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * All view, plot and data-list state lives in fields. The lists are refilled in one updateAll pass
 * and read afterwards by drawGraph and calcShowStatistic, so they are consistent only once a full
 * pass has finished.
 */
public class ShowGasMileageView extends Activity {

    /**
     * Time captured when the activity object is created; drawGraph uses it as m_averageX when
     * there are no odometer points.
     */
    private final long current= Calendar.getInstance().getTimeInMillis();
    /**
     * Whether the graph view is chosen. It is loaded from the "showGraph" preference in onCreate,
     * then set and saved again by every _toggleGraphTable call.
     */
    private boolean showGraph = false;
    /**
     * Shared by the click listeners of all ten plots. It is true while one plot is enlarged and
     * the rest hidden, so the next click on any plot restores the grid.
     */
    boolean onePlotFocused = false;
    /**
     * Date bounds in epoch milliseconds, taken from the first and last odometer points in
     * drawGraph; m_averageX is derived from them.
     */
    long m_minX = 0;
    long m_averageX = 0;
    long m_maxX = 1;

    /**
     * Counts rows so their backgrounds alternate. It is reset to 0 at the start of each updateAll,
     * so the first row always gets altColor1.
     */
    private int counterForColor= 0;
    /**
     * Screen height in pixels, refreshed in updateAll. An enlarged plot takes three fifths of it,
     * e.g. 1920 px gives a plot 1152 px tall.
     */
    private int y_pixels = 400;

    /**
     * One params object, matching the parent's width and wrapping its content, handed to every
     * record row and to each CommonUtils.addOneRow call.
     */
    private final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    private Context context;
    /**
     * Display units and currency symbol, re-read from MenuGeneralSettings on every updateAll and
     * used in row text, plot labels and statistics.
     */
    private String distUnit;
    private String volumeUnit;
    private String currency;
    /**
     * Car whose records are shown, read from the "id" extra. It is passed to the add, edit and
     * delete screens and is part of the saved daily-distance key.
     */
    private long carId;

    private ImageButton maintenanceButton;
    private Button addButton;
    private Button editButton;
    private Button deleteButton;

    private TextView title;
    private String periodString;
    private ToggleButton statisticsToggle;
    private ToggleButton graphToggle;
    private ToggleButton allToggle;

    private LinearLayout statSection;

    private LinearLayout graphView;
    private LinearLayout recordsView;

    /**
     * Ten plots, each paired with the series field of the same prefix below; drawGraph replaces
     * every series on each refresh.
     */
    private XYPlot CONSUMPTIONPlot;
    private XYPlot DISTPlot;
    private XYPlot TIMEPlot;
    private XYPlot VOLUMEPlot;
    private XYPlot COSTMILEPlot;
    private XYPlot COSTDAYPlot;
    private XYPlot PRICEPlot;
    private XYPlot MPGPlot;
    private XYPlot COSTFILLPlot;
    private XYPlot ODOMETERPlot;
    // series for plot
    private XYSeries CONSUMPTIONSeries;
    private XYSeries DISTSeries;
    private XYSeries TIMESeries;
    private XYSeries VOLUMESeries;
    private XYSeries COSTMILESeries;
    private XYSeries COSTDAYSeries;
    private XYSeries PRICESeries;
    private XYSeries MPGSeries;
    private XYSeries COSTFILLSeries;
    private XYSeries ODOMETERSeries;

    /**
     * Values collected per record by addOneRecordToView. Each Y list is paired by index with one X
     * list of dates: MPGY and CONSUMPTIONY with MPGX; DISTY, TIMEY and VOLUMEY with DISTX;
     * COSTFILLY, COSTMILEY and COSTDAYY with COSTFILLX; ODOMETERY with ODOMETERX; PRICEY with
     * PRICEX. Lists that share an X list must always be appended together, or their series lose
     * alignment.
     */
    private List<Double> MPGY = new ArrayList<>();
    private List<Double> CONSUMPTIONY = new ArrayList<>();
    private List<Double> ODOMETERY = new ArrayList<>();
    private List<Double> COSTFILLY = new ArrayList<>();
    private List<Double> COSTMILEY = new ArrayList<>();
    private List<Double> COSTDAYY = new ArrayList<>();
    private List<Double> DISTY = new ArrayList<>();
    private List<Double> TIMEY = new ArrayList<>();
    private List<Double> VOLUMEY = new ArrayList<>();
    private List<Double> PRICEY = new ArrayList<>();
    /**
     * X values are fill-up dates in epoch milliseconds, read from the record's date column.
     */
    private List<Long> MPGX = new ArrayList<>();
    private List<Long> ODOMETERX = new ArrayList<>();
    private List<Long> DISTX = new ArrayList<>();
    private List<Long> PRICEX = new ArrayList<>();
    private List<Long> COSTFILLX = new ArrayList<>();

    // This is for the showing all or only last 3 month data.
    private boolean isAllShown = true;
    /**
     * Tab index received in the extras and sent back when opening the main screen or the car
     * editor.
     */
    private int tabNumber;

    /**
     * Reopens the database and rebuilds everything each time the activity returns to the front, so
     * records added or edited on other screens appear on return.
     */
    @Override
    public void onResume(){
        super.onResume();
        DBA = new DBAdapter(context);
        DBA.open();
        updateAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        DBA.close();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.show_mpg);
        context = this;
        title = (TextView) findViewById(R.id.title);
        // load the preference
        SharedPreferences settings = getSharedPreferences("com.pelterel.OilChangeSchedulePro.OilChangeSchedule", Context.MODE_PRIVATE);
        // The saved choice only seeds graphToggle; the sections are shown by the _toggleGraphTable
        // call at the end of this method.
        showGraph = settings.getBoolean("showGraph", false);

        Bundle params = getIntent().getExtras();
        // Without extras, carId and tabNumber keep their default of 0.
        if (params != null) {
            carId = params.getLong("id");
            tabNumber = params.getInt("tabNumber");
        }

        TextView tvHelp = (TextView) findViewById(R.id.scroll_pinch_help);
        tvHelp.setText(Html.fromHtml("*Click to <font color=0x66aa66>enlarge/shrink</font> plots; Drag to <font color=0x66aa66>scroll</font> and pinch to <font color=0x66aa66>zoom</font>."));

        recordsView = (LinearLayout) findViewById(R.id.recordsView);
        graphView = (LinearLayout) findViewById(R.id.graphView);
        statSection = (LinearLayout) findViewById(R.id.statSection);
        // Only the records view stays visible until _toggleGraphTable applies the saved mode.
        graphView.setVisibility(View.GONE);
        statSection.setVisibility(View.GONE);

        maintenanceButton = (ImageButton) findViewById(R.id.maintenanceButton);
        // Opens the main screen on the same tab, with showMPG false in the extras.
        maintenanceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent()
                        .setClass(context, CMRMainActivity.class);
                intent.putExtra("tabNumber", tabNumber);
                intent.putExtra("showMPG", false);
                startActivity(intent);
            }
        });

        addButton = (Button) findViewById(R.id.addButton);
        // Opens AddFillUp in add mode for this car. addOrEdit true marks adding, while row clicks
        // send false along with a recordId.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent()
                        .setClass(context, AddFillUp.class);
                intent.putExtra("carId", carId);
                intent.putExtra("addOrEdit", true);
                startActivity(intent);
            }


        });

        editButton = (Button) findViewById(R.id.edit_button);
        // Opens the car editor for this car and passes the tab index back.
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent()
                        .setClass(context, AddEditCar.class);
                intent.putExtra("id", carId);
                intent.putExtra("tabNumber",tabNumber);
                startActivity(intent);
            }
        });

        deleteButton = (Button) findViewById(R.id.delete_button);
        // Opens the delete screen with this car's id.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent()
                        .setClass(context, DeleteCar.class);
                intent.putExtra("id", carId);
                startActivity(intent);
            }
        });



        // setup plots
        MPGPlot =(XYPlot) findViewById(R.id.MPGPlot);
        CONSUMPTIONPlot =(XYPlot) findViewById(R.id.CONSUMPTIONPlot);
        ODOMETERPlot =(XYPlot) findViewById(R.id.ODOMETERPlot);
        DISTPlot = (XYPlot) findViewById(R.id.DISTPlot);
        TIMEPlot = (XYPlot) findViewById(R.id.TIMEPlot);
        VOLUMEPlot = (XYPlot) findViewById(R.id.VOLUMEPlot);
        PRICEPlot = (XYPlot) findViewById(R.id.PRICEPlot);
        COSTFILLPlot = (XYPlot) findViewById(R.id.COSTFILLPlot);
        COSTMILEPlot = (XYPlot) findViewById(R.id.COSTMILEPlot);
        COSTDAYPlot = (XYPlot) findViewById(R.id.COSTDAYPlot);

        // setup buttons
        graphToggle = (ToggleButton) findViewById(R.id.graphToggle);
        graphToggle.setChecked(showGraph);
        // Switches between the graph and the list. Any Throwable raised while doing so is logged
        // and shown as a toast asking for more data, instead of escaping the click handler.
        graphToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    _toggleGraphTable();
                } catch (Throwable e) {
                    Log.e("AndroidPlot", "AndroidPlot error: " + e.toString());
                    Toast.makeText(context, "You need to enter more data to show the graph...", Toast.LENGTH_LONG).show();
                }
            }
        });

        allToggle = (ToggleButton) findViewById(R.id.allToggle);
        allToggle.setChecked(isAllShown);
        // Moving between all records and the recent subset needs a new query, so the whole display
        // is rebuilt rather than just filtered.
        allToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isAllShown = allToggle.isChecked();
                updateAll();
            }
        });

        statisticsToggle = (ToggleButton) findViewById(R.id.statisticsToggle);
        // Checked shows only the statistics section; unchecked returns to the record list. The
        // graph toggle is cleared in both cases, so at most one mode toggle stays checked.
        statisticsToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (statisticsToggle.isChecked()) {
                    graphView.setVisibility(View.GONE);
                    recordsView.setVisibility(View.GONE);
                    statSection.setVisibility(View.VISIBLE);
                    graphToggle.setChecked(false);
                } else {
                    graphView.setVisibility(View.GONE);
                    recordsView.setVisibility(View.VISIBLE);
                    statSection.setVisibility(View.GONE);
                    graphToggle.setChecked(false);
                }
                setupTitle();
            }
        });
        _toggleGraphTable(); // to initiate setupTitle()
    }

    /**
     * Shows exactly one of the three sections according to graphToggle and unchecks
     * statisticsToggle. It saves the choice and refreshes the title. When called from onCreate it
     * writes the value just loaded back unchanged.
     */
    private void _toggleGraphTable(){
        if(graphToggle.isChecked()){
            graphView.setVisibility(View.VISIBLE);
            recordsView.setVisibility(View.GONE);
            statSection.setVisibility(View.GONE);
            statisticsToggle.setChecked(false);
            showGraph = true;
        }else{
            graphView.setVisibility(View.GONE);
            recordsView.setVisibility(View.VISIBLE);
            statSection.setVisibility(View.GONE);
            statisticsToggle.setChecked(false);
            showGraph = false;
        }
        // save the choice so it is restored next time
        getSharedPreferences("com.pelterel.OilChangeSchedulePro.OilChangeSchedule", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("showGraph", showGraph)
                .apply();
        // Runs after the toggles are set, because setupTitle picks its heading from their checked
        // states.
        setupTitle();

    }

    /**
     * Database adapter created and opened in onResume and closed in onPause.
     */
    private DBAdapter DBA;
    /**
     * Row count of the last query. It is shown in the title and, above 5, enables dragging and
     * pinching on the plots; it stays 0 until the first updateAll.
     */
    private int totalNumOfRecords;

    /**
     * update the table and plot together.
     */
    protected void updateAll() {

        y_pixels = this.getResources().getDisplayMetrics().heightPixels;
        volumeUnit = MenuGeneralSettings.getVolumeUnit(context);
        distUnit = MenuGeneralSettings.getDistUnit(context);
        currency = MenuGeneralSettings.getCurrency(context);
        // this variable is only for the odd and even row to display different colors
        counterForColor = 0;

        Cursor c;
        if(isAllShown)
            c = DBA.getAllMpgRecords(carId);
        else
            c = DBA.getPartialMpgRecords(carId);

        // we need to know totalRecords before setup title
        //get the total number of records
        totalNumOfRecords = c.getCount();
        setupTitle();

        //move cursor to the start of the rows
        c.moveToFirst();

        // update table
        recordsView.removeAllViews();

        // clear the data lists used for plotting
        MPGX.clear();
        MPGY.clear();
        CONSUMPTIONY.clear();
        ODOMETERX.clear();
        ODOMETERY.clear();
        DISTX.clear();
        DISTY.clear();
        TIMEY.clear();
        VOLUMEY.clear();
        PRICEX.clear();
        PRICEY.clear();
        COSTFILLX.clear();
        COSTFILLY.clear();
        COSTDAYY.clear();
        COSTMILEY.clear();

        // An empty cursor skips this loop entirely; the lists stay empty, every plot shows a
        // placeholder and every statistic shows 0. addOneRecordToView reads ahead but restores the
        // position, so moveToNext advances exactly one record.
        while(c.isAfterLast() == false) {

            addOneRecordToView(c);

            c.moveToNext();
        }

        drawGraph();
        calcShowStatistic();

        c.close();
    }





    /**
     * Adds one fill up record as a row to the records view and collects its values
     * for the plots and statistics. The cursor position is restored before returning.
     * @param c
     */
    private void addOneRecordToView(Cursor c){

        // The cursor is treated as newest first: the row after the current one is read as the
        // earlier fill-up. Distance and days are the current value minus the next one, and the
        // full-tank walk continues through later rows.
        LinearLayout linear = new LinearLayout(context);
        linear.setPadding(CommonUtils.dpToPx(6), CommonUtils.dpToPx(4), CommonUtils.dpToPx(2), CommonUtils.dpToPx(6));
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(llp);

        // alternate the row bg color
        if (counterForColor++ % 2 == 0)
            linear.setBackgroundResource(R.color.altColor1);
        else
            linear.setBackgroundResource(R.color.altColor2);

        // columns: 0 row id, 2 date, 3 price per volume, 4 volume, 5 odometer, 6 fill up type, 7 fuel type, 8 note
        // fill up types: 0 full, 1 and 3 partial, 2 without record of the previous fill up
        final int recordId = c.getInt(0);
        // Saved so the cursor can be put back before returning, since both the look-ahead and the
        // MPG walk move it forward.
        final int currentPosition = c.getPosition();
        final long dateTime = c.getLong(2);
        final double currentOdometerInMile = c.getDouble(5);
        final double currentVolumeInGallon = c.getDouble(4);
        final double currentPrice = c.getDouble(3);
        final int fillUpType = c.getInt(6);
        final String fuelType = c.getString(7);
        final String note = c.getString(8);

        // convert to the display units
        double currentOdometer = Utils.toDisplayDist(currentOdometerInMile, context);
        double currentVolume = Utils.toDisplayVolume(currentVolumeInGallon, context);
        // Stored price times display volume, rounded to 3 decimals, e.g. 3.5 per unit for 12 units
        // gives 42.0.
        double totalCost = Utils.roundDecimals(currentPrice*currentVolume, 3);

        long prevDateTime;
        double prevOdometer;
        double milesDriven = 0;
        // These defaults remain for the final cursor row, which has no earlier record: 0 distance,
        // 0 days and MPG -1 until the walk below changes it.
        int prevFilltype = 0;// initial value
        int daysApart = 0;
        Double MPG = -1.0;
        Double CONSUMPTION = 0.0;

        ODOMETERX.add(dateTime);
        // Odometer is plotted in thousands to match the "Odometer (1000…)" label, e.g. 45300
        // becomes 45.3. calcShowStatistic multiplies the difference back by 1000.
        ODOMETERY.add(currentOdometer/1000);


        // add the price
        if(currentPrice != 0) {
            PRICEX.add(dateTime);
            PRICEY.add(currentPrice);
        }

        // isLast is checked first, so the final row never moves the cursor. Otherwise the cursor
        // now stays on the earlier row, where the MPG walk begins.
        if (!c.isLast() && c.moveToNext()) {
            prevDateTime = c.getLong(2);
            prevOdometer = Utils.toDisplayDist(c.getDouble(5), context);

            milesDriven = currentOdometer - prevOdometer;
            // Milliseconds apart divided by 86,400,000 and rounded, e.g. 36 hours is 1.5 and
            // rounds to 2 days.
            daysApart = (int)Math.round(((double)dateTime - prevDateTime)/(1000*60*60*24));
            prevFilltype = c.getInt(6);

            // Only a full fill-up whose earlier record is type 0 or 2 gives a complete interval
            // for distance, days, volume and cost. The & and | on booleans evaluate both sides and
            // give the same result as && and ||.
            if(((fillUpType == 0) & ((prevFilltype == 0) | (prevFilltype == 2))) == true) {
                // valid date to add to COSTMILEY and COSTDAYY
                DISTX.add(dateTime);
                DISTY.add(milesDriven);
                TIMEY.add((double) daysApart);
                VOLUMEY.add(currentVolume);

                if(currentPrice != 0) {
                    COSTFILLX.add(dateTime);
                    COSTFILLY.add(totalCost);
                    // Intervals shorter than one day add the whole cost rather than dividing by 0
                    // or a fraction, e.g. 42.0 over 0 days adds 42.0, while 42.0 over 7 days adds
                    // 6.0.
                    if (daysApart >= 1) {
                        COSTDAYY.add(totalCost / daysApart);
                    } else {
                        COSTDAYY.add(totalCost);
                    }
                    // Cost per distance unit times 100, labelled as cents, e.g. 42.0 over 300
                    // units gives 14.0.
                    COSTMILEY.add(100 * totalCost/milesDriven);
                }
            }
        }

        // MPG runs from this full fill-up back to the next earlier record of type 0 or 2. Distance
        // is the odometer difference; volume is this fill-up plus every type 1 record in between,
        // not counting the earlier full one. Example: full 10 units at 12300, partial 4 at 12150,
        // full at 12000 gives 300 / 14 = 21.43 and consumption 100 / 21.43 = 4.67.
        double MPGTotalMileAccumulated = 0;

        double tempAccumulateVolume = currentVolume;// start accumulating the volume
        int nextFillType;
        double nextVolume, nextOdometer;

        // for a full fill up, add up the volume of the following partial fill ups
        // until the previous full fill up is reached
        while(!c.isAfterLast() && fillUpType == 0) {
            // Each pass reads the row the cursor is on and then advances. On the final row no
            // look-ahead happened, so the row read is the current one; the distance is 0, MPG is
            // not positive and the row shows N/A.
            nextOdometer = Utils.toDisplayDist(c.getDouble(5), context);
            nextVolume = Utils.toDisplayVolume(c.getDouble(4), context);

            nextFillType = c.getInt(6);
            c.moveToNext();
            // A type 2 record ends the span just as a full fill-up does.
            if (nextFillType == 0 || nextFillType == 2) {
                // this is the end of the last full fill up
                MPGTotalMileAccumulated = currentOdometer - nextOdometer;
                MPG = MPGTotalMileAccumulated / tempAccumulateVolume;
                CONSUMPTION = 100 / MPG;
                // Results that are not positive, from a zero or backwards distance, are kept out
                // of the plots and statistics but still shown as N/A below.
                if(MPG>0) {
                    MPGX.add(dateTime);
                    MPGY.add(MPG);
                    CONSUMPTIONY.add(CONSUMPTION);
                }
                // format the MPG for display
                MPG = Utils.roundDecimals(MPG, 3);
                CONSUMPTION = Utils.roundDecimals(CONSUMPTION, 3);
                break;
            } else if (nextFillType != 1) {
                MPG = -2.0;
                break;
            } else {
                // partial fill up, keep collecting the volume
                tempAccumulateVolume = tempAccumulateVolume + nextVolume;
            }
        } // end of while loop for mpg

        // Heading line: the formatted date with the day gap to the earlier record, then the
        // odometer with the distance since that record rounded to a whole number.
        String print;
        print = "<big><b><font color=0x006600>"+Utils.longToDate(dateTime, context)+"</font></b></big>" +
                "<small> (+" + daysApart + "d)</small>";

        CommonUtils.addOneRow(context,llp,linear,
                // date, odometer, and distApart
                print,
                "<b>"+Utils.toFormatedInt(currentOdometer)
                    +"</b> <small><font color=0x444444>"+distUnit+" (+</font>"
                    + Math.round(milesDriven) +" <font color=0x444444>"+
                    distUnit+")</font></small>"
        );

        print = "<small><font color=0x444444>Filled:</font></small> <b>" +
                    Utils.roundDecimals(currentVolume, 3) + "</b>"
                        + " <small><font color=0x444444>" + volumeUnit
                        + "</font></small>";

        // Diesel is shown by name, in any letter case. Any other value except null, empty or "Not
        // Specified" is shown as a grade, e.g. 89 becomes "(#89 gas)".
        if("diesel".equalsIgnoreCase(fuelType)) {
            // it's diesel, show things differently
            print = print + "<small><font color=0x444444> (</font>"+fuelType
                        +"<font color=0x444444>)</font></small>";
        } else if ((fuelType != null)&&(!fuelType.equals(""))&&(!fuelType.equals("Not Specified"))){
            // other non-blank fuel types are shown as #type, like 87, 89, 92
            print = print + "<small><font color=0x444444> (#</font>"+fuelType
                        +"<font color=0x444444> gas)</font></small>";
        }

        String priceString;
        // Shows the unit price and the total, e.g. "$3.5/gal ($42.0)" for a price of 3.5 and 12
        // units.
        if(currentPrice != 0) {
            priceString = currency + Utils.roundDecimals(currentPrice,3) + "<small><font color=0x444444>/"+volumeUnit+" (</font>"
                        + currency + totalCost + "<font color=0x444444>)</font></small>";
        } else {
            priceString = "<small><font color=0x444444>(price N/A)</font></small>";
        }

        CommonUtils.addOneRow(context,llp,linear,
                            print,
                            priceString
        );

        StringBuilder mpgbuilder = new StringBuilder();
        StringBuilder consbuilder = new StringBuilder();

        //only show if MPG/consump exists
        if(fillUpType == 2) {
            mpgbuilder.append("<small><font color=0x444444>")
                            .append("MPG")
                            .append(":&nbsp&nbsp")
                            .append("</font></small> <font color=0x660000>N/A</font>");
            consbuilder.append("<small>")
                            .append("(No record for last fill up)")
                            .append("</small>");
        } else if (fillUpType == 1 || fillUpType == 3){
            mpgbuilder.append("<small><font color=0x444444>MPG:&nbsp&nbsp</font></small> <font color=0x660000>N/A</font>");
            consbuilder.append("<small>(Partial fill up)</small>");
        } else {
            // this is full fill up
            if (MPG > 0) {
                mpgbuilder.append("<small><font color=0x444444>")
                            .append("MPG")
                            .append(":&nbsp&nbsp")
                            .append("</font></small> <font color=0x660000><b>")
                            .append(MPG)
                            .append(" </b></font><small><font color=0x444444>")
                            .append(distUnit)
                            .append("/")
                            .append(volumeUnit)
                            .append("</font></small>");
                consbuilder.append(CONSUMPTION)
                            .append(" <small><font color=0x444444>")
                            .append(volumeUnit)
                            .append("/100")
                            .append(distUnit)
                            .append("</font></small>");
            } else {
                mpgbuilder.append("<small><font color=0x444444>MPG:&nbsp&nbsp</font></small> <font color=0x660000>N/A</font>");
                consbuilder.append("<small>(No record for last fill up)</small>");
            }
        }

        CommonUtils.addOneRow(context,llp, linear,
                mpgbuilder.toString(),
                consbuilder.toString());


        // show the note
        if(note != null && !note.trim().equals("")){

            CommonUtils.addOneRow(context,llp,linear,
                    "<small><font color=0x444444>Note:&nbsp&nbsp&nbsp&nbsp</font>" + note + "</small>",
                    "");
        }
        c.moveToPosition(currentPosition);

        // allow edit function by a single click
        linear.setOnClickListener(new View.OnClickListener(){
            // The highlight remains until updateAll rebuilds the rows on return; the edit screen
            // receives the record id with addOrEdit false.
            public void onClick(View v) {
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.red_highlight));

                Intent intent = new Intent()
                        .setClass(context, AddFillUp.class);
                intent.putExtra("recordId", recordId);
                intent.putExtra("addOrEdit", false);
                intent.putExtra("carId", carId);
                startActivity(intent);
            }
        });

        recordsView.addView(linear);

    }

    /**
     * The heading names the visible mode, checking graph first, then statistics, else records,
     * followed by the record count. The period text follows allToggle's checked state, which each
     * click copies into isAllShown.
     */
    private void setupTitle(){
        periodString = allToggle.isChecked()?
                        "<i><small><small><font color=0xDDDDDD>(" + totalNumOfRecords + " rec. for entire period)</font></small></small></i>"
                        :"<i><small><small><font color=0xDDDDDD>(" + totalNumOfRecords + " rec. in last 3 months)</font></small></small></i>";

        if(graphToggle.isChecked()) {
            title.setText(Html.fromHtml("Graphs " + periodString));
        } else if (statisticsToggle.isChecked()){
            title.setText(Html.fromHtml("Statistics " + periodString));
        } else {
            title.setText(Html.fromHtml("Fill up records " + periodString));
        }
    }

    /**
     * Each statistic is the plain mean of its list, rounded to 3 decimals, or 0 when the list is
     * empty. A non-empty list also gets a dashed average line on its plot. The odometer plot never
     * gets one; its points give distance per day instead.
     */
    private void calcShowStatistic(){
        /** setup all the statistics textview
         */
        TextView statEconomy = (TextView) findViewById(R.id.statEconomy);
        TextView statConsumption = (TextView) findViewById(R.id.statConsumption);
        TextView statMileageDay = (TextView) findViewById(R.id.statMileageDay);
        TextView statDistFillup = (TextView) findViewById(R.id.statDistFillup);
        TextView statDaysFillup = (TextView) findViewById(R.id.statDaysFillup);
        TextView statVolumeFillup = (TextView) findViewById(R.id.statVolumeFillup);
        TextView statPrice = (TextView) findViewById(R.id.statPrice);
        TextView statCostFillup = (TextView) findViewById(R.id.statCostFillup);
        TextView statCostMile = (TextView) findViewById(R.id.statCostMile);
        TextView statCostDay = (TextView) findViewById(R.id.statCostDay);
        TextView statCostMonth = (TextView) findViewById(R.id.statCostMonth);
        TextView statCostYear = (TextView) findViewById(R.id.statCostYear);

        double statEconomyDouble = 0;
        // Example: MPGY holding 20, 22 and 24 gives 22.0.
        if(MPGY.isEmpty() == false ) {
            double sum = 0;
            for (Double d : MPGY)
                sum += d;
            statEconomyDouble = Utils.roundDecimals(sum / MPGY.size(), 3);
            setPlotAvgMarker(MPGPlot, statEconomyDouble);
        }
        statEconomy.setText(statEconomyDouble + " "+ distUnit+"/"+volumeUnit);

        double statConsumptionDouble = 0;
        if(CONSUMPTIONY.isEmpty() == false ) {
            double sum = 0;
            for (Double d : CONSUMPTIONY)
                sum += d;
            statConsumptionDouble = Utils.roundDecimals(sum / CONSUMPTIONY.size(), 3);
            setPlotAvgMarker(CONSUMPTIONPlot, statConsumptionDouble);
        }
        statConsumption.setText(statConsumptionDouble + " "+ volumeUnit+"/100"+distUnit);

        // Distance per day from the first and last odometer points: the difference in thousands
        // times 1000, divided by the whole days between their dates, with integer division
        // truncating. Both differences share a sign, so the result does not depend on cursor
        // order. Example: 12.0 and 15.0 thousand, 100 days apart, gives 30.0. Any magnitude over
        // 10000 becomes 10000.
        double statMileageDayDouble = 0;
        int odometerListSize = ODOMETERY.size();
        if( odometerListSize > 1) {
            double sum = ODOMETERY.get(odometerListSize - 1) - ODOMETERY.get(0);
            sum = sum * 1000 / ((ODOMETERX.get(odometerListSize - 1) - ODOMETERX.get(0))/(1000 * 60 * 60 * 24));
            if(Math.abs(sum)>10000) {
                sum = 10000.0;
            }
            statMileageDayDouble = Utils.roundDecimals(sum, 3);
        }
        statMileageDay.setText(statMileageDayDouble + " "+ distUnit+"/day");
        // Saved per car under "dailyMiles" plus the car id, converted back by Utils.toSavedDist. A
        // zero or negative result leaves any earlier saved value in place.
        if(statMileageDayDouble > 0) {
            getSharedPreferences("com.pelterel.OilChangeSchedulePro.OilChangeSchedule", Context.MODE_PRIVATE)
                    .edit()
                    .putFloat("dailyMiles" + carId, (float) Utils.toSavedDist(statMileageDayDouble, context))
                    .apply();
        }

        double statDistFillupDouble = 0;
        if(DISTY.isEmpty() == false ) {
            double sum = 0;
            for (Double d : DISTY)
                sum += d;
            statDistFillupDouble = Utils.roundDecimals(sum / DISTY.size(), 3);
            setPlotAvgMarker(DISTPlot, statDistFillupDouble);
        }
        statDistFillup.setText(statDistFillupDouble + " "+ distUnit);


        double statDaysFillupDouble = 0;
        if(TIMEY.isEmpty() == false ) {
            double sum = 0;
            for (Double d : TIMEY)
                sum += d;
            statDaysFillupDouble = Utils.roundDecimals(sum / TIMEY.size(), 3) ;
            setPlotAvgMarker(TIMEPlot, statDaysFillupDouble);
        }
        statDaysFillup.setText(statDaysFillupDouble + " " + "days");


        double statVolumeFillupDouble = 0;
        if(VOLUMEY.isEmpty() == false ) {
            double sum = 0;
            for (Double d : VOLUMEY)
                sum += d;
            statVolumeFillupDouble = Utils.roundDecimals(sum / VOLUMEY.size(), 3) ;
            setPlotAvgMarker(VOLUMEPlot, statVolumeFillupDouble);
        }
        statVolumeFillup.setText(statVolumeFillupDouble + " "+ volumeUnit);

        double statPriceDouble = 0;
        if(PRICEY.isEmpty() == false ) {
            double sum = 0;
            for (Double d : PRICEY)
                sum += d;
            statPriceDouble = Utils.roundDecimals(sum / PRICEY.size(), 3) ;
            setPlotAvgMarker(PRICEPlot, statPriceDouble);
        }
        statPrice.setText(currency + statPriceDouble + " " + "/"+volumeUnit);

        double statCostFillupDouble = 0;
        if(COSTFILLY.isEmpty() == false ) {
            double sum = 0;
            for (Double d : COSTFILLY)
                sum += d;
            statCostFillupDouble = Utils.roundDecimals(sum / COSTFILLY.size(), 3) ;
            setPlotAvgMarker(COSTFILLPlot, statCostFillupDouble);
        }
        statCostFillup.setText(currency + statCostFillupDouble + " "+ "/fill up");


        double statCostMileDouble = 0;
        if(COSTMILEY.isEmpty() == false ) {
            double sum = 0;
            for (Double d : COSTMILEY)
                sum += d;
            statCostMileDouble = Utils.roundDecimals(sum / COSTMILEY.size(), 3) ;
            setPlotAvgMarker(COSTMILEPlot, statCostMileDouble);
        }
        statCostMile.setText(statCostMileDouble + " "+ "cents/"+distUnit);


        double statCostDayDouble = 0;
        double statCostMonthDouble = 0;
        double statCostYearDouble = 0;
        if(COSTDAYY.isEmpty() == false ) {
            double sum = 0;
            for (Double d : COSTDAYY)
                sum += d;
            statCostDayDouble = Utils.roundDecimals(sum / COSTDAYY.size(), 3) ;
            // Monthly and yearly figures scale the daily mean by 30.438 and 365.25 days, e.g. 2.0
            // per day gives 60.876 per month and 730.5 per year.
            statCostMonthDouble = Utils.roundDecimals(statCostDayDouble * 30.438, 3) ;
            statCostYearDouble = Utils.roundDecimals(statCostDayDouble * 365.25, 3) ;
            setPlotAvgMarker(COSTDAYPlot, statCostDayDouble);
        }
        statCostDay.setText(currency + statCostDayDouble + " "+ "/day");
        statCostMonth.setText(currency + statCostMonthDouble + " "+ "/month");
        statCostYear.setText(currency + statCostYearDouble + " "+ "/year");
    }

    /**
     * Replaces every marker on the plot with one dashed horizontal line at the average. Its label
     * keeps fewer decimals as the value grows: under 1 keeps 3, under 10 keeps 2, under 100 keeps
     * 1, else 0, e.g. 23.456 is rounded to 1 decimal.
     */
    private void setPlotAvgMarker(XYPlot plot, double average){
        Paint avgPaint = new Paint();
        avgPaint.setColor(ContextCompat.getColor(context, R.color.yellow));
        avgPaint.setTextSize(CommonUtils.dpToPx(14));
        avgPaint.setAntiAlias(true);
        avgPaint.setTypeface(Typeface.DEFAULT_BOLD);

        Paint linePaint = new Paint();
        linePaint.setColor(ContextCompat.getColor(context, R.color.red4));
        linePaint.setStrokeWidth(CommonUtils.dpToPx(2));
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        DashPathEffect dpe = new DashPathEffect(new float[]{CommonUtils.dpToPx(5),CommonUtils.dpToPx(5)},0);
        linePaint.setPathEffect(dpe);

        String disp;
        if(average<1) {
            disp = Utils.roundDecimals(average, 3)+" ";
        } else if(average<10) {
            disp = Utils.roundDecimals(average, 2)+" ";
        } else if(average<100) {
            disp = Utils.roundDecimals(average, 1)+" ";
        } else {
            disp = Utils.roundDecimals(average, 0)+" ";
        }
        plot.removeMarkers();
        plot.addMarker(new YValueMarker(average, disp, new HorizontalPosition(-0.21f, HorizontalPositioning.RELATIVE_TO_RIGHT), linePaint, avgPaint));
    }

    /**
     * Replaces the plot's markers with a thin dashed line at y = 1 labelled "No data......";
     * setupPlot uses it for plots without points.
     */
    private void markPlotUnavailable(XYPlot plot) {
        Paint avgPaint = new Paint();
        avgPaint.setColor(ContextCompat.getColor(context, R.color.darkgrey));
        avgPaint.setTextSize(CommonUtils.dpToPx(13));
        avgPaint.setAntiAlias(true);
        avgPaint.setTypeface(Typeface.DEFAULT_BOLD);

        Paint linePaint = new Paint();
        linePaint.setColor(ContextCompat.getColor(context, R.color.red4));
        linePaint.setStrokeWidth(CommonUtils.dpToPx(1));
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        DashPathEffect dpe = new DashPathEffect(new float[]{CommonUtils.dpToPx(5),CommonUtils.dpToPx(5)},0);
        linePaint.setPathEffect(dpe);

        plot.removeMarkers();
        plot.addMarker(new YValueMarker(1, "No data......",
                new HorizontalPosition(0f, HorizontalPositioning.RELATIVE_TO_RIGHT), linePaint, avgPaint));
    }



    /**
     * Every time we call drawGraph, we need to reload all the series again
     * to ensure that it has the newest data.
     */
    private void drawGraph() {
        // ##################### building and drawing graph
        MPGPlot.setRangeLabel("MPG ("+distUnit+"/"+volumeUnit+")");
        CONSUMPTIONPlot.setRangeLabel("Cons. ("+volumeUnit+"/100"+distUnit+")");
        ODOMETERPlot.setRangeLabel("Odometer (1000"+distUnit+")");
        DISTPlot.setRangeLabel("Drive Dist. ("+distUnit+"/fill)");
        TIMEPlot.setRangeLabel("Time (days/fill)");
        VOLUMEPlot.setRangeLabel("Volume ("+volumeUnit+"/fill)");
        PRICEPlot.setRangeLabel("Price ("+currency+"/"+volumeUnit+")");
        COSTFILLPlot.setRangeLabel("Cost ("+currency+"/fill)");
        COSTMILEPlot.setRangeLabel("Cost (cents/"+distUnit+")");
        COSTDAYPlot.setRangeLabel("Cost ("+currency+"/day)");

        // Old series are detached before new ones are built; setupPlot also clears each plot, so
        // nothing from an earlier refresh stays drawn.
        MPGPlot.removeSeries(MPGSeries);
        CONSUMPTIONPlot.removeSeries(CONSUMPTIONSeries);
        ODOMETERPlot.removeSeries(ODOMETERSeries);
        DISTPlot.removeSeries(DISTSeries);
        TIMEPlot.removeSeries(TIMESeries);
        VOLUMEPlot.removeSeries(VOLUMESeries);
        PRICEPlot.removeSeries(PRICESeries);
        COSTFILLPlot.removeSeries(COSTFILLSeries);
        COSTMILEPlot.removeSeries(COSTMILESeries);
        COSTDAYPlot.removeSeries(COSTDAYSeries);

        // New series wrap the lists filled in this refresh. Several series share one X list (MPGX,
        // DISTX, COSTFILLX), which works only because their Y lists grew in step with it.
        MPGSeries = new SimpleXYSeries(MPGX, MPGY, "");
        CONSUMPTIONSeries = new SimpleXYSeries(MPGX, CONSUMPTIONY, "");
        ODOMETERSeries = new SimpleXYSeries(ODOMETERX, ODOMETERY, "");
        DISTSeries = new SimpleXYSeries(DISTX, DISTY, "");
        TIMESeries = new SimpleXYSeries(DISTX, TIMEY, "");
        VOLUMESeries = new SimpleXYSeries(DISTX, VOLUMEY, "");
        PRICESeries = new SimpleXYSeries(PRICEX, PRICEY, "");
        COSTFILLSeries = new SimpleXYSeries(COSTFILLX, COSTFILLY, "");
        COSTMILESeries = new SimpleXYSeries(COSTFILLX, COSTMILEY, "");
        COSTDAYSeries = new SimpleXYSeries(COSTFILLX, COSTDAYY, "");

        // formatter used for drawing all the series
        LineAndPointFormatter seriesFormat = AndroidPlotUtil.getLineAndPointFormatter();

        // add a new series' to the xyplot:
        setupPlot(MPGSeries, MPGPlot, seriesFormat);
        setupPlot(CONSUMPTIONSeries, CONSUMPTIONPlot, seriesFormat);
        setupPlot(ODOMETERSeries, ODOMETERPlot, seriesFormat);
        setupPlot(DISTSeries, DISTPlot, seriesFormat);
        setupPlot(TIMESeries, TIMEPlot, seriesFormat);
        setupPlot(VOLUMESeries, VOLUMEPlot, seriesFormat);
        setupPlot(PRICESeries, PRICEPlot, seriesFormat);
        setupPlot(COSTFILLSeries, COSTFILLPlot, seriesFormat);
        setupPlot(COSTMILESeries, COSTMILEPlot, seriesFormat);
        setupPlot(COSTDAYSeries, COSTDAYPlot, seriesFormat);

        // get m_minX, m_maxX, m_averageX
        if (ODOMETERX.size()>0) {
            m_minX = ODOMETERX.get(0);
            m_maxX = ODOMETERX.get(ODOMETERX.size()-1);
            // 2629843200 ms is about one month
            m_averageX = (m_minX + m_maxX + 2629843200L)/2;
        } else {
            m_averageX = current;
        }
    }

    /**
     * With points, old markers are removed and the series is added; calcShowStatistic adds the
     * average line afterwards. Without points, a one-point placeholder at the current time and y 0
     * is drawn with the No data marker. Either way the plot gets a date X axis and its listeners
     * again.
     */
    private void setupPlot(XYSeries ser, XYPlot plot, LineAndPointFormatter seriesFormat){
        // A placeholder series from an earlier refresh is removed with the rest.
        plot.clear();
        if(ser!=null && ser.size() > 0) {
            // The "No data" marker of an earlier refresh goes; the statistics add the average.
            plot.removeMarkers();
            plot.addSeries(ser, seriesFormat);
        } else {
            SimpleXYSeries tempSeries = new SimpleXYSeries("Please Add More Data");
            tempSeries.addFirst(System.currentTimeMillis(), 0);
            plot.addSeries(tempSeries, seriesFormat);
            markPlotUnavailable(plot);
            Log.i("graphing", "empty graph: " + plot.getTitle());
        }
        AndroidPlotUtil.formatPlot(plot, AndroidPlotUtil.XTYPE.DATE);
        attachListeners(plot);
    }

    /**
     * Runs on every refresh. Drag and pinch are set only when the last query returned more than 5
     * records. A click toggles between one enlarged plot and the full grid through the shared
     * onePlotFocused flag.
     */
    private void attachListeners(XYPlot plot){
        if(totalNumOfRecords>5) {
            plot.setOnTouchListener(new AndroidPlotScrollPinchListener(plot));
        }

        plot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!onePlotFocused){
                    hideAllPlot();
                    expandPlot(v);
                    onePlotFocused = true;
                } else {
                    showAllPlot();
                    shrinkPlot(v);
                    onePlotFocused = false;
                }
            }
            private void expandPlot(View v){
                v.setVisibility(XYPlot.VISIBLE);
                // Weight 1 and three fifths of the screen height, with three lines per X-axis
                // label.
                v.setLayoutParams(new TableLayout.LayoutParams(0, y_pixels * 3/5, 1));
                if(v instanceof XYPlot) {
                    ((XYPlot)v).getGraph().setLinesPerDomainLabel(3);
                }
            }

            // Sets the first two children of the clicked plot's parent to 150 dp high with weight
            // 0.5 each, so it relies on plots sitting in pairs inside LinearLayout rows. Any other
            // parent type throws ClassCastException at the cast.
            private void shrinkPlot(View v){
                ((LinearLayout) v.getParent()).getChildAt(0).setLayoutParams(new TableLayout.LayoutParams(0, CommonUtils.dpToPx(150), 0.5f));
                ((LinearLayout) v.getParent()).getChildAt(1).setLayoutParams(new TableLayout.LayoutParams(0, CommonUtils.dpToPx(150), 0.5f));
            }
            private void showAllPlot(){
                MPGPlot.setVisibility(XYPlot.VISIBLE);
                CONSUMPTIONPlot.setVisibility(XYPlot.VISIBLE);
                ODOMETERPlot.setVisibility(XYPlot.VISIBLE);
                DISTPlot.setVisibility(XYPlot.VISIBLE);
                TIMEPlot.setVisibility(XYPlot.VISIBLE);
                VOLUMEPlot.setVisibility(XYPlot.VISIBLE);
                PRICEPlot.setVisibility(XYPlot.VISIBLE);
                COSTFILLPlot.setVisibility(XYPlot.VISIBLE);
                COSTMILEPlot.setVisibility(XYPlot.VISIBLE);
                COSTDAYPlot.setVisibility(XYPlot.VISIBLE);
            }

            private void hideAllPlot(){
                MPGPlot.setVisibility(XYPlot.GONE);
                CONSUMPTIONPlot.setVisibility(XYPlot.GONE);
                ODOMETERPlot.setVisibility(XYPlot.GONE);
                DISTPlot.setVisibility(XYPlot.GONE);
                TIMEPlot.setVisibility(XYPlot.GONE);
                VOLUMEPlot.setVisibility(XYPlot.GONE);
                PRICEPlot.setVisibility(XYPlot.GONE);
                COSTFILLPlot.setVisibility(XYPlot.GONE);
                COSTMILEPlot.setVisibility(XYPlot.GONE);
                COSTDAYPlot.setVisibility(XYPlot.GONE);
            }
        });
    }
}
