package com.jalralor.quanmi.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class QuanMiUtils {

    /**
     * Position chosen in the plaza type dropdown.
     */
    public static int selectedTypeItem = 0;

    public static CharSequence getColorString(String text, int color) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Length used by the text limits: an ASCII character counts half, any other one, and the
     * sum is rounded.
     */
    public static int calculateLength(CharSequence text) {
        double length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 0.5 : 1;
        }
        return (int) Math.round(length);
    }
}
