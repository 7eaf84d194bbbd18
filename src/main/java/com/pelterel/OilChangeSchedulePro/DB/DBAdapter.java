/*
 * Wraps one SQLite database of cars, fuel fills and maintenance data, turning rows into Car, MPG,
 * Maintenance and MaintenanceRecord objects and back. Maintenance names are stored once in m_name
 * and shared by every car. m_item links an mId to a carId together with that car's intervals and
 * flags, and m_record holds the services logged against the same mId and carId pair. The methods
 * ending in _old read and write the deprecated cars and mpg tables through the KEY_ columns.
 * Callers construct the adapter, call open() before any query and close() when done; the static
 * overloads run the same logic on a database handle the caller passes in.
 */
package com.pelterel.OilChangeSchedulePro.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelterel.OilChangeSchedulePro.object.Car;
import com.pelterel.OilChangeSchedulePro.object.CarOld;
import com.pelterel.OilChangeSchedulePro.object.MPG;
import com.pelterel.OilChangeSchedulePro.object.MPGOld;
import com.pelterel.OilChangeSchedulePro.object.Maintenance;
import com.pelterel.OilChangeSchedulePro.object.MaintenanceRecord;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each instance holds one database handle, and every instance query goes through db. db stays null
 * until open() assigns it, so calling a query method first ends in a NullPointerException.
 */
public class DBAdapter {

    //-- Declare fields for DB
    public static final String DATABASE_NAME = "oilChange.db";
    public static final String DATABASE_BACKUP_NAME = "Car-Maintenance-Reminder-Backup.db";
    /**
     * Schema version passed to DBOpenHelper with DATABASE_NAME; how a higher number migrates
     * existing tables is decided by that helper.
     */
    public static final int DATABASE_VERSION = 8;

    // Columns of the legacy cars and mpg tables
    @Deprecated
    public static final String KEY_ID = "_id";
    @Deprecated
    public static final String KEY_CARID = "carid";
    @Deprecated
    public static final String KEY_RECORDID = "recordid";
    @Deprecated
    public static final String KEY_DATE = "date";
    @Deprecated
    public static final String KEY_MILEAGE = "mileage";
    @Deprecated
    public static final String KEY_VOLUME = "volume";
    /**
     * In the legacy mpg queries this column plays the role that mode plays in fill: rows holding 4
     * are left out of the listings and are the ones upserted by updateOdometer_old.
     */
    @Deprecated
    public static final String KEY_PARTIAL = "partialfillup";
    @Deprecated
    public static final String KEY_NAME = "name";
    @Deprecated
    public static final String KEY_MAKE = "make";
    @Deprecated
    public static final String KEY_OIL_CHANGE_DATE = "oil_change_date";
    @Deprecated
    public static final String KEY_DATE_FREQUENCY = "date_frequency";
    @Deprecated
    public static final String KEY_MILE_FREQUENCY = "mile_frequency";
    @Deprecated
    public static final String KEY_DAILY_MILEAGE = "daily_mileage";
    @Deprecated
    public static final String KEY_LAST_MILEAGE = "last_mileage";
    @Deprecated
    public static final String KEY_LAST_INSPECTION_DATE = "last_inspection_date";
    @Deprecated
    public static final String KEY_TIRE_ROTATION_DATE = "tire_rotation_date";
    @Deprecated
    public static final String KEY_TIRE_ROTATION_FREQUENCY = "tire_rotation_frequency";
    @Deprecated
    public static final String KEY_TIRE_ROTATION_MILEAGE = "tire_rotation_mileage";
    @Deprecated
    public static final String KEY_AIR_FILTER_DATE = "air_filter_date";
    @Deprecated
    public static final String KEY_AIR_FILTER_FREQUENCY = "air_filter_frequency";
    @Deprecated
    public static final String KEY_CABIN_AIR_FILTER_DATE = "cabin_air_filter_date";
    @Deprecated
    public static final String KEY_CABIN_AIR_FILTER_FREQUENCY = "cabin_air_filter_frequency";
    @Deprecated
    public static final String KEY_AIR_FILTER_MILEAGE = "air_filter_mileage";
    @Deprecated
    public static final String KEY_CABIN_AIR_FILTER_MILEAGE = "cabin_air_filter_mileage";
    @Deprecated
    public static final String KEY_WIPER_DATE = "wiper_date";
    @Deprecated
    public static final String KEY_WIPER_FREQUENCY = "wiper_frequency";
    @Deprecated
    public static final String KEY_WIPER_MILEAGE = "wiper_mileage";
    @Deprecated
    public static final String KEY_TRANSMISSION_DATE = "transmission_date";
    @Deprecated
    public static final String KEY_TRANSMISSION_FREQUENCY = "transmission_frequency";
    @Deprecated
    public static final String KEY_TRANSMISSION_MILEAGE = "transmission_mileage";
    @Deprecated
    public static final String KEY_COOLANT_DATE = "coolant_date";
    @Deprecated
    public static final String KEY_COOLANT_FREQUENCY = "coolant_frequency";
    @Deprecated
    public static final String KEY_COOLANT_MILEAGE = "coolant_mileage";
    @Deprecated
    public static final String KEY_BRAKEFLUID_DATE = "brakefluid_date";
    @Deprecated
    public static final String KEY_BRAKEFLUID_FREQUENCY = "brakefluid_frequency";
    @Deprecated
    public static final String KEY_BRAKEFLUID_MILEAGE = "brakefluid_mileage";
    @Deprecated
    public static final String KEY_SPARK_DATE = "spark_date";
    @Deprecated
    public static final String KEY_SPARK_FREQUENCY = "spark_frequency";
    @Deprecated
    public static final String KEY_SPARK_MILEAGE = "spark_mileage";
    @Deprecated
    public static final String KEY_ALIGNMENT_DATE = "alignment_date";
    @Deprecated
    public static final String KEY_ALIGNMENT_FREQUENCY = "alignment_frequency";
    @Deprecated
    public static final String KEY_ALIGNMENT_MILEAGE = "alignment_mileage";
    @Deprecated
    public static final String KEY_BRAKEPAD_DATE = "brakepad_date";
    @Deprecated
    public static final String KEY_BRAKEPAD_FREQUENCY = "brakepad_frequency";
    @Deprecated
    public static final String KEY_BRAKEPAD_MILEAGE = "brakepad_mileage";
    @Deprecated
    public static final String KEY_STEERING_DATE = "steering_date";
    @Deprecated
    public static final String KEY_STEERING_FREQUENCY = "steering_frequency";
    @Deprecated
    public static final String KEY_STEERING_MILEAGE = "steering_mileage";
    @Deprecated
    public static final String KEY_TIMING_DATE = "timing_date";
    @Deprecated
    public static final String KEY_TIMING_FREQUENCY = "timing_frequency";
    @Deprecated
    public static final String KEY_TIMING_MILEAGE = "timing_mileage";
    @Deprecated
    public static final String KEY_BATTERY_DATE = "battery_date";
    @Deprecated
    public static final String KEY_BATTERY_FREQUENCY = "battery_frequency";
    @Deprecated
    public static final String KEY_BATTERY_MILEAGE = "bateery_mileage";
    @Deprecated
    public static final String KEY_CUSTOM1_NAME = "custom1_name";
    @Deprecated
    public static final String KEY_CUSTOM1_DATE = "custom1_date";
    @Deprecated
    public static final String KEY_CUSTOM1_FREQUENCY = "custom1_frequency";
    @Deprecated
    public static final String KEY_CUSTOM1_MILEAGE = "custom1_mileage";
    @Deprecated
    public static final String KEY_CUSTOM2_NAME = "custom2_name";
    @Deprecated
    public static final String KEY_CUSTOM2_DATE = "custom2_date";
    @Deprecated
    public static final String KEY_CUSTOM2_FREQUENCY = "custom2_frequency";
    @Deprecated
    public static final String KEY_CUSTOM2_MILEAGE = "custom2_mileage";
    @Deprecated
    public static final String KEY_NOTE = "note";
    @Deprecated
    public static final String KEY_PRICE = "price";

    //-- Columns of the current tables
    public static final String C_CARID = "carId";
    public static final String C_MITEMID = "mItemId";
    public static final String C_MNAME = "mName";
    public static final String C_FILLID = "fillId";
    public static final String C_RECORDID = "recordId";
    public static final String C_DATE = "date";
    public static final String C_VOLUME = "volume";
    public static final String C_MILEAGE = "mileage";
    public static final String C_TIMEINTERVAL = "timeInterval";
    public static final String C_MILEINTERVAL = "mileInterval";
    public static final String C_NOTE = "note";
    public static final String C_MAKE = "make";
    public static final String C_NAME = "name";
    public static final String C_PRICE = "price";
    public static final String C_DAILYMILE = "dailyMile";
    public static final String C_GASTYPE = "gasType";
    /**
     * Fill rows whose mode is 4 are handled apart from the others: updateOdometer upserts one per
     * car, and the listing, price, volume and neighbour-mileage queries exclude them.
     */
    public static final String C_MODE = "mode";
    /**
     * mId ties the three maintenance tables together: m_name maps it to a display name, while
     * m_item and m_record store it next to a carId.
     */
    public static final String C_MID = "mId";
    /**
     * Read and written as ints and sorted descending, so rows holding 1 come before rows holding 0
     * in the default order and in Order2 and Order4.
     */
    public static final String C_DISPLAYED = "displayed";
    public static final String C_ISCUSTOM = "isCustom";

    /**
     * cars and mpg are the legacy tables, touched only by the _old methods; the other table names
     * belong to the current schema.
     */
    @Deprecated
    public static final String TB_CARS_OLD = "cars";
    public static final String TB_CAR = "car";
    public static final String TB_CAR_NOTE = "car_note";
    @Deprecated
    public static final String TB_MPG_OLD = "mpg";
    public static final String TB_FILL = "fill";
    public static final String TB_M_ITEM = "m_item";
    public static final String TB_M_NAME = "m_name";
    public static final String TB_M_RECORD = "m_record";

    /**
     * Used only to build the helper in the constructor.
     */
    private final Context context;

    /**
     * Hands out the database handle each time open() runs; built once per adapter.
     */
    private DBOpenHelper dbHelper;
    /**
     * Current handle: null before the first open(), replaced by open(), and left closed by
     * reset().
     */
    private SQLiteDatabase db;

    /**
     * Only the helper is created here; no handle is taken, so db stays null until open().
     */
    public DBAdapter(Context mCtx) {
        context = mCtx;
        dbHelper = new DBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Closes the handle from open(). Any exception, including the NullPointerException raised when
     * open() was never called, is caught and dropped, so close() does not throw.
     */
    public void close() {
        try {
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Prefers a writable handle and falls back to getReadableDatabase() when the writable request
     * throws SQLiteException. If the fallback throws as well, that exception leaves this method.
     */
    public void open() throws SQLiteException {
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Closes the current handle if it is open, then opens the file at bkPath read-write and closes
     * it straight away. db is left referring to that closed database, so open() has to run before
     * the adapter is queried again. If bkPath cannot be opened, openDatabase throws after the old
     * handle has already been closed.
     */
    public void reset(String bkPath) {
        if (db != null && db.isOpen()) {
            db.close();
        }

        db = SQLiteDatabase.openDatabase(bkPath, null, SQLiteDatabase.OPEN_READWRITE);

        db.close();
    }

    /**
     * Inserts a car and seeds its maintenance schedule. The row is written only when
     * Utils.isEmptyString reports both name and make as non-empty and dailyMile is not below 0;
     * otherwise nothing is touched and -1 is returned. Because the test is written as !(dailyMile
     * < 0), a NaN value also passes. The return value is the row id from insert.
     */
    public long insertCar(String name, String make, double dailyMile) {
        long rowId = -1;
        if (!Utils.isEmptyString(name) && !Utils.isEmptyString(make) && !(dailyMile < 0)) {
            ContentValues newCar = new ContentValues();
            newCar.put(C_NAME, name);
            newCar.put(C_MAKE, make);
            newCar.put(C_DAILYMILE, dailyMile);

            rowId = db.insert(TB_CAR, null, newCar);
            // SQLiteDatabase.insert returns -1 on failure, so default items are created only for a
            // car row that was actually stored.
            if (rowId != -1) {
                setupDefaultMaintenance(rowId);
            }
        }
        return rowId;
    }

    /**
     * Rewrites name, make and daily mileage of the car with car.getCarId(). Input is checked as in
     * insertCar, plus carId must be at least 0; a failed check returns false without any query.
     * True only when exactly one row changed, so an unknown carId also gives false.
     */
    public boolean updateCar(Car car) {
        if (!Utils.isEmptyString(car.getName())
                && !Utils.isEmptyString(car.getMake())
                && !(car.getDailyMile() < 0) && car.getCarId() >= 0) {
            ContentValues updateCar = new ContentValues();
            updateCar.put(C_NAME, car.getName());
            updateCar.put(C_MAKE, car.getMake());
            updateCar.put(C_DAILYMILE, car.getDailyMile());

            return db.update(TB_CAR, updateCar, C_CARID + "=" + car.getCarId(), null) == 1;
        }

        return false;
    }

    /**
     * Initialize mItem
     */
    public static boolean setupDefaultMaintenance(SQLiteDatabase db, long carId) {
        // Sixteen default items, each passed with displayed 1 and isCustom 0, the last two
        // Maintenance arguments in the same order getAllMaintenanceList uses. addUpdateMItem
        // upserts on the (mId, carId) pair, so running this again for a car adds no duplicates but
        // resets each item's intervals and flags to these values. A name already in m_name from
        // another car is reused rather than stored twice. State Inspection gets a mile interval of
        // 0.
        addUpdateMItem(db, new Maintenance(carId, "Oil Change", 10519372800L, 5000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "State Inspection", 31558118400L, 0, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Tire Rotation", 31558118400L, 10000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Wheel Alignment", 63116236800L, 30000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Engine Air Filter", 31558118400L, 10000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Cabin Air Filter", 47337177600L, 15000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Windshield Wiper", 31558118400L, 15000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Transmission Fluid", 47337177600L, 20000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Radiator Coolant", 63116236800L, 30000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Brake Fluid", 63116236800L, 30000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Spark Plug", 63116236800L, 30000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Front Brake Pad", 94674355200L, 50000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Rear Brake", 94674355200L, 50000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Power Steering Fluid", 126232473600L, 60000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Timing Belt", 126232473600L, 60000, 1, 0));
        addUpdateMItem(db, new Maintenance(carId, "Battery", 157790592000L, 70000, 1, 0));

        // True is returned whatever the sixteen calls produced; their returned ids are not
        // checked.
        return true;
    }

    /**
     * Runs the static version on this adapter's handle; insertCar calls it after a successful
     * insert.
     */
    public boolean setupDefaultMaintenance(long carId) {

        return setupDefaultMaintenance(db, carId);
    }

    /**
     * Handles a rename. When oldName is non-empty and differs from the new name, the m_name row is
     * renamed in place. That keeps its mId, so the item is renamed for every car that shares it,
     * and its m_record history stays attached. The item is then upserted under the new name. With
     * a null, empty or unchanged oldName this is a plain upsert.
     */
    public long addUpdateMItem(Maintenance mItem, String oldName) {
        if (oldName != null && !oldName.equals("") && !oldName.equals(mItem.getMName())) {
            ContentValues newName = new ContentValues();
            newName.put(C_MNAME, mItem.getMName());
            // The old name is matched through a bound argument, so it must equal the stored text
            // exactly; the number of rows renamed is not checked.
            db.update(TB_M_NAME, newName, C_MNAME + "=?", new String[]{oldName});
            return addUpdateMItem(mItem);
        }
        return addUpdateMItem(mItem);
    }

    /**
     * Upserts on this adapter's handle; the static overload below holds the logic.
     */
    public long addUpdateMItem(Maintenance mItem) {
        return addUpdateMItem(db, mItem);
    }

    /**
     * Two-step upsert. First the name is resolved to an mId in m_name, and a new name row is
     * inserted when none matches. Then m_item is searched for that mId and the item's carId: no
     * match means an insert, while a match is overwritten with the item's intervals and its
     * isCustom and displayed flags. Returns the m_item id, either the new row id or the one found.
     * Example: if Battery already has mId 16 and car 3 holds m_item row 48 for it, row 48 is
     * updated and 48 is returned.
     */
    protected static long addUpdateMItem(SQLiteDatabase db, Maintenance mItem) {
        long mId;
        long mItemId;

        // get Logical name Id of maintenance or create when not existed
        Cursor cursor = db.query(true, TB_M_NAME, new String[]{C_MID}, C_MNAME + "=?",
                new String[]{String.valueOf(mItem.getMName())}, null, null, null, null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            ContentValues newName = new ContentValues();
            newName.put(C_MNAME, mItem.getMName());
            mId = db.insert(TB_M_NAME, null, newName);
        } else {
            // moveToFirst already ran in the condition; repeating it keeps the cursor on row 0,
            // whose column 0 is mId.
            cursor.moveToFirst();
            mId = cursor.getLong(0);
            cursor.close();
        }

        // Finally check if M_ITEM existed or update or create
        cursor = db.query(true, TB_M_ITEM, new String[]{C_MITEMID},
                C_MID + "=" + mId + " AND " + C_CARID + "=" + mItem.getCarId(), null, null, null, null, null);
        // The same values serve both branches; on update, mId and carId are written back with the
        // values they were matched on.
        ContentValues newMItem = new ContentValues();
        newMItem.put(C_MID, mId);
        newMItem.put(C_CARID, mItem.getCarId());
        newMItem.put(C_MILEINTERVAL, mItem.getMileInterval());
        newMItem.put(C_TIMEINTERVAL, mItem.getTimeInterval());
        newMItem.put(C_ISCUSTOM, mItem.getIsCustom());
        newMItem.put(C_DISPLAYED, mItem.getDisplayed());

        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            mItemId = db.insert(TB_M_ITEM, null, newMItem);
        } else {
            cursor.moveToFirst();
            mItemId = cursor.getLong(0);
            cursor.close();
            // Only the row found above is updated, addressed by its mItemId.
            db.update(TB_M_ITEM, newMItem, C_MITEMID + "=" + mItemId, null);
        }

        return mItemId;
    }

    // Cascade from car Id.
    public boolean deleteCustomMaintenanceItem(long carId, String mName) {
        // Resolves the shared mId by name; an unknown name resolves to 0. The item's m_record rows
        // for this car go first, then its m_item row, while the m_name row is left in place.
        int mId = getMaintenanceNameId(mName);

        int deletedRecords = db.delete(TB_M_RECORD, C_CARID + "=" + carId + " AND " + C_MID + "=" + mId, null);
        // The result follows the m_item delete: true only when exactly one row for this car and
        // mId was removed.
        return deletedRecords >= 0
                && db.delete(TB_M_ITEM, C_CARID + "=" + carId + " AND " + C_MID + "=" + mId, null) == 1;
    }

    /**
     * Loads the car's whole list in the default order and returns the first item whose name equals
     * mName ignoring case, or null when none does. A null mName matches nothing, because
     * equalsIgnoreCase returns false for null.
     */
    public Maintenance getOneMaintenance(long carId, String mName) {
        Maintenance mItem = null;
        List<Maintenance> list = getAllMaintenanceList(carId);
        for (int i = 0; i < list.size(); i++) {
            mItem = list.get(i);
            if (mItem.getMName().equalsIgnoreCase(mName)) {
                return mItem;
            }
        }

        return null;
    }

    /**
     * Code 1 uses the default SQL order and no in-memory sort follows.
     */
    public List<Maintenance> getAllMaintenanceList(long carId) {
        return getAllMaintenanceList(carId, 1);
    }

    /**
     * Builds a car's Maintenance list in two passes: an SQL order picked by sortBy, then, for
     * codes 2, 4 and 5, an in-memory sort with the matching comparator. Collections.sort is
     * stable, so items the comparator treats as equal keep their SQL order. Codes 1, 3 and 6 and
     * any other value keep the SQL order alone. Each m_item row costs one further query to fetch
     * its name from m_name.
     */
    public List<Maintenance> getAllMaintenanceList(long carId, int sortBy) {
        List<Maintenance> list = new ArrayList<Maintenance>();

        String orderBy;
        // Codes 3 and 6 order by timeInterval, with 3 putting displayed items first. Every other
        // code, including 2, 4 and 5 before their in-memory sort, uses displayed items first, then
        // custom items, then ascending mItemId.
        switch (sortBy) {
            case 3:
                orderBy = C_DISPLAYED + " DESC, " + C_TIMEINTERVAL + " ASC, " + C_TIMEINTERVAL + " ASC";
                break;
            case 6:
                orderBy = C_TIMEINTERVAL + " ASC, " + C_TIMEINTERVAL + " ASC";
                break;
            default:
                orderBy = C_DISPLAYED + " DESC, " + C_ISCUSTOM + " DESC, " + C_MITEMID + " ASC";
                break;

        }

        // Only mId, the intervals and the flags are read here; the name is fetched per row from
        // m_name below.
        Cursor cursor = db.query(true, TB_M_ITEM, new String[]{C_MID, C_TIMEINTERVAL, C_MILEINTERVAL, C_DISPLAYED, C_ISCUSTOM},
                C_CARID + "=" + carId, null, null, null, orderBy, null);

        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            cursor.close();
        } else {
            while (!cursor.isAfterLast()) {
                int mId = cursor.getInt(0);
                long timeInterval = cursor.getLong(1);
                double mileInterval = cursor.getDouble(2);
                int displayed = cursor.getInt(3);
                int isCustom = cursor.getInt(4);
                // An item whose mId does not map to exactly one distinct m_name value is skipped
                // instead of being added without a name.
                Cursor curName = db.query(true, TB_M_NAME, new String[]{C_MNAME}, C_MID + "=" + mId, null, null, null, null, null);
                if (!curName.moveToFirst() || curName.getCount() != 1) {
                    curName.close();
                } else {
                    String mName = curName.getString(0);
                    curName.close();
                    Maintenance item = new Maintenance(carId, mName, timeInterval, mileInterval, displayed, isCustom);
                    list.add(item);
                }
                // The cursor advances in both branches, so a skipped row does not stall the loop.
                cursor.moveToNext();
            }
            cursor.close();
        }

        // Code 2 sorts by displayed, custom flag and name; 4 by displayed and name; 5 by name
        // alone. Example with 4: a displayed Battery precedes a displayed Oil Change, and both
        // precede any item whose displayed value is 0.
        if (sortBy == 2) {
            Collections.sort(list, new Order2());
        } else if (sortBy != 4) {
            if (sortBy == 5) {
                Collections.sort(list, new Order5());
            }
        } else {
            Collections.sort(list, new Order4());
        }
        return list;
    }

    /**
     * Looks up a name's mId through a bound argument. 0 stands both for no matching row and for a
     * query that threw; callers such as getAllMaintenanceRecord(long, String) treat 0 as no
     * specific item.
     */
    public static int getMaintenanceNameId(SQLiteDatabase db, String mName) {
        int mId = 0;
        try {
            Cursor cursor = db.query(true, TB_M_NAME, new String[]{C_MID},
                    C_MNAME + "=?", new String[]{String.valueOf(mName)}, null, null, null, null);

            if (!cursor.moveToFirst() || cursor.getCount() == 0) {
                cursor.close();
            } else {
                mId = cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception e) {
        }

        return mId;
    }

    /**
     * Instance form used by the record and deletion methods; unknown names give 0 here too.
     */
    public int getMaintenanceNameId(String mName) {
        return getMaintenanceNameId(db, mName);
    }

    /**
     * Returns an empty string, not null, when no m_name row has that mId.
     */
    public String getMNameById(int mId) {
        String mName = "";

        Cursor cursor = db.query(true, TB_M_NAME, new String[]{C_MNAME}, C_MID + "=" + mId, null, null, null, null, null);
        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            cursor.close();
        } else {
            mName = cursor.getString(0);
            cursor.close();
        }

        return mName;
    }

    /**
     * Lists every distinct non-null name in m_name in ascending order, across all cars, with empty
     * strings filtered out in Java. An empty table gives an empty list; the cursor is closed after
     * either branch.
     */
    public List<String> getAllMName() {
        Cursor cursor = db.query(true, TB_M_NAME, new String[]{C_MNAME}, C_MNAME + " IS NOT NULL", null, null, null, C_MNAME + " ASC", null);

        List<String> list = new ArrayList<String>();
        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            // if there are no Maintenance history will run this way
        } else {
            while (!cursor.isAfterLast()) {
                String mName = cursor.getString(0);
                if (mName != null && !mName.equals("")) {
                    list.add(mName);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }

    // for grouping by logical Name
    public class Order5 implements Comparator<Maintenance> {
        /**
         * Plain String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha" because
         * uppercase letters have lower char values. Being an inner class, it needs a DBAdapter
         * instance to be created, as getAllMaintenanceList has.
         */
        @Override
        public int compare(Maintenance first, Maintenance second) {
            return first.getMName().compareTo(second.getMName());
        }
    }

    // for grouping by displayed
    public class Order4 implements Comparator<Maintenance> {
        /**
         * Higher displayed values come first: with first at 1 and second at 0 the result is -1,
         * placing first earlier. Equal flags fall through to the name comparison.
         */
        @Override
        public int compare(Maintenance first, Maintenance second) {
            if (first.getDisplayed() < second.getDisplayed()) {
                return 1;
            }

            if (first.getDisplayed() > second.getDisplayed()) {
                return -1;
            }

            return first.getMName().compareTo(second.getMName());
        }
    }

    // for grouping by displayed, then custom items
    public class Order2 implements Comparator<Maintenance> {
        /**
         * Same displayed rule as Order4, then higher isCustom first, then name. Example: for two
         * displayed items, a custom Car Wash (isCustom 1) comes before a default Battery (0) even
         * though Battery is alphabetically earlier.
         */
        @Override
        public int compare(Maintenance first, Maintenance second) {
            if (first.getDisplayed() < second.getDisplayed()) {
                return 1;
            }

            if (first.getDisplayed() > second.getDisplayed()) {
                return -1;
            }

            if (first.getIsCustom() < second.getIsCustom()) {
                return 1;
            }

            if (first.getIsCustom() > second.getIsCustom()) {
                return -1;
            }

            return first.getMName().compareTo(second.getMName());
        }
    }

    /**
     * Insert into CAR table from object
     */
    @Deprecated
    public long insertCar_old(CarOld car) {
        // Copies every legacy column from the CarOld getters into one row; each KEY_ constant has
        // to name a column of the cars table. Returns the new _id, or -1 when insert fails.
        ContentValues newcar = new ContentValues();
        newcar.put(KEY_NAME, car.getName());
        newcar.put(KEY_MAKE, car.getMake());
        newcar.put(KEY_OIL_CHANGE_DATE, car.getOilChangeDate());
        newcar.put(KEY_DATE_FREQUENCY, car.getDateFrequency());
        newcar.put(KEY_MILE_FREQUENCY, car.getMileFrequency());
        newcar.put(KEY_DAILY_MILEAGE, car.getDailyMileage());
        newcar.put(KEY_LAST_MILEAGE, car.getLastMileage());
        newcar.put(KEY_LAST_INSPECTION_DATE, car.getLastInspectionDate());
        newcar.put(KEY_TIRE_ROTATION_DATE, car.getTireRotationDate());
        newcar.put(KEY_TIRE_ROTATION_FREQUENCY, car.getTireRotationFrequency());
        newcar.put(KEY_TIRE_ROTATION_MILEAGE, car.getTireRotationMileage());
        newcar.put(KEY_AIR_FILTER_DATE, car.getAirFilterDate());
        newcar.put(KEY_AIR_FILTER_FREQUENCY, car.getAirFilterFrequency());
        newcar.put(KEY_CABIN_AIR_FILTER_DATE, car.getCabinAirFilterDate());
        newcar.put(KEY_CABIN_AIR_FILTER_FREQUENCY, car.getCabinAirFilterFrequency());
        newcar.put(KEY_AIR_FILTER_MILEAGE, car.getAIRFILTERMileage());
        newcar.put(KEY_CABIN_AIR_FILTER_MILEAGE, car.getCABINAIRFILTERMileage());
        newcar.put(KEY_WIPER_DATE, car.getWIPERDate());
        newcar.put(KEY_WIPER_FREQUENCY, car.getWIPERFrequency());
        newcar.put(KEY_WIPER_MILEAGE, car.getWIPERMileage());
        newcar.put(KEY_TRANSMISSION_DATE, car.getTRANSMISSIONDate());
        newcar.put(KEY_TRANSMISSION_FREQUENCY, car.getTRANSMISSIONFrequency());
        newcar.put(KEY_TRANSMISSION_MILEAGE, car.getTRANSMISSIONMileage());
        newcar.put(KEY_COOLANT_DATE, car.getCOOLANTDate());
        newcar.put(KEY_COOLANT_FREQUENCY, car.getCOOLANTFrequency());
        newcar.put(KEY_COOLANT_MILEAGE, car.getCOOLANTMileage());
        newcar.put(KEY_BRAKEFLUID_DATE, car.getBRAKEFLUIDDate());
        newcar.put(KEY_BRAKEFLUID_FREQUENCY, car.getBRAKEFLUIDFrequency());
        newcar.put(KEY_BRAKEFLUID_MILEAGE, car.getBRAKEFLUIDMileage());
        newcar.put(KEY_SPARK_DATE, car.getSPARKDate());
        newcar.put(KEY_SPARK_FREQUENCY, car.getSPARKFrequency());
        newcar.put(KEY_SPARK_MILEAGE, car.getSPARKMileage());
        newcar.put(KEY_ALIGNMENT_DATE, car.getALIGNMENTDate());
        newcar.put(KEY_ALIGNMENT_FREQUENCY, car.getALIGNMENTFrequency());
        newcar.put(KEY_ALIGNMENT_MILEAGE, car.getALIGNMENTMileage());
        newcar.put(KEY_BRAKEPAD_DATE, car.getBRAKEPADDate());
        newcar.put(KEY_BRAKEPAD_FREQUENCY, car.getBRAKEPADFrequency());
        newcar.put(KEY_BRAKEPAD_MILEAGE, car.getBRAKEPADMileage());
        newcar.put(KEY_STEERING_DATE, car.getSTEERINGDate());
        newcar.put(KEY_STEERING_FREQUENCY, car.getSTEERINGFrequency());
        newcar.put(KEY_STEERING_MILEAGE, car.getSTEERINGMileage());
        newcar.put(KEY_TIMING_DATE, car.getTIMINGDate());
        newcar.put(KEY_TIMING_FREQUENCY, car.getTIMINGFrequency());
        newcar.put(KEY_TIMING_MILEAGE, car.getTIMINGMileage());
        newcar.put(KEY_BATTERY_DATE, car.getBATTERYDate());
        newcar.put(KEY_BATTERY_FREQUENCY, car.getBATTERYFrequency());
        newcar.put(KEY_BATTERY_MILEAGE, car.getBATTERYMileage());
        newcar.put(KEY_CUSTOM1_NAME, car.getCUSTOM1Name());
        newcar.put(KEY_CUSTOM1_DATE, car.getCUSTOM1Date());
        newcar.put(KEY_CUSTOM1_FREQUENCY, car.getCUSTOM1Frequency());
        newcar.put(KEY_CUSTOM1_MILEAGE, car.getCUSTOM1Mileage());
        newcar.put(KEY_CUSTOM2_NAME, car.getCUSTOM2Name());
        newcar.put(KEY_CUSTOM2_DATE, car.getCUSTOM2Date());
        newcar.put(KEY_CUSTOM2_FREQUENCY, car.getCUSTOM2Frequency());
        newcar.put(KEY_CUSTOM2_MILEAGE, car.getCUSTOM2Mileage());
        newcar.put(KEY_NOTE, car.getNOTE());

        return db.insert(TB_CARS_OLD, null, newcar);
    }

    @Deprecated
    public boolean removeCar_old(long rowId) {
        // True when at least one legacy row with that _id was deleted.
        return db.delete(TB_CARS_OLD, KEY_ID + "=" + rowId, null) > 0;
    }

    /**
     * Delete the car and all its related rows by Car ID
     */
    public boolean removeCar(long carId) {
        // Deletes the car, every row carrying its carId, and the custom maintenance names that no
        // other m_item row uses. Any exception stops the sequence where it occurs and false is
        // returned; the deletes already run stay applied, as no transaction wraps them.
        boolean deleted = false;
        try {
            // Delete m_name. included on Maintenance table
            String sql = "delete from m_name where mId in (select mi.mId from car as c, m_item as mi, m_name as mn where mn.mId = mi.mId and mi.carId = c.carId and mi.isCustom = 1 and mi.mId in (select mId from (select count(mId) as count, mId from m_item group by mId) where count = 1) and c.carId =" + carId + ")";
            // This statement has to run before m_item is cleared, because it finds the names
            // through this car's m_item rows. A name survives when its isCustom is 0 or when its
            // mId appears in more than one m_item row. Example: a custom Car Wash used only by
            // this car has a count of 1, so its m_name row is deleted; if a second car also has
            // it, the count is 2 and it stays.
            db.execSQL(sql);

            // The result reflects only whether the car row itself was deleted; the child deletes
            // that follow report nothing.
            boolean delCar = db.delete(TB_CAR, C_CARID + "=" + carId, null) > 0;
            db.delete(TB_CAR_NOTE, C_CARID + "=" + carId, null);
            db.delete(TB_FILL, C_CARID + "=" + carId, null);
            db.delete(TB_M_ITEM, C_CARID + "=" + carId, null);
            db.delete(TB_M_RECORD, C_CARID + "=" + carId, null);
            // VACUUM rebuilds the file to reclaim the freed space; it runs outside any
            // transaction, as SQLite requires.
            db.execSQL("vacuum");
            deleted = delCar;
        } catch (Exception e) {
        }
        return deleted;
    }

    @Deprecated
    public boolean updateCar_old(long rowId, CarOld car) {
        // Overwrites every legacy column of the row with that _id, the note column included; true
        // when at least one row changed.
        ContentValues updatecar = new ContentValues();
        updatecar.put(KEY_NAME, car.getName());
        updatecar.put(KEY_MAKE, car.getMake());
        updatecar.put(KEY_OIL_CHANGE_DATE, car.getOilChangeDate());
        updatecar.put(KEY_DATE_FREQUENCY, car.getDateFrequency());
        updatecar.put(KEY_MILE_FREQUENCY, car.getMileFrequency());
        updatecar.put(KEY_DAILY_MILEAGE, car.getDailyMileage());
        updatecar.put(KEY_LAST_MILEAGE, car.getLastMileage());
        updatecar.put(KEY_LAST_INSPECTION_DATE, car.getLastInspectionDate());
        updatecar.put(KEY_TIRE_ROTATION_DATE, car.getTireRotationDate());
        updatecar.put(KEY_TIRE_ROTATION_FREQUENCY, car.getTireRotationFrequency());
        updatecar.put(KEY_TIRE_ROTATION_MILEAGE, car.getTireRotationMileage());
        updatecar.put(KEY_AIR_FILTER_DATE, car.getAirFilterDate());
        updatecar.put(KEY_AIR_FILTER_FREQUENCY, car.getAirFilterFrequency());
        updatecar.put(KEY_CABIN_AIR_FILTER_DATE, car.getCabinAirFilterDate());
        updatecar.put(KEY_CABIN_AIR_FILTER_FREQUENCY, car.getCabinAirFilterFrequency());
        updatecar.put(KEY_AIR_FILTER_MILEAGE, car.getAIRFILTERMileage());
        updatecar.put(KEY_CABIN_AIR_FILTER_MILEAGE, car.getCABINAIRFILTERMileage());
        updatecar.put(KEY_WIPER_DATE, car.getWIPERDate());
        updatecar.put(KEY_WIPER_FREQUENCY, car.getWIPERFrequency());
        updatecar.put(KEY_WIPER_MILEAGE, car.getWIPERMileage());
        updatecar.put(KEY_TRANSMISSION_DATE, car.getTRANSMISSIONDate());
        updatecar.put(KEY_TRANSMISSION_FREQUENCY, car.getTRANSMISSIONFrequency());
        updatecar.put(KEY_TRANSMISSION_MILEAGE, car.getTRANSMISSIONMileage());
        updatecar.put(KEY_COOLANT_DATE, car.getCOOLANTDate());
        updatecar.put(KEY_COOLANT_FREQUENCY, car.getCOOLANTFrequency());
        updatecar.put(KEY_COOLANT_MILEAGE, car.getCOOLANTMileage());
        updatecar.put(KEY_BRAKEFLUID_DATE, car.getBRAKEFLUIDDate());
        updatecar.put(KEY_BRAKEFLUID_FREQUENCY, car.getBRAKEFLUIDFrequency());
        updatecar.put(KEY_BRAKEFLUID_MILEAGE, car.getBRAKEFLUIDMileage());
        updatecar.put(KEY_SPARK_DATE, car.getSPARKDate());
        updatecar.put(KEY_SPARK_FREQUENCY, car.getSPARKFrequency());
        updatecar.put(KEY_SPARK_MILEAGE, car.getSPARKMileage());
        updatecar.put(KEY_ALIGNMENT_DATE, car.getALIGNMENTDate());
        updatecar.put(KEY_ALIGNMENT_FREQUENCY, car.getALIGNMENTFrequency());
        updatecar.put(KEY_ALIGNMENT_MILEAGE, car.getALIGNMENTMileage());
        updatecar.put(KEY_BRAKEPAD_DATE, car.getBRAKEPADDate());
        updatecar.put(KEY_BRAKEPAD_FREQUENCY, car.getBRAKEPADFrequency());
        updatecar.put(KEY_BRAKEPAD_MILEAGE, car.getBRAKEPADMileage());
        updatecar.put(KEY_STEERING_DATE, car.getSTEERINGDate());
        updatecar.put(KEY_STEERING_FREQUENCY, car.getSTEERINGFrequency());
        updatecar.put(KEY_STEERING_MILEAGE, car.getSTEERINGMileage());
        updatecar.put(KEY_TIMING_DATE, car.getTIMINGDate());
        updatecar.put(KEY_TIMING_FREQUENCY, car.getTIMINGFrequency());
        updatecar.put(KEY_TIMING_MILEAGE, car.getTIMINGMileage());
        updatecar.put(KEY_BATTERY_DATE, car.getBATTERYDate());
        updatecar.put(KEY_BATTERY_FREQUENCY, car.getBATTERYFrequency());
        updatecar.put(KEY_BATTERY_MILEAGE, car.getBATTERYMileage());
        updatecar.put(KEY_CUSTOM1_NAME, car.getCUSTOM1Name());
        updatecar.put(KEY_CUSTOM1_DATE, car.getCUSTOM1Date());
        updatecar.put(KEY_CUSTOM1_FREQUENCY, car.getCUSTOM1Frequency());
        updatecar.put(KEY_CUSTOM1_MILEAGE, car.getCUSTOM1Mileage());
        updatecar.put(KEY_CUSTOM2_NAME, car.getCUSTOM2Name());
        updatecar.put(KEY_CUSTOM2_DATE, car.getCUSTOM2Date());
        updatecar.put(KEY_CUSTOM2_FREQUENCY, car.getCUSTOM2Frequency());
        updatecar.put(KEY_CUSTOM2_MILEAGE, car.getCUSTOM2Mileage());
        updatecar.put(KEY_NOTE, car.getNOTE());

        return db.update(TB_CARS_OLD, updatecar, KEY_ID + "=" + rowId, null) > 0;
    }

    /**
     * Add maintenance record
     */
    public static boolean addMaintenanceRecord(SQLiteDatabase db, MaintenanceRecord maintenanceRecord) {

        // Stores one performed service under its mId and carId. No check is made here that an
        // m_item row exists for that pair.
        ContentValues newMR = new ContentValues();
        newMR.put(C_MID, maintenanceRecord.getMId());
        newMR.put(C_CARID, maintenanceRecord.getCarId());
        newMR.put(C_DATE, maintenanceRecord.getDate());
        newMR.put(C_MILEAGE, maintenanceRecord.getMileage());
        newMR.put(C_PRICE, maintenanceRecord.getPrice());
        newMR.put(C_NOTE, maintenanceRecord.getNote());

        // False only when insert reports -1.
        return db.insert(TB_M_RECORD, null, newMR) == -1 ? false : true;
    }

    /**
     * Runs the static insert on this adapter's handle.
     */
    public boolean addMaintenanceRecord(MaintenanceRecord maintenanceRecord) {
        return addMaintenanceRecord(db, maintenanceRecord);
    }

    /**
     * Update maintenance record
     */
    public boolean updateMaintenanceRecord(MaintenanceRecord mr) {
        // Only date, mileage, price and note are rewritten; the record keeps its mId and carId.
        // True only when exactly one row has that recordId.
        ContentValues updateMaintenanceRecord = new ContentValues();
        updateMaintenanceRecord.put(C_DATE, mr.getDate());
        updateMaintenanceRecord.put(C_MILEAGE, mr.getMileage());
        updateMaintenanceRecord.put(C_PRICE, mr.getPrice());
        updateMaintenanceRecord.put(C_NOTE, mr.getNote());

        return db.update(TB_M_RECORD, updateMaintenanceRecord, C_RECORDID + "=" + mr.getMRecordId(), null) == 1;
    }

    /**
     * delete maintenance record from m_record
     */
    public boolean deleteMaintenanceRecord(int mRecordId) {
        // True only when exactly one row was removed; an unknown id gives false.
        return db.delete(TB_M_RECORD, C_RECORDID + "=" + mRecordId, null) == 1;
    }

    /**
     * The mId comes from the item's name, then the record with the largest date for that mId and
     * carId is fetched with limit 1; equal dates leave the choice to SQLite. Returns null when the
     * pair has no records. The six-argument MaintenanceRecord built here gets no record id, and
     * carId is narrowed to int.
     */
    public MaintenanceRecord getMostRecentMaintenanceRecord(Maintenance mItem) {
        int mId = getMaintenanceNameId(mItem.getMName());
        MaintenanceRecord mr = null;
        Cursor cursor = db.query(true, TB_M_RECORD, new String[]{C_DATE, C_MILEAGE, C_PRICE, C_NOTE},
                C_MID + "=" + mId + " AND " + C_CARID + "=" + mItem.getCarId(), null, null, null, C_DATE + " DESC", "1");
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            mr = new MaintenanceRecord(mId, (int) mItem.getCarId(), cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getString(3));
        }
        cursor.close();
        return mr;
    }

    /**
     * count(*) yields exactly one row even when nothing matches, so moveToFirst needs no check. An
     * unknown name resolves to mId 0, so the count is then of rows stored with mId 0 for this car.
     */
    public int getNummberOfRecord(Maintenance mItem) {
        int mId = getMaintenanceNameId(mItem.getMName());
        Cursor cursor = db.rawQuery("select count(*) from m_record where mId=" + mId + " and carId=" + mItem.getCarId(), null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * retrieve maintenance record for all cars, order by Date desc
     */
    public Cursor getAllMaintenanceRecord() {
        // C_DATE,C_NAME, C_MAKE, C_MNAME, C_MILEAGE, C_PRICE, C_NOTE
        return db.rawQuery("select mr.date, c.name, c.make, mn.mName, mr.mileage, mr.price, mr.note, mi.timeInterval, mi.MileInterval from car as c, m_item as mi, m_record as mr, m_name as mn where mr.carId = c.carId and mr.carId = mi.carId and mr.mId = mi.mId and mr.mId = mn.mId order by mr.date DESC", null);
    }

    /**
     * retrieve maintenance record by Maintenance name
     */
    public List<MaintenanceRecord> getAllMaintenanceRecord(long carId, String mName) {
        // retrieve all Maintenance record for all MNAME.
        int mId = 0;
        // mId stays 0 when mName is null or when the name lookup finds nothing; with mId 0 the
        // second query runs and every record of the car comes back, newest first.
        if (mName != null && mName != "" && mName != "All Maintenances") {
            mId = getMaintenanceNameId(mName);
        }
        Cursor cursor;
        if (mId != 0) {
            cursor = db.query(true, TB_M_RECORD, new String[]{C_MID, C_DATE,
                            C_MILEAGE, C_PRICE, C_NOTE, C_RECORDID}, C_MID + "=" + mId + " AND " +
                            C_CARID + "=" + carId, null, null, null,
                    C_DATE + " DESC", null);
        } else {
            cursor = db.query(true, TB_M_RECORD, new String[]{C_MID, C_DATE,
                            C_MILEAGE, C_PRICE, C_NOTE, C_RECORDID}, C_CARID + "=" + carId, null, null, null,
                    C_DATE + " DESC", null);
        }
        // Columns are read by position: column 5 (recordId) is passed first, then mId, carId
        // narrowed to int, date, mileage, price and note. An empty result gives an empty list
        // rather than null.
        List<MaintenanceRecord> list = new ArrayList<MaintenanceRecord>();

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                MaintenanceRecord mr = new MaintenanceRecord(cursor.getInt(5), cursor.getInt(0), (int) carId,
                        cursor.getLong(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getString(4));
                list.add(mr);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return list;
    }

    @Deprecated
    public boolean updateOilChangeDate_old(long rowId, long date) {
        // Sets one legacy date column of the _id row and returns true when a row changed; the
        // other update*Date_old methods below repeat this with their own column.
        ContentValues updateOilChangeDate = new ContentValues();
        updateOilChangeDate.put(KEY_OIL_CHANGE_DATE, date);

        return db.update(TB_CARS_OLD, updateOilChangeDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateLastMileage_old(long rowId, int lastmileage, String mileageType) {
        ContentValues mileage = new ContentValues();
        // mileageType is used directly as the column name, so the caller chooses which legacy
        // mileage column receives the value, for example KEY_LAST_MILEAGE or
        // KEY_TIRE_ROTATION_MILEAGE.
        mileage.put(mileageType, lastmileage);

        return db.update(TB_CARS_OLD, mileage, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateInspectionDate_old(long rowId, long date) {
        ContentValues updateLastInspectionDate = new ContentValues();
        updateLastInspectionDate.put(KEY_LAST_INSPECTION_DATE, date);

        return db.update(TB_CARS_OLD, updateLastInspectionDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateTireRotationDate_old(long rowId, long date) {
        ContentValues updateTireRotationDate = new ContentValues();
        updateTireRotationDate.put(KEY_TIRE_ROTATION_DATE, date);

        return db.update(TB_CARS_OLD, updateTireRotationDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateAirFilterDate_old(long rowId, long date) {
        ContentValues updateAirFilterDate = new ContentValues();
        updateAirFilterDate.put(KEY_AIR_FILTER_DATE, date);
        return db.update(TB_CARS_OLD, updateAirFilterDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateCabinAirFilterDate_old(long rowId, long date) {
        ContentValues updateCabinAirFilterDate = new ContentValues();
        updateCabinAirFilterDate.put(KEY_CABIN_AIR_FILTER_DATE, date);

        return db.update(TB_CARS_OLD, updateCabinAirFilterDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateWIPERDate_old(long rowId, long date) {
        ContentValues updateWIPERDate = new ContentValues();
        updateWIPERDate.put(KEY_WIPER_DATE, date);

        return db.update(TB_CARS_OLD, updateWIPERDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateTRANSMISSIONDate_old(long rowId, long date) {
        ContentValues updateTRANSMISSIONDate = new ContentValues();
        updateTRANSMISSIONDate.put(KEY_TRANSMISSION_DATE, date);

        return db.update(TB_CARS_OLD, updateTRANSMISSIONDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateCOOLANTDate_old(long rowId, long date) {
        ContentValues updateCOOLANTDate = new ContentValues();
        updateCOOLANTDate.put(KEY_COOLANT_DATE, date);

        return db.update(TB_CARS_OLD, updateCOOLANTDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateBRAKEFLUIDDate_old(long rowId, long date) {
        ContentValues updateBRAKEFLUIDDate = new ContentValues();
        updateBRAKEFLUIDDate.put(KEY_BRAKEFLUID_DATE, date);

        return db.update(TB_CARS_OLD, updateBRAKEFLUIDDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateSPARKDate_old(long rowId, long date) {
        ContentValues updateSPARKDate = new ContentValues();
        updateSPARKDate.put(KEY_SPARK_DATE, date);

        return db.update(TB_CARS_OLD, updateSPARKDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateALIGNMENTDate_old(long rowId, long date) {
        ContentValues updateALIGNMENTDate = new ContentValues();
        updateALIGNMENTDate.put(KEY_ALIGNMENT_DATE, date);

        return db.update(TB_CARS_OLD, updateALIGNMENTDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateBRAKEPADDate_old(long rowId, long date) {
        ContentValues updateBRAKEPADDate = new ContentValues();
        updateBRAKEPADDate.put(KEY_BRAKEPAD_DATE, date);

        return db.update(TB_CARS_OLD, updateBRAKEPADDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateSTEERINGDate_old(long rowId, long date) {
        ContentValues updateSTEERINGDate = new ContentValues();
        updateSTEERINGDate.put(KEY_STEERING_DATE, date);

        return db.update(TB_CARS_OLD, updateSTEERINGDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateTIMINGDate_old(long rowId, long date) {
        ContentValues updateTIMINGDate = new ContentValues();
        updateTIMINGDate.put(KEY_TIMING_DATE, date);

        return db.update(TB_CARS_OLD, updateTIMINGDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateBATTERYDate_old(long rowId, long date) {
        ContentValues updateBATTERYDate = new ContentValues();
        updateBATTERYDate.put(KEY_BATTERY_DATE, date);

        return db.update(TB_CARS_OLD, updateBATTERYDate, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateCUSTOM1Date_old(long rowId, long date) {
        ContentValues updateCUSTOM1Date = new ContentValues();
        updateCUSTOM1Date.put(KEY_CUSTOM1_DATE, date);

        return db.update(TB_CARS_OLD, updateCUSTOM1Date, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateCUSTOM2Date_old(long rowId, long date) {
        ContentValues updateCUSTOM2Date = new ContentValues();
        updateCUSTOM2Date.put(KEY_CUSTOM2_DATE, date);

        return db.update(TB_CARS_OLD, updateCUSTOM2Date, KEY_ID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public Cursor getAllCarsCursor_old() {
        // Open cursor over the first sixteen legacy columns, ordered by _id; columns after
        // KEY_CABIN_AIR_FILTER_FREQUENCY are not selected, unlike in getCar_old. The caller closes
        // it.
        return db.query(TB_CARS_OLD, new String[]{KEY_ID, KEY_NAME, KEY_MAKE, KEY_OIL_CHANGE_DATE,
                KEY_DATE_FREQUENCY, KEY_MILE_FREQUENCY, KEY_DAILY_MILEAGE, KEY_LAST_MILEAGE,
                KEY_LAST_INSPECTION_DATE, KEY_TIRE_ROTATION_DATE, KEY_TIRE_ROTATION_FREQUENCY,
                KEY_TIRE_ROTATION_MILEAGE, KEY_AIR_FILTER_DATE, KEY_AIR_FILTER_FREQUENCY,
                KEY_CABIN_AIR_FILTER_DATE, KEY_CABIN_AIR_FILTER_FREQUENCY}, null, null, null, null, KEY_ID);
    }

    public Cursor getAllCarsCursor() {
        // Cursor columns are carId, name, make and dailyMile in that order, sorted by carId;
        // closing it is left to the caller.
        return db.query(TB_CAR, new String[]{C_CARID, C_NAME, C_MAKE, C_DAILYMILE},
                null, null, null, null, C_CARID);
    }

    public List<Integer> getAllCarId() {
        // carId is read with getInt, so ids are narrowed to int in the returned list; an empty car
        // table gives an empty list.
        Cursor cursor = db.query(TB_CAR, new String[]{C_CARID},
                null, null, null, null, C_CARID + " ASC");
        List<Integer> carIds = new ArrayList<Integer>();
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            while (!cursor.isAfterLast()) {
                int carId = cursor.getInt(0);
                carIds.add(carId);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return carIds;
    }

    public List<Car> getAllCars() {
        // Same columns and order as getAllCarsCursor, but copied into Car objects, with the cursor
        // closed here.
        Cursor cursor = db.query(TB_CAR, new String[]{C_CARID, C_NAME, C_MAKE, C_DAILYMILE},
                null, null, null, null, C_CARID + " ASC");
        List<Car> cars = new ArrayList<Car>();
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            while (!cursor.isAfterLast()) {
                Car car = new Car(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getDouble(3));
                cars.add(car);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return cars;
    }

    @Deprecated
    public Cursor getAllCarsIndexCursor_old() {
        // Only _id, in _id order; the caller closes the cursor.
        return db.query(TB_CARS_OLD, new String[]{KEY_ID}, null, null,
                null, null, KEY_ID);
    }

    public Cursor getAllCarsIndexCursor() {
        // Only carId, in carId order; the caller closes the cursor.
        return db.query(TB_CAR, new String[]{C_CARID}, null, null,
                null, null, C_CARID);
    }

    @Deprecated
    public Cursor setCursorToCar_old(long rowId) throws SQLException {
        // Legacy counterpart of setCursorToCar, selecting the same sixteen columns as
        // getAllCarsCursor_old.
        Cursor cursor = db.query(true, TB_CARS_OLD, new String[]{KEY_ID, KEY_NAME,
                        KEY_MAKE, KEY_OIL_CHANGE_DATE, KEY_DATE_FREQUENCY,
                        KEY_MILE_FREQUENCY, KEY_DAILY_MILEAGE, KEY_LAST_MILEAGE,
                        KEY_LAST_INSPECTION_DATE, KEY_TIRE_ROTATION_DATE,
                        KEY_TIRE_ROTATION_FREQUENCY, KEY_TIRE_ROTATION_MILEAGE, KEY_AIR_FILTER_DATE,
                        KEY_AIR_FILTER_FREQUENCY, KEY_CABIN_AIR_FILTER_DATE,
                        KEY_CABIN_AIR_FILTER_FREQUENCY}, KEY_ID + "=" + rowId,
                null, null, null, KEY_ID, null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            throw new SQLException("No car found for row: " + rowId);
        }
        return cursor;
    }

    public Cursor setCursorToCar(long rowId) throws SQLException {
        // Returns the cursor already positioned on the car's row, so it can be read without
        // moving. A missing car closes the cursor and throws SQLException instead of returning an
        // empty cursor; the caller closes the cursor it receives.
        Cursor cursor = db.query(true, TB_CAR, new String[]{C_CARID, C_NAME,
                        C_MAKE, C_DAILYMILE}, C_CARID + "=" + rowId,
                null, null, null, C_CARID, null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            throw new SQLException("No car found for row: " + rowId);
        }
        return cursor;
    }

    @Deprecated
    public CarOld getCar_old(long rowId) throws SQLException {
        // Every column is later read by name through getColumnIndex, so the order of this
        // projection does not affect which value lands in which CarOld field. Throws SQLException
        // when no row has that _id.
        Cursor cursor = db.query(true, TB_CARS_OLD, new String[]{KEY_ID, KEY_NAME,
                        KEY_MAKE, KEY_OIL_CHANGE_DATE, KEY_DATE_FREQUENCY,
                        KEY_MILE_FREQUENCY, KEY_DAILY_MILEAGE, KEY_LAST_MILEAGE,
                        KEY_LAST_INSPECTION_DATE, KEY_TIRE_ROTATION_DATE,
                        KEY_TIRE_ROTATION_FREQUENCY, KEY_TIRE_ROTATION_MILEAGE, KEY_AIR_FILTER_DATE,
                        KEY_AIR_FILTER_FREQUENCY, KEY_CABIN_AIR_FILTER_DATE,
                        KEY_CABIN_AIR_FILTER_FREQUENCY, KEY_AIR_FILTER_MILEAGE, KEY_CABIN_AIR_FILTER_MILEAGE,
                        KEY_WIPER_DATE, KEY_WIPER_FREQUENCY, KEY_WIPER_MILEAGE, KEY_TRANSMISSION_DATE,
                        KEY_TRANSMISSION_FREQUENCY, KEY_TRANSMISSION_MILEAGE, KEY_COOLANT_DATE,
                        KEY_COOLANT_FREQUENCY, KEY_COOLANT_MILEAGE, KEY_BRAKEFLUID_DATE, KEY_BRAKEFLUID_FREQUENCY,
                        KEY_BRAKEFLUID_MILEAGE, KEY_SPARK_DATE, KEY_SPARK_FREQUENCY, KEY_SPARK_MILEAGE,
                        KEY_ALIGNMENT_DATE, KEY_ALIGNMENT_FREQUENCY, KEY_ALIGNMENT_MILEAGE, KEY_BRAKEPAD_DATE,
                        KEY_BRAKEPAD_FREQUENCY, KEY_BRAKEPAD_MILEAGE, KEY_STEERING_DATE, KEY_STEERING_FREQUENCY,
                        KEY_STEERING_MILEAGE, KEY_TIMING_DATE, KEY_TIMING_FREQUENCY, KEY_TIMING_MILEAGE,
                        KEY_BATTERY_DATE, KEY_BATTERY_FREQUENCY, KEY_BATTERY_MILEAGE, KEY_CUSTOM1_NAME,
                        KEY_CUSTOM1_DATE, KEY_CUSTOM1_FREQUENCY, KEY_CUSTOM1_MILEAGE, KEY_CUSTOM2_NAME,
                        KEY_CUSTOM2_DATE, KEY_CUSTOM2_FREQUENCY, KEY_CUSTOM2_MILEAGE,
                        KEY_NOTE}, KEY_ID + "=" + rowId, null,
                null, null, null, null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            throw new SQLException("No car found for row: " + rowId);
        }

        String name = cursor.getString(cursor
                .getColumnIndex(KEY_NAME));
        String make = cursor.getString(cursor
                .getColumnIndex(KEY_MAKE));
        Long oilchangedate = cursor.getLong(cursor
                .getColumnIndex(KEY_OIL_CHANGE_DATE));
        Long datefrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_DATE_FREQUENCY));
        int milefrequency = cursor.getInt(cursor
                .getColumnIndex(KEY_MILE_FREQUENCY));
        int dailymileage = cursor.getInt(cursor
                .getColumnIndex(KEY_DAILY_MILEAGE));
        int lastmileage = cursor.getInt(cursor
                .getColumnIndex(KEY_LAST_MILEAGE));
        Long lastinspectiondate = cursor.getLong(cursor
                .getColumnIndex(KEY_LAST_INSPECTION_DATE));
        Long tirerotationdate = cursor.getLong(cursor
                .getColumnIndex(KEY_TIRE_ROTATION_DATE));
        Long tirerotationfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_TIRE_ROTATION_FREQUENCY));
        int tirerotationmileage = cursor.getInt(cursor
                .getColumnIndex(KEY_TIRE_ROTATION_MILEAGE));
        Long airfilterdate = cursor.getLong(cursor
                .getColumnIndex(KEY_AIR_FILTER_DATE));
        Long airfilterfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_AIR_FILTER_FREQUENCY));
        Long cabinairfilterdate = cursor.getLong(cursor
                .getColumnIndex(KEY_CABIN_AIR_FILTER_DATE));
        Long cabinairfilterfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_CABIN_AIR_FILTER_FREQUENCY));
        int airfiltermileage = cursor.getInt(cursor
                .getColumnIndex(KEY_AIR_FILTER_MILEAGE));
        int cabinairfiltermileage = cursor.getInt(cursor
                .getColumnIndex(KEY_CABIN_AIR_FILTER_MILEAGE));
        Long wiperdate = cursor.getLong(cursor
                .getColumnIndex(KEY_WIPER_DATE));
        Long wiperfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_WIPER_FREQUENCY));
        int wipermileage = cursor.getInt(cursor
                .getColumnIndex(KEY_WIPER_MILEAGE));
        Long transdate = cursor.getLong(cursor
                .getColumnIndex(KEY_TRANSMISSION_DATE));
        Long transfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_TRANSMISSION_FREQUENCY));
        int transmileage = cursor.getInt(cursor
                .getColumnIndex(KEY_TRANSMISSION_MILEAGE));
        Long coolantdate = cursor.getLong(cursor
                .getColumnIndex(KEY_COOLANT_DATE));
        Long coolantfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_COOLANT_FREQUENCY));
        int coolantmileage = cursor.getInt(cursor
                .getColumnIndex(KEY_COOLANT_MILEAGE));
        Long brakefluiddate = cursor.getLong(cursor
                .getColumnIndex(KEY_BRAKEFLUID_DATE));
        Long brakefluidfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_BRAKEFLUID_FREQUENCY));
        int brakefluidmileage = cursor.getInt(cursor
                .getColumnIndex(KEY_BRAKEFLUID_MILEAGE));
        Long sparkdate = cursor.getLong(cursor
                .getColumnIndex(KEY_SPARK_DATE));
        Long sparkfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_SPARK_FREQUENCY));
        int sparkmileage = cursor.getInt(cursor
                .getColumnIndex(KEY_SPARK_MILEAGE));
        Long aligndate = cursor.getLong(cursor
                .getColumnIndex(KEY_ALIGNMENT_DATE));
        Long alignfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_ALIGNMENT_FREQUENCY));
        int alignmileage = cursor.getInt(cursor
                .getColumnIndex(KEY_ALIGNMENT_MILEAGE));
        Long brakepaddate = cursor.getLong(cursor
                .getColumnIndex(KEY_BRAKEPAD_DATE));
        Long brakepadfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_BRAKEPAD_FREQUENCY));
        int brakepadmileage = cursor.getInt(cursor
                .getColumnIndex(KEY_BRAKEPAD_MILEAGE));
        Long steeringdate = cursor.getLong(cursor
                .getColumnIndex(KEY_STEERING_DATE));
        Long steeringfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_STEERING_FREQUENCY));
        int steeringmileage = cursor.getInt(cursor
                .getColumnIndex(KEY_STEERING_MILEAGE));
        Long timingdate = cursor.getLong(cursor
                .getColumnIndex(KEY_TIMING_DATE));
        Long timingfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_TIMING_FREQUENCY));
        int timingmileage = cursor.getInt(cursor
                .getColumnIndex(KEY_TIMING_MILEAGE));
        Long batterydate = cursor.getLong(cursor
                .getColumnIndex(KEY_BATTERY_DATE));
        Long batteryfrequency = cursor.getLong(cursor
                .getColumnIndex(KEY_BATTERY_FREQUENCY));
        int batterymileage = cursor.getInt(cursor
                .getColumnIndex(KEY_BATTERY_MILEAGE));
        String custom1 = cursor.getString(cursor
                .getColumnIndex(KEY_CUSTOM1_NAME));
        Long custom1date = cursor.getLong(cursor
                .getColumnIndex(KEY_CUSTOM1_DATE));
        Long custom1frequency = cursor.getLong(cursor
                .getColumnIndex(KEY_CUSTOM1_FREQUENCY));
        int custom1mileage = cursor.getInt(cursor
                .getColumnIndex(KEY_CUSTOM1_MILEAGE));
        String custom2 = cursor.getString(cursor
                .getColumnIndex(KEY_CUSTOM2_NAME));
        Long custom2date = cursor.getLong(cursor
                .getColumnIndex(KEY_CUSTOM2_DATE));
        Long custom2frequency = cursor.getLong(cursor
                .getColumnIndex(KEY_CUSTOM2_FREQUENCY));
        int custom2mileage = cursor.getInt(cursor
                .getColumnIndex(KEY_CUSTOM2_MILEAGE));
        String note = cursor.getString(cursor
                .getColumnIndex(KEY_NOTE));
        // All values are copied into locals by now, so the cursor can be closed before the CarOld
        // is built.
        cursor.close();
        return new CarOld(name, make, oilchangedate, datefrequency, milefrequency, dailymileage, lastmileage, lastinspectiondate, tirerotationdate,
                tirerotationfrequency, tirerotationmileage, airfilterdate, airfilterfrequency, cabinairfilterdate, cabinairfilterfrequency, airfiltermileage, cabinairfiltermileage,
                wiperdate, wiperfrequency, wipermileage, transdate, transfrequency, transmileage, coolantdate,
                coolantfrequency, coolantmileage, brakefluiddate, brakefluidfrequency, brakefluidmileage, sparkdate, sparkfrequency, sparkmileage,
                aligndate, alignfrequency, alignmileage, brakepaddate, brakepadfrequency, brakepadmileage, steeringdate,
                steeringfrequency, steeringmileage, timingdate, timingfrequency, timingmileage, batterydate, batteryfrequency, batterymileage,
                custom1, custom1date, custom1frequency, custom1mileage, custom2, custom2date, custom2frequency, custom2mileage, note);
    }

    public Car getCar(long rowId) throws SQLException {
        // Throws SQLException for an unknown carId. The returned Car takes its id from rowId
        // rather than from the row read.
        Cursor cursor = db.query(true, TB_CAR, new String[]{C_CARID, C_NAME,
                        C_MAKE, C_DAILYMILE}, C_CARID + "=" + rowId,
                null, null, null, null, null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            throw new SQLException("No car found for row: " + rowId);
        }

        String name = cursor.getString(cursor
                .getColumnIndex(C_NAME));
        String make = cursor.getString(cursor
                .getColumnIndex(C_MAKE));
        double dailyMile = cursor.getDouble(cursor
                .getColumnIndex(C_DAILYMILE));
        cursor.close();

        return new Car(rowId, name, make, dailyMile);
    }

    @Deprecated
    public String getName_old(long rowId) throws SQLException {
        // Throws SQLException when the legacy row is missing.
        Cursor cursor = db.query(true, TB_CARS_OLD, new String[]{KEY_NAME},
                KEY_ID + "=" + rowId, null, null, null, null, null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            throw new SQLException("No car found for row: " + rowId);
        }

        String name = cursor.getString(0);

        cursor.close();

        return name;
    }

    public String getName(long rowId) throws SQLException {
        // Unlike getNote, a missing car is an error here: the cursor is closed and SQLException
        // thrown.
        Cursor cursor = db.query(true, TB_CAR, new String[]{C_NAME},
                C_CARID + "=" + rowId, null, null, null, null, null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            throw new SQLException("No car found for row: " + rowId);
        }

        String name = cursor.getString(0);

        cursor.close();

        return name;
    }

    @Deprecated
    public String getNote_old(long rowId) throws SQLException {
        Cursor cursor = db.query(true, TB_CARS_OLD, new String[]{KEY_NOTE},
                KEY_ID + "=" + rowId, null, null, null, null, null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            throw new SQLException("No car found for row: " + rowId);
        }

        String note = cursor.getString(0);

        cursor.close();

        return note;
    }

    public String getNote(long rowId) throws SQLException {
        // Notes live in car_note, apart from car. A car without a note row yields an empty string
        // rather than an exception.
        Cursor cursor = db.query(true, TB_CAR_NOTE, new String[]{C_NOTE},
                C_CARID + "=" + rowId, null, null, null, null, null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return "";
        }

        String note = cursor.getString(0);

        cursor.close();

        return note;
    }

    @Deprecated
    public boolean updateNote_old(long rowId, String note) {
        ContentValues updateNote = new ContentValues();
        updateNote.put(KEY_NOTE, note);

        return db.update(TB_CARS_OLD, updateNote, KEY_ID + "=" + rowId, null) > 0;
    }

    public boolean updateNote(long carId, String note) {
        return updateNote(db, carId, note);
    }

    /**
     * Upsert keyed by carId: the update is tried first and an insert follows only when it changed
     * no row. Example: the first note for car 5 updates 0 rows, so carId 5 is added to the values
     * and a car_note row is inserted; later saves update that row. Returns false only when that
     * insert reports -1.
     */
    public static boolean updateNote(SQLiteDatabase db, long carId, String note) {

        ContentValues updateNote = new ContentValues();
        updateNote.put(C_NOTE, note);

        boolean success = true;
        if (db.update(TB_CAR_NOTE, updateNote, C_CARID + "=" + carId, null) == 0) {
            // carId is needed only for the insert; the update's selection already pins the car.
            updateNote.put(C_CARID, carId);
            success = db.insert(TB_CAR_NOTE, null, updateNote) == -1 ? false : true;
        }

        return success;
    }

    @Deprecated
    public long addMPG_old(MPGOld odometer) {
        // Legacy fill insert into mpg; returns the row id, or -1 on failure.
        ContentValues newMPG = new ContentValues();
        newMPG.put(KEY_CARID, odometer.getCarId());
        newMPG.put(KEY_DATE, odometer.getDate());
        newMPG.put(KEY_MILEAGE, odometer.getMileage());
        newMPG.put(KEY_VOLUME, odometer.getVolume());
        newMPG.put(KEY_PRICE, odometer.getPrice());
        newMPG.put(KEY_PARTIAL, odometer.getPartial());

        return db.insert(TB_MPG_OLD, null, newMPG);
    }

    public long addMPG(MPG odometer) {
        return addMPG(db, odometer);
    }

    public static long addMPG(SQLiteDatabase db, MPG odometer) {
        // Stores one fill row for the car and returns insert's row id, or -1 on failure. No check
        // is made here against the mileage of earlier or later fills.
        ContentValues newMPG = new ContentValues();
        newMPG.put(C_CARID, odometer.getCarId());
        newMPG.put(C_DATE, odometer.getDate());
        newMPG.put(C_MILEAGE, odometer.getMileage());
        newMPG.put(C_VOLUME, odometer.getVolume());
        newMPG.put(C_PRICE, odometer.getPrice());
        newMPG.put(C_MODE, odometer.getMode());
        newMPG.put(C_NOTE, odometer.getNote());
        newMPG.put(C_GASTYPE, odometer.getGasType());

        return db.insert(TB_FILL, null, newMPG);
    }

    @Deprecated
    public void updateOdometer_old(MPGOld odometer) {
        // Legacy form of updateOdometer, keyed on the partial column instead of mode.
        ContentValues newMPG = new ContentValues();
        long carid = odometer.getCarId();
        newMPG.put(KEY_CARID, carid);
        newMPG.put(KEY_DATE, odometer.getDate());
        newMPG.put(KEY_MILEAGE, odometer.getMileage());
        newMPG.put(KEY_VOLUME, odometer.getVolume());
        newMPG.put(KEY_PRICE, odometer.getPrice());
        newMPG.put(KEY_PARTIAL, odometer.getPartial());

        if (db.update(TB_MPG_OLD, newMPG, KEY_PARTIAL + " = 4 AND " + KEY_CARID + " = " + carid, null) == 0) {
            db.insert(TB_MPG_OLD, null, newMPG);
        }
    }

    public void updateOdometer(MPG odometer) {
        // Keeps the car's mode 4 row up to date: every row of this car with mode 4 is overwritten
        // with the given values, and a new row is inserted only when none exists. The listing
        // queries leave mode 4 rows out, while getPreviousOdometer does not filter them.
        ContentValues newMPG = new ContentValues();
        long carid = odometer.getCarId();
        newMPG.put(C_CARID, odometer.getCarId());
        newMPG.put(C_DATE, odometer.getDate());
        newMPG.put(C_MILEAGE, odometer.getMileage());
        newMPG.put(C_VOLUME, odometer.getVolume());
        newMPG.put(C_PRICE, odometer.getPrice());
        newMPG.put(C_MODE, odometer.getMode());
        newMPG.put(C_NOTE, odometer.getNote());
        newMPG.put(C_GASTYPE, odometer.getGasType());
        // The written values include odometer.getMode(), so the row keeps mode 4 afterwards only
        // when the caller passes 4.
        if (db.update(TB_FILL, newMPG, C_MODE + " = 4 AND " + C_CARID + " = " + carid, null) == 0) {
            db.insert(TB_FILL, null, newMPG);
        }
    }

    @Deprecated
    public Cursor getAllMpgRecords_old(long carId) {
        // Legacy listing of one car's fills, excluding partial 4, newest first.
        return db.query(TB_MPG_OLD, new String[]{KEY_RECORDID, KEY_DATE, KEY_MILEAGE,
                        KEY_VOLUME, KEY_PRICE, KEY_PARTIAL}, KEY_CARID + " = " + carId + " AND "
                        + KEY_PARTIAL + "!= 4", null, null, null,
                KEY_DATE + " DESC");
    }

    public Cursor getAllMpgRecords(long carId) {
        // One car's fills other than mode 4, newest date first, with columns fillId, carId, date,
        // price, volume, mileage, mode, gasType, note. The caller closes the cursor.
        return db.query(TB_FILL, new String[]{C_FILLID, C_CARID, C_DATE, C_PRICE, C_VOLUME,
                C_MILEAGE, C_MODE, C_GASTYPE, C_NOTE}, C_CARID + " = " + carId + " AND "
                + C_MODE + "!= 4", null, null, null,
                C_DATE + " DESC");
    }

    public Cursor getAllMpgRecords() {
        // Joins fill to car so each row carries the car's name and make; fills whose carId has no
        // car row are dropped by the join. Mode 4 rows are excluded and rows across all cars are
        // ordered by date, newest first.
        return db.rawQuery("select f.date, c.name, c.make, f.mileage, f.volume, f.price, f.gasType, f.note, f.mode from "
                + TB_FILL + " as f, " + TB_CAR + " as c where f.carId = c.carId and f.mode != 4 order by date DESC", null);
    }

    @Deprecated
    public Cursor getPartialMpgRecords_old(long carId) {
        // Legacy form of getPartialMpgRecords with the same cutoff.
        long firstDay = Calendar.getInstance().getTimeInMillis() - 7889529600L;
        return db.query(TB_MPG_OLD, new String[]{KEY_RECORDID, KEY_DATE, KEY_MILEAGE,
                        KEY_VOLUME, KEY_PRICE, KEY_PARTIAL}, KEY_CARID + " = " + carId + " AND "
                        + KEY_DATE + " >= " + firstDay + " AND " + KEY_PARTIAL + "!= 4", null,
                null, null, KEY_DATE + " DESC");
    }

    public Cursor getPartialMpgRecords(long carId) {
        // The cutoff is the current time in milliseconds minus the constant 7889529600; only fills
        // dated at or after it are returned, newest first and without mode 4 rows. Example: at a
        // current time of 10000000000 the cutoff is 2110470400.
        long firstDay = Calendar.getInstance().getTimeInMillis() - 7889529600L;
        return db.query(TB_FILL, new String[]{C_FILLID, C_CARID, C_DATE, C_PRICE,
                        C_VOLUME, C_MILEAGE, C_MODE, C_GASTYPE, C_NOTE}, C_CARID + " = " + carId + " AND "
                        + C_DATE + " >= " + firstDay + " AND " + C_MODE + "!= 4", null,
                null, null, C_DATE + " DESC");
    }

    @Deprecated
    public boolean removeAllMpgRecods_old(long carId) {
        // Delete MPG data
        return db.delete(TB_MPG_OLD, KEY_CARID + "=" + carId, null) > 0;
    }

    public boolean removeAllMpgRecods(long carId) {
        // Removes every fill of the car, its mode 4 row included. False also when the car simply
        // had no fills.
        return db.delete(TB_FILL, C_CARID + "=" + carId, null) > 0;
    }

    @Deprecated
    public double getPreviousMileage_old(long carId, long editDate) {
        // Legacy previous mileage; -1 when no earlier non-partial-4 row exists.
        Cursor cursor = db.query(true, TB_MPG_OLD, new String[]{KEY_MILEAGE}, KEY_CARID + "="
                + carId + " AND " + KEY_DATE + "<" + editDate + " AND "
                + KEY_PARTIAL + "!= 4", null, null, null, KEY_DATE + " DESC", null);
        double previousMileage = -1;
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
        } else {
            previousMileage = cursor.getDouble(0);
            cursor.close();
        }

        return previousMileage;
    }

    public double getPreviousMileage(long carId, long editDate) {
        // Mileage of the newest non-mode-4 fill dated strictly before editDate, so a fill dated
        // exactly editDate is never its own predecessor. Returns -1 when there is none; only the
        // first row of the fetched history is read.
        Cursor cursor = db.query(true, TB_FILL, new String[]{C_MILEAGE}, C_CARID + "="
                + carId + " AND " + C_DATE + "<" + editDate + " AND "
                + C_MODE + "!= 4", null, null, null, C_DATE + " DESC", null);
        double previousMileage = -1;
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
        } else {
            previousMileage = cursor.getDouble(0);
            cursor.close();
        }

        return previousMileage;
    }

    @Deprecated
    public MPGOld getPreviousOdometer_old(long carId, long editDate) {
        Cursor cursor = db.query(true, TB_MPG_OLD, new String[]{KEY_MILEAGE, KEY_DATE}, KEY_CARID + "="
                + carId + " AND " + KEY_DATE + "<" + editDate, null, null, null, KEY_DATE + " DESC", null);
        double previousMileage = 0;
        long previousDate = 0;
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            previousMileage = cursor.getDouble(0);
            previousDate = cursor.getLong(1);
        }
        cursor.close();
        return new MPGOld(carId, previousDate, previousMileage, 0, 0, 4);
    }

    public MPG getPreviousOdometer(long carId, long editDate) {
        // Unlike the other previous-value lookups, this one does not exclude mode 4 rows, and it
        // limits the query to one row. When nothing earlier exists, date and mileage stay 0 and an
        // MPG built with zeros, the constant 4 and empty strings is returned instead of null.
        Cursor cursor = db.query(true, TB_FILL, new String[]{C_MILEAGE, C_DATE}, C_CARID + "="
                + carId + " AND " + C_DATE + "<" + editDate, null, null, null, C_DATE + " DESC", "1");
        double previousMileage = 0;
        long previousDate = 0;
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            previousMileage = cursor.getDouble(0);
            previousDate = cursor.getLong(1);
        }
        cursor.close();
        return new MPG(carId, previousDate, 0, 0, previousMileage, 4, "", "");
    }

    @Deprecated
    public double getPreviousPrice_old(long carId, long editDate) {
        // Legacy previous price; -1 when no earlier row qualifies.
        Cursor cursor = db.query(true, TB_MPG_OLD, new String[]{KEY_PRICE}, KEY_CARID + "="
                + carId + " AND " + KEY_DATE + "<" + editDate + " AND "
                + KEY_PARTIAL + "!= 4", null, null, null, KEY_DATE + " DESC", null);
        double price = -1;
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
        } else {
            price = cursor.getDouble(0);
            cursor.close();
        }

        return price;
    }

    public double getPreviousPrice(long carId, long editDate) {
        // Price of the newest non-mode-4 fill dated before editDate; the whole earlier history is
        // fetched although only its first row is read.
        Cursor cursor = db.query(true, TB_FILL, new String[]{C_PRICE}, C_CARID + "="
                + carId + " AND " + C_DATE + "<" + editDate + " AND "
                + C_MODE + "!= 4", null, null, null, C_DATE + " DESC", null);
        double price = -1;
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
        } else {
            // -1 means no earlier fill.
            price = cursor.getDouble(0);
            cursor.close();
        }

        return price;
    }

    @Deprecated
    public double getPreviousVolume_old(long carId, long editDate) {
        // Legacy volume scan, same rules as getPreviousVolume.
        Cursor cursor = db.query(true, TB_MPG_OLD, new String[]{KEY_VOLUME}, KEY_CARID + "="
                + carId + " AND " + KEY_DATE + "<" + editDate + " AND "
                + KEY_PARTIAL + "!= 4", null, null, null, KEY_DATE + " DESC", null);
        double volume = -1;
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
        } else {
            while (!cursor.isAfterLast()) {
                volume = cursor.getDouble(0);
                if (volume > 0) {
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return volume;
    }

    public double getPreviousVolume(long carId, long editDate) {
        // Earlier non-mode-4 fills of the car, newest first, feed the scan below. Example: earlier
        // volumes 0, 12.5 and 9, read in that order, give 12.5.
        Cursor cursor = db.query(true, TB_FILL, new String[]{C_VOLUME}, C_CARID + "="
                + carId + " AND " + C_DATE + "<" + editDate + " AND "
                + C_MODE + "!= 4", null, null, null, C_DATE + " DESC", null);
        double volume = -1;
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
        } else {
            while (!cursor.isAfterLast()) {
                // Scans back from the newest earlier fill and stops at the first one whose volume
                // is above 0. If every earlier fill reads as 0, the last one
                // read (0) is returned. -1 only when no earlier fill exists.
                volume = cursor.getDouble(0);
                if (volume > 0) {
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return volume;
    }

    @Deprecated
    public double getNextMileage_old(long carId, long editDate) {
        // Legacy next mileage; -1 when no later row qualifies.
        Cursor cursor = db.query(true, TB_MPG_OLD, new String[]{KEY_MILEAGE}, KEY_CARID + "="
                + carId + " AND " + KEY_DATE + ">" + editDate + " AND "
                + KEY_PARTIAL + "!= 4", null, null, null, KEY_DATE + " ASC", null);
        double nextMileage = -1;
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
        } else {
            nextMileage = cursor.getDouble(0);
            cursor.close();
        }

        return nextMileage;
    }

    public double getNextMileage(long carId, long editDate) {
        // Mirror of getPreviousMileage: the mileage of the oldest non-mode-4 fill dated strictly
        // after editDate, found by ascending date order; -1 when none follows. Together the two
        // give the neighbouring mileages on either side of editDate.
        Cursor cursor = db.query(true, TB_FILL, new String[]{C_MILEAGE}, C_CARID + "="
                + carId + " AND " + C_DATE + ">" + editDate + " AND "
                + C_MODE + "!= 4", null, null, null, C_DATE + " ASC", null);
        double nextMileage = -1;
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
        } else {
            nextMileage = cursor.getDouble(0);
            cursor.close();
        }

        return nextMileage;
    }

    @Deprecated
    public boolean deleteMPGRecord_old(long rowId) {
        return db.delete(TB_MPG_OLD, KEY_RECORDID + "=" + rowId, null) > 0;
    }

    public boolean deleteMPGRecord(long rowId) {
        // Deletes by fillId; true when a row was removed.
        return db.delete(TB_FILL, C_FILLID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public boolean updateMPGRecord_old(long rowId, MPGOld odometer) {
        // Leaves the legacy carid column untouched, unlike updateMPGRecord.
        ContentValues updatempg = new ContentValues();
        updatempg.put(KEY_DATE, odometer.getDate());
        updatempg.put(KEY_MILEAGE, odometer.getMileage());
        updatempg.put(KEY_VOLUME, odometer.getVolume());
        updatempg.put(KEY_PARTIAL, odometer.getPartial());
        updatempg.put(KEY_PRICE, odometer.getPrice());

        return db.update(TB_MPG_OLD, updatempg, KEY_RECORDID + "=" + rowId, null) > 0;
    }

    public boolean updateMPGRecord(long rowId, MPG odometer) {
        // Rewrites every fill field, carId included, so the values in odometer can move the row to
        // another car. True when at least one row with that fillId changed.
        ContentValues updatempg = new ContentValues();
        updatempg.put(C_CARID, odometer.getCarId());
        updatempg.put(C_DATE, odometer.getDate());
        updatempg.put(C_MILEAGE, odometer.getMileage());
        updatempg.put(C_VOLUME, odometer.getVolume());
        updatempg.put(C_MODE, odometer.getMode());
        updatempg.put(C_PRICE, odometer.getPrice());
        updatempg.put(C_GASTYPE, odometer.getGasType());
        updatempg.put(C_NOTE, odometer.getNote());

        return db.update(TB_FILL, updatempg, C_FILLID + "=" + rowId, null) > 0;
    }

    @Deprecated
    public Cursor getRecordCursor_old(long rowId) {
        return db.query(TB_MPG_OLD, new String[]{KEY_DATE, KEY_MILEAGE, KEY_VOLUME, KEY_PRICE,
                KEY_PARTIAL}, KEY_RECORDID + " = " + rowId, null, null, null, null);
    }

    public Cursor getRecordCursor(long rowId) {
        // Cursor over the fill with that fillId, columns carId, date, price, volume, mileage,
        // mode, gasType, note. It is not moved to the first row, and the caller closes it.
        return db.query(TB_FILL, new String[]{C_CARID, C_DATE, C_PRICE, C_VOLUME, C_MILEAGE,
                C_MODE, C_GASTYPE, C_NOTE}, C_FILLID + " = " + rowId, null, null, null, null);
    }

    /**
     * Empties both legacy tables in one transaction, then compacts the file.
     */
    @Deprecated
    public void deleteAll_old() {
        // Clear the legacy tables
        db.beginTransaction();
        try {
            // Clear Car table
            db.delete(TB_CARS_OLD, null, null);

            // Clear MPG table
            db.delete(TB_MPG_OLD, null, null);
            // Marking success makes endTransaction commit both deletes; if either throws, the
            // finally block ends the transaction without the mark and both are rolled back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // VACUUM is issued after endTransaction because SQLite refuses it inside an open
        // transaction.
        db.execSQL("vacuum");
    }

    /**
     * Clears all six current tables as one unit; the legacy tables are left alone. Afterwards no
     * maintenance names remain, so a car added later gets its default names re-created by
     * addUpdateMItem's inserts into m_name.
     */
    public void deleteAll() {
        // Running the six deletes in one transaction means a failure in any of them leaves every
        // table as it was.
        db.beginTransaction();
        try {
            // Clear car table
            db.delete(TB_CAR, null, null);

            // Clear MPG table
            db.delete(TB_FILL, null, null);

            // Clear car note table
            db.delete(TB_CAR_NOTE, null, null);

            // Clear m name table
            db.delete(TB_M_NAME, null, null);

            // Clear m item table
            db.delete(TB_M_ITEM, null, null);

            // Clear m record table
            db.delete(TB_M_RECORD, null, null);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Same reason as in deleteAll_old: VACUUM has to run once the transaction has ended.
        db.execSQL("vacuum");
    }


}
