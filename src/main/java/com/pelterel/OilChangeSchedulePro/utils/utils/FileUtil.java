/*
 * Saves and reads a user-chosen folder path in a private SharedPreferences file, then picks the
 * backup folder from it. getBackupPath uses the saved path when it is non-empty and passes
 * BaseFileUtil.isFolderRW; otherwise it falls back to BaseFileUtil.getFilePath.
 */
package com.pelterel.OilChangeSchedulePro.utils.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelterel.lib.utils.BaseFileUtil;

public final class FileUtil {
	public static String CSV_FILE="/Car-Maintenance-Reminder-Data.csv";

	private FileUtil() {
	};

	public static String getCustomPathFromSavedPreference(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.pelterel.OilChangeSchedulePro.OilChangeSchedule",
				Context.MODE_PRIVATE);
		// Returns "" when no path was ever saved, which getBackupPath treats the same as null.
		return prefs.getString(Constants.KEY_SAVED_CUSTOM_SD_PATH, "");
	}

	public static void setCustomPathFromSavedPreference(Context context,
			String path) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.pelterel.OilChangeSchedulePro.OilChangeSchedule",
				Context.MODE_PRIVATE);
		// apply writes to disk in the background, but the in-memory preferences update at once, so
		// a following read sees the new path.
		prefs.edit().putString(Constants.KEY_SAVED_CUSTOM_SD_PATH, path)
				.apply();
	}

	public static String getBackupPath(Context context) {
		String path = getCustomPathFromSavedPreference(context);

		return Utils.isEmptyString(path) || !BaseFileUtil.isFolderRW(path) ? BaseFileUtil
				.getFilePath(context).getAbsolutePath() : path;
	}
}
