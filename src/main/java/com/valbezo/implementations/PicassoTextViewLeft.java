/*
 * A TextView that acts as a Picasso load target. When a bitmap arrives, it becomes the view's left
 * compound drawable at its intrinsic size, and the top, right and bottom drawables are set to
 * null. Loads that are starting or have failed leave the view unchanged, so a failed logo simply
 * shows no image.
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

public class PicassoTextViewLeft extends TextView implements Target {
    public PicassoTextViewLeft(Context context) {
        super(context);
    }

    public PicassoTextViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicassoTextViewLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Wrapping the bitmap with the view's resources sets the drawable's density to match the
        // screen.
        Drawable d = new BitmapDrawable(getResources(), bitmap);

        setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }
}
