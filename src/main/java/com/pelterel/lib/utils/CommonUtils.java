/*
 * Static helpers for an Android app: mapping a package name to its paid variant, dp/px conversion,
 * version and debug-flag lookups, number rounding, a day counter kept in the activity's private
 * preferences, two-column row building in a LinearLayout, and launching links or the app's
 * launcher activity. The two dialog methods at the end tie these together. askToBackup may start
 * an ExportDatabaseTask and then open a store link. tryToImportData shows its dialog only when a
 * readable backup file already exists, runs an ImportDatabaseTask, and relaunches the main
 * activity once that task posts its result.
 */
package com.pelterel.lib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.commonactivity.backuprestore.BaseDatabaseTask;
import com.pelterel.commonactivity.backuprestore.ExportDatabaseTask;
import com.pelterel.commonactivity.backuprestore.ImportDatabaseTask;
import com.pelterel.commonlib.R;

import java.io.File;
import java.text.SimpleDateFormat;

public class CommonUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Reads this app's own package name and hands it to the String overload, so both overloads
     * give the same mapping.
     */
    public static String getCorrespondingProPackageName(Context context) {
        String packageName = getPackageName(context);
        return CommonUtils.getCorrespondingProPackageName(packageName);
    }

    /**
     * Appends "p" to two listed names and "Pro" to three others; any other name is returned
     * unchanged. For example, "com.pelterel.GrowthChart" becomes "com.pelterel.GrowthChartPro". A
     * null argument throws NullPointerException, because equals is called on it.
     */
    public static String getCorrespondingProPackageName(String oriPkg) {
        String packageName = oriPkg;
        if (packageName.equals("com.pelterel.SolutionCalculator")
                || packageName.equals("com.pelterel.StatisticsEX")) {
            packageName += "p";
        } else if (packageName.equals("com.cooly.OilChangeSchedule")
                || packageName.equals("com.pelterel.HouseMaintenanceSchedule")
                || packageName.equals("com.pelterel.GrowthChart")) {
            packageName += "Pro";
        }
        return packageName;
    }

    /**
     * The test is case-sensitive and matches "Pro" anywhere in the name, plus the two exact "p"
     * names, so every name produced by getCorrespondingProPackageName counts as pro.
     */
    public static boolean isPro(Context context) {
        String packageName = getPackageName(context);
        boolean isPro = packageName.contains("Pro")
                || packageName.equals("com.pelterel.StatisticsEXp")
                || packageName.equals("com.pelterel.SolutionCalculatorp");
        return isPro;
    }

    /**
     * Uses the system display density rather than a context's, and the cast truncates. For
     * example, at density 2.625, 10 dp gives 26.25, which becomes 26 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Also truncates, so a round trip can lose a unit: 26 px / 2.625 = 9.9, which becomes 9 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static String getVersionName(Context context) {
        // Returned as-is when the package lookup fails; the stack trace is printed and no
        // exception reaches the caller.
        String version = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static double roundDecimals(double number, int decimal) {
        // Scales, rounds to a long, then scales back. For example, 2.345 with 2 decimals gives
        // 234.5, which rounds to 235, and 235 / 100 = 2.35. The result is a double, so it is not
        // always the exact decimal.
        return Math.round(number * Math.pow(10, decimal))
                / Math.pow(10, decimal);
    }

    public static boolean isEmptyString(String tmpstr) {
        // Only null or "" count as empty; a string of spaces does not.
        if (tmpstr == null || tmpstr.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    // Days since the first call; the first call stores the current time
    public static int getInstallLationDays(Activity activity) {
        // Activity.getPreferences is scoped to the activity class, so each activity keeps its own
        // start time under the key "calculator". A stored value of 0 means the first call has not
        // happened yet.
        long install_date = activity.getPreferences(Context.MODE_PRIVATE).getLong("calculator",
                0);
        if (install_date == 0) {
            activity.getPreferences(Context.MODE_PRIVATE)
                    .edit()
                    .putLong("calculator", System.currentTimeMillis())
                    .apply();
            return 0;
        } else {
            long now = System.currentTimeMillis();
            long diff = now - install_date;
            // 86400000 is the number of milliseconds in a day, and the result is rounded, not
            // floored. For example, 36 hours is 1.5 days, which becomes 2.
            int diff_days = (int) Math.round((double) diff / 86400000);
            // A negative difference, such as after the clock is set back, is clamped to 0.
            if (diff_days <= 0)
                return 0;
            return diff_days;
        }
    }

    public static AlertDialog.Builder getDialogBuilder(Activity activity) {
        AlertDialog.Builder builder = null;
        // Holo Light is used on Honeycomb and later; older releases get the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(activity,
                    AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        return builder;
    }

    public static String longToFormatedDate(long date, String format) {
        // A new formatter is built on each call using the default locale and time zone. It is
        // passed a boxed Long, which SimpleDateFormat treats as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static boolean isDebugMode(Activity activity) {
        // FLAG_DEBUGGABLE is set when the app was built as debuggable.
        return (0 != (activity.getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static void addOneRow(Context context, LinearLayout.LayoutParams params,
                                 LinearLayout layout, String title, String value, float titleWeight) {
        int paddingPx1 = CommonUtils.dpToPx(1);
        int paddingPx4 = paddingPx1 * 4;
        // A weight outside 0..1 falls back to 0.45. A valid weight such as 0.3 leaves 0.7 for the
        // value column.
        if (titleWeight > 1 || titleWeight < 0) {
            titleWeight = (float) 0.45;
        }
        float valueWeight = 1 - titleWeight;
        // With an empty value the title takes all the width.
        if ((value == null) || (value.equals(""))) {
            value = "";
            titleWeight = 1;
            valueWeight = 0;
        }
        LinearLayout lyh = new LinearLayout(context);
        lyh.setOrientation(LinearLayout.HORIZONTAL);
        lyh.setLayoutParams(params);
        // With a weight sum of 1, the two child weights act directly as fractions of the row
        // width.
        lyh.setWeightSum(1);

        TextView tv = new TextView(context);
        tv.setTextColor(Color.BLACK);
        // Title and value are parsed as HTML, so tags such as <b> render, and a literal '<' or '&'
        // must be escaped by the caller.
        tv.setText(Html.fromHtml(title));
        // A width of 0 lets the weights alone share the row.
        tv.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, titleWeight));
        lyh.addView(tv);

        tv = new TextView(context);
        tv.setTextColor(Color.BLACK);
        // Adds 4 dp of horizontal padding on each side of the value only.
        tv.setPadding(paddingPx4, 0, paddingPx4, 0);
        tv.setText(Html.fromHtml(value));
        tv.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, valueWeight));
        lyh.addView(tv);

        layout.addView(lyh);
    }

    public static void addOneRow(Context context, LinearLayout.LayoutParams params,
                                 LinearLayout layout, String title, String value) {
        // Uses the default split of 0.45 for the title and 0.55 for the value.
        addOneRow(context, params, layout, title, value, (float) 0.45);
    }

    public static boolean isExternalStorageAvail() {
        String state = Environment.getExternalStorageState();
        // A read-only mount returns false, so import and export both need a writable mount.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static void loadAppLink(Activity activity, String appUrl) {
        // A null or empty URL does nothing; any other string is parsed and sent as a VIEW intent.
        if (!CommonUtils.isEmptyString(appUrl)) {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(appUrl));
            activity.startActivity(viewIntent);
        }
    }

    public static void startMainActivity(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // The launcher intent's component supplies the class name. If
            // getLaunchIntentForPackage returns null, the resulting NullPointerException is caught
            // below and only printed.
            String strLaunchActivityName = packageManager.getLaunchIntentForPackage(
                    context.getPackageName()).getComponent().getClassName();
            Intent activity = new Intent(context, Class.forName(strLaunchActivityName));
            context.startActivity(activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void askToBackup(final Activity act, String dialogMessage,
                                   final String proUrl, final int iconRes, final String flashDir,
                                   final String flashFilenameExample) {
        // Both buttons open proUrl when it is non-empty. Yes also starts the export first when
        // storage is mounted, and shows a toast otherwise.
        getDialogBuilder(act)
                .setTitle(act.getResources().getString(R.string.backup_import))
                .setMessage(dialogMessage)
                .setIcon(iconRes)
                .setPositiveButton(act.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Backup data now
                                if (CommonUtils.isExternalStorageAvail()) {
                                    new ExportDatabaseTask(act, flashDir, flashFilenameExample)
                                            .execute();
                                } else {
                                    Toast.makeText(act,
                                            act.getString(R.string.no_external_storage),
                                            Toast.LENGTH_LONG).show();
                                }

                                // The link opens right after the asynchronous export is started,
                                // not after it finishes, and it opens even if the export was
                                // skipped.
                                if ((proUrl != null) && (!proUrl.isEmpty())) {
                                    CommonUtils.loadAppLink(act, proUrl);
                                }
                            }
                        })
                .setNegativeButton(act.getString(R.string.not_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if ((proUrl != null) && (!proUrl.isEmpty())) {
                                    CommonUtils.loadAppLink(act, proUrl);
                                }
                            }
                        })
                .show();
    }

    public static void tryToImportData(final Activity act, String dialogMessage,
                                       final String flashDir, final String flashFilenameExample, final int iconRes) {
        // The file checked is the one the import task will read, built from BaseDatabaseTask's
        // backup folder plus the given file name.
        final String path = BaseDatabaseTask.getBackupDataPath(flashDir) + "/"
                + flashFilenameExample;
        final File file = new File(path);
        boolean IsBackupFileExists = file.exists() && file.canRead();
        // When the file is missing or unreadable, no dialog is shown and the method returns
        // silently.
        if (IsBackupFileExists) {
            // Ask for restore
            getDialogBuilder(act)
                    .setTitle(
                            act.getResources().getString(R.string.backup_import))
                    .setMessage(dialogMessage)
                    .setIcon(iconRes)
                    .setPositiveButton(act.getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Recover data now
                                    if (CommonUtils.isExternalStorageAvail()) {
                                        // Start the MainActivity once the import is done
                                        new ImportDatabaseTask(act, flashDir,
                                                flashFilenameExample) {
                                            // Overridden so the main activity is started only
                                            // after the import has posted its result. The result
                                            // string is not checked, so the relaunch happens
                                            // whatever the outcome.
                                            @Override
                                            protected void onPostExecute(final String success) {
                                                super.onPostExecute(success);
                                                CommonUtils.startMainActivity(act);
                                            }
                                        }.execute();
                                    } else {
                                        // No import is attempted without a mounted, writable
                                        // external storage; the user is only told why.
                                        Toast.makeText(
                                                act,
                                                act.getString(R.string.no_external_storage),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                }
                            })
                    .setNegativeButton(act.getString(R.string.not_now),
                            new DialogInterface.OnClickListener() {
                                // Only dismisses the dialog; the backup file is left in place, so
                                // a later call will offer the import again.
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Import not now
                                }
                            }).show();
        }
    }
}
