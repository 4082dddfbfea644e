package com.quaravio.youkami;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

/**
 * Marks every day of the selected range with the range background; RangeSelectedDecorator2 and 3
 * then mark its first and last day. The list is kept by reference, not copied.
 */
class RangeSelectedDecorator implements DayViewDecorator {

    Drawable drawable;
    List<CalendarDay> dates;

    public RangeSelectedDecorator(Context context, List<CalendarDay> dates) {
        drawable = context.getDrawable(R.drawable.view_calendar_background);
        this.dates = dates;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(drawable);
    }
}
