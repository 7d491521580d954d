/*
 * Binds a list of CollectionsModal into row_collections rows showing a name and a colour count. A
 * tap asks the host MainActivity to switch to a SeriesFragment for that collection's id. The list
 * is kept by reference and not copied, so any change the caller makes to it shows only after the
 * adapter is notified.
 */
package com.dorreria.collections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.series.SeriesFragment;

import java.util.List;

/**
 * Rows of collections. Tapping one opens its series, so the context must be a MainActivity.
 */
public class CollectionsAdapter extends RecyclerView.Adapter<CollectionsAdapter.Holder> {

    private Context context;
    private List<CollectionsModal> list;

    public CollectionsAdapter(Context context, List<CollectionsModal> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_collections, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bond(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The class is non-static so its click listener can reach the adapter's list and context.
     */
    class Holder extends RecyclerView.ViewHolder {

        private TextView tv_name, tv_total;

        public Holder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_total = itemView.findViewById(R.id.tv_total);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entry is looked up at tap time from the row's current adapter position,
                    // so a recycled row opens whatever it is bound to now.
                    CollectionsModal obj = list.get(getAdapterPosition());
                    ((MainActivity) context).changeFragment(SeriesFragment.newInstance(obj.getId()));
                }
            });
        }

        public void bond(CollectionsModal obj) {
            tv_name.setText(obj.getName());
            // A fixed suffix is appended to the integer, so a total of 24 shows "24 colors".
            tv_total.setText(obj.getTotal() + " colors");
        }
    }
}
