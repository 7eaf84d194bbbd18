/*
 * Offers backup, restore and clearing of one database file whose name and export directory come
 * from subclasses. onCreate shows the last backup time, read from the export file's modification
 * time. It then wires three buttons, each asking for confirmation before starting its task. Export
 * finishes this activity when done, while import and clear start the main activity through
 * CommonUtils once their task completes. The activity also finishes itself whenever it is
 * restarted.
 */
package com.pelterel.commonactivity.backuprestore;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.commonlib.R;
import com.pelterel.lib.utils.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;

public abstract class ManageDataBase extends Activity {
	
	private Button exportDbToSdButton;
	private Button importDbFromSdButton;
	private Button clearDbButton;
	
	private TextView backupTimeTV;
	private TextView helpTV;

	protected abstract String getDBFileName();
	protected abstract String getExportDirName();
	/**
	 * Return a positive drawable id to put an icon on the three confirmation dialogs; the default
	 * -1 leaves them without one.
	 */
	protected int getIconId(){
		return -1;
	}
    
	/**
	 * onRestart runs when a stopped activity comes back, so returning to this screen closes it
	 * instead of showing it again.
	 */
	@Override
    public void onRestart() {
    	super.onRestart();
    	finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reusable_managedata);     
        
        setTitleColor(Color.rgb(0, 255, 255));              	

       

    	backupTimeTV = (TextView) findViewById(R.id.backupTimeTV);
    	// Built the same way the tasks build it: external storage root, "/", export directory,
    	// "/", database file name.
    	final String exportFilePath = BaseDatabaseTask.getBackupDataPath(getExportDirName())
    			+ "/" + getDBFileName();

		final File backup = new File( exportFilePath );
		// Gives the anonymous listeners the activity as their context and task owner.
		final ManageDataBase act = this;
		// Only an existing, readable regular file counts as a backup; anything else shows the
		// no-backup text.
		if(backup.exists() && backup.isFile() && backup.canRead()){
			// The time is formatted month/day/year with a 24-hour clock, in the device's default
			// time zone.
			backupTimeTV.setText(
				String.format(getString(R.string.last_backup_time),
				new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(backup.lastModified()))
			);
		}else{
			backupTimeTV.setText(R.string.no_backup);
		}
		
		helpTV= (TextView)findViewById(R.id.helpTV);
        helpTV.setText(String.format(getString(R.string.database_help),exportFilePath));
        
        exportDbToSdButton = (Button) findViewById(R.id.exportdbtosdbutton);
        exportDbToSdButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Builder dialogBuilder = CommonUtils.getDialogBuilder(act);
	    		// getIconId is called twice here, so an override should return the same id each
	    		// time.
	    		if(getIconId()>0)
	    			dialogBuilder.setIcon(getIconId());
	    		dialogBuilder.setTitle(act.getString(R.string.backup_title))
	    		.setMessage(String.format(act.getString(R.string.backup_confirm_msg),exportFilePath))
	    		.setPositiveButton(act.getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) { 
						// External storage is checked when the user confirms, not when the screen
						// opens. Without it, only a toast appears and no task starts.
						if(CommonUtils.isExternalStorageAvail()){
							// The screen closes once the task has dismissed its progress dialog.
							new ExportDatabaseTask(act,getExportDirName(),getDBFileName()) {
								@Override
								protected void onPostExecute(final String success) {
									super.onPostExecute(success);
									act.finish();
								}
							}.execute();
						} else {
	                		Toast.makeText(act,act.getString(R.string.no_external_storage),
	                				Toast.LENGTH_LONG).show();
	                	}
						
					}
				}).setNegativeButton(act.getString(R.string.not_now), new DialogInterface.OnClickListener() {
		    		// The not-now buttons only close the dialog.
		    		public void onClick(DialogInterface dialog, int id) {

		    		}
	    		}).show();									
			}});
      
        importDbFromSdButton = (Button) findViewById(R.id.importdbfromsdbutton);
        importDbFromSdButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Builder dialogBuilder = CommonUtils.getDialogBuilder(act);
	    		if(getIconId()>0)
	    			dialogBuilder.setIcon(getIconId());
	    		dialogBuilder.setTitle(act.getString(R.string.import_title))
	    		.setMessage(String.format(act.getString(R.string.import_confirm_msg),exportFilePath))
	    		.setPositiveButton(act.getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						// Same storage check as export; the restore task runs only when storage is
						// available.
						if(CommonUtils.isExternalStorageAvail()){
	                		
	                		// The main activity opens the database only once the copy is done.
	                		new ImportDatabaseTask(act,getExportDirName(),getDBFileName()) {
	                			@Override
	                			protected void onPostExecute(final String success) {
	                				super.onPostExecute(success);
	                				// Runs whether the import succeeded or failed, after the
	                				// result toast has been shown.
	                				CommonUtils.startMainActivity(act);
	                			}
	                		}.execute();
	                		
	                	} else {
	                		Toast.makeText(act,act.getString(R.string.no_external_storage),
	                				Toast.LENGTH_LONG).show();
	                	}						
					}
				}).setNegativeButton(act.getString(R.string.not_now), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    		}
	    		}).show();									
			}});

        
        clearDbButton = (Button) findViewById(R.id.cleardbutton);
        clearDbButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				
				Builder dialogBuilder = CommonUtils.getDialogBuilder(act);
	    		if(getIconId()>0)
	    			dialogBuilder.setIcon(getIconId());
	    		dialogBuilder.setTitle(act.getString(R.string.delete_all_from_db))
	    		.setMessage(String.format(act.getString(R.string.delete_confirm_msg)))
	    		.setPositiveButton(act.getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					// No external storage check is made here. DeleteDatabaseTask still copies to
					// the export directory first; if that copy throws, the database is kept and
					// the fail toast shows.
					public void onClick(DialogInterface dialog, int id) {						
	                		// The main activity opens the database only once it is replaced.
	                		new DeleteDatabaseTask(act,getExportDirName(),getDBFileName()) {
	                			@Override
	                			protected void onPostExecute(final String success) {
	                				super.onPostExecute(success);
	                				// As with import, the main activity starts whatever the task's
	                				// result was.
	                				CommonUtils.startMainActivity(act);
	                			}
	                		}.execute();
	                	
					}
				}).setNegativeButton(act.getString(R.string.not_now), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    			
		    		}
	    		}).show();									
			}});
    }
}
