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
     * Raw list holding the thumbnail and hint views. Each element is cast to View on click.
     */
    final List screenshotViews;
    final LinearLayout formLayout;
    /**
     * The remove button this listener is attached to. It is relabeled in place, so it keeps its
     * position in the form.
     */
    final Button screenshotButton;
    final Activity activity;
    final Translator translator;
    final FeedbackCallbacks callbacks;
    /**
     * FeedbackView has already combined this with the options flag, so true means recording is
     * both requested and allowed.
     */
    final boolean allowRecording;
	/**
	 * Used only for its resources when decoding the icons.
	 */
	private final FeedbackView feedbackView;

    RemoveScreenshotListener(FeedbackView feedbackView, List screenshotViews, LinearLayout formLayout, Button screenshotButton, Activity activity, Translator translator, FeedbackCallbacks callbacks, boolean allowRecording) {
    	this.feedbackView = feedbackView;
        this.screenshotViews = screenshotViews;
        this.formLayout = formLayout;
        this.screenshotButton = screenshotButton;
        this.activity = activity;
        this.translator = translator;
        this.callbacks = callbacks;
        this.allowRecording = allowRecording;
    }

    /**
     * Turns the screenshot block back into capture controls.
     */
    @Override
    public void onClick(View v) {
        // The finally block makes onScreenshotRemoved fire even when rebuilding the buttons
        // throws. The exception still propagates after the callback.
        try {
            for (Object viewObj : screenshotViews) {
                View view = (View) viewObj;
                // Only views still attached to the form are removed.
                if (formLayout.indexOfChild(view) >= 0) {
                    formLayout.removeView(view);
                }
            }

            // From here on, the button matches the take-screenshot button FeedbackView builds when
            // there is no screenshot, and the encoded icon is the same as its ICON_PNG_1.
            screenshotButton.setText(LocalizedStrings.getString(activity, StringKeys.TAKE_SCREENSHOT, translator.translate("Take a screenshot")));
            screenshotButton.setCompoundDrawablesWithIntrinsicBounds(Images.toDrawable(feedbackView.getResources(),
            		Images.decodeBase64(feedbackView.getResources(), "iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAACXBIWXMAAAsSAAALEgHS3X78AAANp0lEQVR4Xu1dX4hU1xk/5864OxEzO9LG3Qcf9sGChQgJ5MFCSpS2uEFhlRidbYUk9I+7kwSFCrbEUkMTagilK627a5sSQ213Vg0mRImhKRpSSKB9CFRIIHnYBx92bYsz45Ls6tx7+vvGmXS16+4598/ce+5+F8R1PX++8/t+99zvfOc73xGCH0aAEWAEGAFGgBFgBBgBRoARYAQYAUaAEWAEGAFGgBFgBBgBRoARYAQYAUYgnQjINA6rVK7uU0IMJ2lsSqqdY7sLrydJpjBkSR2BhiZqTwilToQBTsht1B2l+o4NFP4acruxNpcqAg1OVB6TSpaBaDZWVO/e+Yx05KMju/J/S6h8xmKlhkClU7WHlafeBgKrjFFob4Up15Obf/fd/Cft7Taa3lJBoMHy9ful8D6wgDwtLU5JJ/PgyK5VU9GotX2tOu3rKpqefvTn2nqQ5y8WkYeA6BGee7F0aqYnGlTa16rVBCIFZB11tqEQyx6sEtcr1z1dOnU16Z/cRZG1lkAEvPLct0kRlnHnf+JK8bBSnacPX1RJNfqXhNZKAj35qsopt5MM5geWHGHSCyjRN3X1+njSxbybfNYRiN7W3MrrfxR4e20F/U65pVI7h8rVX9s4HusIND1dHSXAbQR7CZn3l8qV52wbl1XL+KGJystCyQO2gWwkrxLPjA50HTOqE2PhUAmEJfVXMxmxFYbtNswSa5uro94Yx8ddCzEplLgCICalUOdE5sb5kV1rZsICJhQCNfwZnvsciDMIwaxdUYQFasLbmVVSHMl1eEeHd6yuBJU1MIGGxqtbYdCehCCFoMJw/fYhoKS8gq/E46PFrg+D9BrIiKawCZDnDSZPEBXEU7dpYlykDeggEviegZ4u1/o9oYg8/NiNwCzE3+x3JvJFoMHxa71SOv9Ex1a74e3We3jS0+cs1+Fu8GMT+fuESefnTJ7wFBh3S/Q5m73h7PMjh/EMVDpVXac88amfzrhOohGYlc7cfaZLfOMZSLkqkNGVaAiXt3A54XZsNYXAmEBCyG2mnXB5OxBQPnRrTCDlyF474GApfSBgrFtjAjX9Bz5k4yqJR0AK2n4yeowJZNQ6F7YNgehnINsQYXmjRYBnoGjxTX3rTKDUqzjaATKBosU39a0zgVKv4mgHyMFfwBf7Of/whLiMHxC9p6YywplCpMG0Ul7j5KiTyaz1lNctPUnnz3oQkLUWb95Gq48UhcSr5UqgOvC7pIQ6s6Lunv/Nnq9QyOdiz+RC/0n7gp6S/dJT29N0SsSEW8abqTh+ghfP1kddhrv+iOPMvWm6abjUiCke3HG8x6SQP0FZY3/KUu236/8RF2TEiWUxAzXCN4U41L0m/6fDmyXNPqE/yLbxbzR6HIceX1t5T20v3rLD+Hfqw3zTTqAKbJojs1/kj554SlLkXeRPs5+j+89ee+3GXOYgPpP70Wku8o5j6sBouiIZLfqEvdvZ6T3uJ8ouTF08e/I/a+vZ7Fto04pj2KafsLQu44e7u/OPxk0eIiIZ6AjU+iZ+pMxpqXvS9gmrI8Xd4MhA/g9J0lTTYB8YnKh+IlXDNkrNk6YZCFm/5OakkWc+U8Z2dz3vCLkdvwvtZGjcTEwLgchA3mFD8spjxfybINGeuBUfVv/pIJCUg37PNS0GJB3ZJv9OWGC32iESwZudik+Z9aswOO6OjBTzPw2iZMo59K+p6iOebMR7b8Qf2rLondcm+Y6uNJMUXJIZ+U4Ysx1WtJRYqhhE9rDrmq7C7DaipbiwZs29P/ML4q0jSurg9HRtp5ByMacf4dSL7QoiFaUTPgTl0z5ZGdlWX/KbbRWrsx8qr5NS9FmxxF8IZ5tnIBjNc1/zsyXRSEPjKErmRNlEgjr5KvgcDTty7ld+ZGn6ieicXVA5/L5Ht9UznYGstYHg4T3sR2FYSm8BeUhhYXmIC7Q091Tu473jlYdMtdjwEwmZqHs9TMZgK4E+6+nuMvb1DI1XDkLZ5wBQ6HtUdFrFkfL9wXL1eyYKoLIdne5L+Ctwrh7TfsMobyWBsAw+YLopijxGo7BzjgC0KO2+HGyCk0RUE+WQxxz1DpvUSUpZGwn0IS2DTQBsJK+UDXunPQ+IajoTff5F/jiEm2yPgOH1Yh2BTP0nlEENMUAvhAeZXkuYUV4xsYloFx92Hc2QVj22EajSsyavfd8WrXAw88S1iZmTjnPW5CoDz3Osu5DOLgLBADaxfW5ms7/A6xxbEiwyrD3V+WPdKaURlKaEVXeJWUUg5ein1Lt1BZSIfc8Jq779JrfyIHmFVWkDbSLQrCNvvKP7Nkvh0uwT5YpLV5QCLoXRXpU5UhktEHSFiKqcPQSS4pKu4/CW3ZGoPEba+10ju7o+w8xpzW2G1hAIQera+Yw9r7M/IbNP68XvoSs5dWcBnFHTHqtum1GVs4ZAjieXOrv1JUawO/qiAsxvu0gNuEW3LuTXHqtum1GVs4ZA8JFo3y8KQ3RTVIAFaNdEJu2xBpAnlKrWEIiOGuuOOJFZ1Ayyf2G1yQTSVbZuuQ7X1QK14TxM5qMtlyMd7Zcl7qFaMwNpnF9vYHkjk0nqBbxZ3fBYz3XZBorrzUBIRRJ8PwsOP5t1tGRb4XqRHL+OQifWzEC63txWSpYowArapm7oK06yan/ugsoUtL41BBLiptanaWxg9WRQUCKqry0X4p26I5Ih9GatIZCnHBNQtQzu0NFcvEFtmVzhab0sbZZ/we6sIRDihg1AVUn05OrLJE3GGi+NrCEQHIm9ulBJ5VDcc6IeR+HCW91H2ZOgyhoCYXP0fl3860okbUe7cl9P13u68kMp2mPVbTOqctYQCN7lPmT/0jo71cwW9m5UoJm3q87oBsKRIxQbx8bHg8xlCqeGNQTCcFflVtYe0R02MnU8r1s24nK4yE3SsR2t52Y2Y3xnl1bDERWyiUACs9BOXRxunV3Xj2DUbddHuTGK8dGth8WC9hh124yynFUEMg0Scz2Hki7E6dWtuJ58UVeBzQD8Tbrlk1DOMgIJo8As2ELICCbbdx7sdo3WcQSp2LTHtHSdwEC4JeW2jUBIutpIiqD9NDKWKTGmXSGsgkodQkYy7RhuSjEjhaIc01Y91hEIZOjDvfVG03x3T/5ZaEXfDxNUhSDs6EBB23Cm7qavXseZen1XRVARw6pvH4EwcsTLvGwCAC2hkbV1RztmIswih0YHuoZM5CP3BJbubT89ayLj3cpaSSDyk5TGK7tNACASkWJhE/0gIsN6BgTdNlIsaBvNLfnvyVX3JTKKUgNgKwlE48L1BS+Q3aAxxtuKkE2EldGGEJf4cHyLE9l6/esg6HlTeZDRvoCsIdbZPq1xWksgDGDd1HTt96YKo/K0OhstFnbAwUcJwP16rOEeUG8o4Tw4Vux6Sjdicr689ALMzTmn8bvQ8xX5wcVPHeM32E8nUdXBAbwnS+XqRyPFrqN++mgmyvwOhZpiCdSvpIckm7KVZPP/mmxc2uKpS1ieXwjjxh/kZiRb7tt+ZE9KHZtzJLYwJH/LNpMlsw74WOn1Sun0eErVKaDfzwyzWD+l8dr3lVSv6MjSzjKmORLTQCDClzy+36BPUzvB9tsXnVJFpteLqJ+4L4ApgWy2gebrr5B11Fl8iihlbqIfpAfeCPKQ3ZM48vgBLi0EwgparEf21Q8oC6sfINpRZ2ii9gT6oZnHILqyHZL57yM1BGpCQCl3z8Gw3ucfkvBr0mqrVK79EvswJ9C6VkxT+FJE02LaCEQoZTEbDSPJ5at+/ERhw0w77NNXa28hJNdaX89imKSRQI3x0hIfy+SPTT3WYRGIyDtYruzFVQaf0v5dWO0mrZ3UEqgJ9Dr4bsr4pP3ddAM2iKKeLtf6ibwIDqMogNTYOwthkoqVwFLKpr0z+HQuDk1UL0gpXwzjpp07+6QZZ+pq7VuNaw+EImfksniWBYG+1CQ+JYgn6rt10446h9npzOzn+ff83uhM9o2nOrZIT27HjLMNn01rtyT8sj0tjkS/46d6MyDSBRDqMj45k5TIypEe0qusmGqdZaeTEpT1g44c0wFHz1FrAdxG2Dab0raqMnUkLq8ZaGGarWoG6yOYHTntUUYpMg1duuK8UYOCqlvGIgiG4P4gfE1X3bQb0enSVgJHwwRKoFJsEokJZJO2EigrEyiBSrFJJCaQTdpKoKxMoAQqJS6RKOLStG8/BNLOtGUqDJePFwG4M6InEPwkxp3ECwv3rotAW2YgT7bxhKfuyLlcKAhgcjA+vWv8CYObP2nZv0IBjxsRddcVxufajAk0smv1RwDbmKmsoGQjgNlnzCSTSGs0xgSiijhMF3fenWRrwz7pKsLJGB/JpmH6ItBY8d7L2FR8xj6cWOIFEKhjRtijm0X/zvq+CESNjBULx/HXMKvEbgTw6Trg50x/a9TG8UB3wkVxv4iR+S1+z6EhdnFpBvFNe44V84EWRb5noBZWNBNRggE2rO1hD2UTwaU0G4KSh0YceAaaD1vp1LUHcKdFv4M8ORCSbpxJdUC5LZRpJoWYpDBemZGvm2SNtWWMLCcjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAoyAHgL/BX/5/WkcCsxxAAAAAElFTkSuQmCC"),
            		(int) Dimensions.dpToPx(activity, 40), (int) Dimensions.dpToPx(activity, 40)),
                            null, null, null);
            // Replacing the listener means this one runs only once. Later clicks take a new
            // screenshot instead of removing again.
            screenshotButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    callbacks.takeScreenshot();
                }
            });

            // The record button is appended at the end of the form, right after the divider below
            // the relabeled button, and is followed by its own divider.
            if (allowRecording) {
                Button recordVideo = new Button(activity);
                recordVideo.setText(LocalizedStrings.getString(activity, StringKeys.TAKE_SCREEN_RECORDING, translator.translate("Take a screen recording")));
                recordVideo.setBackgroundColor(Color.TRANSPARENT);
                recordVideo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                recordVideo.setCompoundDrawablePadding((int) Dimensions.dpToPx(activity, 20));
                recordVideo.setPadding((int) Dimensions.dpToPx(activity, 20), (int) Dimensions.dpToPx(activity, 20), 0, (int) Dimensions.dpToPx(activity, 20));
                // Same encoded icon as FeedbackView.ICON_PNG_2, so this button matches the one
                // built when no screenshot was present.
                recordVideo.setCompoundDrawablesWithIntrinsicBounds(Images.toDrawable(feedbackView.getResources(), Images.decodeBase64(feedbackView.getResources(), "iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAACXBIWXMAAAsSAAALEgHS3X78AAAEXklEQVR4Xu2cvU5UQRiGZ1YSGw3YGEsKSwsLL8BSEy2MRunEwkhIjBpvgEug8afczvUnsZDGihsgkcLCwgtAGyESwxbseCiMiUY5u+f7Zt5hn01oyMw37zzvw2EplhB4QQACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAgfIEonWElfU083Xr++0U00Iz+2zzNW99xhGbtxlC2kgxvnl+a/Z9bXczFWj51e6ZMNp/l0K4UBsIhbwNt36vN7z/9ObpXYU8bTL02ixquyaNRi+Qpy2tv9c1P82LKR1/PfmE/DvNBFoabN9rHsUX81/hiJ2YwqWll9vXPW+1PNh5YDXfTKAY4g2rUNM+J6a46MXgQJ7mt8Sq1XwzgZpAvO+xaiWEc3ajfk+yludgsqVAcx6XntKZ5n+5eshjLdCUdq1/bS95EEi/+84JPeVBoM71aA/wlgeBtPvvlC6HPAjUqSLdzbnkQSBdByZOllMeBJq4Js2NueVBIE0PJkpVQh4EmqgqvU2l5EEgPRfGTlRSHgQauy6tDaXlQSAtH8ZKoyAPAo1Vmc5iFXkQSMeJ1kmU5EGg1rVpLFSTB4E0vGiVQlEeBGpVXflFqvIgUHk3Dk2gLA8CHVpf2QXq8iBQWT/+e3oN8iCQsECWH73xvKblpzI8czJblAACiRZTSywEqqUp0ZwIJFpMLbEQqJamRHMikGgxtcRCoFqaEs2JQKLF1BILgWppSjQnAokWU0ssBKqlKdGcCCRaTC2xEKiWpkRzIpBoMbXEQqBamhLNiUCixdQSC4FqaUo0JwKJFtPEMvtn4J5XRCBPuh1mP1uYfVSDRAjUoWTvrTVIhEDeFnScry4RAnUsOMd2ZYkQKIcBBmeoSoRABuXmGqEoEQLlat/oHDWJEMio2JxjlCRCoJzNG56lIhECGZaae5SCRAiUu3Xj80pLhEDGhZYYV1IiBCrRuMOZpSRCIIcyS40sIREClWrb6dzcEiGQU5Elx+aUCIFKNu14di6JEMixxNKjc0iEQKVbdj7fWyIEci5QYbynRAik0PAfGWIIn6xjeUlkKdBn60tP67yUwobH3T0kshMohYHHpadxZgxpzeve1hI1T0ub18O33+aGw96HZtq8zcSpnbLWlHy1ltubPYFWr53a3h/Fy83FN2u5vGDOzdg7dlcw1z8jmT2Bfp2wsp5mvmztPA4hXgkxnG++f6ImIGWypo8p9vp7P04+6d+Je2UycCoEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCol8BP1KXcmOE9mckAAAAASUVORK5CYII="),
                        (int) Dimensions.dpToPx(activity, 40), (int) Dimensions.dpToPx(activity, 40)), null, null, null);
                recordVideo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        callbacks.startScreenRecording();
                    }
                });
                formLayout.addView(recordVideo);
                FeedbackView.addDivider(activity, formLayout);
            }
        } finally {
            callbacks.onScreenshotRemoved();
        }
    }
}
