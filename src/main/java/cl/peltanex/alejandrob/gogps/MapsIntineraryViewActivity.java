/*
 * Shows an itinerary editor on a map inside a fragment. It draws numbered, draggable markers
 * joined by red polylines, and keeps the markers, polylines, map and edit flags in the hosting
 * MainActivity rather than in itself. The map (onMapReady) and the location client (onConnected)
 * arrive in either order, and whichever comes second calls markers(). markers() redraws a saved
 * itinerary when a re-edit is pending, centres the camera and installs the click, drag and
 * camera-idle listeners. Route building relies on getTemporal holding the last point, and on
 * polyline N joining marker N to marker N+1, which the drag handlers find from the number in a
 * marker's title. Separate helpers POST the current coordinates to a remote service, keep the
 * decoded "info" arrays, and add stop and gym markers while skipping positions already shown.
 */
package cl.peltanex.alejandrob.gogps;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map callback and both client callbacks itself, so this one instance is registered
 * with both the map and the location client. It must be hosted by MainActivity, because every
 * handler casts getActivity() to it.
 */
public class MapsIntineraryViewActivity extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    private SharedPreferences mapStatePrefs;
    private static final String PREFS_NAME = "mapCameraState";

    /**
     * Last "info" array parsed by decodePokeStops and read by pokeStopsAndGymsToMap. It stays null
     * until a parse succeeds and keeps its old value when a later parse fails.
     */
    private JSONArray pokestops = null;

    /**
     * Last "info" array parsed by decodeGyms, with the same null and failure rules as pokestops.
     */
    private JSONArray gyms = null;
    /**
     * Built once in onCreateView, connected in onStart and disconnected in onStop. Both of those
     * dereference it directly, so they rely on the build in onCreateView having succeeded.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last fused location read in onConnected. It stays null without the fine location permission
     * or without a fix, and getPokeStopsToKml reads it directly.
     */
    private Location mLastLocation;

    /**
     * Map centre and request coordinates. onConnected sets them from the last location, then each
     * point drawn in markers() overwrites them, so after a re-edit they hold the itinerary's last
     * point. Both stay 0.0 if neither ran.
     */
    private double mLatitude;
    private double mLongitude;
    // Set by onMapReady: markers() needs this view's map, and the client may connect before it.
    private boolean mapReady = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Built only when absent, so a recreated view reuses the same client. Any exception
            // from the builder is swallowed, which leaves the field null.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        }catch (Exception ex){

        }




        // The layout hosts the SupportMapFragment looked up next, and getMapAsync leads to
        // onMapReady once that map is loaded.
        View v = inflater.inflate(R.layout.content_maps, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Asks for the map again only while MainActivity holds none, which is the case until the
        // first onMapReady has stored one.
        setupMapIfNeeded();

        return v;
    }


    /**
     * Stores the map on MainActivity, enables zoom controls and the map toolbar, and marks the map
     * ready. The activity's buttons are switched for this screen: history actions hidden, fab and
     * save shown.
     */
    public void onMapReady(GoogleMap googleMap) {

        if (((MainActivity)this.getActivity()).historyActions != null) {
            ((MainActivity)this.getActivity()).historyActions.hide();
        }

        if (((MainActivity)this.getActivity()).fab != null) {
            ((MainActivity)this.getActivity()).fab.show();
        }

        if (((MainActivity)this.getActivity()).save != null) {
            ((MainActivity)this.getActivity()).save.show();
        }

        ((MainActivity)this.getActivity()).setmMap(googleMap);

        ((MainActivity)this.getActivity()).getmMap().getUiSettings().setZoomControlsEnabled(true);

        ((MainActivity)this.getActivity()).getmMap().getUiSettings().setMapToolbarEnabled(true);

        // The my-location layer is turned on only when fine location is already granted; without
        // it the map still works but shows no position dot.
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            //Location Permission already granted
            ((MainActivity)this.getActivity()).getmMap().setMyLocationEnabled(true);
        }
        // Set before the connection check so that an onConnected arriving later also sees it.
        // Whichever of the two callbacks runs second is the one that calls markers().
        mapReady = true;
        // The client may have connected before the map came: onConnected waited for it.
        if (mGoogleApiClient.isConnected()) {
            markers();
        }


    }


    /**
     * Redraws a saved itinerary when a re-edit is pending, centres the camera on mLatitude and
     * mLongitude at zoom 17, and installs the map's listeners. Calling it again replaces those
     * listeners, and the redraw runs only once because its flag is cleared first.
     */
    public void markers() {

        // Clearing the re-edit flag makes a later call, such as one after a reconnect in onStart,
        // skip the redraw. setFirst(false) makes the next map tap extend the route from the last
        // point instead of starting a new one.
        if (((MainActivity)this.getActivity()).isReEditItineraries()) {

            ((MainActivity)this.getActivity()).setDesdeCardView(false);
            ((MainActivity)this.getActivity()).setReEditItineraries(false);

            ((MainActivity)this.getActivity()).setFirst(false);

            // Walks the points of the itinerary at index getIdNuevo in getResultsItinerarios. That
            // itinerary needs at least one point, because point 0 is read below before the loop
            // starts.
            Iterator<Punto> puntoIterator = ((MainActivity)this.getActivity()).getResultsItinerarios().get(((MainActivity)this.getActivity()).getIdNuevo()).getPuntos().iterator();

            // Index of the point being drawn. It becomes the number in the marker title, which the
            // drag handlers parse back into polyline indexes.
            int i = 0;

            ((MainActivity)this.getActivity()).setTemporal(new LatLng(((MainActivity)this.getActivity()).getResultsItinerarios().get(((MainActivity)this.getActivity()).getIdNuevo()).getPuntos().get(i).getPosition().getLatitude(),

                    ((MainActivity)this.getActivity()).getResultsItinerarios().get(((MainActivity)this.getActivity()).getIdNuevo()).getPuntos().get(i).getPosition().getLongitude()

            ));

            // Worked example for points A, B, C with the polylines list empty beforehand. Marker 0
            // at A adds no line; marker 1 adds polyline 0 from A to B and moves temporal to B;
            // marker 2 adds polyline 1 from B to C. So polyline N joins marker N to marker N+1.
            while (puntoIterator.hasNext()) {

                Punto punto = puntoIterator.next();

                Marker marker = ((MainActivity) this.getActivity()).getmMap().addMarker(new MarkerOptions()
                        .position(new LatLng(punto.getPosition().getLatitude(), punto.getPosition().getLongitude())).title("Marker Nº" + i).draggable(true));

                ((MainActivity) this.getActivity()).getMarkers().add(marker);

                marker.showInfoWindow();

                // Tracks the latest point so that the camera below centres on the itinerary's last
                // point instead of the device location.
                mLatitude = marker.getPosition().latitude;
                mLongitude = marker.getPosition().longitude;

                // Point 0 has no predecessor, so segments start at the second point and run from
                // getTemporal (the previous point) to this one.
                if (i > 0) {

                    Polyline polyline = ((MainActivity) this.getActivity()).getmMap().addPolyline(new PolylineOptions()
                            .add(((MainActivity) this.getActivity()).getTemporal(), new LatLng(punto.getPosition().getLatitude(), punto.getPosition().getLongitude())).width(5).color(Color.RED));

                    ((MainActivity) this.getActivity()).getPolylines().add(polyline);

                    ((MainActivity) this.getActivity()).setTemporal(new LatLng(((MainActivity) this.getActivity()).getResultsItinerarios().get(((MainActivity) this.getActivity()).getIdNuevo()).getPuntos().get(i).getPosition().getLatitude(),

                            ((MainActivity) this.getActivity()).getResultsItinerarios().get(((MainActivity) this.getActivity()).getIdNuevo()).getPuntos().get(i).getPosition().getLongitude()

                    ));
                }

                i = i + 1;

            }
        }

        // Centres on the last itinerary point or, failing that, the last device location. With
        // neither available the centre is (0, 0).
        LatLng mapCenter = new LatLng(mLatitude, mLongitude);

        ((MainActivity)this.getActivity()).getmMap().moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 17));

        ((MainActivity)this.getActivity()).getmMap().setOnCameraIdleListener( new GoogleMap.OnCameraIdleListener(){

            // Runs whenever a pan or zoom settles. Only while switchButton is checked does it
            // replace the overlay markers with those inside the visible bounds.
            @Override
            public void onCameraIdle(){
                if (((MainActivity)MapsIntineraryViewActivity.this.getActivity()).switchButton.isChecked()) {
                    // Method to get new markers.
                    for (Marker marker : ((MainActivity) MapsIntineraryViewActivity.this.getActivity()).markersToClear) {
                        // Previous overlay markers are removed first, so moving the camera doesn't
                        // pile up markers from earlier views.
                        marker.remove();
                    }
                    ((MainActivity) MapsIntineraryViewActivity.this.getActivity()).markersToClear.clear();
                    // controller returns rows filtered by the visible LatLngBounds, each row a map
                    // of nombre, latitude and longitude strings. A null result adds nothing.
                    ArrayList<HashMap<String,String>>locations = ((MainActivity) MapsIntineraryViewActivity.this.getActivity()).controller.getLocationsWithLatLngBounds(
                            ((MainActivity) MapsIntineraryViewActivity.this.getActivity()).getmMap().getProjection().getVisibleRegion().latLngBounds
                    );
                    if(locations != null){
                        for(int i=0;i < locations.size();i++){
                            // A row whose latitude or longitude is missing or not a number throws
                            // from Double.valueOf and is skipped, while the remaining rows are
                            // still added.
                            try{
                                HashMap<String,String> location = locations.get(i);
                                Marker marker = ((MainActivity) MapsIntineraryViewActivity.this.getActivity()).getmMap().addMarker(new MarkerOptions()
                                        .title(location.get("nombre"))
                                        .snippet("Lat: " + location.get("latitude") + ", Long: " + location.get("longitude"))
                                        .position(new LatLng(Double.valueOf(location.get("latitude")), Double.valueOf(location.get("longitude"))))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.stop)));

                                ((MainActivity) MapsIntineraryViewActivity.this.getActivity()).markersToClear.add(marker);

                            } catch(Exception e){
                                e.printStackTrace();
                            }

                        }

                    }
                }
            }
        });


        ((MainActivity)this.getActivity()).getmMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            // Each tap adds a draggable marker. The first marker of a route is numbered 0 and gets
            // no line; later ones are numbered by the current marker count and joined to
            // getTemporal.
            @Override
            public void onMapClick(LatLng point) {

                if (((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getFirst()) {

                    // The first point of a route always takes number 0, so the drag handlers treat
                    // it as having only an outgoing segment.
                    int i = 0;

                    Marker marker = ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getmMap().addMarker(new MarkerOptions().position(point).title("Marker Nº" + i).draggable(true));

                    marker.showInfoWindow();

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getMarkers().add(marker);

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).setFirst(false);

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).setTemporal(point);

                } else {

                    // Numbering uses the size before adding. With markers 0 to 2 present, size 3
                    // names this one Marker Nº3, and its segment from marker 2 becomes polyline 2,
                    // since the list then holds one entry per earlier segment.
                    int i = ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getMarkers().size();

                    Marker marker = ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getmMap().addMarker(new MarkerOptions().position(point).title("Marker Nº" + i).draggable(true));

                    marker.showInfoWindow();

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getMarkers().add(marker);

                    Polyline polyline = ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getmMap().addPolyline(new PolylineOptions()
                            .add(((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getTemporal(), marker.getPosition()).width(5).color(Color.RED));

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().add(polyline);

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).setTemporal(point);
                }
            }
        });


        ((MainActivity)this.getActivity()).getmMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // Tapping an existing marker, such as an overlay stop, adds it to the route as a
            // point. Returning true consumes the tap, so the map skips its default of centring on
            // the marker and opening its info window.
            @Override
            public boolean onMarkerClick(Marker marker) {

                if (((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getFirst()) {

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getMarkers().add(marker);

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).setFirst(false);

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).setTemporal(marker.getPosition());

                } else {

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getMarkers().add(marker);

                    Polyline polyline = ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getmMap().addPolyline(new PolylineOptions()
                            .add(((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getTemporal(), marker.getPosition()).width(5).color(Color.RED));

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().add(polyline);

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).setTemporal(marker.getPosition());

                }

                return true;
            }
        });


        ((MainActivity)this.getActivity()).getmMap().setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            // Hides both segments of marker N: polyline N leaves it and polyline N - 1 reaches it.
            // For marker 0, polyline 0 is hidden and then get(-1) throws. For the last marker,
            // get(N) throws first, so the fallback hides N - 1 and then fails on N. Either way,
            // only the segments that exist are hidden.
            @Override
            public void onMarkerDragStart(Marker marker) {

                // The number comes from stripping the "Marker Nº" prefix from the title, so
                // "Marker Nº3" gives 3. A title not in that form makes parseInt throw, and both
                // attempts are abandoned.
                try {

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", ""))).setVisible(false);
                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", "")) - 1).setVisible(false);

                } catch (Exception ex) {

                    try {

                        ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", "")) - 1).setVisible(false);
                        ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", ""))).setVisible(false);

                    } catch (Exception exx) {

                    }

                }
            }

            // Nothing is updated while dragging; the segments stay hidden until onMarkerDragEnd
            // rebuilds them.
            @Override
            public void onMarkerDrag(Marker marker) {

            }

            // Rebuilds both segments of marker N using its new position as one end, keeps each
            // segment's other end from its stored points, and shows the segments again.
            @Override
            public void onMarkerDragEnd(Marker marker) {

                // Moving the last marker also moves getTemporal, so the next tap's segment starts
                // from the marker's new place.
                if (Integer.parseInt(marker.getTitle().replace("Marker Nº", "")) == ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getMarkers().size() - 1) {

                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).setTemporal(marker.getPosition());
                }

                // Polyline N starts at marker N, polyline N - 1 ends at it
                try {

                    // Outgoing polyline N keeps its far end (point 1) and takes the new position
                    // as its start.
                    List<LatLng> outgoing = new ArrayList<>();
                    outgoing.add(marker.getPosition());
                    outgoing.add(((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", ""))).getPoints().get(1));
                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", ""))).setPoints(outgoing);
                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", ""))).setVisible(true);

                    // Incoming polyline N - 1 keeps its start (point 0) and takes the new position
                    // as its end. For marker 0, get(-1) throws here, after the outgoing segment
                    // has already been rebuilt.
                    List<LatLng> incoming = new ArrayList<>();
                    incoming.add(((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", "")) - 1).getPoints().get(0));
                    incoming.add(marker.getPosition());
                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", "")) - 1).setPoints(incoming);
                    ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", "")) - 1).setVisible(true);

                } catch (Exception ex) {

                    // Reached for the last marker, whose get(N) threw before anything changed. The
                    // incoming segment is rebuilt first; the outgoing attempt then fails on index
                    // N and is ignored.
                    try {

                        List<LatLng> incoming = new ArrayList<>();
                        incoming.add(((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", "")) - 1).getPoints().get(0));
                        incoming.add(marker.getPosition());
                        ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", "")) - 1).setPoints(incoming);
                        ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", "")) - 1).setVisible(true);

                        List<LatLng> outgoing = new ArrayList<>();
                        outgoing.add(marker.getPosition());
                        outgoing.add(((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", ""))).getPoints().get(1));
                        ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", ""))).setPoints(outgoing);
                        ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getPolylines().get(Integer.parseInt(marker.getTitle().replace("Marker Nº", ""))).setVisible(true);

                    } catch (Exception exx) {

                    }

                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks for the map again on resume only when MainActivity still holds none.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupMapIfNeeded();
    }


    /**
     * Uses the activity's stored map to tell whether a map was already received; once onMapReady
     * has stored one, this does nothing.
     */
    public void setupMapIfNeeded() {
        if (((MainActivity)this.getActivity()).getmMap() == null) {
            SupportMapFragment mapFragment = (SupportMapFragment)
                    getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }

    }


    /**
     * Reads the last known fused location into mLatitude and mLongitude (with the fine location
     * permission, which getLastLocation needs, as does onMapReady's my-location layer), then calls
     * markers() once the map is ready. The route listeners therefore only exist after the client
     * has connected.
     */
    @Override
    public void onConnected(Bundle bundle) {


        //GET LOCATION
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        // Without the permission or without a fix, mLatitude and mLongitude keep whatever values
        // they held before.
        if (mLastLocation != null) {



            mLatitude = mLastLocation.getLatitude();
            mLongitude = mLastLocation.getLongitude();
        }

        if (mapReady) {
            markers();
        }

    }


    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Because the client connects here and disconnects in onStop, onConnected (and with it
     * markers()) runs again on each return to the foreground.
     */
    @Override
    public void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }


    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * POSTs the current coordinates as a form body, reads the whole response and hands it to
     * decodePokeStops. Any I/O failure returns quietly and leaves pokestops as it was. The network
     * calls block, so callers must run this off the main thread.
     */
    protected void getPokeStops() {

        URL url;

        HttpURLConnection urlConnection;

        // Doubles are formatted with Double.toString, so -33.45 and -70.66 give
        // "latitude=-33.45&longitude=-70.66".
        String parameters = "latitude=" + mLatitude + "&longitude=" + mLongitude;

        try {

            url = new URL("http://maps-data.example/rest/pokeparadas.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestMethod("POST");

        } catch (IOException e) {
            // A failure while opening or configuring the connection returns before the later try
            // block, so the disconnect in its finally never runs.
            return;
        }

        OutputStreamWriter wr;

        try {

            wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(parameters);
            wr.flush();
            wr.close();

            BufferedReader reader;

            InputStreamReader isr;

            try {
                isr = new InputStreamReader(urlConnection.getInputStream());
                reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                // Each line is rejoined with a newline, so the body reaches the JSON parser with
                // line endings turned into \n.
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }

                String result = sb.toString();

                // Parsing happens before the streams close. A JSON error is caught inside
                // decodePokeStops, so it does not prevent the closing.
                decodePokeStops(result);

                isr.close();
                reader.close();

            } catch (IOException e) {
                return;
            }

        } catch (IOException e) {
            return;
        } finally {
            // Releases the connection, and its streams, on every path once it is open.
            urlConnection.disconnect();
        }

    }


    /**
     * Same request and read sequence as getPokeStops, sent to the gym endpoint, with the parsed
     * array stored in gyms through decodeGyms.
     */
    protected void getGyms() {

        URL url;

        HttpURLConnection urlConnection;

        String parameters = "latitude=" + mLatitude + "&longitude=" + mLongitude;

        try {

            url = new URL("http://maps-data.example/rest/gimnasios.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestMethod("POST");

        } catch (IOException e) {
            return;
        }

        OutputStreamWriter wr;

        try {

            wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(parameters);
            wr.flush();
            wr.close();

            BufferedReader reader;

            InputStreamReader isr;

            try {
                isr = new InputStreamReader(urlConnection.getInputStream());
                reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }

                String result = sb.toString();

                decodeGyms(result);

                isr.close();
                reader.close();

            } catch (IOException e) {
                return;
            }

        } catch (IOException e) {
            return;
        } finally {
            // Releases the connection, and its streams, on every path once it is open.
            urlConnection.disconnect();
        }

    }


    /**
     * Fetches the KML form of nearby points for mLastLocation and returns the body as a UTF-8 byte
     * stream. It returns null when opening, writing or reading fails.
     */
    protected InputStream getPokeStopsToKml() {

        URL url;

        HttpURLConnection urlConnection;

        InputStream is = null;

        // Reads mLastLocation rather than mLatitude and mLongitude, so it needs a non-null
        // location from onConnected.
        String parameters = "latitude=" + mLastLocation.getLatitude() + "&longitude=" + mLastLocation.getLongitude();

        try {

            url = new URL("http://maps-data.example/rest/tokml.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestMethod("POST");

        } catch (IOException e) {
            return is;
        }

        OutputStreamWriter wr;

        try {

            wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(parameters);
            wr.flush();
            wr.close();

            BufferedReader reader;

            InputStreamReader isr;

            try {
                isr = new InputStreamReader(urlConnection.getInputStream());
                reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }

                String result = sb.toString();

                // StandardCharsets is available from API 19 (KITKAT). Below that level the body is
                // still read, but null is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    is = new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));
                }

                isr.close();
                reader.close();

            } catch (IOException e) {
                return is;
            }

        } catch (IOException e) {
            return is;
        }

        return is;


    }


    /**
     * Expects a JSON object whose "info" key holds an array. Malformed text or a missing key
     * throws JSONException, which is printed and leaves pokestops unchanged.
     */
    public void decodePokeStops(CharSequence result) {

        JSONObject jsonResponse;

        try {

            jsonResponse = new JSONObject(result.toString());

            pokestops = jsonResponse.getJSONArray("info");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same contract as decodePokeStops, writing to gyms: a parse failure is printed and keeps the
     * previous array.
     */
    public void decodeGyms(CharSequence result) {

        JSONObject jsonResponse;

        try {

            jsonResponse = new JSONObject(result.toString());

            gyms = jsonResponse.getJSONArray("info");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a dialog whose view is a WebView displaying a bundled GIF on a centred, coloured page.
     * The positive button opens the system developer settings screen by its class name; the
     * negative one only shows a toast.
     */
    private void createAlertMaterialDesign(String title, String message, String posButton, String negButton) {

        String HTML_FORMAT = "<html><body style=\"text-align: center; background-color: #5fa3d0;\"><img src = \"%s\"/></body></html>";
        String uri = "file:///android_res/drawable/devgif.gif";
        String html = String.format(HTML_FORMAT, uri);


        AlertDialog.Builder builder = new AlertDialog.Builder(MapsIntineraryViewActivity.this.getActivity(), R.style.AppCompatAlertDialogStyle);
        WebView wv = new WebView (this.getActivity());

        builder.setTitle(title);
        builder.setView(wv);
        builder.setMessage(message);
        builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                startActivity(new Intent().setClassName("com.android.settings", "com.android.settings.DevelopmentSettings"));
            }
        });
        builder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MapsIntineraryViewActivity.this.getActivity(), "If you don't enable GOGps! as mock location app, it doesn't work...", Toast.LENGTH_LONG).show();

            }
        });
        builder.show();

        // The WebView is loaded after show(). Wide viewport with overview mode scales the image to
        // fit the dialog's width.
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

    }

    /**
     * Adds markers for the last decoded arrays, stops first and then gyms. It skips any position
     * already listed in getStopsAndGyms and records each new position there, so repeated fetches
     * over one area don't stack markers.
     */
    public void pokeStopsAndGymsToMap() {

        if (pokestops != null) {

            for(int i = 0; i < pokestops.length(); i++) {


                try {

                    // Coordinates are stored as strings and parsed here. An entry lacking either
                    // key throws JSONException and is skipped, and the loop continues with the
                    // next entry.
                    JSONObject jsonObject = pokestops.getJSONObject(i);

                    MarkerOptions marker = new MarkerOptions()
                            .position(new LatLng(Double.valueOf(jsonObject.getString("latitude")), Double.valueOf(jsonObject.getString("longitude"))))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.stop));

                    // Example: after one fetch places a stop at (-33.45, -70.66), a later fetch
                    // returning that point adds nothing. A gym at exactly that position is skipped
                    // too, because stops are processed first.
                    if (!((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getStopsAndGyms().contains(marker.getPosition())) {

                        Marker stop = ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getmMap().addMarker(marker);

                        ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getStopsAndGyms().add(stop.getPosition());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        if (gyms != null) {

            for(int i = 0; i < gyms.length(); i++) {


                try {

                    JSONObject jsonObject = gyms.getJSONObject(i);

                    MarkerOptions marker = new MarkerOptions()
                            .position(new LatLng(Double.valueOf(jsonObject.getString("latitude")), Double.valueOf(jsonObject.getString("longitude"))))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.gym));

                    if (!((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getStopsAndGyms().contains(marker.getPosition())) {

                        Marker gym = ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getmMap().addMarker(marker);

                        ((MainActivity)MapsIntineraryViewActivity.this.getActivity()).getStopsAndGyms().add(gym.getPosition());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }


}
