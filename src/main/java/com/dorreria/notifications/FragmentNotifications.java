/*
 * Shows the notifications stored in the local database as a vertical list inside MainActivity.
 * onCreateView inflates the layout, opens the database and reads the notifications on a worker
 * thread, closing the database there. Back on the main thread it builds the adapter and sets it on
 * the list. Each row's mark-as-read action opens a NotificationBSFragment for that row's id and
 * position, and accepting it removes the row from the adapter. When the load returns nothing, the
 * not-found text is made visible.
 */
package com.dorreria.notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.classes.SQL;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.views.NotificationBSFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentNotifications extends Fragment {

    /**
     * Called by the adapter with the database id of the tapped notification and the row's current
     * adapter position.
     */
    public interface OnMarkAsRead {
        void onClicked(int id, int position);
    }

    /**
     * Filled by the load task in onCreateView; the adapter copies it, so later changes to this
     * list do not reach the screen.
     */
    private List<NotificationModal> list = new ArrayList<>();
    private SQL sql;

    private RecyclerView recycler_view;
    private NotificationsAdapter adapter;
    private TextView tv_not_found;


    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static FragmentNotifications newInstance() {
        Bundle args = new Bundle();

        FragmentNotifications fragment = new FragmentNotifications();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets the toolbar title on every resume, so it comes back after another screen changed it;
     * the host must be a MainActivity or the cast throws.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleString(R.string.nav_notifications);
    }

    /**
     * Shows the list in MainActivity's content frame, so context has to be MainActivity.
     */
    public static void start(Context context) {
        ((MainActivity) context).changeFragment(newInstance());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_notification_list, container, false);

        recycler_view = v.findViewById(R.id.recycler_view);
        tv_not_found = v.findViewById(R.id.tv_not_found);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Opened here on the main thread and closed in doInBackground after the single read, so
        // each view creation opens and uses a fresh connection once.
        sql = new SQL(getActivity());
        sql.open();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Refills the shared list on the worker thread, which the fragment keeps when its
                // view is rebuilt. It is read only in onPostExecute, back on the main thread.
                list.clear();
                list.addAll(sql.getNotifications());
                sql.close();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The adapter is built only after the load finishes, so the list stays empty until
                // then; the click callback reads the adapter field at click time, by which point
                // it is set.
                adapter = new NotificationsAdapter(getActivity(), list, new OnMarkAsRead() {
                    @Override
                    public void onClicked(int id, int position) {
                        NotificationBSFragment frag = new NotificationBSFragment(getActivity(), id, position, new NotificationBSFragment.OnButtonsClick() {
                            @Override
                            public void onAccept(int position) {
                                // Removes the row only from the adapter's own copy; this
                                // fragment's list still holds the entry.
                                adapter.deleteItem(position);
                            }
                        });
                        frag.show(getActivity().getSupportFragmentManager(), frag.getTag());
                    }
                });
                recycler_view.setAdapter(adapter);

                if (list.isEmpty()) {
                    tv_not_found.setVisibility(View.VISIBLE);
                }
            }
        }.execute();

        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
