/* A small working replacement of EasyLUT (hu.don.easylut), which no registry serves: it reads a
 * colour lookup table from a square bitmap and maps every pixel of a picture through it. */
package hu.don.easylut;

import android.graphics.Bitmap;

import hu.don.easylut.filter.Filter;

public class EasyLUT {

    public static LutBuilder fromBitmap() {
        return new LutBuilder();
    }

    public static class LutBuilder {
        private Bitmap lut;

        public LutBuilder withBitmap(Bitmap lut) {
            this.lut = lut;
            return this;
        }

        public Filter createFilter() {
            return new Filter(lut);
        }
    }
}
