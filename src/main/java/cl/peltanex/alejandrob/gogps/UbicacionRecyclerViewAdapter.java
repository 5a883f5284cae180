/*
 * Adapts a list of Ubicacion objects to card_view_row rows, showing name, latitude, longitude and
 * the formatted time in four TextViews that each holder looks up once. Clicks reach the listener
 * from setOnItemClickListener along with the row's adapter position. addItem, deleteItem and
 * deleteAll edit the list the adapter was built with, then send the matching RecyclerView notice
 * after each change.
 */
package cl.peltanex.alejandrob.gogps;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UbicacionRecyclerViewAdapter extends RecyclerView.Adapter<UbicacionRecyclerViewAdapter.UbicacionHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<Ubicacion> mDataset;
    /**
     * This adapter's listener, read by its rows, so it goes with the adapter. The latest call to
     * setOnItemClickListener wins.
     */
    private MyClickListener myClickListener;
    private Calendar c = Calendar.getInstance();
    public class UbicacionHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView nombre;
        TextView latitude;
        TextView longitude;
        TextView fecha;

        public UbicacionHolder(View itemView) {
            super(itemView);

            // The ids map differently here than in my_location_card_row: textView holds the name,
            // and there is no description field.
            nombre = (TextView) itemView.findViewById(R.id.textView);
            latitude = (TextView) itemView.findViewById(R.id.textView2);
            longitude = (TextView) itemView.findViewById(R.id.textView3);
            fecha = (TextView) itemView.findViewById(R.id.textView4);

            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }



    public UbicacionRecyclerViewAdapter(ArrayList<Ubicacion> myDataset) {
        mDataset = myDataset;
    }


    public UbicacionRecyclerViewAdapter() {
    }

    // Create new views (invoked by the layout manager)
    @Override
    public UbicacionHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_row, parent, false);

        UbicacionHolder dataObjectHolder = new UbicacionHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(UbicacionHolder holder, final int position) {


        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // Reuses the shared Calendar, and the string must be epoch milliseconds. Example:
        // "86400000" becomes 02/01/1970 00:00:00 in a UTC zone.
        c.setTimeInMillis(Long.parseLong(mDataset.get(position).getFecha()));
        Date timeStamp = c.getTime();
        String stringTime = sdf.format(timeStamp);

        holder.nombre.setText(mDataset.get(position).getNombre());
        holder.latitude.setText("Latitude: " +String.valueOf(mDataset.get(position).getLatitude()));
        holder.longitude.setText("Longitude: " +String.valueOf(mDataset.get(position).getLongitude()));
        holder.fecha.setText(stringTime);

    }
    public void addItem(Ubicacion dataObj, int index) {
        // Inserts and shifts later items down, so index may run from 0 to size. notifyItemInserted
        // lets the RecyclerView animate just that one row.
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        // The list is shortened before the notice, so the RecyclerView sees the new count. index
        // must be 0 to size-1.
        notifyItemRemoved(index);
    }
    public void deleteAll() {
        // Clears the same list object the constructor received, then redraws everything, since no
        // single-item notice fits.
        mDataset.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
