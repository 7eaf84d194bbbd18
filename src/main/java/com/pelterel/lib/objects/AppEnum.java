package com.pelterel.lib.objects;

/**
 * The maker's apps, by the name and the full-version price shown on their about screens.
 */
public enum AppEnum {

	/**
	 * The price is display text, not a number.
	 */
	CAR_MAINTENANCE_REMINDER("Car Maintenance Reminder", "the price shown in the store");

	private final String name;
	private final String price;

	AppEnum(String name, String price) {
		this.name = name;
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
