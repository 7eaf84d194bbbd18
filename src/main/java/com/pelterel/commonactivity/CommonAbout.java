/*
 * Builds an about screen whose text, partner, app details and button actions all come from
 * subclass hooks. onCreate wires four buttons to those hooks and composes one HTML about text from
 * a string resource. Free builds show the upgrade button and a trial sentence with the days left
 * and the price. Pro builds hide the upgrade button and leave the trial part empty. The backup
 * button is made visible only when showBackupButton returns true.
 */
package com.pelterel.commonactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.pelterel.commonlib.R;
import com.pelterel.lib.objects.AppEnum;
import com.pelterel.lib.objects.CommonPartners;

public abstract class CommonAbout extends Activity{

	private Button backupButton;
	private Button emailButton;
	private Button ratingButton;
	private Button upgradeButton;
	
	protected abstract String getAboutText();
	protected abstract CommonPartners getPartner();
	
	protected abstract void emailAction();

	/**
	 * Does nothing by default, so a backup button shown without an override has no effect when
	 * tapped.
	 */
	protected void backupAction(){	}
	/**
	 * Hands the partner's app URL to whatever handler the system picks for an ACTION_VIEW intent.
	 */
	protected void ratingAction(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getPartner().getAppUrl(this)));
		startActivity(intent);
	}
	protected abstract void upgradeAction();
	protected abstract boolean isPro();
	protected abstract AppEnum getApp();
	protected abstract int getDaysLeft();
	protected boolean showBackupButton(){
		return false;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reusable_about_section);
        
        emailButton = (Button) findViewById(R.id.email);
        emailButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				emailAction();
			}});
        backupButton = (Button) findViewById(R.id.backup_button);
        backupButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				backupAction();
			}});
        // Only the visible case is set here; otherwise the button keeps the visibility given in
        // the layout.
        if(showBackupButton())
        	backupButton.setVisibility(View.VISIBLE);
        ratingButton = (Button) findViewById(R.id.rating);
        ratingButton.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
				ratingAction();
			}
        });
        upgradeButton = (Button) findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				upgradeAction();
			}});
        
        TextView aboutTextView = (TextView) findViewById(R.id.about_tv);
        
        String ver = "";
        String trialTxt = "";
        
        boolean isPro = isPro();
        if(!isPro){
        	upgradeButton.setVisibility(View.VISIBLE);
        	// The arguments carry HTML font tags, which render only because the finished text goes
        	// through Html.fromHtml below.
        	trialTxt = String.format(getString(R.string.trial_about_text), "<font color=0x990000><b>30</b></font>",getApp().getName(), 
        			"<font color=0x990000><b>"+getDaysLeft()+"</b></font>", getApp().getPrice());
        	// When the backup button also shows, the texts of all four buttons are set to the same
        	// 15sp size.
        	if(showBackupButton()){
	        	upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
	        	emailButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
	        	ratingButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
	        	backupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        	}
        }
        else
        	upgradeButton.setVisibility(View.GONE);
        
	   	 // If the package info lookup throws, ver stays empty and the about text is still built.
	   	 try {
                ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
            }
        // The subclass about text is appended to the template before formatting. Any format
        // specifiers in it are therefore filled from the same four arguments: bold app name,
        // partner name, version and trial text. A literal percent sign in it must be written as
        // %%.
        aboutTextView.setText(Html.fromHtml(String.format(getString(R.string.thanks_with_app_name_version_and_trial) +
        		getAboutText(), "<b>"+getApp().getName()+"</b>", getPartner().getPartnerName() ,ver,trialTxt)));

    }

}
