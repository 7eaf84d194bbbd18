/*
 * Replaces the app database with an empty file after copying the current one to the export
 * directory. It uses the base task's paths, dialog and toasts.
 */
package com.pelterel.commonactivity.backuprestore;

import android.content.Context;

import com.pelterel.commonlib.R;
import com.pelterel.lib.utils.BaseFileUtil;

import java.io.File;

public class DeleteDatabaseTask extends BaseDatabaseTask {

	public DeleteDatabaseTask(Context context,	String exportDirName, String dbFileName) {
		super(context, exportDirName, dbFileName);
	}

	@Override
	protected String getDoingMsg() {
		return getContext().getString(R.string.deleting_database);
	}

	@Override
	protected String getSuccessMsg() {
		return getContext().getString(R.string.delete_success);
	}

	@Override
	protected String getFailMsg() {
		return getContext().getString(R.string.delete_fail);
	}
	
	@Override
    protected String dbAction() throws Exception {
		// back up the current database before replacing it with an empty file
		File backupToDbFile = new File(getExportDir(), getDbFile().getName());
        // If this copy throws, the method stops before the delete below. The database then stays
        // in place and the error goes to the fail toast.
        backupToDbFile.createNewFile();
        BaseFileUtil.copyFile(getDbFile(), backupToDbFile);
        
        File dbFile = getDbFile();
        if(dbFile.exists()){
        	dbFile.delete();
        }
        // The database path ends up holding a zero-length file rather than nothing.
        dbFile.createNewFile();
        
        return "";
	}

}
