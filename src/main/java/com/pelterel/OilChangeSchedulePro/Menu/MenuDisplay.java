/*
 * Shows the display settings as a preference screen, and gives the rest of the app static getters
 * for the choices stored there. onCreate loads the XML layout and then adds checkboxes at runtime:
 * one for the add-car tab, one for the note, and one for each maintenance name read from the
 * database. Every checkbox saves under its key in the default shared preferences. As a result,
 * getShowMaintenance, called with the same name, reads the value this screen wrote, and a key that
 * is absent reads as true, meaning shown.
 */
package com.pelterel.OilChangeSchedulePro.Menu;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;

import java.util.List;

public class MenuDisplay extends PreferenceActivity {

	//Display settings - date and/or mileage
	public static final int BOTH_DATE_MILEAGE = 1;
	public static final int ONLY_DATE = 2;
	public static final int ONLY_MILEAGE = 3;

	
	//Display settings - maintenance table order
	public static final int ORDER_1_MC = 1;
	public static final int ORDER_2_MCA = 2;
	public static final int ORDER_3_MF = 3;
	public static final int ORDER_4_MA = 4;
	public static final int ORDER_5_A = 5;
	public static final int ORDER_6_F = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.menu_display);
		
		// housekeeping, get customised maintenance item names
			PreferenceCategory displaySection = (PreferenceCategory) findPreference("displaySection");
			// Both categories must exist in the loaded XML. findPreference returns null for a
			// missing key, and adding a checkbox to a null category would throw.
			PreferenceCategory displayMaintenance = (PreferenceCategory) findPreference("displayMaintenance");
	 		
		//Fetch all maintenance names
			DBAdapter db = new DBAdapter(this);
			// The adapter is closed straight after the names are read, because the loop below only
			// needs the returned list.
			db.open();
			List<String> mName = db.getAllMName();
			db.close();
		//Create preference check box for add car tabs
			CheckBoxPreference prefAdd = new CheckBoxPreference(this);
		 	// The key "Add" is the one getShowAdd reads, while the title and summary are only
		 	// display text.
		 	prefAdd.setKey("Add");
		 	prefAdd.setTitle("'Add a Car' Tab");
		 	prefAdd.setSummary("Uncheck the box if you want to hide \"add a car\" tab on top left when you have more than two cars. You can still add a car through the menu.");
		 	prefAdd.setChecked(true);
		 	displaySection.addPreference(prefAdd);  
		 	
		//Create preference check box for note
		 	CheckBoxPreference prefNote = new CheckBoxPreference(this);
		 	// Stored under "Note", and preference keys are case-sensitive, so reading it back
		 	// needs exactly that spelling.
		 	prefNote.setKey("Note");
		 	prefNote.setTitle("NOTE");
		 	prefNote.setSummary("Uncheck Note checkbox if you want to COMPLETELY hide it.");
		 	prefNote.setChecked(true);
		 	displaySection.addPreference(prefNote);  
		 	
				// Each database name becomes its own key, so a renamed item gets a new entry that
				// reads as shown until changed. An empty list leaves the maintenance category
				// empty. Only the title is upper-cased: for example, "oil" is stored under key
				// "oil" and displayed as "OIL".
				for (String name : mName) {
					CheckBoxPreference pref = new CheckBoxPreference(this);
					pref.setKey(name);
					pref.setTitle(name.toUpperCase());
					pref.setSummary("Uncheck " + name + " checkbox if you want to COMPLETELY hide it.");
					pref.setChecked(true);
					displayMaintenance.addPreference(pref);
				}
	 	
		
	}
	

	
	// static methods during runtime

	public static int getOrder(Context context){
		// The order is kept as a string, so it is parsed here, and "4" gives ORDER_4_MA. Text that
		// is not a whole number falls back to ORDER_1_MC, while any number that parses is returned
		// unchanged.
		String type = PreferenceManager.getDefaultSharedPreferences(context).getString("displayOrder","1");
		try {
			return Integer.valueOf(type);
		} catch (Exception e) {
			return ORDER_1_MC;
		}
	}	
	
	
	public static int getDateOrMileage(Context context){
		// Parses the same way as getOrder: "2" gives ONLY_DATE, and text that is not a whole
		// number gives BOTH_DATE_MILEAGE.
		String type = PreferenceManager.getDefaultSharedPreferences(context).getString("timeOrMileage","1");
		try {
			return Integer.valueOf(type);
		} catch (Exception e) {
			return BOTH_DATE_MILEAGE;
		}
	}

	/**
	 * Reads the checkbox created with key "Add" in onCreate, which stays true until the user
	 * unticks it.
	 */
	public static boolean getShowAdd(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Add", true);
	}
	
	/**
	 * name must be the exact string used as a checkbox key in onCreate, meaning a database
	 * maintenance name or "Note", and a name never stored reads as true.
	 */
	public static boolean getShowMaintenance(String name, Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name, true);
	}

	
	/**
	 * Each deprecated getter reads one fixed key with default true. They share storage with
	 * getShowMaintenance only where a database name matches that key exactly, including case.
	 */
	@Deprecated 
	public static boolean getDisplayTireRotation(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tireRotation", true);
	}
	@Deprecated 
	public static boolean getDisplayAirFilter(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("airFilter", true);
	}
	@Deprecated 
	public static boolean getDisplayCabinAirFilter(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("cabinAirFilter", true);
	}
	@Deprecated 
	public static boolean getDisplayInspection(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("inspection", true);
	}
	@Deprecated 
	public static boolean getDisplayWIPER(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WIPER", true);
	}
	@Deprecated 
	public static boolean getDisplayTRANSMISSION(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("TRANSMISSION", true);
	}
	@Deprecated 
	public static boolean getDisplayCOOLANT(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COOLANT", true);
	}
	@Deprecated 
	public static boolean getDisplayBRAKEFLUID(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("BRAKEFLUID", true);
	}
	@Deprecated 
	public static boolean getDisplaySPARK(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SPARK", true);
	}
	@Deprecated 
	public static boolean getDisplayALIGNMENT(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ALIGNMENT", true);
	}
	@Deprecated 
	public static boolean getDisplayBRAKEPAD(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("BRAKEPAD", true);
	}
	@Deprecated 
	public static boolean getDisplaySTEERING(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("STEERING", true);
	}
	@Deprecated 
	public static boolean getDisplayTIMING(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("TIMING", true);
	}
	@Deprecated 
	public static boolean getDisplayBATTERY(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("BATTERY", true);
	}
	@Deprecated 
	public static boolean getDisplayCUSTOM1(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CUSTOM1", true);
	}
	@Deprecated 
	public static boolean getDisplayCUSTOM2(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CUSTOM2", true);
	}
	@Deprecated 
	public static boolean getDisplayNOTE(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NOTE", true);
	}
	


}
