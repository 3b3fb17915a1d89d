package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker put on the map
 * stand-in, at its position with its image.
 */
public final class Marker {

	public final LatLng position;
	public final int iconResourceId;
	public boolean isInfoWindowShown;

	public Marker(MarkerOptions options) {
		position = options.position;
		iconResourceId = options.icon != null ? options.icon.resourceId : 0;
	}

	public void showInfoWindow() {
		isInfoWindowShown = true;
	}
}
