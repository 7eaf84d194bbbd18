/*
 * Copies the app database file into the export directory under the same name, reporting through
 * the base task's dialog and toasts.
 */
package com.pelterel.commonactivity.backuprestore;

import android.content.Context;

import com.pelterel.commonlib.R;
import com.pelterel.lib.utils.BaseFileUtil;

import java.io.File;

public class ExportDatabaseTask extends BaseDatabaseTask {

	public ExportDatabaseTask(Context context,	String exportDirName, String dbFileName) {
		super(context, exportDirName, dbFileName);
	}

	@Override
	protected String getDoingMsg() {
		return getContext().getString(R.string.exporting_database);
	}

	@Override
	protected String getSuccessMsg() {
		return getContext().getString(R.string.export_success);
	}

	@Override
	protected String getFailMsg() {
		return getContext().getString(R.string.export_fail);
	}
	
	@Override
    protected String dbAction() throws Exception {
		// The backup keeps the database file's own name, which is the name ImportDatabaseTask and
		// ManageDataBase look for.
		File backupToDbFile = new File(getExportDir(), getDbFile().getName());
        backupToDbFile.createNewFile();
        BaseFileUtil.copyFile(getDbFile(), backupToDbFile);
        return "";
	}

}
