/*
 * Shows an email form prefilled with a remembered address and stock subject and body, picks a
 * backup CSV to attach, and hands the message to a chooser of sending apps. The attachment path
 * comes from the launching intent's "path" extra, or else from the CSV in the backup directory if
 * that file exists. On send, an address containing "@" is saved to private preferences. With no
 * path, send shows a message and closes. Otherwise it attaches a FileProvider content URI and
 * finishes.
 */
package com.pelterel.OilChangeSchedulePro.Email;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.utils.utils.FileUtil;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.io.File;

/**
 * Send email with backup CSV files
 */
public class EmailBackUp extends Activity {
	private EditText emailtext;
	private EditText address;
	private EditText subject;
	private TextView attachmentLocation;
	private Button send;
	private View attachmentSection;
	private String filePath;
	private String filePathFromExtras;
	
	private Context context;
	

	@Override
	public void onRestart() {
	    super.onRestart();
	    // Coming back to this screen, for example after the chooser, closes it instead of showing
	    // the form again.
	    finish();
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email);
		
		context = this;

		send = findViewById(R.id.emailsendbutton);
		address = findViewById(R.id.emailaddress);
		subject = findViewById(R.id.emailsubject);
		emailtext = findViewById(R.id.emailtext);
		
		final SharedPreferences sp = context.getSharedPreferences("com.pelterel.OilChangeSchedulePro.Email.EmailBackUp", Context.MODE_PRIVATE);
		// Missing or empty stored addresses fall back to placeholder text. That text has no "@",
		// so the send handler never saves it.
		String emailAddress = sp.getString("backupEmailAddress", "");
		if(Utils.isEmptyString(emailAddress)){
			emailAddress = "Your E-mail Address";// default
		}
		address.setText(emailAddress);

		subject.setText(getResources().getText(R.string.csv_email_subject));

		emailtext.setText(getResources().getText(R.string.csv_email_text));
		
		attachmentSection = findViewById(R.id.attachmentsection);
		attachmentSection.setVisibility(View.VISIBLE);
		
		attachmentLocation = (TextView) findViewById(R.id.emailattachment);
		// A path from the extras wins over the backup directory and is used as given, without
		// checking that the file exists.
		filePathFromExtras = _filePathFromExtras();
		if(!Utils.isEmptyString(filePathFromExtras)){
			attachmentLocation.setText(filePathFromExtras);
			filePath = filePathFromExtras;
		}else {
			String externalPath = FileUtil.getBackupPath(context);
			// _filePath returns null when no CSV exists there. The label then keeps its layout
			// text and send stops early.
			filePath = _filePath(externalPath);
			if (!Utils.isEmptyString(filePath)) {
				attachmentLocation.setText(filePath);
			}
		}
        
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/csv");
				
				String emailAddress = address.getText().toString();
				if(!Utils.isEmptyString(emailAddress) && emailAddress.contains("@")){
					sp.edit().putString("backupEmailAddress", emailAddress).apply();
				}
				// The read grant lets the receiving app open the content URI attached below.
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { emailAddress });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject.getText().toString());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailtext.getText());

				if(Utils.isEmptyString(filePath)){
					if(!Utils.isEmptyString(filePathFromExtras)){
						Toast.makeText(context, "You only have a backup in internal memory, which is not accessible by E-mail applications. Please backup in external SD card!", Toast.LENGTH_LONG).show();
						Toast.makeText(context, "You only have a backup in internal memory, which is not accessible by E-mail applications. Please backup in external SD card!", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(context, "No backup CSV found in your SD card. Please make backup first!", Toast.LENGTH_LONG).show();
						Toast.makeText(context, "No backup CSV found in your SD card. Please make backup first!", Toast.LENGTH_LONG).show();
					}
					// Closes without starting the chooser, so nothing is sent.
					finish();
					return;
				}
				// getUriForFile throws IllegalArgumentException when the file is outside the paths
				// configured for this authority.
				Uri uri = FileProvider.getUriForFile(EmailBackUp.this, "com.pelterel.OilChangeSchedule.provider", new File(filePath));
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

				
				startActivity(Intent.createChooser(emailIntent, "Send backup files to my mail box..."));

				finish();
			}
		});
	}
	
	/**
	 * Returns null when the activity was started without extras, and also when the "path" extra is
	 * absent.
	 */
	private String _filePathFromExtras(){
		final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            return extras.getString("path");
        }
        return null;

	}
	
	private String _filePath(String externalPath) {
		// The directory and file name are joined with no separator added, so one of them must
		// carry it.
		File csvFile = new File(externalPath+ FileUtil.CSV_FILE);
		if(csvFile.exists()){
			return csvFile.getAbsolutePath();
		}
		return null;
	}

}
