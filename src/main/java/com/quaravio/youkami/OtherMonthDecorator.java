/*
 * Calendar decorator that greys the day text of every cell whose month differs from the month of
 * the page MaterialCalendarView currently shows, reading that page again on each shouldDecorate
 * call.
 */
package com.quaravio.youkami;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * Greys out the days that do not belong to the month currently shown in the calendar
 */
class OtherMonthDecorator implements DayViewDecorator {

    CalendarDay today = CalendarDay.today();
    MaterialCalendarView calendarView;

    public OtherMonthDecorator(MaterialCalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        boolean shouldDecorate = false;
        // Only months are compared, not years. Example: with March shown, the trailing April days
        // are greyed.
        int month = calendarView.getCurrentDate().getMonth();

        if( day.getMonth() != month) shouldDecorate = true;

        return shouldDecorate;
    }

    @Override
    public void decorate(DayViewFacade view) {

            view.addSpan(new ForegroundColorSpan(Color.parseColor("#b8b8b8")));

    }
}
