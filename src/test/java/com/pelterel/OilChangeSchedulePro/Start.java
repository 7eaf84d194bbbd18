/*
 * Launches the app the way the system does and reports the first screen. It resolves the launcher
 * activity from the manifest and builds it. It then lists its tabs, builds the selected tab's
 * content activity, prints the visible texts and draws the screen to a PNG.
 */
package com.pelterel.OilChangeSchedulePro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does: the manifest's launcher Intent opens the main
 * activity, and the selected tab's content Intent opens that tab's screen. Prints what the screen
 * shows and writes target/screen.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Finds the launcher activity from the manifest's MAIN/LAUNCHER filter in this package;
        // get(0) throws if none matches and takes the first if several do.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The activity class is loaded by name at run time and given the launcher intent, the same
        // intent a real launch would deliver.
        Activity main = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

        ShadowTabHost tabs = shadowOf(CMRMainActivity.tabHost);
        // The shadow keeps its tab specs in a private field, read by reflection to list every tab.
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(tabs, "tabSpecs");
        System.out.println("== " + main.getTitle());
        for (TabHost.TabSpec spec : specs) {
            System.out.println("tab: " + shadowOf(spec).getIndicatorLabel()
                    + (spec == tabs.getCurrentTabSpec() ? "  (selected)" : ""));
        }

        // The selected tab's content is an intent naming an activity, built here to get the screen
        // a user would see first.
        Intent content = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
        Activity screen = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup().get();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // Measured and laid out at exactly 480 × 800 pixels, the size of the bitmap below, so the
        // drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality value has no effect; the target directory must already
        // exist or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote target/screen.png");
    }

    /**
     * Walks the tree depth first: a view that is not VISIBLE hides its whole subtree, a TextView
     * or subclass prints its non-empty text, and a Spinner prints its selected item without its
     * children being walked.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        } else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
            System.out.println("Spinner: " + ((Spinner) v).getSelectedItem());
        }
        if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
