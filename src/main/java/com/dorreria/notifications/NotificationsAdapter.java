/*
 * Binds stored notifications to row_notification views for the notifications list. The adapter
 * keeps its own copy of the list it is given, and deleteItem changes only that copy. A tap on a
 * row or on its view-detail text opens MainActivity's notification popup with the entry's title,
 * content and image. The mark-read text hands the entry's id and current position to the
 * OnMarkAsRead callback supplied by the fragment.
 */
package com.dorreria.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.Holder> {

    /**
     * Holds a copy of the caller's entries; the constructor adds them, so the caller's list and
     * this one change independently.
     */
    private List<NotificationModal> list = new ArrayList<>();
    private Context context;
    private FragmentNotifications.OnMarkAsRead onMarkAsRead;

    public NotificationsAdapter(Context context, List<NotificationModal> list,
                                FragmentNotifications.OnMarkAsRead onMarkAsRead) {
        this.context = context;
        this.onMarkAsRead = onMarkAsRead;
        this.list.addAll(list);
    }

    /**
     * The position must be within the list, or List.remove throws; notifyItemRemoved shifts every
     * later row up by one, for example removing position 2 of 5 moves old row 3 to position 2.
     */
    public void deleteItem(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // bind receives the position but does not use it; the click handlers read the position at
        // click time instead.
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView) has stored the view, so itemView is already
         * set when these lookups run.
         */
        private TextView tv_date_time = itemView.findViewById(R.id.tv_date_time);
        private TextView tv_message = itemView.findViewById(R.id.tv_message);
        private TextView tv_title = itemView.findViewById(R.id.tv_title);
        private TextView tv_mark_read = itemView.findViewById(R.id.tv_mark_read);
        private TextView tv_view_detail = itemView.findViewById(R.id.tv_view_detail);

        Holder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time so that rows shifted by deleteItem
                    // still map to the right entry.
                    NotificationModal modal = list.get(getAdapterPosition());
                    MainActivity.showNotificationPopup(context, modal.getTitle(), modal.getContent(), modal.getImage());
                }
            });

            tv_view_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NotificationModal modal = list.get(getAdapterPosition());
                    MainActivity.showNotificationPopup(context, modal.getTitle(), modal.getContent(), modal.getImage());
                }
            });
            tv_mark_read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NotificationModal modal = list.get(getAdapterPosition());
                    // The position passed on is the one deleteItem later receives through the
                    // fragment's accept callback.
                    onMarkAsRead.onClicked(modal.getId(), getAdapterPosition());
                }
            });
        }

        void bind(NotificationModal modal, int position) {
            tv_date_time.setText(modal.getDate());
            tv_message.setText(modal.getContent());
            tv_title.setText(modal.getTitle());
        }
    }
}
