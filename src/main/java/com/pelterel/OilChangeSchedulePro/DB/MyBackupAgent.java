/*
 * Android backup agent that backs up four shared-preference files and the oilChange.db database
 * through the helpers of BackupAgentHelper. onCreate registers the helpers, which the framework
 * then runs from onBackup and onRestore. Both handlers hold sDataLock while the helpers work, then
 * store a finish time in the PREF2 preferences; on any error they store a failure note instead and
 * rethrow it as IOException.
 */
package com.pelterel.OilChangeSchedulePro.DB;

import android.app.Activity;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.io.IOException;

/**
 * No longer supported. DO NOT USE THIS.
 */
@Deprecated
public class MyBackupAgent extends BackupAgentHelper {

    /**
     * Set to the agent itself in onCreate; the backup and restore handlers open preferences
     * through it.
     */
    private Context context = null;

	static final String PREFS_BACKUP_KEY = "prefs";
	static final String FILES_BACKUP_KEY = "dbfile";
	/**
	 * FileBackupHelper resolves names against the app's files directory, so the ../ prefix reaches
	 * the sibling databases directory.
	 */
	static final String DB_FILE = "../databases/oilChange.db";

    private String PREF1 = "_preferences";
	static final String PREF2 = "com.pelterel.OilChangeSchedulePro.DB.ManageData";
	static final String PREF3 = "com.pelterel.OilChangeSchedulePro.Email.EmailBackUp";
	static final String PREF4 = "com.pelterel.OilChangeSchedulePro.OilChangeSchedule";

    /**
     * Public and static so any code in the process can synchronize on this object and keep its own
     * writes from overlapping a backup or restore.
     */
    public static final Object sDataLock = new Object();

    @Override
    public void onCreate() {
        context = this;
        String packageName = this.getPackageName();
        // The default preferences file is named after the package plus "_preferences", so the
        // package name is put in front only once it is known in onCreate.
        PREF1 = packageName + PREF1;
		SharedPreferencesBackupHelper prefhelper = new SharedPreferencesBackupHelper(this, PREF1, PREF2, PREF3, PREF4);
		// The key prefixes each entity in the backup data, and on restore each entity is handed to
		// the helper registered under its prefix.
		addHelper(PREFS_BACKUP_KEY, prefhelper);
		FileBackupHelper dbhelper = new FileBackupHelper(this, DB_FILE);
		addHelper(FILES_BACKUP_KEY, dbhelper);
	}

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,ParcelFileDescriptor newState) throws IOException {
        try {
            synchronized (sDataLock) {
                super.onBackup(oldState, data, newState);
                SharedPreferences prefs = context.getSharedPreferences(PREF2, Activity.MODE_PRIVATE);
                // Records the finish time, formatted by Utils.df, under
                // lastScheduledManualCloudBackUp.
                prefs.edit().putString("lastScheduledManualCloudBackUp", Utils.df.format(System.currentTimeMillis()) + " (finished)").apply();
                Log.d("backup", "Finishing backup on: " + System.currentTimeMillis());
            }
        } catch (Exception e) {
            //maybe because Android version is old
            SharedPreferences prefs = context.getSharedPreferences(PREF2, Activity.MODE_PRIVATE);
            prefs.edit().putString("lastScheduledManualCloudBackUp", "Not Supported in Old Android").apply();
            Log.e("backup", "Failed to backup on: " + System.currentTimeMillis());
            // The failure note is saved before rethrowing, and wrapping in IOException fits the
            // method's declared throws clause.
            throw new IOException(e);
        }
	}

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        try {
            synchronized (sDataLock) {
                super.onRestore(data, appVersionCode, newState);
                Log.d("backup", "Finishing restore on: " + System.currentTimeMillis());
                SharedPreferences prefs = context.getSharedPreferences(PREF2, Activity.MODE_PRIVATE);
                // Records the restore time under lastAutoCloudRestore, only after the helpers have
                // finished without an error.
                prefs.edit().putString("lastAutoCloudRestore", Utils.df.format(System.currentTimeMillis())).apply();
            }
        } catch (Exception e) {
            Log.e("backup", "Failed to restore on: " + System.currentTimeMillis());
            e.printStackTrace();
            SharedPreferences prefs = context.getSharedPreferences(PREF2, Activity.MODE_PRIVATE);
            prefs.edit().putString("lastAutoCloudRestore", "Not Supported in Old Android").apply();
            throw new IOException(e);
        }
    }

}
