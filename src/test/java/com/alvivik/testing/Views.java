package com.alvivik.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What a view tree shows. */
public final class Views {

    private Views() {
    }

    /** True when v or a view inside it is a TextView whose whole text is text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
