/*
 * Lets the user edit one car's note. onCreate loads the car name into the title and the stored
 * note into the text field, then closes the adapter. Save reopens the adapter, writes the trimmed
 * text and closes; Cancel closes the screen without writing.
 */
package com.pelterel.OilChangeSchedulePro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;

/**
 * Edits the note of the car passed as the "id" extra.
 */
public class NoteEdit extends Activity {
	private long id;
	private EditText noteET;
	private DBAdapter DBA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_edit);
		// getLongExtra gives 0 when the "id" extra is missing.
		id = getIntent().getLongExtra("id", 0);
		noteET = (EditText) findViewById(R.id.NOTE);

		DBA = new DBAdapter(this);
		DBA.open();
		setTitle("Note for " + DBA.getName(id));
		noteET.setText(DBA.getNote(id));
		// The adapter is closed between loading and saving; the save handler reopens it.
		DBA.close();

		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DBA.open();
				// Surrounding whitespace is stripped before saving, so a note of only spaces is
				// stored as an empty string.
				DBA.updateNote(id, noteET.getText().toString().trim());
				DBA.close();
				finish();
			}
		});
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel discards any edits, because nothing is written.
				finish();
			}
		});
	}
}
