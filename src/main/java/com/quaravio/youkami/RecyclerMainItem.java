package com.quaravio.youkami;

/**
 * One row of the main list: the day header (MMdd and weekday, or "" below a day's first row) and
 * the tag summary shown as the row title.
 */
public class RecyclerMainItem {
    String date;
    String title;

    public RecyclerMainItem(String date, String title) {
        this.date = date;
        this.title = title;
    }
}
