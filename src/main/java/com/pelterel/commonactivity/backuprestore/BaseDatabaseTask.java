/*
 * Runs one database file operation off the UI thread, with a progress dialog around it and a toast
 * afterwards. Subclasses supply the three messages and dbAction. The constructor resolves the
 * app's database file and the external export directory, creating that directory if it is absent.
 * doInBackground turns any exception from dbAction into an error string. onPostExecute treats an
 * empty string as success and anything else as failure text.
 */
package com.pelterel.commonactivity.backuprestore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.pelterel.lib.utils.CommonUtils;

import java.io.File;

public abstract class BaseDatabaseTask extends AsyncTask<Void, Void, String> {

    private final ProgressDialog dialog;
    private Context context; 
    private String exportDirName;
	private String dbFileName;
	private File exportDir;
    private File dbFile;  
    
    /**
     * Ends with a separator, so a database file name can be appended directly.
     */
    public static final String getDBFilePath(Context context){
    	return Environment.getDataDirectory() + "/data/" + CommonUtils.getPackageName(context) + "/databases/";
    }
    
    /**
     * Has no trailing separator; callers add "/" before a file name.
     */
    public static final String getBackupDataPath(String exportDirName){
    	return Environment.getExternalStorageDirectory() + "/" + exportDirName;
    }

    public BaseDatabaseTask(Context context, String exportDirName, String dbFileName) {
        this.context = context;
        dialog = new ProgressDialog(context);
        this.exportDirName = exportDirName;
        this.dbFileName = dbFileName;
        // The directory is created at construction, before the task runs, so even an import or
        // delete creates it when missing.
        exportDir = new File(getBackupDataPath(exportDirName));
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        dbFile = new File(getDBFilePath(context) + dbFileName) ;
    }

	public Context getContext() {
		return context;
	}

	public File getExportDir() {
		return exportDir;
	}

	public File getDbFile() {
		return dbFile;
	}    

	/**
	 * The dialog is shown before doInBackground starts and dismissed in onPostExecute.
	 */
	@Override
    protected void onPreExecute() {
        dialog.setMessage(getDoingMsg());
        dialog.show();
    }
    
	protected abstract String getDoingMsg();
	
    // returns an empty string on success, otherwise the error message
    protected String doInBackground(final Void... args) {
    	
    	String returnValue = "";
    	try{
    		returnValue = dbAction();
        }
    	catch(Exception ex){
        	// Some exceptions have a null message. toString then gives at least the class name, so
        	// a failure never yields an empty string that would read as success.
        	returnValue = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        
        return returnValue;
    }
   

	protected abstract String dbAction() throws Exception;

    @Override
    protected void onPostExecute(final String success) {

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // For example, a missing backup during import shows getFailMsg followed by the
        // backup-not-found text.
        if (CommonUtils.isEmptyString(success)) {
            Toast.makeText(context, getSuccessMsg(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, getFailMsg() + success , Toast.LENGTH_LONG).show();
		}
    }

	protected abstract String getSuccessMsg();
	protected abstract String getFailMsg();
    
}
