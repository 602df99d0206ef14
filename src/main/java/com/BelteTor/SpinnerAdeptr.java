/*
 * Wraps a string list for a Spinner with the platform's stock collapsed and drop-down row layouts.
 */
package com.BelteTor;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A spinner adapter over plain strings.
 */
public class SpinnerAdeptr extends ArrayAdapter<String> {

    public SpinnerAdeptr(Context context, List<String> items) {
        // ArrayAdapter works on the given list itself.
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
