/*
 * Turns image data into bitmaps and drawables: one method decodes base64 text, the other wraps a
 * bitmap in a drawable of a chosen size.
 */
package com.lanviza.common.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

public final class Images {

    private Images() {
    }

    /**
     * Decodes base64-encoded image data, such as a PNG, into a bitmap.
     */
    public static Bitmap decodeBase64(Resources resources, String base64) {
        // Base64.decode throws IllegalArgumentException on malformed text. decodeByteArray returns
        // null when the bytes are not an image it can decode, and callers then receive that null.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Wraps bitmap in a drawable whose intrinsic size is width x height pixels, whatever the
     * bitmap's own size and density.
     */
    public static Drawable toDrawable(Resources resources, Bitmap bitmap, final int width, final int height) {
        // An anonymous subclass overrides only the intrinsic size. A view that sizes itself by
        // intrinsic dimensions therefore shows a 100 x 100 bitmap at, say, 48 x 48 pixels.
        return new BitmapDrawable(resources, bitmap) {
            @Override
            public int getIntrinsicWidth() {
                return width;
            }

            @Override
            public int getIntrinsicHeight() {
                return height;
            }
        };
    }
}
