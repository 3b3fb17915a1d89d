package com.ralsavik.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Gets the device location from the LocationManager and reports it to the context, which must
 * implement GpsUtilityLocationUpdater: the last known fix at once, if there is one, then the next
 * fix of each enabled provider (GPS, network), after which it stops listening.
 */
public class GpsUtility implements LocationListener {

	private final Context context;
	private final LocationManager locationManager;

	public GpsUtility(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** True when the GPS or the network provider is switched on. */
	public boolean isProviderEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** The caller has checked the location permission. */
	@SuppressLint("MissingPermission")
	public void setRequestForLocationUpdates() {
		Location lastKnown = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (!locationManager.isProviderEnabled(provider))
				continue;
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime()))
				lastKnown = location;
			locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
		}
		if (lastKnown != null)
			onLocationChanged(lastKnown);
	}

	@Override
	public void onLocationChanged(Location location) {
		((GpsUtilityLocationUpdater) context).getUpdatedLocation(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
