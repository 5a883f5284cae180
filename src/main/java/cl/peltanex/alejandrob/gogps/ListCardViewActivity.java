/*
 * Shows one of MainActivity's lists, chosen by a boolean argument that newInstance stores.
 * onCreateView builds a vertical RecyclerView whose adapter wraps the activity's own list, not a
 * copy. onResume attaches a click listener that passes the tapped position back to MainActivity,
 * which indexes the same list. The host activity must be MainActivity, since both steps cast to
 * it.
 */
package cl.peltanex.alejandrob.gogps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The favourites list (MainActivity's getResultsLocations(), a tap centres the map there) or,
 * with the argument "itinerarios", the itineraries list (a tap re-opens that route).
 */
public class ListCardViewActivity extends Fragment {

    /**
     * Argument key written by newInstance and read by isItinerarios.
     */
    private static final String ITINERARIOS = "itinerarios";

    /**
     * Declared as the base type; onResume casts it back with the same isItinerarios test that
     * chose it.
     */
    private RecyclerView.Adapter mAdapter;

    public static ListCardViewActivity newInstance(boolean itinerarios) {
        ListCardViewActivity fragment = new ListCardViewActivity();
        Bundle args = new Bundle();
        args.putBoolean(ITINERARIOS, itinerarios);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isItinerarios() {
        // A fragment built without arguments shows favourites.
        return getArguments() != null && getArguments().getBoolean(ITINERARIOS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_card_view, container, false);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_viewdos);
        // Tells RecyclerView that adapter changes never resize the view itself, so it can skip a
        // full layout on each change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        MainActivity main = (MainActivity) getActivity();
        if (isItinerarios()) {
            // The getters return MainActivity's fields themselves, so changes by the adapter reach
            // the lists that guardarListas writes.
            mAdapter = new MyItineraryRecyclerViewAdapter(main.getResultsItinerarios());
        } else {
            mAdapter = new MyLocationRecyclerViewAdapter(main.getResultsLocations());
        }
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has already assigned mAdapter by this point, so the cast matches the
        // adapter built there.
        if (isItinerarios()) {
            ((MyItineraryRecyclerViewAdapter) mAdapter).setOnItemClickListener(new MyItineraryRecyclerViewAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    ((MainActivity) getActivity()).myItineraryClicks(position);
                }
            });
        } else {
            ((MyLocationRecyclerViewAdapter) mAdapter).setOnItemClickListener(new MyLocationRecyclerViewAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    ((MainActivity) getActivity()).myLocationClicks(position);
                }
            });
        }
    }
}
