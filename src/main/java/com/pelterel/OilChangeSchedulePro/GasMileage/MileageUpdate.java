package com.pelterel.OilChangeSchedulePro.GasMileage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.object.MPG;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.util.Calendar;

/**
 * Screen for entering the current odometer reading of one car, shown in the user's distance unit
 * and saved in the stored unit.
 */
public class MileageUpdate extends Activity implements View.OnClickListener 
{
	private Context context = this;
	private EditText lastMileageET;
	private Button okButton;
	private Button cancelButton;
	private Long id;
	private String distUnit;
	private DBAdapter DBA;
	private TextView mileageTV;
	private double lastMileage;
	
	/*--------------------------------------------*/
	//onResume()
	@Override
	public void onResume()
	{
		// The adapter is opened here and closed in onPause, so every click handler runs against an
		// open adapter only while the activity is resumed.
		super.onResume();
		//Get the most recent mileage and set it to the EditText box.
		DBA = new DBAdapter(context);		
		DBA.open();
		long current = Calendar.getInstance().getTimeInMillis();
		final MPG prevOdo = DBA.getPreviousOdometer(id, current);
		
		// Stored mileage is converted to the display unit before it fills the box, and the cast to
		// int drops any fraction, so 1234.9 shows as 1234.
		double prevMileage = Utils.toDisplayDist(prevOdo.getMileage(), context);
		lastMileageET.setText("" + (int) prevMileage);
	
	}//end onResume()
	
	/*---------------------------------------------*/
	//onRestart()
	@Override
	public void onRestart()
	{
		super.onRestart();
		// Coming back to this screen after leaving it closes it rather than showing stale input.
		finish();
	}
	
	
	/*----------------------------------------------*/
	//close the DBAdapter (DBA) once the view is paused.
	@Override
	public void onPause()
	{
		super.onPause();
		DBA.close();
	}
	
	/*----------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mileage_entry);

		//Set the onClickListeners for the buttons.
		okButton = (Button) findViewById(R.id.OK);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		lastMileageET = (EditText) findViewById(R.id.lastMileage);
		mileageTV = (TextView) findViewById(R.id.mileEntryText);
		distUnit = MenuGeneralSettings.getDistUnit(context);
		
		//Get the id that is passed from the previous Activity (if any)
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// If no extras arrive, id stays null, and it is passed unchanged to the database calls
			// below.
			id = extras.getLong("id");
		}
		//Configure the prompt text
		mileageTV.setText("Please enter the current odometer reading" + " (in " + distUnit + "):" + "\n");
	}//end onCreate()
	
	/*----------------------------------------------*/
	//What happens when the Button is clicked
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.OK:
				// getMileage returns -1 for an empty box or text that is not a number.
				lastMileage = getMileage();
				
				//Test if the input is a valid number.
				if(lastMileage < 0)
					return;
				//Add a record of current miles to odometer_readings.
				long time = Calendar.getInstance().getTimeInMillis();
				
				//Get the previous mileage on record
				double PrevMiles = DBA.getPreviousMileage(id, time);
				//First, convert the unit of the PrevMiles to the user's preferred unit.
				PrevMiles = Utils.toDisplayDist( PrevMiles,context );
				
				//Alert the user if the current mileage is lower than the previous record ================================
				if ( (PrevMiles > 0) & (lastMileage < PrevMiles) )
				{
					lastMileageET.setBackgroundColor(ContextCompat.getColor(context,R.color.red2) );	
					lastMileageET.requestFocus();
					Toast.makeText(context, "Check the odometer. The entered mileage (" + (int)lastMileage + ") must be larger than " + (int)PrevMiles + " (the prvous mileage on records). You can switch to the MPG mode to see all mileage records.", Toast.LENGTH_LONG).show();					
					return;
				}
												
				//First convert the mileage from the displayed miles for the user to be saved in the DB
				//CAUTION: this MUST be done after the above validation since the validation is for the displayed value!
				lastMileage = Utils.toSavedDist( (int)lastMileage, context );
				
				// The new reading is stored as an MPG row with zero fuel and cost values and type
				// 4.
				MPG odoMileage = new MPG(id, time, 0, 0, lastMileage, 4, "", "");
				DBA.updateOdometer(odoMileage);
				Toast.makeText(this, "The current odometer" + " has been updated!",Toast.LENGTH_LONG).show();
				
				finish();
				break;
				
			case R.id.cancel:
				Toast.makeText(this, "Odometer update is canceled!", Toast.LENGTH_LONG).show();
				finish();
				break;
		}
	}
	
	/*----------------------------------------------*/
	//get the mileage from the EditText View
	private double getMileage()
	{
		String s = lastMileageET.getText().toString();
		// An empty box leaves a red hint and returns -1, which onClick treats as "stop without
		// saving".
		if((s == null) || s.equals(""))//check if the EditText is empty
		{
			lastMileageET.setHint(R.string.mileage_required); //You have to enter the mileage!
			lastMileageET.setHintTextColor(ContextCompat.getColor(context, R.color.red2));
			return -1;
		}
		
		else //the EditText is not empty
		{
			try 
			{
				lastMileage = Double.parseDouble(s);
			} 
			catch (Exception e) 
			{
				Toast.makeText(this, "Invalid entry for mileage fields. Please re-enter the mileage!",Toast.LENGTH_LONG).show();
				return -1;
			}
			return lastMileage;
		}
	}//end getMileage()
}//end class MileageUpdate
