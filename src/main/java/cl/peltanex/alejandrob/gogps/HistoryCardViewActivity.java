/*
 * Fragment that shows the list MainActivity.getResults returns as a vertical RecyclerView and
 * hands row clicks back to the host. onCreateView builds the adapter over that list. onResume
 * attaches the click listener, so a tap passes the row's adapter position to
 * MainActivity.myHistoryClicks.
 */
package cl.peltanex.alejandrob.gogps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HistoryCardViewActivity extends Fragment {

    private static String LOG_TAG = "HistoryCardViewActivity";

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * A list of its own, separate from the one the adapter shows, which comes from the host.
     */
    private ArrayList<Ubicacion> results = new ArrayList<Ubicacion>();

    private SharedPreferences mapStatePrefs;
    private static final String PREFS_NAME = "mapCameraState";
    private static final String PREFS_APP = "config";
    private SharedPreferences configAppPreferences;

    public HistoryCardViewActivity() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_card_view, container, false);

        // Both preference files are opened in private mode under the names declared above.
        mapStatePrefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        configAppPreferences = getActivity().getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_viewdos);
        // The RecyclerView's own size does not change when the number of entries changes.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter is given the list object the host returns; the host must be MainActivity or
        // the cast throws.
        mAdapter = new UbicacionRecyclerViewAdapter(((MainActivity) getActivity()).getResults());
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so mAdapter is set here; each resume installs a new
        // listener in place of the previous one.
        mRecyclerView.refreshDrawableState();
        ((UbicacionRecyclerViewAdapter) mAdapter).setOnItemClickListener(new UbicacionRecyclerViewAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                ((MainActivity) getActivity()).myHistoryClicks(position);

            }
        });
    }

    /**
     * Returns the adapter built in onCreateView, or null before the view has been created.
     */
    public RecyclerView.Adapter getmAdapter() {
        return mAdapter;
    }
}
