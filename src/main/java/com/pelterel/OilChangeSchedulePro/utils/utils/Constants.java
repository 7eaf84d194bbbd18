package com.pelterel.OilChangeSchedulePro.utils.utils;

/**
 * Holds shared limits, preference keys and the fixed maintenance item names used across the app.
 */
public final class Constants {

	public static final Partners PARTNER=Partners.GOOGLE;

	/**
	 * Days before a time-based due date at which a reminder is reported; getDueDateReminderMap
	 * drops any item due later than this.
	 */
	public static final int DAYS_IN_ADVANCE_FOR_REMINDER = 7; // 7 days


	/**
	 * Preference key for a user-chosen backup folder; FileUtil reads and writes it under one
	 * shared preference file.
	 */
	public static final String KEY_SAVED_CUSTOM_SD_PATH = "SAVED_CUSTOM_SD_PATH";


	// maintenance item names, used to identify the maintenance items
	public static final String M1 = "Oil Change";
	/**
	 * These strings are compared with equals against stored maintenance names, so changing one
	 * breaks the match for existing data.
	 */
	public static final String M10 = "Brake Fluid";
	public static final String M11 = "Spark Plug";
	public static final String M12 = "Front Brake Pad";
	public static final String M13 = "Rear Brake";
	public static final String M14 = "Power Steering Fluid";
	public static final String M15 = "Timing Belt";
	public static final String M16 = "Battery";
	public static final String M2 = "State Inspection";
	public static final String M3 = "Tire Rotation";
	public static final String M4 = "Wheel Alignment";
	public static final String M5 = "Engine Air Filter";
	public static final String M6 = "Cabin Air Filter";
	public static final String M7 = "Windshield Wiper";
	public static final String M8 = "Transmission Fluid";
	public static final String M9 = "Radiator Coolant";

	public static final String PREF_KEY_DAILY_MILES = "dailyMiles";
	// when miles to next due is MILES_IN_ADVANCE_FOR_REMINDER away from the
	// car's current mileage, and the time is 7 days before due date, alert user
	public static final int MILES_IN_ADVANCE_FOR_REMINDER = 200; // in miles

	
	public static final int useLimit=200;
	public static final int CARLIMIT=1;

}
