package com.pelterel.OilChangeSchedulePro.Maintenance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.Menu.MenuDisplay;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.object.MaintenanceRecord;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.util.Calendar;

/**
 * Adds a new maintenance record for one car and tag, or edits an existing one when "isEditing" is
 * passed in.
 */
public class EnterMaintenance extends Activity {

	private Button backButton;
	private Button addButton;
	private int mRecordId;
	private long carId;
	private String tag;
	private TextView explainationTV;
	private DBAdapter DBA;
	private EditText costET;
	private EditText memoET;
	private Context context = this;
	private boolean isEditing = false;
	private String memo = "";
	private double cost = 0;
	private EditText mileageET;
	private Button dateButton;
	private Calendar current = Calendar.getInstance();
	private Calendar dateService = Calendar.getInstance();
	private double estimatedMiles = 0;
	private String distUnit;
	private String currency;
	private TextView currencyUnit;
	private TextView mileageUnitTV;

	/* -------------------------------------------------------------------------------- */
	/* date picker for the service date [dateService] */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker always opens on today's date, even while an existing record's date is being
		// edited.
		int year = current.get(Calendar.YEAR);
		int month = current.get(Calendar.MONTH);
		int day = current.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog.OnDateSetListener mListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int pickedYear,
					int monthOfYear, int dayOfMonth) {
				/* get the picked date into dateService */
				dateService.set(pickedYear, monthOfYear, dayOfMonth);
				
				//check if the picked date is after today
				Calendar today = Calendar.getInstance();
				if (dateService.after(today) )
				{
					// A future date is replaced by the current moment, not by the previously
					// picked date.
					dateService = Calendar.getInstance(); //reset it to today's date
					Toast.makeText(context,"Service date for " + tag + " is set to today's date as you entered an invalid date!",Toast.LENGTH_LONG).show();
				}
				/* update the displayed date on the button */
				updateDisplay(dateService, dateButton);
			}
		};
		return new DatePickerDialog(this, mListener, year, month, day);
	}

	/*-------------------------------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_maintenance);

		/* get the tag and mRecordId from the previous Activity */
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, tag stays null and the equalsIgnoreCase calls below throw.
			carId = extras.getLong("carId");
			tag = extras.getString("tag");
			estimatedMiles = extras.getDouble("estimatedMiles"); //get the estimated mileage
			if (extras.getBoolean("isEditing")) {
				isEditing = true;
				mRecordId = extras.getInt("mRecordId");
				dateService.setTimeInMillis(extras.getLong("dateService"));
				cost = extras.getDouble("cost");
				memo = extras.getString("memo");
			}
		}
		
		/* 
		 * Get the user's preferred units and determine which fields to show
		 */
		distUnit = MenuGeneralSettings.getDistUnit(context);
		currency = MenuGeneralSettings.getCurrency(context);
		/* customize if display each field */
		if (tag.equalsIgnoreCase("State Inspection") || (MenuDisplay.getDateOrMileage(context) == MenuDisplay.ONLY_DATE) ) { // hide the mileage fields
			findViewById(R.id.rowMiles).setVisibility(View.GONE);
		}
		if (!tag.equalsIgnoreCase("State Inspection") && (MenuDisplay.getDateOrMileage(context) == MenuDisplay.ONLY_MILEAGE) ) { // hide the date fields
			findViewById(R.id.rowMaintDate).setVisibility(View.GONE);
		}
			
		
		/* 
		 * II. show the estimated miles
		 */
		mileageET = (EditText) findViewById(R.id.mileageET);
		// The prefilled mileage is the estimate converted to the display unit, so the user edits a
		// value in their own unit.
		mileageET.setText(Utils.toFormatedInt(Utils.toDisplayDist( estimatedMiles,context ) ) );

		/*
		 * III. Set the text for the maintenance
		 */
		explainationTV = (TextView) findViewById(R.id.explainationTV);
		DBA = new DBAdapter(context);
		// This adapter instance is used only to read the car name; onResume replaces it before any
		// click can use it.
		DBA.open();
		explainationTV.setText(Html.fromHtml("Please enter the maintenance details for " + "<b><font color=0x00DD00>" + tag + "</font></b>" + " of the car named "+ "<b><font color=0x00DD00>" + DBA.getName(carId) + "</font></b>.") );
		DBA.close();
		
		mileageUnitTV = (TextView) findViewById(R.id.mileageUnitTV);
		mileageUnitTV.setText(distUnit);	
		currencyUnit = (TextView) findViewById(R.id.currencyUnit);
		currencyUnit.setText(currency);
		costET = (EditText) findViewById(R.id.costET);

		memoET = (EditText) findViewById(R.id.memoET);
		

		if (isEditing) // if it is editing, fill the cost and memo
		{
			costET.setText("" + cost);
			memoET.setText(memo);
		}
		backButton = (Button) findViewById(R.id.backButton);
		if (isEditing) // if it is editing, change the text on the back button
		{
			backButton.setText("Delete Record");
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 
				 * It is adding a new maintenance. 
				 */
				if (!isEditing) {
					finish();
					Toast.makeText(context, R.string.cancel_entering_mantenance, Toast.LENGTH_LONG).show();
				} 
				
				/* 
				 * It is editing an existing maintenance. Delete the record.
				 */
				else {
					// Editing turns the back button into delete, which hands off to the
					// confirmation screen with the record id and a prompt.
					Intent i = new Intent().setClass(context, DeleteMaintenanceRecord.class);
					/* Send data to the new activity */
					i.putExtra("id", mRecordId);
					i.putExtra("msg", "Are you sure you want to delete the record"+ " for " + tag + " performed on "+ Utils.longToDate(dateService.getTimeInMillis(), context) +"? \n\nYou can not undo the operation after cliking on \"OK\".");
					/*
					 * Then, open a confirmation dialog asking whether to delete
					 * the record
					 */
					finish(); // finish the edit window, then delete the record
					startActivity(i); // start the delete dialog
				}
			}
		});
		
		/*
		 *   IV. Add a new maintenance record to the maintenance database.
		 */
		addButton = (Button) findViewById(R.id.addButton);
		if (isEditing) // if it is editing, change the add button to save button
			addButton.setText("Save Changes");
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		
				/*
				 * get the mileage text from the mileageET and convert it to a
				 * number
				 */
				String miles;
				if (mileageET != null)
					miles = mileageET.getText().toString().trim()
							.replaceAll(",", "");
				else
					miles = "";
				String cost_tmp = costET.getText().toString().trim();
				// Line breaks become spaces so the memo is stored on a single line.
				String memoStr = memoET.getText().toString().trim().replaceAll("\n", " "); //replace "\n" in the string
				double cost = 0;
				int mileage = 0;
				try { // validation of the input numbers
					if ((cost_tmp != null) && !cost_tmp.equals("")) {
						cost = Double.parseDouble(cost_tmp);
					}
					if ((miles != null) && !miles.equals("")) {
						// Only whole numbers parse, so "1234.5" fails and takes the same path as
						// an invalid mileage.
						mileage = Integer.parseInt(miles);
					}
					/* a mileage is required except for the state inspection */
					if ((mileage == 0) && !tag.equalsIgnoreCase("State Inspection") ) 
						alertInvalidMileage();						
					else {
						// add the maintenance record
						MaintenanceRecord mr = new MaintenanceRecord(DBA.getMaintenanceNameId(tag), (int)carId, dateService.getTimeInMillis(), Utils.toSavedDist(mileage, context), cost, memoStr);
						if (!isEditing) { // the input is validated, adding this
							if (DBA.addMaintenanceRecord(mr) == true) { //adding to DB
							Toast.makeText(context,"The maintenance record for " + tag + " has been sucessfully added!", Toast.LENGTH_LONG).show();
							finish();
							} else
								Toast.makeText(context,"Failed to add maintenance record for " + tag + "! Please try again.", Toast.LENGTH_LONG).show();
						} else { // it is editing the record
							// update the record id
							mr.setMRecordId(mRecordId);
							if (DBA.updateMaintenanceRecord(mr) == true) {
								Toast.makeText(context,"The maintenance record for " + tag + " has been sucessfully updated!", Toast.LENGTH_LONG).show();
								finish();
							} else
								Toast.makeText(context,"Failed to update maintenance record for " + tag + "! Please try again.",Toast.LENGTH_LONG).show();
						}
					}
				}// end try
				catch (NumberFormatException e) {
					alertInvalidMileage();
				} catch (Exception e) { // saving failed
					Toast.makeText(context,"Failed to save maintenance record for " + tag + "! " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			/* helper function for showing the warning for input validation */
			private void alertInvalidMileage()
			{
				Toast.makeText(context, R.string.invalid_mileage_input, Toast.LENGTH_LONG).show();
				mileageET.setHint(R.string.enter_value);
				mileageET.setBackgroundColor(ContextCompat.getColor(context, R.color.red2));
			}
		});

		/* Initialize the date button and add the date picker */
		dateButton = (Button) findViewById(R.id.dateButton);
		updateDisplay(dateService, dateButton);
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});

	}// end onCreate()

	/*
	 * --------------------------------------------------------------------------
	 * Method to update the display for (a Button)
	 */
	private void updateDisplay(Calendar dateService, Button button) {
		long date = dateService.getTimeInMillis();
		// A time of 0 counts as "not set yet".
		if (date == 0)
			button.setText("Click to set");
		else
			button.setText (Utils.longToDate(date, context));
	}

	/*-------------------------------------------------------------------------------------------*/
	@Override
	public void onResume()
	{
		super.onResume();
		// A fresh adapter is opened on every resume and closed in onPause, keeping the open and
		// close calls paired.
		DBA = new DBAdapter(context);
		DBA.open();
	}

	/*-------------------------------------------------------------------------------------------*/
	// close the DBAdapter (DBA) once the view is paused.
	@Override
	public void onPause() {
		super.onPause();
		DBA.close();
	}

	/*-------------------------------------------------------------------------------------------*/
	@Override
	public void onRestart()
	{
		super.onRestart();
		// Coming back to this screen closes it, so any unsaved input is discarded.
		finish();
	}
	
}
