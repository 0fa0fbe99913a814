/*
 * Bundles two flags, set at construction and read directly as package-visible fields.
 */
package com.lanviza.feature.feedback.ui;

/**
 * Which of the default email and message fields FeedbackView builds.
 */
class DefaultFields {

    final boolean showUserIdField;
    final boolean showMessageField;

    DefaultFields(boolean showUserIdField, boolean showMessageField) {
        this.showUserIdField = showUserIdField;
        this.showMessageField = showMessageField;
    }
}
