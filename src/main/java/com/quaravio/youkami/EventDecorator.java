/*
 * Calendar decorator that puts a colored dot under each day whose date, formatted as yyyyMMdd,
 * appears in the given list.
 */
package com.quaravio.youkami;

import android.graphics.Color;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

class EventDecorator implements DayViewDecorator {

    /**
     * The caller's list is kept by reference, so later changes to it affect which days match.
     */
    ArrayList<String> list;

    public EventDecorator(ArrayList<String> list) {
        this.list = list;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        Date date = day.getDate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US); // ASCII digits of the Gregorian calendar, as stored
        String dateS = simpleDateFormat.format(date);
        // Matching is exact string equality, so an entry with dashes or without zero-padded month
        // and day never matches.
        return list.contains(dateS);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(10, Color.parseColor("#aa4b49")));
    }
}
