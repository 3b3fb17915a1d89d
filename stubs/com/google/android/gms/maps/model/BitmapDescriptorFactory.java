package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory. */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * Wraps the id unchecked; the Maps library throws here before the SDK is initialized.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
