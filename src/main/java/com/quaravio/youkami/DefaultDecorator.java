/*
 * Calendar decorator that styles every day with bold text and, on newer Android versions, a font
 * loaded from the app's assets.
 */
package com.quaravio.youkami;

import android.graphics.Typeface;
import android.os.Build;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

class DefaultDecorator implements DayViewDecorator {

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.0f));
        // Only above API 28; the font is read through the static
        // CalendarActivity.calendarActivity, which must be set before any day is decorated.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            view.addSpan(new TypefaceSpan(Typeface.createFromAsset(CalendarActivity.calendarActivity.getAssets(), "font/avenir_next_regular.otf")));
        }
    }
}
