/*
 * Colors the day labels that fall in the month currently shown by the calendar, leaving days from
 * adjacent months that the view also draws untouched by it.
 */
package com.quaravio.youkami;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

class ChoosableDecorator implements DayViewDecorator {

    CalendarDay today;
    MaterialCalendarView calendarView;

    public ChoosableDecorator(MaterialCalendarView calendarView) {
        today = CalendarDay.today();
        this.calendarView = calendarView;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Read on each call rather than stored, so it follows navigation; only the month is
        // compared, not the year.
        int curM = calendarView.getCurrentDate().getMonth();
        return day.getMonth() == curM;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.parseColor("#595853")));
    }
}
