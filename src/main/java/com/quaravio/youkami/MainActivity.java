/*
 * Shows the diary entries kept in a local SQLite table as a scrolling list with one row per entry,
 * and lets the user search, switch years, delete, and open entries. SelectFromDB has two modes. It
 * filters by a search key when one is pending, and otherwise by the year prefix of the stored
 * time. It rebuilds both the adapter rows and the parallel dbList, so list positions index
 * straight into dbList. StartSearch sets key and then calls onResume to reload, and SelectFromDB
 * consumes and clears the key. GoToDetail, ChangeDNum and TryDelete all read entries by that
 * shared position. The public static fields (activity, preferences, year, language flag) are
 * visible to other classes.
 */
package com.quaravio.youkami;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private final static String TAG = "MainActivity";
    private static final String PREFERENCE_NAME = "YOUKA_PRFS";        //preference 이름
    /**
     * Set in onCreate. Used here as the Toast context in the swipe callback and the delete dialog.
     */
    public static MainActivity mainActivity;
    public static SharedPreferences sp;
    /**
     * Only layoutBottom is assigned. Its translationY tells the scroll logic whether the bar is
     * shown (0) or pushed down (positive).
     */
    private ConstraintLayout layoutTop, layoutBottom;

    private RecyclerView recyclerView;
    private UseDatabase dHelper;
    private SQLiteDatabase database;
    /**
     * One DatabaseItem per displayed row, in the same order as the adapter's list. It is replaced
     * on every SelectFromDB call, so a position from the adapter indexes the matching entry here.
     */
    private ArrayList<DatabaseItem> dbList = new ArrayList<>();

    /**
     * Set while a bottom-bar animation runs, so a second move request is ignored until the first
     * one finishes.
     */
    private boolean isBottomViewMoving = false;
    /**
     * True once the bar has finished moving down. MoveDownBottomView and MoveUpBottomView each act
     * only from the opposite state.
     */
    private boolean isBottomViewDown = false;
    /**
     * Set to true when a search is submitted and back to false when SelectFromDB runs the search
     * query.
     */
    private boolean isSearch = false;

    /**
     * Pending search text. When it is non-empty, the next SelectFromDB runs the text search and
     * then resets this to "", so the reload after that falls back to the year listing.
     */
    private String key = "";
    /**
     * Holds the last search text after a search reload. onResume clears it before each reload, and
     * the search branch of SelectFromDB sets it again.
     */
    public String preKey = "";

    private RecyclerView recyclerYear;
    private TextView txtYear;
    /**
     * A four-digit year string. It is used as the prefix in the time LIKE filter, as the source of
     * the two-digit label, and is parsed to an int in ClearSP.
     */
    public static String year = "";
    /**
     * Picks Korean or English labels for the delete confirmation dialog.
     */
    public static boolean isKorean;

    private ImageButton btnSearch;
    private ImageButton sPosition;

    private ImageButton btnAdd;
    private ImageButton btnOption;

    private EditText editText;

    private TranslateAnimation searchMove;
    private TranslateAnimation searchMoveReverse;

    /**
     * Index into dbList of the entry opened in detail. GoToDetail sets it, and ChangeDNum moves it
     * forward or back one step.
     */
    private int clickPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String language = Locale.getDefault().getLanguage();
        // Compares only the language part of the default locale, so any Korean region variant
        // counts as Korean.
        isKorean = language.equals("ko");

        mainActivity = MainActivity.this;
        sp = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        dHelper = new UseDatabase(MainActivity.this);
        database = dHelper.getReadableDatabase();

        Log.d(TAG, database.toString());
        // The flag defaults to true, so this block runs only on the first launch. It seeds the
        // guide entry and stores a random 13-character key under YOUKA_KEY exactly once.
        if (sp.getBoolean("isFirstDB", true)) {
            //first database
            sp.edit().putBoolean("isFirstDB", false).apply();
            InsertDummy();
            String youkaKey = MakeYoukaKey();
            sp.edit().putString("YOUKA_KEY", youkaKey).apply();
        }

        // Start on the current calendar year, so the first list shows only entries whose time
        // begins with that year.
        year = "" + CalendarDay.today().getYear();
        InitLayout();
        InitRecyclerView();
        InitYearRecyclerView();
        ClearSP();
    }

    /**
     * Finds and wires the bottom-bar buttons. SetSearchAnimation must run after btnSearch is
     * found, because it registers a layout listener on that view.
     */
    private void InitLayout() {
        layoutBottom = findViewById(R.id.layoutBottom);

        btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartSearch();
            }
        });
        SetSearchAnimation();

        btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is returned from the write screen. The list refreshes because onResume
                // reloads it when this activity comes back.
                Intent intentTag = new Intent(getBaseContext(), WriteTagActivity.class);
                startActivity(intentTag);
                overridePendingTransition(R.anim.anim_show_detail, R.anim.anim_littlemove_left);
            }
        });
        btnOption = findViewById(R.id.btnOption);
        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), OptionActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_show_detail, R.anim.anim_littlemove_left);
            }
        });
        editText = findViewById(R.id.editText);

    }

    /**
     * Sets up the main list: the scroll behaviour that hides and shows the bottom bar, the initial
     * rows, and the swipe-to-delete button.
     */
    private void InitRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager llm = new LinearLayoutManager(MainActivity.this);
        llm.setItemPrefetchEnabled(true);
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when the list is at its end, including a list
                // too short to scroll. Reaching the end toggles the bar so the last rows are not
                // hidden behind it.
                if (!recyclerView.canScrollVertically(1)) {
                    // 스크롤이 끝에 도달했을 때 수행할 작업

                    if (layoutBottom.getTranslationY() > 0) {
                        MoveUpBottomView();
                    } else {
                        MoveDownBottomView();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A per-event scroll step over 20 px down hides a fully shown bar, and over 20 px
                // up shows a pushed-down bar. Smaller steps leave it alone.
                if (dy > 20 && layoutBottom.getTranslationY() == 0) // 아래로 스크롤하는 경우
                    MoveDownBottomView();
                else if (dy < -20 && layoutBottom.getTranslationY() > 0)
                    MoveUpBottomView();
            }
        };

        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.setLayoutManager(llm);

        //아이템 리스트 만들기
        ArrayList<RecyclerMainItem> itemList = SelectFromDB();

        // SelectFromDB also fills dbList here, so adapter positions and dbList indices line up
        // from the start.
        RecyclerMainAdapter adapter = new RecyclerMainAdapter(MainActivity.this, itemList);
        recyclerView.setAdapter(adapter);

        // A single underlay delete button per row. The position it reports is passed to TryDelete,
        // which looks the entry up in dbList.
        SwipeHelper swipeHelper = new SwipeHelper(MainActivity.this, recyclerView, false) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        "",
                        getDrawable(R.drawable.img_btn_delete),
                        Color.parseColor("#595853"),
                        Color.WHITE,
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                TryDelete(pos);
                            }
                        }
                ));

            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    //simpleCallBack
    private ItemTouchHelper.SimpleCallback GetSimpleCallback() {
        return new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                RecyclerMainAdapter recyclerMainAdapter = ((RecyclerMainAdapter) viewHolder.getBindingAdapter());
                boolean isSwiped = ((RecyclerMainAdapter.MainHolder) viewHolder).isSwiped;
                //after swiped
                Toast.makeText(MainActivity.mainActivity, "swiped" + viewHolder.getBindingAdapterPosition(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                RecyclerMainAdapter.MainHolder holder = (RecyclerMainAdapter.MainHolder) viewHolder;
                Log.d(TAG, "newDx : " + dX);

                // The first drag to -210 px or further sets isSwiped, and from then on dX is
                // passed through unchanged, except that any value of -210 or less is clamped to
                // -200. Before that, the row is drawn with a dX of 1440.
                if (dX <= -210) {
                    dX = -200f;
                    holder.isSwiped = true;
                }
                super.onChildDraw(c, recyclerView, viewHolder, holder.isSwiped ? dX : 1440, dY, actionState, isCurrentlyActive);
            }

            private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
                //make button
                View itemView = viewHolder.itemView;
                Paint paint = new Paint();

                // A 200 px wide rectangle at the row's right edge, spanning the row's full height.
                RectF buttonRect = new RectF(itemView.getRight() - 200, itemView.getTop(),
                        itemView.getRight(), itemView.getBottom());//버튼 사각형
                paint.setColor(Color.parseColor("#595853"));
                c.drawRoundRect(buttonRect, 5, 5, paint);
                drawText("ㅡ", c, buttonRect, paint);

            }

            // Centres the text horizontally by its measured width. Adding half the 25 px text size
            // to centerY puts the baseline roughly at the vertical middle.
            private void drawText(String text, Canvas c, RectF button, Paint p) {
                //draw text to button
                int txtSize = 25;
                p.setColor(Color.WHITE);
                p.setAntiAlias(true);
                p.setTextSize(txtSize);

                float textWidth = p.measureText(text);
                c.drawText(text, button.centerX() - (textWidth / 2), button.centerY() + (txtSize / 2f), p);
            }
        };
    }

    /**
     * Builds the horizontal year picker and the short year label that toggles it.
     */
    private void InitYearRecyclerView() {
        recyclerYear = findViewById(R.id.recyclerYear);
        LinearLayoutManager llm = new LinearLayoutManager(getBaseContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerYear.setLayoutManager(llm);

        //아이템 리스트 만들기
        ArrayList<Integer> itemList = new ArrayList<>();
        int startYear = 2015;
        int currentYear = CalendarDay.today().getYear();

        // Counts down from the current year and stops before 2015, so the list runs from the
        // current year down to 2016. With current year Y it holds Y-2015 entries, newest first.
        while (currentYear > startYear) {
            itemList.add(currentYear);
            currentYear--;
        }

        RecyclerMainYearAdapter adapter = new RecyclerMainYearAdapter(itemList);
        recyclerYear.setAdapter(adapter);

        txtYear = findViewById(R.id.txtYear);
        // substring(2) keeps the last two digits of the four-digit year, and a leading apostrophe
        // is added for the short label.
        String showYear = "'" + year.substring(2);       //'23년 표시하기 위함
        txtYear.setText(showYear);
        txtYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("selectedYear", sp.getInt("selectedYear", 0) + "");
                ChangeYearState();
            }
        });
    }

    /**
     * Toggles between the short year label and the year list, sliding the list over 150 dp
     * converted to pixels for this screen.
     */
    public void ChangeYearState() {
        Resources r = getResources();
        int viewWidth = 150;
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, viewWidth, r.getDisplayMetrics());

        if (txtYear.getVisibility() == View.VISIBLE) {
            txtYear.setVisibility(View.INVISIBLE);

            // The list is parked at translationX -px and animated from +px to 0 relative to that.
            // It therefore starts at its layout spot and ends 150 dp to the left.
            TranslateAnimation anim = new TranslateAnimation(px, 0, 0, 0);
            anim.setDuration(450);
            recyclerYear.setVisibility(View.VISIBLE);
            recyclerYear.setTranslationX(-px);
            recyclerYear.startAnimation(anim);
        } else {
            // Animates back from the parked -px offset to its layout spot. onAnimationEnd then
            // hides it and clears the offset, so the view does not jump during the slide.
            TranslateAnimation anim = new TranslateAnimation(0, px, 0, 0);
            anim.setDuration(450);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recyclerYear.clearAnimation();
                    recyclerYear.setVisibility(View.GONE);
                    recyclerYear.setTranslationX(0);

                    txtYear.setVisibility(View.VISIBLE);
                    // Reads year again at the end of the animation, so the label shows whatever
                    // year is current once the list closes.
                    String showYear = "'" + year.substring(2);       //'23년 표시하기 위함
                    txtYear.setText(showYear);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            recyclerYear.startAnimation(anim);
            // Calling onResume directly reloads the main list with the current year, without
            // leaving the activity.
            recyclerYear.getAdapter().notifyDataSetChanged();
            onResume();
        }
    }

    /**
     * Seeds one guide entry with d_num 'guide'. Returns without inserting if the database was not
     * opened.
     */
    private void InsertDummy() {

        if (database == null) {
            return;
        }

        // Uses the same yyyyMMddHHmmss layout as the other entries, so the row sorts by time and
        // matches the year prefix filter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date currentDate = new Date(System.currentTimeMillis());
        String time = sdf.format(currentDate);

        //사용방법
        String txt = "[삭제] 리스트를 왼쪽으로 밀어서 삭제\n" +
                "[수정] 태그/내용 영역을 터치하여 수정";
        database.execSQL("INSERT INTO diary (d_num, title, detail, time," +
                "d_who, d_when, d_where, d_with, d_what, d_how," +
                "align, image) values " +
                "('guide', '사용방법', '" + txt + "', '" + time + "'," +
                "'', '사용방법', '', '', '', ''," +
                "'L', 'yk1.png')");
    }

    /**
     * Returns the adapter rows and rebuilds dbList in the same order. It runs a text search when
     * key is non-empty and the year listing otherwise. Both branches sort newest first.
     */
    private ArrayList<RecyclerMainItem> SelectFromDB() {
        ArrayList<RecyclerMainItem> itemList = new ArrayList<>();
        dbList = new ArrayList<>();
        // A shared character budget for the tag line; how is not part of it and is never added.
        final int MAX_TAG_LEN = 14; //요일 말고 최대 태그 길이 개수

        // Search mode. The three LIKE patterns are bound as arguments, so the key is matched as a
        // substring of detail, title or d_how.
        if (!key.equals("")) {
            isSearch = false;

            if (database != null) {
                String query = "SELECT title, detail, time,d_who, d_when, d_where, d_with, d_what, d_how,align, image, d_num from " +
                        "diary WHERE detail LIKE ? OR title LIKE ? " +
                        "OR d_how LIKE ? ORDER BY time DESC";
                String likeKey = "%" + key + "%";
                Cursor cursor = database.rawQuery(query, new String[]{likeKey, likeKey, likeKey});
                Log.d(TAG, "cursor count : " + cursor.getCount());

                // Starts with a value that no MMdd-plus-weekday string can equal, so the first row
                // always gets a day header.
                String preDay = "null";
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();

                    String detail = cursor.getString(1);
                    String time = cursor.getString(2);
                    String who = cursor.getString(3);       //누가
                    String when = cursor.getString(4);      //언제
                    String where = cursor.getString(5);     //어디서
                    String with = cursor.getString(6);      //누구랑
                    String what = cursor.getString(7);      //무엇을
                    String how = cursor.getString(8);       //어떻게
                    String align = cursor.getString(9);
                    String image = cursor.getString(10);
                    String d_num = cursor.getString(11);

                    //태그 글자수 제한
                    if(who.length() >= MAX_TAG_LEN) {
                        who = who.substring(0,MAX_TAG_LEN);
                    }
                    // Same 14-character budget as the year listing: each tag costs its length plus
                    // 2. Example: who "mom" leaves 14-5=9, and when "today" fits and leaves 9-7=2.
                    int len = MAX_TAG_LEN;
                    String allTags = "";
                    allTags += who.equals("") ? "" : "#" + who + " ";
                    len -= (who.length() > 0) ? who.length()+2 : who.length();

                    // The checks are nested. Once one tag does not fit, every tag after it is
                    // skipped, even if a later one would have fit.
                    if(when.length() <= len){
                        allTags += when.equals("") ? "" : "#" + when + " ";
                        len -= (when.length() > 0) ? when.length()+2 : when.length();
                        if(where.length() <= len){
                            allTags += where.equals("") ? "" : "#" + where + " ";
                            len -= (where.length() > 0) ? where.length()+2 : where.length();
                            if(with.length() <= len){
                                allTags += with.equals("") ? "" : "#" + with + " ";
                                len -= (with.length() > 0) ? with.length()+2 : with.length();
                                if(what.length() <= len){
                                    allTags += what.equals("") ? "" : "#" + what + " ";
                                }
                            }
                        }
                    }

                    // Stores the shortened who, so the detail data carries the capped value.
                    DatabaseItem diaryItem = new DatabaseItem(allTags, detail, time, who, when, where, with, what, how, align, image, d_num);
                    dbList.add(diaryItem);
                    RecyclerMainItem mainItem;

                    String dayOfWeek = GetDayOfWeek(time);
                    // Characters 4 to 7 of yyyyMMddHHmmss are the MMdd part. The weekday
                    // abbreviation is added after them.
                    String day = time.substring(4, 8) + dayOfWeek;

                    // Rows come sorted by time, so entries from the same day are adjacent. Only
                    // the first of each day gets the header text, and the rest get "".
                    if (day.equals(preDay)) {
                        mainItem = new RecyclerMainItem("", allTags);
                    } else {
                        preDay = day;
                        mainItem = new RecyclerMainItem(day, allTags);
                    }
                    itemList.add(mainItem);
                }

                cursor.close();
            }

            // The key is consumed here. The next call without a new search returns to the year
            // listing.
            preKey = key;

            key = "";
            return itemList;
        }

        // Year mode. The year is used as a string prefix of the stored time, so only entries from
        // that year match.
        if (database != null) {
            String query = "SELECT title, detail, time,d_who, d_when, d_where, d_with, d_what, d_how,align, image, d_num from " +
                    "diary WHERE time LIKE '" + year + "%' ORDER BY time DESC";
            Cursor cursor = database.rawQuery(query, null);
            Log.d(TAG, "cursor count : " + cursor.getCount());

            String preDay = "null";
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();

                String detail = cursor.getString(1);
                String time = cursor.getString(2);
                String who = cursor.getString(3);       //누가
                String when = cursor.getString(4);      //언제
                String where = cursor.getString(5);     //어디서
                String with = cursor.getString(6);      //누구랑
                String what = cursor.getString(7);      //무엇을
                String how = cursor.getString(8);       //어떻게
                String align = cursor.getString(9);
                String image = cursor.getString(10);
                String d_num = cursor.getString(11);

                //태그 글자수 제한
                if(who.length() >= MAX_TAG_LEN) {
                    who = who.substring(0,MAX_TAG_LEN);
                }
                // The same tag budget as the search branch; see the comment above the search
                // branch's copy.
                int len = MAX_TAG_LEN;
                String allTags = "";
                allTags += who.equals("") ? "" : "#" + who + " ";
                len -= (who.length() > 0) ? who.length()+2 : who.length();

                if(when.length() <= len){
                    allTags += when.equals("") ? "" : "#" + when + " ";
                    len -= (when.length() > 0) ? when.length()+2 : when.length();
                    if(where.length() <= len){
                        allTags += where.equals("") ? "" : "#" + where + " ";
                        len -= (where.length() > 0) ? where.length()+2 : where.length();
                        if(with.length() <= len){
                            allTags += with.equals("") ? "" : "#" + with + " ";
                            len -= (with.length() > 0) ? with.length()+2 : with.length();
                            if(what.length() <= len){
                                allTags += what.equals("") ? "" : "#" + what + " ";
                            }
                        }
                    }
                }

                DatabaseItem diaryItem = new DatabaseItem(allTags, detail, time, who, when, where, with, what, how, align, image, d_num);
                dbList.add(diaryItem);
                RecyclerMainItem mainItem;

                String dayOfWeek = GetDayOfWeek(time);
                String day = time.substring(4, 8) + dayOfWeek;

                // Same day grouping as in the search branch: only a new MMdd-plus-weekday value
                // gets a header.
                if (day.equals(preDay)) {
                    mainItem = new RecyclerMainItem("", allTags);
                } else {
                    preDay = day;
                    mainItem = new RecyclerMainItem(day, allTags);
                }
                itemList.add(mainItem);
            }

            cursor.close();
        }

        return itemList;
    }

    /**
     * Returns a three-letter English weekday for a time string of at least 8 characters, parsing
     * only its yyyyMMdd part.
     */
    private String GetDayOfWeek(String time) {
        //time format = "yyyyMMddHHmmss"

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Date currentTime;

        try {
            // A string shorter than 8 characters throws StringIndexOutOfBoundsException here,
            // which is not caught.
            currentTime = dateFormat.parse(time.substring(0, 8)); // 일 단위
        } catch (ParseException e) {
            currentTime = null;
            e.printStackTrace();
        }
        String dayOfWeek;
        // If parsing fails, cal keeps the current moment, so the weekday of today is returned
        // rather than "ERR".
        if (currentTime != null) {
            cal.setTime(currentTime);
            Log.d(TAG, "DayOfWeek : " + cal.get(Calendar.DAY_OF_WEEK));
        }

        // Calendar numbers its weekdays from Sunday as 1 to Saturday as 7.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                dayOfWeek = "SUN";
                break;
            case 2:
                dayOfWeek = "MON";
                break;
            case 3:
                dayOfWeek = "TUE";
                break;
            case 4:
                dayOfWeek = "WED";
                break;
            case 5:
                dayOfWeek = "THU";
                break;
            case 6:
                dayOfWeek = "FRI";
                break;
            case 7:
                dayOfWeek = "SAT";
                break;
            default:
                dayOfWeek = "ERR";
        }

        return dayOfWeek;
    }

    /**
     * Pushes the bottom bar 80 dp down. It only starts when no bar animation is running and the
     * bar is not already down.
     */
    private void MoveDownBottomView() {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

        // translationY is set straight to the final offset, and the animation runs from -px to 0
        // relative to it. On screen the bar therefore glides from its resting place down to px.
        TranslateAnimation anim = new TranslateAnimation(0, 0, -px, 0);
        anim.setDuration(450);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isBottomViewMoving = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isBottomViewMoving = false;
                isBottomViewDown = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // isBottomViewMoving only turns true once the animation starts, so a second call made
        // before that point can pass this check too.
        if (!isBottomViewMoving && !isBottomViewDown) {
            layoutBottom.setTranslationY(px);
            layoutBottom.startAnimation(anim);
        }
    }

    /**
     * Brings the bar back to its resting place. It only starts when no bar animation is running
     * and the bar is currently down.
     */
    private void MoveUpBottomView() {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

        // translationY is reset to 0 first, and the animation starts px below and ends at 0. The
        // bar is seen rising from where it was pushed.
        TranslateAnimation anim = new TranslateAnimation(0, 0, px, 0);
        anim.setDuration(450);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isBottomViewMoving = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isBottomViewMoving = false;
                isBottomViewDown = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (!isBottomViewMoving && isBottomViewDown) {
            layoutBottom.setTranslationY(0);
            layoutBottom.startAnimation(anim);
        }
    }

    /**
     * Opens the detail screen for the entry at this list position. It passes that entry's d_num
     * and its neighbours' d_num values, with "" where there is no neighbour at either end of
     * dbList.
     */
    public void GoToDetail(int position) {
        clickPosition = position;
        Intent intent = new Intent(MainActivity.this, DetailActivity.class);
        intent.putExtra("d_num", dbList.get(position).d_num);
        if (position != 0)
            intent.putExtra("before_d_num", dbList.get(position - 1).d_num);
        else
            intent.putExtra("before_d_num", "");
        if (position != dbList.size() - 1)
            intent.putExtra("after_d_num", dbList.get(position + 1).d_num);
        else
            intent.putExtra("after_d_num", "");

        // The entry's image name is handed over through preferences rather than the intent.
        sp.edit().putString("ClickedBitmap", dbList.get(position).image).apply();
        startActivity(intent);
        overridePendingTransition(R.anim.anim_show_detail, R.anim.anim_littlemove_left);
    }

    /**
     * Moves clickPosition one step, "after" for forward and any other value for back. It returns
     * the d_num values of the three entries around the move, with "" past either end. Example:
     * with 3 entries at position 1, "after" moves to 2 and returns {entry1, entry2, ""}.
     */
    public String[] ChangeDNum(String flingState) {
        String[] d_nums = new String[3];
        // Requires an entry to exist in the requested direction. Otherwise dbList.get throws
        // IndexOutOfBoundsException.
        if (flingState.equals("after")) {
            clickPosition += 1;
            d_nums[0] = dbList.get(clickPosition - 1).d_num;                //current d_num
            d_nums[1] = dbList.get(clickPosition).d_num;                    //next d_num
            if (clickPosition != dbList.size() - 1)
                d_nums[2] = dbList.get(clickPosition + 1).d_num;            //next, next d_num
            else
                d_nums[2] = "";
        } else {
            clickPosition -= 1;
            if (clickPosition != 0)
                d_nums[0] = dbList.get(clickPosition - 1).d_num;            //previous, previous d_num
            else
                d_nums[0] = "";
            d_nums[1] = dbList.get(clickPosition).d_num;                    //previous d_num
            d_nums[2] = dbList.get(clickPosition + 1).d_num;                //current d_num
        }
        return d_nums;
    }

    /**
     * Wires the close control of the search field and builds the two slide animations between
     * btnSearch and sPosition from their laid-out positions.
     */
    private void SetSearchAnimation() {
        sPosition = findViewById(R.id.sPosition);
        sPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides the keyboard and fades the field out. Only after that does it
                // slide the search button back, by starting searchMoveReverse when the hide
                // animation ends.
                editText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.anim_hide_edit);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        editText.setVisibility(View.INVISIBLE);
                        sPosition.startAnimation(searchMoveReverse);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                editText.startAnimation(anim);

                //clear search key
                key = "";
                preKey = "";
            }
        });

        //move search button to position
        btnSearch.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            // Ensure you call it only once :
                            @Override
                            public void onGlobalLayout() {
                                // getLeft and getTop are only meaningful after layout, which is
                                // why these offsets are computed inside the first global layout
                                // callback.
                                int start_x = btnSearch.getLeft();
                                int start_y = btnSearch.getTop();
                                Log.d(TAG, "who x, y : " + start_x + ", " + start_y);

                                // The target x is 30 dp right of sPosition's left edge.
                                int end_x = sPosition.getLeft() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                                int end_y = sPosition.getTop();
                                Log.d(TAG, "x, y : " + end_x + ", " + end_y);

                                // Moves btnSearch by the gap to sPosition on both axes. When it
                                // ends, the button swaps with sPosition and the edit field appears
                                // with the keyboard.
                                searchMove = new TranslateAnimation(0, end_x - start_x, 0, end_y - start_y);
                                searchMove.setDuration(500);
                                searchMove.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        sPosition.setVisibility(View.VISIBLE);
                                        btnSearch.setVisibility(View.INVISIBLE);

                                        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.anim_show_edit);
                                        editText.setVisibility(View.VISIBLE);
                                        editText.startAnimation(anim);
                                        editText.requestFocus();

                                        //keyboard show
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(editText, 0);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                // The reverse slide moves only horizontally, by the negated x
                                // distance. When it ends, btnSearch is visible again and sPosition
                                // is hidden.
                                searchMoveReverse = new TranslateAnimation(0, -(end_x - start_x), 0, 0);
                                searchMoveReverse.setDuration(500);
                                searchMoveReverse.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        sPosition.setVisibility(View.INVISIBLE);
                                        btnSearch.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                // At this stage we want only one single call back, thus destroy
                                // new tree observer
                                btnSearch.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
    }

    /**
     * Relies on searchMove having been built by the first layout pass. It installs a new
     * editor-action listener on each call, replacing the previous one.
     */
    private void StartSearch() {
        btnSearch.startAnimation(searchMove);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                // Whatever text is in the field, including "", becomes the key. An empty key makes
                // SelectFromDB fall back to the year listing.
                key = textView.getText().toString();
                isSearch = true;
                // onResume reloads the list. Because key is now set, SelectFromDB takes the search
                // branch and clears the key afterwards.
                onResume();
                // Returning true marks the editor action as handled.
                return true;
            }
        });
    }

    /**
     * Resets the per-entry draft values kept in preferences: empty strings for the six tag keys,
     * "null" strings for both bitmap keys, and the selected year set from year.
     */
    private void ClearSP() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("누가", "");
        editor.putString("언제", "");
        editor.putString("어디서", "");
        editor.putString("누구랑", "");
        editor.putString("무엇을", "");
        editor.putString("어떻게", "");
        editor.putString("Bitmap", "null");
        editor.putString("ChoosedBitmap", "null");

        // Integer.parseInt throws NumberFormatException unless year holds only digits.
        editor.putInt("selectedYear", Integer.parseInt(year));
        editor.apply();
    }

    /**
     * Builds a 13-character string where each position is, with equal chance, a digit 0-9 or an
     * uppercase ASCII letter, since 65 is 'A' and 65+25 is 'Z'.
     */
    private String MakeYoukaKey() {
        StringBuilder key = new StringBuilder();
        SecureRandom random = new SecureRandom();

        int keyLen = 13;
        for (int i = 0; i < keyLen; i++) {
            int section = random.nextInt(2);
            if (section == 0)
                key.append(random.nextInt(10));
            else {
                char ch = (char) (random.nextInt(26) + 65);
                key.append(ch);
            }
        }

        return key.toString();
    }

    //This function will modify database
    public void TryDelete(int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialog.setTitle("")
                .setMessage(isKorean ? "삭제 하시겠습니까?" : "Are you sure you want to delete?")
                .setPositiveButton(isKorean ? "확인" : "YES", (dialog, which) -> {
                    dialog.dismiss();

                    // The position is read from dbList only when YES is pressed, so it must still
                    // match the list as it is at that moment.
                    String deleter = dbList.get(position).d_num;
                    // An entry with an empty d_num cannot be targeted, so the failure message is
                    // shown instead.
                    if (!deleter.equals("")) {
                        database.execSQL("DELETE FROM diary WHERE d_num = '" + deleter + "'");
                        Toast.makeText(mainActivity, "삭제 성공하였습니다.", Toast.LENGTH_SHORT).show();
                        onResume();
                    } else {
                        Toast.makeText(mainActivity, "삭제 실패하였습니다.", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(isKorean ? "취소" : "NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dHelper.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the reload. The search branch of SelectFromDB sets it again when a key is
        // pending.
        preKey = "";

        // Skips the reload until InitRecyclerView has created the list and attached its adapter.
        if (recyclerView != null) {
            RecyclerMainAdapter adapter = (RecyclerMainAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.SetList(SelectFromDB());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (((MyApp) this.getApplication()).isReturnedForground()) {
            Log.d(TAG, "222222222222//////////////////////////");
            if (sp.getBoolean("checkBiometric", false)) {
                Log.d(TAG, "33333333333333//////////////////////////");
                Intent intent = new Intent(getBaseContext(), BiometricActivity.class);
                startActivity(intent);
            }
        }

        // Puts the search button back and hides the search field and year list. The pending key
        // and the current list are left as they were.
        sPosition.setVisibility(View.INVISIBLE);
        btnSearch.setVisibility(View.VISIBLE);
        editText.setVisibility(View.INVISIBLE);
        recyclerYear.setVisibility(View.GONE);
        txtYear.setVisibility(View.VISIBLE);
    }
}
