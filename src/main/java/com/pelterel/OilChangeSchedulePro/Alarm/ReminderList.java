/*
 * Shows the due and overdue maintenance from Utils.getDueDateReminderMap as a list of cards, one
 * per car and reminder, with a spinner that filters the list to one car or all cars. The map is
 * read once in onCreate. Every redraw goes through updateAll, which clears the list, adds a card
 * per reminder through addOneReminderToView and addOneRow, and rewrites the count in the title.
 * When the screen was opened from the reminder notification, the back button also opens the main
 * activity and clears that notification.
 */
package com.pelterel.OilChangeSchedulePro.Alarm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.CMRMainActivity;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReminderList extends Activity {

	private LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout reminderView;
	private Context context;
	private String distUnit;
	private Button backButton;
	private DBAdapter DBA;
	private TextView titleTV;
	private Spinner carSpinner;
	/**
	 * Built once in onCreate. The spinner's car entries come from its keys, so any selected car
	 * name has an entry.
	 */
	private Map<String, Map<String, List<Integer>>> reminderMap;

	private List<String> l_CarNames = new ArrayList<String>();
	/**
	 * Reset by updateAll and raised after each card. It gives both the title count and the
	 * alternating card colour.
	 */
	private int numberOfReminders = 0;
	private boolean isFromNotification = false;
	
	/**
	 * Returning to this screen after it was stopped closes it instead of showing it again.
	 */
	@Override
	public void onRestart() {
	  super.onRestart();
	  this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopens the database that onPause closed. The redraw passes null, so it shows all cars
		// whatever the spinner shows.
		DBA = new DBAdapter(this.context);
		DBA.open();
		updateAll(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		DBA.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			/* 
			 * Test if the user has clicked the notification to get into this page. If not,
			 * they must have click the main reminder button. 
			 */
			String fromNotification = extras.getString("fromNotification"); 
			isFromNotification = !Utils.isEmptyString(fromNotification) && fromNotification.equalsIgnoreCase("true");
		}
		
		reminderMap = Utils.getDueDateReminderMap(context);

		// Calling finish in onCreate sends the framework straight to onDestroy without onResume,
		// so updateAll never runs with the views unset.
		if(reminderMap.isEmpty()) {
			finish();
			Toast.makeText(context, "No service is due for any of your cars!", Toast.LENGTH_LONG).show();
			Toast.makeText(context, "No service is due for any of your cars!", Toast.LENGTH_LONG).show();
			return;
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reminders);
		
		titleTV = ((TextView) findViewById(R.id.reminder_title));
		
		// Enable the car name selection so that user can filter by car. 
		l_CarNames.add("All Cars");
		DBA = new DBAdapter(this.context);
		for (String carName : reminderMap.keySet()) {
			l_CarNames.add(carName);
		}
		
		carSpinner = (Spinner) findViewById(R.id.carSpinner);

		ArrayAdapter<String> carSpinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, l_CarNames);
		carSpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carSpinner.setAdapter(carSpinnerArrayAdapter);
		carSpinner.setSelection(0, true);

		carSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				updateAll(parent.getSelectedItem().toString());
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		reminderView = ((LinearLayout) findViewById(R.id.reminderView));
		
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (isFromNotification) {
					// If opened from the notification, go back to the main page. 
					Intent i = new Intent().setClass(ReminderList.this.context, CMRMainActivity.class);
					startActivity(i);
					
					NotificationManager nm = (NotificationManager) ReminderList.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(AlarmReceiver.CMR_NOTIFICATION_ID);
				}
				
				ReminderList.this.finish();
			}
		});
	}

	protected void updateAll(String item) {
		distUnit = MenuGeneralSettings.getDistUnit(context);
		numberOfReminders = 0;
		reminderView.removeAllViews();
		
		Set<String> carNames = new HashSet<String>(); 
		// A null or empty item, as onResume passes, also selects every car.
		if(Utils.isEmptyString(item) || item.equalsIgnoreCase("All Cars")) {
			carNames = reminderMap.keySet();
		}else {
			carNames.add(item);
		}
		
		if(!carNames.isEmpty()) {
			for (String carName : carNames) {
				Map<String, List<Integer>> reminderForCar = reminderMap.get(carName);
				if (!reminderForCar.isEmpty()) {
					for (String reminderName : reminderForCar.keySet()) {
						List<Integer> reminders = reminderForCar.get(reminderName);
						addOneReminderToView(carName, reminderName, reminders);
						numberOfReminders++;
					}
				}
			}
		}
		
		setupTitle();
	}
	
	/**
	 * Add a single reminder to the reminder page. 
	 */
	private void addOneReminderToView(String carName, String reminderName, List<Integer> reminders) {
		LinearLayout aReminder = new LinearLayout(this.context);
		aReminder.setPadding(6, 4, 2, 6);
		aReminder.setOrientation(LinearLayout.VERTICAL);
		aReminder.setLayoutParams(llp);
		
		// Reads the count before updateAll raises it, so cards alternate altColor1, altColor2,
		// altColor1 and so on.
		if(numberOfReminders % 2 == 0) {
			aReminder.setBackgroundResource(R.color.altColor1);
		}else {
			aReminder.setBackgroundResource(R.color.altColor2);
		}
		addOneRow(aReminder, "<font color=0x444444>Car Name: </font><big><b>"
				+ "<font color=0x006600>" + carName + "</font></b></big>",
				"<b>" + "<font color=0x006600>" +
				reminderName + "</font></b>");
		
		// The left cell holds days and the right cell holds distance. A null value becomes an
		// empty string, which addOneRow treats as absent. Zero reads as overdue on both sides,
		// since the tests are > 0 for days and <= 0 for distance. Example: days -5 reads "Overdue
		// for: 5 days".
		addOneRow(aReminder,
				reminders.get(0) != null ? "<small><font color=0x444444>"
						+ (reminders.get(0) > 0 ? "Due in: </font></small>"
								+ "<b><font color=0x555500>" : "Overdue for: </font></small>"
								+ "<b><font color=0x660000>")
								+ Math.abs(reminders.get(0)) + "</font></b>"
								+ " <small>days</small>" : "",
								reminders.get(1) != null ? "<small><font color=0x444444>"
										+ (reminders.get(1) <= 0 ? "Overdue for: </font></small>"
												+ "<b><font color=0x660000>" : "Due in: </font></small>"
												+ "<b><font color=0x555500>")
												+ Utils.toFormatedInt(Utils.toDisplayDist(Math.abs(reminders.get(1)), context)) 
												+ "</font></b>"
												+ " <small>" + distUnit + "</small>" : "");
		reminderView.addView(aReminder);
	}

	/**
	 * Add one row to display the maintenance info. 
	 */
	private void addOneRow(LinearLayout layout, String left, String right) {
		boolean hasLeft = true, hasRight = true;
		float leftW = 0, rightW = 0;
		int rightPL = 0;
		
		// Both texts present gives each cell weight 0.5. With no right text, the right cell gets
		// weight 1 and the left 0. With only a right text, the left gets weight 1, the right 0,
		// and the right padding drops to 0. Two empty texts take the no-right case.
		if (right == null || right.equals(""))
			hasRight = false;
		if (left == null || left.equals(""))
			hasLeft = false;
		
		leftW = 0.5f;
		rightW = 0.5f;
		rightPL = 4;

		if (!hasRight) {
			rightPL = 4;
			rightW = 1;
			leftW = 0;
		}

		if (hasRight && !hasLeft) {
			rightPL = 0;
			leftW = 1;
			rightW = 0;
		}

		LinearLayout row = new LinearLayout(this.context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(llp);
		row.setWeightSum(1);

		TextView leftView = new TextView(this.context);
		leftView.setTextColor(Color.BLACK);
		leftView.setText(Html.fromHtml(left));
		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight applies inside
		// this horizontal row.
		leftView.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, leftW));
		row.addView(leftView);

		TextView rightView = new TextView(this.context);
		rightView.setTextColor(Color.BLACK);
		rightView.setPadding(rightPL, 0, 4, 0);
		rightView.setText(Html.fromHtml(right));
		rightView.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, rightW));
		row.addView(rightView);
		
		layout.addView(row);
	}
	
	private void setupTitle() {
		// Counts reminder names, not lines, so a reminder with both days and distance counts once
		// here.
		titleTV.setText(Html.fromHtml("<b><big><big>" + numberOfReminders + "</big></big></b> Maintenance Reminders For:"));
	}

}
