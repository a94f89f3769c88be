/*
 * Claims binding for ProgressBar views so the adapter leaves them unbound; for any other view it
 * returns false and the adapter binds the column normally.
 */
package com.valbezo.implementations;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ProgressBar;

public class CustomViewBinder implements SimpleCursorAdapter.ViewBinder {
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        return view instanceof ProgressBar;
    }
}
