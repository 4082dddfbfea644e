package com.quaravio.youkami;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Greys out the days of the current month that come after today
 */
class OverTodayDecorator implements DayViewDecorator {

    CalendarDay today = CalendarDay.today();

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        boolean isDecorate = false;

        // The days of today's month and year after today. today is fixed at construction and does
        // not move at midnight.
        if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth() && day.getDay() > today.getDay() ){
            isDecorate = true;
        }
        return isDecorate;
    }

    @Override
    public void decorate(DayViewFacade view) {

        //Give the day text a grey color to make the ones in the future look "unavailable"

        view.addSpan(new ForegroundColorSpan(Color.parseColor("#b8b8b8")));

    }
}
