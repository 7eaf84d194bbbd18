/*
 * Confirmation screen that deletes one maintenance record, chosen by the int id in the launching
 * Intent's extras, after showing the message passed with it. OK opens a DBAdapter, deletes the
 * record, toasts whether that worked, closes the adapter and finishes. Cancel finishes without
 * touching the database.
 */
package com.pelterel.OilChangeSchedulePro.Maintenance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;

public class DeleteMaintenanceRecord extends Activity implements View.OnClickListener 
{
	private Button okButton;
	private Button cancelButton;
	private TextView deleteReminder;
	private String msg;
	/**
	 * Stays 0 when the Intent carries no extras, so OK would then ask to delete id 0.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete);
		//initiate
		deleteReminder = (TextView) findViewById(R.id.delete_reminder);
		okButton = (Button) findViewById(R.id.OK);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		
		//get the bundle for the message
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getInt("id");
			msg = extras.getString("msg");
		}
		deleteReminder.setText(msg); //set the message
	}

	/*---------------------------------------------------*/
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) {
		case R.id.OK:
			// The adapter lives only for this click and is closed before finishing.
			DBAdapter db = new DBAdapter(this); 
			db.open();
			boolean success = db.deleteMaintenanceRecord(id);
			if (success) 
			{
				//The maintenance record has been successfully deleted.
				Toast.makeText(this,"Successfully deleted the maintenance record.", Toast.LENGTH_LONG).show();
				
			} 
			else 
			{
				//An error occurred while deleting the maintenance. 
				Toast.makeText(this,"Failed to delete the maintenance record. "+ "Please try again or contact us about the problem.", Toast.LENGTH_LONG).show();
			}
			db.close();
			finish();
			break;

		case R.id.cancel:
			finish();
			break;
		}
	}

	
	/*-------------------------------------------------*/
	@Override
	public void onRestart()
	{
		// Finishing here closes the dialog whenever the user comes back to it, so it is never
		// shown a second time.
		super.onRestart();
		finish();
	}
}
