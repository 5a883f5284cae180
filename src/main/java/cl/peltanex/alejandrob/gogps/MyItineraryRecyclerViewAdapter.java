package cl.peltanex.alejandrob.gogps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyItineraryRecyclerViewAdapter extends RecyclerView.Adapter<MyItineraryRecyclerViewAdapter.ItinerarioHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private Calendar c = Calendar.getInstance();
    /**
     * Shared by all holders and set to the app's files directory when each holder is built.
     * onBindViewHolder reads it, and holders always exist before binding.
     */
    public static String path="";
    private ArrayList<Itinerario> mDataset;
    /**
     * This adapter's listener, read by its rows, so it goes with the adapter. It must be set
     * before a row is clicked.
     */
    private MyClickListener myClickListener;

    public class ItinerarioHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView nombre;
        public TextView descripcion;
        public TextView fecha;
        public ImageView back;

        public ItinerarioHolder(View itemView) {
            super(itemView);
            path=itemView.getContext().getFilesDir().getAbsolutePath();
            back=(ImageView) itemView.findViewById(R.id.back);
            descripcion = (TextView) itemView.findViewById(R.id.textView);
            nombre = (TextView) itemView.findViewById(R.id.textView2);
            fecha=(TextView) itemView.findViewById(R.id.textView3);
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

    public MyItineraryRecyclerViewAdapter() {}

    public MyItineraryRecyclerViewAdapter(ArrayList<Itinerario> myDataset) {
        // No stable ids: getItemId returns the position, which follows the slot rather than the item.
        setHasStableIds(false);
        mDataset = myDataset;
    }

    @Override
    public ItinerarioHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_itinerary_card_row, parent, false);

        ItinerarioHolder dataObjectHolder = new ItinerarioHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(ItinerarioHolder holder, int position) {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // getFecha must hold epoch milliseconds as a decimal string, for example "86400000" is one
        // day after the epoch. parseLong throws on anything else. Formatting uses the default time
        // zone.
        c.setTimeInMillis(Long.parseLong(mDataset.get(position).getFecha()));
        Date date = c.getTime();
        String fech = dateFormat.format(date);
        Log.i("onBindView", path);
        // The image is picked by position: row 2 loads "<filesDir>/2.png". If the file is absent,
        // the row's own image comes back, so a recycled row does not keep another row's bitmap.
        File imgFile = new  File(path+"/"+position+".png");
        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            holder.back.setImageBitmap(myBitmap);
        } else {
            holder.back.setImageResource(R.drawable.mapicon);
        }
        holder.descripcion.setText(mDataset.get(position).getDescripcion());
        holder.nombre.setText(mDataset.get(position).getUsuario());
        holder.fecha.setText(fech);


    }

    public void addItem(Itinerario dataObj, int index) {
        // index must be in 0..size inclusive, or add throws IndexOutOfBoundsException.
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
        // Every row is rebound because positions, which name the image files, shift after a
        // removal.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    @Override
    public long getItemId(int position) {
        return position;}

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
