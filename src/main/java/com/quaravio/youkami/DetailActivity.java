/*
 * Shows one diary row, chosen by the d_num extra, as a date, body text, up to six '#' tags and an
 * optional picture. onCreate reads preferences and extras. InitTextView then loads the row,
 * SetTextLayout2 measures the tags and wraps them into rows kept in the line lists, and
 * ChangeAlign shifts those rows for the stored alignment. Buttons toggle the picture, delete the
 * row, save a JPEG of the content and go back; a double tap opens the editor, and a horizontal
 * fling swaps this screen for a neighbouring entry. After onStop, onStart runs Refresh, which
 * empties the row state first because each layout pass only appends.
 */
package com.quaravio.youkami;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GestureDetectorCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements both listener interfaces itself. The scroll view's touch listener passes events to
 * mDetector, which calls back into the gesture methods at the end of the class, where only onFling
 * acts.
 */
public class DetailActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {
    private GestureDetectorCompat mDetector;

    private static final String PREFERENCE_NAME = "YOUKA_PRFS";
    /**
     * Preferences behind this screen. hideImage, txtSize and checkBiometric are read from them,
     * and the editor's tag values and picture are written into them before the editor opens. The
     * field is static and reassigned by each onCreate.
     */
    private static SharedPreferences sp;
    /**
     * Requested from CheckPermissions, which asks for both entries together when either one is
     * missing.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
    private static final String TAG = DetailActivity.class.getSimpleName();

    /**
     * Opened in onCreate. SelectFromDB runs its query and TryDelete runs its DELETE through this
     * same handle.
     */
    private SQLiteDatabase database;
    private UseDatabase dHelper;

    public static Context detailActivity;

    /**
     * Columns of the loaded row, set by SelectFromDB. InitTextView prefixes each non-empty tag
     * with '#', so from then on the six tag fields hold display text, and GoToWriteDetail strips
     * that first character again. align is matched against "L", "C" and "R" by ChangeAlign. image
     * holds "null", a bundled file name or a file path.
     */
    private String detail, time, who, when, where, with, what, how, align, image;

    private ImageView imgView;
    private ScrollView scrollView;
    private TextView txtDate, txtDetail, txtWho, txtWhen, txtWhere, txtWith, txtWhat, txtHow, dummy;
    /**
     * Tag views whose value is non-empty, in who-to-how order. ShowTitleAnim fades them in one
     * after another, and Refresh replaces the list before reloading so tags are not added twice.
     */
    private ArrayList<TextView> list = new ArrayList<>();
    private ImageButton btnBack, btnHideImage, btnDelete, btnSave;

    /**
     * Each tag's LayoutParams object as the last SetTextLayout2 pass left it. SetTextRight gives
     * the views new params objects, so these fields keep the left-flow version, which ResetParams
     * puts back when the alignment is "L".
     */
    private static ConstraintLayout.LayoutParams whoParams;
    private static ConstraintLayout.LayoutParams whenParams;
    private static ConstraintLayout.LayoutParams whereParams;
    private static ConstraintLayout.LayoutParams withParams;
    private static ConstraintLayout.LayoutParams whatParams;
    private static ConstraintLayout.LayoutParams howParams;

    /**
     * Row keys of the shown, previous and next entry. An empty neighbour key makes onFling close
     * the screen without opening another entry in that direction.
     */
    private String d_num = "", before_d_num = "", after_d_num = "";

    /**
     * nowWidth is the pixel width used so far on the tag row being filled, and width is the row
     * limit (screen width minus 80dp). imgHeight starts at 90dp and gains the picture's measured
     * height once it is laid out. It is how far txtDetail is pushed down while the picture shows.
     */
    private int nowWidth = 0, width = 0, paddingTop = 70, imgHeight;

    // Tag views grouped by the visual line they were wrapped onto
    private ArrayList<TextView>[] line = new ArrayList[6];
    private ArrayList<TextView> line1 = new ArrayList<>();
    private ArrayList<TextView> line2 = new ArrayList<>();
    private ArrayList<TextView> line3 = new ArrayList<>();
    private ArrayList<TextView> line4 = new ArrayList<>();
    private ArrayList<TextView> line5 = new ArrayList<>();
    private ArrayList<TextView> line6 = new ArrayList<>();
    /**
     * Index into line of the row being filled; each wrap of a non-empty tag raises it by one. At
     * most five tags can wrap, so one pass keeps it within 0 to 5, provided ClearArrays reset it
     * first.
     */
    private int lineNum = 0;

    /**
     * whereToBottom counts wraps. whereToBottomS names the tag that the latest wrapped tag hangs
     * below. A tag that then fits on the same row copies that anchor, so its top lines up with the
     * first tag of the row.
     */
    private int whereToBottom = 0;
    private String whereToBottomS = "";

    /**
     * Time in milliseconds of the last unpaired tap on txtDetail, compared by DoubleClicked.
     */
    private long lastClick = 0;
    /**
     * wasStop is set by onStop and makes onStart rebuild the screen. hideImage mirrors the stored
     * preference. isOnCreate turns true after the first layout pass, so every later pass runs
     * ChangeAlign before placing the tags again.
     */
    private boolean wasStop = false, hideImage = false, isOnCreate = false;

    /**
     * Fling thresholds used by onFling: more than 100 px of horizontal travel and more than 200 px
     * per second of horizontal speed.
     */
    float SWIPE_MIN_DISTANCE = 100, SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * The six row lists must sit in the array because ChangeAlign walks line, not the six fields.
     * ClearArrays redoes this wiring with fresh lists.
     */
    public DetailActivity() {
        line[0] = line1;
        line[1] = line2;
        line[2] = line3;
        line[3] = line4;
        line[4] = line5;
        line[5] = line6;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        scrollView = findViewById(R.id.scrollView);
        // Touches on the scroll view reach mDetector through onTouch, so a fling is detected
        // anywhere over the content.
        scrollView.setOnTouchListener(this);
        mDetector = new GestureDetectorCompat(this, this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Other classes reach this instance through the static field, which holds the most
        // recently created detail screen until it is destroyed.
        detailActivity = this;

        // Must be set before InitTextView, whose SetTextSize reads txtSize from it.
        sp = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        dHelper = new UseDatabase(this);
        database = dHelper.getReadableDatabase();

        // 90dp converted to pixels, for example 270 px at density 3. The posted task below adds
        // the picture's laid-out height to it.
        imgHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
        hideImage = sp.getBoolean("hideImage", false);
        Intent intent = getIntent();
        // Reads the three row keys set by whoever started this screen, including onFling below
        // when it opens a neighbouring entry.
        if (intent != null) {
            d_num = intent.getStringExtra("d_num");
            before_d_num = intent.getStringExtra("before_d_num");
            after_d_num = intent.getStringExtra("after_d_num");
        }

        // InitTextView loads the row and lays out the tags. InitButton only wires listeners, and
        // the btnHideImage it binds is used by the posted task, which runs after both calls.
        InitTextView();
        InitButton();

        imgView = findViewById(R.id.imgView);
        // Stays invisible until the posted task, run after layout, chooses between GONE and a
        // fade-in.
        imgView.setVisibility(View.INVISIBLE);
        // post defers the task until the view has been laid out, so getHeight returns its real
        // height rather than 0.
        imgView.post(new Runnable() {
            @Override
            public void run() {
                // Example: 270 px from onCreate plus a 600 px picture gives imgHeight 870 px.
                imgHeight += imgView.getHeight();
                Log.d(TAG, "imgHeight : " + imgHeight);
                if (hideImage) {
                    imgView.setVisibility(View.GONE);
                    btnHideImage.setRotation(90);
                } else {
                    // Pushes the body text down by imgHeight so it sits under the picture. Hiding
                    // the picture later slides the text back to a translation of 0.
                    txtDetail.setTranslationY(imgHeight);
                    imgView.setVisibility(View.VISIBLE);
                    AlphaAnimation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(600);
                    imgView.startAnimation(animation);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points here. A newer detail screen
        // started by a fling therefore keeps its own reference even if this one is destroyed
        // later.
        if (detailActivity == this) detailActivity = null;
    }

    /**
     * Binds the text views. When a row key exists, it fills them from the database and then lays
     * out the tags, animates them and loads the picture, in that order.
     */
    private void InitTextView() {
        dummy = findViewById(R.id.dummy);
        txtDate = findViewById(R.id.txtDate);
        txtDetail = findViewById(R.id.txtDetail);
        txtDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoubleClicked();
            }
        });
        txtWho = findViewById(R.id.txtWho);
        txtWhen = findViewById(R.id.txtWhen);
        txtWhere = findViewById(R.id.txtWhere);
        txtWith = findViewById(R.id.txtWith);
        txtWhat = findViewById(R.id.txtWhat);
        txtHow = findViewById(R.id.txtHow);

        SetTextSize();

        // With an empty key nothing is loaded, and the views keep what the layout gave them.
        if (!d_num.equals("")) {
            SelectFromDB();
            // time needs at least eight characters. The first eight are split 4-2-2 and joined
            // with dots, so "YYYYMMDD…" shows as "YYYY.MM.DD".
            String day = time.substring(0, 4) + "." + time.substring(4, 6) + "." + time.substring(6, 8);
            txtDate.setText(day);
            txtDetail.setText(detail);
            // dummy gets the same text and, through SetTextSize, the same size as txtDetail.
            // ChangeImgState keeps it INVISIBLE while the picture shows and sets it GONE after the
            // picture is hidden.
            dummy.setText(detail);
            // A non-empty tag gains a leading '#' and joins list. For an empty tag, the next tag's
            // left margin is set to 0, so no margin gap appears beside the empty view.
            who = who.equals("") ? "" : ("#" + who);
            if (!who.equals("")) {
                list.add(txtWho);
            } else {
                ConstraintLayout.LayoutParams whenParams = (ConstraintLayout.LayoutParams) txtWhen.getLayoutParams();
                whenParams.leftMargin = 0;
            }
            when = when.equals("") ? "" : ("#" + when);
            if (!when.equals("")) {
                list.add(txtWhen);
            } else {
                ConstraintLayout.LayoutParams whereParams = (ConstraintLayout.LayoutParams) txtWhere.getLayoutParams();
                whereParams.leftMargin = 0;
            }
            where = where.equals("") ? "" : ("#" + where);
            if (!where.equals("")) {
                list.add(txtWhere);
            } else {
                ConstraintLayout.LayoutParams withParams = (ConstraintLayout.LayoutParams) txtWith.getLayoutParams();
                withParams.leftMargin = 0;
            }
            with = with.equals("") ? "" : ("#" + with);
            if (!with.equals("")) {
                list.add(txtWith);
            } else {
                ConstraintLayout.LayoutParams whatParams = (ConstraintLayout.LayoutParams) txtWhat.getLayoutParams();
                whatParams.leftMargin = 0;
            }
            what = what.equals("") ? "" : ("#" + what);
            if (!what.equals("")) {
                list.add(txtWhat);
            } else {
                ConstraintLayout.LayoutParams howParams = (ConstraintLayout.LayoutParams) txtHow.getLayoutParams();
                howParams.leftMargin = 0;
            }
            how = how.equals("") ? "" : ("#" + how);
            if (!how.equals("")) {
                list.add(txtHow);
            }
            txtWho.setText(who);
            txtWhen.setText(when);
            txtWhere.setText(where);
            txtWith.setText(with);
            txtWhat.setText(what);
            txtHow.setText(how);
            // The layout pass must follow setText, since it measures each tag's text width.
            SetTextLayout2();
            ShowTitleAnim();
            InitImage();
        }
    }

    /**
     * Wraps tags the same way as SetTextLayout2, but with a 30dp indent and no top margin. A tag
     * that fits on the current row takes its anchor from the wrap count instead of from the name
     * of the last anchor.
     */
    private void SetTextLayout() {
        if (isOnCreate) {
            ChangeAlign();
        }
        isOnCreate = true;
        width = getResources().getDisplayMetrics().widthPixels;
        int padL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        width -= padL;

        txtWho.measure(0, 0);
        int w = txtWho.getMeasuredWidth();
        nowWidth += w;
        Log.d(TAG, "width - 60dp : " + width);
        Log.d(TAG, "nowWidth : " + nowWidth);
        if (!who.equals("")) line[lineNum].add(txtWho);
        whoParams = (ConstraintLayout.LayoutParams) txtWho.getLayoutParams();

        txtWhen.measure(0, 0);
        w = txtWhen.getMeasuredWidth();
        if ((nowWidth + w) > width) {
            ConstraintLayout.LayoutParams whenParams = (ConstraintLayout.LayoutParams) txtWhen.getLayoutParams();
            whenParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            whenParams.topToBottom = R.id.txtWho;

            whenParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

            nowWidth = w;
            if (!when.equals("")) line[++lineNum].add(txtWhen);
            Log.d(TAG, "nowWidth Reset : " + nowWidth);
            whereToBottom++;
        } else {
            nowWidth += w;
            if (!when.equals("")) line[lineNum].add(txtWhen);
            Log.d(TAG, "nowWidth : " + nowWidth);
        }
        Log.d(TAG, "whereToBottom : " + whereToBottom);
        whenParams = (ConstraintLayout.LayoutParams) txtWhen.getLayoutParams();
        txtWhere.measure(0, 0);
        w = txtWhere.getMeasuredWidth();
        if ((nowWidth + w) > width) {
            ConstraintLayout.LayoutParams whereParams = (ConstraintLayout.LayoutParams) txtWhere.getLayoutParams();
            whereParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            whereParams.topToBottom = R.id.txtWhen;

            whereParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

            nowWidth = w;
            Log.d(TAG, "nowWidth Reset : " + nowWidth);
            if (!where.equals("")) line[++lineNum].add(txtWhere);
            whereToBottom++;
        } else {
            nowWidth += w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!where.equals("")) line[lineNum].add(txtWhere);
            ConstraintLayout.LayoutParams whereParams = (ConstraintLayout.LayoutParams) txtWhere.getLayoutParams();
            // In this variant the count chooses the anchor: after one wrap a fitting tag hangs
            // under txtWho, and after two wraps under txtWhen.
            switch (whereToBottom) {
                case 1: whereParams.topToBottom = R.id.txtWho; break;
                case 2: whereParams.topToBottom = R.id.txtWhen; break;
            }
        }
        Log.d(TAG, "whereToBottom : " + whereToBottom);
        whereParams = (ConstraintLayout.LayoutParams) txtWhere.getLayoutParams();
        txtWith.measure(0, 0);
        w = txtWith.getMeasuredWidth();
        if ((nowWidth + w) > width) {
            ConstraintLayout.LayoutParams withParams = (ConstraintLayout.LayoutParams) txtWith.getLayoutParams();
            withParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            withParams.topToBottom = R.id.txtWhere;

            withParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

            nowWidth = w;
            Log.d(TAG, "nowWidth Reset : " + nowWidth);
            if (!with.equals("")) line[++lineNum].add(txtWith);

            whereToBottom++;
        } else {
            nowWidth += w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!with.equals("")) line[lineNum].add(txtWith);
            ConstraintLayout.LayoutParams withParams = (ConstraintLayout.LayoutParams) txtWith.getLayoutParams();
            switch (whereToBottom) {
                case 1: withParams.topToBottom = R.id.txtWho; break;
                case 2: withParams.topToBottom = R.id.txtWhen; break;
                case 3: withParams.topToBottom = R.id.txtWhere; break;
            }
        }
        Log.d(TAG, "whereToBottom : " + whereToBottom);
        withParams = (ConstraintLayout.LayoutParams) txtWith.getLayoutParams();
        txtWhat.measure(0, 0);
        w = txtWhat.getMeasuredWidth();
        if ((nowWidth + w) > width) {
            ConstraintLayout.LayoutParams whatParams = (ConstraintLayout.LayoutParams) txtWhat.getLayoutParams();
            whatParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            whatParams.topToBottom = R.id.txtWith;

            whatParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

            nowWidth = w;
            Log.d(TAG, "nowWidth Reset : " + nowWidth);
            if (!what.equals("")) line[++lineNum].add(txtWhat);

            whereToBottom++;
        } else {
            nowWidth += w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!what.equals("")) line[lineNum].add(txtWhat);
            ConstraintLayout.LayoutParams whatParams = (ConstraintLayout.LayoutParams) txtWhat.getLayoutParams();
            switch (whereToBottom) {
                case 1: whatParams.topToBottom = R.id.txtWho; break;
                case 2: whatParams.topToBottom = R.id.txtWhen; break;
                case 3: whatParams.topToBottom = R.id.txtWhere; break;
                case 4: whatParams.topToBottom = R.id.txtWith; break;
            }
        }
        Log.d(TAG, "whereToBottom : " + whereToBottom);
        whatParams = (ConstraintLayout.LayoutParams) txtWhat.getLayoutParams();
        txtHow.measure(0, 0);
        w = txtHow.getMeasuredWidth();
        if ((nowWidth + w) > width) {
            ConstraintLayout.LayoutParams howParams = (ConstraintLayout.LayoutParams) txtHow.getLayoutParams();
            howParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            howParams.topToBottom = R.id.txtWhat;

            howParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

            nowWidth = w;
            Log.d(TAG, "nowWidth Reset : " + nowWidth);
            if (!how.equals("")) line[++lineNum].add(txtHow);

            whereToBottom++;
        } else {
            nowWidth += w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!how.equals("")) line[lineNum].add(txtHow);
            ConstraintLayout.LayoutParams howParams = (ConstraintLayout.LayoutParams) txtHow.getLayoutParams();
            switch (whereToBottom) {
                case 1: howParams.topToBottom = R.id.txtWho; break;
                case 2: howParams.topToBottom = R.id.txtWhen; break;
                case 3: howParams.topToBottom = R.id.txtWhere; break;
                case 4: howParams.topToBottom = R.id.txtWith; break;
                case 5: howParams.topToBottom = R.id.txtWhat; break;
            }
        }
        Log.d(TAG, "whereToBottom : " + whereToBottom);
        howParams = (ConstraintLayout.LayoutParams) txtHow.getLayoutParams();
        ChangeAlign();
    }

    // Wraps the tag views onto new lines whenever they would overflow the screen width
    private void SetTextLayout2() {
        // On later passes, which follow Refresh, ChangeAlign runs first. The row lists are empty
        // by then, so for "L" and "R" it only zeroes the tags' X translation, and "L" also
        // reapplies the params saved by the previous pass.
        if (isOnCreate) {
            ChangeAlign();
        }
        isOnCreate = true;
        // Available row width is the screen width in pixels less 80dp. Example at 1080 px and
        // density 3: 1080 − 240 = 840.
        width = getResources().getDisplayMetrics().widthPixels;
        int padL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        width -= padL;
        // padRL is the 25dp left indent of a wrapped row, and padT is its 4dp top gap.
        int padRL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        int padT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        // measure(0, 0) asks for the unspecified size, so getMeasuredWidth gives the text's
        // natural width. Empty tags are measured and counted as well, but only non-empty ones are
        // put into a row list.
        txtWho.measure(0, 0);
        int w = txtWho.getMeasuredWidth();
        nowWidth += w;
        Log.d(TAG, "width - 60dp : " + width);
        Log.d(TAG, "nowWidth : " + nowWidth);
        // A non-empty who tag opens row 0.
        if (!who.equals("")) line[lineNum].add(txtWho);
        whoParams = (ConstraintLayout.LayoutParams) txtWho.getLayoutParams();

        txtWhen.measure(0, 0);
        w = txtWhen.getMeasuredWidth();
        // Worked case with width 840: who at 300 and when at 350 give 650, so when stays on row 0.
        // where at 250 would make 900 > 840, so it wraps below txtWhen, nowWidth restarts at 250
        // and whereToBottomS becomes "when".
        if ((nowWidth + w) > width) {
            ConstraintLayout.LayoutParams whenParams = (ConstraintLayout.LayoutParams) txtWhen.getLayoutParams();
            // A wrap re-anchors the tag to the parent's left edge under the preceding tag, whether
            // or not that preceding tag is empty.
            whenParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            whenParams.topToBottom = R.id.txtWho;
            whenParams.topMargin = padT;
            whenParams.leftMargin = padRL;

            nowWidth = w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!when.equals("")) line[++lineNum].add(txtWhen);
            whereToBottom++;
            whereToBottomS = "who";
        } else {
            nowWidth += w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!when.equals("")) line[lineNum].add(txtWhen);
        }
        // Saves the params object now on txtWhen into the static field for ResetParams. The local
        // variable of the same name above exists only inside the branch.
        whenParams = (ConstraintLayout.LayoutParams) txtWhen.getLayoutParams();
        Log.d(TAG, "whereBottomS : " + whereToBottomS);
        txtWhere.measure(0, 0);
        w = txtWhere.getMeasuredWidth();
        if ((nowWidth + w) > width) {
            ConstraintLayout.LayoutParams whereParams = (ConstraintLayout.LayoutParams) txtWhere.getLayoutParams();
            whereParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            whereParams.topToBottom = R.id.txtWhen;
            whereParams.topMargin = padT;
            whereParams.leftMargin = padRL;

            nowWidth = w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!where.equals("")) line[++lineNum].add(txtWhere);

            whereToBottom++;
            whereToBottomS = "when";
        } else {
            nowWidth += w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!where.equals("")) line[lineNum].add(txtWhere);
            ConstraintLayout.LayoutParams whereParams = (ConstraintLayout.LayoutParams) txtWhere.getLayoutParams();
            // A tag that fits copies the current row's anchor. While whereToBottomS is still ""
            // (no wrap yet), no case matches and the tag keeps the constraints it already has.
            switch(whereToBottomS) {
                case "who": whereParams.topToBottom = R.id.txtWho; break;
                case "when": whereParams.topToBottom = R.id.txtWhen; break;
                case "where": whereParams.topToBottom = R.id.txtWhere; break;
                case "with": whereParams.topToBottom = R.id.txtWith; break;
                case "what": whereParams.topToBottom = R.id.txtWhat; break;
            }
        }
        whereParams = (ConstraintLayout.LayoutParams) txtWhere.getLayoutParams();
        Log.d(TAG, "whereBottomS : " + whereToBottomS);
        txtWith.measure(0, 0);
        w = txtWith.getMeasuredWidth();
        if ((nowWidth + w) > width) {
            ConstraintLayout.LayoutParams withParams = (ConstraintLayout.LayoutParams) txtWith.getLayoutParams();
            withParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            withParams.topToBottom = R.id.txtWhere;
            withParams.topMargin = padT;
            withParams.leftMargin = padRL;

            nowWidth = w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!with.equals("")) line[++lineNum].add(txtWith);

            whereToBottom++;
            whereToBottomS = "where";
        } else {
            nowWidth += w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!with.equals("")) line[lineNum].add(txtWith);
            ConstraintLayout.LayoutParams withParams = (ConstraintLayout.LayoutParams) txtWith.getLayoutParams();
            switch(whereToBottomS) {
                case "who": withParams.topToBottom = R.id.txtWho; break;
                case "when": withParams.topToBottom = R.id.txtWhen; break;
                case "where": withParams.topToBottom = R.id.txtWhere; break;
                case "with": withParams.topToBottom = R.id.txtWith; break;
                case "what": withParams.topToBottom = R.id.txtWhat; break;
            }
        }
        withParams = (ConstraintLayout.LayoutParams) txtWith.getLayoutParams();
        Log.d(TAG, "whereBottomS : " + whereToBottomS);
        txtWhat.measure(0, 0);
        w = txtWhat.getMeasuredWidth();
        if ((nowWidth + w) > width) {
            ConstraintLayout.LayoutParams whatParams = (ConstraintLayout.LayoutParams) txtWhat.getLayoutParams();
            whatParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            whatParams.topToBottom = R.id.txtWith;
            whatParams.topMargin = padT;
            whatParams.leftMargin = padRL;

            nowWidth = w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!what.equals("")) line[++lineNum].add(txtWhat);

            whereToBottom++;
            whereToBottomS = "with";
        } else {
            nowWidth += w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!what.equals("")) line[lineNum].add(txtWhat);
            ConstraintLayout.LayoutParams whatParams = (ConstraintLayout.LayoutParams) txtWhat.getLayoutParams();
            switch(whereToBottomS) {
                case "who": whatParams.topToBottom = R.id.txtWho; break;
                case "when": whatParams.topToBottom = R.id.txtWhen; break;
                case "where": whatParams.topToBottom = R.id.txtWhere; break;
                case "with": whatParams.topToBottom = R.id.txtWith; break;
                case "what": whatParams.topToBottom = R.id.txtWhat; break;
            }
        }
        whatParams = (ConstraintLayout.LayoutParams) txtWhat.getLayoutParams();
        Log.d(TAG, "whereBottomS : " + whereToBottomS);
        txtHow.measure(0, 0);
        w = txtHow.getMeasuredWidth();
        if ((nowWidth + w) > width) {
            ConstraintLayout.LayoutParams howParams = (ConstraintLayout.LayoutParams) txtHow.getLayoutParams();
            howParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            howParams.topToBottom = R.id.txtWhat;
            howParams.topMargin = padT;
            howParams.leftMargin = padRL;

            nowWidth = w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            // The last tag records no wrap state, because nothing after it reads that state.
            if (!how.equals("")) line[++lineNum].add(txtHow);
        } else {
            nowWidth += w;
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!how.equals("")) line[lineNum].add(txtHow);
            ConstraintLayout.LayoutParams howParams = (ConstraintLayout.LayoutParams) txtHow.getLayoutParams();
            switch(whereToBottomS) {
                case "who": howParams.topToBottom = R.id.txtWho; break;
                case "when": howParams.topToBottom = R.id.txtWhen; break;
                case "where": howParams.topToBottom = R.id.txtWhere; break;
                case "with": howParams.topToBottom = R.id.txtWith; break;
                case "what": howParams.topToBottom = R.id.txtWhat; break;
            }
        }
        howParams = (ConstraintLayout.LayoutParams) txtHow.getLayoutParams();
        Log.d(TAG, "whereBottomS : " + whereToBottomS);
        // Alignment is applied after all six tags are placed, because centring and right-anchoring
        // use the finished row lists and measured widths.
        ChangeAlign();
    }

    /**
     * Any align value other than "L", "C" or "R" matches no case and leaves the tags as they were
     * laid out.
     */
    private void ChangeAlign() {
        switch(align) {
            case "L":
                // "L" clears the offsets left by centring and puts back the left-flow params that
                // SetTextRight may have replaced.
                txtWho.setTranslationX(0);
                txtWhen.setTranslationX(0);
                txtWhere.setTranslationX(0);
                txtWith.setTranslationX(0);
                txtWhat.setTranslationX(0);
                txtHow.setTranslationX(0);
                ResetParams();
                txtDetail.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                txtDetail.setGravity(Gravity.START);
                txtDate.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                txtDate.setGravity(Gravity.START);
                break;

            case "C":
                // Each row is shifted as a block, and rows keep their vertical wrap anchors.
                for (ArrayList<TextView> textLine : line) {
                    MoveToCenter(textLine);
                }
                txtDetail.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                txtDetail.setGravity(Gravity.CENTER);
                txtDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                txtDate.setGravity(Gravity.CENTER);
                break;

            case "R":
                // Offsets are cleared first so that an earlier centring shift does not add to the
                // right anchoring.
                txtWho.setTranslationX(0);
                txtWhen.setTranslationX(0);
                txtWhere.setTranslationX(0);
                txtWith.setTranslationX(0);
                txtWhat.setTranslationX(0);
                txtHow.setTranslationX(0);
                for (ArrayList<TextView> textLine : line) {
                    SetTextRight(textLine);
                }
                txtDetail.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                txtDetail.setGravity(Gravity.END);
                txtDate.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                txtDate.setGravity(Gravity.END);
                break;
        }
    }

    private void ResetParams() {
        txtWho.setLayoutParams(whoParams);
        txtWhen.setLayoutParams(whenParams);
        txtWhere.setLayoutParams(whereParams);
        txtWith.setLayoutParams(withParams);
        txtWhat.setLayoutParams(whatParams);
        txtHow.setLayoutParams(howParams);
    }

    /**
     * Centres one row by translating every view in it by the same amount. Example: width 840, row
     * widths summing to 650 and padRL 75 give (840 − 650 + 75) / 2 = 132 px. It uses the widths
     * from the last measure(0, 0), so a layout pass must run first; an empty row is skipped.
     */
    private void MoveToCenter(ArrayList<TextView> centerList) {
        int padRL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        if (centerList.size() == 0)
            return;

        int w = 0;
        int span = 0;
        for (TextView centerText : centerList) {
            w += centerText.getMeasuredWidth();
            Log.d(TAG, "lineWidth : " + w);
        }
        span = (width - w + padRL) / 2;
        Log.d(TAG, "span : " + span);
        for (TextView centerText : centerList) {
            centerText.setTranslationX(span);
        }
    }

    /**
     * Rebuilds one row anchored from the right. The first view sits 25dp from the parent's right
     * edge, and each later view is pinned 5dp to the left of the view before it, so the row's
     * order reverses on screen: [who, when] shows when left of who. Each new params object copies
     * the old top anchor and top margin, so the row keeps its vertical place. An empty row matches
     * no case.
     */
    private void SetTextRight(ArrayList<TextView> centerList) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int padRL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics);
        int padT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
        // Only the single-view case uses this object; the other cases build their own.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        switch (centerList.size()) {
            case 1:
                Log.d(TAG, "SET TEXT RIGHT : 1////////////");
                ConstraintLayout.LayoutParams origin1 = (ConstraintLayout.LayoutParams) centerList.get(0).getLayoutParams();
                params.topMargin = origin1.topMargin;
                params.leftMargin = 0;
                params.rightMargin = padRL;
                params.topToBottom = origin1.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin1.topToBottom);
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                centerList.get(0).setLayoutParams(params);
                break;

            case 2:
                Log.d(TAG, "SET TEXT RIGHT : 2////////////");
                ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin1_0 = (ConstraintLayout.LayoutParams) centerList.get(0).getLayoutParams();
                params1.topMargin = origin1_0.topMargin;
                params1.leftMargin = 0;
                params1.rightMargin = padRL;
                params1.topToBottom = origin1_0.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin1_0.topToBottom);
                params1.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                centerList.get(0).setLayoutParams(params1);
                ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin1_1 = (ConstraintLayout.LayoutParams) centerList.get(1).getLayoutParams();
                params2.topMargin = origin1_1.topMargin;
                params2.leftMargin = 0;
                params2.rightMargin = padT;
                params2.topToBottom = origin1_1.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin1_1.topToBottom);
                // rightToLeft set to the previous view's id chains this view directly to the left
                // of that view.
                params2.rightToLeft = centerList.get(0).getId();
                centerList.get(1).setLayoutParams(params2);
                break;

            case 3:
                Log.d(TAG, "SET TEXT RIGHT : 3////////////");
                params1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin2_0 = (ConstraintLayout.LayoutParams) centerList.get(0).getLayoutParams();
                params1.topMargin = origin2_0.topMargin;
                params1.leftMargin = 0;
                params1.rightMargin = padRL;
                params1.topToBottom = origin2_0.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin2_0.topToBottom);
                params1.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                centerList.get(0).setLayoutParams(params1);
                params2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin2_1 = (ConstraintLayout.LayoutParams) centerList.get(1).getLayoutParams();
                params2.topMargin = origin2_1.topMargin;
                params2.leftMargin = 0;
                params2.rightMargin = padT;
                params2.topToBottom = origin2_1.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin2_1.topToBottom);
                params2.rightToLeft = centerList.get(0).getId();
                centerList.get(1).setLayoutParams(params2);
                ConstraintLayout.LayoutParams params3 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin2_2 = (ConstraintLayout.LayoutParams) centerList.get(2).getLayoutParams();
                params3.topMargin = origin2_2.topMargin;
                params3.leftMargin = 0;
                params3.rightMargin = padT;
                params3.topToBottom = origin2_2.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin2_2.topToBottom);
                params3.rightToLeft = centerList.get(1).getId();
                centerList.get(2).setLayoutParams(params3);
                break;

            case 4:
                Log.d(TAG, "SET TEXT RIGHT : 4////////////");
                params1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin3_0 = (ConstraintLayout.LayoutParams) centerList.get(0).getLayoutParams();
                params1.topMargin = origin3_0.topMargin;
                params1.leftMargin = 0;
                params1.rightMargin = padRL;
                params1.topToBottom = origin3_0.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin3_0.topToBottom);
                params1.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                centerList.get(0).setLayoutParams(params1);
                params2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin3_1 = (ConstraintLayout.LayoutParams) centerList.get(1).getLayoutParams();
                params2.topMargin = origin3_1.topMargin;
                params2.leftMargin = 0;
                params2.rightMargin = padT;
                params2.topToBottom = origin3_1.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin3_1.topToBottom);
                params2.rightToLeft = centerList.get(0).getId();
                centerList.get(1).setLayoutParams(params2);
                params3 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin3_2 = (ConstraintLayout.LayoutParams) centerList.get(2).getLayoutParams();
                params3.topMargin = origin3_2.topMargin;
                params3.leftMargin = 0;
                params3.rightMargin = padT;
                params3.topToBottom = origin3_2.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin3_2.topToBottom);
                params3.rightToLeft = centerList.get(1).getId();
                centerList.get(2).setLayoutParams(params3);
                ConstraintLayout.LayoutParams params4 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin3_3 = (ConstraintLayout.LayoutParams) centerList.get(3).getLayoutParams();
                params4.topMargin = origin3_3.topMargin;
                params4.leftMargin = 0;
                params4.rightMargin = padT;
                params4.topToBottom = origin3_3.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin3_3.topToBottom);
                params4.rightToLeft = centerList.get(2).getId();
                centerList.get(3).setLayoutParams(params4);
                break;

            case 5:
                Log.d(TAG, "SET TEXT RIGHT : 5////////////");
                params1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin4_0 = (ConstraintLayout.LayoutParams) centerList.get(0).getLayoutParams();
                params1.topMargin = origin4_0.topMargin;
                params1.leftMargin = 0;
                params1.rightMargin = padRL;
                params1.topToBottom = origin4_0.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin4_0.topToBottom);
                params1.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                centerList.get(0).setLayoutParams(params1);
                params2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin4_1 = (ConstraintLayout.LayoutParams) centerList.get(1).getLayoutParams();
                params2.topMargin = origin4_1.topMargin;
                params2.leftMargin = 0;
                params2.rightMargin = padT;
                params2.topToBottom = origin4_1.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin4_1.topToBottom);
                params2.rightToLeft = centerList.get(0).getId();
                centerList.get(1).setLayoutParams(params2);
                params3 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin4_2 = (ConstraintLayout.LayoutParams) centerList.get(2).getLayoutParams();
                params3.topMargin = origin4_2.topMargin;
                params3.leftMargin = 0;
                params3.rightMargin = padT;
                params3.topToBottom = origin4_2.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin4_2.topToBottom);
                params3.rightToLeft = centerList.get(1).getId();
                centerList.get(2).setLayoutParams(params3);
                params4 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin4_3 = (ConstraintLayout.LayoutParams) centerList.get(3).getLayoutParams();
                params4.topMargin = origin4_3.topMargin;
                params4.leftMargin = 0;
                params4.rightMargin = padT;
                params4.topToBottom = origin4_3.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin4_3.topToBottom);
                params4.rightToLeft = centerList.get(2).getId();
                centerList.get(3).setLayoutParams(params4);
                ConstraintLayout.LayoutParams params5 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin4_4 = (ConstraintLayout.LayoutParams) centerList.get(4).getLayoutParams();
                params5.topMargin = origin4_4.topMargin;
                params5.leftMargin = 0;
                params5.rightMargin = padT;
                params5.topToBottom = origin4_4.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin4_4.topToBottom);
                params5.rightToLeft = centerList.get(3).getId();
                centerList.get(4).setLayoutParams(params5);
                break;

            case 6:
                Log.d(TAG, "SET TEXT RIGHT : 6////////////");
                params1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin5_0 = (ConstraintLayout.LayoutParams) centerList.get(0).getLayoutParams();
                params1.topMargin = origin5_0.topMargin;
                params1.leftMargin = 0;
                params1.rightMargin = padRL;
                params1.topToBottom = origin5_0.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin5_0.topToBottom);
                params1.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                centerList.get(0).setLayoutParams(params1);
                params2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin5_1 = (ConstraintLayout.LayoutParams) centerList.get(1).getLayoutParams();
                params2.topMargin = origin5_1.topMargin;
                params2.leftMargin = 0;
                params2.rightMargin = padT;
                params2.topToBottom = origin5_1.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin5_1.topToBottom);
                params2.rightToLeft = centerList.get(0).getId();
                centerList.get(1).setLayoutParams(params2);
                params3 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin5_2 = (ConstraintLayout.LayoutParams) centerList.get(2).getLayoutParams();
                params3.topMargin = origin5_2.topMargin;
                params3.leftMargin = 0;
                params3.rightMargin = padT;
                params3.topToBottom = origin5_2.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin5_2.topToBottom);
                params3.rightToLeft = centerList.get(1).getId();
                centerList.get(2).setLayoutParams(params3);
                params4 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin5_3 = (ConstraintLayout.LayoutParams) centerList.get(3).getLayoutParams();
                params4.topMargin = origin5_3.topMargin;
                params4.leftMargin = 0;
                params4.rightMargin = padT;
                params4.topToBottom = origin5_3.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin5_3.topToBottom);
                params4.rightToLeft = centerList.get(2).getId();
                centerList.get(3).setLayoutParams(params4);
                params5 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin5_4 = (ConstraintLayout.LayoutParams) centerList.get(4).getLayoutParams();
                params5.topMargin = origin5_4.topMargin;
                params5.leftMargin = 0;
                params5.rightMargin = padT;
                params5.topToBottom = origin5_4.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin5_4.topToBottom);
                params5.rightToLeft = centerList.get(3).getId();
                centerList.get(4).setLayoutParams(params5);
                ConstraintLayout.LayoutParams params6 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ConstraintLayout.LayoutParams origin5_5 = (ConstraintLayout.LayoutParams) centerList.get(5).getLayoutParams();
                params6.topMargin = origin5_5.topMargin;
                params6.leftMargin = 0;
                params6.rightMargin = padT;
                params6.topToBottom = origin5_5.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + origin5_5.topToBottom);
                params6.rightToLeft = centerList.get(4).getId();
                centerList.get(5).setLayoutParams(params6);
                break;
        }
    }

    /**
     * Tags start INVISIBLE. A worker thread posts one fade-in per tag to the UI thread and sleeps
     * 200 ms between posts, so the waiting happens off the UI thread. Each fade waits 300 ms and
     * lasts 300 ms, so the third tag, posted at about 400 ms, is fully shown near 1000 ms.
     * Meanwhile txtDetail fades in after 200 ms over 600 ms, and the date fades in over 600 ms.
     */
    private void ShowTitleAnim() {
        for(TextView text : list)
            text.setVisibility(View.INVISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // t is final so each posted Runnable captures its own tag.
                for (final TextView t : list) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlphaAnimation animation = new AlphaAnimation(0, 1);
                            animation.setStartOffset(300);
                            animation.setDuration(300);
                            t.setVisibility(View.VISIBLE);
                            t.startAnimation(animation);
                        }
                    });
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setStartOffset(200);
        animation.setDuration(600);
        txtDetail.setVisibility(View.VISIBLE);
        txtDetail.startAnimation(animation);
        AlphaAnimation animationDate = new AlphaAnimation(0, 1);
        animationDate.setDuration(600);
        txtDate.startAnimation(animationDate);
    }

    private void InitButton() {
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnHideImage = findViewById(R.id.btnHideImage);
        btnHideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the stored value flipped, not the field. It is saved at once,
                // so the next detail screen starts in the same state. A rotation of 90 marks the
                // hidden state, as in onCreate.
                hideImage = !sp.getBoolean("hideImage", false);
                sp.edit().putBoolean("hideImage", hideImage).apply();
                if (hideImage) {
                    btnHideImage.setRotation(90);
                } else {
                    btnHideImage.setRotation(0);
                }
                ChangeImgState(hideImage);
            }
        });
        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogDelete();
            }
        });
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptureLayout();
            }
        });
    }

    /**
     * Hiding plays anim_hide_img on the picture and sets it GONE when that animation ends, while
     * the body text slides up. Showing makes the picture visible, plays anim_show_img and slides
     * the text back down under it. Both slides depend on imgHeight, so it must already hold the
     * laid-out height.
     */
    private void ChangeImgState(final boolean hideImage) {
        if (hideImage) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_hide_img);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imgView.clearAnimation();
                    imgView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            imgView.startAnimation(animation);
            // The animation's Y offset is added to translation 0, so the text starts drawn
            // imgHeight lower, where it stood before, and ends at 0.
            TranslateAnimation txtMove = new TranslateAnimation(0, 0, imgHeight, 0);
            txtMove.setDuration(350);
            txtMove.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dummy.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            txtDetail.setTranslationY(0);
            txtDetail.startAnimation(txtMove);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_show_img);
            animation.setDuration(350);
            imgView.setVisibility(View.VISIBLE);
            imgView.startAnimation(animation);
            // With imgHeight 870, the translation becomes 870 and the animation starts at −870, so
            // the first frame draws the text at 0 and the last at 870.
            TranslateAnimation txtMove = new TranslateAnimation(0, 0, -imgHeight, 0);
            txtMove.setDuration(300);
            txtDetail.setTranslationY(imgHeight);
            dummy.setVisibility(View.INVISIBLE);
            txtDetail.startAnimation(txtMove);
        }
    }

    /**
     * Asks for confirmation in Korean or English, following MainActivity.isKorean. Only the
     * positive button leads to TryDelete.
     */
    private void AlertDialogDelete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle("")
                .setMessage(MainActivity.isKorean ? "삭제 하시겠습니까?" : "Are you sure you want to delete?")
                .setPositiveButton(MainActivity.isKorean ? "확인" : "YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TryDelete();
                    }
                })
                .setNegativeButton(MainActivity.isKorean ? "취소" : "NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    /**
     * Deletes the row by its key, passing the key as a bound argument, then shows a toast and
     * closes the screen. With an empty key it shows the failure toast and the screen stays open.
     */
    private void TryDelete() {
        if (!d_num.equals("")) {
            database.execSQL("DELETE FROM diary WHERE d_num = ?", new Object[]{ d_num });
            Toast.makeText(this, "삭제 성공하였습니다.", Toast.LENGTH_SHORT).show();
            finish();
        } else
            Toast.makeText(this, "삭제 실패하였습니다.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The image column holds "null" for no picture, a bundled name shorter than 10 characters
     * ("yk1.png" to "yk20.png"), or a longer path decoded from disk. A short name that matches no
     * case leaves the view's current picture. "null" returns before the re-anchoring below; every
     * other value reaches it.
     */
    private void InitImage() {
        imgView = findViewById(R.id.imgView);
        if (image.equals("null")) {
            return;
        } else if (image.length() < 10) {
            switch(image) {
                case "yk1.png":
                    imgView.setImageResource(R.drawable.yk1);
                    break;
                case "yk2.png":
                    imgView.setImageResource(R.drawable.yk2);
                    break;
                case "yk3.png":
                    imgView.setImageResource(R.drawable.yk3);
                    break;
                case "yk4.png":
                    imgView.setImageResource(R.drawable.yk4);
                    break;
                case "yk5.png":
                    imgView.setImageResource(R.drawable.yk5);
                    break;
                case "yk6.png":
                    imgView.setImageResource(R.drawable.yk6);
                    break;
                case "yk7.png":
                    imgView.setImageResource(R.drawable.yk7);
                    break;
                case "yk8.png":
                    imgView.setImageResource(R.drawable.yk8);
                    break;
                case "yk9.png":
                    imgView.setImageResource(R.drawable.yk9);
                    break;
                case "yk10.png":
                    imgView.setImageResource(R.drawable.yk10);
                    break;
                case "yk11.png":
                    imgView.setImageResource(R.drawable.yk11);
                    break;
                case "yk12.png":
                    imgView.setImageResource(R.drawable.yk12);
                    break;
                case "yk13.png":
                    imgView.setImageResource(R.drawable.yk13);
                    break;
                case "yk14.png":
                    imgView.setImageResource(R.drawable.yk14);
                    break;
                case "yk15.png":
                    imgView.setImageResource(R.drawable.yk15);
                    break;
                case "yk16.png":
                    imgView.setImageResource(R.drawable.yk16);
                    break;
                case "yk17.png":
                    imgView.setImageResource(R.drawable.yk17);
                    break;
                case "yk18.png":
                    imgView.setImageResource(R.drawable.yk18);
                    break;
                case "yk19.png":
                    imgView.setImageResource(R.drawable.yk19);
                    break;
                case "yk20.png":
                    imgView.setImageResource(R.drawable.yk20);
                    break;
            }
        } else {
            // decodeFile returns null when the file cannot be decoded, and a null bitmap leaves
            // the view without a picture.
            imgView.setImageBitmap(BitmapFactory.decodeFile(image));
        }
        ConstraintLayout.LayoutParams imgParams = (ConstraintLayout.LayoutParams) imgView.getLayoutParams();
        ConstraintLayout.LayoutParams txtParams = (ConstraintLayout.LayoutParams) txtDetail.getLayoutParams();
        // imgView and txtDetail get a top-to-bottom anchor on the tag just before the first empty
        // one among with, what and how, or on txtHow when all are filled. The layout hangs both by
        // their top on the bottom barrier of all tags, which ConstraintLayout applies in place of
        // that anchor, so they start below the last row of tags however the tags wrap.
        if (where.equals("")) {
            // An empty where keeps the current anchors, even when later tags are filled.
            return;
        } else if (with.equals("")) {
            imgParams.topToBottom = R.id.txtWhere;
            txtParams.topToBottom = R.id.txtWhere;
        } else if (what.equals("")) {
            imgParams.topToBottom = R.id.txtWith;
            txtParams.topToBottom = R.id.txtWith;
        } else if (how.equals("")) {
            imgParams.topToBottom = R.id.txtWhat;
            txtParams.topToBottom = R.id.txtWhat;
        } else {
            imgParams.topToBottom = R.id.txtHow;
            txtParams.topToBottom = R.id.txtHow;
        }
    }

    /**
     * Creates a bitmap as large as the scroll view's single child, in ARGB_8888 at 4 bytes per
     * pixel (1080 × 3000 takes about 13 MB). It paints the background, or white when there is
     * none, so uncovered areas are not left transparent, then draws the scroll view and hands the
     * bitmap to SaveBitmap.
     */
    private void CaptureLayout() {
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getChildAt(0).getWidth(), scrollView.getChildAt(0).getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = scrollView.getBackground();
        if (bgDrawable != null) bgDrawable.draw(canvas);
        else canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        SaveBitmap(bitmap);
    }
    /**
     * Names the file youka_ plus the local time as yyyyMMdd_HHmmss. From Android 10 (Q) it inserts
     * a MediaStore row under DCIM/YOUKA and writes through the returned URI; older versions write
     * the file directly under external storage. Quality 100 is the highest JPEG setting, and each
     * failure path shows the failure toast.
     */
    private void SaveBitmap(final Bitmap toSave) {
        if (toSave == null) return;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "youka_" + formatter.format(new Date(System.currentTimeMillis())));
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/YOUKA/");
            ContentResolver contentResolver = getContentResolver();
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
                OutputStream outputStream = contentResolver.openOutputStream(uri);
                toSave.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                Toast.makeText(this, "일기를 저장했습니다.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "일기를 저장하지 못했습니다.", Toast.LENGTH_SHORT).show();
            }
        } else {
            String path = Environment.getExternalStorageDirectory() + File.separator + "DCIM/YOUKA/";
            String name = "youka_" + formatter.format(new Date(System.currentTimeMillis())) + ".jpg";
            try {
                File fileCacheItem = new File(path);
                // mkdir creates only the last folder and returns false when that folder already
                // exists, so DCIM itself must already exist.
                if (fileCacheItem.mkdir())
                    Log.d("LoadingAct", "call mkdirs");
                OutputStream out = new FileOutputStream(path + name);
                toSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                Toast.makeText(this, "일기를 저장했습니다.", Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                Log.e("FileNotFoundException", e.getMessage());
                Toast.makeText(this, "일기를 저장하지 못했습니다.", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Log.e("IOException", e.getMessage());
                Toast.makeText(this, "일기를 저장하지 못했습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Two taps on txtDetail less than 300 ms apart open the editor. The gap is measured between
     * consecutive taps; the tap that opens the editor starts the count anew.
     */
    private void DoubleClicked() {
        long recentClick = System.currentTimeMillis();
        if(recentClick - lastClick < 300) {
            Toast.makeText(this, "더블클릭", Toast.LENGTH_SHORT).show();
            lastClick = 0;
            GoToWriteDetail();
        }
        else lastClick = recentClick;
    }

    /**
     * Passes the shown entry to WriteDetailActivity. The tag values go into preferences under the
     * editor's keys with the leading '#' removed, and an empty tag stays empty. The body text and
     * row key go as extras, alongside the Detail and fromDetail flags.
     */
    private void GoToWriteDetail() {
        sp.edit().putString("누가", who.equals("") ? who : who.substring(1)).apply();
        sp.edit().putString("언제", when.equals("") ? when : when.substring(1)).apply();
        sp.edit().putString("어디서", where.equals("") ? where : where.substring(1)).apply();
        sp.edit().putString("누구랑", with.equals("") ? with : with.substring(1)).apply();
        sp.edit().putString("무엇을", what.equals("") ? what : what.substring(1)).apply();
        sp.edit().putString("어떻게", how.equals("") ? how : how.substring(1)).apply();
        // ChoosedBitmap gets the picture of the entry shown, which after a fling is no longer the
        // one clicked in the list (ClickedBitmap).
        sp.edit().putString("ChoosedBitmap", image).apply();
        Intent intent = new Intent(this, WriteDetailActivity.class);
        intent.putExtra("Detail", "Detail");
        intent.putExtra("fromDetail", true);
        intent.putExtra("editText", detail);
        intent.putExtra("d_num", d_num);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_show_detail, R.anim.anim_littlemove_left);
    }

    /**
     * Reads the row for d_num. title is selected but never read. If several rows match, the last
     * row's values stay; if none match, the fields keep their previous values, which are null on
     * the first load.
     */
    private void SelectFromDB() {
        if (database != null) {
            Cursor cursor = database.rawQuery("SELECT title, detail, time,d_who, d_when, d_where, d_with, d_what, d_how,align, image from diary" + " WHERE d_num = ?", new String[]{ d_num });
            Log.d(TAG, "cursor count : " + cursor.getCount());
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                detail = cursor.getString(1);
                time = cursor.getString(2);
                who = cursor.getString(3);
                when = cursor.getString(4);
                where = cursor.getString(5);
                with = cursor.getString(6);
                what = cursor.getString(7);
                how = cursor.getString(8);
                align = cursor.getString(9);
                image = cursor.getString(10);
            }
            cursor.close();
        }
    }

    /**
     * Gives a new layout pass fresh row lists and zeroed wrap state. Without this, the pass would
     * append to the old rows and start at the old lineNum, which can run past index 5.
     */
    private void ClearArrays() {
        line = new ArrayList[6];
        line1 = new ArrayList<>();
        line2 = new ArrayList<>();
        line3 = new ArrayList<>();
        line4 = new ArrayList<>();
        line5 = new ArrayList<>();
        line6 = new ArrayList<>();
        line[0] = line1;
        line[1] = line2;
        line[2] = line3;
        line[3] = line4;
        line[4] = line5;
        line[5] = line6;
        lineNum = 0;
        whereToBottom = 0;
        whereToBottomS = "";
    }

    /**
     * Preference txtSize 1 gives 16, 2 gives 18, and 3 or any other value gives 20. The sizes are
     * in dp, so they do not follow the system font scale. dummy gets the same size so it stays
     * matched to txtDetail.
     */
    private void SetTextSize() {
        int txtSize;
        switch(sp.getInt("txtSize", 3)) {
            case 1:
                txtSize = 16;
                break;
            case 2:
                txtSize = 18;
                break;
            case 3:
            default:
                txtSize = 20;
                break;
        }
        dummy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        txtDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        txtWho.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        txtWhen.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        txtWhere.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        txtWith.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        txtWhat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        txtHow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
    }

    /**
     * Below Android 6 (M) it returns true at once. Otherwise the first missing permission shows an
     * explanation dialog and the method returns false without waiting. Pressing OK requests both
     * permissions through WriteDetailActivity.writeDetailActivity.
     */
    private boolean CheckPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSIONS) {
                if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                            .setTitle("")
                            .setMessage(MainActivity.isKorean ? "사진 첨부를 위해 저장소, 카메라 권한이 필요합니다." : "Camera and Storage Permission is required to use this function.")
                            .setPositiveButton(MainActivity.isKorean ? "확인" : "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(WriteDetailActivity.writeDetailActivity, PERMISSIONS, 0);
                                }
                            });
                    alert.show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the screen from the database after a stop, so changes stored in the meantime show.
     * list, the rows and nowWidth must be reset before InitTextView lays the tags out again.
     */
    private void Refresh() {
        wasStop = false;
        list = new ArrayList<>();
        ClearArrays();
        nowWidth = 0;
        InitTextView();
        InitImage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the closing transition for the screen that was just finished.
        overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // wasStop separates a return from the first start, whose screen onCreate has already
        // built.
        if (wasStop) Refresh();
        // When the application object reports a return to the foreground and checkBiometric is on
        // in preferences, BiometricActivity opens on top of this screen.
        if(((MyApp)getApplication()).isReturnedForground()) {
            Log.d(TAG, "222222222222//////////////////////////");
            if(sp.getBoolean("checkBiometric", false)) {
                Log.d(TAG, "33333333333333//////////////////////////");
                startActivity(new Intent(getBaseContext(), BiometricActivity.class));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wasStop = true;
    }

    /**
     * Worked case: a press at x=600 released at x=450 with velocity −900 px/s travels 150 > 100 px
     * to the left at 900 > 200, so it opens the next entry. The three strings from ChangeDNum
     * become the new screen's before, current and after keys. Each direction calls finish even
     * with no neighbour, so a fling past the first or last entry just closes the screen.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG, "onFling");
        // A fling that lacks either of its two events is ignored.
        if (e1 == null || e2 == null) return false;
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Only this screen's after_d_num decides whether to move. The keys for the new screen
            // come from MainActivity.mainActivity, not from this screen's fields.
            if (!after_d_num.equals("")) {
                String[] str = MainActivity.mainActivity.ChangeDNum("after");
                Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                intent.putExtra("before_d_num", str[0]);
                intent.putExtra("d_num", str[1]);
                if (str[2].equals("")) {
                    intent.putExtra("after_d_num", "");
                } else {
                    intent.putExtra("after_d_num", str[2]);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.anim_null, R.anim.anim_null);
            }
            finish();
            return true;
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            if (!before_d_num.equals("")) {
                String[] str = MainActivity.mainActivity.ChangeDNum("before");
                Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                if (str[0].equals("")) {
                    intent.putExtra("before_d_num", "");
                } else {
                    intent.putExtra("before_d_num", str[0]);
                }
                intent.putExtra("d_num", str[1]);
                intent.putExtra("after_d_num", str[2]);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_null, R.anim.anim_null);
            }
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "onTouch");
        // Events that the detector consumes stop here. The rest go to the Activity's onTouchEvent,
        // and its result decides whether the scroll view still handles the event itself.
        if (mDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false leaves the down event unclaimed, while the detector still keeps it as
        // the start of a later fling.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Scrolls are left unhandled, so the scroll view's own scrolling goes on through onTouch's
     * fallback.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
