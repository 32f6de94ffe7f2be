package com.obrevik.imp.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/**
 * Colours for icons and the dark gradients under the titles of image rows.
 */
public class ImageHelper {

    private static final int CLEAR = 0x00000000;
    private static final int SHADE = 0xB0000000;

    /**
     * Tints a copy of the drawable, so other users of the same resource keep their colour.
     */
    public static Drawable setColorOnDrawable(Drawable drawable, int color) {
        Drawable tinted = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * A gradient that darkens the lower half of the image, under a title and a subtitle.
     */
    public static void setGradientOnDrawable(ImageView imageView, Context context) {
        imageView.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{CLEAR, CLEAR, SHADE}));
    }

    /**
     * A gradient that darkens only the bottom third, under a one-line title.
     */
    public static void setGradientOnDrawableOneRow(ImageView imageView, Context context) {
        imageView.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{CLEAR, CLEAR, CLEAR, SHADE}));
    }
}
