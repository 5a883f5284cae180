package cl.peltanex.alejandrob.gogps;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VentanaFlotante extends Service {

    public static final String Configuracion = "config";
    private static final int MOCK_UPDATE_TIMER  = 500;

    private static final String MOCK_PROVIDER[] = {"gps", "network"};
    private volatile String[] array = null;
    LocationManager locationManager;
    Button Drag,stop,speed,itinerary,sniper;
    TextView texto1;
    static final  int myID = 66543;
    GeomagneticField geoField;
    private boolean agps = false;
    private ILocationManager locationService;

    public Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            setLocation();

            //delete all previous data
            if(agps) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("all", true);
                try {
                    locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", bundle);
                    locationManager.sendExtraCommand(LocationManager.PASSIVE_PROVIDER, "delete_aiding_data", bundle);
                    locationManager.sendExtraCommand(LocationManager.NETWORK_PROVIDER, "delete_aiding_data", bundle);
                } catch (Exception e) {
                }
            }

            super.handleMessage(msg);
        }
    };

    public WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
    WindowManager wm;
    WindowManager wm2;

    LinearLayout ll,ll2;

    //JOYSTICK
    Button b_move,b_newExit;
    RelativeLayout layout_joystick;

    ImageView image_joystick, image_border;

    JoyStickClass js;
    SharedPreferences pref;
    SharedPreferences sharedpreferences;
    SharedPreferences mapStatePrefs;

    private boolean stopButton = false;

    private float latDelta;
    private double escala = 1,cantidadPasos = 0;

    private float lngDelta;
    private double velocidad = 0.20,mxSec,curLat=0;
    private boolean joy = false;
    private View view;
    private double curLng = 0;
    private int longMinTime = 100;
    private int minDistance = 5;
    private int sleepUpdates = 500,  limite = 0;
    private float curBearing = 0,MperSec = 10;
    private float DEFAULT_ACCURACY = 1;
    private volatile boolean onPause = false,locationUpdates = false,speedChanged = false;
    private Location mockLocation;
    private Intent intentService;

    private double distancia = 0,speedKM=10;

    boolean ejecutado=false,stoppedByButton=false,unaVez=true;
    private volatile boolean isAutoWalk=true,oneTime=true,pause = false,isLongPress;
    StringBuilder builder = new StringBuilder();

    private Handler mHandler;
    volatile String accion = "";
    boolean botonPresionado = false;
    private double latitude = 0;
    private double longitude = 0;

    private LatLng startPos;
    private LatLng endPos;

    long lastDown;
    long lastDuration;

    private long then;


    public String getProvider(){
        return MOCK_PROVIDER[1];
    }

    Runnable action = new Runnable() {
        @Override
        public void run() {
            if (isLongPress) {

                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100); // vibrate for 100ms

                SharedPreferences.Editor edit = sharedpreferences.edit();
                edit.putString("latHome", String.valueOf(mockLocation.getLatitude()));
                edit.putString("longHome", String.valueOf(mockLocation.getLongitude()));
                edit.commit();
                crearToast();
            }
        }
    };
    private void crearToast(){
        Toast.makeText(VentanaFlotante.this, "Home replaced by your current location", Toast.LENGTH_LONG).show();
    }


    public void onMockStop() {
        _handler.removeMessages(0);

        removeProvider();
    }

    private int longClickDuration = 3000;

    private void prueba() {
        try {
            locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, false, false, false, 1, 1);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
                locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
            }
            locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, mockLocation);
        } catch (Exception e) {
            return;
        } finally {
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, false);
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.analogo, null);
        layout_joystick = (RelativeLayout) view.findViewById(R.id.layout_joystick);
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        sharedpreferences = getSharedPreferences(Configuracion, Context.MODE_PRIVATE);
        mapStatePrefs = getSharedPreferences("mapCameraState", Context.MODE_PRIVATE);

        try {
            agps = pref.getBoolean("agps_switch",false);
            joy = pref.getBoolean("example_switch",true);
            stopButton = pref.getBoolean("example_switch_exit",false);
            escala = Double.parseDouble(pref.getString("example_text", "1.0"));
            velocidad = Double.parseDouble(pref.getString("velocidad", "0.2"));
            longMinTime = pref.getInt("longMinTime",100);
            minDistance = pref.getInt("minDistance",5);
            sleepUpdates = pref.getInt("sleepUpdates",500);
            curBearing = Float.parseFloat(pref.getString("curBearing","0"));
            MperSec = Float.parseFloat(pref.getString("MperSec","10"));
            DEFAULT_ACCURACY = Float.parseFloat(pref.getString("DEFAULT_ACCURACY","1"));
        }catch (Exception e){}
        SharedPreferences.Editor editor = sharedpreferences.edit();

        if (sharedpreferences.getString("latitude","").isEmpty()||sharedpreferences.getString("longitude","").isEmpty()){
            editor.putString("latitude", "35.704802");
            editor.putString("longitude", "139.731068");
            if (sharedpreferences.getString("velocidad","").isEmpty()){
                editor.putString("velocidad", String.valueOf(velocidad));
            }
            if (sharedpreferences.getString("escala","").isEmpty()){
                editor.putString("escala", String.valueOf(escala));
            }
            editor.commit();
        }else{
            try {
                latitude = Double.parseDouble(sharedpreferences.getString("latitude", ""));
                longitude = Double.parseDouble(sharedpreferences.getString("longitude", ""));
            }catch (Exception e){}
        }


        inicializarAnalogo();

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);


        ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setBackgroundColor(Color.argb(0,255, 0, 0));
        ll.setLayoutParams(p);
        if (sharedpreferences.getString("x","").isEmpty()||sharedpreferences.getString("y","").isEmpty()){
            parameters.x = 0;
            parameters.y = 0;
        }else{
            parameters.x = (int) Double.parseDouble(sharedpreferences.getString("x",""));
            parameters.y = (int) Double.parseDouble(sharedpreferences.getString("y",""));
        }

        stop = new Button(this);
        stop.setBackgroundColor(Color.argb(60,122, 122, 255));
        texto1 = new TextView(this);
        texto1.setPadding(0,0,0,30);
        stop.setText("Press Here to 'Exit'");
        stop.setTextSize(8);
        texto1.setText("Hold here to Drag");
        texto1.setTextColor(Color.RED);
        texto1.setTypeface(null, Typeface.BOLD);
        texto1.setTextSize(10);
        texto1.setGravity(Gravity.CENTER_HORIZONTAL);
        ViewGroup.LayoutParams layout_parameters = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        stop.setLayoutParams(layout_parameters);
        stop.setWidth(14);

        texto1.setLayoutParams(layout_parameters);
        if(joy) {
            ll.addView(view);
        }
        wm.addView(ll, parameters);

        stop.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                guardarUbicacion();
                wm.removeView(ll);
                putMockLocation(1, getApplicationContext());

                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        onMockStop();
                    }else{
                        locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
                        locationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
                    }
                    putMockLocation(0, getApplicationContext());
                } catch (Exception e3) {
                }
                stopSelf();
                System.exit(0);
            }
        });

        inicializarGPS(); // Iniciar Geo Engañoso
    }

    private boolean ventanaIsMovible() {
        return true;
    }
    private void inicializarAnalogo() {
        b_move = (Button) view.findViewById(R.id.b_move);
        b_newExit = (Button) view.findViewById(R.id.b_newExit);
        b_newExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stoppedByButton = true;
                putMockLocation(1, getApplicationContext());

                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        onMockStop();
                    }else{
                        locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
                        locationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
                    }
                    putMockLocation(0, getApplicationContext());
                } catch (Exception e3) {
                }
                stopSelf();
            }
        });
        if (pref.getBoolean("example_switch_exit",false)){
            b_newExit.setVisibility(View.VISIBLE);
        }

        speed = (Button) view.findViewById(R.id.b_speed);
        speed.setAlpha(50);
        speed.setTextColor(Color.WHITE);
        speed.setText("X1");
        itinerary = (Button) view.findViewById(R.id.b_itinerary);
        sniper = (Button) view.findViewById(R.id.b_sniper);


        DisplayMetrics displaySize = displaySize();

        float densidad = displaySize.density;


        js = new JoyStickClass(VentanaFlotante.this, layout_joystick, R.drawable.image_button);

        js.setStickSize((int)(100*escala), (int)(100*escala));
        js.setLayoutSize((int)(300*escala), (int)(300*escala));
        js.setLayoutAlpha((int)(90*escala));
        js.setStickAlpha((int)(70*escala));
        js.setOffset((int)(50*escala));
        js.setMinimumDistance((int)(20*escala));




        speed.getBackground().setAlpha((int)(80*escala));
        itinerary.getBackground().setAlpha((int)(80*escala));
        sniper.getBackground().setAlpha((int)(80*escala));




        String s = String.valueOf(densidad);


        // Tamaños del joystick según la densidad de pantalla
        switch(s){
            case "0.75":
                js.setStickSize((int)(38*escala), (int)(38*escala));
                js.setLayoutSize((int)(113*escala), (int)(113*escala));
                js.setLayoutAlpha((int)(38*escala));
                js.setStickAlpha((int)(26*escala));
                js.setOffset((int)(18*escala));
                js.setMinimumDistance((int)(8*escala));
                break;
            case "1.0":
                js.setStickSize((int)(50*escala), (int)(50*escala));
                js.setLayoutSize((int)(150*escala), (int)(150*escala));
                js.setLayoutAlpha((int)(45*escala));
                js.setStickAlpha((int)(35*escala));
                js.setOffset((int)(25*escala));
                js.setMinimumDistance((int)(10*escala));
                break;
            case "1.5":
                js.setStickSize((int)(75*escala), (int)(75*escala));
                js.setLayoutSize((int)(225*escala), (int)(225*escala));
                js.setLayoutAlpha((int)(68*escala));
                js.setStickAlpha((int)(53*escala));
                js.setOffset((int)(38*escala));
                js.setMinimumDistance((int)(15*escala));
                break;
            case "2.0":
                js.setStickSize((int)(100*escala), (int)(100*escala));
                js.setLayoutSize((int)(300*escala), (int)(300*escala));
                js.setLayoutAlpha((int)(90*escala));
                js.setStickAlpha((int)(70*escala));
                js.setOffset((int)(50*escala));
                js.setMinimumDistance((int)(20*escala));
                break;
            case "3.0":
                break;
            case "4.0":
                break;
        }
        layout_joystick.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View arg0, MotionEvent arg1) {
                js.drawStick(arg1);
                if (arg1.getAction() == MotionEvent.ACTION_DOWN
                        || arg1.getAction() == MotionEvent.ACTION_MOVE) {

                    int direction = js.get8Direction();
                    isAutoWalk = false;

                    try {
                        if (mHandler != null) {
                            mHandler.removeCallbacks(mAction);
                            mHandler = null;
                        } else {
                            mHandler = new Handler();
                        }
                    }catch (Exception e){}


                    if (direction == 1) {
                        try {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mAction);
                                mHandler = null;
                            }
                        }catch (Exception e){}

                        lastDown = System.currentTimeMillis();
                        if (mHandler == null) {
                            mHandler = new Handler();
                            accion = "up";
                            mHandler.postDelayed(mAction, 0);

                        }


                    } else if (direction == 2) {

                        try {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mAction);
                                mHandler = null;
                            }
                        }catch (Exception e){}

                        lastDown = System.currentTimeMillis();
                        if (mHandler == null) {
                            mHandler = new Handler();
                            accion = "upright";
                            mHandler.postDelayed(mAction, 0);

                        }

                    } else if (direction == 3) {

                        try {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mAction);
                                mHandler = null;
                            }
                        }catch (Exception e){}

                        lastDown = System.currentTimeMillis();
                        if (mHandler == null) {
                            mHandler = new Handler();
                            accion = "right";
                            mHandler.postDelayed(mAction, 0);

                        }

                    } else if (direction == 4) {

                        try {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mAction);
                                mHandler = null;
                            }
                        }catch (Exception e){}

                        lastDown = System.currentTimeMillis();
                        if (mHandler == null) {
                            mHandler = new Handler();
                            accion = "downright";
                            mHandler.postDelayed(mAction, 0);

                        }


                    } else if (direction == 5) {

                        try {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mAction);
                                mHandler = null;
                            }
                        }catch (Exception e){}

                        lastDown = System.currentTimeMillis();
                        if (mHandler == null) {
                            mHandler = new Handler();
                            accion = "down";
                            mHandler.postDelayed(mAction, 0);

                        }

                    } else if (direction == 6) {

                        try {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mAction);
                                mHandler = null;
                            }
                        }catch (Exception e){}

                        lastDown = System.currentTimeMillis();
                        if (mHandler == null) {
                            mHandler = new Handler();
                            accion = "downleft";
                            mHandler.postDelayed(mAction, 0);

                        }


                    } else if (direction == 7) {

                        try {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mAction);
                                mHandler = null;
                            }
                        }catch (Exception e){}


                        botonPresionado=true;
                        lastDown = System.currentTimeMillis();
                        if (mHandler == null) {
                            mHandler = new Handler();
                            accion = "left";
                            mHandler.postDelayed(mAction, 0);

                        }


                    } else if (direction == 8) {

                        try {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mAction);
                                mHandler = null;
                            }
                        }catch (Exception e){}

                        lastDown = System.currentTimeMillis();
                        if (mHandler == null) {
                            mHandler = new Handler();
                            accion = "upleft";
                            mHandler.postDelayed(mAction, 0);

                        }


                    }

                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    lastDuration = System.currentTimeMillis() - lastDown;
                        accion = "";
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mAction);
                                mHandler = null;
                            }

                }
                return true;
            }
        });
        b_move.setOnTouchListener(new View.OnTouchListener() {
            double pressedX, pressedY;

            double x, y;
            WindowManager.LayoutParams updatedParameters = parameters;

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                try{
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("x",String.valueOf(updatedParameters.x));
                        editor.putString("y",String.valueOf(updatedParameters.y));
                        editor.commit();
                        x = Double.parseDouble(sharedpreferences.getString("x",""));
                        y = Double.parseDouble(sharedpreferences.getString("y",""));
                        pressedX = arg1.getRawX();
                        pressedY = arg1.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        SharedPreferences.Editor editor2 = sharedpreferences.edit();
                        updatedParameters.x = (int) (x + (arg1.getRawX() - pressedX));
                        updatedParameters.y = (int) (y + (arg1.getRawY() - pressedY));
                        editor2.putString("x",String.valueOf(updatedParameters.x));
                        editor2.putString("y",String.valueOf(updatedParameters.y));
                        editor2.commit();

                        // Pass update layout parameters to the view.

                        wm.updateViewLayout(ll, updatedParameters);
                    default:
                        break;
                }
                }catch(Exception e){}
                return false;
            }
        });


        speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(array != null) {
                    createDialogKmPorHora();
                    speed.setText("" + (int) speedKM);

                }else{
                    limite++;
                    if (limite > 2) {
                        limite = 0;
                    }
                    switch (limite) {
                        case 0:
                            velocidad = Double.parseDouble(pref.getString("velocidad", "0.2"));
                            speed.setText("X1");
                            Toast.makeText(VentanaFlotante.this, "Speed: X1", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            velocidad = Double.parseDouble(pref.getString("velocidad2", "0.8"));
                            speed.setText("X2");
                            Toast.makeText(VentanaFlotante.this, "Speed: X2", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            velocidad = Double.parseDouble(pref.getString("velocidad3", "2"));
                            speed.setText("X3");
                            Toast.makeText(VentanaFlotante.this, "Speed: X3", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });

        itinerary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle extras = new Bundle(intentService.getExtras());
                    array = extras.getStringArray("Array");

                } catch (Exception e) {
                    array = null;
                }



                if (array==null) {

                    if (oneTime) {
                        autoWalk.start();
                        oneTime = false;
                        isAutoWalk = true;
                        Toast.makeText(VentanaFlotante.this, getResources().getString(R.string.walkInCircle), Toast.LENGTH_SHORT).show();

                    } else if(isAutoWalk){
                        isAutoWalk = false;
                        accion = "";
                        try {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mAction);
                                mHandler = null;
                            }
                        }catch (Exception e){}

                        Toast.makeText(VentanaFlotante.this,getResources().getString(R.string.stopWalkInCircle), Toast.LENGTH_SHORT).show();


                    }else{
                        isAutoWalk = true;
                        Toast.makeText(VentanaFlotante.this,getResources().getString(R.string.walkInCircle), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (pause) {
                        speed.setText(""+(int)speedKM);
                        itinerary.setBackgroundResource(R.drawable.ic_pause);
                        itinerary.getBackground().setAlpha((int) (80 * escala));
                        Toast.makeText(VentanaFlotante.this, getResources().getString(R.string.playRoute), Toast.LENGTH_SHORT).show();
                        pause = false;
                        Bundle extras = intentService.getExtras();
                        try {
                            array = extras.getStringArray("Array");
                        } catch (NullPointerException e) {
                        }
                    } else {
                        speed.setText("X1");
                        itinerary.setBackgroundResource(R.drawable.ic_play);
                        itinerary.getBackground().setAlpha((int) (80 * escala));
                        array = null;
                        Toast.makeText(VentanaFlotante.this, getResources().getString(R.string.stopRoute), Toast.LENGTH_SHORT).show();

                        velocidad = Double.parseDouble(pref.getString("velocidad", "0.2"));

                        latitude = mockLocation.getLatitude();
                        longitude = mockLocation.getLongitude();
                        MperSec = 0;

                        pause = true;
                    }
                }

            }

        });
        if (sharedpreferences.getBoolean("pokeSniper",false)){
            sniper.setVisibility(View.VISIBLE);
            sniper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    createDialog();
                }
            });
            sniper.setOnTouchListener(new View.OnTouchListener() {
                Handler handler = new Handler();
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        then = System.currentTimeMillis();
                        isLongPress = true;
                        handler.postDelayed(action, longClickDuration);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        isLongPress = false;
                        if (System.currentTimeMillis() - then < longClickDuration) {
                            // Delete the callback, because
                            // that seems like a normal click
                            handler.removeCallbacks(action);
                            createDialog();

                        }
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    public void createDialog(){
        final EditText input = new EditText(this);
        input.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public void onDestroyActionMode(ActionMode mode) {
            }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        input.setTextIsSelectable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustomThemeDos));
        builder.setTitle("PokeSniper");
        builder.setIcon(R.drawable.mapicon);
        builder.setMessage(getResources().getString(R.string.setCoords));
        builder.setView(input);


        builder.setPositiveButton(getResources().getString(R.string.go), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(array != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("latHome", String.valueOf(curLat));
                    editor.putString("longHome", String.valueOf(curLng));
                    editor.commit();
                    speed.setText("X1");
                    itinerary.setBackgroundResource(R.drawable.ic_play);
                    itinerary.getBackground().setAlpha((int) (80 * escala));
                    array = null;
                    Toast.makeText(VentanaFlotante.this, getResources().getString(R.string.stopRoute), Toast.LENGTH_SHORT).show();
                    velocidad = Double.parseDouble(pref.getString("velocidad", "0.2"));
                    MperSec = 0;
                    pause = true;
                }
                try {
                    if (!input.getText().toString().equals("")) {
                        String regex_coords = "([+-]?\\d+\\.?\\d+)\\s*,\\s*([+-]?\\d+\\.?\\d+)";
                        Pattern compiledPattern = Pattern.compile(regex_coords, Pattern.CASE_INSENSITIVE);
                        Matcher matcher = compiledPattern.matcher(input.getText().toString());

                        if (matcher.find()) {
                            String[] separated = matcher.group().split(",");
                            Toast.makeText(VentanaFlotante.this, getResources().getString(R.string.validMapCoords), Toast.LENGTH_SHORT).show();
                            latitude = Double.valueOf(separated[0].trim());
                            longitude = Double.valueOf(separated[1].trim());
                        } else {
                            Toast.makeText(VentanaFlotante.this, getResources().getString(R.string.invalidMapCoords), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VentanaFlotante.this, getResources().getString(R.string.invalidMapCoords), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){}
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Do nothing, but close the dialog
            }
        });


        builder.setNeutralButton(getResources().getString(R.string.goHome), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    latitude = Double.valueOf(sharedpreferences.getString("latHome", ""));
                    longitude = Double.valueOf(sharedpreferences.getString("longHome", ""));
                }catch (Exception e){} // no home stored yet: the point stays
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        input.requestFocus();
        alert.getWindow().setGravity(Gravity.TOP);
        alert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();
    }
    public void createDialogKmPorHora(){

        final EditText input = new EditText(this);
        input.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public void onDestroyActionMode(ActionMode mode) {
            }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        input.setTextIsSelectable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustomThemeDos));
        builder.setTitle(getResources().getString(R.string.itiSpeed));
        builder.setIcon(R.drawable.ic_speed);
        builder.setMessage(getResources().getString(R.string.setSpeedInKM));
        builder.setView(input);
        builder.setPositiveButton(getResources().getString(R.string.go), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    speedKM = Integer.parseInt(input.getText().toString());
                    speed.setText("" + (int) speedKM);
                }catch(Exception e){
                    speedKM = 10;
                    speed.setText("" + (int) speedKM);
                }
                speedChanged = true;
                dialog.dismiss();

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Do nothing, but close the dialog
            }
        });

        final AlertDialog alert = builder.create();
        input.requestFocus();
        alert.getWindow().setGravity(Gravity.TOP);
        alert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();
    }

    Thread autoWalk = new Thread(){
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.removeCallbacks(mAction);
                mHandler = null;
            }
            int autoWalkSize = Integer.parseInt(pref.getString("autoWalkSize","6"));
            while (true){
            while(isAutoWalk) {
                int sleep;
                if (autoWalkSize == 0){
                    sleep = 6000;
                }else{
                    sleep = autoWalkSize * 1000;
                }

                try {
                    if(!isAutoWalk){
                        sleep = 0;
                    }
                    lastDown = System.currentTimeMillis();
                    if (mHandler == null) {
                        mHandler = new Handler(Looper.getMainLooper());

                    }
                    accion = "right";
                    // one step chain at a time: the last lap's chain is replaced
                    mHandler.removeCallbacks(mAction);
                    mHandler.postDelayed(mAction, sleepUpdates);

                    if(isAutoWalk) {
                        Thread.sleep(sleep);
                    }
                    accion = "downright";

                    if(isAutoWalk) {
                        Thread.sleep(sleep);
                    }
                    accion = "down";

                    if(isAutoWalk) {
                        Thread.sleep(sleep);
                    }
                    accion = "downleft";


                    if(isAutoWalk) {
                        Thread.sleep(sleep);
                    }
                    accion = "left";

                    if(isAutoWalk) {
                        Thread.sleep(sleep);
                    }
                    accion = "upleft";

                    if(isAutoWalk) {
                        Thread.sleep(sleep);
                    }
                    accion = "up";

                    if(isAutoWalk) {
                        Thread.sleep(sleep);
                    }
                    accion = "upright";


                    if(isAutoWalk) {
                        Thread.sleep(sleep);
                    }
                } catch (Exception ex) {

                }

            }
            }}
    };

    Runnable mAction = new Runnable() {
        @Override
        public void run() {

            switch (accion) {
                case "up":
                    latitude = latitude + velocidad * 0.000000002;

                    break;
                case "upright":
                    latitude = latitude + velocidad * 0.000000002;
                    longitude = longitude + velocidad * 0.000000002 ;
                    break;
                case "right":
                    longitude = longitude + velocidad * 0.000000002;
                    break;
                case "downright":
                    latitude = latitude - velocidad * 0.000000002;
                    longitude = longitude + velocidad * 0.000000002;
                    break;
                case "down":
                    latitude = latitude - velocidad * 0.000000002;
                    break;
                case "downleft":
                    latitude = latitude - velocidad * 0.000000002;
                    longitude = longitude - velocidad * 0.000000002;
                    break;
                case "left":
                    longitude = longitude - velocidad * 0.000000002;
                    break;
                case "upleft":
                    latitude = latitude + velocidad * 0.000000002;
                    longitude = longitude - velocidad * 0.000000002;

                    break;
            }
            try {
                if (mHandler == null) {
                    mHandler = new Handler();
                    mHandler.postDelayed(this, 0);
                } else {
                    mHandler.postDelayed(this, 0);
                }

            }catch (Exception e){}
        }
    };

    Thread thread = new Thread() {
        @Override
        public final void run() {

            try {
                Location.class.getMethod("makeComplete");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
             }

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
                putMockLocation(1, getApplicationContext());
                mockLocation = new Location(LocationManager.GPS_PROVIDER);
                while (true) {


                    if (!onPause) {
                        try {
                            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                            if (array != null) {
                                if (!ejecutado) {
                                    _handler.post(iconoPausa);
                                    ejecutarItinerario();
                                    ejecutado = true;
                                }
                                sleep(MOCK_UPDATE_TIMER);
                            } else {
                                mockLocation.setLatitude(latitude);
                                mockLocation.setLongitude(longitude);
                            }
                            mockLocation.setAltitude(0);
                            mockLocation.setBearing(curBearing);
                            mockLocation.setAccuracy(DEFAULT_ACCURACY);
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                            }
                            mockLocation.setSpeed(MperSec);

                            mockLocation.setTime(System.currentTimeMillis());

                            Method locationJellyBeanFixMethod = Location.class.getMethod("makeComplete");
                            if (locationJellyBeanFixMethod != null) {
                                try {
                                    locationJellyBeanFixMethod.invoke(mockLocation);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, false, true, true, 0, 5);
                            } catch (IllegalArgumentException e) {} // added on an earlier pass
                            locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
                            locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, mockLocation);
                            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);

                            try {
                                locationManager.addTestProvider(LocationManager.NETWORK_PROVIDER, false, false, true, false, false, true, true, 0, 5);
                            } catch (IllegalArgumentException e) {} // added on an earlier pass
                            locationManager.setTestProviderStatus(LocationManager.NETWORK_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
                            locationManager.setTestProviderLocation(LocationManager.NETWORK_PROVIDER, mockLocation);
                            locationManager.setTestProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

                            LocationListener mll = new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                }

                                @Override
                                public void onStatusChanged(String s, int i, Bundle bundle) {
                                }

                                @Override
                                public void onProviderEnabled(String s) {
                                }

                                @Override
                                public void onProviderDisabled(String s) {
                                }
                            };

                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                    longMinTime, minDistance, mll);

                        } catch (Exception ex) {
                        }

                        if (array == null) {
                            mockLocation.setLongitude(longitude);
                            mockLocation.setLatitude(latitude);
                        }
                        mockLocation.setAltitude(0);
                        mockLocation.setBearing(curBearing);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {

                            mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                        }
                        mockLocation.setAccuracy(DEFAULT_ACCURACY);
                        mockLocation.setSpeed(MperSec);

                        mockLocation.setTime(System.currentTimeMillis());
                        try {


                            Method locationJellyBeanFixMethod = Location.class.getMethod("makeComplete");
                            if (locationJellyBeanFixMethod != null) {

                                locationJellyBeanFixMethod.invoke(mockLocation);
                            }
                        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                            e.printStackTrace();
                            Log.e("TAG", "locationJellyBeanFixMethod" + e.toString());
                        }
                        try {

                            try {
                                locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, false, true, true, 0, 5);
                            } catch (IllegalArgumentException e) {} // added on an earlier pass
                            locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
                            locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, mockLocation);
                            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);

                            try {
                                locationManager.addTestProvider(LocationManager.NETWORK_PROVIDER, true, false, true, false, false, true, true, 0, 5);
                            } catch (IllegalArgumentException e) {} // added on an earlier pass

                            locationManager.setTestProviderStatus(LocationManager.NETWORK_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
                            locationManager.setTestProviderLocation(LocationManager.NETWORK_PROVIDER, mockLocation);
                            locationManager.setTestProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
                        } catch (Exception ex) {
                            try {
                                ILocationManager.class.getMethod("reportLocation", Location.class, boolean.class).invoke(locationService, mockLocation, true);
                                putMockLocation(0, getApplicationContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            initLocationService();

                            try {
                                putMockLocation(0, getApplicationContext());

                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                        }

                        try {
                            sleep(sleepUpdates);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    onMockStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    // The route button shows pause. The mock threads post this, since views are touched on the
    // main thread only.
    Runnable iconoPausa = new Runnable() {
        @Override
        public void run() {
            itinerary.setBackgroundResource(R.drawable.ic_pause);
            itinerary.getBackground().setAlpha((int) (80 * escala));
        }
    };

    public void onMockStart() {
        _handler.removeMessages(0);
        removeProvider();
        addProvider();
        mockLocation = new Location(LocationManager.GPS_PROVIDER);
        setLocation();

    }
    public void removeProvider() {
        for (String aMOCK_PROVIDER : MOCK_PROVIDER) {
            try {
                if (locationManager.isProviderEnabled(aMOCK_PROVIDER)) {
                    locationManager.removeTestProvider(aMOCK_PROVIDER);
                }
            } catch (Exception e) {
            }
        }
    }
    public void addProvider() {

            try {

                final String provider = getProvider();

                locationManager.addTestProvider(provider, false, false, false, false, false,
                        false, false, 1, 1);
                if (!locationManager.isProviderEnabled(provider)) {
                    locationManager.setTestProviderEnabled(provider, true);
                    locationManager.setTestProviderStatus(provider, LocationProvider.AVAILABLE, null,
                            System.currentTimeMillis());

                }

            } catch (Exception e) {
            }

    }


    private void setLocation() {
        if (!onPause) {

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            if (array != null) {
                if (!ejecutado) {
                    _handler.post(iconoPausa);
                    ejecutarItinerario();
                    ejecutado = true;
                }
            } else {
                mockLocation.setLatitude(latitude);
                mockLocation.setLongitude(longitude);
            }

            mockLocation.setAltitude(0);
            mockLocation.setBearing(curBearing);
            mockLocation.setAccuracy(DEFAULT_ACCURACY);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            mockLocation.setSpeed(MperSec);

            mockLocation.setTime(System.currentTimeMillis());


            try {

                mockLocation.setProvider(LocationManager.GPS_PROVIDER);

                locationManager.setTestProviderLocation(getProvider(), mockLocation);

            } catch (Exception ex) {
            }
            _handler.sendEmptyMessageDelayed(0, MOCK_UPDATE_TIMER);
        }
    }


    public void initLocationService() {

        locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
        try {

            if(hasMockPermission(this)){

                Field field = Class.forName(locationManager.getClass().getName()).getDeclaredField("mService");
                field.setAccessible(true);
                locationService = (ILocationManager) field.get(locationManager);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch (Exception ex){

        }
    }


    protected static boolean putMockLocation(int value, Context c) {
        try {
            return Settings.Secure.putInt(c.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION,
                    value);

        } catch (Exception e) {
            return false;
        }
    }

    protected static int getMockLocationValue(Context c) {
        int value = 0;
        try {
            value = Settings.Secure.getInt(c.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        } catch (Settings.SettingNotFoundException e) {
        }
        return value;
    }

    private int setMockLocationSettings() {
        int value = 1;
        try {
            value = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            Settings.Secure.putInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void restoreMockLocationSettings(int restore_value) {
        try {
            Settings.Secure.putInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, restore_value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasMockPermission(Context c) {
        return c.checkCallingOrSelfPermission("android.permission.INSTALL_LOCATION_PROVIDER") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean comprobarSource(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Throwable e) {
        }
        return applicationInfo != null && (applicationInfo.sourceDir.startsWith("/system/app/")
                || applicationInfo.sourceDir.startsWith("/system/priv-app/") || hasMockPermission(context));
    }

    public static boolean isSystemApp(Context c) {
        PackageManager packageManager = c.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Throwable e) {
            // sin información de la aplicación se queda bloqueado
            while (true) {
            }
        }
        return applicationInfo.sourceDir.startsWith("/system/app/")
                || applicationInfo.sourceDir.startsWith("/system/priv-app/") || hasMockPermission(c);
    }


    private void guardarUbicacion(){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        SharedPreferences.Editor editor2 = mapStatePrefs.edit();
        editor.putString("latitude",String.valueOf(latitude));
        editor.putString("longitude",String.valueOf(longitude));
        editor2.putString("latitude",String.valueOf(latitude));
        editor2.putString("longitude",String.valueOf(longitude));
        editor.commit();
        editor2.commit();
    }
    private void inicializarGPS(){

        inicializarNotificacion();
        try {
            thread.start();
        } catch (Exception ex) {

            Log.e("error en el TryCatch", ex.toString());
        }
    }
    public void cerrarApp(){

        try {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                onMockStop();
            }else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
                        locationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
                        initLocationService();
                        Settings.Secure.putInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }catch (Exception ex){}

    }

    @Override
    public void onDestroy() {
        if (stoppedByButton) {
            cerrarApp();
            stopForeground(true);
            stopSelf();
            System.exit(0);
        } else {
            cerrarApp();
            stopForeground(true);
            stopSelf();
            System.exit(0);
        }
        super.onDestroy();
    }
    public  void testHoldSwipe() {
        try {
            Process process = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            String cmd = "/system/bin/input swipe 200 200 900 200\n";

            os.writeBytes(cmd);
            os.writeBytes("exit\n");

            os.flush();
            os.close();

        }
        catch (Exception e) {
        }
    }

    public DisplayMetrics displaySize(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics;
    }

    public void ejecutarItinerario(){

            itinerario.start();

    }

    Thread itinerario = new Thread(){
        @Override
        public void run() {
            while(true){
                try {
                    while (true) {
                        String latLngInicio = null;
                        String latLngFin = null;
                        if (array != null) {
                            // copia local: array puede quedar en null mientras se recorre la ruta
                            String[] puntos = array;
                            for (int i = 0; i < puntos.length; i++) {

                                try {
                                    if (i < puntos.length) {
                                        latLngInicio = puntos[i];
                                        latLngFin = puntos[i + 1];
                                    }
                                } catch (IndexOutOfBoundsException e) {

                                }

                                String[] inicio = new String[i];
                                String[] fin;
                                if (i >= 1) {
                                    if (i + 1 == puntos.length) {
                                        fin = new String[0];
                                    } else {
                                        fin = new String[i + 1];
                                    }
                                } else {
                                    fin = new String[i];
                                }
                                String regex_coords = "([+-]?\\d+\\.?\\d+)\\s*,\\s*([+-]?\\d+\\.?\\d+)";
                                Pattern compiledPattern = Pattern.compile(regex_coords, Pattern.CASE_INSENSITIVE);
                                Matcher matcher1 = compiledPattern.matcher(latLngInicio);
                                Matcher matcher2 = compiledPattern.matcher(latLngFin);
                                if (matcher1.find() && matcher2.find()) {
                                    try {
                                        inicio = matcher1.group().split(", ");
                                        fin = matcher2.group().split(", ");
                                    }catch(Exception e){

                                    }
                                }

                                startPos = new LatLng(Double.parseDouble(inicio[0]), Double.parseDouble(inicio[1]));
                                endPos = new LatLng(Double.parseDouble(fin[0]), Double.parseDouble(fin[1]));


                                distancia = getDistanceFromLatLonInKm(startPos.latitude, startPos.longitude, endPos.latitude, endPos.longitude);
                                mxSec = speedKM * 1000 / 60 / 60;
                                MperSec = (float) mxSec;
                                cantidadPasos = (distancia * 1000) / mxSec;
                                latDelta = (float) ((endPos.latitude - startPos.latitude) / cantidadPasos);
                                lngDelta = (float) ((endPos.longitude - startPos.longitude) / cantidadPasos);

                                for (int x = 0; cantidadPasos > x; x++) {
                                    if (!pause){
                                    curLat = (startPos.latitude + (x * latDelta));
                                    curLng = (startPos.longitude + (x * lngDelta));
                                        mockLocation.setLatitude(curLat);
                                        mockLocation.setLongitude(curLng);
                                    if (speedChanged) {

                                        startPos = new LatLng(curLat, curLng);
                                        x =0;

                                        distancia = getDistanceFromLatLonInKm(curLat, curLng, endPos.latitude, endPos.longitude);
                                        mxSec = speedKM * 1000 / 60 / 60;
                                        MperSec = (float) mxSec;
                                        cantidadPasos = (distancia * 1000) / mxSec;
                                        latDelta = (float) ((endPos.latitude - curLat) / cantidadPasos);
                                        lngDelta = (float) ((endPos.longitude - curLng) / cantidadPasos);
                                        speedChanged = false;


                                    }
                                    }else {
                                        x-=1;
                                    }
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }


                } catch (Exception e) {
                }
            }
        }
    };


    public void inicializarNotificacion() {
        Notification notification = null;
        Intent intentMain = new Intent(this, MainActivity.class);
        intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent intentpause = new Intent(this,VentanaFlotante.class);
        Intent intentstop = new Intent(this,VentanaFlotante.class);
        Intent intentplay = new Intent(this,VentanaFlotante.class);
        intentstop.setAction("STOP");
        intentpause.setAction("PAUSE");
        intentplay.setAction("PLAY");
        PendingIntent pendingIntentStop = PendingIntent.getService(this, 0, intentstop, 0);
        PendingIntent pendingIntentPause = PendingIntent.getService(this, 0, intentpause, 0);
        PendingIntent pendingIntentPlay = PendingIntent.getService(this, 0, intentplay, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentMain, 0);



        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){

            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_close_dark,"",pendingIntentStop).build();
            NotificationCompat.Action actionplay = new NotificationCompat.Action.Builder(R.drawable.ic_media_play,"",pendingIntentPlay).build();
            NotificationCompat.Action actionpause = new NotificationCompat.Action.Builder(R.drawable.ic_media_pause,"",pendingIntentPause).build();
            NotificationCompat.Builder n  = new NotificationCompat.Builder(this)
                    .setAutoCancel(false)
                    .setContentTitle("GOGps!")
                    .setContentIntent(pIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Service Started, Press here to open map"))
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setPriority(Notification.PRIORITY_MAX)
                    .addAction(actionpause)
                    .addAction(actionplay)
                    .addAction(action);

            if (pref.getBoolean("icon_switch",false)) {
                n.setSmallIcon(R.drawable.ic_launcher_music);
            }else{
                n.setSmallIcon(R.drawable.ic_launcher);
            }


            notification = n.build();

        }



        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        startForeground(myID, notification);

    }


    public double getDistanceFromLatLonInKm( double lat1,  double lon1, double lat2, double lon2) {
        int R = 6371; // Radius of the earth in km
         double dLat = deg2rad(lat2 - lat1);  // deg2rad below
         double dLon = deg2rad(lon2-lon1);
        double a =
                        Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2)
                ;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c; // Distance in km
        return d;
    }

    public double deg2rad(double deg) {
        return deg * (Math.PI / 180);
    }

    public  void Pruebas(){
    }

    public void suTimer() {



    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            if (unaVez){
                unaVez=false;
                intentService=intent;
            }
            Bundle extras = intentService.getExtras();
            array = extras.getStringArray("Array");
           speedKM = extras.getInt("speedKM");
            if (speedKM==0){
            speedKM=10;
            }
            if (array!=null){
                itinerary.setBackgroundResource(R.drawable.ic_pause);
                itinerary.getBackground().setAlpha((int) (80 * escala));
                speed.setText("" + (int) speedKM);
            }
        } catch (NullPointerException npe) {

        }
        if (intent!=null){
                try {
                if (intent.getAction().equals("STOP")){
                    stoppedByButton = true;
                    putMockLocation(1, getApplicationContext());

                    try {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            onMockStop();
                        }else{
                            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
                            locationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
                        }
                        putMockLocation(0, getApplicationContext());
                    } catch (Exception e3) {
                    }
                    stopSelf();
                } else if (intent.getAction().equals("PAUSE")){
                    ll.setVisibility(View.INVISIBLE);

                }  else if (intent.getAction().equals("PLAY")){
                    ll.setVisibility(View.VISIBLE);
                    Bundle extras = new Bundle(intentService.getExtras());
                    String[] arrayRuta = extras.getStringArray("Array");
                    if (arrayRuta!=null) {
                        if (pause) {
                            speed.setText("X1");
                            itinerary.setBackgroundResource(R.drawable.ic_play);
                            itinerary.getBackground().setAlpha((int) (80 * escala));
                            array = null;
                        } else {
                            speed.setText("" + (int) speedKM);
                            itinerary.setBackgroundResource(R.drawable.ic_pause);
                            itinerary.getBackground().setAlpha((int) (80 * escala));

                        }
                    }
                    isAutoWalk = pref.getBoolean("isAutoWalkP",false);
                }
                }catch(Exception ex){

            }
        }
        return START_STICKY;

    }
}
