/*
 * Wraps an AlertDialog whose whole content is an inflated layout, either one chosen by the caller
 * or a default simple-alert layout. Callers use getView to fill or wire the layout, then call show
 * and dismiss.
 */
package com.dorreria.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorreria.colorchart.R;

import java.util.Objects;

public class AlertDialogPopup {

    private AlertDialog alertDialog;
    private View promptsView;

    public AlertDialogPopup(Context context, int id) {
        // Inflating with a null parent means layout params on the layout's root are not applied,
        // so the dialog window sizes the view.
        promptsView = LayoutInflater.from(context).inflate(id, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptsView);
        alertDialog = builder.create();
        // A transparent window background lets the layout's own shape and color show without the
        // default dialog frame.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(alertDialog.getWindow()).getAttributes().windowAnimations = R.style.AlertPopup;
        // Back presses and outside touches do not close it, so dismiss must be called explicitly.
        alertDialog.setCancelable(false);
    }

    public AlertDialogPopup(Context context) {
        promptsView = LayoutInflater.from(context).inflate(R.layout.custom_simple_alert, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptsView);
        alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(alertDialog.getWindow()).getAttributes().windowAnimations = R.style.AlertPopup;
        alertDialog.setCancelable(false);
    }

    public View getView() {
        return promptsView;
    }

    public void show() {
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
