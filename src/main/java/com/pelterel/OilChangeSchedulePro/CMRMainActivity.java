/*
 * Builds the main tabbed screen from the car table. onCreate reads the optional "tabNumber" and
 * "showMPG" extras and loads every car. It adds one tab per car, in list order, and then an
 * add-car tab when there are no cars or the display setting asks for it. It selects the requested
 * tab and starts the reminder and backup setup if neither of its alarms exists yet. The options
 * menu opens the settings, data, reminder and about screens, and in the free edition an upgrade
 * screen; the tab host is kept in a public static field that other code reads.
 */
package com.pelterel.OilChangeSchedulePro;

import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.pelterel.OilChangeSchedule.BuildConfig;
import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.Alarm.AlarmReceiver;
import com.pelterel.OilChangeSchedulePro.Alarm.MyStartupIntentReceiver;
import com.pelterel.OilChangeSchedulePro.Alarm.ReminderList;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.DB.ManageData;
import com.pelterel.OilChangeSchedulePro.GasMileage.ShowGasMileageView;
import com.pelterel.OilChangeSchedulePro.Maintenance.ShowMaintenanceView;
import com.pelterel.OilChangeSchedulePro.Menu.MenuDisplay;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.Menu.MenuReminder;
import com.pelterel.OilChangeSchedulePro.object.Car;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.util.List;

/**
 * The main screen: one tab per car, showing its maintenance view (or its fuel view when
 * "showMPG" comes with the selected tab), then the tab that adds a car.
 */
public class CMRMainActivity extends TabActivity {

	/** The edition check: only the paid flavour unlocks the PRO features. */
	public static boolean IS_PAID = "paid".equals(BuildConfig.FLAVOR_paid);

	/**
	 * Reassigned on every onCreate, so it always points at the tab host of the most recently
	 * created main screen.
	 */
	public static TabHost tabHost;

	/**
	 * Consecutive ids starting at Menu.FIRST; onOptionsItemSelected switches on the same
	 * constants, and MENU_UPGRADE (Menu.FIRST + 6) is only added when IS_PAID is false.
	 */
	private static final int MENU_GENERAL = Menu.FIRST, MENU_DISPLAY = Menu.FIRST + 1,
			MENU_REMINDER = Menu.FIRST + 2, MENU_DATA = Menu.FIRST + 3,
			MENU_REMINDER_LIST = Menu.FIRST + 4, MENU_ABOUT = Menu.FIRST + 5,
			MENU_UPGRADE = Menu.FIRST + 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras the screen opens on the first tab and shows every car's maintenance view.
		int tabNumber = 0;
		boolean showMPG = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt gives 0 and getBoolean gives false for an absent key, so a partial
			// extras bundle falls back to the same defaults.
			tabNumber = extras.getInt("tabNumber");
			showMPG = extras.getBoolean("showMPG");
		}

		tabHost = getTabHost();
		// The adapter is opened only long enough to read the car list and is closed before any tab
		// is built.
		DBAdapter DBA = new DBAdapter(this);
		DBA.open();
		List<Car> cars = DBA.getAllCars();
		DBA.close();

		// Tab index i equals the car's position in the list; for example, with tabNumber 1 and
		// showMPG true, tab 0 gets ShowMaintenanceView and tab 1 gets ShowGasMileageView.
		for (int i = 0; i < cars.size(); i++) {
			Car car = cars.get(i);
			Intent content = new Intent().setClass(this,
					showMPG && i == tabNumber ? ShowGasMileageView.class : ShowMaintenanceView.class);
			content.putExtra("id", car.getCarId());
			content.putExtra("tabNumber", i);
			// The tab tag is the car id as text, and the icon is chosen from the car's make.
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(car.getCarId()))
					.setIndicator(car.getName(), ContextCompat.getDrawable(this, Utils.getIconID(car.getMake())))
					.setContent(content));
		}

		// The add tab is forced when the list is empty so the screen always has a tab; its
		// "tabNumber" is cars.size(), the index it takes, for example 2 after two cars.
		if (cars.isEmpty() || MenuDisplay.getShowAdd(this)) {
			Intent content = new Intent().setClass(this, AddEditCar.class);
			content.putExtra("tabNumber", cars.size());
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.add))
					.setIndicator(getString(R.string.add)).setContent(content));
		}
		// tabNumber indexes the tabs just added, so 0 to cars.size() - 1 selects a car and
		// cars.size() selects the add tab when it is present.
		tabHost.setCurrentTab(tabNumber);

		// Starts the reminder and backup service as the boot receiver does, when the setting is on,
		// unless its reminder (0) or backup (1) alarm is already set: starting it again would move them.
		Intent alarm = new Intent(this, AlarmReceiver.class);
		// With FLAG_NO_CREATE, getBroadcast returns null instead of creating the PendingIntent
		// when none matches, so these checks only look and never register an alarm themselves.
		if (PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_NO_CREATE) == null
				&& PendingIntent.getBroadcast(this, 1, alarm, PendingIntent.FLAG_NO_CREATE) == null)
			new MyStartupIntentReceiver().onReceive(this, getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_GENERAL, 0, "General Settings");
		menu.add(0, MENU_DISPLAY, 1, "Display");
		menu.add(0, MENU_REMINDER, 2, "Reminders Settings");
		menu.add(0, MENU_DATA, 3, "Manage Data");
		menu.add(0, MENU_REMINDER_LIST, 4, "Reminder List");
		menu.add(0, MENU_ABOUT, 5, "About");
		// IS_PAID is a mutable static, so the upgrade entry follows its value each time the menu
		// is built.
		if (!IS_PAID) {
			menu.add(0, MENU_UPGRADE, 6, "Upgrade");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case MENU_GENERAL:
			i = new Intent(this, MenuGeneralSettings.class);
			break;
		case MENU_DISPLAY:
			i = new Intent(this, MenuDisplay.class);
			break;
		case MENU_REMINDER:
			i = new Intent(this, MenuReminder.class);
			break;
		case MENU_DATA:
			i = new Intent(this, ManageData.class);
			break;
		case MENU_REMINDER_LIST:
			i = new Intent(this, ReminderList.class);
			break;
		case MENU_ABOUT:
			i = new Intent(this, About.class);
			break;
		case MENU_UPGRADE:
			// The upgrade screen reuses the car form, opened as a dialog and flagged for the
			// upgrade.
			i = new Intent(this, AddEditCar.class);
			i.putExtra("isForUpgrade", true);
			i.putExtra("isDialog", true);
			break;
		default:
			// Ids not listed here fall through to the default handling and start nothing.
			return super.onOptionsItemSelected(item);
		}
		// Every handled case shares this single startActivity call and reports the item as
		// consumed.
		startActivity(i);
		return true;
	}
}
