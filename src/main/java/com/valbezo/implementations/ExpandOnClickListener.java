package com.valbezo.implementations;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the clicked view's width to MATCH_PARENT in its layout params and lays it out again.
 */
public class ExpandOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(params);
    }
}
