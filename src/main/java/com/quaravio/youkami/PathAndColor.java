package com.quaravio.youkami;

import android.graphics.Path;

/***
 * Holds a Path together with the color it is drawn in
 */

class PathAndColor {

    Path path;
    int color;

    /**
     * Keeps the given Path reference itself, so later changes to p show here.
     */
    public PathAndColor(Path p, int c) {
        path = p;
        color = c;


    }
}
