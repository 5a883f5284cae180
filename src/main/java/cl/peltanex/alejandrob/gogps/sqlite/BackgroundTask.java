package cl.peltanex.alejandrob.gogps.sqlite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects params ("insert_pokestops", remote count, local count). It downloads pokestops and
 * inserts them into the local pokestop table in one transaction. context must be an Activity,
 * because the dialog is dismissed through runOnUiThread.
 */
public class BackgroundTask extends AsyncTask<String, Void, Void> {

    Context context;
    ContentValues values = new ContentValues();
    private ProgressDialog prgDialog;
    PokeStopController controller;

    public BackgroundTask(Context context) {
        this.context = context;
        controller = new PokeStopController(context);
        prgDialog = new ProgressDialog(context);
    }

    @Override
    protected Void doInBackground(String... params) {
        // Any other first parameter does nothing. params needs at least three entries.
        if (params[0].equals("insert_pokestops")) {
            updateSQLite(params[1], params[2]);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Set Progress Dialog Text
        prgDialog.setCancelable(false);
        // Shown on the UI thread before doInBackground starts. It cannot be dismissed until the
        // sync has finished.
        prgDialog.setMessage("Transferring Data from Remote Database DB. Please wait...");
        prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Show progressdialog
        prgDialog.show();
    }

    /**
     * Posts both counts as the form fields rowsmysql and rowssqlite. The reply must be a JSON
     * object with a "pokestop" array; if it is not, a JSONException is logged and nothing is
     * written.
     */
    private void updateSQLite(String mysqlPoke, String sqlitePoke) {
        // Create HTTP client
        HttpClient httpclient = new DefaultHttpClient();
        // Insert server url in which MySQL script is placed
        HttpPost httppost = new HttpPost("http://api.example/rest/Sync/obtener_pokestop.php");

        // Wrap data to post
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        // String.valueOf on a null String sends the text "null".
        nameValuePairs.add(new BasicNameValuePair("rowsmysql",String.valueOf(mysqlPoke)));
        nameValuePairs.add(new BasicNameValuePair("rowssqlite",String.valueOf(sqlitePoke)));
        try {
            // Add data to post
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            try {
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                String response_str = EntityUtils.toString(response.getEntity());
                JSONObject result = new JSONObject(response_str);
                JSONArray jsonArray = result.getJSONArray("pokestop");

                // If pokestops are available in remote MySQL DB
                if (jsonArray.length() != 0) {
                    // Open connection to SQLite DB
                    SQLiteDatabase database = controller.getWritableDatabase();
                    // Begin SQLite transaction
                    database.beginTransaction();
                    // The bar's maximum is the row count. setProgress(i + 1) reaches it on the
                    // last row.
                    prgDialog.setMax(jsonArray.length());
                    try {
                        // Loop through all records of remote pokestops
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            // Prepare row data
                            values = new ContentValues();
                            // A missing key throws here. The generic catch then skips
                            // setTransactionSuccessful, so none of the rows are kept.
                            values.put("pokestop_id", obj.get("pokestop_id").toString());
                            values.put("nombre", obj.get("nombre").toString());
                            values.put("enabled", obj.get("enabled").toString());
                            values.put("latitude", obj.get("latitude").toString());
                            values.put("longitude", obj.get("longitude").toString());
                            values.put("last_modified", obj.get("last_modified").toString());
                            values.put("lure_expiration", obj.get("lure_expiration").toString());
                            values.put("active_fort_modifier", obj.get("active_fort_modifier").toString());
                            values.put("last_updated", obj.get("last_updated").toString());
                            values.put("num", obj.get("num").toString());
                            // Insert record into SQLite DB...
                            database.insert("pokestop", null, values);
                            prgDialog.setProgress(i + 1);
                            Log.i("Pokestop_Insert","Pokestops inserted: " + i);
                        }
                        // Declare data insertion as successful
                        database.setTransactionSuccessful();

                    } catch (Exception ex) {
                        // Logged; the transaction is rolled back
                        Log.e("ErrorSQLite", "Error: " + ex);
                    } finally {
                        // End transaction
                        database.endTransaction();
                    }
                }

            } catch (ClientProtocolException e) {
                // Log exceptions
                e.printStackTrace();
            } catch (IOException e) {
                // Log exceptions
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("ErrorSQLite","Error: "+e);
            }

        } catch (UnsupportedEncodingException e1) {
            // Log exception
            e1.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        // Reached whatever the outcome. The dialog is a UI object, so dismiss is posted to the UI
        // thread.
        prgDialog.setCancelable(true);
        // Throws ClassCastException if the task was built with a non-Activity context.
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prgDialog.dismiss();
            }
        });

    }
}
