/*
 * Asks for confirmation before deleting one car. onCreate reads the car id, shows the car's name
 * in the warning and wires both buttons to onClick. OK removes the car, reports the result in a
 * toast and restarts the main screen; Cancel just closes. The adapter is opened and closed around
 * each use, never held open between them.
 */
package com.pelterel.OilChangeSchedulePro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;

/**
 * Confirmation screen that deletes the car passed as the "id" extra with everything stored for it.
 */
public class DeleteCar extends Activity implements View.OnClickListener {
	/**
	 * getLongExtra gives 0 when the "id" extra is absent.
	 */
	private long id;
	private DBAdapter DBA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete);
		id = getIntent().getLongExtra("id", 0);

		findViewById(R.id.OK).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		DBA = new DBAdapter(this);
		DBA.open();
		((TextView) findViewById(R.id.delete_reminder)).setText("Are you sure you want to delete the car: "
				+ DBA.getName(id) + "?\nIts maintenance records and fill-ups are deleted too, and can not be recovered after you click on \"OK\".");
		DBA.close();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.OK:
			DBA.open();
			// removeCar reports success as a boolean, which selects the toast text.
			boolean success = DBA.removeCar(id);
			DBA.close();
			Toast.makeText(this, success ? "The car has been deleted." : "Failed to delete the car!",
					Toast.LENGTH_LONG).show();
			// Starting the main screen anew rebuilds its tabs from the table, so the deleted car's
			// tab is gone.
			startActivity(new Intent(this, CMRMainActivity.class));
			finish();
			break;
		case R.id.cancel:
			// Cancel leaves the database untouched.
			finish();
			break;
		}
	}
}
