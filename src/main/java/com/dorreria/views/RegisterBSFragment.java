/*
 * Takes its three texts as plain strings at construction and writes them into the layout in
 * onCreateView. The callback is optional. It can be set after construction because the click
 * lambda reads the field only when tapped, so it must be set before the button is pressed.
 */
package com.dorreria.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorreria.colorchart.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet with a title, a message and one button. The button closes the sheet and then
 * runs the OnButtonClick, if one is set.
 */
public class RegisterBSFragment extends BottomSheetDialogFragment {

    /**
     * Called after the sheet is told to close; its body decides what follows.
     */
    public interface OnButtonClick {
        void onButtonClick();
    }

    private String title, message, buttonText;
    private OnButtonClick onButtonClick;

    public RegisterBSFragment(String title, String message, String buttonText) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_register, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_message)).setText(message);
        Button button = view.findViewById(R.id.btn_ok);
        button.setText(buttonText);
        // dismiss() comes first, so the callback runs while the sheet is already closing. With no
        // callback set, the button only closes the sheet.
        button.setOnClickListener(v -> {
            dismiss();
            if (onButtonClick != null) {
                onButtonClick.onButtonClick();
            }
        });
        return view;
    }
}
