/*
 * Builds the feedback form as a vertical layout: an optional colored strip sized to the top bars,
 * a header, then a scrolling form. The form holds an unsent-count banner, then either the caller's
 * custom fields or the default email and message fields, then a screenshot section. When a bitmap
 * is passed, that section shows a thumbnail with edit and remove controls; otherwise it shows
 * buttons to take a screenshot or a recording, as allowed. Clicks go to FeedbackCallbacks. The
 * built text views are kept in fieldViews and the added custom fields in customFields, and
 * getUserId, getMessage and getCustomFieldValues read from them after construction. setScreenshot
 * and refreshHeader update views that already exist.
 */
package com.lanviza.feature.feedback.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanviza.Constants;
import com.lanviza.FeedbackFormField;
import com.lanviza.FeedbackOptions;
import com.lanviza.StringFeedbackFormField;
import com.lanviza.TextAreaFeedbackFormField;
import com.lanviza.common.android.LocalizedStrings;
import com.lanviza.common.android.WindowUtils;
import com.lanviza.common.resources.StringKeys;
import com.lanviza.common.ui.Dimensions;
import com.lanviza.common.ui.Images;
import com.lanviza.localization.Translator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedbackView extends LinearLayout {

    /**
     * Attribute keys that mark a custom field as the message or the email field. addFormField
     * routes text views with these keys into fieldViews, and getCustomFieldValues leaves them out
     * of its map because getMessage and getUserId already return them.
     */
    private final static String TEXT_ATTRIBUTE = ":text";
    private final static String USER_ID_ATTRIBUTE = ":userId";
    /**
     * Cap on the custom fields read from the options. With a list of 40 entries, only indices 0 to
     * 31 are ever looked at.
     */
    private final static int MAX_FORM_FIELDS = 32;

    /**
     * Holds the email and message TextViews once they are built, either as defaults or from custom
     * fields with the reserved attributes. The getters return "" while a slot is still empty.
     */
    private FormFieldViews fieldViews = new FormFieldViews();

    /**
     * Custom fields that were added to the form. It starts empty, so getCustomFieldValues returns
     * an empty map when the options give no field list.
     */
    private Set<FeedbackFormField> customFields = new HashSet<FeedbackFormField>();
    /**
     * Set only when a screenshot bitmap reaches the constructor, so setScreenshot does nothing for
     * a form built without one.
     */
    private ImageView screenshotView;
    private TextView screenshotHint;
    private FeedbackHeaderView headerView;

    /**
     * Base64 PNG icons, decoded again each time a button is built. RemoveScreenshotListener uses the
     * first two as well.
     */
    static final String TAKE_SCREENSHOT_ICON_PNG = "iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAACXBIWXMAAAsSAAALEgHS3X78AAANp0lEQVR4Xu1dX4hU1xk/5864OxEzO9LG3Qcf9sGChQgJ5MFCSpS2uEFhlRidbYUk9I+7kwSFCrbEUkMTagilK627a5sSQ213Vg0mRImhKRpSSKB9CFRIIHnYBx92bYsz45Ls6tx7+vvGmXS16+4598/ce+5+F8R1PX++8/t+99zvfOc73xGCH0aAEWAEGAFGgBFgBBgBRoARYAQYAUaAEWAEGAFGgBFgBBgBRoARYAQYAUYgnQjINA6rVK7uU0IMJ2lsSqqdY7sLrydJpjBkSR2BhiZqTwilToQBTsht1B2l+o4NFP4acruxNpcqAg1OVB6TSpaBaDZWVO/e+Yx05KMju/J/S6h8xmKlhkClU7WHlafeBgKrjFFob4Up15Obf/fd/Cft7Taa3lJBoMHy9ful8D6wgDwtLU5JJ/PgyK5VU9GotX2tOu3rKpqefvTn2nqQ5y8WkYeA6BGee7F0aqYnGlTa16rVBCIFZB11tqEQyx6sEtcr1z1dOnU16Z/cRZG1lkAEvPLct0kRlnHnf+JK8bBSnacPX1RJNfqXhNZKAj35qsopt5MM5geWHGHSCyjRN3X1+njSxbybfNYRiN7W3MrrfxR4e20F/U65pVI7h8rVX9s4HusIND1dHSXAbQR7CZn3l8qV52wbl1XL+KGJystCyQO2gWwkrxLPjA50HTOqE2PhUAmEJfVXMxmxFYbtNswSa5uro94Yx8ddCzEplLgCICalUOdE5sb5kV1rZsICJhQCNfwZnvsciDMIwaxdUYQFasLbmVVSHMl1eEeHd6yuBJU1MIGGxqtbYdCehCCFoMJw/fYhoKS8gq/E46PFrg+D9BrIiKawCZDnDSZPEBXEU7dpYlykDeggEviegZ4u1/o9oYg8/NiNwCzE3+x3JvJFoMHxa71SOv9Ex1a74e3We3jS0+cs1+Fu8GMT+fuESefnTJ7wFBh3S/Q5m73h7PMjh/EMVDpVXac88amfzrhOohGYlc7cfaZLfOMZSLkqkNGVaAiXt3A54XZsNYXAmEBCyG2mnXB5OxBQPnRrTCDlyF474GApfSBgrFtjAjX9Bz5k4yqJR0AK2n4yeowJZNQ6F7YNgehnINsQYXmjRYBnoGjxTX3rTKDUqzjaATKBosU39a0zgVKv4mgHyMFfwBf7Of/whLiMHxC9p6YywplCpMG0Ul7j5KiTyaz1lNctPUnnz3oQkLUWb95Gq48UhcSr5UqgOvC7pIQ6s6Lunv/Nnq9QyOdiz+RC/0n7gp6S/dJT29N0SsSEW8abqTh+ghfP1kddhrv+iOPMvWm6abjUiCke3HG8x6SQP0FZY3/KUu236/8RF2TEiWUxAzXCN4U41L0m/6fDmyXNPqE/yLbxbzR6HIceX1t5T20v3rLD+Hfqw3zTTqAKbJojs1/kj554SlLkXeRPs5+j+89ee+3GXOYgPpP70Wku8o5j6sBouiIZLfqEvdvZ6T3uJ8ouTF08e/I/a+vZ7Fto04pj2KafsLQu44e7u/OPxk0eIiIZ6AjU+iZ+pMxpqXvS9gmrI8Xd4MhA/g9J0lTTYB8YnKh+IlXDNkrNk6YZCFm/5OakkWc+U8Z2dz3vCLkdvwvtZGjcTEwLgchA3mFD8spjxfybINGeuBUfVv/pIJCUg37PNS0GJB3ZJv9OWGC32iESwZudik+Z9aswOO6OjBTzPw2iZMo59K+p6iOebMR7b8Qf2rLondcm+Y6uNJMUXJIZ+U4Ysx1WtJRYqhhE9rDrmq7C7DaipbiwZs29P/ML4q0jSurg9HRtp5ByMacf4dSL7QoiFaUTPgTl0z5ZGdlWX/KbbRWrsx8qr5NS9FmxxF8IZ5tnIBjNc1/zsyXRSEPjKErmRNlEgjr5KvgcDTty7ld+ZGn6ieicXVA5/L5Ht9UznYGstYHg4T3sR2FYSm8BeUhhYXmIC7Q091Tu473jlYdMtdjwEwmZqHs9TMZgK4E+6+nuMvb1DI1XDkLZ5wBQ6HtUdFrFkfL9wXL1eyYKoLIdne5L+Ctwrh7TfsMobyWBsAw+YLopijxGo7BzjgC0KO2+HGyCk0RUE+WQxxz1DpvUSUpZGwn0IS2DTQBsJK+UDXunPQ+IajoTff5F/jiEm2yPgOH1Yh2BTP0nlEENMUAvhAeZXkuYUV4xsYloFx92Hc2QVj22EajSsyavfd8WrXAw88S1iZmTjnPW5CoDz3Osu5DOLgLBADaxfW5ms7/A6xxbEiwyrD3V+WPdKaURlKaEVXeJWUUg5ein1Lt1BZSIfc8Jq779JrfyIHmFVWkDbSLQrCNvvKP7Nkvh0uwT5YpLV5QCLoXRXpU5UhktEHSFiKqcPQSS4pKu4/CW3ZGoPEba+10ju7o+w8xpzW2G1hAIQera+Yw9r7M/IbNP68XvoSs5dWcBnFHTHqtum1GVs4ZAjieXOrv1JUawO/qiAsxvu0gNuEW3LuTXHqtum1GVs4ZA8JFo3y8KQ3RTVIAFaNdEJu2xBpAnlKrWEIiOGuuOOJFZ1Ayyf2G1yQTSVbZuuQ7X1QK14TxM5qMtlyMd7Zcl7qFaMwNpnF9vYHkjk0nqBbxZ3fBYz3XZBorrzUBIRRJ8PwsOP5t1tGRb4XqRHL+OQifWzEC63txWSpYowArapm7oK06yan/ugsoUtL41BBLiptanaWxg9WRQUCKqry0X4p26I5Ih9GatIZCnHBNQtQzu0NFcvEFtmVzhab0sbZZ/we6sIRDihg1AVUn05OrLJE3GGi+NrCEQHIm9ulBJ5VDcc6IeR+HCW91H2ZOgyhoCYXP0fl3860okbUe7cl9P13u68kMp2mPVbTOqctYQCN7lPmT/0jo71cwW9m5UoJm3q87oBsKRIxQbx8bHg8xlCqeGNQTCcFflVtYe0R02MnU8r1s24nK4yE3SsR2t52Y2Y3xnl1bDERWyiUACs9BOXRxunV3Xj2DUbddHuTGK8dGth8WC9hh124yynFUEMg0Scz2Hki7E6dWtuJ58UVeBzQD8Tbrlk1DOMgIJo8As2ELICCbbdx7sdo3WcQSp2LTHtHSdwEC4JeW2jUBIutpIiqD9NDKWKTGmXSGsgkodQkYy7RhuSjEjhaIc01Y91hEIZOjDvfVG03x3T/5ZaEXfDxNUhSDs6EBB23Cm7qavXseZen1XRVARw6pvH4EwcsTLvGwCAC2hkbV1RztmIswih0YHuoZM5CP3BJbubT89ayLj3cpaSSDyk5TGK7tNACASkWJhE/0gIsN6BgTdNlIsaBvNLfnvyVX3JTKKUgNgKwlE48L1BS+Q3aAxxtuKkE2EldGGEJf4cHyLE9l6/esg6HlTeZDRvoCsIdbZPq1xWksgDGDd1HTt96YKo/K0OhstFnbAwUcJwP16rOEeUG8o4Tw4Vux6Sjdicr689ALMzTmn8bvQ8xX5wcVPHeM32E8nUdXBAbwnS+XqRyPFrqN++mgmyvwOhZpiCdSvpIckm7KVZPP/mmxc2uKpS1ieXwjjxh/kZiRb7tt+ZE9KHZtzJLYwJH/LNpMlsw74WOn1Sun0eErVKaDfzwyzWD+l8dr3lVSv6MjSzjKmORLTQCDClzy+36BPUzvB9tsXnVJFpteLqJ+4L4ApgWy2gebrr5B11Fl8iihlbqIfpAfeCPKQ3ZM48vgBLi0EwgparEf21Q8oC6sfINpRZ2ii9gT6oZnHILqyHZL57yM1BGpCQCl3z8Gw3ucfkvBr0mqrVK79EvswJ9C6VkxT+FJE02LaCEQoZTEbDSPJ5at+/ERhw0w77NNXa28hJNdaX89imKSRQI3x0hIfy+SPTT3WYRGIyDtYruzFVQaf0v5dWO0mrZ3UEqgJ9Dr4bsr4pP3ddAM2iKKeLtf6ibwIDqMogNTYOwthkoqVwFLKpr0z+HQuDk1UL0gpXwzjpp07+6QZZ+pq7VuNaw+EImfksniWBYG+1CQ+JYgn6rt10446h9npzOzn+ff83uhM9o2nOrZIT27HjLMNn01rtyT8sj0tjkS/46d6MyDSBRDqMj45k5TIypEe0qusmGqdZaeTEpT1g44c0wFHz1FrAdxG2Dab0raqMnUkLq8ZaGGarWoG6yOYHTntUUYpMg1duuK8UYOCqlvGIgiG4P4gfE1X3bQb0enSVgJHwwRKoFJsEokJZJO2EigrEyiBSrFJJCaQTdpKoKxMoAQqJS6RKOLStG8/BNLOtGUqDJePFwG4M6InEPwkxp3ECwv3rotAW2YgT7bxhKfuyLlcKAhgcjA+vWv8CYObP2nZv0IBjxsRddcVxufajAk0smv1RwDbmKmsoGQjgNlnzCSTSGs0xgSiijhMF3fenWRrwz7pKsLJGB/JpmH6ItBY8d7L2FR8xj6cWOIFEKhjRtijm0X/zvq+CESNjBULx/HXMKvEbgTw6Trg50x/a9TG8UB3wkVxv4iR+S1+z6EhdnFpBvFNe44V84EWRb5noBZWNBNRggE2rO1hD2UTwaU0G4KSh0YceAaaD1vp1LUHcKdFv4M8ORCSbpxJdUC5LZRpJoWYpDBemZGvm2SNtWWMLCcjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAoyAHgL/BX/5/WkcCsxxAAAAAElFTkSuQmCC";
    static final String SCREEN_RECORDING_ICON_PNG = "iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAACXBIWXMAAAsSAAALEgHS3X78AAAEXklEQVR4Xu2cvU5UQRiGZ1YSGw3YGEsKSwsLL8BSEy2MRunEwkhIjBpvgEug8afczvUnsZDGihsgkcLCwgtAGyESwxbseCiMiUY5u+f7Zt5hn01oyMw37zzvw2EplhB4QQACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAgfIEonWElfU083Xr++0U00Iz+2zzNW99xhGbtxlC2kgxvnl+a/Z9bXczFWj51e6ZMNp/l0K4UBsIhbwNt36vN7z/9ObpXYU8bTL02ixquyaNRi+Qpy2tv9c1P82LKR1/PfmE/DvNBFoabN9rHsUX81/hiJ2YwqWll9vXPW+1PNh5YDXfTKAY4g2rUNM+J6a46MXgQJ7mt8Sq1XwzgZpAvO+xaiWEc3ajfk+yludgsqVAcx6XntKZ5n+5eshjLdCUdq1/bS95EEi/+84JPeVBoM71aA/wlgeBtPvvlC6HPAjUqSLdzbnkQSBdByZOllMeBJq4Js2NueVBIE0PJkpVQh4EmqgqvU2l5EEgPRfGTlRSHgQauy6tDaXlQSAtH8ZKoyAPAo1Vmc5iFXkQSMeJ1kmU5EGg1rVpLFSTB4E0vGiVQlEeBGpVXflFqvIgUHk3Dk2gLA8CHVpf2QXq8iBQWT/+e3oN8iCQsECWH73xvKblpzI8czJblAACiRZTSywEqqUp0ZwIJFpMLbEQqJamRHMikGgxtcRCoFqaEs2JQKLF1BILgWppSjQnAokWU0ssBKqlKdGcCCRaTC2xEKiWpkRzIpBoMbXEQqBamhLNiUCixdQSC4FqaUo0JwKJFtPEMvtn4J5XRCBPuh1mP1uYfVSDRAjUoWTvrTVIhEDeFnScry4RAnUsOMd2ZYkQKIcBBmeoSoRABuXmGqEoEQLlat/oHDWJEMio2JxjlCRCoJzNG56lIhECGZaae5SCRAiUu3Xj80pLhEDGhZYYV1IiBCrRuMOZpSRCIIcyS40sIREClWrb6dzcEiGQU5Elx+aUCIFKNu14di6JEMixxNKjc0iEQKVbdj7fWyIEci5QYbynRAik0PAfGWIIn6xjeUlkKdBn60tP67yUwobH3T0kshMohYHHpadxZgxpzeve1hI1T0ub18O33+aGw96HZtq8zcSpnbLWlHy1ltubPYFWr53a3h/Fy83FN2u5vGDOzdg7dlcw1z8jmT2Bfp2wsp5mvmztPA4hXgkxnG++f6ImIGWypo8p9vp7P04+6d+Je2UycCoEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCol8BP1KXcmOE9mckAAAAASUVORK5CYII=";
    private static final String REMOVE_SCREENSHOT_ICON_PNG = "iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAACXBIWXMAAAsSAAALEgHS3X78AAACAklEQVR42u3aP0sbYRzA8d9zdlTTbg6+hYK+D6FbSIt7VYQ6uPgC3BXa+GdyDIUOhfg+HBwdHDI4CCo46j29UCgdYmNbIZfk81lyZLo8+d5zz3NcBAAAAAAAAAAAAMD/SpP+Azc6d59yxN6IBner3WrsC0g8Ipq2gOoQzzRElMQjIgHVPJ5JjiiJR0RjGdB65y7bBL+cg1ZjJP9lYegREAJCQAgIBISAEBACAgEhIAAAAKCvdq+0elPxz0b15uFTPAdCQAgIASEgEBACQkAICASEgBAQAgIBISAEhIBAQAgIASEgBAQCQkAICAGBgBAQAkJAICAEhIAQEAgIASEgBISAQEAICAEhIBAQAkJACAgEhIAQEAICASEgBISAQEDjJKfUE9BwV1IZLOUsoKGDFNGTihnon5UpulJ58uLqCmjYCaXyu1QGenh8jFMBDdFuvjmLMAsNmH0Ojz/MXwvoOff6KHb6V5xsfrmNYmbXNv6ZDltz5znypm5+3rqqK2q13Zy9EtBfRfT6qPrYc+uK7YP3jdMan1+9rXVuP6ZIn6vDV1PWzn0RafVLa77Wm4raP4nuz0TVmmh5mhbWOeIk5/Jt3eMZixnodxtfb5bKXLwrcqxUg7xYfbUwEcGk1EtlvqyOumkmfWs3GxeWfgAAAAAAAAAAAAAAAAAAAAAAAMD4+QHFg3KRkhkOVAAAAABJRU5ErkJggg==";


    /**
     * The whole view tree is built here at once. includeScreenshot and includeRecording are
     * narrowed by the options before use. callbacks is captured by the click handlers and the
     * remove listener and is called without a null check.
     */
    public FeedbackView(Activity activity, Translator translator, String userId, String message, FeedbackOptions options, Bitmap screenshot,
    		int unsentFeedbacks, boolean includeScreenshot, boolean includeRecording, FeedbackCallbacks callbacks) {

        super(activity);

        setOrientation(VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	int statusBarHeight = WindowUtils.getStatusBarHeight(activity);
        	int actionBarHeight = WindowUtils.getActionBarHeight(activity.getWindow());
        	// The strip takes the larger of the two heights. For example, a 72 px status bar and
        	// no action bar give a 72 px strip; when both are 0, no strip is added.
        	int topBarHeight = Math.max(actionBarHeight, statusBarHeight);

            // Colored view filling the area at the top of the window
            if (topBarHeight > 0) {
                View statusBarOverlay = new View(activity);
                statusBarOverlay.setBackgroundColor(Color.rgb(105, 168, 241));
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
                statusBarOverlay.setLayoutParams(params);
                addView(statusBarOverlay);
            }
        }

        headerView = new FeedbackHeaderView(activity, translator, callbacks);
        addView(headerView);

        headerView.requestFocus();

        LinearLayout formLayout = new LinearLayout(activity);

        formLayout.setOrientation(LinearLayout.VERTICAL);

        // The banner appears only for a positive count; zero or a negative count shows nothing.
        if (unsentFeedbacks > 0) {
            View unsentLabel = createUnsentLabel(activity, unsentFeedbacks);
            formLayout.addView(unsentLabel);
        }

        // Custom fields are added first, so they sit above the defaults. The returned flags say
        // whether the default email and message fields are still needed, which happens only when
        // the options give no field list at all.
        DefaultFields defaultFields = buildFormFields(activity, options, formLayout);

        if (defaultFields.showUserIdField) {

            String hint = LocalizedStrings.getString(activity, StringKeys.FEEDBACK_EMAIL_HINT, translator.translate("Your email"));

            String text = "";

            // A null or empty userId leaves the field blank so only the hint shows.
            if (userId != null && !userId.isEmpty()) {
                text = userId;
            }

            StringFeedbackFormField field = new StringFeedbackFormField(USER_ID_ATTRIBUTE, hint, text);

            View fieldView = field.onCreateView(activity, formLayout);

            formLayout.addView(fieldView);

            FeedbackView.addDivider(activity, formLayout);

            // The cast assumes StringFeedbackFormField returns a TextView. The reference is kept
            // so getUserId can read what the user typed.
            fieldViews.setUserIdField((TextView) fieldView);
        }

        if (defaultFields.showMessageField) {

            String hint = LocalizedStrings.getString(activity, StringKeys.FEEDBACK_MESSAGE_HINT, translator.translate("Your message"));

            String text = "";

            // The text is chosen in order: the caller's message, then the options' default text,
            // then empty.
            if (!TextUtils.isEmpty(message)) {
                text = message;
            } else if (!TextUtils.isEmpty(options.getDefaultText())) {
                text = options.getDefaultText();
            }

            TextAreaFeedbackFormField field = new TextAreaFeedbackFormField(TEXT_ATTRIBUTE, hint, text);

            View fieldView = field.onCreateView(activity, formLayout);

            // The cast assumes onCreateView gave the view LinearLayout params, since they are
            // reused to set the weight.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fieldView.getLayoutParams();

            // Weight 1 against the weightSum of 1 set below lets the message area take all the
            // height left in the form. The ScrollView's fill-viewport setting gives formLayout the
            // full viewport height to share.
            params.weight = 1;

            formLayout.addView(fieldView, params);

            fieldViews.setMessageField((TextView) fieldView);
            formLayout.setWeightSum(1);
        }

        // The options can only veto. A capture button is offered only when both the caller and the
        // options allow it.
        includeScreenshot = includeScreenshot && options.isTakeScreenshotAllowed();
        includeRecording = includeRecording && options.isRecordVideoAllowed();

        // With a bitmap, the thumbnail, hint and optional remove button replace the
        // take-screenshot and record buttons of the else branch.
        if (screenshot != null) {

            // The thumbnail and hint are collected here so RemoveScreenshotListener can take them
            // out of the form later.
            List<View> screenshotViews = new ArrayList<View>();

            screenshotView = new ImageView(activity);
            screenshotView.setPadding((int) Dimensions.dpToPx(activity, 5), (int) Dimensions.dpToPx(activity, 5), (int) Dimensions.dpToPx(activity, 5), (int) Dimensions.dpToPx(activity, 5));
            screenshotView.setContentDescription(LocalizedStrings.getString(activity, StringKeys.SCREENSHOT_THUMBNAIL, translator.translate("Screenshot thumbnail")));
            screenshotView.setImageBitmap(screenshot);
            screenshotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // setBackground exists only from Jelly Bean, so older devices get no border.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                GradientDrawable border = new GradientDrawable();
                border.setShape(GradientDrawable.RECTANGLE);
                border.setStroke(2, Color.LTGRAY);
                screenshotView.setBackground(border);
            }

            // Both the thumbnail and the hint open the editor with the clicked view.
            screenshotView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    callbacks.editScreenshot(view);
                }
            });

            // Both sides use the platform thumbnail height, so the box is square. The margins here
            // and on the hint are raw pixels, not dp.
            LayoutParams params = new LayoutParams(activity.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height),
            		activity.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height));
            params.setMargins(25, 0, 25, 0);
            formLayout.addView(screenshotView, params);

            screenshotViews.add(screenshotView);

            screenshotHint = new TextView(activity);
            screenshotHint.setText(LocalizedStrings.getString(activity, StringKeys.EDIT_SCREENSHOT, translator.translate("Click to edit screenshot")));
            screenshotHint.setTextColor(Color.rgb(137, 166, 155));
            screenshotHint.setTextSize(11);
            screenshotHint.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    callbacks.editScreenshot(view);
                }
            });

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(50, 25, 25, 25);

            formLayout.addView(screenshotHint, params);

            screenshotViews.add(screenshotHint);

            // Removal is offered only when the options allow screenshots, because the remove
            // button turns into a take-screenshot button after the click.
            if (options.isTakeScreenshotAllowed()) {
                FeedbackView.addDivider(activity, formLayout);

                Button removeScreenshot = new Button(activity);
                removeScreenshot.setText(LocalizedStrings.getString(activity, StringKeys.REMOVE_SCREENSHOT, translator.translate("Remove screenshot")));
                removeScreenshot.setBackgroundColor(Color.TRANSPARENT);
                removeScreenshot.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                removeScreenshot.setPadding((int) Dimensions.dpToPx(activity, 20), (int) Dimensions.dpToPx(activity, 20), 0, (int) Dimensions.dpToPx(activity, 20));
                removeScreenshot.setCompoundDrawablePadding((int) Dimensions.dpToPx(activity, 20));
                removeScreenshot.setCompoundDrawablesWithIntrinsicBounds(Images.toDrawable(getResources(), Images.decodeBase64(getResources(), REMOVE_SCREENSHOT_ICON_PNG), (int) Dimensions.dpToPx(activity, 40),
                        (int) Dimensions.dpToPx(activity, 40)), null, null, null);
                // The listener receives includeRecording after the options check. On removal it
                // adds a record button only when recording is both requested and allowed.
                removeScreenshot.setOnClickListener(new RemoveScreenshotListener(this, screenshotViews, formLayout, removeScreenshot, activity, translator, callbacks, includeRecording));

                formLayout.addView(removeScreenshot);
            }

            FeedbackView.addDivider(activity, formLayout);

            // When the options allow recording but the caller did not request it, a gray label
            // with the recorded-video text is shown in place of a record button. It has no click
            // listener and is made non-clickable.
            if (!includeRecording && options.isRecordVideoAllowed()) {
                Button recordedLabel = new Button(activity);
                recordedLabel.setText(LocalizedStrings.getString(activity, StringKeys.VIDEO_RECORDED, translator.translate("Video recorded successfully")));
                recordedLabel.setTextColor(Color.GRAY);
                recordedLabel.setBackgroundColor(Color.TRANSPARENT);
                recordedLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                recordedLabel.setCompoundDrawablePadding((int) Dimensions.dpToPx(activity, 20));
                recordedLabel.setPadding((int) Dimensions.dpToPx(activity, 20), (int) Dimensions.dpToPx(activity, 20), 0, (int) Dimensions.dpToPx(activity, 20));
                recordedLabel.setOnClickListener(null);
                recordedLabel.setClickable(false);

                formLayout.addView(recordedLabel);

                FeedbackView.addDivider(activity, formLayout);
            }
        } else {
            // One leading divider separates the capture buttons from the fields above, added only
            // if at least one button follows.
            if (includeScreenshot || includeRecording) {
                FeedbackView.addDivider(activity, formLayout);
            }
            if (includeScreenshot) {
                Button takeScreenshot = new Button(activity);
                takeScreenshot.setText(LocalizedStrings.getString(activity, StringKeys.TAKE_SCREENSHOT, translator.translate("Take a screenshot")));
                takeScreenshot.setBackgroundColor(Color.TRANSPARENT);
                takeScreenshot.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                takeScreenshot.setPadding((int) Dimensions.dpToPx(activity, 20), (int) Dimensions.dpToPx(activity, 20), 0, (int) Dimensions.dpToPx(activity, 20));
                takeScreenshot.setCompoundDrawablePadding((int) Dimensions.dpToPx(activity, 20));
                takeScreenshot.setCompoundDrawablesWithIntrinsicBounds(Images.toDrawable(getResources(), Images.decodeBase64(getResources(), TAKE_SCREENSHOT_ICON_PNG), (int) Dimensions.dpToPx(activity, 40),
                        (int) Dimensions.dpToPx(activity, 40)), null, null, null);
                takeScreenshot.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        callbacks.takeScreenshot();
                    }
                });

                formLayout.addView(takeScreenshot);

                // This divider follows the screenshot button whether or not a record button comes
                // next.
                FeedbackView.addDivider(activity, formLayout);
            }

            if (includeRecording) {
                Button recordVideo = new Button(activity);
                recordVideo.setText(LocalizedStrings.getString(activity, StringKeys.TAKE_SCREEN_RECORDING, translator.translate("Take a screen recording")));
                recordVideo.setBackgroundColor(Color.TRANSPARENT);
                recordVideo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                recordVideo.setCompoundDrawablePadding((int) Dimensions.dpToPx(activity, 20));
                recordVideo.setPadding((int) Dimensions.dpToPx(activity, 20), (int) Dimensions.dpToPx(activity, 20), 0, (int) Dimensions.dpToPx(activity, 20));
                recordVideo.setCompoundDrawablesWithIntrinsicBounds(Images.toDrawable(getResources(), Images.decodeBase64(getResources(), SCREEN_RECORDING_ICON_PNG), (int) Dimensions.dpToPx(activity, 40), (int) Dimensions.dpToPx(activity, 40)), null, null, null);
                recordVideo.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        callbacks.startScreenRecording();
                    }
                });

                formLayout.addView(recordVideo);
            } else {
                // This is the same inert recorded-video label as in the screenshot branch. It
                // shows when recording is allowed but not requested.
                if (options.isRecordVideoAllowed()) {
                    Button recordedLabel = new Button(activity);
                    recordedLabel.setText(LocalizedStrings.getString(activity, StringKeys.VIDEO_RECORDED, translator.translate("Video recorded successfully")));
                    recordedLabel.setBackgroundColor(Color.TRANSPARENT);
                    recordedLabel.setTextColor(Color.GRAY);
                    recordedLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    recordedLabel.setCompoundDrawablePadding((int) Dimensions.dpToPx(activity, 20));
                    recordedLabel.setPadding((int) Dimensions.dpToPx(activity, 20), (int) Dimensions.dpToPx(activity, 20), 0, (int) Dimensions.dpToPx(activity, 20));
                    recordedLabel.setOnClickListener(null);
                    recordedLabel.setClickable(false);

                    formLayout.addView(recordedLabel);
                }
            }

            // A closing divider is added only when both buttons are shown. With a single
            // screenshot button, its own divider already ends the section, and a single record
            // button gets none.
            if (includeScreenshot && includeRecording) {
                FeedbackView.addDivider(activity, formLayout);
            }
        }

        ScrollView formView = new ScrollView(activity);
        // Filling the viewport stretches a short form to the full height, which gives the weighted
        // message area room to grow.
        formView.setFillViewport(true);
        formView.setContentDescription("Scrollable");
        formView.addView(formLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(formView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the yellow banner. A count of exactly 1 uses the singular sentence and any other
     * count the plural one; for example, 3 gives "There are 3 unsent feedbacks". The text does not
     * go through the translator.
     */
    private View createUnsentLabel(Context context, int unsentFeedbacks) {
        TextView unsentLabel = new TextView(context);
        unsentLabel.setBackgroundColor(Color.YELLOW);
        if (unsentFeedbacks == 1) {
            unsentLabel.setText("There is 1 unsent feedback");
        }
        else {
            unsentLabel.setText(String.format("There are %d unsent feedbacks", unsentFeedbacks));
        }

        unsentLabel.setGravity(Gravity.CENTER);
        // 4 dp is converted to pixels for the current display density.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        unsentLabel.setPadding(padding, padding, padding, padding);
        unsentLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        return unsentLabel;
    }

    static View addDivider(Context context, ViewGroup parent) {
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);

        parent.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Dimensions.dpToPx(context, 1)));

        return line;
    }

    /**
     * Adds up to MAX_FORM_FIELDS custom fields to container in list order. A null list means no
     * custom form, so both defaults are requested. A non-null list, even an empty one, turns off
     * both defaults; the email and message fields then exist only if custom entries carry the
     * reserved attributes.
     */
    private DefaultFields buildFormFields(Context context, FeedbackOptions options, LinearLayout container) {
        List<FeedbackFormField> formFields = options.getFormFields();
        if (formFields == null) {
            return new DefaultFields(true, true);
        }

        // Replaces the initial empty set, sized to the list.
        customFields = new HashSet<FeedbackFormField>(formFields.size());
        Set<String> usedAttributes = new HashSet<String>(formFields.size());

        boolean prevFieldAdded = true;

        // Only the first MAX_FORM_FIELDS entries are considered; duplicates are skipped
        int numFieldsToAdd = Math.min(MAX_FORM_FIELDS, formFields.size());
        for (int i = 0; i < numFieldsToAdd; i++) {
            FeedbackFormField field = formFields.get(i);
            // A field is skipped when it is null, when its attribute is null or empty, when an
            // already added field used the same attribute, or when an equal field object was
            // already added. For example, two fields with the attribute "plan" keep only the first
            // that succeeds.
            boolean addField = field != null && !TextUtils.isEmpty(field.getAttribute()) && !usedAttributes.contains(field.getAttribute()) && !customFields.contains(field);

            // A divider goes before a candidate only if the previous candidate was added. If this
            // field then fails, prevFieldAdded stays false, so the next field uses this divider
            // instead of stacking a second one.
            if (i > 0 && prevFieldAdded && addField) {
                prevFieldAdded = false;
                addDivider(context, container);
            }

            // Attribute and field are recorded only after a successful add, so a failing field
            // does not block a later field with the same attribute.
            if (addField && addFormField(context, options, field, container)) {
                prevFieldAdded = true;
                customFields.add(field);
                usedAttributes.add(field.getAttribute());
            }
        }

        return new DefaultFields(false, false);
    }

    /**
     * Creates the field's view and appends it at the end of container. It returns false if
     * anything throws, so the caller records nothing for that field. Text views with a reserved
     * attribute are also registered in fieldViews.
     */
    private boolean addFormField(Context context, FeedbackOptions options, FeedbackFormField field, LinearLayout container) {
        View fieldView;
        try {
            fieldView = field.onCreateView(context, container);

            // onCreateView may already have attached the view to container. The view is detached
            // first because addView rejects a child that has a parent, and this also puts the view
            // at the end.
            if (fieldView.getParent() == container) {
                container.removeView(fieldView);
            }

            ViewGroup.LayoutParams layoutParams = fieldView.getLayoutParams();

            // The field's own layout params are kept when it set any; otherwise container's
            // defaults apply.
            if (layoutParams != null) {
                container.addView(fieldView, layoutParams);
            } else {
                container.addView(fieldView);
            }
        } catch (Throwable t) {
            Log.e(Constants.LOG_TAG, "Error creating custom form field", t);
            return false;
        }

        boolean fieldViewIsTextField = fieldView instanceof TextView;

        if (fieldViewIsTextField) {
            if (USER_ID_ATTRIBUTE.equals(field.getAttribute())) {
                fieldViews.setUserIdField((TextView) fieldView);

                // When the options turn email off, a custom email field is hidden, not removed,
                // and getUserId still reads its text.
                if (!options.isEmailVisible()) {
                    fieldViews.userIdField.setVisibility(GONE);
                }
            }
        }

        if (fieldViewIsTextField) {
            if (TEXT_ATTRIBUTE.equals(field.getAttribute())) {
                fieldViews.setMessageField((TextView) fieldView);
            }
        }

        return true;
    }

    /**
     * Returns the email field's current text, or "" when no such field was built.
     */
    public String getUserId() {
        if (fieldViews.getUserIdField() != null) {
            return fieldViews.getUserIdField().getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Returns the message field's current text, or "" when neither a default nor a custom message
     * field exists.
     */
    public String getMessage() {
        if (fieldViews.getMessageField() != null) {
            return fieldViews.getMessageField().getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Maps each added custom field's attribute to its getValue(), leaving out the two reserved
     * attributes. The result is a HashMap, so entries have no order.
     */
    public Map<String, String> getCustomFieldValues() {
        Map<String, String> data = new HashMap<String, String>(customFields.size());
        for (FeedbackFormField field : customFields) {
            if (!USER_ID_ATTRIBUTE.equals(field.getAttribute()) && !TEXT_ATTRIBUTE.equals(field.getAttribute())) {
                data.put(field.getAttribute(), field.getValue());
            }
        }
        return data;
    }

    /**
     * GONE also removes the view from layout, so it takes no space while hidden.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * The update is posted to the view's message queue so the bitmap is set on the UI thread even
     * when this is called from another thread.
     */
    public void setScreenshot(final Bitmap screenshot) {
        post(new Runnable() {
            @Override
            public void run() {
                if (screenshotView != null) {
                    screenshotView.setImageBitmap(screenshot);
                }
            }
        });
    }

    /**
     * Delegates to the header built in the constructor, which is never null after construction.
     */
    public void refreshHeader() {
        headerView.refresh();
    }

}
