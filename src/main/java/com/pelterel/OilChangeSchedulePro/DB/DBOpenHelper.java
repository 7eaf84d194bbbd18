/*
 * Defines the app's SQLite schema and builds it on first install and on the upgrade from version 7
 * to 8. For a new database, onCreate and the upgrade path share _createTable: it creates the car,
 * car_note, fill, m_name, m_item and m_record tables, then seeds m_name with preset names. On the
 * 7 to 8 upgrade, _loadDataFromOldDB then copies each row of the old "cars" table and its "mpg"
 * rows into the new tables through DBAdapter helpers, after which the old tables are dropped. The
 * new tables and the m_name presets must exist before the copy starts, because the copy inserts
 * into them and looks maintenance names up by text.
 */
package com.pelterel.OilChangeSchedulePro.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterel.OilChangeSchedulePro.object.MPG;
import com.pelterel.OilChangeSchedulePro.object.Maintenance;
import com.pelterel.OilChangeSchedulePro.object.MaintenanceRecord;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

/**
 * Package-private, so only code in the DB package can open the database through this helper.
 */
class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * The version passed here is what SQLiteOpenHelper compares with the stored database version
	 * to decide whether to call onCreate (no database yet) or onUpgrade (stored version lower).
	 */
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/** Create the database tables */
	private static final String DATABASE_CREATE = "CREATE TABLE car ("
			+ "carId INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT NOT NULL,"
			+ "make TEXT NOT NULL," + "dailyMile REAL DEFAULT 15);"

			// Car Notes Table
			+ "CREATE TABLE car_note (carId INTEGER PRIMARY KEY,"
			+ "note TEXT," + "FOREIGN KEY(carId) REFERENCES car(carId));"

			// Fill Record Table
			+ "CREATE TABLE fill (" + "fillId INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "carId INTEGER NOT NULL," + "date LONG NOT NULL," + "price REAL,"
			+ "volume REAL NOT NULL," + "mileage REAL NOT NULL,"
			+ "mode INTEGER NOT NULL," + "gasType TEXT," + "note TEXT,"
			+ "FOREIGN KEY(carId) REFERENCES car(carId));"

			// Maintenance Name Table
			+ "CREATE TABLE m_name ("
			+ "mId INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "mName TEXT NOT NULL);"

			// Car Maintenance Item Table
			+ "CREATE TABLE m_item ("
			+ "mItemId INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "mId INTEGER NOT NULL," + "carId INTEGER NOT NULL,"
			+ "timeInterval LONG NOT NULL," + "mileInterval REAL NOT NULL,"
			+ "displayed INTEGER NOT NULL DEFAULT 1,"
			+ "isCustom INTEGER NOT NULL DEFAULT 0,"
			+ "FOREIGN KEY(mId) REFERENCES m_name(mId),"
			+ "FOREIGN KEY(carId) REFERENCES car(carId),"
			+ "UNIQUE(mId, carId) ON CONFLICT IGNORE);"

			// Car Maintenance Record Table
			+ "CREATE TABLE m_record ("
			+ "recordId INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "mId INTEGER NOT NULL," + "carId INTEGER NOT NULL,"
			+ "date LONG NOT NULL," + "mileage REAL NOT NULL," + "price REAL,"
			+ "note TEXT," + "FOREIGN KEY(mId) REFERENCES m_name(mId),"
			+ "FOREIGN KEY(carId) REFERENCES car(carId));";

	/**
	 * Seeds m_name with sixteen named rows in the listed order, then fourteen rows with an empty
	 * name; on a freshly created table AUTOINCREMENT numbers them 1 to 30 in that order. No value
	 * contains a semicolon, which _createTable's split on ";" depends on.
	 */
	private static final String POPULATE_MAINTENANCE_PRESET = ""
			// Default maintenance items
			+ "INSERT INTO m_name (mName) VALUES ('Oil Change');"
			+ "INSERT INTO m_name (mName) VALUES ('State Inspection');"
			+ "INSERT INTO m_name (mName) VALUES ('Tire Rotation');"
			+ "INSERT INTO m_name (mName) VALUES ('Wheel Alignment');"
			+ "INSERT INTO m_name (mName) VALUES ('Engine Air Filter');"
			+ "INSERT INTO m_name (mName) VALUES ('Cabin Air Filter');"
			+ "INSERT INTO m_name (mName) VALUES ('Windshield Wiper');"
			+ "INSERT INTO m_name (mName) VALUES ('Transmission Fluid');"
			+ "INSERT INTO m_name (mName) VALUES ('Radiator Coolant');"
			+ "INSERT INTO m_name (mName) VALUES ('Brake Fluid');"
			+ "INSERT INTO m_name (mName) VALUES ('Spark Plug');"
			+ "INSERT INTO m_name (mName) VALUES ('Front Brake Pad');"
			+ "INSERT INTO m_name (mName) VALUES ('Rear Brake');"
			+ "INSERT INTO m_name (mName) VALUES ('Power Steering Fluid');"
			+ "INSERT INTO m_name (mName) VALUES ('Timing Belt');"
			+ "INSERT INTO m_name (mName) VALUES ('Battery');"
			// Empty placeholder entries
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');"
			+ "INSERT INTO m_name (mName) VALUES ('');";

	/**
	 * Runs only when no database file exists yet, so a fresh install gets empty tables plus the
	 * m_name presets.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		_createTable(db);
	}

	private void _createTable(SQLiteDatabase db) {
		// SQLiteDatabase.execSQL runs a single statement, so the script is split and each piece
		// run alone. String.split drops the empty text after the final ";", so no bare ";" is
		// executed; the ";" removed by the split is put back on each piece.
		String[] sqllist = DATABASE_CREATE.split(";");
		for (String sql : sqllist) {
			db.execSQL(sql + ";");
		}

		// Runs after the table statements because the INSERTs need m_name to exist; adding a name
		// containing ";" to the preset string would cut that INSERT in two.
		String[] populateCommands = POPULATE_MAINTENANCE_PRESET.split(";");
		for (String sql : populateCommands) {
			db.execSQL(sql + ";");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 7 to 8 step is handled; any other old/new pair leaves the database as it is.
		if (oldVersion == 7 && newVersion == 8) {
			try {
				// The order matters: the new tables must exist before the copy writes into them,
				// and "cars" and "mpg" may be dropped only after the copy has read them.
				_createTable(db);
				_loadDataFromOldDB(db);
				db.execSQL("DROP TABLE IF EXISTS cars");
				db.execSQL("DROP TABLE IF EXISTS mpg");
			} catch (Exception e) {
				// In case of failure, please do clean up.
				db.execSQL("DROP TABLE IF EXISTS car");
				// If anything in the copy throws, every new and old table is dropped and the
				// schema is rebuilt empty with presets. The stored data from version 7 is
				// therefore not kept, and the exception does not propagate out of onUpgrade.
				db.execSQL("DROP TABLE IF EXISTS car_note");
				db.execSQL("DROP TABLE IF EXISTS fill");
				db.execSQL("DROP TABLE IF EXISTS m_name");
				db.execSQL("DROP TABLE IF EXISTS m_item");
				db.execSQL("DROP TABLE IF EXISTS m_record");
				db.execSQL("DROP TABLE IF EXISTS cars");
				db.execSQL("DROP TABLE IF EXISTS mpg");
				_createTable(db);
			}
		}
	}

	/**
	 * Walks the old cars in _id order. For each car it reads the full row, skips invalid ones,
	 * inserts the car and its note, adds seventeen maintenance items with their last service
	 * record, then copies its mpg rows. "Rear Brake" is a preset name but is not among the items
	 * added here.
	 */
	private void _loadDataFromOldDB(SQLiteDatabase db) {
		// Get all cars from old database
		Cursor all_cars = db.query("cars", new String[] { "_id" }, null, null,
				null, null, "_id");

		// An empty "cars" table means there is nothing to copy.
		if (all_cars.moveToFirst() == false || all_cars.getCount() == 0) {
			all_cars.close();
			return;
		}

		while (all_cars.isAfterLast() == false) {
			// The old id is read and the cursor advanced at once, before any per-car work. Every
			// later continue then still moves to the next car; advancing at the end of the loop
			// instead would make those continue paths repeat the same car forever.
			int carId = all_cars.getInt(0);
			all_cars.moveToNext();

			// Fetches this one car's full row by its old integer id, which is joined directly into
			// the selection text.
			Cursor oldCar = db
					.query(true,
							"cars",
							new String[] { "_id", "name", "make",
									"oil_change_date", "date_frequency", "mile_frequency", "daily_mileage",
									"last_mileage", "last_inspection_date",
									"tire_rotation_date", "tire_rotation_frequency", "tire_rotation_mileage",
									"air_filter_date", "air_filter_frequency",
									"cabin_air_filter_date", "cabin_air_filter_frequency",
									"air_filter_mileage", "cabin_air_filter_mileage",
									"wiper_date", "wiper_frequency", "wiper_mileage",
									"transmission_date", "transmission_frequency", "transmission_mileage",
									"coolant_date", "coolant_frequency", "coolant_mileage",
									"brakefluid_date", "brakefluid_frequency", "brakefluid_mileage",
									"spark_date", "spark_frequency", "spark_mileage",
									"alignment_date", "alignment_frequency", "alignment_mileage",
									"brakepad_date", "brakepad_frequency", "brakepad_mileage",
									"steering_date", "steering_frequency", "steering_mileage",
									"timing_date", "timing_frequency", "timing_mileage",
									"battery_date", "battery_frequency", "bateery_mileage", // <-- Alert:"bateery_mileage" is intended!
									"custom1_name", "custom1_date", "custom1_frequency", "custom1_mileage",
									"custom2_name", "custom2_date", "custom2_frequency", "custom2_mileage",
									"note"
									},
									"_id=" + carId,
									null, null, null, null, null);

			// A car whose row can no longer be read is skipped rather than ending the whole copy.
			if (oldCar.getCount() == 0 || oldCar.moveToFirst() == false) {
				oldCar.close();
				continue;
			}

			String name = oldCar.getString(oldCar.getColumnIndex("name"));
			String make = oldCar.getString(oldCar.getColumnIndex("make"));
			int dailyMileage = oldCar.getInt(oldCar.getColumnIndex("daily_mileage"));
			// A car with an empty name or make, or a negative daily mileage, is skipped. Its mpg
			// rows are then not copied either, since the mpg step comes later in the same
			// iteration.
			if (Utils.isEmptyString(name) || Utils.isEmptyString(make) || dailyMileage < 0) {
				oldCar.close();
				continue;
			}

			// Save basic information (including notes) to car table.
			ContentValues initialCars = new ContentValues();
			initialCars.put("name", name);
			initialCars.put("make", make);
			// The old int daily mileage goes into the REAL dailyMile column; a value of 0 passes
			// the check above and is stored as 0.
			initialCars.put("dailyMile", dailyMileage);

			// SQLiteDatabase.insert returns -1 when the row cannot be inserted, so the default
			// maintenance setup runs only for a car that really got a new id.
			long _id = db.insert("car", null, initialCars);
			if (_id != -1) {
				DBAdapter.setupDefaultMaintenance(db, _id);
			}
			DBAdapter.updateNote(db, _id, oldCar.getString(oldCar.getColumnIndex("note")));

			/********************************************
			 * Now we start adding Maintenance Items
			 ********************************************/
			Long dateInterval, recordDate;
			// Only the oil change has a mile interval in the old schema (mile_frequency), so it is
			// read from the row; the other items use the fixed mile intervals written in their
			// constructors.
			double mileInterval;
			// Old mileage columns are int, so record mileages are read as int before being passed
			// on.
			int recordMileage, mId;

			// Oil Change maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("oil_change_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("date_frequency"));
			mileInterval = oldCar.getInt(oldCar.getColumnIndex("mile_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("last_mileage"));
			// The constructor's last two arguments are the displayed flag (1) and the custom flag
			// (0), as the State Inspection call below labels them. The returned id is the m_name
			// id that the record must refer to.
			mId = addMItem(db,
					new Maintenance(_id, "Oil Change", dateInterval, mileInterval,
							1, 0));
			// A record is added only when a date or a mileage was stored. For example,
			// oil_change_date 0 and last_mileage 0 give an item with no record, while date 0 with
			// last_mileage 42000 still gives a record at 42000. Price is 0.0 and the note is
			// empty, since the old row has neither for this item.
			if (recordDate > 0 || recordMileage > 0) {
				// The new car id is cast from long to int for MaintenanceRecord.
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0,
								""));
			}

			// State Inspection maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("last_inspection_date"));
			// The old schema has no frequency or mileage column for inspections, so the interval
			// is the fixed value written here and the mile interval is 0.0.
			mId = addMItem(db,
					new Maintenance(_id, "State Inspection",
							31557600000L,
							0.0, // No mileage interval
							1, // Displayed
							0 // Not custom
							));
			// Only the date is tested because no inspection mileage exists in the old row; the
			// record's mileage is written as 0.0.
			if (recordDate > 0) {
				DBAdapter.addMaintenanceRecord(db, new MaintenanceRecord(mId, (int) _id, recordDate, 0.0, 0.0, ""));
			}

			// Tire Rotation maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("tire_rotation_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("tire_rotation_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("tire_rotation_mileage"));
			// The date interval comes from the old row, and the mile interval is fixed at 10000.0
			// because the old table has no mile-interval column for this item.
			mId = addMItem(db,
					new Maintenance(_id, "Tire Rotation", dateInterval,
							10000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Engine Air Filter maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("air_filter_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("air_filter_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("air_filter_mileage"));
			// Same pattern as tire rotation: the old frequency is the date interval, and the mile
			// interval is a fixed 10000.0.
			mId = addMItem(db,
					new Maintenance(_id, "Engine Air Filter", dateInterval,
							10000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Cabin Air Filter maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("cabin_air_filter_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("cabin_air_filter_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("cabin_air_filter_mileage"));
			// The cabin filter gets a fixed 15000.0 mile interval.
			mId = addMItem(db,
					new Maintenance(_id, "Cabin Air Filter", dateInterval,
							15000.0,
							1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Windshield Wiper maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("wiper_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("wiper_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("wiper_mileage"));
			// The wiper gets a fixed 15000.0 mile interval.
			mId = addMItem(db,
					new Maintenance(_id, "Windshield Wiper", dateInterval,
							15000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Transmission Fluid maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("transmission_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("transmission_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("transmission_mileage"));
			// The transmission fluid gets a fixed 20000.0 mile interval.
			mId = addMItem(db,
					new Maintenance(_id, "Transmission Fluid", dateInterval,
							20000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Radiator Coolant maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("coolant_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("coolant_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("coolant_mileage"));
			// Coolant, brake fluid, spark plug and wheel alignment all get a fixed 30000.0 mile
			// interval.
			mId = addMItem(db,
					new Maintenance(_id, "Radiator Coolant", dateInterval,
							30000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Brake Fluid maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("brakefluid_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("brakefluid_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("brakefluid_mileage"));
			mId = addMItem(db,
					new Maintenance(_id, "Brake Fluid", dateInterval,
							30000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Spark Plug maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("spark_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("spark_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("spark_mileage"));
			mId = addMItem(db,
					new Maintenance(_id, "Spark Plug", dateInterval,
							30000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Wheel Alignment maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("alignment_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("alignment_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("alignment_mileage"));
			mId = addMItem(db,
					new Maintenance(_id, "Wheel Alignment", dateInterval,
							30000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Front Brake Pad maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("brakepad_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("brakepad_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("brakepad_mileage"));
			// The front brake pad gets a fixed 50000.0 mile interval.
			mId = addMItem(db,
					new Maintenance(_id, "Front Brake Pad", dateInterval,
							50000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Power Steering Fluid maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("steering_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("steering_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("steering_mileage"));
			// Power steering fluid and the timing belt get a fixed 60000.0 mile interval.
			mId = addMItem(db,
					new Maintenance(_id, "Power Steering Fluid", dateInterval,
							60000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Timing Belt maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("timing_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("timing_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("timing_mileage"));
			mId = addMItem(db,
					new Maintenance(_id, "Timing Belt", dateInterval,
							60000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Battery maintenance
			recordDate = oldCar.getLong(oldCar.getColumnIndex("battery_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("battery_frequency"));
			// The column name must match the old table's declaration in DATABASE_CREATE_OLD_CARS
			// letter for letter, or getColumnIndex will not find it.
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("bateery_mileage"));
			// The battery gets a fixed 70000.0 mile interval.
			mId = addMItem(db,
					new Maintenance(_id, "Battery", dateInterval,
							70000.0, 1, 0));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// First custom maintenance
			String customName = oldCar.getString(oldCar.getColumnIndex("custom1_name"));
			recordDate = oldCar.getLong(oldCar.getColumnIndex("custom1_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("custom1_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("custom1_mileage"));
			// The custom flag is 1 here, and the item is added whether or not the old row ever
			// used this custom slot. addMItem then looks the name up in m_name.
			mId = addMItem(db,
					new Maintenance(_id, customName, dateInterval,
							10000.0, 1, 1));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Second custom maintenance
			customName = oldCar.getString(oldCar.getColumnIndex("custom2_name"));
			recordDate = oldCar.getLong(oldCar.getColumnIndex("custom2_date"));
			dateInterval = oldCar.getLong(oldCar.getColumnIndex("custom2_frequency"));
			recordMileage = oldCar.getInt(oldCar.getColumnIndex("custom2_mileage"));
			mId = addMItem(db,
					new Maintenance(_id, customName, dateInterval,
							10000.0, 1, 1));
			if (recordDate > 0 || recordMileage > 0) {
				DBAdapter.addMaintenanceRecord(db,
						new MaintenanceRecord(mId, (int) _id, recordDate, recordMileage, 0.0, ""));
			}

			// Finish with Maintenance Item
			oldCar.close();

			/********************************************
			 * Now we start adding MPG Records
			 ********************************************/
			Cursor mpgRecords = db
					.query("mpg", new String[] { "date", "mileage", "volume", "price", "partialfillup" },
							"carid = " + carId, null, null, null, "date ASC");

			// A car with no mpg rows finishes here; the outer cursor was already advanced, so the
			// loop goes on with the next car.
			if (mpgRecords.moveToFirst() == false || mpgRecords.getCount() == 0) {
				mpgRecords.close();
				continue;
			}

			while (mpgRecords.isAfterLast() == false) {
				// The old columns are passed in the order date, price, volume, mileage,
				// partialfillup. This matches the fill table's column order of date, price,
				// volume, mileage and mode, under the new car id. Gas type is filled with "Not
				// Specified" and the note is empty, since the old table has neither.
				DBAdapter.addMPG(db, new MPG(
						_id,
						mpgRecords.getLong(0),
						mpgRecords.getDouble(3),
						mpgRecords.getDouble(2),
						mpgRecords.getDouble(1),
						mpgRecords.getInt(4),
						"Not Specified",
						""));
				mpgRecords.moveToNext();
			}
			
			// Finish with MPG Records
			mpgRecords.close();
		}

		// The outer cursor is closed only after every car has been handled; the early return above
		// closes it on its own path.
		all_cars.close();
	}

	/**
	 * Adds or updates the item and returns its name id, the mId that a record of it refers to.
	 * addUpdateMItem returns the item's own row id instead.
	 */
	private static int addMItem(SQLiteDatabase db, Maintenance mItem) {
		DBAdapter.addUpdateMItem(db, mItem);
		// The lookup is by name text, so it relies on the item's name already being a row in
		// m_name.
		return DBAdapter.getMaintenanceNameId(db, mItem.getMName());
	}

	/** Create the tables for old database (used for reference only, not called) */
	@Deprecated
	private static final String DATABASE_CREATE_OLD_CARS = "create table cars ("
			+ "_id integer primary key autoincrement, "
			+ "name text not null, "
			+ "make text not null, "
			+ "oil_change_date long not null, "
			+ "date_frequency long not null, "
			+ "mile_frequency int not null, "
			+ "daily_mileage int not null, "
			+ "last_mileage int, "
			+ "last_inspection_date long, "
			+ "tire_rotation_date long, "
			+ "tire_rotation_frequency long, "
			+ "tire_rotation_mileage int, "
			+ "air_filter_date long, "
			+ "air_filter_frequency long, "
			+ "cabin_air_filter_date long, "
			+ "cabin_air_filter_frequency long, "
			+ "air_filter_mileage int DEFAULT 0, "
			+ "cabin_air_filter_mileage int DEFAULT 0, "
			+ "wiper_date long , "
			+ "wiper_frequency long, "
			+ "wiper_mileage int DEFAULT 0, "
			+ "transmission_date long , "
			+ "transmission_frequency long, "
			+ "transmission_mileage int DEFAULT 0, "
			+ "coolant_date long , "
			+ "coolant_frequency long, "
			+ "coolant_mileage int DEFAULT 0, "
			+ "brakefluid_date long , "
			+ "brakefluid_frequency long, "
			+ "brakefluid_mileage int DEFAULT 0, "
			+ "spark_date long , "
			+ "spark_frequency long, "
			+ "spark_mileage int DEFAULT 0, "
			+ "alignment_date long , "
			+ "alignment_frequency long, "
			+ "alignment_mileage int DEFAULT 0, "
			+ "brakepad_date long , "
			+ "brakepad_frequency long, "
			+ "brakepad_mileage int DEFAULT 0, "
			+ "steering_date long , "
			+ "steering_frequency long, "
			+ "steering_mileage int DEFAULT 0, "
			+ "timing_date long , "
			+ "timing_frequency long, "
			+ "timing_mileage int DEFAULT 0, "
			+ "battery_date long , "
			+ "battery_frequency long, "
			+ "bateery_mileage int DEFAULT 0, "
			+ "custom1_name text DEFAULT 'Custom field #1', "
			+ "custom1_date long , "
			+ "custom1_frequency long, "
			+ "custom1_mileage int DEFAULT 0, "
			+ "custom2_name text DEFAULT 'Custom field #2', "
			+ "custom2_date long , "
			+ "custom2_frequency long, "
			+ "custom2_mileage int DEFAULT 0, "
			+ "note text DEFAULT 'None'"
			+ ");";

	/** Create the tables for old database (used for reference only, not called) */
	@Deprecated
	private static final String MPGDATABASE_CREATE = "create table mpg ("
			+ "recordid integer primary key autoincrement, "
			+ "carid integer not null, "
			+ "date long not null, "
			+ "mileage real not null, "
			+ "volume real not null, "
			+ "price real not null, "
			+ "partialfillup integer not null"
			+ ");";
}
