/*
 * Builds a settings screen where the user enters a distance interval for each maintenance item,
 * and offers a static lookup that turns those stored intervals into integers. onCreate loads the
 * preference layout. For each item it then limits the edit box to digits, sets a dialog prompt and
 * a summary that shows the stored value with the distance unit, and attaches a change listener.
 * Each listener relaunches this activity and onPause finishes the current one, so the screen is
 * rebuilt with fresh summaries after every edit. getMaintenanceInterval reads the same preference
 * keys, with per-item fallbacks that match the summary defaults used here.
 */
package com.pelterel.OilChangeSchedulePro.Menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.method.DigitsKeyListener;

import com.pelterel.OilChangeSchedule.R;

/** Internal menu class. This is to set the distance intervals required for the
 * maintenance reminders.
 */
@Deprecated
public class MenuMaintenanceFreq extends PreferenceActivity {
	   /**
	    * Set when the activity is constructed. onCreate uses it as the preference source, and the
	    * anonymous listeners use it as the Intent's package context.
	    */
	   private Context context = this;
	   /**
	    * Unit label from the general settings, appended as plain text to every prompt and summary.
	    * It is read once per onCreate, so a unit change shows only after the screen is rebuilt.
	    */
	   private String distUnit;
	   
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);	      
	      // Must run before any findPreference call, because the keys looked up below come from
	      // this layout. A key missing from it would make findPreference return null, and the next
	      // call on it would throw.
	      addPreferencesFromResource(R.xml.menu_maintenance_freq);
	      
	      // Read before any preference is set up, because every prompt and summary below
	      // concatenates it.
	      distUnit = MenuGeneralSettings.getDistUnit(context);
	      
	      EditTextPreference editTirePref = (EditTextPreference)findPreference("TIRE_FREQ");
	      // getInstance(false, false) allows neither a sign nor a decimal point, so only unsigned
	      // whole numbers can be typed. That keeps getMaintenanceInterval's Integer.parseInt
	      // working on edited values, apart from blank or overlong entries, which it handles
	      // separately.
	      editTirePref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );
	          		  
	   	  // The sample figures in the prompt are fixed text in both units; only the trailing unit
	   	  // word follows the setting.
	   	  editTirePref.setDialogMessage("Tire rotation is typically done every 10,000mi/16,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
	   	  // The summary reads the stored string directly, with the same fallback
	   	  // getMaintenanceInterval uses for this key. On a fresh install it reads "Every 10000 "
	   	  // followed by the unit.
	   	  editTirePref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("TIRE_FREQ", "10000") + " " + distUnit);
	   	  
		  // Returning true lets the new value be saved. The summary set above is not updated in
		  // place, so the relaunched instance rebuilds it from storage.
		  editTirePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		  	      @Override
		  	      public boolean onPreferenceChange(Preference preference, Object newValue) {
		  	      		Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
		    	   		startActivity(intent);
		  	         	return true;
		  	      }
	      }
      );
		  
		  
		  // Same four-step setup as the tire item; only the key, the prompt and the fallback
		  // (15000, matching getMaintenanceInterval) differ.
		  EditTextPreference editAirFilterPref = (EditTextPreference)findPreference("AIRFILTER_FREQ");
	      editAirFilterPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );
	          		  
	      editAirFilterPref.setDialogMessage("Engine air filter is typically changed every 10,000~15,000mi/15,000~25,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
	   	  editAirFilterPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("AIRFILTER_FREQ", "15000") + " " + distUnit);
		  
	   	  editAirFilterPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	   	      @Override
	   	      public boolean onPreferenceChange(Preference preference, Object newValue) {
	   	    	  Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
	   	    	  startActivity(intent);
	   	         	return true;
	   	      }
	      }
	    	  );

		  
		  EditTextPreference editCabinAirFilterPref = (EditTextPreference)findPreference("CABINAIRFILTER_FREQ");
		  editCabinAirFilterPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

		  editCabinAirFilterPref.setDialogMessage("Cabin air filter is typically changed every 10,000~20,000mi/15,000~30,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
		  editCabinAirFilterPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("CABINAIRFILTER_FREQ", "20000") + " " + distUnit);

		  editCabinAirFilterPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		      @Override
		      public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	      Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
		    	      startActivity(intent);
		         	return true;
		      }
		    }
		  );		  
		  
		  EditTextPreference editWiperPref = (EditTextPreference)findPreference("WIPER_FREQ");
		  editWiperPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

		  editWiperPref.setDialogMessage("Windshield wiper is typically replaced every 15,000mi/25,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
		  editWiperPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("WIPER_FREQ", "15000") + " " + distUnit);

		  editWiperPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		      @Override
		      public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	      Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
		    	      startActivity(intent);
		         	return true;
		      }
		  }
		  );

			// The fallback here is 20000, the same value getMaintenanceInterval returns for
			// TRANSMISSION_FREQ when nothing is stored.
			EditTextPreference editTransmissionPref = (EditTextPreference)findPreference("TRANSMISSION_FREQ");
			editTransmissionPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );
	    		  
			editTransmissionPref.setDialogMessage("Transmission fluid is typically changed every 15,000~30,000mi/25,000~50,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
			editTransmissionPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("TRANSMISSION_FREQ", "20000") + " " + distUnit);
			
			editTransmissionPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
					startActivity(intent);
					return true;
				}
			}
			);

			// Coolant, brake fluid, spark plug and alignment all share the 30000 fallback, both
			// here and in getMaintenanceInterval.
			EditTextPreference editCoolantPref = (EditTextPreference)findPreference("COOLANT_FREQ");
			editCoolantPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

			editCoolantPref.setDialogMessage("Coolant flush is typically needed every 30,000mi/50,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
			editCoolantPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("COOLANT_FREQ", "30000") + " " + distUnit);

			editCoolantPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
					startActivity(intent);
					return true;
				}
			}
			);

			EditTextPreference editBrakeFluidPref = (EditTextPreference)findPreference("BRAKEFLUID_FREQ");
			editBrakeFluidPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

			editBrakeFluidPref.setDialogMessage("Brake fluid change is typically needed every 30,000mi/50,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
			editBrakeFluidPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("BRAKEFLUID_FREQ", "30000") + " " + distUnit);

			editBrakeFluidPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
					startActivity(intent);
					return true;
				}
			}
			);
			
			EditTextPreference editSparkPref = (EditTextPreference)findPreference("SPARK_FREQ");
			editSparkPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

			editSparkPref.setDialogMessage("Spark plug inspection/replacement is typically needed every 30,000mi/50,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
			editSparkPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("SPARK_FREQ", "30000") + " " + distUnit);

			editSparkPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
					startActivity(intent);
					return true;
				}
			}
			);

			EditTextPreference editAlignmentPref = (EditTextPreference)findPreference("ALIGNMENT_FREQ");
			editAlignmentPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

			editAlignmentPref.setDialogMessage("Wheel alignment is typically needed every 30,000mi/50,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
			editAlignmentPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("ALIGNMENT_FREQ", "30000") + " " + distUnit);

			editAlignmentPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
					startActivity(intent);
					return true;
				}
			}
			);

			// Any fallback changed in a summary must also be changed in getMaintenanceInterval, or
			// the shown interval and the computed one differ until the user saves a value.
			EditTextPreference editBrakePadPref = (EditTextPreference)findPreference("BRAKEPAD_FREQ");
			editBrakePadPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

			editBrakePadPref.setDialogMessage("Brake pads are typically changed every 50,000mi/80,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
			editBrakePadPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("BRAKEPAD_FREQ", "50000") + " " + distUnit);

			editBrakePadPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
					startActivity(intent);
					return true;
				}
			}
			);
			
			EditTextPreference editSteeringPref = (EditTextPreference)findPreference("STEERING_FREQ");
			editSteeringPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

			editSteeringPref.setDialogMessage("Power steering fluid is typically changed every 60,000mi/90,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
			editSteeringPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("STEERING_FREQ", "60000") + " " + distUnit);

			editSteeringPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
					startActivity(intent);
					return true;
				}
			}
			);

			EditTextPreference editTimingPref = (EditTextPreference)findPreference("TIMING_FREQ");
			editTimingPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

			editTimingPref.setDialogMessage("Timing belt is typically changed every 60,000mi/90,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
			editTimingPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("TIMING_FREQ", "60000") + " " + distUnit);

			editTimingPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
					startActivity(intent);
					return true;
				}
			}
			);

			// Battery has the largest fallback on this screen, 70000.
			EditTextPreference editBatteryPref = (EditTextPreference)findPreference("BATTERY_FREQ");
			editBatteryPref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

			editBatteryPref.setDialogMessage("Battery is typically changed every 70,000mi/110,000km. Please enter your prefered interval in " + distUnit + ":" + "\n");
			editBatteryPref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("BATTERY_FREQ", "70000") + " " + distUnit);

			editBatteryPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
					startActivity(intent);
					return true;
				}
			}
			);

			// The two custom items use 10000, the same value getMaintenanceInterval gives any key
			// it does not recognise.
			EditTextPreference editCustom1Pref = (EditTextPreference)findPreference("CUSTOM1_FREQ");
			editCustom1Pref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

			editCustom1Pref.setDialogMessage("This setting is generic for all cars. The time interval for each car can be individually set by clicking on the \"edit the car\" button on the top of the maintenance page.  Please enter your prefered interval in " + distUnit + " for custom maintenance item #1:" + "\n");
			editCustom1Pref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("CUSTOM1_FREQ", "10000") + " " + distUnit);

			editCustom1Pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
					startActivity(intent);
					return true;
				}
			}
			);

			EditTextPreference editCustom2Pref = (EditTextPreference)findPreference("CUSTOM2_FREQ");
			editCustom2Pref.getEditText().setKeyListener( DigitsKeyListener.getInstance(false,false) );

			editCustom2Pref.setDialogMessage("This setting is generic for all cars. The time interval for each car can be individually set by clicking on the \"edit the car\" button on the top of the maintenance page.  Please enter your prefered interval in " + distUnit + " for custom maintenance item #2:" + "\n");
			editCustom2Pref.setSummary("Every " + PreferenceManager.getDefaultSharedPreferences(context).getString("CUSTOM2_FREQ", "10000") + " " + distUnit);

			editCustom2Pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent().setClass(context, MenuMaintenanceFreq.class);
					startActivity(intent);
					return true;
				}
			}
			);

	}

	/**
	 * Finishing on every pause pairs with the listeners' relaunch. When the new instance comes to
	 * the front, this one pauses and is destroyed, so repeated edits leave one copy on the back
	 * stack rather than one per edit. It also ends the screen whenever the user leaves it for any
	 * other reason.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
	
	/*
	 * Returns the stored interval for the given key, falling back to the typical default for that item.
	 */
	public static int getMaintenanceInterval(Context context, String key) {
		// Returned unchanged when the stored string is empty or cannot be parsed, so those cases
		// yield 10000 whatever the item's own fallback is.
		int freq = 10000;
		String defaultVal = "60000";
		// Keys are matched ignoring case, so "tire_freq" also selects 10000. The stored value,
		// however, is read under the key exactly as passed.
		if (key.equalsIgnoreCase("TIRE_FREQ")) {
			defaultVal = "10000";
		}
		else if (key.equalsIgnoreCase("AIRFILTER_FREQ")) {
			defaultVal = "15000";
		}
		else if (key.equalsIgnoreCase("CABINAIRFILTER_FREQ")) {
			defaultVal = "20000";
		}
		else if (key.equalsIgnoreCase("WIPER_FREQ")) {
			defaultVal = "15000";
		}
		else if (key.equalsIgnoreCase("TRANSMISSION_FREQ")) {
			defaultVal = "20000";
		}
		else if (key.equalsIgnoreCase("COOLANT_FREQ")) {
			defaultVal = "30000";
		}
		else if (key.equalsIgnoreCase("BRAKEFLUID_FREQ")) {
			defaultVal = "30000";
		}
		else if (key.equalsIgnoreCase("SPARK_FREQ")) {
			defaultVal = "30000";
		}
		else if (key.equalsIgnoreCase("ALIGNMENT_FREQ")) {
			defaultVal = "30000";
		}
		else if (key.equalsIgnoreCase("BRAKEPAD_FREQ")) {
			defaultVal = "50000";
		}
		else if (key.equalsIgnoreCase("STEERING_FREQ")) {
			defaultVal = "60000";
		}
		else if (key.equalsIgnoreCase("TIMING_FREQ")) {
			defaultVal = "60000";
		}
		else if (key.equalsIgnoreCase("BATTERY_FREQ")) {
			defaultVal = "70000";
		}
		else if (key.equalsIgnoreCase("CUSTOM1_FREQ")) {
			defaultVal = "10000";
		}
		else if (key.equalsIgnoreCase("CUSTOM2_FREQ")) {
			defaultVal = "10000";
		}
		else {
			// Any unrecognised key falls back to 10000, the same as the two custom items.
			defaultVal = "10000";
		}
		
		// The fallback applies only when the key has never been stored. A stored empty string
		// comes back as is and is handled below.
		String freqStr = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultVal);
		// An empty entry skips parsing and leaves freq at 10000, not at the item's fallback. For
		// example, a blank BATTERY_FREQ gives 10000 rather than 70000.
		if (!freqStr.equals("")) {
			try {
				// Digits-only input can still exceed int range, for example "99999999999".
				// parseInt then throws, the catch prints the trace, and freq stays 10000.
				freq = Integer.parseInt(freqStr);
			} catch(Exception ex) {
				ex.printStackTrace();				
			}
		}
	    
		return freq;
	}	
	 
}
