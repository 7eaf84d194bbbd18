package com.pelterel.lib.objects;

import android.content.Context;

import com.pelterel.lib.utils.CommonUtils;

/**
 * The stores the maker's apps are sold in, with the store link of the calling app.
 */
public enum CommonPartners {

	GOOGLE("Google", "market://details?id="), AMAZON("Amazon", "http://www.amazon.com/gp/mas/dl/android/");

	private final String partnerName;
	private final String appUrlPrefix;

	CommonPartners(String partnerName, String appUrlPrefix) {
		this.partnerName = partnerName;
		this.appUrlPrefix = appUrlPrefix;
	}

	public String getPartnerName() {
		return partnerName;
	}

	/**
	 * The prefix followed by the calling app's package name, so each app links to its own store
	 * page.
	 */
	public String getAppUrl(Context context) {
		return appUrlPrefix + CommonUtils.getPackageName(context);
	}
}
