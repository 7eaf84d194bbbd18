/*
 * Wires the general settings screen: click handlers open AddEditCar to add a new car or edit the
 * car on the current tab, and a checkbox handler starts or stops ReminderBackupService. Editing
 * depends on the tab host held statically by CMRMainActivity, whose current tab tag is read as the
 * car id. Static getters return the stored unit, date format, gas type and currency strings, with
 * fixed defaults when nothing is stored.
 */
package com.pelterel.OilChangeSchedulePro.Menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.TabHost;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.AddEditCar;
import com.pelterel.OilChangeSchedulePro.Alarm.ReminderBackupService;
import com.pelterel.OilChangeSchedulePro.CMRMainActivity;

public class MenuGeneralSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.menu_general_settings);
        // Kept final so the anonymous listeners can use it to build intents and toasts.
        final Context context=this;
		
	//Add a car -  button
		Preference addCarButton = findPreference("addCar");
		addCarButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent().setClass(context, AddEditCar.class);
				i.putExtra("isDialog", true);
			    startActivity(i);
				return true;
			}
		});
		
	//Edit Current Car -  button
		Preference editCarButton = findPreference("editCurrentCar");
		editCarButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				
				// Relies on CMRMainActivity having set up its static tab host before this screen
				// is used, since a null host would throw on the next line.
				TabHost tabHost = CMRMainActivity.tabHost;
				int currentId = tabHost.getCurrentTab();
				String currentTab = tabHost.getCurrentTabTag();				
				// The add tab is recognised by its tag matching the add string resource, ignoring
				// case, and any other tag is expected to be a numeric car id.
				if (currentTab.equalsIgnoreCase(getString(R.string.add))){
					// Showing the same toast twice queues two displays back to back, which keeps
					// the message on screen about twice as long.
					for(int i = 0; i < 2;i++){
						Toast.makeText(context, "You are current at the tab for \"" + currentTab + "\". Please first select the tab with the car that you want to change it settings!", Toast.LENGTH_LONG).show();
					}
					
				} else {
					try {
						// For example, tag "12" gives car id 12, which is sent along with the tab
						// index. A tag that is not numeric throws here and ends in the catch
						// below.
						long carIdNumber =  Long.valueOf(currentTab);
						Intent i = new Intent().setClass(context, AddEditCar.class);
						i.putExtra("id", carIdNumber);
						i.putExtra("tabNumber", currentId);
					    startActivity(i);
						
					} catch(Exception e) {
						for(int i = 0; i < 2;i++){
							Toast.makeText(context, "Failed to open menu to change car settings. Alternatively, use the button \"Edit Car\" to change it settings!", Toast.LENGTH_LONG).show();
						}
								
					}			
					
				}
				return true;
			}
		});

		
	//background service
		CheckBoxPreference backgroundServicePref = (CheckBoxPreference) getPreferenceManager().findPreference("background_service");
		backgroundServicePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference prefs, Object newValue) {
					
					  // A stored false means the box is being ticked, so the service is started
					  // for both backup and reminders, and otherwise it is stopped. Returning true
					  // lets the new value be saved.
					  Intent intent = new Intent(context,ReminderBackupService.class);
					  intent.setAction("com.pelterel.StartupService");
						// the stored value is still the old one here
						if (!getBackgroundServiceEnabled(context)){
							intent.putExtra("isForDataBackup", "true");
							intent.putExtra("isForReminder", "true");
							context.startService(intent);			
						} else {
							context.stopService(intent);				
						}
						return true;
					}
					
		});


	}
	
	public static boolean getBackgroundServiceEnabled(Context context){
		// With no stored value this returns true, which matches the box ticked by default.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("background_service", true);
	}
	
	public static String getDistUnit(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("distUnit","mi");
	}
	
	public static String getVolumeUnit(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("volumeUnit","gal");
	}
	
	public static String getDateFormat(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("dateFormat", "MM/dd/yyyy");
	}
	
	public static String getGasType(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("gasType", "Choose");
	}
	
	public static String getCurrency(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("currency", "$");
	}
	

	
}
