/*
 * Exercises FeedbackView under Robolectric. Each test builds the view in a plain activity, makes
 * it the content view and inspects the children it lays out. A recording FeedbackCallbacks stores
 * each callback's name in calls and each edited view in editedViews, so tests can check which
 * callbacks fired and in what order. The helpers assume a fixed layout: the top bar is child 0,
 * the header is the second-to-last child, and a ScrollView comes last. The ScrollView's only child
 * is the form, whose fields, dividers, labels and buttons are its direct children. setUp gives
 * every test a fresh activity and fresh options.
 */
package com.lanviza.feature.feedback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanviza.Constants;
import com.lanviza.FeedbackFormField;
import com.lanviza.FeedbackOptions;
import com.lanviza.StringFeedbackFormField;
import com.lanviza.TextAreaFeedbackFormField;
import com.lanviza.localization.Translator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackViewTest {

    /**
     * An identity translator, so the English texts appear unchanged and the tests can compare them
     * literally.
     */
    private static final Translator SAME = new Translator() {
        public String translate(String text) {
            return text;
        }
    };

    /**
     * JUnit creates a new instance for each test method, so every test starts with empty lists.
     */
    private final List<String> calls = new ArrayList<String>();
    private final List<View> editedViews = new ArrayList<View>();
    /**
     * Records instead of acting. editScreenshot keeps the clicked view, so a test can tell whether
     * the thumbnail or the hint opened the editor.
     */
    private final FeedbackCallbacks callbacks = new FeedbackCallbacks() {
        public void takeScreenshot() {
            calls.add("takeScreenshot");
        }

        public void startScreenRecording() {
            calls.add("startScreenRecording");
        }

        public void editScreenshot(View view) {
            editedViews.add(view);
        }

        public void onScreenshotRemoved() {
            calls.add("onScreenshotRemoved");
        }

        public void sendFeedback() {
            calls.add("sendFeedback");
        }

        public void closeFeedback() {
            calls.add("closeFeedback");
        }
    };

    private Activity activity;
    private FeedbackOptions options;

    @Before
    public void setUp() {
        // setup runs the activity through create, start and resume, so the view gets a live window
        // and focus can be checked.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // New options each time, because tests change them before calling show.
        options = new FeedbackOptions();
    }

    @Test
    public void defaultFormIsPrefilledAndReturnsWhatWasTyped() {
        // The default text only fills the message field when no message is passed; the message
        // argument here is null.
        options.setDefaultText("Describe the problem");
        FeedbackView view = show("ann@example.com", null, null, 0, false, false);

        List<EditText> fields = editTexts(form(view));
        // Without a custom form, exactly two EditTexts are direct children: the email field first,
        // then the message field.
        assertEquals(2, fields.size());
        assertEquals("ann@example.com", fields.get(0).getText().toString());
        assertEquals("Your email", fields.get(0).getHint().toString());
        assertEquals("Describe the problem", fields.get(1).getText().toString());

        // Values are read from the fields at call time, so text typed later replaces the prefilled
        // values.
        fields.get(0).setText("bob@example.com");
        fields.get(1).setText("It crashes");
        assertEquals("bob@example.com", view.getUserId());
        assertEquals("It crashes", view.getMessage());
        // The default fields are not custom fields, so no custom values appear.
        assertTrue(view.getCustomFieldValues().isEmpty());
    }

    @Test
    public void customFormIsBuiltInOrderWithDividersAndReadBack() {
        // The reserved attributes make the first field the user id and the last one the message,
        // so only device counts as a custom value.
        options.setFormFields(Arrays.<FeedbackFormField>asList(
                new StringFeedbackFormField(":userId", "Email", "ann@example.com"),
                new StringFeedbackFormField("device", "Device", ""),
                new TextAreaFeedbackFormField(":text", "Message", "")));
        // The user id and message passed here are expected to be ignored, because the custom form
        // supplies both fields.
        FeedbackView view = show("ignored", "ignored", null, 0, false, false);

        ViewGroup form = form(view);
        List<EditText> fields = editTexts(form);
        assertEquals(Arrays.asList("Email", "Device", "Message"),
                Arrays.asList(fields.get(0).getHint().toString(), fields.get(1).getHint().toString(), fields.get(2).getHint().toString()));
        // Fields alternate with dividers: three fields land at children 0, 2 and 4, with dividers
        // at 1 and 3 and none after the last field.
        assertEquals(fields.get(0), form.getChildAt(0));
        assertTrue(isDivider(form.getChildAt(1)));
        assertEquals(fields.get(1), form.getChildAt(2));
        assertTrue(isDivider(form.getChildAt(3)));
        assertEquals(fields.get(2), form.getChildAt(4));

        fields.get(1).setText("Pixel 9");
        fields.get(2).setText("Slow start");
        // The user id comes from the field's prefilled text, not from the ignored argument.
        assertEquals("ann@example.com", view.getUserId());
        assertEquals("Slow start", view.getMessage());
        assertEquals(Collections.singletonMap("device", "Pixel 9"), view.getCustomFieldValues());
    }

    @Test
    public void unsentNoticeCountsUnsentFeedbacks() {
        // Three unsent feedbacks should produce the plural notice in the form.
        FeedbackView view = show(null, null, null, 3, false, false);

        assertNotNull(findText(form(view), "There are 3 unsent feedbacks"));
    }

    @Test
    public void screenshotThumbnailAndHintOpenTheEditorAndCanBeReplaced() {
        Bitmap first = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The screenshot is given at construction, with screenshot controls on and recording off.
        FeedbackView view = show(null, null, first, 0, true, false);
        ViewGroup form = form(view);
        ImageView thumbnail = imageView(form);
        TextView hint = findText(form, "Click to edit screenshot");
        assertSame(first, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        // Both the thumbnail and the hint open the editor, and each passes itself to
        // editScreenshot, in click order.
        thumbnail.performClick();
        hint.performClick();
        assertEquals(Arrays.<View>asList(thumbnail, hint), editedViews);

        Bitmap second = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The new bitmap is expected in the same ImageView. The main looper is idled first, so an
        // update posted to it runs before the check.
        view.setScreenshot(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    @Test
    public void removingTheScreenshotOffersCaptureInstead() {
        // Both capture options are on, so removing the screenshot should bring back both capture
        // buttons.
        FeedbackView view = show(null, null, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0, true, true);
        ViewGroup form = form(view);

        Button remove = (Button) findText(form, "Remove screenshot");
        // Removing the screenshot calls onScreenshotRemoved, drops the thumbnail and the hint, and
        // relabels the same button as Take a screenshot.
        remove.performClick();

        assertEquals(Collections.singletonList("onScreenshotRemoved"), calls);
        assertNull(imageView(form));
        assertNull(findText(form, "Click to edit screenshot"));
        assertEquals("Take a screenshot", remove.getText().toString());
        // The relabelled button now calls takeScreenshot, which gives the expected order of three
        // calls.
        remove.performClick();
        findText(form, "Take a screen recording").performClick();
        assertEquals(Arrays.asList("onScreenshotRemoved", "takeScreenshot", "startScreenRecording"), calls);
    }

    @Test
    public void captureButtonsCallTheirCallbacks() {
        // No screenshot and both options on should show both capture buttons and no recorded
        // label.
        FeedbackView view = show(null, null, null, 0, true, true);
        ViewGroup form = form(view);

        findText(form, "Take a screenshot").performClick();
        findText(form, "Take a screen recording").performClick();

        assertEquals(Arrays.asList("takeScreenshot", "startScreenRecording"), calls);
        // The recorded label only appears when recording is allowed but not requested, as a later
        // test checks.
        assertNull(findText(form, "Video recorded successfully"));
    }

    @Test
    public void headerSendsClosesRefreshesAndTakesFocus() {
        FeedbackView view = show(null, null, null, 0, false, false);
        FeedbackHeaderView header = header(view);
        Button send = (Button) findText(header, "Send");

        // The header holds focus once the view is the content, so no field starts focused.
        assertSame(header, activity.getWindow().getDecorView().findFocus());
        // Send disables itself until refreshHeader enables it again. Close then fires
        // closeFeedback, after sendFeedback.
        send.performClick();
        assertFalse(send.isEnabled());
        view.refreshHeader();
        assertTrue(send.isEnabled());
        findText(header, "Close").performClick();
        assertEquals(Arrays.asList("sendFeedback", "closeFeedback"), calls);
    }

    @Test
    public void topBarIsAsTallAsTheActionBar() {
        FeedbackView view = show(null, null, null, 0, false, false);

        // Child 0 is the top bar. With an action bar it takes the action bar's height and the
        // header's blue.
        View bar = view.getChildAt(0);
        assertEquals(Color.rgb(105, 168, 241), ((ColorDrawable) bar.getBackground()).getColor());
        int actionBar = actionBarSize();
        // Without this check, equal heights would leave the test unable to tell which height the
        // bar used.
        assertTrue(actionBar > statusBarHeight());
        assertEquals(actionBar, bar.getLayoutParams().height);
    }

    @Test
    public void hideAndShow() {
        FeedbackView view = show(null, null, null, 0, false, false);

        // hide uses GONE, not INVISIBLE, so the hidden view takes no layout space.
        view.hide();
        assertEquals(View.GONE, view.getVisibility());
        view.show();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void topBarWithoutActionBarIsAsTallAsTheStatusBar() {
        // Only create is run, so the no-title feature can still be requested before the decor view
        // exists; getDecorView then installs the decor without an action bar.
        activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().getDecorView();

        FeedbackView view = show(null, null, null, 0, false, false);

        // Without the action bar feature, the bar falls back to the status bar height.
        assertEquals(statusBarHeight(), view.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void messageWinsOverDefaultTextAndTextsPassThroughTranslator() {
        options.setDefaultText("Default");
        // A bracketing translator shows which texts pass through it.
        FeedbackView view = new FeedbackView(activity, new Translator() {
            public String translate(String text) {
                return "[" + text + "]";
            }
        }, null, "Typed before", options, null, 0, false, false, callbacks);

        // A message passed in wins over the default text, and a null user id reads back as the
        // empty string.
        assertEquals("Typed before", view.getMessage());
        assertEquals("", view.getUserId());
        // Index 1 is the message field, because the email field comes first.
        assertEquals("[Your message]", editTexts(form(view)).get(1).getHint().toString());
        assertNotNull(findText(header(view), "[Feedback]"));
    }

    @Test
    public void unsentNoticeIsSingularForOneAndAbsentForNone() {
        // One feedback uses the singular wording. With zero there is no notice, so the form's
        // first child is the email field.
        assertNotNull(findText(form(show(null, null, null, 1, false, false)), "There is 1 unsent feedback"));
        assertTrue(form(show(null, null, null, 0, false, false)).getChildAt(0) instanceof EditText);
    }

    @Test
    public void onlyTheFirst32EntriesAreConsidered() {
        // Index 0 holds null and indexes 1 to 32 hold field1 to field32, 33 entries in all.
        List<FeedbackFormField> fields = new ArrayList<FeedbackFormField>();
        fields.add(null);
        for (int i = 1; i <= 32; i++) {
            fields.add(new StringFeedbackFormField("field" + i, null, "v" + i));
        }
        options.setFormFields(fields);

        Map<String, String> values = show(null, null, null, 0, false, false).getCustomFieldValues();

        // Only indexes 0 to 31 are looked at. The null at index 0 is skipped, which leaves field1
        // to field31, 31 values, while field32 at index 32 falls outside.
        assertEquals(31, values.size());
        assertEquals("v31", values.get("field31"));
        assertFalse(values.containsKey("field32"));
    }

    @Test
    public void nullEmptyAndDuplicateEntriesAreSkipped() {
        // The same instance is listed twice, followed by another field that reuses its attribute.
        StringFeedbackFormField device = new StringFeedbackFormField("device", null, "Pixel");
        options.setFormFields(Arrays.<FeedbackFormField>asList(null, new StringFeedbackFormField("", null, "empty"),
                new StringFeedbackFormField(null, null, "none"), device, device,
                new StringFeedbackFormField("device", null, "other"), new StringFeedbackFormField("os", null, "15")));

        FeedbackView view = show(null, null, null, 0, false, false);

        Map<String, String> expected = new HashMap<String, String>();
        expected.put("device", "Pixel");
        expected.put("os", "15");
        // Only the first field per attribute is kept. The null entry and the null and empty
        // attributes are skipped, which leaves device with its first value, plus os.
        assertEquals(expected, view.getCustomFieldValues());
        // Only two fields get views, so the skipped entries add nothing to the form.
        assertEquals(2, editTexts(form(view)).size());
    }

    @Test
    public void throwingFieldIsLoggedAndLeftOutAndItsAttributeStaysFree() {
        // The first field throws in onCreateView; the second field reuses its attribute.
        options.setFormFields(Arrays.<FeedbackFormField>asList(new FeedbackFormField("device") {
            public View onCreateView(Context context, ViewGroup parent) {
                throw new IllegalStateException("broken field");
            }

            public String getValue() {
                return "broken";
            }
        }, new StringFeedbackFormField("device", null, "Pixel")));

        FeedbackView view = show(null, null, null, 0, false, false);

        // The failing field is left out and does not claim device, so the second field fills that
        // attribute.
        assertEquals(Collections.singletonMap("device", "Pixel"), view.getCustomFieldValues());
        // The first log under the SDK tag should be an error that carries the thrown exception.
        ShadowLog.LogItem log = ShadowLog.getLogsForTag(Constants.LOG_TAG).get(0);
        assertEquals(Log.ERROR, log.type);
        assertEquals("broken field", log.throwable.getMessage());
    }

    @Test
    public void fieldThatAttachesItsOwnViewIsAddedOnce() {
        // This field attaches its view to the parent itself and then returns it.
        options.setFormFields(Collections.<FeedbackFormField>singletonList(new StringFeedbackFormField("device", null, "Pixel") {
            public View onCreateView(Context context, ViewGroup parent) {
                View view = super.onCreateView(context, parent);
                parent.addView(view);
                return view;
            }
        }));

        FeedbackView view = show(null, null, null, 0, false, false);

        // The form must not add the view a second time, since adding a view that already has a
        // parent throws.
        assertEquals(Collections.singletonMap("device", "Pixel"), view.getCustomFieldValues());
    }

    @Test
    public void hiddenEmailFieldIsGoneButStillRead() {
        options.setEmailVisible(false);
        options.setFormFields(Collections.<FeedbackFormField>singletonList(new StringFeedbackFormField(":userId", null, "ann@example.com")));

        FeedbackView view = show(null, null, null, 0, false, false);

        // With the email hidden, the field stays as child 0 with GONE visibility, and its value is
        // still read as the user id.
        assertEquals(View.GONE, form(view).getChildAt(0).getVisibility());
        assertEquals("ann@example.com", view.getUserId());
        // With no :text field in the form, the message reads as empty.
        assertEquals("", view.getMessage());
        assertTrue(view.getCustomFieldValues().isEmpty());
    }

    @Test
    public void optionsVetoCaptureThatTheCallerAskedFor() {
        // Both options set to false overrule the caller's true for the two capture flags.
        options.setTakeScreenshotAllowed(false);
        options.setRecordVideoAllowed(false);
        ViewGroup form = form(show(null, null, null, 0, true, true));
        assertNull(findText(form, "Take a screenshot"));
        assertNull(findText(form, "Take a screen recording"));
        assertNull(findText(form, "Video recorded successfully"));

        // An existing screenshot is still shown, but it offers no removal when screenshots are not
        // allowed.
        ViewGroup withScreenshot = form(show(null, null, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0, true, true));
        assertNotNull(imageView(withScreenshot));
        assertNull(findText(withScreenshot, "Remove screenshot"));
    }

    @Test
    public void recordedLabelShowsWhenRecordingIsAllowedButNotRequested() {
        // Recording allowed but not requested shows a non-clickable label in place of the
        // recording button.
        Button label = (Button) findText(form(show(null, null, null, 0, true, false)), "Video recorded successfully");
        assertFalse(label.isClickable());

        ViewGroup withScreenshot = form(show(null, null, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0, true, false));
        assertNotNull(findText(withScreenshot, "Video recorded successfully"));
        // Removing the screenshot does not bring back a recording button in this case.
        findText(withScreenshot, "Remove screenshot").performClick();
        assertNull(findText(withScreenshot, "Take a screen recording"));
    }

    /**
     * Builds a view with the shared options and callbacks, and makes it the activity's content so
     * that it is attached to a window.
     */
    private FeedbackView show(String userId, String message, Bitmap screenshot, int unsent, boolean includeScreenshot, boolean includeRecording) {
        FeedbackView view = new FeedbackView(activity, SAME, userId, message, options, screenshot, unsent, includeScreenshot, includeRecording, callbacks);
        activity.setContentView(view);
        return view;
    }

    private static ViewGroup form(FeedbackView view) {
        // The last child is the ScrollView, and its single child is the form.
        return (ViewGroup) ((ScrollView) view.getChildAt(view.getChildCount() - 1)).getChildAt(0);
    }

    private static FeedbackHeaderView header(FeedbackView view) {
        // The header sits directly before the ScrollView.
        return (FeedbackHeaderView) view.getChildAt(view.getChildCount() - 2);
    }

    private static boolean isDivider(View view) {
        // Dividers are plain View instances, so subclasses such as EditText never count as
        // dividers.
        return view.getClass() == View.class;
    }

    /**
     * Only direct children are searched, not nested groups.
     */
    private static List<EditText> editTexts(ViewGroup group) {
        List<EditText> found = new ArrayList<EditText>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                found.add((EditText) group.getChildAt(i));
            }
        }
        return found;
    }

    private static ImageView imageView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView) {
                return (ImageView) group.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Matches exact text among direct children and returns null when nothing matches, which tests
     * use to assert that a control is gone.
     */
    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }

    private int actionBarSize() {
        TypedValue value = new TypedValue();
        // Repeats the conversion in WindowUtils.getActionBarHeight but without its feature check,
        // so it returns the theme's size even when the window has no action bar.
        activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true);
        return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
    }

    private int statusBarHeight() {
        // Looks the dimension up directly and assumes the platform defines status_bar_height.
        return activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
    }
}
