package com.pelterel.OilChangeSchedulePro.FileChooser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the folders of the current folder, starting at "START_PATH" or else the external storage
 * root. A click on a folder goes into it, ".." goes up, and the first line, when "CAN_SELECT_DIR"
 * is true, returns the current folder as "RESULT_PATH" with RESULT_OK. Leaving otherwise returns
 * RESULT_CANCELED.
 */
public class FileDialogWithDirectories extends ListActivity {
	/**
	 * These labels are also the keys onListItemClick compares against, so changing a label changes
	 * the matching too.
	 */
	private static final String SELECT = "[Use this folder]";
	private static final String UP = "..";

	private File current;
	private boolean canSelectDir;
	private final List<String> items = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canSelectDir = getIntent().getBooleanExtra("CAN_SELECT_DIR", false);
		String startPath = getIntent().getStringExtra("START_PATH");
		current = startPath != null && new File(startPath).isDirectory() ? new File(startPath)
				: Environment.getExternalStorageDirectory();
		// Set before anything is shown, so leaving by Back returns RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		showFolder();
	}

	private void showFolder() {
		setTitle(current.getAbsolutePath());
		items.clear();
		if (canSelectDir) {
			items.add(SELECT);
		}
		// The root has no parent, so it gets no ".." line.
		if (current.getParentFile() != null) {
			items.add(UP);
		}
		List<String> folders = new ArrayList<String>();
		// listFiles returns null for a folder that cannot be read. Only the fixed lines are shown
		// then.
		File[] files = current.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					folders.add(f.getName());
				}
			}
		}
		// Case-insensitive, so "alarms", "Backup", "camera" keep that order instead of capitals
		// first.
		Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
		items.addAll(folders);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes items directly, because the adapter is built on that same list.
		String item = items.get(position);
		if (item.equals(SELECT)) {
			setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", current.getAbsolutePath()));
			finish();
			return;
		}
		current = item.equals(UP) ? current.getParentFile() : new File(current, item);
		showFolder();
	}
}
