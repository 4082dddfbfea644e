/* A small working replacement of EasyLUT (hu.don.easylut), which no registry serves: it reads a
 * colour lookup table from a square bitmap and maps every pixel of a picture through it. */
package hu.don.easylut.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The table is the square layout: N levels a channel in an image N * sqrt(N) pixels wide, made of
 * N tiles of N x N pixels, row by row. Blue picks the tile, red the column in it and green the row
 * (512 x 512 for 64 levels).
 */
public class Filter {
    private final int[] table;
    private final int width;
    private final int levels;
    private final int tilesPerRow;

    public Filter(Bitmap lut) {
        width = lut.getWidth();
        levels = (int) Math.round(Math.cbrt((double) width * width));
        tilesPerRow = width / levels;
        table = new int[width * lut.getHeight()];
        lut.getPixels(table, 0, width, 0, 0, width, lut.getHeight());
    }

    public Bitmap apply(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = level(Color.red(p));
            int g = level(Color.green(p));
            int b = level(Color.blue(p));
            int x = (b % tilesPerRow) * levels + r;
            int y = (b / tilesPerRow) * levels + g;
            pixels[i] = (p & 0xff000000) | (table[y * width + x] & 0x00ffffff);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private int level(int value) {
        return Math.round(value * (levels - 1) / 255f);
    }
}
