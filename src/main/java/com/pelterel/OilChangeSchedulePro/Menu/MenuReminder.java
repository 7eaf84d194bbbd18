/*
 * Builds the reminder settings screen: one checkbox for each maintenance name read from the
 * database, plus a frequency preference whose change restarts the reminder service when background
 * services are enabled. Each checkbox is keyed by its name, and isReminderShown reads that same
 * key back.
 */
package com.pelterel.OilChangeSchedulePro.Menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.Alarm.ReminderBackupService;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;

import java.util.List;

/** Internal menu class. 
 * Restarts the reminder service when the frequency is changed.
 */
public class MenuReminder extends PreferenceActivity {
	private Context context;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      context = this;

      addPreferencesFromResource(R.xml.menu_reminder);

      // The layout must define this category, because the database-driven checkboxes are added
      // into it.
      PreferenceCategory pc = (PreferenceCategory)findPreference("showReminderSettings");

      DBAdapter db = new DBAdapter(this);

      // get a list of global reminders
      db.open();
      // Names are read once and the connection is closed before the UI is built, so nothing below
      // touches the database.
      List<String> mNames = db.getAllMName();
      db.close();

      for ( final String name : mNames ) {

    	  final CheckBoxPreference reminder = new CheckBoxPreference(this);
    	  // Keying by name ties this box to isReminderShown(name), whose default of true matches
    	  // the checked state set below. Two equal names would share one stored flag.
    	  reminder.setKey(name);
    	  reminder.setTitle(name);
    	  reminder.setSummary("Checked: show " + name.toLowerCase() +" reminder in status bar; unchecked: no reminder.");
    	  reminder.setChecked(true);

    	  pc.addPreference(reminder);
      }

      Preference reminderFreq = findPreference("reminderFreq");
      reminderFreq.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    	  @Override 
    	  public boolean onPreferenceChange(Preference preference, Object newValue) {
             // The service is started only when the general setting allows it. The extras are
             // passed as the strings "false" and "true", not as booleans.
             if (true == MenuGeneralSettings.getBackgroundServiceEnabled(context)) {
            	 Intent in = new Intent(context, ReminderBackupService.class);
            	 in.setAction("com.pelterel.StartupService");
            	 in.putExtra("isForDataBackup","false");
            	 in.putExtra("isForReminder","true");
            	 context.startService(in);
            	 Toast.makeText(context, "Succesfully changed the reminer frequency!", Toast.LENGTH_LONG).show();
             }
             else {
            	 // give the user a hint
            	 Toast.makeText(context, 
            			 "Background service required is disabled. Please go to Menu-> General Settings-> Background Services to enable it!", Toast.LENGTH_LONG).show();
            	 Toast.makeText(context, 
            			 "Background service required is disabled. Please go to Menu-> General Settings-> Background Services to enable it!", Toast.LENGTH_LONG).show();
             }

             // Returns true on both branches, so the new frequency is stored even when the
             // background service is disabled.
             return true;
    	  }
      });

   }

   /**
    * Return the reminder frequency
    * @param context - the context of the activity
    * @return the preferred freq
    */
   public static String getReminderFreq(Context context) {
	   // Returns "freq", the daily choice, when nothing has been stored.
	   return PreferenceManager.getDefaultSharedPreferences(context).getString("reminderFreq", "freq");
   }

   /**
    * mName is the same string used as the checkbox key in onCreate. An item with no stored choice
    * counts as shown.
    */
   public static boolean isReminderShown(String mName, Context context) {
	   return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(mName, true);
   }
}
