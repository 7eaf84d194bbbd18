package com.pelterel.OilChangeSchedulePro;

import android.content.Context;
import android.os.Environment;

import com.pelterel.lib.utils.BaseFileUtil;

import java.io.File;

/** Copies the app's database to the path the code names, under ANDROID_DATA, as Android keeps it. */
final class AndroidData {
    private AndroidData() {
    }

    static File databaseOf(String packageName) {
        // The "data/<package>/databases/oilChange.db" path under the device data directory.
        return new File(Environment.getDataDirectory(), "data/" + packageName + "/databases/oilChange.db");
    }

    static File placeDatabase(Context context) throws Exception {
        File file = databaseOf(context.getPackageName());
        // The folders may not exist yet. The result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        // A copy: the database at the context's own path is left in place.
        BaseFileUtil.copyFile(context.getDatabasePath("oilChange.db"), file);
        return file;
    }
}
