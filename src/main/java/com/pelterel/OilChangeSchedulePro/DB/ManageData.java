/*
 * Drives the data management screen. It shows when and where backups, imports, CSV exports, emails
 * and cloud requests last happened, and it starts each of those actions. Every timestamp and
 * location is kept in one private SharedPreferences file named after this class: the tasks write
 * to it and _updateBackUpInfo copies it into the labels. The static pathToUse is refreshed from
 * FileUtil.getBackupPath each time the screen resumes, and the export, CSV and import tasks work
 * in that folder. The spinner turns positions into a backup interval in days and passes each
 * change to ReminderBackupService.
 */
package com.pelterel.OilChangeSchedulePro.DB;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.Alarm.ReminderBackupService;
import com.pelterel.OilChangeSchedulePro.CMRMainActivity;
import com.pelterel.OilChangeSchedulePro.Email.EmailBackUp;
import com.pelterel.OilChangeSchedulePro.FileChooser.FileDialogWithDirectories;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.utils.utils.FileUtil;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;
import com.pelterel.lib.utils.BaseFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Screen activity whose buttons start long file work through AsyncTask subclasses. Each task shows
 * a ProgressDialog, reports its result as one of the Integer codes below, and most of them refresh
 * the labels when they finish.
 */
public class ManageData extends Activity {

	/**
	 * Set to this activity in onCreate; the click listeners and tasks use it to reach
	 * SharedPreferences and to start other components.
	 */
	private Context context;

	/**
	 * Labels filled from the preference keys of the same meaning; a label keeps its layout text
	 * until its key holds a non-empty value.
	 */
	private TextView lastBackUpTV;
	private TextView lastBackUpLocTV;
	private TextView lastImportTV;
	private TextView lastBackUpCsvTV;
	private TextView lastBackUpLocCsvTV;
	private TextView lastAutoBackupDateTV;
	private TextView nextAutoBackupDateTV;
	private TextView lastEmailBackUpTV;
	private TextView lastManualCloudScheduleTV;
	private TextView lastCloudRestoreTV;

	/**
	 * Hidden once the backup folder is known to be readable and writable; nothing on this screen
	 * makes it visible again.
	 */
	private TextView directoryWarnTV;
	
	private Spinner backupFreqSpinner;
	
    private Button exportDbToSdButton;
    private Button importDbFromSdButton;
    private Button clearDbButton;
    private Button manualSaveOnCloudbutton;

    private Button emailBackUpButton;
    private Button exportCsvButton;
    
    private Button directoryButton;
    
	/**
	 * Request code for the directory chooser; onActivityResult acts only on this code together
	 * with RESULT_OK.
	 */
	private static final int SELECT_FILE = 0;

	/**
	 * Result codes returned by the tasks' doInBackground. onPostExecute compares them with equals,
	 * so a task result is matched by value and not by object identity.
	 */
	public static final Integer SUCCESS_EXTERNAL_SD = 0;

	private static final Integer SUCCESS_NOT_SURE_EXTERNAL_SD = 1;

	private static final Integer SUCESS_INTERNAL = 2;

	private static final Integer FAIL = 3;

	/**
	 * Static, so it is shared by every instance and by background callers of backupDataOnSD. It
	 * stays null until a screen resumes, and in that case backupDataOnSD falls back to
	 * FileUtil.getBackupPath.
	 */
	private static String pathToUse = null;
	
	/**
	 * Interval in days that the screen treats as current. It is loaded from the "backupFreq"
	 * preference in onCreate and changes only when a new selection is accepted.
	 */
	int backupFreq = 3;
		
	/**
	 * Pattern used for every timestamp written here. KK is the 0-11 hour, so half past noon is
	 * shown as "00:30 PM".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"EEE, MMM. dd yyyy, KK:mm a");
	
	/**
	 * Whenever the activity comes back after being stopped, it closes itself right away instead of
	 * showing again.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		finish();
	}

	
	/**
	 * Phase: onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so the labels pick up whatever the tasks or other components last
		// saved.
		_updateBackUpInfo();
	}

	/**
	 * The chooser returns the picked folder in the RESULT_PATH extra. A non-empty path is saved as
	 * the custom backup path, and onResume then reads it back through FileUtil.getBackupPath.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_FILE && resultCode == RESULT_OK) {
			// Null when the result Intent has no extras, and that case is skipped by the empty
			// check.
			String path = getDirectoryFromExtra(data);
			if (!Utils.isEmptyString(path)) {
				FileUtil.setCustomPathFromSavedPreference(context, path);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Phase: onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
        // Refreshes pathToUse and the button label, so a folder picked in the chooser is in effect
        // before the user can tap any task button.
        setDirectoryButtonPath();
	}

	/**
	 * Each key is read from the same preferences file, and a label changes only when its value is
	 * non-empty. A key that was never written therefore leaves the layout text in place, and a
	 * stored "failed" is shown as is.
	 */
	private void _updateBackUpInfo() {
		String lastBackUp = context.getSharedPreferences(
				ManageData.class.getName(), Context.MODE_PRIVATE).getString(
				"lastBackUp", "");
		// Empty and null are treated alike: in both cases the label is left as it is.
		if (lastBackUp != null && !lastBackUp.equals("")) {
			lastBackUpTV.setText(lastBackUp);
		}

		String lastBackUpLoc = context.getSharedPreferences(
				ManageData.class.getName(), Context.MODE_PRIVATE).getString(
				"lastBackUpLoc", "");
		if (lastBackUpLoc != null && !lastBackUpLoc.equals("")) {
			lastBackUpLocTV.setText(lastBackUpLoc);
		}

		String lastImport = context.getSharedPreferences(
				ManageData.class.getName(), Context.MODE_PRIVATE).getString(
				"lastImport", "");
		if (lastImport != null && !lastImport.equals("")) {
			lastImportTV.setText(lastImport);
		}

		String lastBackUpCsv = context.getSharedPreferences(
				ManageData.class.getName(), Context.MODE_PRIVATE).getString(
				"lastBackUpCsv", "");
		if (lastBackUpCsv != null && !lastBackUpCsv.equals("")) {
			lastBackUpCsvTV.setText(lastBackUpCsv);
		}

		String lastBackUpLocCsv = context.getSharedPreferences(
				ManageData.class.getName(), Context.MODE_PRIVATE).getString(
				"lastBackUpLocCsv", "");
		if (lastBackUpLocCsv != null && !lastBackUpLocCsv.equals("")) {
			lastBackUpLocCsvTV.setText(lastBackUpLocCsv);
		}

		String lastEmailBackUp = context.getSharedPreferences(
				ManageData.class.getName(), Context.MODE_PRIVATE).getString(
				"lastEmailBackUp", "");
		if (lastEmailBackUp != null && !lastEmailBackUp.equals("")) {
			lastEmailBackUpTV.setText(lastEmailBackUp);
		}
		
		String lastScheduledManualCloudBackUp = context.getSharedPreferences(
				ManageData.class.getName(), Context.MODE_PRIVATE).getString(
				"lastScheduledManualCloudBackUp", "");
		if (lastScheduledManualCloudBackUp != null && !lastScheduledManualCloudBackUp.equals("")) {
			lastManualCloudScheduleTV.setText(lastScheduledManualCloudBackUp);
		}
		
		String lastAutoCloudRestore = context.getSharedPreferences(
				ManageData.class.getName(), Context.MODE_PRIVATE).getString(
				"lastAutoCloudRestore", "");
		if (lastAutoCloudRestore != null && !lastAutoCloudRestore.equals("")) {
			lastCloudRestoreTV.setText(lastAutoCloudRestore);
		}
		
		String lastAutoBackUp = context.getSharedPreferences(
				ManageData.class.getName(), Context.MODE_PRIVATE).getString(
				"lastAutoBackUp", "");
		if (lastAutoBackUp != null && !lastAutoBackUp.equals("")) {
			lastAutoBackupDateTV.setText(lastAutoBackUp);
		}

		String nextAutoBackUp = context.getSharedPreferences(
				ManageData.class.getName(), Context.MODE_PRIVATE).getString(
				"nextAutoBackUp", "");
		if (nextAutoBackUp != null && !nextAutoBackUp.equals("")) {
			nextAutoBackupDateTV.setText(nextAutoBackUp);
		}
	}

	
	/**
	 * Binds every view, wires each button to its confirmation dialog or task, and restores the
	 * saved backup interval into the spinner before its listener is attached.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.managedata);
		// Has to come before the listeners and tasks run, because they all reach preferences
		// through this field.
		context = this;
		lastBackUpTV = (TextView) findViewById(R.id.lastBackupTV);
		lastBackUpLocTV = (TextView) findViewById(R.id.backupLocationTV);
		lastImportTV = (TextView) findViewById(R.id.lastImportTV);
		lastBackUpCsvTV = (TextView) findViewById(R.id.lastBackupCsvTV);
		lastBackUpLocCsvTV = (TextView) findViewById(R.id.backupLocationCsvTV);
		lastEmailBackUpTV = (TextView) findViewById(R.id.lastEmailBackUpTV);
		lastManualCloudScheduleTV = (TextView) findViewById(R.id.lastManualCloudScheduleTV);
		lastAutoBackupDateTV = (TextView) findViewById(R.id.lastAutoBackupDateTV);
		nextAutoBackupDateTV = (TextView) findViewById(R.id.nextAutoBackupDateTV);
		lastCloudRestoreTV = (TextView) findViewById(R.id.lastCloudRestoreTV);

		directoryWarnTV = (TextView) findViewById(R.id.dirctory_warn_msg);
		
        directoryButton = (Button) findViewById(R.id.directory_button);
        // Opens the folder chooser in directory mode. The folder now shown on the button becomes
        // the start location, but only when that text is non-empty.
        directoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent target = new Intent().setClass(context,
                        FileDialogWithDirectories.class);
                target.putExtra("CAN_SELECT_DIR",
                        true);
                // The button text mirrors pathToUse, because setDirectoryButtonPath writes the
                // same path to both.
                String path = directoryButton.getText().toString();
                if (!Utils.isEmptyString(path)) {
                    target.putExtra("START_PATH", path);
                }
                startActivityForResult(target, SELECT_FILE);
            }
        });

        /* the manual backup on cloud button */
        manualSaveOnCloudbutton = (Button) findViewById(R.id.manualSaveOnCloudbutton);
        // Sends a cloud backup request only for paid users. Utils.requestCloudBackup returns false
        // when the request can't be made, and that case gets the failure toast.
        manualSaveOnCloudbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CMRMainActivity.IS_PAID) {
                    boolean res = Utils.requestCloudBackup(context);
                    if (res)
                    {
                        Toast.makeText(ManageData.this,
                                "The backup request is received. The database and preferences will be upload " +
                                "to Google server for backup when resource is available!",
                        Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(ManageData.this,
                                "The backup on cloud failed! It only works on Android 2.2 or higher.",
                                Toast.LENGTH_LONG).show();
                        Toast.makeText(ManageData.this,
                                "The backup on cloud failed! It only works on Android 2.2 or higher.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(
                            ManageData.this,
                            "Please upgrade to PRO to unlock the full access to cloud backup!",
                            Toast.LENGTH_LONG).show();
                    Toast.makeText(
                            ManageData.this,
                            "Please upgrade to PRO to unlock the full access to cloud backup!",
                            Toast.LENGTH_LONG).show();
                }
            }

        });
		
        // Right now we only support pro users to send csv
        emailBackUpButton = (Button) findViewById(R.id.emailbackup);
        // Paid only. Starts the email screen with the last CSV export location, and records the
        // time of sending as soon as that screen is started.
        emailBackUpButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (CMRMainActivity.IS_PAID) {
					Intent intent = new Intent(context, EmailBackUp.class);
					// Empty when no CSV export has succeeded yet, and the email screen receives it
					// as is.
					String lastBackupPath = context.getSharedPreferences(
							ManageData.class.getName(), Context.MODE_PRIVATE)
							.getString("lastBackUpLocCsv", "");
					intent.putExtra("path", lastBackupPath);
					startActivity(intent);
					context.getSharedPreferences(ManageData.class.getName(),
							Context.MODE_PRIVATE).edit().putString(
							"lastEmailBackUp",
							dateFormat.format(System.currentTimeMillis()))
							.apply();

				} else {
					Toast.makeText(
							ManageData.this,
							"Emailing CSV is only available in the PRO version!",
							Toast.LENGTH_LONG).show();
					Toast
							.makeText(ManageData.this,
									"Emailing CSV is only available in the PRO version!",
									Toast.LENGTH_LONG).show();

				}
			}
		});

        exportDbToSdButton = (Button) findViewById(R.id.exportdbtosdbutton);
        // Asks for confirmation first, because the export replaces any existing backup file in the
        // chosen folder.
        exportDbToSdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ManageData.this)
						.setMessage(
								"Are you sure (this will overwrite any existing backup data)?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The copy runs off the UI thread; ExportDatabaseTask refreshes
								// the labels when it finishes.
								new ExportDatabaseTask().execute();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});

		importDbFromSdButton = (Button) findViewById(R.id.importdbfromsdbutton);
		// Paid only. After confirmation it runs an ImportDatabaseTask whose onPostExecute is
		// extended to open the main screen.
		importDbFromSdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (CMRMainActivity.IS_PAID) {
					new AlertDialog.Builder(ManageData.this)
							.setMessage(
									"Are you sure (this will overwrite the existing data)?")
							.setPositiveButton(
									"Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The import runs asynchronously, so the main screen
											// is started once the import has finished.
											new ImportDatabaseTask() {
												// Calling super first shows the result toasts, and
												// then the main screen is started whether the import
												// succeeded or failed.
												@Override
												protected void onPostExecute(final Integer result) {
													super.onPostExecute(result);
													startActivity(new Intent(
															ManageData.this,
															CMRMainActivity.class));
												}
											}.execute();
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else {
					Toast.makeText(ManageData.this,
							"Database import is only available in the PRO version!",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Confirms and then runs the CSV export, which writes into pathToUse only.
		exportCsvButton = (Button) findViewById(R.id.exportdbtosdcsvbutton);
		exportCsvButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ManageData.this)
						.setMessage(
								"Are you sure (this will overwrite the previous CSV backup file)?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new ExportDatabaseCSVTask().execute();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});

		// Confirms and then deletes all rows through DBAdapter on the UI thread.
		clearDbButton = (Button) findViewById(R.id.cleardbutton);
		clearDbButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ManageData.this)
						.setMessage(
								"Are you sure (this will delete all data, including both maintenance and MPG data)?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										DBAdapter db;
										// Clear all data from the database
										db = new DBAdapter(ManageData.this);
										// The connection is opened before the try block, so an
										// exception from open itself is not caught by the handler
										// below.
										db.open();
										// A failure in deleteAll is shown as a toast and not
										// rethrown, so the steps after the catch still run.
										try {
											db.deleteAll();
										} catch (Exception e) {
											Toast.makeText(ManageData.this,
													"Deletion failed - " + e.getMessage(),
													Toast.LENGTH_LONG).show();
											Toast.makeText(ManageData.this,
													"Deletion failed - " + e.getMessage(),
													Toast.LENGTH_LONG).show();
										}

										// Reached on both success and failure, so the adapter is
										// always closed once deleteAll has been attempted.
										db.close();
										// The main screen and the "Data deleted." toast follow on
										// every path through the catch above.
										startActivity(new Intent(
												ManageData.this,
												CMRMainActivity.class));
										Toast.makeText(ManageData.this,
												"Data deleted.",
												Toast.LENGTH_LONG).show();
										Toast.makeText(ManageData.this,
												"Data deleted.",
												Toast.LENGTH_LONG).show();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});

        //
        // Setup the backup frequency
        //

		backupFreqSpinner = (Spinner) findViewById(R.id.backupFreqSpinner);
		// The order of the backup_freq_arr entries must match the position mapping in
		// _getbackupFreq and _getbackupFreqPosition.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.backup_freq_arr,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		backupFreqSpinner.setAdapter(adapter);

		// Stored as a string. "3" is the default when the key is missing.
		String storedBackupFreq = (context.getSharedPreferences(
				ManageData.class.getName(), Context.MODE_PRIVATE).getString(
				"backupFreq", "3"));
        // If the stored value can't be parsed, the field keeps its initial 3.
        try {
            backupFreq = Integer.parseInt(storedBackupFreq);
        } catch (Exception e) {
        }

		// A stored interval with no matching entry, such as 5, selects position 3, which stands
		// for 7 days.
		backupFreqSpinner.setSelection(_getbackupFreqPosition(backupFreq));

		backupFreqSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// The new choice is compared with the field, so a selection that equals the
					// current interval does nothing. This also covers the position restored in
					// onCreate when it matches.
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {

						// Get the selected backupFreq
						int backupFreqSelected = _getbackupFreq(backupFreqSpinner);

						// If it is different than the previous selected
						// backupFreq,
						// save it to sharedPreferences
						if (backupFreqSelected != backupFreq) {
							// When background services are off, the field is left unchanged, so a
							// later selection is still compared with the old interval.
							if (MenuGeneralSettings.getBackgroundServiceEnabled(context)) {
								// The field is updated only here, so it always matches the saved
								// preference after a change is accepted.
								backupFreq = backupFreqSelected;
								context.getSharedPreferences(
										ManageData.class.getName(),
										Context.MODE_PRIVATE).edit().putString(
										"backupFreq", "" + backupFreq).apply();
                                // A zero interval saves a readable text in place of a date; this
                                // text then appears in the next-backup label.
                                if (backupFreq == 0) {
                                    context.getSharedPreferences(
											ManageData.class.getName(),
											Context.MODE_PRIVATE).edit().putString(
											"nextAutoBackUp", "Auto Backup Disabled").apply();
                                } else if (backupFreq >= 1) {
                                    // Adds whole days in milliseconds. For 7 days that is now plus
                                    // 7 * 86400000 = 604800000 ms. The long literal keeps the
                                    // product from overflowing int at 90 days.
                                    context.getSharedPreferences(
											ManageData.class.getName(),
											Context.MODE_PRIVATE).edit().putString(
											"nextAutoBackUp", "" + dateFormat.format(System.currentTimeMillis()+backupFreq*86400000L)).apply();
                                }
								// Passes string extras of "true" and "false", so the backup
								// service is asked for the data backup rather than the reminder.
								Intent serviceIntent = new Intent(context, ReminderBackupService.class);
								serviceIntent.setAction("com.pelterel.StartupService");
								serviceIntent.putExtra("isForDataBackup", "true");
								serviceIntent.putExtra("isForReminder", "false");

								// The service is started after the new interval has been saved, so
								// it sees the value just stored.
								context.startService(serviceIntent);

								Toast
										.makeText(
												ManageData.this,
                                         "Changed automatic update frequency to every "
                                         + backupFreq + " days!",
                                         Toast.LENGTH_LONG).show();
							} else {
								Toast
										.makeText(
												ManageData.this,
										"Background service required is disabled. Please go to Menu-> General Settings-> Background Services to enable it!",
										Toast.LENGTH_LONG).show();
								Toast
								.makeText(
										ManageData.this,
								"Background service required is disabled. Please go to Menu-> General Settings-> Background Services to enable it!",
								Toast.LENGTH_LONG).show();
							}
						}
					}

					// Only shows a prompt; the saved interval is not changed.
					public void onNothingSelected(AdapterView<?> parent) {
						// alert message that nothing has been selected
						Toast.makeText(ManageData.this,
								"Please make a selection for automatic backup frequency",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	/**
	 * Returns the folder chosen in the directory dialog, or null when the result carries no
	 * extras.
	 */
	private String getDirectoryFromExtra(Intent intent) {
		Bundle extra = intent.getExtras();
		if (extra != null) {
			return extra.getString("RESULT_PATH");
		} else {
			return null;
		}
	}
	
	/**
	 * The path is copied to pathToUse and to the button even when it is empty or not writable;
	 * only the warning depends on that check.
	 */
	private void setDirectoryButtonPath() {
		String path = FileUtil.getBackupPath(context);
		// The warning is hidden only when both conditions hold; otherwise it keeps its current
		// visibility.
		if (!Utils.isEmptyString(path) && BaseFileUtil.isFolderRW(path)) {
			directoryWarnTV.setVisibility(View.GONE);
		}
		pathToUse = path;
		directoryButton.setText(path);
	}
        
	/**
	 * Shared by the manual export task and callable from elsewhere because it is static. It only
	 * ever returns SUCCESS_EXTERNAL_SD or FAIL. While this screen has not set pathToUse, as after
	 * an alarm or a boot, the backup goes to FileUtil.getBackupPath. A failure clears the saved
	 * custom path, so the next screen load falls back to whatever FileUtil.getBackupPath returns.
	 */
	public static Integer backupDataOnSD(Context context, boolean isPaid, boolean isAutomatic) {
		// A screen-selected folder takes priority, and FileUtil.getBackupPath is used when
		// pathToUse is null or empty.
		String path = Utils.isEmptyString(pathToUse) ? FileUtil.getBackupPath(context) : pathToUse;
		if (_exportData(path, context, isPaid, isAutomatic)) {
			return SUCCESS_EXTERNAL_SD;			
		} else {
			// Set backup path to "" if backup fails
			FileUtil.setCustomPathFromSavedPreference(context, "");
			// The custom path is cleared before this code is returned, so a retry uses the default
			// path.
			return FAIL;
		}
	}

	/**
	 * Copies the app's SQLite file into path under DatabaseAdapter's backup name, then records the
	 * time and location. It returns true only if every step completes; any exception yields false
	 * and stores "failed" as the last backup time.
	 */
	private static boolean _exportData(String path, Context context, boolean isPaid, boolean isAutomatic) {
		
		// First try export internal data into sd card
		String appName = "com.pelterel.OilChangeSchedule";
        String notePostfix = "";

        if (isAutomatic) {
            notePostfix = " (auto)";
        }

		// The paid build's data folder carries the "Pro" suffix, so the source file is chosen from
		// the build flag passed in.
		if (isPaid) {
			appName = "com.pelterel.OilChangeSchedule" + "Pro";
		}
		try {
			// Builds the source path under the platform data directory, in the app's databases
			// folder.
			File dbFile = new File(Environment.getDataDirectory() + "/data/"
					+ appName + "/databases/oilChange.db");
			// mkdirs creates any missing parent folders. Its result is not checked, and a folder
			// that can't be created shows up as an exception during the copy.
			File exportDir = new File(path);
			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}
			File file = new File(exportDir,
					DBAdapter.DATABASE_BACKUP_NAME);

			// Creates an empty target file when none exists; an existing backup is overwritten by
			// the copy.
			file.createNewFile();

			// Any failure to read or write here jumps to the catch, and the timestamps below are
			// not written.
			BaseFileUtil.copyFile(dbFile, file);

			//set the time
			SimpleDateFormat sd = new SimpleDateFormat("EEE, MMM. dd yyyy, KK:mm a");

			// Automatic runs add " (auto)" after the time, so the label shows which kind of backup
			// ran last.
			context
					.getSharedPreferences(ManageData.class.getName(),
							Context.MODE_PRIVATE).edit().putString(
							"lastBackUp", sd.format(System.currentTimeMillis()) + notePostfix)
					.apply();
			// Saves the full file location, which the location label later shows.
			context.getSharedPreferences(
					ManageData.class.getName(), Context.MODE_PRIVATE).edit()
					.putString("lastBackUpLoc",
							path + "/" + DBAdapter.DATABASE_BACKUP_NAME)
					.apply();
			Log.d("export_sd", "CMR:Successed to backup on SD card.");
			// Blocks the calling thread for half a second. The manual export calls this from
			// doInBackground, so the UI thread is not blocked.
			SystemClock.sleep(500);
			return true;
		} catch (Exception e) {
			Log.e("export_sd", "CMR:failed to backup on SD card.");
			// Overwrites the last backup time with "failed", and _updateBackUpInfo then shows that
			// text.
			context.getSharedPreferences(ManageData.class.getName(),
					Context.MODE_PRIVATE).edit().putString("lastBackUp",
					"failed").apply();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Turns a spinner position into days: 0 to 8 give 0, 1, 3, 7, 10, 15, 20, 30 and 90, and 0
	 * means disabled. Any other position gives 3.
	 */
	private int _getbackupFreq(Spinner backupFreqSpinner) {
		int selection = backupFreqSpinner.getSelectedItemPosition();

		int backupFreq = 3;
		switch (selection) {
		case 0:
			backupFreq = 0;// disable
			break;
		case 1:
			backupFreq = 1;// daily
			break;
		case 2:
			backupFreq = 3;
			break;
		case 3:
			backupFreq = 7;
			break;
		case 4:
			backupFreq = 10;
			break;
		case 5:
			backupFreq = 15;
			break;
		case 6:
			backupFreq = 20;
			break;
		case 7:
			backupFreq = 30;
			break;
		case 8:
			backupFreq = 90;
			break;
		default:
			break;
		}

		return backupFreq;
	}

	/**
	 * The reverse of _getbackupFreq. The default position 3 maps back to 7 days rather than 3, so
	 * an unknown stored interval does not survive a round trip.
	 */
	private int _getbackupFreqPosition(int backupFreq) {
		int selection = 3;

		switch (backupFreq) {
		case 0:
			selection = 0;// disable
			break;
		case 1:
			selection = 1;// daily
			break;
		case 3:
			selection = 2;
			break;
		case 7:
			selection = 3;
			break;
		case 10:
			selection = 4;
			break;
		case 15:
			selection = 5;
			break;
		case 20:
			selection = 6;
			break;
		case 30:
			selection = 7;
			break;
		case 90:
			selection = 8;
			break;
		default:
			break;
		}

		return selection;
	}
		
	/**
	 * Manual full database export. It shows a progress dialog, copies through backupDataOnSD in
	 * the background, then shows the result toast and refreshes the labels.
	 */
	public class ExportDatabaseTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Created with the activity as its owner, so it belongs to this screen's window.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ManageData.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Exporting database to external SD card...");
			this.dialog.show();
		}

		protected Integer doInBackground(Void... voids) {
			// False for isAutomatic, so the saved time carries no " (auto)" suffix.
			return backupDataOnSD(ManageData.this.context, CMRMainActivity.IS_PAID, false);
		}

		@Override
		protected void onPostExecute(final Integer result) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// Each result code picks its own toast text.
			if (SUCCESS_EXTERNAL_SD.equals(result)) {
				Toast.makeText(ManageData.this,
						"Export successfully to SD card!",
						Toast.LENGTH_LONG).show();
				Toast.makeText(ManageData.this,
						"Export successfully to SD card!",
						Toast.LENGTH_LONG).show();
			} else if (SUCCESS_NOT_SURE_EXTERNAL_SD.equals(result)) {
				Toast.makeText(ManageData.this,
						"SD card may not be available, but exported successful to an alternative external storage!",
						Toast.LENGTH_LONG).show();
				Toast.makeText(ManageData.this,
						"SD card may not be available, but exported successful to an alternative external storage!",
						Toast.LENGTH_LONG).show();
			} else if (SUCESS_INTERNAL.equals(result)) {
				Toast.makeText(ManageData.this,
						"SD card is not availabe, so exported to phone's internal storage!",
						Toast.LENGTH_LONG).show();
				Toast.makeText(
						ManageData.this,
				"The backup is not safe because it will be removed when you uninstall the app. Please use SD card!",
				Toast.LENGTH_LONG).show();
			} else if (FAIL.equals(result)) {
				Toast.makeText(
						ManageData.this,
				"Export Failed! Check if SD is available, or the phone's storage is writable.",
				Toast.LENGTH_LONG).show();
				Toast.makeText(
						ManageData.this,
				"Export Failed! Check if SD is available, or the phone's storage is writable.",
				Toast.LENGTH_LONG).show();
			}

			// Reloads the labels so the new time, or "failed", appears at once.
			_updateBackUpInfo();
		}
	}

	/**
	 * Writes the database as a CSV file into pathToUse and records its time and location. It fails
	 * without trying a fallback when the screen has no path.
	 */
	private class ExportDatabaseCSVTask extends AsyncTask<Void, Void, Integer> {

		private final ProgressDialog dialog = new ProgressDialog(ManageData.this);
		/**
		 * Holds the message returned by CSVImportExport.exportCSV; an empty value means the export
		 * succeeded.
		 */
		private String error = "";
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Exporting database to external SD card as CSV file...");
			this.dialog.show();
		}

		protected Integer doInBackground(Void... voids) {
			// An empty pathToUse fails before any file work, and in that case the custom path is
			// still cleared.
			if (!Utils.isEmptyString(pathToUse) && _exportData(pathToUse)) {
				return SUCCESS_EXTERNAL_SD;			
			} else {
				// Set backup path to "" if backup fails
				FileUtil.setCustomPathFromSavedPreference(ManageData.this.context, "");
				return FAIL;
			}
		}

		/**
		 * Creates the folder if needed, exports through CSVImportExport, and stores the time and
		 * path only when no error comes back. Any exception returns false.
		 */
		private boolean _exportData(String path) {
			try {
				File exportDir = new File(path);
				if (!exportDir.exists()) {
					exportDir.mkdirs();
				}
				// No separator is added here; the folder path and FileUtil.CSV_FILE are joined as
				// they stand.
				String filePath = path+FileUtil.CSV_FILE;
				// Runs on the background thread with the activity context.
				error = CSVImportExport.exportCSV(filePath, context);
				// Time and location are saved only after a successful export, so a failed run
				// leaves the previous CSV entries in place.
				if (Utils.isEmptyString(error)) {
					context.getSharedPreferences(ManageData.class.getName(), Context.MODE_PRIVATE)
					.edit()
					.putString("lastBackUpCsv",dateFormat.format(System.currentTimeMillis()))
					.apply();
					context.getSharedPreferences(
							ManageData.class.getName(),
							Context.MODE_PRIVATE).edit()
							.putString("lastBackUpLocCsv",
									filePath)
							.apply();
					return true;					
				}
			} catch (Exception e) {	
			}
			// Reached after an error string or an exception.
			return false;
		
		}

		@Override
		protected void onPostExecute(final Integer result) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if (SUCCESS_EXTERNAL_SD.equals(result)) {
				Toast.makeText(ManageData.this,
						"Export CSV successfully to SD card!",
						Toast.LENGTH_LONG).show();
				Toast.makeText(ManageData.this,
						"Export CSV successfully to SD card!",
						Toast.LENGTH_LONG).show();
			} else if (SUCCESS_NOT_SURE_EXTERNAL_SD.equals(result)) {
				Toast.makeText(ManageData.this,
						"SD card may not be available, but exported CSV successful to an alternative external storage!",
						Toast.LENGTH_LONG).show();
				Toast.makeText(ManageData.this,
						"SD card may not be available, but exported CSV successful to an alternative external storage!",
						Toast.LENGTH_LONG).show();
			} else if (SUCESS_INTERNAL.equals(result)) {
				Toast.makeText(ManageData.this,
						"SD card is not availabe, so exported to phone's internal storage!",
						Toast.LENGTH_LONG).show();
				Toast.makeText(
						ManageData.this,
				"The backup will be removed when you uninstall the app. So the backup is not safe. Please use SD card.",
				Toast.LENGTH_LONG).show();
			} else if (FAIL.equals(result)) {
				Toast.makeText(
						ManageData.this,
				"Export CSV Failed! Check if SD is available, or the phone's storage is writable.",
				Toast.LENGTH_LONG).show();
				Toast.makeText(
						ManageData.this,
				"Export CSV Failed! Check if SD is available, or the phone's storage is writable.",
				Toast.LENGTH_LONG).show();
			}

			_updateBackUpInfo();
		}
	}
	
	/**
	 * Replaces the app's database with the backup file found in pathToUse and returns
	 * SUCCESS_EXTERNAL_SD or FAIL. The caller's override of onPostExecute opens the main screen
	 * afterwards.
	 */
	private class ImportDatabaseTask extends AsyncTask<Void, Void, Integer> {

		private final ProgressDialog dialog = new ProgressDialog(ManageData.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Importing database from external SD card...");
			this.dialog.show();
		}

		@Override
		protected Integer doInBackground(Void... voids) {	
			// An empty path fails at once. Unlike the exports, a failed import does not clear the
			// custom path.
			if (!Utils.isEmptyString(pathToUse)
					&& _importData(pathToUse)) {
				return SUCCESS_EXTERNAL_SD;
			} else {
				return FAIL;
			}
		}

		/**
		 * The backup file has to exist and be readable. The live database file is then deleted,
		 * recreated, and filled with the backup's bytes, after which DBAdapter reset is given its
		 * location.
		 */
		private boolean _importData(String path) {
		    try {
		        File file = new File(path + "/" + DBAdapter.DATABASE_BACKUP_NAME);
	
		        // If the backup is missing or unreadable, nothing is deleted and the method
		        // returns false.
		        if (file.exists() && file.canRead()) {
		            File dbFile;
		            // The target file depends on the build flag, and each branch uses its own
		            // literal path as written.
		            if (CMRMainActivity.IS_PAID) {
		                dbFile = new File(Environment.getDataDirectory()
		                        + "/data/com.pelterel.OilChangeSchedulePro/databases/oilChange.db");
		            } else {
		                dbFile = new File(Environment.getDataDirectory()
		                        + "/data/com.pelterel.OilChangeSchedule/databasesoilChange.db");
		            }
		            // The old file is removed before the copy, so a copy that fails partway leaves
		            // the database incomplete.
		            if (dbFile.exists()) {
		                dbFile.delete();
		            }
		            dbFile.createNewFile();
		            BaseFileUtil.copyFile(file, dbFile);
		            // Called after the copy so that DBAdapter works with the newly copied file.
		            new DBAdapter(ManageData.this).reset(dbFile
		                    .getAbsolutePath());
		            // Records the import time only after the copy and reset have both succeeded.
		            context
		                    .getSharedPreferences(ManageData.class.getName(),
		                            Context.MODE_PRIVATE).edit().putString(
		                            "lastImport",
		                            dateFormat.format(System.currentTimeMillis()))
		                    .apply();
		            return true;
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
			return false;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// Each result code picks its own toast text. The labels are not refreshed here,
			// because the caller moves on to the main screen.
			if (SUCCESS_EXTERNAL_SD.equals(result)) {
				Toast.makeText(ManageData.this,
						"Import successfully from SD card!",
						Toast.LENGTH_LONG).show();
				Toast.makeText(ManageData.this,
						"Import successfully from SD card!",
						Toast.LENGTH_LONG).show();
			} else if (SUCCESS_NOT_SURE_EXTERNAL_SD.equals(result)) {
				Toast.makeText(ManageData.this,
						"SD card may not be available, but import successful from an alternative external storage!",
						Toast.LENGTH_LONG).show();
				Toast.makeText(ManageData.this,
						"SD card may not be available, but import successful from an alternative external storage!",
						Toast.LENGTH_LONG).show();
			} else if (SUCESS_INTERNAL.equals(result)) {
				Toast.makeText(ManageData.this,
						"SD card is not available, so imported data from phone's internal storage!",
						Toast.LENGTH_LONG).show();
				Toast.makeText(
						ManageData.this,
				"SD card is not available, so imported data from phone's internal storage!",
				Toast.LENGTH_LONG).show();
			} else if (FAIL.equals(result)) {
				Toast.makeText(
						ManageData.this,
				"Import Failed! Please manually select the folder containing data file: Car-Maintenance-Reminder-Backup.db",
				Toast.LENGTH_LONG).show();
				Toast.makeText(
						ManageData.this,
				"Import Failed! Please manually select the folder containing data file: Car-Maintenance-Reminder-Backup.db",
				Toast.LENGTH_LONG).show();
			}
		}
	}
}
