/*
 * Lists two partners, each holding a fixed display name that getPartnerName returns.
 */
package com.pelterel.OilChangeSchedulePro.utils.utils;

public enum Partners {

	GOOGLE("Google"), AMAZON("Amazon");

	private final String partnerName;

	Partners(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getPartnerName() {
		return partnerName;
	}
}
