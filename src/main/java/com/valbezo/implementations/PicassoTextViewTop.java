/*
 * A TextView used as a Picasso target that puts the loaded bitmap above its text. It keeps
 * whatever drawable was already below the text, and clears the left and right drawables. Loads
 * that are starting or have failed leave the view unchanged.
 */
package com.valbezo.implementations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoTextViewTop extends TextView implements Target {

    public PicassoTextViewTop(Context context) {
        super(context);
    }

    public PicassoTextViewTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicassoTextViewTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Drawable d = new BitmapDrawable(getResources(), bitmap);

        // Index 3 is the bottom drawable, since the array is ordered left, top, right, bottom. It
        // is read before the reset below so that it survives.
        Drawable d2 = getCompoundDrawables()[3];

        setCompoundDrawablesWithIntrinsicBounds(null, d, null, d2);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

}
