/*
 * Loads the history, favourites and itineraries as JSON arrays from shared preferences at
 * creation, keeps them in memory, and guardarListas writes all three back after each change.
 * mostrar swaps the fragment in content_frame and shows or hides the buttons for it. Fragments
 * reach the map, markers and flags through the public getters and setters. fab starts the
 * VentanaFlotante service with either the stored point or the route's markers, and save asks for a
 * description first. List taps either write a point to "mapCameraState" or pick an itinerary, then
 * open a map screen.
 */
package cl.peltanex.alejandrob.gogps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cl.peltanex.alejandrob.gogps.sqlite.BackgroundTask;
import cl.peltanex.alejandrob.gogps.sqlite.BackgroundTaskGym;
import cl.peltanex.alejandrob.gogps.sqlite.GymController;
import cl.peltanex.alejandrob.gogps.sqlite.PokeStopController;

/**
 * The app's start: holds the screens (map, route, history, favourites, itineraries) and the state
 * they share, and the buttons that act on the screen shown.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * This file is separate from sharedpreferences; centrar writes a point here for the map screen
     * to read.
     */
    private static final String PREFS_MAP = "mapCameraState";
    /**
     * Keys under which the three lists are stored as JSON array strings in sharedpreferences.
     */
    private static final String HISTORY = "history";
    private static final String FAVOURITES = "favourites";
    private static final String ITINERARIES = "itineraries";

    /**
     * The preferences named by VentanaFlotante.Configuracion; they hold the tapped point, the
     * "pokeSniper" flag and the three lists.
     */
    public SharedPreferences sharedpreferences;
    public PokeStopController controller;
    public Switch switchButton;
    public FloatingActionButton fab, save, historyActions;
    public ArrayList<Marker> markersToClear = new ArrayList<>();
    /**
     * isRedSet becomes true once a map tap has stored a point.
     */
    public boolean isRedSet = false, isGreenSet = false;

    private GoogleMap mMap;
    private Marker markerGreen, markerRed;
    /**
     * The map screens read these: desdeCardView says a list opened them, reEditItineraries asks
     * for itinerary idNuevo to be redrawn, and mostrar sets first back to true for each new route
     * screen.
     */
    private boolean desdeCardView = false, reEditItineraries = false, first = true;
    private double mLatitude, mLongitude;
    private LatLng temporal;
    /**
     * Index into resultsItinerarios, set by myItineraryClicks.
     */
    private int idNuevo;
    /**
     * The current route's markers in order; iniciarRuta and pedirDescripcion read them, and
     * mostrar empties them when the route screen opens.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    private ArrayList<Polyline> polylines = new ArrayList<>();
    private ArrayList<LatLng> stopsAndGyms = new ArrayList<>();
    /**
     * results is the history and resultsLocations the favourites; getters hand out these same
     * lists.
     */
    private ArrayList<Ubicacion> results = new ArrayList<>();
    private ArrayList<Ubicacion> resultsLocations = new ArrayList<>();
    private ArrayList<Itinerario> resultsItinerarios = new ArrayList<>();
    /**
     * The fragment on screen; the button handlers choose their action by its type.
     */
    private Fragment screen;
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedpreferences = getSharedPreferences(VentanaFlotante.Configuracion, Context.MODE_PRIVATE);
        controller = new PokeStopController(this);
        geocoder = new Geocoder(this, Locale.getDefault());
        // The lists must be loaded before any fragment exists, because ListCardViewActivity reads
        // them in onCreateView.
        leerListas();

        switchButton = (Switch) findViewById(R.id.switchButton);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        save = (FloatingActionButton) findViewById(R.id.save);
        historyActions = (FloatingActionButton) findViewById(R.id.historyActions);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fab is shown only on the two map screens: the route screen plays the marked
                // route, and the map screen plays the single stored point.
                if (screen instanceof MapsIntineraryViewActivity) {
                    iniciarRuta();
                } else {
                    iniciarGps();
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pedirDescripcion(screen instanceof MapsIntineraryViewActivity);
            }
        });
        historyActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UbicacionRecyclerViewAdapter) ((HistoryCardViewActivity) screen).getmAdapter()).deleteAll();
                guardarListas();
            }
        });
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only switching on starts a sync; switching off does nothing.
                if (isChecked) {
                    sincronizar();
                }
            }
        });

        // Every menu choice, like this one, creates a fresh fragment instead of reusing one.
        mostrar(new MapsViewActivity());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_sniper).setChecked(sharedpreferences.getBoolean("pokeSniper", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_map) {
            mostrar(new MapsViewActivity());
        } else if (id == R.id.action_route) {
            mostrar(new MapsIntineraryViewActivity());
        } else if (id == R.id.action_history) {
            mostrar(new HistoryCardViewActivity());
        } else if (id == R.id.action_favourites) {
            mostrar(ListCardViewActivity.newInstance(false));
        } else if (id == R.id.action_itineraries) {
            mostrar(ListCardViewActivity.newInstance(true));
        } else if (id == R.id.action_sniper) {
            // Checkable menu items do not toggle themselves, so the state is flipped here and
            // saved with a synchronous commit.
            item.setChecked(!item.isChecked());
            sharedpreferences.edit().putBoolean("pokeSniper", item.isChecked()).commit();
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shows a screen and the buttons that act on it: fab and save on the maps, historyActions on
     * the history. Opening the route screen starts a new route, or re-draws the saved one chosen.
     */
    private void mostrar(Fragment fragment) {
        // Both map screens get fab and save.
        boolean mapa = fragment instanceof MapsViewActivity || fragment instanceof MapsIntineraryViewActivity;
        // A fresh route screen must not inherit the previous route, so the marker, line and stop
        // lists and the temporary point are reset here.
        if (fragment instanceof MapsIntineraryViewActivity) {
            markers.clear();
            polylines.clear();
            stopsAndGyms.clear();
            temporal = null;
            first = true;
        }
        mostrarBoton(fab, mapa);
        mostrarBoton(save, mapa);
        mostrarBoton(historyActions, fragment instanceof HistoryCardViewActivity);
        screen = fragment;
        // replace drops whichever fragment was in content_frame; commit runs asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private void mostrarBoton(FloatingActionButton boton, boolean visible) {
        if (visible) {
            boton.show();
        } else {
            boton.hide();
        }
    }

    public void addClickListener() {
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Keeps a single red marker by removing the previous one first.
                if (markerRed != null) {
                    markerRed.remove();
                }
                markerRed = mMap.addMarker(new MarkerOptions().position(point)
                        .title(nombrar(point.latitude, point.longitude))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                markerRed.showInfoWindow();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Stored as strings; puntoGuardado parses them back with Double.parseDouble.
                editor.putString("latitude", String.valueOf(point.latitude));
                editor.putString("longitude", String.valueOf(point.longitude));
                editor.commit();
                isRedSet = true;
            }
        });
    }

    /**
     * Opens the map on that history entry: the map screen takes the point from "mapCameraState"
     * when it comes from a card view.
     */
    public void myHistoryClicks(int position) {
        centrar(results.get(position));
    }

    public void myLocationClicks(int position) {
        centrar(resultsLocations.get(position));
    }

    public void myItineraryClicks(int position) {
        // The route screen reads these when it starts; mostrar empties the marker lists first,
        // ready for the saved points.
        idNuevo = position;
        reEditItineraries = true;
        desdeCardView = true;
        mostrar(new MapsIntineraryViewActivity());
    }

    private void centrar(Ubicacion ubicacion) {
        // Uses the same string keys that MapStateManager.getSavedCameraPosition parses.
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_MAP, Context.MODE_PRIVATE).edit();
        editor.putString("latitude", String.valueOf(ubicacion.getLatitude()));
        editor.putString("longitude", String.valueOf(ubicacion.getLongitude()));
        editor.commit();
        desdeCardView = true;
        mostrar(new MapsViewActivity());
    }

    /**
     * The Geocoder's first Address for the point, or null when it has none or fails.
     */
    public Address consultarPorLocation(double latitude, double longitude) {
        try {
            // Geocoder throws IOException when its service cannot answer, and
            // IllegalArgumentException when latitude or longitude is out of range; both end in
            // null.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
        }
        return null;
    }

    private String nombrar(double latitude, double longitude) {
        Address address = consultarPorLocation(latitude, longitude);
        if (address != null && address.getAddressLine(0) != null) {
            return address.getAddressLine(0);
        }
        // Fallback label; for 35.0 and 139.0 this gives "35.0, 139.0".
        return latitude + ", " + longitude;
    }

    public boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The point the service takes: the one stored in "config", else the service's own default.
     */
    private double[] puntoGuardado() {
        // A stored value that is not a number would make parseDouble throw NumberFormatException.
        return new double[]{Double.parseDouble(sharedpreferences.getString("latitude", "35.704802")),
                Double.parseDouble(sharedpreferences.getString("longitude", "139.731068"))};
    }

    private void iniciarGps() {
        double[] punto = puntoGuardado();
        // Each start adds a history entry with an empty description and the current time as fecha,
        // and saves it before the service starts.
        results.add(new Ubicacion(nombrar(punto[0], punto[1]), "", punto[0], punto[1],
                String.valueOf(System.currentTimeMillis())));
        guardarListas();
        startService(new Intent(this, VentanaFlotante.class));
    }

    private void iniciarRuta() {
        if (markers.size() < 2) {
            Toast.makeText(this, R.string.routeTooShort, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] array = new String[markers.size()];
        for (int i = 0; i < markers.size(); i++) {
            // Each point becomes "lat, lng" in route order and goes to the service under the extra
            // "Array".
            array[i] = markers.get(i).getPosition().latitude + ", " + markers.get(i).getPosition().longitude;
        }
        startService(new Intent(this, VentanaFlotante.class).putExtra("Array", array));
    }

    /**
     * Asks for a description, then saves the point as a favourite or the route as an itinerary; a
     * route of fewer than two points, which could not be played or re-opened, is not saved.
     */
    private void pedirDescripcion(final boolean ruta) {
        // The check happens before the dialog, so a short route never opens it.
        if (ruta && markers.size() < 2) {
            Toast.makeText(this, R.string.routeTooShort, Toast.LENGTH_SHORT).show();
            return;
        }
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(ruta ? R.string.itineraries : R.string.favourites)
                .setMessage(R.string.description)
                .setView(input)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String descripcion = input.getText().toString();
                        String fecha = String.valueOf(System.currentTimeMillis());
                        if (ruta) {
                            List<Punto> puntos = new ArrayList<>();
                            for (Marker marker : markers) {
                                puntos.add(new Punto(marker.getPosition().latitude, marker.getPosition().longitude));
                            }
                            // Build.MODEL is stored as usuario.
                            resultsItinerarios.add(new Itinerario(descripcion, Build.MODEL, fecha, puntos));
                        } else {
                            // A favourite takes the stored point, not the camera's position.
                            double[] punto = puntoGuardado();
                            resultsLocations.add(new Ubicacion(nombrar(punto[0], punto[1]), descripcion,
                                    punto[0], punto[1], fecha));
                        }
                        // Rewrites all three lists, not only the one that changed.
                        guardarListas();
                    }
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }

    /**
     * Syncs the pokestops and gyms into SQLite and, on the route screen, draws those near it.
     */
    private void sincronizar() {
        // The current row counts are passed to the tasks as strings.
        String stops = String.valueOf(controller.getRows());
        new BackgroundTask(this).execute("insert_pokestops", stops, stops);
        String gyms = String.valueOf(new GymController(this).getRows());
        new BackgroundTaskGym(this).execute("insert_gyms", gyms, gyms);
        if (screen instanceof MapsIntineraryViewActivity) {
            final MapsIntineraryViewActivity ruta = (MapsIntineraryViewActivity) screen;
            // The fetch runs off the UI thread, and the drawing is posted back with runOnUiThread,
            // because map objects must be changed on the UI thread. Capturing ruta keeps this work
            // on that fragment even if the screen changes later.
            new Thread() {
                @Override
                public void run() {
                    ruta.getPokeStops();
                    ruta.getGyms();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ruta.pokeStopsAndGymsToMap();
                        }
                    });
                }
            }.start();
        }
    }

    private void leerListas() {
        try {
            // A missing key reads as "[]", so a first run gives empty lists. Malformed JSON stops
            // reading at that point, keeping the lists already loaded and leaving later ones
            // empty.
            JSONArray history = new JSONArray(sharedpreferences.getString(HISTORY, "[]"));
            for (int i = 0; i < history.length(); i++) {
                results.add(leerUbicacion(history.getJSONObject(i)));
            }
            JSONArray favourites = new JSONArray(sharedpreferences.getString(FAVOURITES, "[]"));
            for (int i = 0; i < favourites.length(); i++) {
                resultsLocations.add(leerUbicacion(favourites.getJSONObject(i)));
            }
            JSONArray itineraries = new JSONArray(sharedpreferences.getString(ITINERARIES, "[]"));
            for (int i = 0; i < itineraries.length(); i++) {
                JSONObject json = itineraries.getJSONObject(i);
                // Each itinerary is {descripcion, usuario, fecha, puntos: [{latitude, longitude},
                // ...]}, as guardarListas writes it.
                JSONArray puntosJson = json.getJSONArray("puntos");
                List<Punto> puntos = new ArrayList<>();
                for (int j = 0; j < puntosJson.length(); j++) {
                    puntos.add(new Punto(puntosJson.getJSONObject(j).getDouble("latitude"),
                            puntosJson.getJSONObject(j).getDouble("longitude")));
                }
                resultsItinerarios.add(new Itinerario(json.getString("descripcion"), json.getString("usuario"),
                        json.getString("fecha"), puntos));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same keys that guardarUbicaciones writes.
     */
    private Ubicacion leerUbicacion(JSONObject json) throws JSONException {
        return new Ubicacion(json.getString("nombre"), json.getString("descripcion"),
                json.getDouble("latitude"), json.getDouble("longitude"), json.getString("fecha"));
    }

    private void guardarListas() {
        try {
            JSONArray itineraries = new JSONArray();
            for (Itinerario itinerario : resultsItinerarios) {
                JSONArray puntos = new JSONArray();
                for (Punto punto : itinerario.getPuntos()) {
                    puntos.put(new JSONObject().put("latitude", punto.getPosition().getLatitude())
                            .put("longitude", punto.getPosition().getLongitude()));
                }
                itineraries.put(new JSONObject().put("descripcion", itinerario.getDescripcion())
                        .put("usuario", itinerario.getUsuario()).put("fecha", itinerario.getFecha())
                        .put("puntos", puntos));
            }
            // One editor and one commit write all three keys together.
            sharedpreferences.edit().putString(HISTORY, guardarUbicaciones(results).toString())
                    .putString(FAVOURITES, guardarUbicaciones(resultsLocations).toString())
                    .putString(ITINERARIES, itineraries.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray guardarUbicaciones(List<Ubicacion> ubicaciones) throws JSONException {
        JSONArray array = new JSONArray();
        for (Ubicacion ubicacion : ubicaciones) {
            array.put(new JSONObject().put("nombre", ubicacion.getNombre())
                    .put("descripcion", ubicacion.getDescripcion()).put("latitude", ubicacion.getLatitude())
                    .put("longitude", ubicacion.getLongitude()).put("fecha", ubicacion.getFecha()));
        }
        return array;
    }

    public SharedPreferences getSharedpreferences() {
        return sharedpreferences;
    }

    public GoogleMap getmMap() {
        return mMap;
    }

    public void setmMap(GoogleMap mMap) {
        this.mMap = mMap;
    }

    public Marker getMarkerGreen() {
        return markerGreen;
    }

    public void setMarkerGreen(Marker markerGreen) {
        this.markerGreen = markerGreen;
    }

    public Marker getMarkerRed() {
        return markerRed;
    }

    public boolean getDesdeCardView() {
        return desdeCardView;
    }

    public void setDesdeCardView(boolean desdeCardView) {
        this.desdeCardView = desdeCardView;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public boolean isReEditItineraries() {
        return reEditItineraries;
    }

    public void setReEditItineraries(boolean reEditItineraries) {
        this.reEditItineraries = reEditItineraries;
    }

    public boolean getFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public LatLng getTemporal() {
        return temporal;
    }

    public void setTemporal(LatLng temporal) {
        this.temporal = temporal;
    }

    public int getIdNuevo() {
        return idNuevo;
    }

    /**
     * Returns the field itself, so markers that fragments add reach iniciarRuta and
     * pedirDescripcion.
     */
    public ArrayList<Marker> getMarkers() {
        return markers;
    }

    public ArrayList<Polyline> getPolylines() {
        return polylines;
    }

    public ArrayList<LatLng> getStopsAndGyms() {
        return stopsAndGyms;
    }

    public ArrayList<Ubicacion> getResults() {
        return results;
    }

    public ArrayList<Ubicacion> getResultsLocations() {
        return resultsLocations;
    }

    public ArrayList<Itinerario> getResultsItinerarios() {
        return resultsItinerarios;
    }
}
