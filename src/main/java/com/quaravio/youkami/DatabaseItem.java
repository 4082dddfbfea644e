/*
 * Holds one record as twelve string fields, package-private so classes in this package read them
 * directly.
 */
package com.quaravio.youkami;

public class DatabaseItem {
    String title;
    String detail;
    String date;
    String who;
    String when;
    String where;
    String with;
    String what;
    String how;
    String align;
    String image;
    String d_num;

    /**
     * Copies each argument into the field of the same name; nothing is checked, so nulls are
     * stored as given.
     */
    public DatabaseItem(String title, String detail, String date, String who, String when, String where, String with,
                        String what, String how, String align, String image, String d_num){
        this.title = title;
        this.detail = detail;
        this.date = date;
        this.who = who;
        this.when = when;
        this.where = where;
        this.with = with;
        this.what = what;
        this.how = how;
        this.align = align;
        this.image = image;
        this.d_num = d_num;
    }
}
