/*
 * Handles clicks on the remove-screenshot button that FeedbackView builds when a screenshot is
 * shown. A click takes the thumbnail and hint out of the form and rewires the same button to ask
 * for a new screenshot. When recording is allowed, it also appends a record button and a divider,
 * so the form ends up close to the one FeedbackView builds without a screenshot. The removal is
 * reported through FeedbackCallbacks even if rebuilding the controls throws.
 */
package com.lanviza.feature.feedback.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanviza.common.android.LocalizedStrings;
import com.lanviza.common.resources.StringKeys;
import com.lanviza.common.ui.Dimensions;
import com.lanviza.common.ui.Images;
import com.lanviza.localization.Translator;

import java.util.List;

// Removes the screenshot views and turns the clicked button into a "Take a screenshot" button
class RemoveScreenshotListener implements View.OnClickListener {
    /**
     * The thumbnail and hint views that a click takes out of the form.
     */
    final List<View> screenshotViews;
    /**
     * The form that holds the screenshot views and that receives the new record button.
     */
    final LinearLayout formLayout;
    /**
     * The button this listener is attached to. It is relabeled and rewired in place rather than
     * replaced.
     */
    final Button screenshotButton;
    final Activity activity;
    final Translator translator;
    final FeedbackCallbacks callbacks;
    /**
     * FeedbackView's includeRecording value after the options check.
     */
    final boolean allowRecording;
	/**
	 * Used only for its Resources when decoding the icons.
	 */
	private final FeedbackView feedbackView;

    RemoveScreenshotListener(FeedbackView feedbackView, List<View> screenshotViews, LinearLayout formLayout, Button screenshotButton, Activity activity, Translator translator, FeedbackCallbacks callbacks, boolean allowRecording) {
    	this.feedbackView = feedbackView;
        this.screenshotViews = screenshotViews;
        this.formLayout = formLayout;
        this.screenshotButton = screenshotButton;
        this.activity = activity;
        this.translator = translator;
        this.callbacks = callbacks;
        this.allowRecording = allowRecording;
    }

    @Override
    public void onClick(View v) {
        try {
            for (View view : screenshotViews) {
                // Only views that are still children of the form are removed.
                if (formLayout.indexOfChild(view) >= 0) {
                    formLayout.removeView(view);
                }
            }

            // From here on, the button matches the take-screenshot button FeedbackView builds when
            // there is no screenshot, with the same icon.
            screenshotButton.setText(LocalizedStrings.getString(activity, StringKeys.TAKE_SCREENSHOT, translator.translate("Take a screenshot")));
            screenshotButton.setCompoundDrawablesWithIntrinsicBounds(Images.toDrawable(feedbackView.getResources(),
            		Images.decodeBase64(feedbackView.getResources(), FeedbackView.TAKE_SCREENSHOT_ICON_PNG),
            		(int) Dimensions.dpToPx(activity, 40), (int) Dimensions.dpToPx(activity, 40)),
                            null, null, null);
            // Replacing the listener means this handler runs at most once for this button; later
            // clicks go straight to takeScreenshot.
            screenshotButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    callbacks.takeScreenshot();
                }
            });

            if (allowRecording) {
                Button recordVideo = new Button(activity);
                recordVideo.setText(LocalizedStrings.getString(activity, StringKeys.TAKE_SCREEN_RECORDING, translator.translate("Take a screen recording")));
                recordVideo.setBackgroundColor(Color.TRANSPARENT);
                recordVideo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                recordVideo.setCompoundDrawablePadding((int) Dimensions.dpToPx(activity, 20));
                recordVideo.setPadding((int) Dimensions.dpToPx(activity, 20), (int) Dimensions.dpToPx(activity, 20), 0, (int) Dimensions.dpToPx(activity, 20));
                // Same icon as FeedbackView's record button, so this button matches the one built
                // when no screenshot was present.
                recordVideo.setCompoundDrawablesWithIntrinsicBounds(Images.toDrawable(feedbackView.getResources(), Images.decodeBase64(feedbackView.getResources(), FeedbackView.SCREEN_RECORDING_ICON_PNG),
                        (int) Dimensions.dpToPx(activity, 40), (int) Dimensions.dpToPx(activity, 40)), null, null, null);
                recordVideo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        callbacks.startScreenRecording();
                    }
                });
                // The record button lands at the very end of the form, after any existing dividers
                // and labels, and gets its own trailing divider.
                formLayout.addView(recordVideo);
                FeedbackView.addDivider(activity, formLayout);
            }
        } finally {
            // Running this in finally tells the callbacks the screenshot is gone even when the
            // views were only partly rebuilt. Any exception still propagates after the call.
            callbacks.onScreenshotRemoved();
        }
    }
}
