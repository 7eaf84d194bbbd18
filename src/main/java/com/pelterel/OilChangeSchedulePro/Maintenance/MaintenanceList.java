/*
 * Shows the maintenance history of one car as a list of tappable rows, filtered by a spinner of
 * maintenance names. onCreate reads the car id and the starting maintenance name from the intent,
 * fills the spinner from the database with "All Maintenances" in front, and wires the back button.
 * onResume opens the shared DBAdapter and calls updateAll, which rebuilds every row through
 * addOneRecordToView and addOneRow. A spinner selection rebuilds the rows again with the chosen
 * name. Tapping a row hands that record to EnterMaintenance for editing, and onRestart finishes
 * this activity, so returning from the editor closes the list.
 */
package com.pelterel.OilChangeSchedulePro.Maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.Menu.MenuDisplay;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.object.Maintenance;
import com.pelterel.OilChangeSchedulePro.object.MaintenanceRecord;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceList extends Activity {

	private Context context;
	/**
	 * Name of the maintenance currently shown; it starts from the intent extra and is replaced by
	 * each spinner selection before updateAll runs.
	 */
	private String tag;
	private long carId;
	/**
	 * Record count from the last updateAll query, read by setupTitle for the number in the
	 * heading.
	 */
	private int totalNumOfRecords;
	private Button backButton;
	private TextView titleTV;
	/**
	 * Open only between onResume and onPause; updateAll and the row click listeners query through
	 * it, so they rely on that window, while onCreate uses its own short-lived open and close.
	 */
	private DBAdapter DBA;
	private Spinner maintenanceSpinner;
	private LinearLayout recordsView;
	private String distUnit;
	private String currency;

	/**
	 * Spinner entries: index 0 is always the fixed "All Maintenances" label, followed by the car's
	 * maintenance names in the order the database returns them, so spinner positions line up with
	 * this list.
	 */
	private List<String> l_mName = new ArrayList<String>();
	/**
	 * Drives the alternating row background; updateAll resets it to 0 so the first row of every
	 * rebuild gets altColor1.
	 */
	private int counterForColor = 0;
	/**
	 * Full-width, wrap-height layout parameters shared by every record block and every sub-row.
	 */
	private LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	@Override
	public void onResume() {
		super.onResume();

		// =======================DB related stuff==================================
		DBA = new DBAdapter(context);
		DBA.open();
		// Re-reads the records each time the screen comes forward, using the name last chosen in
		// the spinner.
		this.updateAll(tag);
		// =========================================================================
	}

	@Override
	public void onPause() {
		super.onPause();

		// =======================DB related stuff==================================
		DBA.close();
		// =========================================================================
	}

	// Coming back to this screen closes it
	@Override
	public void onRestart() {
		super.onRestart();
		this.finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Setup the layout
		setContentView(R.layout.show_maintenance_history);

		// ============= Getting variables from last activity begin ==========
		Bundle extras = getIntent().getExtras();
		// Without extras carId stays 0 and tag stays null, and a null tag later maps to spinner
		// position 0.
		if (extras != null) {
			this.carId = extras.getLong("carId");
			this.tag = extras.getString("tag"); // this is the name of the given
												// maintenance
		}

		// ================= Getting variables from last activity end
		// =====================
		context = this;
		titleTV = (TextView) findViewById(R.id.m_history_title);

		// =======================DB related stuff==================================
		l_mName.add("All Maintenances");

		DBA = new DBAdapter(context);
		DBA.open();
		List<Maintenance> mList = DBA.getAllMaintenanceList(carId);
		// The name list is read only once here; later queries go through the adapter opened in
		// onResume.
		DBA.close(); // close DBA after getting m list
		for (Maintenance m : mList) {
			l_mName.add(m.getMName());
		}
		// =========================================================================

		// ---------Begin Maintenance Spinner-------------------
		maintenanceSpinner = (Spinner) findViewById(R.id.maintenanceSpinner);
		// Create an ArrayAdapter using the maintenance names and a default
		// simple_spinner_layout
		ArrayAdapter<String> mse = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, l_mName);
		// Specify the layout to use when the list of choices appears
		mse.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		maintenanceSpinner.setAdapter(mse);
		// Preselects the entry matching the incoming tag, falling back to position 0 when nothing
		// matches.
		maintenanceSpinner.setSelection(findMaintenanceSpinnerPosition(this.tag),
				true);

		maintenanceSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The selected label, including "All Maintenances", becomes the name
						// passed to the record query.
						tag = parent.getSelectedItem().toString();
						updateAll(tag);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
		// ---------End Maintenance Spinner---------------------

		recordsView = (LinearLayout) findViewById(R.id.recordsView);

		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Returns the index of the first entry equal to name ignoring case, so "oil change" finds "Oil
	 * Change"; a null or unknown name returns 0, the "All Maintenances" entry, because
	 * equalsIgnoreCase(null) is false.
	 */
	private int findMaintenanceSpinnerPosition(String name) {
		int index = 0;

		for (String s : l_mName) {
			if (s.equalsIgnoreCase(name)) {
				return index;
			}
			index++;
		}
		return 0;
	}

	/**
	 * Reloads the unit and currency settings so changes made on other screens show up, then
	 * queries carId's records for name, refreshes the title count and replaces all rows;
	 * removeAllViews keeps repeated calls from stacking duplicate rows.
	 */
	protected void updateAll(String name) {
		distUnit = MenuGeneralSettings.getDistUnit(context);
		currency = MenuGeneralSettings.getCurrency(context);
		counterForColor = 0;

		List<MaintenanceRecord> mrList = DBA.getAllMaintenanceRecord(carId,
				name);

		totalNumOfRecords = mrList.size();
		setupTitle();
		recordsView.removeAllViews();
		for (final MaintenanceRecord mr_adaptor : mrList) {
			this.addOneRecordToView(mr_adaptor);
		}
	}

	/**
	 * Builds one vertical block per record with a date and name line, an optional cost and mileage
	 * line and an optional memo line, then appends the block to recordsView.
	 */
	private void addOneRecordToView(final MaintenanceRecord mr_adaptor) {
		// Setup the current row
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setPadding(6, 4, 2, 6);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(llp);

		// alternate the background color of the rows
		if ((counterForColor++) % 2 == 0)
			linearLayout.setBackgroundResource(R.color.altColor1);
		else
			linearLayout.setBackgroundResource(R.color.altColor2);

		// each record shows the name of its own maintenance
		String maintenanceName = DBA.getMNameById(mr_adaptor.getMId());

		// maintenance Name // row 1: maintenance name // Date
		this.addOneRow(linearLayout,
				"<big><b><font color=0x006600>"
						+ Utils.longToDate(
								mr_adaptor.getDate(), context)
						+ "</font></b>" + "</big>", "" + maintenanceName);

		// Row 2: costs and currency // Mileage
		String costText = "", mileage = "";
		// Cost appears only for a positive price, rounded through Utils.roundDecimals with 3 and
		// prefixed by the currency setting.
		if (mr_adaptor.getPrice() > 0) {
			costText = "<small><font color=0x444444>"
					+ "Costs:" + "</font></small> "
					+ "<b>" + currency
					+ Utils.roundDecimals(mr_adaptor.getPrice(), 3) + "</b>";
		}
		// Mileage is converted from its stored unit to the display unit before formatting; a zero
		// or negative mileage is left out.
		if (mr_adaptor.getMileage() > 0
				&& MenuDisplay.getDateOrMileage(context) != MenuDisplay.ONLY_DATE 
				&& !maintenanceName.equalsIgnoreCase("State Inspection")) { // No mileage for display mode 2 or for State Inspection
			mileage = "<small><font color=0x444444>" + "Mileage:" + "</font></small> "
					+ "<b>"
					+ Utils.toFormatedInt(Utils.toDisplayDist(
							mr_adaptor.getMileage(), context))
					+ "</b>"
					+ " <small><font color=0x444444>"
					+ distUnit
					+ "</font></small>";
		}
		// The second line is skipped only when both parts are empty; when just one is set,
		// addOneRow picks its one-sided weights.
		if (!mileage.equals("") || !costText.equals("")) {
			this.addOneRow(linearLayout, mileage, costText);
		}

		// Row 3: notes

		String memo = mr_adaptor.getNote();
		// A null or empty note adds no line; otherwise the memo goes on the left with an empty
		// right side.
		if (memo != null && !memo.equals("")) {
			addOneRow(
					linearLayout,
					"<small><font color=0x444444>" + "Memo:"
							+ "</font></small> " + memo, "");
		}

		/*********************************************************************
		 * clicking the row opens the record for editing
		 **********************************************************************/
		linearLayout.setOnClickListener(new View.OnClickListener() {
			// Tints the tapped row before the editor opens, so the chosen record stays marked.
			public void onClick(View v) {
				v.setBackgroundColor(ContextCompat.getColor(context,
						R.color.red_highlight));

				Intent startEditingMCR = new Intent().setClass(context,
						EnterMaintenance.class);
				// The name is looked up on each tap from the record's own maintenance id, so the
				// editor gets the right maintenance even when the list shows "All Maintenances".
				startEditingMCR.putExtra("tag",
						DBA.getMNameById(mr_adaptor.getMId()));
				startEditingMCR.putExtra("carId", carId);

				// putExtra date, miles, cost, and m id
				startEditingMCR.putExtra("date", mr_adaptor.getDate());
				// Mileage is passed as stored, without the display conversion used in the row
				// text.
				startEditingMCR.putExtra("estimatedMiles",
						mr_adaptor.getMileage());
				// The same record date is sent under both "date" and "dateService".
				startEditingMCR.putExtra("dateService", mr_adaptor.getDate());
				startEditingMCR.putExtra("cost", mr_adaptor.getPrice());
				startEditingMCR.putExtra("memo", mr_adaptor.getNote());
				startEditingMCR.putExtra("mRecordId",
						mr_adaptor.getMRecordId());
				startEditingMCR.putExtra("isEditing", true);

				startActivity(startEditingMCR);
			}
		});
		// ################################### End
		// Listener############################################
		// Finish Setting up the current row
		recordsView.addView(linearLayout); // add current row to the base
											// linearLayout
	}

	/** leftHTML is the left side of text, rightHTML is the right side of text */
	private void addOneRow(LinearLayout linearLayout, String leftHTML,
			String rightHTML) {
		// Picks weights out of a weight sum of 1. Two non-empty sides, as on the date line, split
		// 0.5/0.5. An empty right side, as on the memo line, gives left 0 and right 1. An empty
		// left side gives left 1 and right 0. leftPad puts 4 px before the right text unless the
		// left side is empty.
		float leftWeight, rightWeight;
		int leftPad = 0;
		if (rightHTML == null || rightHTML.equals("")) {
			leftWeight = 0;
			rightWeight = 1;
			leftPad = 4;
		} else if (leftHTML == null || leftHTML.equals("")) {
			leftWeight = 1;
			rightWeight = 0;
		} else {
			leftWeight = (float) 0.5;
			rightWeight = (float) 0.5;
			leftPad = 4;
		}
		LinearLayout horizontalLL = new LinearLayout(context);
		horizontalLL.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLL.setLayoutParams(llp);
		horizontalLL.setWeightSum(1);

		TextView tv_left = new TextView(context);
		tv_left.setTextColor(Color.BLACK);
		tv_left.setText(Html.fromHtml(leftHTML));
		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight takes effect
		// inside this horizontal LinearLayout.
		TableLayout.LayoutParams tlp_left = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT, leftWeight);
		tv_left.setLayoutParams(tlp_left);
		horizontalLL.addView(tv_left);

		TextView tv_right = new TextView(context);
		tv_right.setTextColor(Color.BLACK);
		tv_right.setPadding(leftPad, 0, 4, 0);
		tv_right.setText(Html.fromHtml(rightHTML));
		
		TableLayout.LayoutParams tlp_right = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT, rightWeight);
		tv_right.setLayoutParams(tlp_right);
		horizontalLL.addView(tv_right);

		linearLayout.addView(horizontalLL);
	}

	private void setupTitle() {
		String pluralString = "";
		// Only more than one record takes the plural label; zero and one are singular.
		if (totalNumOfRecords > 1)
			pluralString = " Maintenance Records ";
		else
			pluralString = " Maintenance Record ";
		// For example, 0 records reads "0 Maintenance Record For:" and 3 reads "3 Maintenance
		// Records For:", with the number bold and enlarged.
		titleTV.setText(Html.fromHtml("<b><big><big>" + totalNumOfRecords
				+ "</big></big></b>" + pluralString + "For:"));
	}
}
