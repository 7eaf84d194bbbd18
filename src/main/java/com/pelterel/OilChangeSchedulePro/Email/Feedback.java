/*
 * Pre-fills a feedback e-mail form with the address and subject from resources and leaves the body
 * for the user. The send button reads all three fields as they stand, so any edits made by the
 * user are kept. It packs them into an ACTION_SEND intent, shows the system chooser and closes the
 * form.
 */
package com.pelterel.OilChangeSchedulePro.Email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelterel.OilChangeSchedule.R;

/**
 * Composes an e-mail to the maker on the e-mail form, without an attachment, and hands it to the
 * user's mail app.
 */
public class Feedback extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email);

		final EditText address = findViewById(R.id.emailaddress);
		final EditText subject = findViewById(R.id.emailsubject);
		final EditText text = findViewById(R.id.emailtext);
		// Both fields stay editable, so the send button reads them back from the views rather than
		// from the resources.
		address.setText(R.string.feedback_address);
		subject.setText(R.string.feedback_subject);

		findViewById(R.id.emailsendbutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// "message/rfc822" is the MIME type of an e-mail message, so the chooser offers
				// apps that accept mail.
				emailIntent.setType("message/rfc822");
				// EXTRA_EMAIL takes an array of recipients, here holding the single address from
				// the field.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { address.getText().toString() });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject.getText().toString());
				emailIntent.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
				startActivity(Intent.createChooser(emailIntent, "Send feedback..."));
				// The form closes as soon as the chooser is launched, whether or not a message is
				// sent.
				finish();
			}
		});
	}
}
