/*
 * Gathers the app's records into one table of string rows and saves it as a single CSV through
 * CSV.write. Three sections are built in a fixed order: services due soon from
 * Utils.getDueDateReminderMap, then maintenance records and fill-up records read through
 * DBAdapter. Each section opens with _addSeperatorAndTitleLine, which adds banner rows and a
 * header row taken from the SC, MC or FC enum, and two empty rows separate the sections. exportCSV
 * reports through its return value: null on success, otherwise an error message in place of an
 * exception.
 */
package com.pelterel.OilChangeSchedulePro.DB;

import android.content.Context;
import android.database.Cursor;

import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CSVImportExport {

	/**
	 * Selectors for _addSeperatorAndTitleLine; any other value adds only the plain breaker row.
	 */
	private static final int M_TITLE = 0, F_TITLE = 1, S_TITLE = 2;
	private static String breaker = "*************************************************************************************";
	private static String mBreaker = "*********************************MAINTENANCE RECORDS*********************************";
	private static String fBreaker = "***********************************FILLUP RECORDS************************************";
    private static String sBreaker = "*********************************SERVICE NEEDED SOON*********************************";
	/**
	 * The header follows the declaration order of these constants, which has to match the order
	 * exportCSV adds cells to each maintenance row; FC and SC work the same way for their
	 * sections.
	 */
	public static enum MC {
		C1("date"),C2("car_name"),C3("car_make"),C4("maintenance_name"),C5("mileage"),C6("cost"),C7("memo"),C8("default_interval_month"),C9("mileage_interval"), C10("date_in_msec");

		private String c_name;
		MC (String columnName){
		      c_name=columnName;
		}
		public String getColumnName() { return c_name; }
	}
	
	public static enum FC {
		C1("date"),C2("car_name"),C3("car_make"),C4("mileage"),C5("volume"),C6("price"),C7("gas_type"),C8("note"),C9("partial_fill?"),C10("forget_last?"), C11("date_in_msec");

		private String c_name;
		FC (String columnName){
		      c_name=columnName;
		}
		public String getColumnName() { return c_name; }
	}

    public static enum SC {
        C1("car_name"),C2("service_name"),C3("days_lfet"),C4("mileage_left");

        private String c_name;
        SC (String columnName){
            c_name=columnName;
        }
        public String getColumnName() { return c_name; }
    }
	
	/**
	 * Export all data into a SINGLE CSV file
	 */
	public static String exportCSV(String filename, Context context) {
        List<List<String>> data = new ArrayList<List<String>>();
        _addSeperatorAndTitleLine(data, S_TITLE);

		DBAdapter mDbHelper = null;
		Cursor cu = null;
		try {
            // Keyed by car name, then by service name; each list holds days left at index 0 and
            // distance left at index 1, and a null entry becomes an empty cell.
            Map<String, Map<String, List<Integer>>> dueList = Utils.getDueDateReminderMap(context);
            if (!dueList.isEmpty()) {
                for (String carName: dueList.keySet()) {
                    Map<String, List<Integer>> ret = dueList.get(carName);
                    for (String serviceName: ret.keySet()) {
                        List<String> line = new ArrayList<String>();
                        List<Integer> diff = ret.get(serviceName);
                        line.add(carName);
                        line.add(serviceName);
                        if (diff.get(0) != null) {
                            line.add(diff.get(0) + "");
                        } else {
                            line.add("");
                        }
                        if (diff.get(1) != null) {
                            line.add(Utils.toFormatedInt(Utils.toDisplayDist(diff.get(1), context)));
                        } else {
                            line.add("");
                        }
                        data.add(line);
                    }
                }
            } else {
                // With nothing due, the section holds a single row with a message and the current
                // date.
                List<String> line = new ArrayList<String>();
                line.add("NO SERVICE IS DUE AS OF:");
                line.add(Utils.longToDate(System.currentTimeMillis(), context));
                data.add(line);
            }

			data.add(new ArrayList<String>());
			data.add(new ArrayList<String>());
			_addSeperatorAndTitleLine(data, M_TITLE);

			mDbHelper = new DBAdapter(context);
			mDbHelper.open();
			cu = mDbHelper.getAllMaintenanceRecord();
			// moveToFirst is false for an empty cursor, so an empty table adds no rows.
			if (cu.moveToFirst() && cu.getCount() > 0) {
				while (!cu.isAfterLast()) {
					List<String> eachRecord = new ArrayList<String>();
					// Column 0 holds the date in milliseconds; it is written formatted here and
					// again raw as the last cell, date_in_msec.
					eachRecord.add(Utils.longToDate(cu.getLong(0), context));
					eachRecord.add(cu.getString(1));
					eachRecord.add(cu.getString(2));
					eachRecord.add(cu.getString(3));
					eachRecord.add(""+Utils.toDisplayDist(cu.getDouble(4), context));
					eachRecord.add(""+cu.getDouble(5));
					eachRecord.add(cu.getString(6));
					// interval in milliseconds divided by an average month (30.4375 days)
					eachRecord.add(""+(cu.getLong(7) / 2629843200L));
					eachRecord.add(Utils.toFormatedInt(Utils.toDisplayDist(cu.getDouble(8), context)));
					eachRecord.add(""+cu.getLong(0));
					data.add(eachRecord);
					cu.moveToNext();
				}
			}
			cu.close();

			data.add(new ArrayList<String>());
			data.add(new ArrayList<String>());
			_addSeperatorAndTitleLine(data, F_TITLE);

			cu = mDbHelper.getAllMpgRecords();
			if (cu.moveToFirst() && cu.getCount() > 0) {
				while (!cu.isAfterLast()) {
					List<String> eachLine = new ArrayList<String>();
					eachLine.add(Utils.longToDate(cu.getLong(0), context));
					eachLine.add(cu.getString(1));
					eachLine.add(cu.getString(2));
					eachLine.add(""+Utils.toDisplayDist(cu.getDouble(3), context));
					eachLine.add(""+Utils.toDisplayVolume(cu.getDouble(4), context));
					eachLine.add(""+cu.getDouble(5));
					eachLine.add(cu.getString(6));
					eachLine.add(cu.getString(7));
					// Column 8 packs two flags, bit 0 for partial_fill? and bit 1 for
					// forget_last?, so 3 writes "y","y" and 2 writes "n","y".
					switch (cu.getInt(8)){
						case 0:
							eachLine.add("n");
							eachLine.add("n");
							break;
						case 1:
							eachLine.add("y");
							eachLine.add("n");
							break;
						case 2:
							eachLine.add("n");
							eachLine.add("y");
							break;
						case 3:
							eachLine.add("y");
							eachLine.add("y");
							break;
					}
                    eachLine.add(""+cu.getLong(0));
					data.add(eachLine);
					cu.moveToNext();
				}
			}
			cu.close();
			// One open DBAdapter serves both queries, so it is closed only after both cursors are
			// read.
			mDbHelper.close();
		} catch (Exception e) {
			// On failure the cursor and helper are closed and the message is returned before any
			// file is written.
			if (cu != null) cu.close();
			if (mDbHelper != null) mDbHelper.close();
			return "Failed to get data from DB. Errors: " + e.getMessage() + " " + e.getCause();
		}
				
		try {
			CSV csv = new CSV();			
			for (List line: data) {
				// Each row is copied because _addSeperatorAndTitleLine adds the same breaker list
				// object twice per section; the copy gives every CSV row its own list.
				csv.addLine(csv.getLineCount(), new ArrayList(line));
			}
			csv.write(filename);
		} catch (Exception e) {
			return "Failed to create CSV files. Errors: " + e.getMessage() + " " + e.getCause();
		}
		return null;
	}
	
	/**
	 * For a known selector this adds four rows: breaker, section banner, the same breaker again,
	 * then the enum's column names.
	 */
	private static void _addSeperatorAndTitleLine(List<List<String>> data, int mf) {
		List<String> breakerLine = new ArrayList<String>();
		breakerLine.add(breaker);
		data.add(breakerLine);
		
		List<String> typeIndicator = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();
		
		switch (mf) {
		case M_TITLE:
			typeIndicator.add(mBreaker);			
			data.add(typeIndicator);
			data.add(breakerLine);		
			
			for (MC enu : MC.values())
			{
				titles.add(enu.getColumnName());
			}
			data.add(titles);
			break;
		case F_TITLE:
			typeIndicator.add(fBreaker);
			data.add(typeIndicator);
			data.add(breakerLine);	
			
			for (FC enu : FC.values())
			{
				titles.add(enu.getColumnName());
			}
			data.add(titles);
			break;
        case S_TITLE:
            typeIndicator.add(sBreaker);
            data.add(typeIndicator);
            data.add(breakerLine);

            for (SC enu : SC.values()) { titles.add(enu.getColumnName()); }
            data.add(titles);
            break;
		}
	}
}
