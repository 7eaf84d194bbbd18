/*
 * Lets the user add a new car or edit an existing one, and in the unpaid build shows an upgrade
 * screen instead of the form once a car exists. onCreate reads the launch extras and picks the
 * layout, and in edit mode it fills the form through updateForm. onClick then saves through
 * addOrEditCar, resets or cancels the form, or opens a store page. Saving turns the two spinner
 * positions into a make string and a daily distance, writes them through DBAdapter and reopens
 * CMRMainActivity on that car's tab. The id field switches every step between add mode (0) and
 * edit mode (nonzero), and each database access opens and closes the adapter around itself.
 */
package com.pelterel.OilChangeSchedulePro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.OilChangeSchedule.R;
import com.pelterel.OilChangeSchedulePro.DB.DBAdapter;
import com.pelterel.OilChangeSchedulePro.Menu.MenuGeneralSettings;
import com.pelterel.OilChangeSchedulePro.object.Car;
import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

/**
 * The activity registers itself as the click listener for the buttons on both layouts, so onClick
 * dispatches by view id.
 */
public class AddEditCar extends Activity implements View.OnClickListener {

	private EditText nameET, noteET; 
	private Spinner makeSpinner, dailyMileageSpinner; 
	private Button addButton, clearButton, closeButton, googleButton, amazonButton, BBButton; 
	private View noteBlock;
	/**
	 * Zero-based index of the main screen's tab to return to; it comes from the extras and, after
	 * an insert, is replaced by the new car's index.
	 */
	private int tabNumber = 0;
	/**
	 * Captured at construction so the DBAdapter field initializer below can use it; it is the
	 * activity itself.
	 */
	private Context context = this;
	/**
	 * isKm is set from the general settings distance unit and chooses both the mileage array and
	 * its default position; isDialog and isForUpgrade come only from the launch extras.
	 */
	private boolean isForUpgrade = false, isKm = false, isDialog = false;
	private long id = 0; // Present if launching activity is Edit.  Absent if Add.
	/**
	 * Built once per activity instance; each method that uses it opens it before its queries and
	 * closes it after, rather than holding it open across the lifecycle.
	 */
	private DBAdapter DBA = new DBAdapter(context);
	
	/**
	 * Runs when the activity returns from being stopped, for example after the alert or a store
	 * page launched from here; it finishes itself and starts CMRMainActivity instead, so the user
	 * does not come back to this form.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		finish();
		Intent launchAddEditCar = new Intent().setClass(this, CMRMainActivity.class);
		// An insert attempt replaces id with the returned row id or -1, so after one the else
		// branch is taken; only when nothing was inserted is the tab after the launching tab
		// requested.
		if (id==0) {
			launchAddEditCar.putExtra("tabNumber", tabNumber+1);
		}
		else {
			launchAddEditCar.putExtra("tabNumber", tabNumber);
		}
		startActivity(launchAddEditCar);
	}

    /**
     * Chooses between the upgrade screen and the car form; the form's view fields are bound only
     * on the form path, and the store buttons only on the upgrade path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
    	// Without extras every field keeps its default: add mode, not a dialog, tab 0.
    	Bundle extras = getIntent().getExtras(); 
    	if(extras !=null)
    	{
    	    id = extras.getLong("id");
    	    tabNumber = extras.getInt("tabNumber");
    	    isDialog = extras.getBoolean("isDialog");
    	    isForUpgrade = extras.getBoolean("isForUpgrade");
    	}
    	
    	// Editing a car or launching as a dialog uses the dialog theme.
    	if(id != 0 || isDialog) { 
    		// setTheme has to run before super.onCreate and setContentView for the theme to apply
    		// to the window.
    		this.setTheme(android.R.style.Theme_Dialog); 
    	}
    	
        super.onCreate(savedInstanceState);

        // The car count is read before a layout is chosen because it decides whether the unpaid
        // build may add another car.
        DBA.open();
        Cursor cursor = DBA.getAllCarsCursor();
	    int carNumber = cursor.getCount(); // Free version is limited to one car
	    cursor.close();
	    DBA.close();
	    
        // The upgrade screen appears only in add mode of the unpaid build, when the caller asked
        // for it or at least one car exists; editing is never blocked. Example: unpaid build, one
        // car saved, Add tapped: carNumber is 1, so the store buttons appear instead of the form.
        if(!CMRMainActivity.IS_PAID && (isForUpgrade || carNumber>=1) && id==0) {
        	setContentView(R.layout.upgrade_pro);
        	TextView upgradeTitleTV = (TextView)findViewById(R.id.upgradeTitleTV);
        	// When opened explicitly for upgrading, the window title carries the message and the
        	// in-layout title is hidden; otherwise that title is rendered from an HTML string
        	// resource.
        	if(isForUpgrade) {
        		setTitle(R.string.upgrade_alert_title);
        		upgradeTitleTV.setVisibility(View.GONE);
        	}
        	else {
            	upgradeTitleTV.setText(Html.fromHtml(getResources().getString(R.string.upgradeTitleTextNew)));
        	}
        	
            BBButton = (Button)findViewById(R.id.BBButton);
            BBButton.setOnClickListener(this);
        	
            googleButton = (Button)findViewById(R.id.googleButton);
            googleButton.setOnClickListener(this);
        	
            amazonButton = (Button)findViewById(R.id.amazonButton);
            amazonButton.setOnClickListener(this);
            
            closeButton = (Button)findViewById(R.id.closeButton);
            closeButton.setOnClickListener(this);
            
            // The close button is made visible only for the explicit upgrade dialog, and that
            // dialog window is stretched to fill the screen.
            if(isForUpgrade && isDialog) { 
            	closeButton.setVisibility(View.VISIBLE);
            	getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            }
        }
        else {

	        setContentView(R.layout.add_car);
	        
	        
	        // The comparison ignores case, so any unit setting other than Km selects the mile
	        // arrays.
	        isKm = MenuGeneralSettings.getDistUnit(context).equalsIgnoreCase("Km");

	        nameET = (EditText)findViewById(R.id.name);
	        
	        addButton = (Button)findViewById(R.id.add);
	        addButton.setOnClickListener(this);

	        clearButton = (Button)findViewById(R.id.clear);
	        clearButton.setOnClickListener(this);
	        
	        makeSpinner = (Spinner) findViewById(R.id.makeSpinner);
	        ArrayAdapter<CharSequence> makeAdapter = ArrayAdapter.createFromResource(this, R.array.make_array, android.R.layout.simple_spinner_item);
	        makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        makeSpinner.setAdapter(makeAdapter);

	        dailyMileageSpinner = (Spinner) findViewById(R.id.dailyMileageSpinner);
	        // The two arrays differ, and the defaults 20 (km) and 15 (miles) are repeated in the
	        // Clear handler, so change them together; getDailyMileage turns position 20 into 20
	        // and position 15 into 15.
	        if(isKm) {
	        	ArrayAdapter<CharSequence> dailyMileageAdapter = ArrayAdapter.createFromResource(this, R.array.daily_mileage_array_km, android.R.layout.simple_spinner_item);
	        	dailyMileageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        	dailyMileageSpinner.setAdapter(dailyMileageAdapter);
	        	dailyMileageSpinner.setSelection(20); 
	        }
	        else {
	        	ArrayAdapter<CharSequence> dailyMileageAdapter = ArrayAdapter.createFromResource(this, R.array.daily_mileage_array, android.R.layout.simple_spinner_item);
	        	dailyMileageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        	dailyMileageSpinner.setAdapter(dailyMileageAdapter);
	        	dailyMileageSpinner.setSelection(15); 
	        }
	        
	        noteET = (EditText)findViewById(R.id.NOTE);
	        noteBlock = findViewById(R.id.NOTEBlock);
	        
	        // Edit mode relabels the buttons and hides the note block, since the update path saves
	        // only name, make and daily distance; the fields are then filled from the stored car.
	        if(id != 0) {
	        	setTitle(R.string.edit);
		        addButton.setText("Save Changes!");
		        clearButton.setText("Cancel");
		        noteBlock.setVisibility(View.GONE);
	        	updateForm();
	        }
        }
    }
    
    @Override
    public void onClick(View v) { 
    	switch (v.getId()) { 
        case R.id.add: 
        	// Each message is queued twice in a row, so it stays on screen for two long-toast
        	// periods; a missing name also lands in the failure branch, after the alert has been
        	// launched.
        	if (addOrEditCar()) {
        		Toast.makeText(this, R.string.add_edit_success, Toast.LENGTH_LONG).show();
        		Toast.makeText(this, R.string.add_edit_success, Toast.LENGTH_LONG).show();
        	}
        	else {
        		Toast.makeText(this, R.string.add_edit_fail, Toast.LENGTH_LONG).show();
        		Toast.makeText(this, R.string.add_edit_fail, Toast.LENGTH_LONG).show();
        	}
            break;	        	
        case R.id.clear: 
        	// Both branches end in break, so Clear never falls through to the close case; in add
        	// mode the name and spinners go back to their creation defaults, while the note field
        	// keeps what was typed.
        	if (id==0) { 
	        	nameET.setText("");
	        	makeSpinner.setSelection(0);
	        	if(isKm) {
		        	dailyMileageSpinner.setSelection(20);
	        	}
	        	else {
		        	dailyMileageSpinner.setSelection(15);
	        	}
	    		Toast.makeText(this, R.string.clear_field_prompt, Toast.LENGTH_LONG).show(); 
	            break;	        	
        	} 
	        else { 
	    		Toast.makeText(this, R.string.cancel_edit, Toast.LENGTH_LONG).show();
	        	finish();
	    		break;
	        }
        case R.id.closeButton:
        	finish();
        	break;
        // Each store button shows a toast and hands a view intent for its link to whichever app
        // handles it.
        case R.id.BBButton:
        	Toast.makeText(this, "Now connecting to the BlackBerry World...", Toast.LENGTH_LONG).show();
        	Intent BBIntent = new Intent(Intent.ACTION_VIEW);
        	BBIntent.setData(Uri.parse("http://appworld.blackberry.com/webstore/content/20401690"));
        	startActivity(BBIntent);
        	break;
        case R.id.googleButton:
        	Toast.makeText(this, "Now connecting to the Google Play Store...", Toast.LENGTH_LONG).show();
        	Intent googleIntent = new Intent(Intent.ACTION_VIEW);
        	googleIntent.setData(Uri.parse("market://details?id=com.pelterel.OilChangeSchedulePro"));
        	startActivity(googleIntent);
        	break;
        case R.id.amazonButton:
        	Toast.makeText(this, "Now connecting to the Amazon Appstore...", Toast.LENGTH_LONG).show();
        	Intent amazonIntent = new Intent(Intent.ACTION_VIEW);
        	amazonIntent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android/com.pelterel.OilChangeSchedulePro"));
        	startActivity(amazonIntent);
        	break;
        }
    }

    
    /**
     * Returns true only when the database write succeeds. A name that is empty after trimming
     * never reaches the database: the field's hint turns red and CarEditAlert is launched with
     * carNameMissing set. Otherwise it writes the car and starts CMRMainActivity, even when the
     * write failed.
     */
    private boolean addOrEditCar() {
        boolean result = false;
        String name = nameET.getText().toString().trim();
        // trim never returns null, so the equals test decides; a name made only of spaces counts
        // as empty.
        if(name==null || name.equals("")) {
        	nameET.setHint(R.string.car_name_required);
        	nameET.setHintTextColor(ContextCompat.getColor(context, R.color.red2));
			Intent launchCarEditAlert = new Intent(this, CarEditAlert.class);
			launchCarEditAlert.putExtra("carNameMissing", true);
			startActivity(launchCarEditAlert);
        }
        else {
	        String make = getMake(makeSpinner);
	        // The spinner value is passed with the context to Utils.toSavedDist before it is
	        // stored; updateForm applies Utils.toDisplayDist on the way back.
	        double carDailyMile = Utils.toSavedDist(getDailyMileage(dailyMileageSpinner), context);
	        Intent launchEditCarDashBoard = new Intent(this, CMRMainActivity.class);
	        DBA.open();
	        
	        // Adding a Car
	        if (id == 0) { 
	        	String note = noteET.getText().toString().trim();
				// insertCar's result overwrites the id field, so from here on this instance
				// behaves as edit mode, both in onRestart and on any later tap on Add.
				id = DBA.insertCar(name, make, carDailyMile);  
				if (id == -1)  
					result = false; 
				else {
			        // The note is written by a separate updateNote call, and only after a
			        // successful insert; an empty note is not stored.
			        if((note!=null) && !note.equals("")) {
			        	DBA.updateNote(id, note);
			        }
					result = true; 
				}
				// The tab index is the car count minus one, for example three cars after the
				// insert gives tab 2; it is computed even when the insert returned -1.
				Cursor cursor = DBA.getAllCarsCursor(); 
				int zeroBasedTabNumber = cursor.getCount()-1; 
				cursor.close();
				tabNumber = zeroBasedTabNumber; 
			} 
			
			// Updating a Car
			else {
				// Editing builds a Car from the existing id and the new values; the note is not
				// part of this update.
				Car newCar = new Car(id, name, make, carDailyMile);
				result = DBA.updateCar(newCar);
			} 
			DBA.close();
			// In both paths the main screen is launched after the adapter has been closed.
			launchEditCarDashBoard.putExtra("tabNumber", tabNumber);
			startActivity(launchEditCarDashBoard);
        }
		return result;
    }

    
	/**
	 * Converts a spinner position into a whole-number daily distance. Positions 0 to 20 map to
	 * themselves, and 21 to 47 map to stepped values, for example 23 gives 40 and 47 gives 1000.
	 * Position 15 has no case and keeps the initial 15, and any other position, including no
	 * selection (-1), also yields 15.
	 */
	private int getDailyMileage(Spinner s) {
		int mile = 15;
		switch (s.getSelectedItemPosition()) { 
		case 0:  mile = 0; break; case 1:  mile = 1; break; case 2:  mile = 2; break; case 3:  mile = 3; break; case 4:  mile = 4; break; case 5:  mile = 5; break;
		case 6:  mile = 6; break; case 7:  mile = 7; break; case 8:  mile = 8; break; case 9:  mile = 9; break; case 10:  mile = 10; break; case 11:  mile = 11; break;
		case 12:  mile = 12; break; case 13:  mile = 13; break; case 14:  mile = 14; break; case 16:  mile = 16; break; case 17:  mile = 17; break; case 18:  mile = 18; break;
		case 19:  mile = 19; break; case 20:  mile = 20; break; case 21:  mile = 25; break; case 22:  mile = 30; break; case 23:  mile = 40; break; case 24:  mile = 50; break;
		case 25:  mile = 60; break; case 26:  mile = 70; break; case 27:  mile = 80; break; case 28:  mile = 100; break; case 29:  mile = 120; break; case 30:  mile = 150; break;
		case 31:  mile = 200; break; case 32:  mile = 250; break; case 33:  mile = 300; break; case 34:  mile = 350; break; case 35:  mile = 400; break; case 36:  mile = 450; break;
		case 37:  mile = 500; break; case 38:  mile = 550; break; case 39:  mile = 600; break; case 40:  mile = 650; break; case 41:  mile = 700; break; case 42:  mile = 750; break;
		case 43:  mile = 800; break; case 44:  mile = 850; break; case 45:  mile = 900; break; case 46:  mile = 950; break; case 47:  mile = 1000; break; 
		}
		return mile; 
	}
	
	
	/**
	 * Reverses getDailyMileage to fill the edit form. The tests run in ascending order and the
	 * first with mile minus a step below 0.2 wins, so a value rounds up to the next listed step
	 * unless it lies less than 0.2 above one. Examples: 14.1 gives 14, 14.3 gives 15, 22 gives 21
	 * (the 25 step). Anything below 0.2 gives 0; only values of 1000.2 or more keep the starting
	 * 19 (km) or 14 (miles).
	 */
	private int getDailyMilePosition(double mile) {
		int position; 
		if(isKm) {
			position = 19;
		}
		else {
			position = 14;
		}
		if (mile<0.2) { position = 0; } else if (mile-1<.2) { position = 1; } else if (mile-2<.2) { position = 2; } else if (mile-3<.2) { position = 3; } else if (mile-4<.2) { position = 4; } else if (mile-5<.2) { position = 5;} 
		else if (mile-6<.2) { position = 6; } else if (mile-7<.2) { position = 7; } else if (mile-8<.2) { position = 8; } else if (mile-9<.2) { position = 9; } else if (mile-10<.2) { position = 10;} 
		else if (mile-11<.2) { position = 11; } else if (mile-12<.2) { position = 12; } else if (mile-13<.2) { position = 13; } else if (mile-14<.2) { position = 14; } else if (mile-15<.2) { position = 15; } 
		else if (mile-16<.2) { position = 16; } else if (mile-17<.2) { position = 17; } else if (mile-18<.2) { position = 18; } else if (mile-19<.2) { position = 19; } else if (mile-20<.2) { position = 20;}
		else if (mile-25<.2) { position = 21; } else if (mile-30<.2) { position = 22; } else if (mile-40<.2) { position = 23; } else if (mile-50<.2) { position = 24; } 
		else if (mile-60<.2) { position = 25; } else if (mile-70<.2) { position = 26; } else if (mile-80<.2) { position = 27; } else if (mile-100<.2) { position = 28; } 
		else if (mile-120<.2) { position = 29; } else if (mile-150<.2) { position = 30; } else if (mile-200<.2) { position = 31; } else if (mile-250<.2) { position = 32; } 
		else if (mile-300<.2) { position = 33; } else if (mile-350<.2) { position = 34; } else if (mile-400<.2) { position = 35; } else if (mile-450<.2) { position = 36;} 
		else if (mile-500<.2) { position = 37; } else if (mile-550<.2) { position = 38; } else if (mile-600<.2) { position = 39; } else if (mile-650<.2) { position = 40; } 
		else if (mile-700<.2) { position = 41; } else if (mile-750<.2) { position = 42; } else if (mile-800<.2) { position = 43; } else if (mile-850<.2) { position = 44; } 
		else if (mile-900<.2) { position = 45; } else if (mile-950<.2) { position = 46; } else if (mile-1000<.2) { position = 47; }
		return position; 
	}
	
	
	/**
	 * Turns a make spinner position into the text saved in the database; an unmatched position
	 * returns Not Specified. The labels and their order must match getMakeSpinnerPosition so that
	 * an edited car reopens on the same entry.
	 */
	private String getMake(Spinner s) {
		String make = "Not Specified";
		switch (s.getSelectedItemPosition()) { 
		case 0: make = "Not Specified";break; case 1: make = "Acura";break; case 2: make = "Alfa Romeo";break; case 3: make = "Alpina";break; case 4: make = "Aprilia";break; case 5: make = "Astron Martin";break;
		case 6: make = "Audi";break; case 7: make = "Bentley";break; case 8: make = "BMW";break; case 9: make = "Buell";break; case 10: make = "Buick";break; case 11: make = "Cadillac";break; 
		case 12: make = "Chevrolet";break; case 13: make = "Chrysler";break; case 14: make = "Citroen";break; case 15: make = "Dacia";break; case 16: make = "Dodge";break; case 17: make = "Ducati";break; 
		case 18: make = "Ferrari";break; case 19: make = "Fiat";break; case 20: make = "Ford";break; case 21: make = "GMC";break; case 22: make = "Harley-Davidson";break; case 23: make = "Honda";break;
		case 24: make = "Hummer";break; case 25: make = "Hyundai";break; case 26: make = "Infinity";break; case 27: make = "Isuzu";break; case 28: make = "Jaguar";break; case 29: make = "Jeep";break;
		case 30: make = "Johnny Pag";break; case 31: make = "Kawasaki";break; case 32: make = "Kia";break; case 33: make = "KTM";break; case 34: make = "Lada";break; case 35: make = "Lamborghini";break;
		case 36: make = "Lancia";break; case 37: make = "LandRover";break; case 38: make = "Lexus";break; case 39: make = "Lincoln";break; case 40: make = "Lotus";break; case 41: make = "Mazda";break;
		case 42: make = "Mercedes-Benz";break; case 43: make = "Mercury";break; case 44: make = "MINI";break; case 45: make = "Mitsubishi";break; case 46: make = "Nissan";break;
		case 47: make = "Oldsmobile";break; case 48: make = "Opel";break; case 49: make = "Peugeot";break; case 50: make = "Plymouth";break; case 51: make = "Pontiac";break; case 52: make = "Porsche";break;
		case 53: make = "Renault";break; case 54: make = "Rolls Royce";break; case 55: make = "Saab";break; case 56: make = "Saturn";break; case 57: make = "Scion";break; case 58: make = "Seat";break;
		case 59: make = "Skoda";break; case 60: make = "Smart";break; case 61: make = "Subaru";break; case 62: make = "Suzuki";break; case 63: make = "Toyota";break; case 64: make = "Triumph";break;
		case 65: make = "TVR";break; case 66: make = "Victory";break; case 67: make = "Volkswagen";break; case 68: make = "Volvo";break;
		case 69: make = "Yamaha";break;
		}
		return make; 
	}
	
	/**
	 * Maps a stored make string back to a spinner position by comparison that ignores case; each
	 * position equals the case number in getMake. Any string not in the list, including the empty
	 * default from updateForm, gives 0, the Not Specified entry.
	 */
	private int getMakeSpinnerPosition(String make) {
		int position = 0;
		if (make.equalsIgnoreCase("Acura")) { position = 1;} else if (make.equalsIgnoreCase("Alfa Romeo")) { position = 2;} else if (make.equalsIgnoreCase("Alpina")) { position = 3;}
		else if (make.equalsIgnoreCase("Aprilia")) { position = 4;} else if (make.equalsIgnoreCase("Astron Martin")) { position = 5;} else if (make.equalsIgnoreCase("Audi")) { position = 6;}
		else if (make.equalsIgnoreCase("Bentley")) { position = 7;} else if (make.equalsIgnoreCase("BMW")) { position = 8;} else if (make.equalsIgnoreCase("Buell")) { position = 9;} else if (make.equalsIgnoreCase("Buick")) { position = 10;}
		else if (make.equalsIgnoreCase("Cadillac")) { position = 11;} else if (make.equalsIgnoreCase("Chevrolet")) { position = 12;} else if (make.equalsIgnoreCase("Chrysler")) { position = 13;}
		else if (make.equalsIgnoreCase("Citroen")) { position = 14;} else if (make.equalsIgnoreCase("Dacia")) { position = 15;} else if (make.equalsIgnoreCase("Dodge")) { position = 16;}
		else if (make.equalsIgnoreCase("Ducati")) { position = 17;} else if (make.equalsIgnoreCase("Ferrari")) { position = 18;} else if (make.equalsIgnoreCase("Fiat")) { position = 19;}
		else if (make.equalsIgnoreCase("Ford")) { position = 20;} else if (make.equalsIgnoreCase("GMC")) { position = 21;} else if (make.equalsIgnoreCase("Harley-Davidson")) { position = 22;}
		else if (make.equalsIgnoreCase("Honda")) { position = 23;} else if (make.equalsIgnoreCase("Hummer")) { position = 24;} else if (make.equalsIgnoreCase("Hyundai")) { position = 25;} 
		else if (make.equalsIgnoreCase("Infinity")) { position = 26;} else if (make.equalsIgnoreCase("Isuzu")) { position = 27; } 
		else if (make.equalsIgnoreCase("Jaguar")) { position = 28;} else if (make.equalsIgnoreCase("Jeep")) { position = 29;} else if (make.equalsIgnoreCase("Johnny Pag")) { position = 30;} 
		else if (make.equalsIgnoreCase("Kawasaki")) { position = 31;} else if (make.equalsIgnoreCase("Kia")) { position = 32;} else if (make.equalsIgnoreCase("KTM")) { position = 33;} 
		else if (make.equalsIgnoreCase("Lada")) { position = 34;} else if (make.equalsIgnoreCase("Lamborghini")) { position = 35;} else if (make.equalsIgnoreCase("Lancia")) { position = 36;} 
		else if (make.equalsIgnoreCase("LandRover")) { position = 37;} else if (make.equalsIgnoreCase("Lexus")) { position = 38;} else if (make.equalsIgnoreCase("Lincoln")) { position = 39;} 
		else if (make.equalsIgnoreCase("Lotus")) { position = 40;} else if (make.equalsIgnoreCase("Mazda")) { position = 41;} 
		else if (make.equalsIgnoreCase("Mercedes-Benz")) { position = 42;}
		else if (make.equalsIgnoreCase("Mercury")) { position = 43; }
		else if (make.equalsIgnoreCase("MINI")) { position = 44; }
		else if (make.equalsIgnoreCase("Mitsubishi")) { position = 45; }
		else if (make.equalsIgnoreCase("Nissan")) { position = 46; }
		else if (make.equalsIgnoreCase("Oldsmobile")) { position = 47; }
		else if (make.equalsIgnoreCase("Opel")) { position = 48; }
		else if (make.equalsIgnoreCase("Peugeot")) { position = 49; }
		else if (make.equalsIgnoreCase("Plymouth")) { position = 50; }
		else if (make.equalsIgnoreCase("Pontiac")) { position = 51; }
		else if (make.equalsIgnoreCase("Porsche")) { position = 52; }
		else if (make.equalsIgnoreCase("Renault")) { position = 53; }
		else if (make.equalsIgnoreCase("Rolls Royce")) { position = 54; }
		else if (make.equalsIgnoreCase("Saab")) { position = 55; }
		else if (make.equalsIgnoreCase("Saturn")) { position = 56; }
		else if (make.equalsIgnoreCase("Scion")) { position = 57; }
		else if (make.equalsIgnoreCase("Seat")) { position = 58; }
		else if (make.equalsIgnoreCase("Skoda")) { position = 59; }
		else if (make.equalsIgnoreCase("Smart")) { position = 60; }
		else if (make.equalsIgnoreCase("Subaru")) { position = 61; }
		else if (make.equalsIgnoreCase("Suzuki")) { position = 62; }
		else if (make.equalsIgnoreCase("Toyota")) { position = 63; }
		else if (make.equalsIgnoreCase("Triumph")) { position = 64; }
		else if (make.equalsIgnoreCase("TVR")) { position = 65; }
		else if (make.equalsIgnoreCase("Victory")) { position = 66; }
		else if (make.equalsIgnoreCase("Volkswagen")) { position = 67; }
		else if (make.equalsIgnoreCase("Volvo")) { position = 68; }
		else if (make.equalsIgnoreCase("Yamaha")) { position = 69;}

		return position; 
	}
	
	/**
	 * Loads the car with the current id into the form. If the lookup or a getter throws, the stack
	 * trace is printed and the form falls back to an empty name, make position 0 and a daily
	 * distance of 15.
	 */
	private void updateForm() {
		Car car;
        String carName = "";
        String make = "";
        double dailyMile = 15;
        
        try { 
			DBA.open();
			car = DBA.getCar(id);
			// The adapter is closed before reading fields from the returned car. If getCar throws,
			// the catch closes it.
			DBA.close();
			carName = car.getName();
			make = car.getMake();
			// The stored distance is converted for display before the position is chosen, so the
			// position tests compare against the unit shown to the user.
			dailyMile = Utils.toDisplayDist(car.getDailyMile(), context);
        } 
        catch(Exception e) { 
        	e.printStackTrace(); 
        	DBA.close();
        }
        
        nameET.setText(carName);
        int makePosition = getMakeSpinnerPosition(make);
        makeSpinner.setSelection(makePosition);
        // The fallback 15 is not converted and selects position 15 in either unit, because the 15
        // test matches before the default is reached.
        int dailyMilePosition = getDailyMilePosition(dailyMile);
        dailyMileageSpinner.setSelection(dailyMilePosition);
	}
}
