/*
 * Shows one car's odometer estimate, its note and a collapsible block for each maintenance item,
 * with progress bars counting down to the next service by time and by distance. onCreate builds
 * the blocks once from the database and tags every view in a block with that item's name. onResume
 * opens the database and refreshes everything through updateAll, which then calls
 * updateMaintenanceSection; onPause closes the database. updateAll computes the daily mileage, the
 * last odometer reading and the estimated mileage, and these shared fields drive the distance bars
 * and are passed on to the record-entry screen. Clicks are handled by view id, the tag identifies
 * the item, and most clicks open another screen with the car id.
 */
package com.pelterel.OilChangeSchedulePro.Maintenance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.AddEditCar;
import com.pelterel.OilChangeSchedulePro.Alarm.ReminderList;
import com.pelterel.OilChangeSchedulePro.CMRMainActivity;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.DeleteCar;
import com.pelterel.OilChangeSchedulePro.GasMileage.MileageUpdate;
import com.pelterel.OilChangeSchedulePro.Menu.MenuDisplay;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.NoteEdit;
import com.pelterel.OilChangeSchedulePro.object.Car;
import com.pelterel.OilChangeSchedulePro.object.MPG;
import com.pelterel.OilChangeSchedulePro.object.Maintenance;
import com.pelterel.OilChangeSchedulePro.object.MaintenanceRecord;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 
 * The tab1: view interface for maintenance information and maintenance status.
 */

public class ShowMaintenanceView extends Activity implements View.OnClickListener {

	/** Record estimated opodmeter readings based on previously
	 * entered odometer readings and daily mileage.  Update to
	 * days since the last odometer reading. */
	private double estimatedMiles = 0;
	
	/** The car row id into the database which should be passed in
	 * as an auxiliary parameter. */
	private Long id = new Long(0);
	/**
	 * Mileage of the most recent odometer entry, set by updateAll; a value above zero is what
	 * enables the distance progress in each block.
	 */
	private double lastOdometerReading;
	
	/** This is for maintenance. */
	private final Calendar current = Calendar.getInstance();
	/**
	 * Car note text read in updateAll; null or empty shows a placeholder instead.
	 */
	private String displayNOTEText;
	/**
	 * Distance unit label appended to every shown distance; replaced from the general settings on
	 * each refresh.
	 */
	private String distUnit = "mi";
	/**
	 * The activity itself, used as the context for settings lookups, colours and the database
	 * adapter.
	 */
	private Context context = this;
	/**
	 * Currency label placed before a record's price.
	 */
	private String currency;
	/**
	 * Whether the note block should show, read from the display settings on each refresh.
	 */
	private boolean displayNOTE = true;
	
	/**
	 * Views bound once in onCreate and reused by every refresh.
	 */
	private TextView odometerTitleTV;
	private TextView estimatedMileageTV;
	private TextView recentMileageTV;
	private TextView updatedDateTV;
	private Button NOTEEditButton;
	private TextView NOTE;
	private Button reminderButton;
	private ImageButton mpgButton;
	private Button editButton;
	private Button deleteButton;
	private Button addCustomButton;
	private Button mileageUpdateButton;
	/**
	 * Daily distance in stored units, from the per-car preference or the car record; converted
	 * with Utils.toDisplayDist only when shown.
	 */
	double dailyMileage;
	/**
	 * Tab index received from the caller and passed on to the screens this one opens.
	 */
	private int tabNumber;
	
	/**
	 * Built at field initialisation with this activity as context; opened in onResume and
	 * onCreate, closed in onPause and after the onCreate query.
	 */
	private DBAdapter DBA = new DBAdapter(context);
	/**
	 * Maintenance items for this car, loaded once in onCreate; refreshes and clicks look items up
	 * here by name.
	 */
	private List<Maintenance> mList = new ArrayList<Maintenance>();
	/**
	 * Container of the note row, hidden when notes are turned off.
	 */
	private View NOTEBlock;
	/**
	 * Parent layout holding one inflated block per maintenance item, searched by tag.
	 */
	private LinearLayout maintenanceSection;
	
	//********** Lifecycle methods. **********	
			
	@Override
	public void onResume() {
		// The database must be open before updateAll, since every refresh queries it.
		DBA.open();
		updateAll(); // Update objects in display.
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Closing here pairs with the open in onResume.
		DBA.close();
		super.onPause();	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// All the fixed views below come from this layout; the per-item blocks are added to its
		// maintenance parent later.
		setContentView(R.layout.display_parent);
		
		mpgButton = (ImageButton) findViewById(R.id.mpgButton);
		mpgButton.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.edit_button);
		editButton.setOnClickListener(this);
		deleteButton = (Button) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);
		addCustomButton = (Button) findViewById(R.id.add_custom_button);
		addCustomButton.setOnClickListener(this);
		odometerTitleTV = (TextView) findViewById(R.id.odometerTitle);
		odometerTitleTV.setOnClickListener(this);
		estimatedMileageTV = (TextView) findViewById(R.id.estimatedMileageTV);
		NOTEEditButton = (Button) findViewById(R.id.NOTEEditButton);
		NOTEEditButton.setOnClickListener(this);
		NOTEBlock = findViewById(R.id.NOTEBlock);
		NOTE = (TextView) findViewById(R.id.NOTE);
		NOTE.setOnClickListener(this);
		reminderButton = (Button) findViewById(R.id.reminderButton);
		reminderButton.setOnClickListener(this);
		recentMileageTV = (TextView) findViewById(R.id.recentMileageTV);
		updatedDateTV = (TextView) findViewById(R.id.updatedDateTV);
		mileageUpdateButton = (Button) findViewById(R.id.mileageUpdateButton);
		mileageUpdateButton.setOnClickListener(this);
		
		/*see if caller passed us a callback record to display.*/
		Bundle extras = getIntent().getExtras(); 
		
		if(extras !=null){
			// With no extras, id stays 0 and tabNumber stays 0.
			id = extras.getLong("id"); // id is the row id of car.
			tabNumber = extras.getInt("tabNumber");
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		maintenanceSection = (LinearLayout) findViewById(R.id.maintenance_parent);
		// The display order from the settings decides the order of the items returned, and so the
		// order in which blocks are stacked.
		int order = MenuDisplay.getOrder(context);
		
		/** Retrieve maintenance list. */
		DBA.open();
		// The database is opened just for this query and closed again, because onResume opens it
		// afterwards.
		mList = DBA.getAllMaintenanceList(id, order);
		DBA.close();
		
		// With no items nothing is inflated and the section stays empty.
		if (mList != null && !mList.isEmpty()) {
			for (Maintenance mItem : mList) {
				View child = inflater.inflate(R.layout.display_child, maintenanceSection, false);
				// Every view in the block gets the item name as its tag, so a click can be matched
				// to its item.
				setChildViewTags(child, mItem.getMName());
				
				// Custom items get a light green title bar.
				if (mItem.getIsCustom() == 1) {
					View title_bar = child.findViewById(R.id.title_bar);
					title_bar.setBackgroundColor(ContextCompat.getColor(context,
							R.color.lightgreen));
				}
				
				// All six controls share this activity as listener; onClick tells them apart by id
				// and tells items apart by tag.
				child.findViewById(R.id.openClose).setOnClickListener(this);
				child.findViewById(R.id.settings).setOnClickListener(this);
				child.findViewById(R.id.dateButton).setOnClickListener(this);
				child.findViewById(R.id.mileageButton).setOnClickListener(this);
				child.findViewById(R.id.addNewRecord).setOnClickListener(this);
				child.findViewById(R.id.fullHistoryOfMaintenance).setOnClickListener(this);
				
				// A stored displayed flag of 0 starts the block collapsed, with the open icon on
				// the toggle.
				if (mItem.getDisplayed() == 0) {
					child.findViewById(R.id.MaintenanceBlock).setVisibility(View.GONE);
					ImageButton openImageButton = (ImageButton)child.findViewById(R.id.openClose);
					openImageButton.setImageResource(R.drawable.open);
				}
				else {
					ImageButton openImageButton = (ImageButton)child.findViewById(R.id.openClose);
					openImageButton.setImageResource(R.drawable.close);
				}
				
				maintenanceSection.addView(child);
			}
		}
	}
	
	
	/**
	 * Tags the view, then recurses into its children when it is a ViewGroup.
	 */
	private void setChildViewTags(View v, String mName) {
		v.setTag(mName);
		// A leaf view fails the cast, and the swallowed exception ends the recursion there.
		try {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				setChildViewTags(child, mName);
			}
		} catch (Exception e) {
		}
	}
	
	/** 
	 * Update all the records in the UI.
	 */
	@Deprecated
	private class AsyncUpdator extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Built with the activity context, so the dialog belongs to this screen.
		 */
		private final ProgressDialog dialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {
    		dialog.setMessage("Retrieving maintenance history...");
	        dialog.show();
		}
	    
	    @Override
	    protected Boolean doInBackground(Void... args) {
	    	return updateAll();
	    }
		
	    @Override
	    protected void onPostExecute(Boolean success) {
	        // Dismisses only if the dialog is still up.
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
		}
	}
	
	/**
	 * Reads settings, the car's daily mileage and note, then fills the odometer, note and
	 * maintenance areas; returns true only when the car, preference and note reads finished
	 * without an exception, while the rest of the display is updated either way.
	 */
	private boolean updateAll() {
		distUnit = MenuGeneralSettings.getDistUnit(context);
		currency = MenuGeneralSettings.getCurrency(context);
		
		displayNOTE = MenuDisplay.getShowMaintenance("Note", context);
		if (displayNOTE == false)
			NOTEBlock.setVisibility(View.GONE);
		
		boolean success = false;
		try {
			Car car = DBA.getCar(id);
			SharedPreferences preferences = getSharedPreferences(
					"com.pelterel.OilChangeSchedulePro.OilChangeSchedule", 0);
					dailyMileage = preferences.getFloat("dailyMiles" + id, 0);
					// A stored per-car value below 0.0001, including the default 0 when no
					// preference exists, counts as unset, and the car's own daily mileage is used
					// instead.
					if (dailyMileage < 0.0001) // == 0)
						dailyMileage = car.getDailyMile();
			displayNOTEText = DBA.getNote(id);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// set odometer title
	odometerTitleTV.setText(Html.fromHtml("ODOMETER <small><i><font color=0x999999>" + 
			"(estimated daily driving ~</font><font color=0x009900>" +
			(int)Utils.toDisplayDist(dailyMileage, context) + 
			"</font><font color=0x999999> " + distUnit + ")</font></i></small>"));
		Calendar cal = Calendar.getInstance();
		// The reading lookup uses the time read here, while the estimate and due dates below use
		// the field current, which was fixed when the activity was created.
		long currentTime = cal.getTimeInMillis();
		MPG previousOdo = DBA.getPreviousOdometer(id,currentTime);
		lastOdometerReading = previousOdo.getMileage();
		long date = previousOdo.getDate();
		// A date of 0 means no earlier reading, so the reading, date and estimate text stay
		// unchanged and estimatedMiles keeps its previous value (0 on the first refresh).
		// Otherwise the estimate adds daily mileage times the days elapsed: 10000 with 30 per day
		// and 5 days elapsed gives 10150.
		if(date != 0){
			recentMileageTV.setText(Utils.toFormatedInt(
					Utils.toDisplayDist(lastOdometerReading, context))
					+ " " + distUnit);
			updatedDateTV.setText(Utils.longToDate(date, context));
			// Knowing daily mileage the date of last odo reading and time
			// since the odo reading was entered compute the estimated mileage.
			estimatedMiles = lastOdometerReading + ((dailyMileage * (current.getTimeInMillis() - date) / 86400000));
			estimatedMileageTV.setText(Utils.toFormatedInt(Utils.toDisplayDist(estimatedMiles, context)) + 
					" " + distUnit);
		}
		
		// Null and empty notes both show the grey placeholder string; anything else shows in dark
		// green.
		if (displayNOTEText == null || displayNOTEText.equals("")) {
			NOTE.setTextColor(ContextCompat.getColor(context, R.color.darkgrey));
			NOTE.setText(R.string.no_note_entered);
		} else {
			NOTE.setTextColor(ContextCompat.getColor(context, R.color.darkgreen));
			NOTE.setText(displayNOTEText);
		}
		
		// Update the items in each of the maintenance blocks.
		updateMaintenanceSection();
	// Returns the flag from the data reads above, not from the display work.
	return success;
	}
	
	/** Update items in the maintenance area.
	 * 
	 */
	private void updateMaintenanceSection() {
		String time;
		MaintenanceRecord mr;
		ProgressBar progressbar;
		TextView remainingTime, dueDateBasedOnDate, remainingMile, dueDateBasedOnMile, cost, vMaintenanceNote;
		
		for (Maintenance mItem : mList) {
			// Blocks are found by the item name stored as their tag, so two items with the same
			// name would both resolve to the first block; an item with no block is skipped.
			View block = maintenanceSection.findViewWithTag(mItem.getMName());
			if (block != null) {
				if (!MenuDisplay.getShowMaintenance(mItem.getMName(), context)) {
					block.setVisibility(View.GONE);
				}
				
				// Days are left out, so the title shows only years and months; 183 days becomes "6
				// m".
				time = convertTimeToString(mItem.getTimeInterval(), false);
				
				StringBuffer sb = new StringBuffer();
				sb.append(mItem.getMName().toUpperCase());
				sb.append("  <small><i><font color=0x999999>" + "(every ");
				
				// State Inspection always shows its time interval, whatever the date-or-mileage
				// setting. Other items show the time for the date-only or both modes, and the
				// mileage interval for the mileage-only or both modes, with a slash between them
				// in both mode.
				if ((mItem.getMName().equals("State Inspection"))
						|| (MenuDisplay.getDateOrMileage(context) == MenuDisplay.ONLY_DATE)
						|| (MenuDisplay.getDateOrMileage(context) == MenuDisplay.BOTH_DATE_MILEAGE)) { // date or date and mile
					sb.append(time);
				}
				if (!mItem.getMName().equals("State Inspection")
						&& ((MenuDisplay.getDateOrMileage(context) == MenuDisplay.ONLY_MILEAGE)
								|| (MenuDisplay.getDateOrMileage(context) == MenuDisplay.BOTH_DATE_MILEAGE))) {
					if (MenuDisplay.getDateOrMileage(context) == MenuDisplay.BOTH_DATE_MILEAGE) { // Date and mile
						sb.append(" / ");
					}
					sb.append(Utils.toFormatedInt(Utils.toDisplayDist(mItem.getMileInterval(), context)));
					sb.append(" ");
					sb.append(distUnit);
				}
				sb.append(")</font></i></small>");
				
				TextView tv = (TextView) block.findViewById(R.id.title);
				tv.setText(Html.fromHtml(sb.toString()));
				
				// Hides the last-finished row that the current mode does not use; State Inspection
				// is treated as date only.
				if (mItem.getMName().equals("State Inspection")
						|| (MenuDisplay.getDateOrMileage(context) == MenuDisplay.ONLY_DATE)) { // Only date
					block.findViewById(R.id.rowLastFinishedMiles).setVisibility(View.GONE);
				} else if (MenuDisplay.getDateOrMileage(context) == MenuDisplay.ONLY_MILEAGE) { // Only mileage
					block.findViewById(R.id.rowLastFinishedDate).setVisibility(View.GONE);
				}
				// A null result means no record has been stored for this item yet.
				mr = DBA.getMostRecentMaintenanceRecord(mItem);
				
				// Visibility is set again on every refresh because blocks are reused across
				// onResume calls and the no-record branch may have hidden these rows.
				if (mr != null) { // Have stored a maintenance item in the db.
					if (mItem.getMName().equals("State Inspection") 
						|| (MenuDisplay.getDateOrMileage(context) == MenuDisplay.ONLY_DATE)) { // Only date
						block.findViewById(R.id.tr_mile_bar).setVisibility(View.GONE);
						block.findViewById(R.id.tr_mile_due).setVisibility(View.GONE);
						block.findViewById(R.id.tr_mile_remain).setVisibility(View.GONE);
						block.findViewById(R.id.rowTimeProgressbar).setVisibility(View.VISIBLE);
						block.findViewById(R.id.rowRemainingTimeText).setVisibility(View.VISIBLE);
						block.findViewById(R.id.rowDueDateBasedOnDate).setVisibility(View.VISIBLE);
						block.findViewById(R.id.maintenanceCostSection)
								.setBackgroundColor(ContextCompat.getColor(context,
										R.color.background));
						block.findViewById(R.id.maintenanceNoteSection)
								.setBackgroundColor(ContextCompat.getColor(context,
										R.color.background));
					} else if (MenuDisplay.getDateOrMileage(context) == MenuDisplay.ONLY_MILEAGE) { // Only mileage
						block.findViewById(R.id.rowTimeProgressbar).setVisibility(View.GONE);
						block.findViewById(R.id.rowRemainingTimeText).setVisibility(View.GONE);
						block.findViewById(R.id.rowDueDateBasedOnDate).setVisibility(View.GONE);
						block.findViewById(R.id.tr_mile_bar).setVisibility(View.VISIBLE);
						block.findViewById(R.id.tr_mile_due).setVisibility(View.VISIBLE);
						block.findViewById(R.id.tr_mile_remain).setVisibility(View.VISIBLE);
						
						block.findViewById(R.id.tr_mile_bar)
								.setBackgroundColor(ContextCompat.getColor(context,
										R.color.background1));
						block.findViewById(R.id.tr_mile_due)
								.setBackgroundColor(ContextCompat.getColor(context,
										R.color.background1));
						block.findViewById(R.id.tr_mile_remain)
								.setBackgroundColor(ContextCompat.getColor(context,
										R.color.background1));
						block.findViewById(R.id.maintenanceCostSection)
								.setBackgroundColor(ContextCompat.getColor(context,
										R.color.background));
						block.findViewById(R.id.maintenanceNoteSection)
								.setBackgroundColor(ContextCompat.getColor(context,
										R.color.background));
					} else { // Date and mileage
						block.findViewById(R.id.rowTimeProgressbar).setVisibility(View.VISIBLE);
						block.findViewById(R.id.rowRemainingTimeText).setVisibility(View.VISIBLE);
						block.findViewById(R.id.rowDueDateBasedOnDate).setVisibility(View.VISIBLE);
						
						block.findViewById(R.id.tr_mile_bar).setVisibility(View.VISIBLE);
						block.findViewById(R.id.tr_mile_due).setVisibility(View.VISIBLE);
						block.findViewById(R.id.tr_mile_remain).setVisibility(View.VISIBLE);
					}
					
					// The mileage is converted to display units before the button text is built; a
					// recorded 0 shows "Click to set".
					setMileageButtonText((Button) block.findViewById(R.id.mileageButton),
							Utils.toDisplayDist(mr.getMileage(), context));
					updateButtonDisplay(mr.getDate(), (Button) block.findViewById(R.id.dateButton));
					
					progressbar = (ProgressBar) block.findViewById(R.id.timeProgressBar);
					remainingTime = (TextView) block.findViewById(R.id.timeRemaining);
					dueDateBasedOnDate = (TextView) block.findViewById(R.id.dueDateBasedOnDate);
					
					// A record date of 0 skips the time bar. Percentage left is one minus elapsed
					// over interval: a 90 day interval with 45 days elapsed gives 50. Overdue
					// values go negative and are set to 0 by the check below.
					if (mr.getDate() > 0) {
						/* Set the progess of progressbar */
						double p =  ((1 - ((double) (current.getTimeInMillis() - mr.getDate())
								/ mItem.getTimeInterval())) * 100);
						
						if (p < 0.1) p = 0;
						
						double r1 = Utils.roundDecimals(p, 1);
						changeTextColor(remainingTime, r1);
						
						progressbar.setProgress(Double.valueOf(r1).intValue());
						
						// Due time minus now; a negative value means overdue and is shown as a
						// positive amount with an overdue marker.
						long diff = mr.getDate() + mItem.getTimeInterval()
								- current.getTimeInMillis();
						setRemainingTimeText(remainingTime, diff, r1);
						
						// The date due is the last service date plus the interval.
						dueDateBasedOnDate.setText(Utils.longToDate(mr.getDate() 
								+ mItem.getTimeInterval(), context));
					}
					
					progressbar = (ProgressBar) block.findViewById(R.id.mileProgressBar);
					remainingMile = (TextView) block.findViewById(R.id.mileRemaining);
					dueDateBasedOnMile = (TextView) block.findViewById(R.id.dueDateBasedOnMile);
					
					// Set the progess of progressbar
					
					if (lastOdometerReading > 0) {
						// Distance left is the interval minus the distance driven since the
						// record. With an interval of 5000, a record at 10000 and an estimate of
						// 13000, 2000 remain, which is 40 percent; zero or less gives 0.
						double len = mItem.getMileInterval()
								- (estimatedMiles - mr.getMileage());
						double p;
						if (len > 0) {
							p = (100 * len / mItem.getMileInterval());
						} else {
							p = 0;
						}
						
						if (p < 0.1) p = 0;
						
						// Rounded to one decimal for the text; the bar gets the whole-number part.
						double r2 = Utils.roundDecimals(p, 1);
						changeTextColor(remainingMile, r2);
						
						progressbar.setProgress(Double.valueOf(r2).intValue());
						
						setRemainingMileText(remainingMile, len, r2);

						// The due date projects the remaining distance forward at the daily
						// mileage. Example: 3000 left at 30 per day is 100 days from now. A car
						// that is not driven has no such date.
						dueDateBasedOnMile.setText(dailyMileage > 0 ? Utils.longToDate((long) ((len/dailyMileage) * 
								86400000) + current.getTimeInMillis(), context) : "");
					}
					
					// Only a positive price shows the cost row, with the currency label in front.
					if (mr.getPrice() > 0) {
						block.findViewById(R.id.maintenanceCostSection).setVisibility(View.VISIBLE);
						cost = (TextView) block.findViewById(R.id.cost);
						cost.setText(currency + " " + mr.getPrice());
					} else {
						block.findViewById(R.id.maintenanceCostSection).setVisibility(View.GONE);
					}
					
					// An empty record note hides the note row.
					if (mr.getNote().equals("")) {
						block.findViewById(R.id.maintenanceNoteSection).setVisibility(View.GONE);
					} else {
						block.findViewById(R.id.maintenanceNoteSection).setVisibility(View.VISIBLE);
						vMaintenanceNote = (TextView) block.findViewById(R.id.maintenanceNote);
						vMaintenanceNote.setText(mr.getNote());
					}
					
					/** View all records. */
					block.findViewById(R.id.fullHistoryOfMaintenance).setVisibility(View.VISIBLE);
					block.findViewById(R.id.fullHistoryOfMaintenanceTV).setVisibility(View.VISIBLE);
					TextView historyTV = (TextView) block.findViewById(R.id.fullHistoryOfMaintenanceTV);
					// The link text shows the number of stored records, adding "s" only when there
					// is more than one.
					int record_number = DBA.getNummberOfRecord(mItem);
					historyTV.setText(Html.fromHtml(
							"View All <b><font color=0x00FF00><big>" + record_number + "</big></font></b> Record" + (record_number > 1 ? "s" : "")));
				} else { // Not any maintenance item stored yet.
					// Reset the maintenance block.
					updateButtonDisplay(0, (Button) block.findViewById(R.id.dateButton));
					// Passing 0 makes the button read "Click to set", the same as the date button
					// above.
					setMileageButtonText((Button) block.findViewById(R.id.mileageButton), 0);
					
					block.findViewById(R.id.rowTimeProgressbar).setVisibility(View.GONE);
					block.findViewById(R.id.rowRemainingTimeText).setVisibility(View.GONE);
					block.findViewById(R.id.rowDueDateBasedOnDate).setVisibility(View.GONE);
					
					block.findViewById(R.id.tr_mile_bar).setVisibility(View.GONE);
					block.findViewById(R.id.tr_mile_remain).setVisibility(View.GONE);
					block.findViewById(R.id.tr_mile_due).setVisibility(View.GONE);
					
					block.findViewById(R.id.maintenanceCostSection).setVisibility(View.GONE);
					block.findViewById(R.id.maintenanceNoteSection).setVisibility(View.GONE);
					/** Hide View all records. */
					block.findViewById(R.id.fullHistoryOfMaintenance).setVisibility(View.INVISIBLE);
					// INVISIBLE, unlike GONE, keeps the history link's space in the layout while
					// hiding it.
					block.findViewById(R.id.fullHistoryOfMaintenanceTV).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Return a time string from milliseconds of time.
	 * @param timeInterval number of milliseconds of time.
	 * @param showDays whether to include the days part.
	 * @return time string in years months and days.
	 */
	private String convertTimeToString(long timeInterval, boolean showDays) {
		StringBuilder s = new StringBuilder();
		// The constants are 365.25 days and 30.438 days in milliseconds. 400 days gives y 1, and
		// the remaining 35 days give m 1, so "1 y 1 m"; with every part 0 the result is an empty
		// string after trim.
		int y = (int) (timeInterval / 31557600000l);
		int m = (int) (timeInterval % 31557600000l / 2629843200l);
		int d = (int) ((timeInterval % 2629843200l) / 86400000l);
		if (y != 0) {
			s.append(y);
			s.append(" y ");
		}
		if (m != 0) {
			s.append(m);
			s.append(" m ");
		}
		if ((d != 0) && (showDays)) {
			s.append(d);
			s.append(" d ");
		}
		return s.toString().trim();
	}
	
	/**
	 * Set text of mileage button.
	 * @param v mileage button.
	 * @param r mileage recorded.
	 */
	private void setMileageButtonText(Button v, double r) {
		// Zero stands for "not recorded" and shows the prompt text instead of a distance.
		if (r == 0) {
			v.setText("Click to set");
		} else {
			v.setText(Utils.toFormatedInt(r) + " " +
					distUnit);
		}
	}

		/**
	 * Set remaining time text.
	 * @param v remaining time text view.
	 * @param diff difference between current time and due time.
	 * @param r due rate in percentage(%).
	 */
	private void setRemainingTimeText(TextView v, long diff, Double r) {
		// The sign of diff picks the closing text; the magnitude is split into years, months and
		// days below.
		String tail;
		if (diff < 0) {
			diff = -diff;
			tail = " overdue!)";
		} else {
			tail = ")";
		}
		// 40 days left at 50 percent gives y 0, m 1 and d 9, shown as "50.0% left (1m 9d)"; years
		// are printed only when non-zero.
		int y = (int) (diff / 31557600000l);
		int m = (int) (diff % 31557600000l / 2629843200l);
		int d = (int) ((diff % 2629843200l) / 86400000l);
		if (y == 0) {
			v.setText(r.toString() + "% left (" + m + "m " + d + "d" + tail);
		} else {
			v.setText(r.toString() + "% left (" + y + "y " + m + "m " + d + "d" + tail);
		}
	}
	
	/**
	 * Set remaining mileage text.
	 * @param v remaining mileage text view.
	 * @param value the mileage distance lest.
	 * @param r due rate in percentage(%).
	 */
	private void setRemainingMileText(TextView v, double value, Double r) {
		String tail;
		// A negative distance is shown as its magnitude followed by the overdue marker.
		if (value < 0) {
			value = -value;
			tail = " overdue!)";
		} else {
			tail = ")";
		}
		// When the estimate is below the recorded mileage, more than the interval remains: 5200 of
		// 5000 gives 104, shown as 100.0 here.
		if (r > 100) r = 100d;
		v.setText(r.toString() + "% left (" + 
				Utils.toFormatedInt(Utils.toDisplayDist(value, context)) + 
				" " + distUnit + tail);
	}
	
	@Override
	public void onClick(View v) {
		// Each control is matched by its resource id; the per-item controls carry the item name as
		// tag.
		switch (v.getId()) {
		case R.id.mpgButton:
			Intent vIntent = new Intent().setClass(this, CMRMainActivity.class);
			// The tab index goes back so the main screen can return to this car's tab.
			vIntent.putExtra("tabNumber", tabNumber); 
			vIntent.putExtra("showMPG", true);
			startActivity(vIntent);
			break;
		case R.id.edit_button:
			Intent i = new Intent().setClass(this, AddEditCar.class);
			// The car row id goes under the key "id" for the car, note and mileage screens, and
			// under "carId" for the maintenance screens.
			i.putExtra("id", id);				
			i.putExtra("tabNumber", tabNumber);
			startActivity(i);					
			break;
		case R.id.delete_button:
			i = new Intent().setClass(this, DeleteCar.class);
			i.putExtra("id", id);
			startActivity(i);						
			break;
		case R.id.add_custom_button:
			i = new Intent().setClass(this, MaintenanceSettings.class);
			i.putExtra("carId", id);				
			i.putExtra("tabNumber", tabNumber);
			startActivity(i);
			break;
		case R.id.odometerTitle:
			i = new Intent().setClass(this, AddEditCar.class);
			i.putExtra("id", id);
			i.putExtra("tabNumber", tabNumber);
			startActivity(i);
			break;
		case R.id.NOTEEditButton:
			i = new Intent().setClass(this, NoteEdit.class);
			i.putExtra("id", id);
			startActivity(i);
			break;
		case R.id.NOTE:
			i = new Intent().setClass(this, NoteEdit.class);
			i.putExtra("id", id);
			startActivity(i);
			break;
		case R.id.mileageUpdateButton:
			i = new Intent().setClass(this, MileageUpdate.class);
			i.putExtra("id", id);
			startActivity(i);
			break;
		case R.id.reminderButton:
			startActivity(new Intent().setClass(this, ReminderList.class));
			break;
		case R.id.openClose:
			// The tag is the item name set by setChildViewTags.
			String s = v.getTag().toString();
			// True when the block ends up collapsed.
			boolean display = true;
			for (int j = 0; j < mList.size(); j++) {
				Maintenance mItem = mList.get(j);
				if (mItem.getMName().equals(s)) {
					// A displayed value above 0 means the block is open now, so it is flipped to
					// collapsed, and the other way round.
					display = mItem.getDisplayed() > 0;  
					mItem.setDisplayed(display ? 0 : 1);
					mList.set(j, mItem);
					// Persisting the flag lets onCreate restore the open or closed state the next
					// time the blocks are built.
					DBA.addUpdateMItem(mItem);
					break;
				}
			}
			
			if (display) {
				((ImageButton)v).setImageResource(R.drawable.open);
				findViewByTagAndId(s, R.id.MaintenanceBlock).setVisibility(View.GONE);
			} else {
				((ImageButton)v).setImageResource(R.drawable.close);
				findViewByTagAndId(s, R.id.MaintenanceBlock).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.settings:
			i = new Intent().setClass(this, MaintenanceSettings.class);
			i.putExtra("tag", v.getTag().toString());
			i.putExtra("carId", id);				
			i.putExtra("tabNumber", tabNumber);
			startActivity(i);				
			break;
		case R.id.dateButton:
			// The date, mileage and add-record buttons all open the same entry screen for this
			// item.
			showMaintenanceUpdateDialog(v.getTag().toString());
			break;
		case R.id.mileageButton:
			showMaintenanceUpdateDialog(v.getTag().toString());
			break;
		case R.id.addNewRecord:
			showMaintenanceUpdateDialog(v.getTag().toString());
			break;
		case R.id.fullHistoryOfMaintenance:
			i = new Intent().setClass(this, MaintenanceList.class);
			i.putExtra("carId", id);
			i.putExtra("tabNumber", tabNumber);
			i.putExtra("tag", v.getTag().toString());
			startActivity(i);
			break;
		}
	}
	
	/**
	 * Passes the current estimatedMiles, which is 0 when no odometer reading has been found since
	 * the activity was created.
	 */
	private void showMaintenanceUpdateDialog(String s) {
		Intent i = new Intent().setClass(this, EnterMaintenance.class);
		i.putExtra("tag", s);
		i.putExtra("carId", id);
		i.putExtra("estimatedMiles", estimatedMiles);
		startActivity(i);
	}

	/**
	 * findViewWithTag checks each block's root before its children, and every root is tagged, so
	 * this finds the item's block root and then the view with the given id inside it.
	 */
	private View findViewByTagAndId(String tag, int id) {
		return maintenanceSection.findViewWithTag(tag).findViewById(id);
	}
	
	/**
	 * Change color of a character according time or distance still left.
	 * @param v text view to be changed in color.
	 * @param r percentage value of left.
	 */
	private void changeTextColor(TextView v, double r) {
		// Green from 30 up, yellow5 above 15 and below 30, red at 15 or less: 40 is green, 20
		// yellow and 10 red.
		if (r >= 30) {
			v.setTextColor(ContextCompat.getColor(context,
					R.color.green));
		} else if (((r < 30) & (r > 15))) {
			v.setTextColor(ContextCompat.getColor(context,
					R.color.yellow5));
		} else if (r <= 15) {
			v.setTextColor(Color.RED);
		}
	}
/**
 * A date of 0 means none recorded and shows the prompt text; otherwise the formatted date.
 */
private void updateButtonDisplay(long d, Button dateButton) {
		
		if (d==0){
			dateButton.setText("Click to set");
		}else{
			dateButton.setText(Utils.longToDate(d,context));
		}
	}
	@Override
	public void onRestart() {
		// Coming back after being stopped, this activity closes itself and starts the main
		// activity instead. Without that, new items added elsewhere would have no block, since
		// only onCreate inflates blocks and refreshes skip items without one.
		super.onRestart();
		this.finish();
		startActivity(new Intent().setClass(this, CMRMainActivity.class));
	}
}
