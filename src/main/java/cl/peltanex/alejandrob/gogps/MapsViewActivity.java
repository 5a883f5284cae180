/*
 * Fragment that hosts a Google map in a child SupportMapFragment, hands the GoogleMap to
 * MainActivity, and restores the camera and map type that MapStateManager saves on pause. When the
 * map is ready it adds the favourite markers once per view and places a green marker at a stored
 * point. It also installs share and marker-click listeners. A GoogleApiClient with the location
 * API is connected in onStart and disconnected in onStop; once connected, and after the map is
 * ready, it reads the last fix and animates the camera there. The map callback and the connection
 * callback can arrive in either order, so onMapReady calls onConnected itself when the client is
 * already connected.
 */
package cl.peltanex.alejandrob.gogps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A fragment that displays a map.
 */
public class MapsViewActivity extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built once per fragment instance and reused when the view is recreated; its connection
     * follows onStart and onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last fix read in onConnected; it keeps its earlier value when the location permission is not
     * granted.
     */
    private Location mLastLocation;

    /**
     * Opened only in onMapReady's card-view branch.
     */
    private SharedPreferences mapStatePrefs;
    private static final String PREFS_NAME = "mapCameraState";
    /**
     * Stays true from view creation until onMapReady has added the favourites; while it is true,
     * onConnected returns without moving the camera.
     */
    private boolean first=true;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {}

        // The map fragment is a child of this fragment, found in the inflated layout by R.id.map.
        View view = inflater.inflate(R.layout.content_maps, container, false);
        // A new view brings a new map, which gets the favourites again.
        first = true;
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync delivers onMapReady later. setupMapIfNeeded asks again only when the host
        // has no map yet, so onMapReady can run twice for one view.
        mapFragment.getMapAsync(this);
        setupMapIfNeeded();
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Every GoogleMap call below goes through the host, which stores the map set on the next
        // line.
        if(((MainActivity)getActivity()).historyActions!=null)
        {
            ((MainActivity)getActivity()).historyActions.hide();
        }
        ((MainActivity)getActivity()).setmMap(googleMap);
        ((MainActivity)getActivity()).getmMap().getUiSettings().setZoomControlsEnabled(true);
        // The my-location layer is turned on only when fine location has been granted.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ((MainActivity)getActivity()).getmMap().setMyLocationEnabled(true);
        }
        // Favourite markers are added only on the first onMapReady of this view, so later
        // callbacks do not add them twice.
        if (first) {
            cargarFavoritos(((MainActivity)getActivity()).getmMap());
            first = false;
        }

        // A null saved position sends control to the last else branch: the map type becomes
        // MAP_TYPE_NORMAL and no green marker is drawn.
        MapStateManager mgr = new MapStateManager(getContext());

        CameraPosition position = mgr.getSavedCameraPosition();


        if (position != null) {
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);

            ((MainActivity)getActivity()).getmMap().moveCamera(update);

            // The old green marker is removed, and the red one with it when both exist, so a repeated
            // callback leaves one green marker. Exceptions thrown during removal are ignored.
            if (((MainActivity)getActivity()).getMarkerGreen()!=null){
                try {
                    ((MainActivity)getActivity()).getMarkerGreen().remove();
                    if (((MainActivity)getActivity()).getMarkerRed()!=null) ((MainActivity)getActivity()).getMarkerRed().remove();
                }catch (Exception e){}
            }
            LatLng punto;
            // When the host reports getDesdeCardView, the point comes from the mapCameraState file
            // and is also copied into the host's preferences, so both files hold the same latitude
            // and longitude. The default strings are used when a key is missing.
            if (((MainActivity)getActivity()).getDesdeCardView()) {
                mapStatePrefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=((MainActivity)getActivity()).getSharedpreferences().edit();
                editor.putString("latitude", mapStatePrefs.getString("latitude", "-31.567893"));
                editor.putString("longitude", mapStatePrefs.getString("longitude", "-71.765432"));
                editor.commit();
                 punto = new LatLng(Double.parseDouble(mapStatePrefs.getString("latitude", "-31.567893")),
                        Double.parseDouble(mapStatePrefs.getString("longitude", "-71.765432")));
            }else{
                // Otherwise the point is read from the host's preferences, which onMarkerClick
                // below rewrites with the last tapped marker.
                punto = new LatLng(Double.parseDouble(((MainActivity)getActivity()).getSharedpreferences().getString("latitude", "-31.567893")),
                        Double.parseDouble(((MainActivity)getActivity()).getSharedpreferences().getString("longitude", "-71.765432")));

            }
            // If an address is found, the marker title is its first two address lines (the first
            // alone when it has one). If not, the title is "Last Location" and the coordinates are
            // cast to float.
            Address consulta=((MainActivity)getActivity()).consultarPorLocation(punto.latitude, punto.longitude);
            // Both branches add a green marker, open its info window and then apply the saved map
            // type; they differ only in title and snippet.
            if (consulta != null) {
                ((MainActivity)getActivity()).setMarkerGreen(((MainActivity)getActivity()).getmMap().addMarker(new MarkerOptions().position(punto)
                        .title(consulta.getAddressLine(0) + (consulta.getAddressLine(1) == null ? "" : ", " + consulta.getAddressLine(1)))
                        .snippet("Latitude: " + consulta.getLatitude() + ", Longitude: " + consulta.getLongitude())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
               ((MainActivity)getActivity()).getMarkerGreen().showInfoWindow();
                ((MainActivity)getActivity()).getmMap().setMapType(mgr.getSavedMapType());
            } else {

                ((MainActivity)getActivity()).setMarkerGreen(((MainActivity)getActivity()).getmMap().addMarker(new MarkerOptions().position(punto).title("Last Location")
                        .snippet("Lat: " + (float) punto.latitude + ", Long: " + (float) punto.longitude)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
                ((MainActivity)getActivity()).getMarkerGreen().showInfoWindow();
                ((MainActivity)getActivity()).getmMap().setMapType(mgr.getSavedMapType());
            }
        } else {
            ((MainActivity)getActivity()).getmMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        ((MainActivity)getActivity()).addClickListener();
        ((MainActivity)getActivity()).getmMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            // A tap on an info window offers the marker's coordinates to any app that accepts
            // plain text, and only when the host's checkInternet returns true.
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (((MainActivity)getActivity()).checkInternet()) {
                    // The shared text is "latitude, longitude", for example a marker at -33.45,
                    // -70.66 shares "-33.45, -70.66".
                    String uri = marker.getPosition().latitude + ", " + marker.getPosition().longitude;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String ShareSub = "Here is my location";
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ShareSub);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, uri);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            }
        });
        ((MainActivity)getActivity()).getmMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // Returning true consumes the tap, so the map skips its default handling and the info
            // window is opened here explicitly. The tapped position is stored in the host's
            // preferences, where a later onMapReady will read it.
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                ((MainActivity)getActivity()).isRedSet=false;
                ((MainActivity)getActivity()).isGreenSet=false;
                SharedPreferences.Editor editor = ((MainActivity)getActivity()).sharedpreferences.edit();
                editor.putString("latitude", String.valueOf( marker.getPosition().latitude));
                editor.putString("longitude", String.valueOf( marker.getPosition().longitude));
                // commit writes the values synchronously before the listener returns.
                editor.commit();
                return true;
            }
        });
        // The client may have connected before the map came: onConnected waited for it.
        if (mGoogleApiClient.isConnected()) {
            // Called with a null hint, since onConnected does not read it.
            onConnected(null);
        }
    }

    @Override
    public void onPause() {
        // Always call the superclass method first
        super.onPause();

        MapStateManager mgr = new MapStateManager(getContext());

        // The state is saved only when the host already holds a map; before onMapReady nothing is
        // written.
        if (((MainActivity)getActivity()).getmMap()!=null) {
            mgr.saveMapState(((MainActivity)getActivity()).getmMap());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupMapIfNeeded();
    }

    /**
     * Requests the map only when the host holds none, so a resume with a map in place does
     * nothing.
     */
    public void setupMapIfNeeded() {
        if (((MainActivity)getActivity()).getmMap() == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Adds one marker per entry of the host's getResultsLocations, titled with its description and
     * snippeted with its name. Each marker opens its info window, and because the map shows one
     * info window at a time, the last entry's window stays open.
     */
    private void cargarFavoritos(GoogleMap googleMap) {
        for (int i = 0; i < ((MainActivity)getActivity()).getResultsLocations().size(); i++) {
            googleMap.addMarker(new MarkerOptions().position(new LatLng(((MainActivity)getActivity()).getResultsLocations().get(i).getLatitude(), ((MainActivity)getActivity()).getResultsLocations().get(i).getLongitude())).title(((MainActivity)getActivity()).getResultsLocations().get(i).getDescripcion()).snippet(((MainActivity)getActivity()).getResultsLocations().get(i).getNombre())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_favoritelocation))
            ).showInfoWindow();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Until onMapReady has run for this view there is no map to move; it calls this again.
        if (first) {
            return;
        }
        // Returns null when no location fix is known yet. Without the fine location permission,
        // which getLastLocation needs (as does onMapReady's my-location layer), nothing is read.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        // With the host's switch checked and a fix available, the host's coordinates are set from
        // the fix.
        if (mLastLocation != null && ((MainActivity)getActivity()).switchButton.isChecked()){

            ((MainActivity)getActivity()).setmLatitude(mLastLocation.getLatitude());
            ((MainActivity)getActivity()).setmLongitude(mLastLocation.getLongitude());
        }
        // Coming from the card view, the flag is cleared and the camera stays on the card's point;
        // only a later connection animates to the fix.
        if (((MainActivity)getActivity()).getDesdeCardView()) {
            ((MainActivity)getActivity()).setDesdeCardView(false);
        } else {
            if (mLastLocation != null) {

                ((MainActivity)getActivity()).setmLatitude(mLastLocation.getLatitude());
                ((MainActivity)getActivity()).setmLongitude(mLastLocation.getLongitude());
                // The camera centres on the fix just stored in the host, at zoom 17, bearing 0 and
                // tilt 30.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(((MainActivity)getActivity()).getmLatitude(), ((MainActivity)getActivity()).getmLongitude()))
                        .zoom(17)
                        .bearing(0)
                        .tilt(30)
                        .build();
                ((MainActivity)getActivity()).getmMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onStart() {
        // Connecting here lets onConnected fire while the fragment is visible; onStop ends the
        // connection.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }


}
