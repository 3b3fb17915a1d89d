package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps' com.google.android.gms.maps.MapFragment, with the old getMap() that the
 * served versions no longer have. Its view is a plain MapView; getMap() gives the GoogleMap stand-in.
 */
public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new MapView(inflater.getContext());
	}

	public GoogleMap getMap() {
		return map;
	}
}
