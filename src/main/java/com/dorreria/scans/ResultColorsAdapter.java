/*
 * Binds a list of matched colours to rows that show name, hex code and vinyl series over a
 * background of that colour, and opens the colour's detail screen when a row is tapped. The
 * adapter keeps the list reference it is given and reads it both when binding and when handling
 * clicks, so both see the same items.
 */
package com.dorreria.scans;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.colors.ColorsDetailsFragment;
import com.dorreria.colors.ColorsModal;

import java.util.ArrayList;
import java.util.List;

public class ResultColorsAdapter extends RecyclerView.Adapter<ResultColorsAdapter.Holder> {

    /**
     * Must be a MainActivity, because row clicks cast it to call changeFragment.
     */
    private Context context;
    private List<ColorsModal> list = new ArrayList<>();

    public ResultColorsAdapter(Context context, List<ColorsModal> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_result_colors, null);
        return new Holder(v);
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

        private LinearLayout ll_view;
        private TextView tv_name;
        private TextView tv_code;
        private TextView tv_pms;

        public Holder(View itemView) {
            super(itemView);
            ll_view = itemView.findViewById(R.id.ll_view);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_code = itemView.findViewById(R.id.tv_code);
            tv_pms = itemView.findViewById(R.id.tv_pms);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the item at the holder's current adapter position rather than one
                    // captured at bind time, so a recycled holder opens the item it now shows.
                    ColorsModal obj = list.get(getAdapterPosition());
                    ((MainActivity) context).changeFragment(ColorsDetailsFragment.newInstance(obj.getId(), obj.getProductId()));
                }
            });
        }

        public void bind(ColorsModal obj) {
            tv_name.setText("Name : " +obj.getName());
            // Colour codes are stored without the leading hash. Both this label and parseColor add
            // it, so a value of FF0000 shows as #FF0000 and paints the row red.
            tv_code.setText("Code : #" +obj.getColor());
            tv_pms.setText("Vinyl Series : " +obj.getProductName());
            // Color.parseColor throws IllegalArgumentException on a malformed code. It is caught
            // so the row still shows its text, with the background cleared.
            try {
                ll_view.setBackgroundColor(Color.parseColor("#" + obj.getColor()));
            } catch (Exception e) {
                e.printStackTrace();
                ll_view.setBackground(null);
            }
        }
    }

}
