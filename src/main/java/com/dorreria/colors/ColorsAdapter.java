/*
 * Shows each ColorsModal as a grid cell coloured by the item's hex colour, and on tap opens
 * ColorsDetailsFragment through the hosting MainActivity. The product id given at construction is
 * passed to the detail screen. If that id is -1, each tapped item's own product id is used
 * instead. The adapter reads the caller's list object directly rather than a copy of it.
 */
package com.dorreria.colors;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;

import java.util.ArrayList;
import java.util.List;

public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.Holder> {
    private Context context;
    private List<ColorsModal> list = new ArrayList<>();
    /**
     * -1 means no fixed product: the click handler then takes the product id from the tapped item.
     */
    private int productId;

    public ColorsAdapter(Context context, List<ColorsModal> list, int productId) {
        this.context = context;
        this.list = list;
        this.productId = productId;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_colors, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder viewHolder, final int position) {

        viewHolder.bind(list.get(position));
    }

    class Holder extends RecyclerView.ViewHolder {

        private LinearLayout ll_view;

        public Holder(View view) {
            super(view);

            ll_view = view.findViewById(R.id.ll_view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up by the row's current adapter position at click time.
                    // Context must be a MainActivity or the cast throws ClassCastException.
                    ColorsModal modal = list.get(getAdapterPosition());

                    ((MainActivity) context).changeFragment(ColorsDetailsFragment.newInstance(modal.getId(), productId == -1 ? modal.getProductId() : productId));
                }
            });

        }

        public void bind(ColorsModal modal) {
            try {
                // The colour is expected as hex without a leading '#'. If Color.parseColor rejects
                // it, the error is logged and the row's background is cleared, so a recycled row
                // does not keep the previous colour.
                ll_view.setBackgroundColor(Color.parseColor("#" + modal.getColor()));
            } catch (Exception e) {
                e.printStackTrace();
                ll_view.setBackground(null);
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
