package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: a marker image (a drawable). */
public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
