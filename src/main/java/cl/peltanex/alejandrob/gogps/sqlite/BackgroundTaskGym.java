/*
 * Downloads gym rows from a remote script and copies them into the gym table of GymController's
 * database, running off the UI thread as an AsyncTask. execute must be given the action
 * "insert_gyms" followed by two counts, which are posted as form fields; any other action does
 * nothing. The JSON reply's "gym" array is inserted row by row inside one SQLite transaction. The
 * rows are committed together only when the whole loop finishes, and a failure partway through
 * rolls them all back. Network, encoding and JSON errors are only logged, and the finally block
 * shuts down the HTTP connection manager.
 */
package cl.peltanex.alejandrob.gogps.sqlite;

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

public class BackgroundTaskGym extends AsyncTask<String, Void, Void> {

    Context context;
    ContentValues values = new ContentValues();
    GymController gymController;

    public BackgroundTaskGym(Context context) {
        this.context = context;
        gymController = new GymController(context);
    }

    @Override
    protected Void doInBackground(String... params) {
        // When the action matches, params must hold at least three strings; a shorter array throws
        // ArrayIndexOutOfBoundsException on the background thread.
        if (params[0].equals("insert_gyms")) {
            updateSQLiteGyms(params[1], params[2]);
        }
        // The result type is Void, and no onPostExecute runs any follow-up.
        return null;
    }

    @Override
    protected void onPreExecute() {
    }

    private void updateSQLiteGyms(String mysqlGym, String sqliteGym) {
        // Create HTTP client
        HttpClient httpclient = new DefaultHttpClient();
        // Insert server url in which MySQL script is placed
        HttpPost httppost = new HttpPost("http://api.example/rest/Sync/obtener_gyms.php");

        // Wrap data to post
        List<NameValuePair> nameValuePairs = new ArrayList<>(2);
        // String.valueOf leaves a String unchanged but turns null into the text "null", so a
        // missing count is still posted.
        nameValuePairs.add(new BasicNameValuePair("rowsmysql",String.valueOf(mysqlGym)));
        nameValuePairs.add(new BasicNameValuePair("rowssqlite",String.valueOf(sqliteGym)));
        try {
            // Add data to post
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            try {
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                String response_str = EntityUtils.toString(response.getEntity());
                JSONObject result = new JSONObject(response_str);
                // getJSONArray throws JSONException when "gym" is missing or is not an array. That
                // lands in the JSONException catch below, and nothing is inserted.
                JSONArray jsonArray = result.getJSONArray("gym");

                // If gyms are available in remote MySQL DB
                if (jsonArray.length() != 0) {
                    // Open connection to SQLite DB
                    SQLiteDatabase database = gymController.getWritableDatabase();
                    // Begin SQLite transaction
                    database.beginTransaction();
                    try {
                        // Loop through all records of remote gyms
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            // Prepare row data
                            values = new ContentValues();
                            // obj.get throws JSONException for any missing key, which ends the
                            // loop through the catch below. Each value is stored as its toString
                            // text, and the REAL column affinity turns numeric latitude and
                            // longitude text back into numbers.
                            values.put("gym_id", obj.get("gym_id").toString());
                            values.put("nombre", obj.get("nombre").toString());
                            values.put("team_id", obj.get("team_id").toString());
                            values.put("guard_pokemon_id", obj.get("guard_pokemon_id").toString());
                            values.put("gym_points", obj.get("gym_points").toString());
                            values.put("enabled", obj.get("enabled").toString());
                            values.put("latitude", obj.get("latitude").toString());
                            values.put("longitude", obj.get("longitude").toString());
                            values.put("last_modified", obj.get("last_modified").toString());
                            values.put("last_scanned", obj.get("last_scanned").toString());
                            values.put("num", obj.get("num").toString());
                            // Insert record into SQLite DB...
                            database.insert("gym", null, values);
                            // insert returns -1 instead of throwing when gym_id already exists, so
                            // duplicates are skipped without stopping the batch. The logged count
                            // starts from 0.
                            Log.i("Gym_Insert","Gyms inserted: " + i);
                        }
                        // Declare data insertion as successful
                        database.setTransactionSuccessful();

                    } catch (Exception ex) {
                        // Logged; the transaction is rolled back
                        Log.e("ErrorSQLite", "Error: " + ex);
                        // Returning here still runs the inner finally, which ends the transaction
                        // without success so it rolls back. The outer finally that shuts down the
                        // connection manager also still runs.
                        return;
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

    }
}
