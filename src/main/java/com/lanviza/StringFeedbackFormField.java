/*
 * A text field backed by an EditText. The constructor stores the hint and the initial text,
 * onCreateView builds the EditText and keeps it, and getValue reads whatever the EditText holds at
 * that moment.
 */
package com.lanviza;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * A single-line text field.
 */
public class StringFeedbackFormField extends FeedbackFormField {

    private final String hint;
    private final String text;
    /**
     * Null until onCreateView runs, so getValue needs the view to have been created first.
     */
    private EditText editText;

    public StringFeedbackFormField(String attribute, String hint, String text) {
        super(attribute);
        this.hint = hint;
        this.text = text;
    }

    /**
     * Returns an unattached EditText with the hint and the text.
     */
    @Override
    public View onCreateView(Context context, ViewGroup parent) {
        // Each call builds a new EditText and replaces the stored one, so getValue reads only the
        // latest view.
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(hint);
        editText.setText(text);
        return editText;
    }

    @Override
    public String getValue() {
        return editText.getText().toString();
    }
}
