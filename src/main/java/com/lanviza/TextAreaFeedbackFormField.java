/*
 * Reuses the single-line field's EditText and turns it into a text area. The hint, the initial
 * text and getValue all still come from the parent class.
 */
package com.lanviza;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A multi-line text field, its text starting at the top.
 */
public class TextAreaFeedbackFormField extends StringFeedbackFormField {

    public TextAreaFeedbackFormField(String attribute, String hint, String text) {
        super(attribute, hint, text);
    }

    /**
     * The EditText carries LinearLayout.LayoutParams, so that a vertical form can weight it.
     */
    @Override
    public View onCreateView(Context context, ViewGroup parent) {
        // The cast holds because the parent always returns its own new EditText. The parent also
        // stores that same view, so getValue reads this area.
        EditText editText = (EditText) super.onCreateView(context, parent);
        // The parent turned single-line mode on, so it is switched off first. The input type that
        // follows then lets the text span several lines.
        editText.setSingleLine(false);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return editText;
    }
}
