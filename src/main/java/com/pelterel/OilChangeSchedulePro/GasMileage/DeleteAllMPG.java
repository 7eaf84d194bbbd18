/*
 * Confirmation screen that asks the user to confirm deleting a car's MPG records and then removes
 * them. onCreate reads the car id from the "carId" extra and hooks both buttons to onClick.
 * onResume opens the adapter and shows the car's name in the warning, and onPause closes it. OK
 * removes the records, reports this and finishes; Cancel only finishes.
 */
package com.pelterel.OilChangeSchedulePro.GasMileage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;

@Deprecated
public class DeleteAllMPG extends Activity implements View.OnClickListener {
	private TextView deleteReminder;
	private Button okButton;
	private Button cancelButton;
	private Long id;
	private String name;
	private DBAdapter DBA;

	/**
	 * The adapter opened here is the one onClick uses, so the buttons depend on onResume having
	 * run first.
	 */
	public void onResume() {
		super.onResume();

		DBA = new DBAdapter(this);
		DBA.open();
		name = DBA.getName_old(id);
		deleteReminder.setText("Are you sure you want to delte all MPG records "
				+ "about the car: " + name + "?\n"
				+ "Data can not be recovered after you click on \"OK\".");
	}

	public void onPause() {
		super.onPause();
		DBA.close();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete);

		deleteReminder = (TextView) findViewById(R.id.delete_reminder);

		okButton = (Button) findViewById(R.id.OK);
		okButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getLong("carId");
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// User confirms deleting all MPG records of the car.
		case (R.id.OK):
			DBA.removeAllMpgRecods_old(id);
			Toast.makeText(this,
					"All MPG records for the car: " + name + " has been deleted.",
					Toast.LENGTH_LONG).show();
			finish();
			break;
		// Cancel button will cause the program to exit this activity.
		case (R.id.cancel):
			finish();
			break;
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		finish();
	}
}
