/*
 * Picks out the first day of a selected range for the calendar view. Only that day's cell gets the
 * first-day background, which is loaded once from resources when the decorator is built.
 */
package com.quaravio.youkami;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

class RangeSelectedDecorator2 implements DayViewDecorator {

    Drawable drawable;
    List<CalendarDay> dates;

    public RangeSelectedDecorator2(Context context, List<CalendarDay> dates) {
        drawable = context.getDrawable(R.drawable.view_calendar_background_first);
        this.dates = dates;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Compares against element 0, so the list must hold at least one day whenever the calendar
        // checks days.
        return day.equals(dates.get(0));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(drawable);
    }
}
