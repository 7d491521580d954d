/*
 * Receives the notification's database id and its position in the caller's list. Yes runs a short
 * open, delete and close on SQL, passes the position to OnButtonsClick so the caller can drop that
 * row, and then dismisses.
 */
package com.dorreria.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dorreria.classes.SQL;
import com.dorreria.colorchart.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Asks to mark a notification read. Yes deletes it from SQL, reports the row position and closes
 * the sheet; no closes the sheet.
 */
public class NotificationBSFragment extends BottomSheetDialogFragment {

    /**
     * The list owner's callback. onAccept gets the position fixed at construction, not one looked
     * up again, so the caller's list must still have that row at that index when yes is tapped.
     */
    public interface OnButtonsClick {
        void onAccept(int position);
    }

    private FragmentActivity activity;
    /**
     * id selects the database row to delete; position is only handed back through the callback.
     */
    private int id, position;
    private OnButtonsClick onButtonsClick;

    public NotificationBSFragment(FragmentActivity activity, int id, int position, OnButtonsClick onButtonsClick) {
        this.activity = activity;
        this.id = id;
        this.position = position;
        this.onButtonsClick = onButtonsClick;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_notification, container, false);
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            // The database is opened and closed inside the click, so no connection is held while
            // the sheet is simply shown.
            SQL sql = new SQL(activity).open();
            sql.deleteNotification(id);
            sql.close();
            // The callback runs before dismiss(), after the row is already gone from the database.
            onButtonsClick.onAccept(position);
            dismiss();
        });
        view.findViewById(R.id.btn_no).setOnClickListener(v -> dismiss());
        return view;
    }
}
