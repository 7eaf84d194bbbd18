package com.pelterel.OilChangeSchedulePro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelterel.OilChangeSchedule.R;

/**
 * Tells which input is missing: the car name when "carNameMissing" is true, else the odometer
 * or the volume of a fill-up. Closes on OK.
 */
public class CarEditAlert extends Activity {

	/**
	 * No layout is set; the dialog is the only thing shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean carNameMissing = getIntent().getBooleanExtra("carNameMissing", false);
		new AlertDialog.Builder(this)
				.setMessage(carNameMissing ? R.string.car_name_required : R.string.fill_up_input_required)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
