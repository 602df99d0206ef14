package com.Utills;

import android.app.Dialog;
import android.content.Context;

import com.BelteTor.R;

/**
 * A spinner the user cannot cancel; it closes when the caller dismisses it.
 */
public class GoogleProgressDialog extends Dialog {

    public GoogleProgressDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        setContentView(R.layout.customdialodspinner);
        setCancelable(false);
    }
}
