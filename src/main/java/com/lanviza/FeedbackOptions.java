/*
 * The host app's choices for the feedback form, held as plain mutable properties: the custom field
 * list, the default message text and three switches. Every switch starts true, so a fresh instance
 * allows screenshots and recordings and shows the user id field. The tests change an instance
 * before they construct the view with it.
 */
package com.lanviza;

import java.util.List;

/**
 * The host app's settings for the feedback form.
 */
public class FeedbackOptions {

    /**
     * Null by default. The setter stores the reference it is given, so later changes to that list
     * show through this getter.
     */
    private List<FeedbackFormField> formFields;
    private String defaultText;
    /**
     * The two capture switches can only take away: the tests expect false to hide a capture button
     * even when the caller asked for it.
     */
    private boolean takeScreenshotAllowed = true;
    private boolean recordVideoAllowed = true;
    private boolean emailVisible = true;

    /**
     * The custom form, or null for the default email and message fields.
     */
    public List<FeedbackFormField> getFormFields() {
        return formFields;
    }

    public void setFormFields(List<FeedbackFormField> formFields) {
        this.formFields = formFields;
    }

    /**
     * The default message field's text when no message is given.
     */
    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public boolean isTakeScreenshotAllowed() {
        return takeScreenshotAllowed;
    }

    public void setTakeScreenshotAllowed(boolean takeScreenshotAllowed) {
        this.takeScreenshotAllowed = takeScreenshotAllowed;
    }

    public boolean isRecordVideoAllowed() {
        return recordVideoAllowed;
    }

    public void setRecordVideoAllowed(boolean recordVideoAllowed) {
        this.recordVideoAllowed = recordVideoAllowed;
    }

    /**
     * Whether a custom form's user id field is shown.
     */
    public boolean isEmailVisible() {
        return emailVisible;
    }

    public void setEmailVisible(boolean emailVisible) {
        this.emailVisible = emailVisible;
    }
}
