/*
 * Picks out the last day of a selected range for the calendar view. Only that day's cell gets the
 * last-day background, which is loaded once from resources when the decorator is built.
 */
package com.quaravio.youkami;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

class RangeSelectedDecorator3 implements DayViewDecorator {

    Drawable drawable;
    List<CalendarDay> dates;

    public RangeSelectedDecorator3(Context context, List<CalendarDay> dates) {
        drawable = context.getDrawable(R.drawable.view_calendar_background_last);
        this.dates = dates;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Index size - 1 is the final element. For a one-day list this is the same day the
        // first-day decorator matches, and an empty list makes get throw.
        return day.equals(dates.get(dates.size() - 1));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(drawable);
    }
}
