/*
 * Adapts a list of Ubicacion objects to RecyclerView rows. onCreateViewHolder inflates
 * my_location_card_row and wraps it in an UbicacionHolder, which looks up its five TextViews once.
 * onBindViewHolder then fills them from the item at the given position, turning the stored
 * millisecond time into a dd/MM/yyyy HH:mm:ss string. A row click is passed to the listener set
 * through setOnItemClickListener, together with the holder's adapter position. addItem and
 * deleteItem change the shared list first and then notify the RecyclerView, so getItemCount
 * already matches the list when it redraws.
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

/**
 * Binds a list of Ubicacion to my_location_card_row rows. Row ids are not stable: getItemId gives
 * the row's position, which follows the slot rather than the item.
 */
public class MyLocationRecyclerViewAdapter extends RecyclerView.Adapter<MyLocationRecyclerViewAdapter.UbicacionHolder>  {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<Ubicacion> mDataset;
    /**
     * This adapter's listener, read by its rows, so it goes with the adapter.
     */
    private MyClickListener myClickListener;
    /**
     * Shared by every bind instead of being created per row. Each bind sets its time before
     * reading it, so no value carries over from one row to the next.
     */
    private Calendar c = Calendar.getInstance();
    public class UbicacionHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView descripcion;
        public TextView nombre;
        public TextView latitude;
        public TextView longitude;
        public TextView fecha;

        public UbicacionHolder(View itemView) {
            super(itemView);

            descripcion = (TextView) itemView.findViewById(R.id.textView);
            nombre = (TextView) itemView.findViewById(R.id.textView2);
            latitude = (TextView) itemView.findViewById(R.id.textView3);
            longitude = (TextView) itemView.findViewById(R.id.textView4);
            fecha = (TextView) itemView.findViewById(R.id.textView5);

            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so the listener gets the row's current
            // slot. It can be RecyclerView.NO_POSITION (-1) while an update is still pending.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }



    public MyLocationRecyclerViewAdapter(ArrayList<Ubicacion> myDataset) {
        // No stable ids: getItemId returns the position, which moves to another item on a delete.
        setHasStableIds(false);
        mDataset = myDataset;
    }

    public MyLocationRecyclerViewAdapter() {
    }

    // Create new views (invoked by the layout manager)
    @Override
    public UbicacionHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_location_card_row, parent, false);

        UbicacionHolder dataObjectHolder = new UbicacionHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(UbicacionHolder holder, final int position) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // getFecha must hold epoch milliseconds as digits, or Long.parseLong throws
        // NumberFormatException. Example: "0" formats as 01/01/1970 00:00:00 when the device zone
        // is UTC.
        c.setTimeInMillis(Long.parseLong(mDataset.get(position).getFecha()));
        Date timeStamp = c.getTime();
        String stringTime = sdf.format(timeStamp);

        holder.descripcion.setText(mDataset.get(position).getDescripcion());
        holder.nombre.setText(mDataset.get(position).getNombre());
        holder.latitude.setText("Latitude: " +String.valueOf(mDataset.get(position).getLatitude()));
        holder.longitude.setText("Longitude: " +String.valueOf(mDataset.get(position).getLongitude()));
        holder.fecha.setText(stringTime);

    }
    public void addItem(Ubicacion dataObj, int index) {
        // Replaces the item at index instead of inserting one, so the list size stays the same and
        // index must be 0 to size-1.
        mDataset.set(index,dataObj);
        notifyItemChanged(index);
        notifyDataSetChanged();
    }
    public void updateList(ArrayList<Ubicacion> data, int pos){

    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
        // After the item-level notice, notifyDataSetChanged makes every visible row rebind, so
        // rows below the deleted one show the items now at their positions.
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
