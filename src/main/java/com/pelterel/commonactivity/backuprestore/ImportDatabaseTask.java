/*
 * Restores the app database by copying the same-named file from the export directory over it,
 * reporting through the base task's dialog and toasts.
 */
package com.pelterel.commonactivity.backuprestore;

import android.content.Context;

import com.pelterel.commonlib.R;
import com.pelterel.lib.utils.BaseFileUtil;

import java.io.File;

public class ImportDatabaseTask extends BaseDatabaseTask {

	public ImportDatabaseTask(Context context, String exportDirName,String dbFileName) {
		super(context, exportDirName, dbFileName);
	}

	@Override
	protected String getDoingMsg() {
		return getContext().getString(R.string.importing_db);
	}

	@Override
	protected String getSuccessMsg() {
		return getContext().getString(R.string.import_success);
	}

	@Override
	protected String getFailMsg() {
		return getContext().getString(R.string.import_failed);
	}
	
	@Override
    protected String dbAction() throws Exception {
		
		File dbFile = getDbFile();
        File backupDB = new File(getExportDir(), dbFile.getName());

        // These checks return their message instead of throwing. It still reaches the fail toast,
        // and the current database is left untouched.
        if (backupDB.exists()) {
        	if(!backupDB.canRead()){
        		return getContext().getString(R.string.backup_cannot_read);        		
        	}
        } else {
    		return getContext().getString(R.string.backup_no_found);
        }
        // The current database is deleted only after the backup is known to exist and be readable.
        if (dbFile.exists()) {
        	dbFile.delete();
        }
        dbFile.createNewFile();
        BaseFileUtil.copyFile(backupDB,dbFile);
    
        return "";
	}
}
