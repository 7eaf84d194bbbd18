/*
 * An Android screen that shows information about the app and offers two buttons, one for feedback
 * and one for rating. onCreate inflates the layout, points both buttons at this activity's click
 * handler, and sets the window title from the installed package's version name and the current
 * partner name. onClick opens the feedback screen or a store listing. The store listing is chosen
 * by whether CMRMainActivity.IS_PAID is set and whether Constants.PARTNER is AMAZON.
 */
package com.pelterel.OilChangeSchedulePro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.Email.Feedback;
import com.pelterel.OilChangeSchedulePro.utils.utils.Constants;
import com.pelterel.OilChangeSchedulePro.utils.utils.Partners;

public class About extends Activity implements OnClickListener {
	private Button feedbackButton;
	private Button ratingButton;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        feedbackButton = (Button) findViewById(R.id.feedback);
        // Both buttons register this activity as their listener, so onClick must tell them apart
        // by view id.
        feedbackButton.setOnClickListener(this);
        ratingButton = (Button) findViewById(R.id.rating);
        ratingButton.setOnClickListener(this);
        
        // If the package lookup or the partner lookup throws, the exception is swallowed and the
        // layout's default title stays.
        try {
            // Flags 0 asks for no extra package details, because only versionName is read.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            String appVersion = "V" + packageInfo.versionName;
            String marketName = Constants.PARTNER.getPartnerName();
            // The title combines edition, partner name and version, e.g. versionName "4.8" on the
            // Google build gives "About: CMR LITE (Google-V4.8)".
            String title = (CMRMainActivity.IS_PAID ? "About: " + "CMR" + " PRO"
                    : "About: " + "CMR" + " LITE")
                    + " (" + marketName + "-" + appVersion + ")";
            About.this.setTitle(title);
        } catch (Exception e) {
        }

       
    }
    
public void onClick(View v) {
        
        // Clicks from any other view id match no case and do nothing.
        switch (v.getId()) {
        case R.id.feedback:
        	Intent feedback = new Intent(this, Feedback.class);
        	startActivity(feedback);
        	break;
        case R.id.rating:
        	// The paid edition opens the listing for the Pro package id, and the lite edition
        	// opens the listing for the package id without the suffix.
        	if(CMRMainActivity.IS_PAID){
        		// Amazon builds open a web URL for Amazon's store. All other partners use the
        		// market: scheme, which needs an installed app that handles it; otherwise
        		// startActivity throws ActivityNotFoundException.
        		if(Constants.PARTNER==Partners.AMAZON){
            		  String link="http://www.amazon.com/gp/mas/dl/android/com.pelterel.OilChangeSchedulePro";
            			// The toast is shown before the intent fires, so it appears while the
            			// store app is loading.
            			Toast.makeText(this, "Now connecting to the Amazon Market...", Toast.LENGTH_LONG).show();
            			Intent amazon = new Intent(Intent.ACTION_VIEW);
            			amazon.setData(Uri.parse(link));
        	            startActivity(amazon);
            	  }else {
            		  String link = "market://details?id=com.pelterel.OilChangeSchedulePro"; 
            		  Toast.makeText(this, "Now connecting to the Android Market...", Toast.LENGTH_LONG).show();
            		  Intent marketintent = new Intent(Intent.ACTION_VIEW);
        	            marketintent.setData(Uri.parse(link));
        	            startActivity(marketintent);
            	}
        	}else {
        		if(Constants.PARTNER==Partners.AMAZON){
            		  String link="http://www.amazon.com/gp/mas/dl/android/com.pelterel.OilChangeSchedule";
            			Toast.makeText(this, "Now connecting to the Amazon Market...", Toast.LENGTH_LONG).show();
            			Intent amazon = new Intent(Intent.ACTION_VIEW);
            			amazon.setData(Uri.parse(link));
        	            startActivity(amazon);
            	  }else {
            		  String link = "market://details?id=com.pelterel.OilChangeSchedule"; 
            		  Toast.makeText(this, "Now connecting to the Android Market...", Toast.LENGTH_LONG).show();
            		  Intent marketintent = new Intent(Intent.ACTION_VIEW);
        	            marketintent.setData(Uri.parse(link));
        	            startActivity(marketintent);
            	}
        	}
        	break;
       
        }
    }
}
