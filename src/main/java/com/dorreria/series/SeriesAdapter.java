/*
 * Shows each product series as a row with an image and a name, and opens the colour list for that
 * series when the row's button is pressed. Only the button has a click listener, so taps elsewhere
 * on the row do nothing here.
 */
package com.dorreria.series;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.colors.ColorsFragment;

import java.util.ArrayList;
import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.Holder> {

    /**
     * Used for image loading and, cast to MainActivity, for switching fragments, so it must be
     * that activity.
     */
    private Context context;
    private List<SeriesModal> list = new ArrayList<>();

    public SeriesAdapter(Context context, List<SeriesModal> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, leaving RecyclerView to add the row
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_series, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        private ImageView img;
        private TextView tv_name;
        private Button btn_switches;

        public Holder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            tv_name = itemView.findViewById(R.id.tv_name);
            btn_switches = itemView.findViewById(R.id.btn_switches);
            btn_switches.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the series id, name and short description to ColorsFragment; the url
                    // and image fields are not forwarded.
                    SeriesModal object = list.get(getAdapterPosition());
                    ((MainActivity) context).changeFragment(ColorsFragment.newInstance(object.getId(),object.getName(),object.getSmallDesc()));
                }
            });
        }


        public void bind(SeriesModal obj) {
            // Loads the series image into the row, with a placeholder drawable given to the loader
            // to show until the image is ready.
            AppController.loadImage(context, obj.getImage(), R.drawable.ic_placeholder_gallary, img);
            tv_name.setText(obj.getName());

        }

    }

}
