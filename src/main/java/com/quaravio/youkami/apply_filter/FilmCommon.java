package com.quaravio.youkami.apply_filter;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The effect, texture and burn lists of each film. The app's films "Y" and "A" are the LUT alone,
 * so their lists are empty and ApplyEffect uses only ApplyFilter for them.
 */
public class FilmCommon {

    public FilmCommon(Activity activity) {
    }

    public List<FilterSelection> makeFilterList(String film) {
        return new LinkedList<>();
    }

    public ArrayList<Bitmap> makeTextureList(String film) {
        return new ArrayList<>();
    }

    public ArrayList<Bitmap> makeBurnList(String film) {
        return new ArrayList<>();
    }
}
