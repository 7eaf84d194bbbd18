/*
 * Static helpers for the app. They map a brand name to a drawable, convert and round distances and
 * volumes between stored and chosen units, format numbers and dates, build the due-soon reminder
 * map and ask the Android backup service for a backup or restore. The unit helpers read the chosen
 * unit from MenuGeneralSettings on every call, so stored values keep one base unit and only shown
 * values change. getDueDateReminderMap opens a DBAdapter and walks every car and its maintenance
 * items. It projects current mileage from the last odometer reading and keeps items within the day
 * or mile limits in Constants. The backup helpers record their outcome as text in a
 * SharedPreferences file.
 */
package com.pelterel.OilChangeSchedulePro.utils.utils;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.util.Log;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.Menu.MenuDisplay;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.Menu.MenuReminder;
import com.pelterel.OilChangeSchedulePro.object.Car;
import com.pelterel.OilChangeSchedulePro.object.MPG;
import com.pelterel.OilChangeSchedulePro.object.Maintenance;
import com.pelterel.OilChangeSchedulePro.object.MaintenanceRecord;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Utils {
	/**
	 * Shared formatter that requestCloudBackup uses to stamp the scheduled time; KK is the 0–11
	 * hour and a adds the AM/PM marker.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat(
			"EEE, MMM. dd yyyy, KK:mm a");

	/**
	 * Tests brand names in order through one chained conditional; the first match wins and any
	 * unmatched name gets R.drawable.others. The names up to Volvo use case-sensitive equals, so
	 * "bmw" falls through to others. The names from Isuzu onward use equalsIgnoreCase, so "isuzu"
	 * still matches. A null name throws NullPointerException at the first equals call.
	 */
	public static int getIconID(String carBrandName) {
		return carBrandName.equals("Acura") ? R.drawable.acura : carBrandName
				.equals("Alfa Romeo") ? R.drawable.alfaromeo : carBrandName
				.equals("Alpina") ? R.drawable.alpina : carBrandName
				.equals("Astron Martin") ? R.drawable.astronmartin
				: carBrandName.equals("Audi") ? R.drawable.audi : carBrandName
						.equals("Bentley") ? R.drawable.bentley : carBrandName
						.equals("BMW") ? R.drawable.bmw : carBrandName
						.equals("Buick") ? R.drawable.buick : carBrandName
						.equals("Cadillac") ? R.drawable.cadillac : carBrandName
						.equals("Chevrolet") ? R.drawable.chevrolet
						: carBrandName.equals("Chrysler") ? R.drawable.chrysler
								: carBrandName.equals("Citroen") ? R.drawable.citroen
										: carBrandName.equals("Dacia") ? R.drawable.dacia
												: carBrandName.equals("Dodge") ? R.drawable.dodge
														: carBrandName
																.equals("Ferrari") ? R.drawable.ferrari
																: carBrandName
																		.equals("Fiat") ? R.drawable.fiat
																		: carBrandName
																				.equals("Ford") ? R.drawable.ford
																				: carBrandName
																						.equals("GMC") ? R.drawable.gmc
																						: carBrandName
																								.equals("Honda") ? R.drawable.honda
																								: carBrandName
																										.equals("Hyundai") ? R.drawable.hyundai
																										: carBrandName
																												.equals("Infinity") ? R.drawable.infinity
																												: carBrandName
																														.equals("Jaguar") ? R.drawable.jaguar
																														: carBrandName
																																.equals("Jeep") ? R.drawable.jeep
																																: carBrandName
																																		.equals("Kia") ? R.drawable.kia
																																		: carBrandName
																																				.equals("Lada") ? R.drawable.lada
																																				: carBrandName
																																						.equals("Lamborghini") ? R.drawable.lamborghini
																																						: carBrandName
																																								.equals("Lancia") ? R.drawable.lancia
																																								: carBrandName
																																										.equals("LandRover") ? R.drawable.landrover
																																										: carBrandName
																																												.equals("Lexus") ? R.drawable.lexus
																																												: carBrandName
																																														.equals("Lincoln") ? R.drawable.lincoln
																																														: carBrandName
																																																.equals("Lotus") ? R.drawable.lotus
																																																: carBrandName
																																																		.equals("Mazda") ? R.drawable.mazda
																																																		: carBrandName
																																																				.equals("Mercedes-Benz") ? R.drawable.mercedebenz
																																																				: carBrandName
																																																						.equals("Mercury") ? R.drawable.mercury
																																																						: carBrandName
																																																								.equals("MINI") ? R.drawable.mini
																																																								: carBrandName
																																																										.equals("Mitsubishi") ? R.drawable.mitsubishi
																																																										: carBrandName
																																																												.equals("Nissan") ? R.drawable.nisan
																																																												: carBrandName
																																																														.equals("Opel") ? R.drawable.opel
																																																														: carBrandName
																																																																.equals("Peugeot") ? R.drawable.peugeot
																																																																: carBrandName
																																																																		.equals("Pontiac") ? R.drawable.pontiac
																																																																		: carBrandName
																																																																				.equals("Porsche") ? R.drawable.porsche
																																																																				: carBrandName
																																																																						.equals("Renault") ? R.drawable.renault
																																																																						: carBrandName
																																																																								.equals("Rolls Royce") ? R.drawable.rollsroyce
																																																																								: carBrandName
																																																																										.equals("Saab") ? R.drawable.saab
																																																																										: carBrandName
																																																																												.equals("Saturn") ? R.drawable.saturn
																																																																												: carBrandName
																																																																														.equals("Scion") ? R.drawable.scion
																																																																														: carBrandName
																																																																																.equals("Seat") ? R.drawable.seat
																																																																																: carBrandName
																																																																																		.equals("Skoda") ? R.drawable.skoda
																																																																																		: carBrandName
																																																																																				.equals("Smart") ? R.drawable.smart
																																																																																				: carBrandName
																																																																																						.equals("Subaru") ? R.drawable.subaru
																																																																																						: carBrandName
																																																																																								.equals("Suzuki") ? R.drawable.suzuki
																																																																																								: carBrandName
																																																																																										.equals("Toyota") ? R.drawable.toyota
																																																																																										: carBrandName
																																																																																												.equals("TVR") ? R.drawable.tvr
																																																																																												: carBrandName
																																																																																														.equals("Volkswagen") ? R.drawable.volkswagen
																																																																																														: carBrandName
																																																																																																.equals("Volvo") ? R.drawable.volvo
																																																																																																: carBrandName
																																																																																																		.equalsIgnoreCase("Isuzu") ? R.drawable.isuzu
																																																																																																		: carBrandName
																																																																																																				.equalsIgnoreCase("Oldsmobile") ? R.drawable.oldsmobile
																																																																																																				: carBrandName
																																																																																																						.equalsIgnoreCase("Hummer") ? R.drawable.hummer
																																																																																																						: carBrandName
																																																																																																								.equalsIgnoreCase("Plymouth") ? R.drawable.plymouth
																																																																																																								: carBrandName
																																																																																																										.equalsIgnoreCase("Harley-Davidson") ? R.drawable.harleydavidson
																																																																																																										: carBrandName
																																																																																																												.equalsIgnoreCase("Kawasaki") ? R.drawable.kawasaki
																																																																																																												: carBrandName
																																																																																																														.equalsIgnoreCase("KTM") ? R.drawable.ktm
																																																																																																														: carBrandName
																																																																																																																.equalsIgnoreCase("Triumph") ? R.drawable.triumph
																																																																																																																: carBrandName
																																																																																																																		.equalsIgnoreCase("Victory") ? R.drawable.victory
																																																																																																																		: carBrandName
																																																																																																																				.equalsIgnoreCase("Yamaha") ? R.drawable.yamaha
																																																																																																																				: carBrandName
																																																																																																																						.equalsIgnoreCase("Ducati") ? R.drawable.ducati
																																																																																																																						: carBrandName
																																																																																																																								.equalsIgnoreCase("Aprilia") ? R.drawable.aprilia
																																																																																																																								: carBrandName
																																																																																																																										.equalsIgnoreCase("Buell") ? R.drawable.buell
																																																																																																																										: carBrandName
																																																																																																																												.equalsIgnoreCase("Johnny Pag") ? R.drawable.johnnypag
																																																																																																																												: R.drawable.others;
	}

	/**
	 * Scales by 10^dec, rounds to a long and scales back. For example, 3.14159 with dec 2 gives p
	 * 100, then Math.round(314.159) is 314 and the result is 3.14.
	 */
	public static double roundDecimals(double d, int dec) {
		double p = Math.pow(10, dec);

		return Math.round(d * p) / p;
	}

	/**
	 * Rounds to a whole number in both branches: in km mode 100 becomes 160.9344 and then 161, and
	 * otherwise 100.4 becomes 100. Any unit setting other than km, in any letter case, is treated
	 * as miles.
	 */
	public static double toDisplayDist(double d, Context context) {
		if (MenuGeneralSettings.getDistUnit(context).equalsIgnoreCase("km")) {
			d = Math.round(d * 1.609344);
		} else {
			d = Math.round(d);
		}
		return d;
	}

	/**
	 * A setting of IG multiplies by 0.83267384 and l by 3.785411784, so 10 becomes about 8.33 or
	 * 37.85. Any other setting returns the value unchanged, and unlike toDisplayDist nothing is
	 * rounded.
	 */
	public static double toDisplayVolume(double d, Context context) {
		if (MenuGeneralSettings.getVolumeUnit(context).equalsIgnoreCase("IG")) {
			d = 0.83267384 * d;
		} else if (MenuGeneralSettings.getVolumeUnit(context).equalsIgnoreCase(
				"l")) {
			d = 3.785411784 * d;
		}

		return d;
	}

	/**
	 * Reverses toDisplayDist for a whole-number entry without rounding, so 161 in km mode saves as
	 * about 100.04. Otherwise the int comes back widened to double.
	 */
	public static double toSavedDist(int d, Context context) {
		if (MenuGeneralSettings.getDistUnit(context).equalsIgnoreCase("km")) {
			return d / 1.609344;
		}
		return d;
	}

	/**
	 * Same conversion as the int overload, for fractional input; 16.09344 km saves as 10.
	 */
	public static double toSavedDist(double d, Context context) {
		if (MenuGeneralSettings.getDistUnit(context).equalsIgnoreCase("km")) {
			d = d / 1.609344;
		}
		return d;
	}

	/**
	 * Divides by the same factor toDisplayVolume multiplies by, so 37.85 liters saves back as
	 * about 10; other settings pass the value through.
	 */
	public static double toSavedVolume(double d, Context context) {
		if (MenuGeneralSettings.getVolumeUnit(context).equalsIgnoreCase("IG")) {
			d = d / 0.83267384;
		} else if (MenuGeneralSettings.getVolumeUnit(context).equalsIgnoreCase(
				"l")) {
			d = d / 3.785411784;
		}

		return d;
	}

	/**
	 * Rounds to the nearest whole number first, then groups digits by three with the default
	 * locale's separator. For example, 1234567.6 gives 1,234,568 in a comma-grouping locale.
	 */
	public static String toFormatedInt(double d) {
		DecimalFormat df = new DecimalFormat("#,###,###");

		return df.format(Math.round(d));
	}

	/**
	 * Maps each car name to a map of maintenance name to a two-element list. Either element may be
	 * null, but never both. Cars with nothing due get no entry, and two cars with the same name
	 * share one key, so the later car replaces the earlier one.
	 */
	public static Map<String, Map<String, List<Integer>>> getDueDateReminderMap(
			Context context) {

		Map<String, Map<String, List<Integer>>> result = new HashMap<String, Map<String, List<Integer>>>();
		Map<String, List<Integer>> carReminderMap;
		List<Integer> dateMileList;
		DBAdapter dbAdapter = null;

		double dailyMiles;
		double previousMileage;
		double projMileage = 0;
		long prevOdoDate;

		// One instant serves the whole scan, so every car and item is measured against the same
		// now.
		Calendar now = Calendar.getInstance();
		try {
			dbAdapter = new DBAdapter(context);
			dbAdapter.open();

			// loop through all cars
			for (Iterator<Car> iCar = dbAdapter.getAllCars().iterator(); iCar
					.hasNext();) {
				Car car = iCar.next();
				carReminderMap = new HashMap<String, List<Integer>>();
				dailyMiles = car.getDailyMile();

				MPG previousOdometer = dbAdapter.getPreviousOdometer(
						car.getCarId(), now.getTimeInMillis());
				previousMileage = previousOdometer.getMileage();
				prevOdoDate = previousOdometer.getDate();

				// project the current mileage from the last odometer reading
				if (prevOdoDate != 0) {
					// Adds daily miles times elapsed days, dividing milliseconds by 86400000 last
					// so partial days count. For example, 30000 read 3 days ago at 40 miles a day
					// projects to 30120.
					projMileage = previousMileage + dailyMiles
							* (now.getTimeInMillis() - prevOdoDate) / 86400000;
				} else {
					// A zero date means there is no usable reading; a projection of 0 later turns
					// off mileage reminders for this car.
					projMileage = 0;
				}

				// loop through all possible maintenance types
				for (Iterator<Maintenance> iMaintenance = dbAdapter
						.getAllMaintenanceList(car.getCarId()).iterator(); iMaintenance
						.hasNext();) {
					Maintenance maintenance = iMaintenance.next();
					String mName = maintenance.getMName();

					// Items for which MenuReminder.isReminderShown is false are skipped before any
					// record lookup.
					if (!MenuReminder.isReminderShown(mName, context)) {
						continue;
					}

					MaintenanceRecord lastMRecord = dbAdapter
							.getMostRecentMaintenanceRecord(maintenance);
					// Without a past service record there is no base date or mileage to add the
					// intervals to, so the item is skipped.
					if (lastMRecord == null) {
						continue;
					}

					// calculate miles remaining to due date
					// no mileage reminder for state inspection, in date-only
					// display mode, or when the current mileage is unknown
					Integer milesRemaining = null;
					if (mName.equals(Constants.M2)
							|| MenuDisplay.getDateOrMileage(context) == MenuDisplay.ONLY_DATE
							|| projMileage <= 0) {
						milesRemaining = null;
					} else {
						// Adds the interval to the last service mileage, subtracts the projection
						// and truncates to int. For example, 27000 + 3000 − 29850 gives 150. An
						// overdue item goes negative, and the check below keeps it.
						milesRemaining = (int) (lastMRecord.getMileage()
								+ maintenance.getMileInterval() - projMileage);
					}

					// do not report miles remaining if it's more than
					// MILES_IN_ADVANCE_FOR_REMINDER miles away
					if (milesRemaining != null
							&& milesRemaining > Constants.MILES_IN_ADVANCE_FOR_REMINDER) {
						// Exactly 200 miles left is still reported, since only values above the
						// limit are cleared.
						milesRemaining = null;
					}

					// calculate days remaining to due date
					Integer dateRemaining = (int) ((lastMRecord.getDate()
							+ maintenance.getTimeInterval() - now
							.getTimeInMillis()) / 86400000);

					// do not report date remaining if it's more than
					// DAYS_IN_ADVANCE_FOR_REMINDER days away
					if (MenuDisplay.getDateOrMileage(context) == MenuDisplay.ONLY_MILEAGE
							|| dateRemaining > Constants.DAYS_IN_ADVANCE_FOR_REMINDER) {
						// Days remaining come from the last service date plus the time interval,
						// both in milliseconds, minus now, divided by 86400000 and truncated
						// toward zero. For example, 7.9 days gives 7 and is kept, while 8.2 gives
						// 8 and is dropped. Overdue items go negative and are kept unless only
						// mileage is displayed.
						dateRemaining = null;
					}

					// list holds days remaining, then miles remaining
					if (milesRemaining != null || dateRemaining != null) {
						// ArrayList accepts null entries, so days stay at index 0 and miles at
						// index 1 even when one is missing.
						dateMileList = new ArrayList<Integer>();
						dateMileList.add(dateRemaining);
						dateMileList.add(milesRemaining);
						carReminderMap.put(mName, dateMileList);
					}
				}

				if (!carReminderMap.isEmpty()) {
					result.put(car.getName(), carReminderMap);
				}
			}
		} catch (Exception e) {

		} finally {
			// Closes the adapter opened above whether the scan finished or threw. Because the
			// catch is empty, callers receive whatever entries were gathered before any exception.
			dbAdapter.close();
		}

		return result;
	}

	/**
	 * Only null and the zero-length string count as empty; a string of spaces does not.
	 */
	public static boolean isEmptyString(String str) {
		if (str == null || str.equals(""))
			return true;

		return false;
	}

	/**
	 * Asks the backup service to schedule a backup and records the result under
	 * lastScheduledManualCloudBackUp in the ManageData preferences. It returns true once the
	 * request is made, and the system runs the backup later.
	 */
	public static boolean requestCloudBackup(Context context) {
		try {
			
			Log.d("backup", "Schedueling backup on: "
					+ System.currentTimeMillis());
			// On a device without BackupManager, loading the class by name throws
			// ClassNotFoundException here, before the constructor runs, so control goes to the
			// catch block.
			Class.forName("android.app.backup.BackupManager");
			new BackupManager(context).dataChanged();
			// Stores the request time, formatted with df, with a "(scheduled)" suffix.
			context.getSharedPreferences(
					"com.pelterel.OilChangeSchedulePro.DB.ManageData",
					Context.MODE_PRIVATE)
					.edit()
					.putString("lastScheduledManualCloudBackUp",
							df.format(System.currentTimeMillis())
									+ " (scheduled)").apply();
			return true;
		} catch (Exception e) {
			// Any exception, not only a missing class, writes the same not-supported text to both
			// the backup and the restore status keys, and the method then returns false.
			context.getSharedPreferences(
					"com.pelterel.OilChangeSchedulePro.DB.ManageData",
					Context.MODE_PRIVATE)
					.edit()
					.putString("lastScheduledManualCloudBackUp",
							"Not Supported in Old Android").apply();
			context.getSharedPreferences(
					"com.pelterel.OilChangeSchedulePro.DB.ManageData",
					Context.MODE_PRIVATE)
					.edit()
					.putString("lastAutoCloudRestore",
							"Not Supported in Old Android").apply();
		}
		return false;
	}

	/**
	 * Requests a restore of this app's data through an observer that only logs the start and
	 * finish times. It returns true as soon as the request is placed, before the restore runs.
	 */
	public static boolean requestRestore(Context context) {
		try {
			
			Log.d("backup", "Schedueling restore on: "
					+ System.currentTimeMillis());
			Class.forName("android.app.backup.BackupManager");
			new BackupManager(context).requestRestore(new RestoreObserver() {
				@Override
				public void restoreStarting(int numPackages) {
					Log.d("backup", "Started restore on: "
							+ System.currentTimeMillis());
				}

				@Override
				public void restoreFinished(int error) {
					Log.d("backup", "Finished restore on: "
							+ System.currentTimeMillis());
				}
			});
			return true;
		} catch (Exception e) {
			// On failure, both status keys get the not-supported text, as in requestCloudBackup,
			// and false is returned.
			context.getSharedPreferences(
					"com.pelterel.OilChangeSchedulePro.DB.ManageData",
					Context.MODE_PRIVATE)
					.edit()
					.putString("lastScheduledManualCloudBackUp",
							"Not Supported in Old Android").apply();
			context.getSharedPreferences(
					"com.pelterel.OilChangeSchedulePro.DB.ManageData",
					Context.MODE_PRIVATE)
					.edit()
					.putString("lastAutoCloudRestore",
							"Not Supported in Old Android").apply();
		}
		return false;

	}

	/**
	 * Builds a new formatter on each call from the pattern in MenuGeneralSettings, so a changed
	 * setting applies at once. format takes the boxed long as a count of milliseconds.
	 */
	public static String longToDate(long dateMili, Context context) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				MenuGeneralSettings.getDateFormat(context));

		return sdf.format(dateMili);
	}
}
