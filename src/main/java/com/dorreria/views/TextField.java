/*
 * Builds its two children in code, in the constructor: a label TextView above a full-width
 * EditText. getText and setText pass straight through to the EditText, so callers never reach the
 * child itself.
 */
package com.dorreria.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorreria.colorchart.R;

/**
 * A label above an EditText. The label (also the hint) and the input type come from the layout.
 */
public class TextField extends LinearLayout {

    private EditText et_text;

    /**
     * This is the only constructor and it takes the layout's attributes, so the field is meant to
     * be inflated from XML.
     */
    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Both values are read before recycle(); the TypedArray must not be touched after it is
        // recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextField);
        String label = a.getString(R.styleable.TextField_label);
        // Without android:inputType in the layout, the field is plain text. A missing label gives
        // null, which leaves both the label and the hint empty.
        int inputType = a.getInt(R.styleable.TextField_android_inputType, InputType.TYPE_CLASS_TEXT);
        a.recycle();

        TextView tv_label = new TextView(context);
        tv_label.setText(label);
        tv_label.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        addView(tv_label);

        et_text = new EditText(context);
        et_text.setHint(label);
        et_text.setInputType(inputType);
        addView(et_text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return et_text.getText().toString();
    }

    public void setText(String text) {
        et_text.setText(text);
    }
}
