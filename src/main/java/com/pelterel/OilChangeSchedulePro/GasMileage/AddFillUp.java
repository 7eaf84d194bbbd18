/*
 * Screen that records one fuel fill-up for a car, or edits or deletes an existing one, chosen by
 * the addOrEdit extra. onCreate wires the inputs. Three text watchers keep volume, unit price and
 * total consistent, the date button opens a date picker, and the add button validates the entries,
 * checks the odometer reading against the neighbouring readings and writes an MPG record. onResume
 * opens the database adapter and fills the form, from the stored record when editing or from the
 * car's previous values when adding; onPause closes it, so DBA is usable only between those two
 * calls. Distances and volumes are shown in the user's units and converted before saving.
 */
package com.pelterel.OilChangeSchedulePro.GasMileage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.CarEditAlert;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.object.MPG;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddFillUp extends Activity {
	private Context context;

	/**
	 * Date of the record being entered; the picker changes only its year, month and day, and its
	 * millis are what gets saved.
	 */
	private Calendar MPGCalendar = Calendar.getInstance();
	/**
	 * Moment the screen was created; add mode uses it as the cutoff when asking the database for
	 * previous values.
	 */
	private Calendar current = Calendar.getInstance();
	private Button dateButton;
	private Button backButton;
	private Button addButton;
	/**
	 * Shared flag: validate and getDoubleValue clear it, and the add button resets it before
	 * checking, so a parse error inside a text watcher also clears it.
	 */
	private boolean isComplete = true;
	private EditText mileageET;
	private EditText volumeET;
	private EditText priceET;
	private EditText totalET;
	private EditText noteET;
	private Spinner gasTypeSpinner;
	private CheckBox partialCheckBox;
	private CheckBox nologCheckBox;
	private TextView mileageUnitTV;
	private TextView volumeUnitTV;
	private TextView priceUnitTV;
	private TextView totalUnitTV;
	private String volumeUnit;
	private String distUnit;
	private String currency;
	private long carId;
	/**
	 * Read from the extras only in edit mode; used to load, update or delete that record.
	 */
	private long recordId;
	// True when adding a new record, false when editing an existing one
	private boolean addOrEdit;

	// Way to DB
	private DBAdapter DBA;

	/**
	 * Coming back after being stopped finishes the activity rather than showing it again.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_mpg);

		context = this;
		// Unit strings are read once here; they label the inputs and choose the mileage increment
		// in onResume.
		volumeUnit = MenuGeneralSettings.getVolumeUnit(context);
		distUnit = MenuGeneralSettings.getDistUnit(context);
		currency = MenuGeneralSettings.getCurrency(context);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			carId = extras.getLong("carId");
			addOrEdit = extras.getBoolean("addOrEdit");
			if (!addOrEdit)
				recordId = extras.getInt("recordId");
		}

		// Assign the input EditText variables
		mileageET = (EditText) findViewById(R.id.mileageET);
		volumeET = (EditText) findViewById(R.id.volumeET);
		priceET = (EditText) findViewById(R.id.priceET);
		noteET = (EditText) findViewById(R.id.addFillNoteET);

		gasTypeSpinner = (Spinner) findViewById(R.id.gasTypeSpinner);
		// Spinner positions must match what _getGasType and _getGasTypePosition assume: 0 is the
		// unspecified entry, 1 to 18 are "85" to "102", and 19 is diesel.
		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter
				.createFromResource(this, R.array.gas_type_arr,
						android.R.layout.simple_spinner_item);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gasTypeSpinner.setAdapter(typeAdapter);

		mileageUnitTV = (TextView) findViewById(R.id.mileageUnitTV);
		mileageUnitTV.setText(distUnit);
		volumeUnitTV = (TextView) findViewById(R.id.volumeUnitTV);
		volumeUnitTV.setText(volumeUnit);
		priceUnitTV = (TextView) findViewById(R.id.priceUnitTV);
		priceUnitTV.setText(currency + "/" + volumeUnit);
		totalUnitTV = (TextView) findViewById(R.id.totalUnitTV);
		totalUnitTV.setText(currency);
		totalET = (EditText) findViewById(R.id.totalET);

		// When volume changes, a known unit price recomputes the total; with no price, a known
		// total recomputes the price. Example: volume 8, price empty, total 40 gives price 5.0. A
		// field is written only when it differs by more than 0.002, which stops the watchers from
		// re-triggering each other endlessly: setting the total fires the total watcher, which
		// finds the price already matching and writes nothing.
		volumeET.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				double gallons = getDoubleValue(volumeET);
				double cost = getDoubleValue(priceET);
				double total = getDoubleValue(totalET);
				if (cost > 0) {
					double costTotal = gallons * cost;
					if (Math.abs(total - costTotal) > .002) {
						costTotal = Utils.roundDecimals(costTotal, 3);
						totalET.setText("" + costTotal);
					}
				} else if (total > 0 && gallons > 0) {
					double costPerGallon = total / gallons;
					if (Math.abs(cost - costPerGallon) > .002) {
						costPerGallon = Utils.roundDecimals(costPerGallon, 4);
						priceET.setText("" + costPerGallon);
					}
				}
			}

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

		});
		// Price changes update the total when a volume exists; otherwise they derive the volume
		// from the total, e.g. total 30 and price 3 give volume 10.0.
		priceET.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				double gallons = getDoubleValue(volumeET);
				double cost = getDoubleValue(priceET);
				double total = getDoubleValue(totalET);
				if (gallons > 0) {
					double costTotal = gallons * cost;
					if (Math.abs(total - costTotal) > .002) {
						costTotal = Utils.roundDecimals(costTotal, 3);
						totalET.setText("" + costTotal);
					}
				} else if (total > 0 && cost > 0) {
					double newGallons = total / cost;
					if (Math.abs(gallons - newGallons) > .002) {
						newGallons = Utils.roundDecimals(newGallons, 4);
						volumeET.setText("" + newGallons);
					}
				}
			}

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

		});
		// Total changes update the unit price when a volume exists; otherwise, with a price, they
		// derive the volume. Example: volume 10 and total 35 give price 3.5.
		totalET.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				double gallons = getDoubleValue(volumeET);
				double cost = getDoubleValue(priceET);
				double total = getDoubleValue(totalET);
				if (gallons > 0) {
					double costPerGallon = total / gallons;
					if (Math.abs(cost - costPerGallon) > .002) {
						costPerGallon = Utils.roundDecimals(costPerGallon, 4);
						priceET.setText("" + costPerGallon);
					}
				} else if (cost > 0) {
					double newGallons = total / cost;
					if (Math.abs(gallons - newGallons) > .002) {
						newGallons = Utils.roundDecimals(newGallons, 4);
						volumeET.setText("" + newGallons);
					}
				}
			}

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

		});

		partialCheckBox = (CheckBox) findViewById(R.id.partialCheckBox);
		nologCheckBox = (CheckBox) findViewById(R.id.nologCheckBox);

		backButton = (Button) findViewById(R.id.backButton);
		// In add mode this button just leaves; in edit mode it deletes recordId and closes the
		// screen whether or not the delete succeeded.
		if (addOrEdit)
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
		else {
			backButton.setText("Delete record");
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					boolean successful = DBA.deleteMPGRecord(recordId);
					if (successful) {
						Toast.makeText(context,
								"The selected record has been deleted!",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context,
								"Error in deleting the selected record!",
								Toast.LENGTH_LONG).show();
					}
					finish();
				}
			});
		}
		
		addButton = (Button) findViewById(R.id.addButton);
		if (!addOrEdit) {
			addButton.setText("Save changes");
		}

		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both calls run before isComplete is checked so that every empty required field
				// is highlighted, not just the first one. An invalid number typed earlier no longer counts.
				isComplete = true;
				validate(mileageET);
				validate(volumeET);
				if (isComplete) {
					// Get the fields
					long dateMili = MPGCalendar.getTimeInMillis();
					double mileage = getDoubleValue(mileageET);
					// Odometer readings before and after the chosen date, converted to display
					// units so they compare with what was typed; a value of 0 or less means that
					// bound is not checked.
					double prevDist = Utils.toDisplayDist(DBA
							.getPreviousMileage(carId, dateMili), context);
					double nextDist = Utils.toDisplayDist(DBA.getNextMileage(
							carId, dateMili), context);

					// Example: a previous reading of 12,000 and a next reading of 12,800 accept
					// 12,000 to 12,800 inclusive. A reading of 11,900 is flagged red with a toast,
					// and nothing is saved.
					if (prevDist > 0 && mileage < prevDist) {
						mileageET.setBackgroundColor(ContextCompat.getColor(context, R.color.red2));
						mileageET.requestFocus();
						Toast.makeText(
								context,
								"Check the odometer. The entered mileage ("
										+ Utils.toFormatedInt(mileage)
										+ ") must be larger than "
										+ Utils.toFormatedInt(prevDist)
										+ " (the mileage at the previous fill up).",
								Toast.LENGTH_LONG).show();
					} else if (nextDist > 0 && mileage > nextDist) {
						mileageET.setBackgroundColor(ContextCompat.getColor(context, R.color.red2));
						mileageET.requestFocus();
						Toast.makeText(
								context,
								"Check the odometer. The entered mileage ("
										+ Utils.toFormatedInt(mileage)
										+ ") must be smaller than "
										+ Utils.toFormatedInt(nextDist)
										+ " (the mileage at the next fill up).",
								Toast.LENGTH_LONG).show();
					} else {
						// These parses can clear isComplete again, so an unreadable volume or
						// price stops the save just below, after its toast.
						double volume = getDoubleValue(volumeET);
						double price = getDoubleValue(priceET);
						if (!isComplete) // a field holds no valid number
							return;
						// The two check boxes are packed into one code: 0 for neither, 1 for
						// partial, 2 for no-log and 3 for both; onResume decodes the same values.
						int logType;
						if (partialCheckBox.isChecked()) {
							logType = 1;
							if (nologCheckBox.isChecked()) {
								logType = 3;
							}
						} else {
							logType = 0;
							if (nologCheckBox.isChecked()) {
								logType = 2;
							}
						}

						// Mileage is truncated to whole units before conversion, e.g. 12345.7
						// becomes 12345; price is passed on as typed, with no unit conversion.
						mileage = Utils
								.toSavedDist((int) mileage, context);
						volume = Utils.toSavedVolume(volume, context);
						String gasType = _getGasType(gasTypeSpinner);
						String note = noteET.getText().toString().trim();
						if (note == null)
							note = "";
						MPG mpg = new MPG(carId, dateMili, price, volume,
								mileage, logType, gasType, note);
						// Add the object to the database.
						if (addOrEdit) {
							DBA.addMPG(mpg);
							Toast.makeText(context,
									"The record has been sucessfully added!",
									Toast.LENGTH_LONG).show();
						} else {
							DBA.updateMPGRecord(recordId, mpg);
							Toast.makeText(context,
									"The record has been sucessfully updated!",
									Toast.LENGTH_LONG).show();
						}
						finish();
					}
				} else {
					// No changes if the information is not complete.
					// Send a warning dialog.
					Intent intent = new Intent(context, CarEditAlert.class);
					startActivity(intent);
				}
			}
		});

		dateButton = (Button) findViewById(R.id.dateButton);
		// Shows today's date at first, since MPGCalendar starts at the current time.
		updateDisplay(MPGCalendar, dateButton);
		dateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// onCreateDialog ignores this id and always builds the date picker.
				showDialog(1);
			}
		});

	}

	/**
	 * Turns the spinner position into the stored gas-type string: 1 to 18 give "85" to "102", 19
	 * gives "diesel", and 0 or any other position gives "Not Specified".
	 */
	private String _getGasType(Spinner gtSpinner) {
		String gasType = "Not Specified";
		int spinnerPos = gtSpinner.getSelectedItemPosition();
		switch (spinnerPos) {
		case 1:
			gasType = "85";
			break;
		case 2:
			gasType = "86";
			break;
		case 3:
			gasType = "87";
			break;
		case 4:
			gasType = "88";
			break;
		case 5:
			gasType = "89";
			break;
		case 6:
			gasType = "90";
			break;
		case 7:
			gasType = "91";
			break;
		case 8:
			gasType = "92";
			break;
		case 9:
			gasType = "93";
			break;
		case 10:
			gasType = "94";
			break;
		case 11:
			gasType = "95";
			break;
		case 12:
			gasType = "96";
			break;
		case 13:
			gasType = "97";
			break;
		case 14:
			gasType = "98";
			break;
		case 15:
			gasType = "99";
			break;
		case 16:
			gasType = "100";
			break;
		case 17:
			gasType = "101";
			break;
		case 18:
			gasType = "102";
			break;
		case 19:
			gasType = "diesel";
			break;
		}
		return gasType;
	}

	/**
	 * Inverse of _getGasType, ignoring case; "Choose" and any unrecognised string map to position
	 * 0, so they show as unspecified.
	 */
	private int _getGasTypePosition(String gasType) {
		int num = 0;
		if (gasType.equalsIgnoreCase("Not Specified")
				|| gasType.equalsIgnoreCase("Choose")) {
			num = 0;
		} else if (gasType.equalsIgnoreCase("85")) {
			num = 1;
		} else if (gasType.equalsIgnoreCase("86")) {
			num = 2;
		} else if (gasType.equalsIgnoreCase("87")) {
			num = 3;
		} else if (gasType.equalsIgnoreCase("88")) {
			num = 4;
		} else if (gasType.equalsIgnoreCase("89")) {
			num = 5;
		} else if (gasType.equalsIgnoreCase("90")) {
			num = 6;
		} else if (gasType.equalsIgnoreCase("91")) {
			num = 7;
		} else if (gasType.equalsIgnoreCase("92")) {
			num = 8;
		} else if (gasType.equalsIgnoreCase("93")) {
			num = 9;
		} else if (gasType.equalsIgnoreCase("94")) {
			num = 10;
		} else if (gasType.equalsIgnoreCase("95")) {
			num = 11;
		} else if (gasType.equalsIgnoreCase("96")) {
			num = 12;
		} else if (gasType.equalsIgnoreCase("97")) {
			num = 13;
		} else if (gasType.equalsIgnoreCase("98")) {
			num = 14;
		} else if (gasType.equalsIgnoreCase("99")) {
			num = 15;
		} else if (gasType.equalsIgnoreCase("100")) {
			num = 16;
		} else if (gasType.equalsIgnoreCase("101")) {
			num = 17;
		} else if (gasType.equalsIgnoreCase("102")) {
			num = 18;
		} else if (gasType.equalsIgnoreCase("diesel")) {
			num = 19;
		}
		return num;
	}

	/**
	 * Opens a fresh adapter on every resume, matched by the close in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();

		DBA = new DBAdapter(context);
		DBA.open();

		if (!addOrEdit) {
			// The code reads these columns by index: 1 date, 2 price, 3 volume, 4 mileage, 5 log
			// type, 6 gas type, 7 notes.
			Cursor cursor = DBA.getRecordCursor(recordId);
			if (cursor != null && cursor.moveToFirst()) {
				long mDate = cursor.getLong(1);
				MPGCalendar.setTimeInMillis(mDate);
				updateDisplay(MPGCalendar, dateButton);

				double mileage = Utils.toDisplayDist(cursor.getDouble(4), context);
				mileageET.setText(Utils.toFormatedInt(mileage));
				// Volume is rounded to 3 decimals for display, and the total shown is price times
				// that rounded volume.
				double gallons = Utils.roundDecimals(Utils.toDisplayVolume(
						cursor.getDouble(3), context), 3);
				volumeET.setText("" + gallons);
				double cost = cursor.getDouble(2);
				// A zero price leaves both price and total empty.
				if (cost != 0) {
					priceET.setText("" + cost);
					totalET.setText("" + Utils.roundDecimals(cost * gallons, 3));
				}
				int logType = cursor.getInt(5);
				// Decodes the code written by the add button: 1 or 3 ticks partial, and 2 or 3
				// ticks no-log.
				if (logType == 1 | logType == 3) {
					partialCheckBox.setChecked(true);
				}
				if (logType == 2 | logType == 3) {
					nologCheckBox.setChecked(true);
				}
				String notes = cursor.getString(7);
				if (notes != null && !notes.equals("")) {
					noteET.setText(notes);
				}
				String gasType = cursor.getString(6);
				gasTypeSpinner.setSelection(_getGasTypePosition(gasType));
			}
			if (cursor != null)
				cursor.close();
		} else {
			// Add mode suggests an odometer value: the previous reading plus 300 when the unit is
			// "mi", otherwise plus 500, so 12,000 mi gives 12,300. With no previous reading (0 or
			// less), the field stays empty.
			double prevMileage = DBA.getPreviousMileage(carId, current
					.getTimeInMillis());
			if (prevMileage > 0) {
				prevMileage = Utils.toDisplayDist(prevMileage,
						context);
				if (distUnit.equals("mi")) {
					mileageET.setText(Utils.toFormatedInt(prevMileage + 300));
				} else {
					mileageET.setText(Utils.toFormatedInt(prevMileage + 500));
				}
			}
			double prevPrice = DBA.getPreviousPrice(carId, current
					.getTimeInMillis());
			// Only the integer part of the previous price and volume is prefilled, followed by a
			// point, e.g. 3.49 becomes "3." for the user to complete.
			if (prevPrice > 0)
				priceET.setText((int) prevPrice  + ".");
			double prevVolume = DBA.getPreviousVolume(carId, current
					.getTimeInMillis());
			prevVolume = Utils.toDisplayVolume(prevVolume, context);
			if (prevVolume > 0)
				volumeET.setText((int) prevVolume + ".");

			// New records default to the gas type chosen in the general settings.
			String gasType = MenuGeneralSettings.getGasType(context);
			gasTypeSpinner.setSelection(_getGasTypePosition(gasType));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		DBA.close();
	}

	/**
	 * A time of exactly 0 millis shows a prompt instead of a date; otherwise the date is formatted
	 * with the user's chosen pattern.
	 */
	private void updateDisplay(Calendar calendar, Button button) {
		long start = calendar.getTimeInMillis();
		if (start == 0) {
			button.setText("Click to set");
		} else {
			button.setText(longToDate(start));
		}
	}

	private String longToDate(Long longDate) {
		// Set the format to sdf.
		SimpleDateFormat sdf = new SimpleDateFormat(
				MenuGeneralSettings.getDateFormat(context));
		return sdf.format(longDate);
	}

	/**
	 * set changes only year, month and day and keeps the earlier time of day; a date later than
	 * now is replaced by the current time, with a warning.
	 */
	private DatePickerDialog.OnDateSetListener MPGDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			MPGCalendar.set(year, monthOfYear, dayOfMonth);
			Calendar todayCal = Calendar.getInstance();
			if (MPGCalendar.after(todayCal)) {
				MPGCalendar = Calendar.getInstance();
				Toast.makeText(
						context,
						"The date can not be set to the future!\n"
								+ "The current time is used.",
						Toast.LENGTH_LONG).show();
			}
			updateDisplay(MPGCalendar, dateButton);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker always opens on today's date, not on the date already chosen.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return new DatePickerDialog(this, MPGDateSetListener, year, month, day);
	}

	// Return 0 and clear isComplete if value is invalid.
	private double getDoubleValue(EditText edit) {
		double editValue = 0;
		// Thousands separators are stripped first, so "1,234.5" parses as 1234.5; an empty field
		// returns 0 without clearing isComplete.
		String editValueS = edit.getText().toString().replaceAll(",", "");
		if (!editValueS.equals("")) {
			try {
				editValue = Double.parseDouble(editValueS);
			} catch (Exception e) {
				isComplete = false;
				Toast.makeText(
						context,
						"Invalid entry for the fields. Please re-enter the values!",
						Toast.LENGTH_LONG).show();
			}
		}
		return editValue;
	}

	// Return 0 if value is invalid.
	private int getIntValue(EditText edit) {
		int editValue = 0;
		String editValueS = edit.getText().toString();
		if (!editValueS.equals("")) {
			try {
				editValue = Integer.parseInt(editValueS);
			} catch (Exception e) {
				Toast.makeText(
						context,
						"Invalid entry for the fields. Please re-enter the values!",
						Toast.LENGTH_LONG).show();
			}
		}
		return editValue;
	}

	/**
	 * Checks only for emptiness, not for a valid number; a filled field is reset to white, so an
	 * earlier red highlight clears.
	 */
	private void validate(EditText editText) {
		if (editText.getText().toString().equals("")) {
			editText.setBackgroundColor(ContextCompat.getColor(context, R.color.red2));
			isComplete = false;
		} else {
			editText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
		}
	}
}
