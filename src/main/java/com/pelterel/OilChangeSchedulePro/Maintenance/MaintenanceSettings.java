/*
 * Edits the time and distance intervals of one maintenance item for a car, or creates a custom
 * item when the intent carries no "tag" name. onCreate reads the extras, loads the car name and
 * the stored Maintenance, and fills the form. The save listener validates the fields, compares
 * them with the stored object, writes through DBAdapter.addUpdateMItem and returns to
 * CMRMainActivity with the caller's tabNumber, while the delete listener removes custom items
 * only. Years and months share one long interval, packed on save and split by getYear and getMonth
 * for display. The name "State Inspection", in any case, gets no distance row, no distance check
 * and a saved distance interval of 0.
 */
package com.pelterel.OilChangeSchedulePro.Maintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.CMRMainActivity;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.object.Maintenance;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

public class MaintenanceSettings extends Activity {
	/**
	 * tag keeps the maintenance name as received, even after the user edits the name field; the
	 * rename and delete calls rely on it holding the old name.
	 */
	private String distUnit, tag;
	private Context context;
	private Button cancelButton, saveButton, deleteButton;
	private EditText timeYearIntervalET, timeMonthIntervalET, mileIntervalET,
			nameET;
	private TextView distUnitTV, settingExplainationTV;
	/**
	 * Loaded in onCreate, or a blank placeholder when adding; the save listener first compares the
	 * form against it, then changes it and writes it back.
	 */
	private Maintenance maintenance;
	/**
	 * Open only between onResume and onPause, which is when the save and delete listeners can run.
	 */
	private DBAdapter DBA;
	/**
	 * True only when extras are present but carry no "tag"; the name row is then shown and default
	 * values fill the form.
	 */
	private boolean isAdding = false;
	private boolean isEditingCustom = false; // false means this maintenance is
												// a generic/normal
												// maintenance, not a customized
												// maintenance
	private long carId;
	/**
	 * Tab of the main screen to reopen after a save or delete; Bundle.getInt gives 0 when the
	 * extra is absent.
	 */
	private int tabNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_settings);
		context = this;
		distUnit = MenuGeneralSettings.getDistUnit(context);

		// =======begin reading intent variables=======
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			carId = extras.getLong("carId");
			tag = extras.getString("tag");
			// A missing name means adding, and tag becomes "" so the later equalsIgnoreCase calls
			// always get a non-null string.
			if (tag == null) {
				isAdding = true;
				tag = "";
			}
			tabNumber = extras.getInt("tabNumber");
		}
		// ==========end getting intent variables======
		// ==================Begin DB operations=========================
		DBA = new DBAdapter(context);
		DBA.open();

		String carName = DBA.getName(carId);

		// Only an existing item is loaded, keyed by car id and name.
		if (!isAdding)
			maintenance = DBA.getOneMaintenance(carId, tag);

		DBA.close();
		// ==================End DB operations===========================

		settingExplainationTV = (TextView) findViewById(R.id.settingExplainationTV);
		nameET = (EditText) findViewById(R.id.setting_maintenance_name_ET);
		deleteButton = (Button) findViewById(R.id.deleteButton);

		if (isAdding) {
			this.setTitle("Add A Custom Maintenance");
			settingExplainationTV
					.setText(Html
							.fromHtml("You can define your own maintenance task. Please enter required info for the customized maintenance of the car:  <b><font color=0x00DD00>"
									+ carName + "</font></b>."));
			findViewById(R.id.rowName).setVisibility(View.VISIBLE);
			maintenance = new Maintenance(carId, "", 0L, 0.0, 1, 1);
		} else {
			settingExplainationTV
					.setText(Html
							.fromHtml("The settings below are for <b><font color=0x00DD00>"
									+ tag
									+ "</font></b> of the car named <b><font color=0x00DD00>"
									+ carName + "</font></b>."));
			// getIsCustom() == 1 marks a user-defined item; only those get the editable name and
			// the delete button.
			if (maintenance != null && maintenance.getIsCustom() == 1) {
				isEditingCustom = true;
				findViewById(R.id.rowName).setVisibility(View.VISIBLE);
				nameET.setText(maintenance.getMName());
				deleteButton.setVisibility(View.VISIBLE);
			} else
				findViewById(R.id.rowName).setVisibility(View.GONE);
		}

		timeYearIntervalET = (EditText) findViewById(R.id.time_interval_year_ET);
		timeMonthIntervalET = (EditText) findViewById(R.id.time_interval_month_ET);
		mileIntervalET = (EditText) findViewById(R.id.setting_mile_interval_ET);
		if (maintenance != null && !isAdding) {
			timeYearIntervalET
					.setText(""
							+ this.getYear(maintenance.getTimeInterval()));
			timeMonthIntervalET.setText(""
					+ this.getMonth(maintenance.getTimeInterval()));
			// The distance is shown in the display unit and cut to an int, e.g. 1609.7 shows as
			// 1609; the save listener treats this exact text as an untouched field.
			mileIntervalET.setText(""
					+ (int) Utils.toDisplayDist(maintenance.getMileInterval(),
							this.context));
		} else if (isAdding) { // provide default value
			// Defaults for a new item: no years, 1 month, 1000 in the display unit.
			timeYearIntervalET.setText(""); // it is empty by default
			timeMonthIntervalET.setText("1");
			mileIntervalET.setText("1000");
		}
		distUnitTV = (TextView) findViewById(R.id.distUnitTV);
		distUnitTV.setText(distUnit);

		// Hides the distance setting for State Inspection, which has only a time interval.
		if (tag != null && tag.equalsIgnoreCase("State Inspection")) {
			findViewById(R.id.rowMileSettings).setVisibility(View.GONE);
		}

		// for cancel button
		cancelButton = (Button) findViewById(R.id.cancelButton);
		// ###########################Listener of cancel
		// button###########################################
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Leaves the database untouched and closes the screen.
				Toast.makeText(context, R.string.cancel_edit, Toast.LENGTH_LONG)
						.show();
				finish();

			}
		});

		// for save Button
		saveButton = (Button) findViewById(R.id.saveButton);
		// *******************Listener of save button
		// begin***********************************************
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				String y_interval = MaintenanceSettings.this.timeYearIntervalET
						.getText().toString().trim();
				String m_interval = MaintenanceSettings.this.timeMonthIntervalET
						.getText().toString().trim();
				String mil_interval = MaintenanceSettings.this.mileIntervalET
						.getText().toString().trim();
				String newMName = MaintenanceSettings.this.nameET.getText()
						.toString().trim();

				// Empty fields count as 0. A non-numeric or out-of-range entry makes
				// Integer.parseInt throw into the catch below, which shows an error and closes the
				// screen without saving.
				try {
					if (y_interval == null
							|| y_interval.equals(""))
						y_interval = "0";
					if (m_interval == null
							|| m_interval.equals(""))
						m_interval = "0";
					if (mil_interval == null
							|| mil_interval.equals(""))
						mil_interval = "0";

					// converting to int
					int y_interval_int = Integer.parseInt(y_interval);
					int m_interval_int = Integer.parseInt(m_interval);
					// Converts the typed distance from the display unit to the stored unit.
					double mil_interval_double = Utils.toSavedDist(
							Integer.parseInt(mil_interval), context);
					// An untouched distance field keeps the stored interval that it shows cut to an int.
					if (mil_interval.equals("" + (int) Utils.toDisplayDist(maintenance.getMileInterval(), context)))
						mil_interval_double = maintenance.getMileInterval();

					// when adding a new maintenance or editing a customized
					// maintenance and the name is empty, pop toast to user
					if ((isAdding || isEditingCustom)
							&& ((newMName == null) || newMName.equals(""))) {
						// Marks the empty name field and keeps the screen open; nothing is saved.
						nameET.setHint(R.string.enter_value);
						nameET.setBackgroundColor(ContextCompat.getColor(context,
								R.color.red2));
						nameET.setSelected(true);
						Toast.makeText(context,
								R.string.no_custom_m_name,
								Toast.LENGTH_LONG).show();
					} else {

						// The checks run in order: a name first, then at least one year or month,
						// then a nonzero distance unless this is State Inspection. Each failure
						// marks its field and keeps the screen open.
						if (y_interval_int == 0 && m_interval_int == 0) { // Both
																			// interval
																			// (year
																			// and
																			// month)
																			// are
																			// empty/0
							timeYearIntervalET.setHint(R.string.enter_value);
							timeMonthIntervalET.setHint(R.string.enter_value);
							timeMonthIntervalET.setBackgroundColor(ContextCompat.getColor(context,
									R.color.red2));
							mileIntervalET.setBackgroundColor(ContextCompat.getColor(context,
									R.color.white));
							timeMonthIntervalET.setSelected(true);
							Toast.makeText(context,
									R.string.no_month_year,
									Toast.LENGTH_LONG).show();
						} else if (mil_interval_double == 0 // Year and month
															// interval are not
															// empty, but
															// distance interval
															// is empty/0
								&& !(tag.equalsIgnoreCase("State Inspection")))
						// PLUS: make sure it is not the State Inspection
						{
							mileIntervalET.setHint(R.string.enter_value);
							mileIntervalET.setBackgroundColor(ContextCompat.getColor(context,
									R.color.red2));
							mileIntervalET.setSelected(true);
							timeMonthIntervalET.setBackgroundColor(ContextCompat.getColor(context,
									R.color.white));
							Toast.makeText(context,
									R.string.no_mileage_interval,
									Toast.LENGTH_LONG).show();
						} else { // All text entries are not empty, but only
									// save to database when some change is made

							if ((mil_interval_double != maintenance
									.getMileInterval() && !tag
									.equalsIgnoreCase("State Inspection")) // mileage
																			// interval
																			// is
																			// modified
																			// and
																			// this
																			// is
																			// not
																			// State
																			// Inspection
									|| y_interval_int * 31557600000L
											+ m_interval_int * 2629843200L != maintenance
											.getTimeInterval()
									|| isAdding || (isEditingCustom && !maintenance
									.getMName().equals(newMName)))
							// if any of the values is modified
							{
								// Reached when the distance changed (ignored for State
								// Inspection), the packed time interval differs from the stored
								// one, the item is new, or a custom item's name changed; any other
								// save counts as no change.
								if (isAdding || isEditingCustom) {
									nameET.setHint(R.string.enter_value);
									nameET.setBackgroundColor(ContextCompat.getColor(context,
											R.color.clear));
									maintenance.setMName(newMName);
								}

								// Packs both fields, e.g. 1 year and 2 months gives 31557600000 +
								// 2 × 2629843200 = 36817286400.
								maintenance
										.setTimeInterval(y_interval_int
												* 31557600000L + m_interval_int
												* 2629843200L);
								if (tag.equalsIgnoreCase("State Inspection")) {
									maintenance.setMileInterval(0); // State
																	// Inspection
																	// has no
																	// mileage
																	// interval
								} else {
									maintenance
											.setMileInterval(mil_interval_double);
								}

								// A renamed custom item is written with the old name from tag
								// passed alongside; any other save uses the one-argument form.
								if (isEditingCustom && !newMName.equals(tag)) {// the
																				// name
																				// of
																				// the
																				// customized
																				// maintenance
																				// is
																				// modified,
																				// pass
																				// the
																				// old
																				// name
																				// along
									DBA.addUpdateMItem(maintenance, tag);
								} else
									DBA.addUpdateMItem(maintenance);

								String message = new StringBuffer()
										.append(getResources()
												.getString(R.string.update_maintenance_success))
										.append(maintenance
												.getMName()).toString();
								Toast.makeText(context, message,
										Toast.LENGTH_LONG).show();

								// This activity is not finished here; it stays beneath the main
								// screen, and onRestart closes it if the user comes back to it.
								Intent goBack2Main = new Intent(context,
										CMRMainActivity.class);
								// send the tabNumber back to the Main Activity,
								// so the view can be switched back to the right
								// tab (original tab)
								goBack2Main.putExtra("tabNumber", tabNumber);
								startActivity(goBack2Main);

							} else {
								String message = new StringBuffer()
										.append(getResources()
												.getString(R.string.update_maintenance_nochange))
										.append(maintenance
												.getMName()).toString();
								Toast.makeText(context, message,
										Toast.LENGTH_LONG).show();
								// Nothing differed from the stored values, so the screen simply
								// closes.
								finish();
							}

						}
					}
				} catch (Exception e) {
					// Any exception from parsing or from the database write ends here, closing the
					// screen with one generic message.
					Toast.makeText(context,
							R.string.maintenance_invalid_input,
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
		// *******************Listener of save button
		// End***********************************************

		// for deleteButton
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Only custom items can be deleted, and only after the user confirms a dialog
					// warning that their records go too.
					if (isEditingCustom) {
						new AlertDialog.Builder(
								MaintenanceSettings.this)
								.setMessage(
										"Are you sure you want to delete your customized maintenance: "
												+ tag
												+ "? All maintenance records associated with it will also be deleted!")
								.setPositiveButton(
										"Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												// proceed to delete the
												// customized maintenance
												DBA.deleteCustomMaintenanceItem(
														carId, tag);

												Toast.makeText(
														context,
														R.string.successfully_deleted_custom,
														Toast.LENGTH_LONG)
														.show();

												Toast.makeText(
														context,
														R.string.successfully_deleted_custom,
														Toast.LENGTH_LONG)
														.show();
												// Returns to the main screen on the tab the caller
												// came from.
												Intent goBack2Main = new Intent(
														context,
														CMRMainActivity.class);
												goBack2Main.putExtra(
														"tabNumber", tabNumber);
												startActivity(goBack2Main);
											}
										})
								.setNegativeButton(
										"No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();

					} else {
						Toast.makeText(context, // generic/normal maintenances
												// (e.g. oil change) can't be
												// deleted
								R.string.can_not_delete_generic,
								Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (Exception E) {
					// Any exception while building the dialog or handling the generic case shows a
					// failure message and closes the screen.
					Toast.makeText(context,
							R.string.failed_to_delete_custom,
							Toast.LENGTH_LONG).show();
					finish();
				}
			}

		});
	}

	/**
	 * Whole years in a packed interval; for 36817286400 the division 36817286400 / 31557600000
	 * gives 1.
	 */
	private int getYear(long interval) {
		return (int) (interval / 31557600000L);
	}

	/**
	 * Months left after the whole years: (36817286400 % 31557600000) / 2629843200 = 5259686400 /
	 * 2629843200 = 2. Since 12 × 2629843200 = 31558118400 is 518400 more than 31557600000, a saved
	 * 0 years and 12 months reads back as 1 year and 0 months.
	 */
	private int getMonth(long interval) {
		return (int) ((interval % 31557600000L) / 2629843200L);
	}

	@Override
	public void onResume() {
		// Opens a fresh adapter for the save and delete listeners, because the one used in
		// onCreate was closed after loading.
		super.onResume();

		// =======================DB related stuff==================================
		DBA = new DBAdapter(context);
		DBA.open();
		// ===============================================================================
	}

	@Override
	public void onPause() {
		// Closes the adapter opened in onResume, so every resume pairs with exactly one close.
		super.onPause();

		// =======================DB related stuff==================================
		DBA.close();
		// ===============================================================================
	}

	// Coming back to this screen closes it
	@Override
	public void onRestart() {
		super.onRestart();
		this.finish();
	}
}
