package com.ralsavik.utility;

/** Implemented by the activity that a GpsUtility reports locations to. */
public interface GpsUtilityLocationUpdater {

	void getUpdatedLocation(double latitude, double longitude);
}
