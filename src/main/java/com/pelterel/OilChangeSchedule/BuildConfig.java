package com.pelterel.OilChangeSchedule;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
  public final static String APPLICATION_ID = "com.pelterel.OilChangeSchedule";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "trialGoogle";
  public final static int VERSION_CODE = 26;
  public final static String VERSION_NAME = "4.8-26-lite-release";
  public static final String partners = "google";
  public static final String FLAVOR_partner = "google";
  public static final String FLAVOR_paid = "trial";
}
