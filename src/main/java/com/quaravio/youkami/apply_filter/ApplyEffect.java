/*
 * Produces film-style edits of photo bitmaps: a colour lookup filter, burn and texture overlays, a
 * red and cyan channel split, a stamped current date, a vignette and random grain. The constructor
 * stores the film code, resets the selection indexes, asks FilmCommon for the film's filter,
 * texture and burn lists, and sets recipe flags. overlayImages draws a random burn or texture
 * through getBurn or getTexture, which record the chosen index. A later "sb" or "st" call then
 * reuses that same image. Each drawing method paints onto a newly created bitmap of the source's
 * size, so effects can be chained by feeding one method's result into the next.
 */
package com.quaravio.youkami.apply_filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.quaravio.youkami.R;

import hu.don.easylut.EasyLUT;
import hu.don.easylut.filter.Filter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ApplyEffect {

    private final FilmCommon filmCommonRe;
    private final Activity mActivity;
    private static final String TAG = "ApplyEffet";
    private final String currentFilm;

    public ApplyEffect(Activity activity, String film) {
        mActivity = activity;
        filmCommonRe = new FilmCommon(activity);
        Point point = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(point);

        // Starting at 0 means getSelectBurn and getSelectTexture return the first list item if no
        // random pick has happened yet.
        curFilterIdx = 0;
        curBurnIdx = 0;
        curTextureIdx = 0;

        currentFilm = film;

        Log.d("ApplyClass", "currentFilm " + film);

        makeFilterList(film);
        Log.d("effect", effectItems.toString());

        makeTextureList(film);
        Log.d("texture", textureList.toString());

        makeBurnList(film);
        Log.d("burn", burnList.toString());

        makeFilmRecipe(film);
    }

    /**
     * Set by makeFilmRecipe from the film code.
     */
    private boolean isBurn, isBurnUseFilm, isVignette, isGraphic, isGrain, isTexture;
    private int curFilterIdx, curBurnIdx, curTextureIdx;
    private ArrayList<Bitmap> textureList, burnList;
    private List<FilterSelection> effectItems = new LinkedList<>();

    public void makeFilterList(String film) {
        effectItems.clear();

        // The cleared list is replaced by the list FilmCommon returns, so effectItems always
        // reflects the latest film passed in.
        effectItems = filmCommonRe.makeFilterList(film);
    }

    public void makeTextureList(String film) {
        textureList = filmCommonRe.makeTextureList(film);

    }

    public void makeBurnList(String film) {
        burnList = filmCommonRe.makeBurnList(film);

    }

    public void makeFilmRecipe(String film) {

        // Every call first turns off burn, burn-with-film, vignette, graphic and grain. "P2" then
        // turns on texture, vignette and graphic.
        isBurnUseFilm = false;
        isBurn = false;
        isVignette = false;
        isGraphic = false;
        isGrain = false;

        if (film.equals("P2")) {
            isTexture = true;
            isVignette = true;
            isGraphic = true;
        }
    }

    // 원본 사진에 필름별 LUT 필터를 적용한 비트맵을 반환
    public Bitmap ApplyFilter(Bitmap originBitmap) {

        // lut_youka is the default. "Y" and any code not listed use it, and only "A" switches to
        // lut_analog.
        Drawable draw = mActivity.getResources().getDrawable(R.drawable.lut_youka);
        switch (currentFilm) {
            case "Y":
                draw = mActivity.getResources().getDrawable(R.drawable.lut_youka);
                break;
            case "A":
                draw = mActivity.getResources().getDrawable(R.drawable.lut_analog);
                break;
        }

        // EasyLUT builds the colour mapping from the LUT image. The cast expects the drawable
        // resource to be a plain bitmap.
        Filter filter = EasyLUT.fromBitmap()
                .withBitmap(((BitmapDrawable) draw).getBitmap())
                .createFilter();

        // If applying the filter throws, the stack trace is printed and the input bitmap is
        // returned unchanged.
        try {
            originBitmap = filter.apply(originBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originBitmap;
    }

    //============ Texture Over===================================================================================

    // 비트맵과 타입 문자열을 인자로 받아 번/텍스처를 덧씌운 Bitmap 을 반환
    public Bitmap overlayImages(Bitmap sourceBitmap, String type) {

        Log.d("OVERLAY", "type" + type);

        // type must be one of "b", "t", "sb" or "st". "b" and "t" pick a new random image, while
        // "sb" and "st" reuse the last picked index.
        Bitmap overlayBitmap = null;
        switch (type) {
            case "b":
                overlayBitmap = getBurn();
                break;
            case "t":
                overlayBitmap = getTexture();
                break;
            case "sb":
                overlayBitmap = getSelectBurn();
                break;
            case "st":
                overlayBitmap = getSelectTexture();
                break;
        }

        float width, height;
        width = sourceBitmap.getWidth();
        height = sourceBitmap.getHeight();

        Bitmap finalBitmap = Bitmap.createBitmap((int) width, (int) height, sourceBitmap.getConfig());
        Canvas canvas = new Canvas(finalBitmap);

        Paint filmPaint = new Paint();
        // SCREEN onto the fresh transparent canvas gives result = source + 0 − source×0, so this
        // step just copies the source pixels.
        filmPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        canvas.drawBitmap(sourceBitmap, new Matrix(), filmPaint);

        Paint effectPaint = new Paint();
        if (type.equals("sb") || type.equals("b")) {

            // For films M4 and H1, each burn is drawn with one of five random blend setups. Alpha
            // 60 is about 24% of 255 and alpha 130 about 51%.
            if (currentFilm.equals("M4") || currentFilm.equals("H1")) {
                // 랜덤 블렌딩 방식의 개수
                int range = 5;

                Random rn = new Random();
                // nextInt(5) yields 0–4, so each of the five explicit branches is taken with equal
                // chance.
                int rIdx = rn.nextInt(range);
                Log.d("rIdx", rIdx + " // ");

                if (rIdx == 0) {
                    effectPaint.setAlpha(60);
                    effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                } else if (rIdx == 1) {
                    effectPaint.setAlpha(60);
                    effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                } else if (rIdx == 2) {
                    effectPaint.setAlpha(130);
                    effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                } else if (rIdx == 3) {
                    effectPaint.setAlpha(130);
                    effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                } else if (rIdx == 4) {
                    effectPaint.setAlpha(130);
                    effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                } else {
                    effectPaint.setAlpha(130);
                    effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                }

                // The overlay is stretched to exactly the source width and height, ignoring its
                // own aspect ratio.
                canvas.drawBitmap(Bitmap.createScaledBitmap(overlayBitmap,
                        (int) width, (int) height, true), 0, 0, effectPaint);
            }

            else {

                // Burns for every other film use a fixed SCREEN blend at alpha 130.
                effectPaint.setAlpha(130);
                effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                canvas.drawBitmap(Bitmap.createScaledBitmap(overlayBitmap,
                        (int) width, (int) height, true), 0, 0, effectPaint);
            }
        }
        else {

            // Textures ("t" and "st") always use SCREEN at alpha 130, whatever the film.
            effectPaint.setAlpha(130);
            effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            canvas.drawBitmap(Bitmap.createScaledBitmap(overlayBitmap,
                    (int) width, (int) height, true), 0, 0, effectPaint);
        }

        return finalBitmap;
    }

    //===============================Anaglyph Over===================================================================================
    public Bitmap maskAnaglyph(Bitmap sourceBitmap, int bitmapMarginVal) {

        float width, height;
        width = sourceBitmap.getWidth();
        height = sourceBitmap.getHeight();

        int w = (int) width;
        int h = (int) height;
        int margin = bitmapMarginVal;
        Bitmap finalBitmap = Bitmap.createBitmap(w, h, sourceBitmap.getConfig());
        Canvas canvas = new Canvas(finalBitmap);

        Paint redPaint = new Paint();
        // LightingColorFilter multiplies each pixel by RED, keeping only the red channel, and adds
        // 1. The cyan filter below keeps green and blue the same way.
        ColorFilter redCF = new LightingColorFilter(Color.RED, 1);
        redPaint.setColorFilter(redCF);
        redPaint.setAlpha(100); // 1/2 보다 조금 연하게
        redPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // Both copies are stretched margin pixels wider than the source. With w=1000 and
        // margin=20, each is 1020 wide; red is drawn at x=0 and cyan at x=-20, so the two channels
        // sit 20 pixels apart.
        canvas.drawBitmap(Bitmap.createScaledBitmap(sourceBitmap, w + margin, h, true), 0, 0, redPaint);

        Paint bluePaint = new Paint();
        ColorFilter blueCF = new LightingColorFilter(Color.CYAN, 1);
        bluePaint.setColorFilter(blueCF);
        bluePaint.setAlpha(100); // 1/2 보다 조금 연하게
        bluePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        canvas.drawBitmap(Bitmap.createScaledBitmap(sourceBitmap, w + margin, h, true), -margin, 0, bluePaint);

        Paint filmPaint = new Paint();
        // The original is screened over the split channels at alpha 220, about 86%, so the colour
        // fringes stay visible but faint.
        filmPaint.setAlpha(220);
        filmPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        canvas.drawBitmap(sourceBitmap, new Matrix(), filmPaint);

        return finalBitmap;
    }

    //===============================Text Over===================================================================================
    public Bitmap maskDate(Bitmap sourceBitmap) {

        // Stamps the device's current date, not the diary's chosen cDate, in the yy MM dd pattern
        // with wide gaps, in the DS-Digi asset font.
        Context cContext = mActivity.getBaseContext();

        float width, height;
        width = sourceBitmap.getWidth();
        height = sourceBitmap.getHeight();

        Typeface type = Typeface.createFromAsset(cContext.getAssets(), "fonts/ds-digi.ttf");

        long now = System.currentTimeMillis();
        Date date = new Date(now);

        SimpleDateFormat sdfNow = new SimpleDateFormat("yy    MM    dd", Locale.KOREA);

        String date_text = "'" + sdfNow.format(date);

        Bitmap finalBitmap = Bitmap.createBitmap((int) width, (int) height, sourceBitmap.getConfig());
        Canvas canvas = new Canvas(finalBitmap);

        Paint filmPaint = new Paint();
        filmPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        canvas.drawBitmap(sourceBitmap, new Matrix(), filmPaint);
        //================Canvas글씨 작성=====================================================
        Paint mPtTime = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPtTime.setColor(Color.parseColor("#e6ba75"));  //rgb
        mPtTime.setAlpha(50);  //0~255, after setColor, which sets the alpha too
        mPtTime.setShadowLayer(3f, 0f, 0f, Color.parseColor("#d47726"));
        mPtTime.setTypeface(type);

        // 너비 375 기준 크기를 비트맵 너비에 맞춰 조정
        float font_date_size = 13;
        // Sizes are designed for a 375-unit-wide reference. A 1500-pixel-wide bitmap scales
        // everything by 4, giving font size 52, right margin 100 and bottom margin 72.
        font_date_size *= (width / 375);
        mPtTime.setTextSize(font_date_size);

        Rect bounds = new Rect();
        mPtTime.getTextBounds(date_text, 0, date_text.length(), bounds);
        float bounds_width = bounds.width();

        float title_right_margin = 25;
        title_right_margin *= (width / 375);
        bounds_width += title_right_margin;

        // For landscape images, the text's right edge sits the scaled right margin in from the
        // edge. Its baseline is placed text height plus bottom margin above the bottom.
        if (width > height) {
            float bounds_height = bounds.height();
            float title_bottom_margin = 18;
            title_bottom_margin *= (width / 375);
            bounds_height += title_bottom_margin;
            canvas.drawText(date_text, (width) - bounds_width, (height) - bounds_height, mPtTime);
        } else {
            float bounds_height = bounds.height();
            float title_bottom_margin = 18;
            title_bottom_margin *= (width / 375);
            bounds_height += title_bottom_margin;


            // For portrait or square images, the canvas is rotated 90 degrees about a point
            // derived from the text box. The draw position is computed in the rotated coordinates,
            // and save and restore keep the rotation from leaking into later drawing.
            float rotationDegrees = 90;
            float px = (width - bounds_width) / 2;
            float py = (height - bounds_height) / 2;
            canvas.save();
            canvas.rotate(rotationDegrees, px, py);
            canvas.drawText(date_text, height / 2 + (px - bounds_width), width / 2 - (title_bottom_margin * 2) + (py - bounds_height), mPtTime);
            canvas.restore();

            Log.d("rotate x  : ", Float.toString((px - bounds_width)));
            Log.d("rotate y  : ", Float.toString((py - bounds_height)));

        }

        return finalBitmap;
    }

    //===============================LOAD a random texture image========================================================================
    public Bitmap getTexture() {
        Random rn = new Random();
        int range = textureList.size();
        // The chosen index is stored so getSelectTexture can return the same image later. An empty
        // texture list makes nextInt(0) throw IllegalArgumentException.
        int rIdx = rn.nextInt(range);
        curTextureIdx = rIdx;

        return textureList.get(rIdx);
    }
    public Bitmap getSelectTexture() {
        return textureList.get(curTextureIdx);
    }

    //===============================LOAD a random burn image========================================================================
    public Bitmap getBurn() {
        Random rn = new Random();
        int range = burnList.size();
        // Same as the texture pick: the index is kept for getSelectBurn, and an empty burn list
        // throws from nextInt.
        int rIdx = rn.nextInt(range);
        curBurnIdx = rIdx;

        return burnList.get(rIdx);
    }
    public Bitmap getSelectBurn() {
        return burnList.get(curBurnIdx);
    }

    //======================================================================================================================
    public Bitmap resizeBitmap(Bitmap source, int maxResolution) {
        // Scales the longer side down to maxResolution and keeps the aspect ratio. For example,
        // 4000×3000 with a max of 2000 gives rate 0.5 and a 2000×1500 result. Images already
        // within the limit keep their size, and square images go through the height branch.
        int width = source.getWidth();
        int height = source.getHeight();
        int newWidth = width;
        int newHeight = height;
        float rate = 0.0f;
        if (width > height) {
            if (maxResolution < width) {
                rate = maxResolution / (float) width;
                newHeight = (int) (height * rate);
                newWidth = maxResolution;
            }
        } else {
            if (maxResolution < height) {
                rate = maxResolution / (float) height;
                newWidth = (int) (width * rate);
                newHeight = maxResolution;
            }
        }

        return Bitmap.createScaledBitmap(
                source, newWidth, newHeight, true);
    }

    /**
     * Add a vignette to a bitmap
     */
    public Bitmap vignette(Bitmap bm, int p) {

        // The output is always ARGB_8888, whatever config the input bitmap uses.
        Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawBitmap(bm, 0, 0, new Paint());

        // 긴 변 기준으로 p 만큼 줄인 비네팅 반지름
        int radius;
        // sizeToCrop is 2% of the longer side, and the radius shrinks by sizeToCrop×p/3 using
        // integer division. For a height of 3000 and p=30: sizeToCrop=60 and radius=3000−600=2400.
        // A larger p gives darker edges, and p=150 reaches radius 0, which RadialGradient rejects.
        if (bm.getWidth() < bm.getHeight()) {
            int sizeToCrop = ((bm.getHeight() * 2) / 100);
            radius = (bm.getHeight()) - ((sizeToCrop * p) / 3);
        } else {
            int sizeToCrop = ((bm.getWidth() * 2) / 100);
            radius = (bm.getWidth()) - ((sizeToCrop * p) / 3);
        }

        Rect bitmapRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        RectF vignetteBitmap = new RectF(bitmapRect);

        // 중심은 투명, 테두리로 갈수록 검정
        int[] colors = {Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK};

        // The centre stays clear out to 10% of the radius, then fades to black at the radius.
        // CLAMP keeps everything beyond the radius fully black.
        float[] positions = {0, 0.1f, 1};

        RadialGradient gradient = new RadialGradient(bitmapRect.centerX(), bitmapRect.centerY(),
                radius, colors, positions, Shader.TileMode.CLAMP);

        Paint paint = new Paint();
        paint.setShader(gradient);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(255);

        // The gradient is drawn over the whole image rectangle with the default source-over blend,
        // darkening the copied photo toward the edges.
        canvas.drawRect(vignetteBitmap, paint);

        return output;
    }

    //===============================Grain Over===================================================================================
    public static Bitmap fleaEffect(Bitmap bitmap, int min_gray)
    {
        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();

        Bitmap bmpFlea = Bitmap.createBitmap(width, height, bitmap.getConfig());

        int[] pix = new int[width * height];
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);

        int gray;

        Random random = new Random();
        int index = 0;
        for(int y = 0; y < height; ++y)
        {
            for(int x = 0; x < width; ++x)
            {
                // nextInt(101) yields 0–100, so a pixel is grained with chance (101−min_gray)/101.
                // min_gray 90 touches about 11% of pixels, 0 or below touches every pixel, and
                // above 100 touches none.
                if(random.nextInt(100 + 1) >= min_gray )
                {
                    index = y * width + x;
                    gray = random.nextInt(22);
                    // OR-ing only sets bits, so a channel can only stay the same or grow. For
                    // example, 0x10|0x05 = 0x15, but 0x0F|0x05 stays 0x0F. Color.rgb also carries
                    // full alpha, so every touched pixel becomes opaque.
                    pix[index] = pix[index] | Color.rgb(gray,gray,gray);
                }
            }
        }

        // The noisy pixels go into a separate bitmap of the source's config.
        bmpFlea.setPixels(pix, 0, width, 0, 0, width, height);

        return bmpFlea;
    }
}
