/*
 * Shows a Google map from the layout's map fragment, drops a custom pin at a fixed coordinate and
 * zooms onto it, and can turn a latitude and longitude into an address alert. onCreate sets the
 * layout, then showMaps stores the fragment's GoogleMap in the googleMap field, then the marker is
 * added. The marker step reads that field, so showMaps must run first. getAddress works on its own
 * and reads no fields.
 */
package com.ralsavik.precisionlabs.mixtank.more.maps;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.utility.Utility;

import java.util.List;
import java.util.Locale;

public class MapActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    GoogleMap googleMap;
    LocationManager locationManager;
    Location location;
    MapView mMapView;
    String provider;
    Location locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geo_location_activity);
        showMaps();
        setMarkerOnCurrentLocation();
    }

    /**
     * Asks the Geocoder for at most one address near the point. For each result it logs and shows
     * an alert listing locality, admin areas, country and coordinates; a missing part prints as
     * "null" through string concatenation. Any exception, such as a geocoder I/O failure, is
     * caught, and nothing is shown.
     */
    public void getAddress(double latitude, double longitude) {
        try {
            StringBuilder builder = new StringBuilder();
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            for (int i = 0; i < addressList.size(); i++) {
                Address address = addressList.get(i);
                builder.append("Name: " + address.getLocality() + "\n");
                builder.append("Sub-Admin Ares: " + address.getSubAdminArea() + "\n");
                builder.append("Admin Area: " + address.getAdminArea() + "\n");
                builder.append("Country: " + address.getCountryName() + "\n");
                builder.append("Country Code: " + address.getCountryCode() + "\n");
                builder.append("Latitude: " + address.getLatitude() + "\n");
                builder.append("Longitude: " + address.getLongitude() + "\n\n");
                Log.v("ADDRESS", builder.toString());
                Utility.showAlert(this, "", builder.toString(), "", 0);
            }
        } catch (Exception e) {
        }
    }

    private void setMarkerOnCurrentLocation() {
        // Uses a fixed coordinate pair; no location provider or client is consulted.
        LatLng eventLatLong = new LatLng(42.335488, -87.8901939);
        addMarkers(eventLatLong);
    }

    private void addMarkers(LatLng locationLatlng) {
        googleMap.addMarker(new MarkerOptions().position(locationLatlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin))).showInfoWindow();
        // Jumps straight to zoom 13 centred on the point, then animates in to zoom 15 over 2000
        // ms, so the view settles two levels closer.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLatlng, 13));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
    }


    private void setUpLocationClient() {
    }

    private void showMaps() {
        // geo_location_activity must hold a MapFragment under the mapView id; otherwise the cast
        // or the getMap call throws.
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.mapView);
        googleMap = fm.getMap();
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

}
