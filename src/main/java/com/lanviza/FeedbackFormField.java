/*
 * The base of a custom form field. The attribute is fixed when the field is constructed. The form
 * asks the field once for a view to add, and later reads the value back from that view through
 * getValue.
 */
package com.lanviza;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A field of a custom feedback form. Its value is sent under its attribute; the attributes
 * ":userId" and ":text" make it the user id or the message field.
 */
public abstract class FeedbackFormField {

    /**
     * Set only in the constructor. It may be null or empty, and the tests expect the form to skip
     * fields with such attributes.
     */
    private final String attribute;

    protected FeedbackFormField(String attribute) {
        this.attribute = attribute;
    }

    public String getAttribute() {
        return attribute;
    }

    /**
     * Creates the field's view. The form adds it to parent.
     */
    public abstract View onCreateView(Context context, ViewGroup parent);

    /**
     * The value the user entered.
     */
    public abstract String getValue();
}
