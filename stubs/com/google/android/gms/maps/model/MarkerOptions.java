package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: where a marker goes and its image. */
public final class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
