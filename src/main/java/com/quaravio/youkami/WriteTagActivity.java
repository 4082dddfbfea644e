/*
 * Runs the tag-writing screen: a six-page horizontal pager with a matching row of six dots, a date
 * header that opens a calendar, and back and finish buttons. onCreate first resets the scratch
 * values in the shared preferences, then opens the database helper and sets up the pager, date,
 * buttons and dots in that order. On finish, the text of the focused field is stored under the
 * preference key of the current page, the two image keys are reset, and WriteDetailActivity is
 * started. onStart re-reads the date after the screen was stopped and may start BiometricActivity
 * when the app returns to the foreground.
 */
package com.quaravio.youkami;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WriteTagActivity extends AppCompatActivity implements TextView.OnEditorActionListener{
    private static final String TAG = WriteTagActivity.class.getSimpleName();

    /**
     * Holds the most recently created instance, assigned in onCreate. GoToWriteDetail reaches the
     * input method service through it.
     */
    public static WriteTagActivity writeTagActivity;
    /**
     * Dots are added in page order, so index 0–5 here matches the pager position that ChangeDot
     * receives.
     */
    private ArrayList<ImageView> dotList_original = new ArrayList<>();
    private ImageView p1, p2, p3, p4, p5, p6;

    private TextView txt_yy;
    private TextView txt_mmdd;
    private ConstraintLayout dateLayout;

    private ViewPager2 viewPager;
    private ImageButton btnBack;
    private ImageButton btnEndWrite;

    private String currentPagerText;
    /**
     * Set in onStop and cleared in onStart, so InitDate reruns only when the screen comes back
     * from being stopped, for example after CalendarActivity.
     */
    private boolean wasStop = false;

    private UseDatabase dHelper;
    private SQLiteDatabase database;

    private final static String PREFERENCE_NAME = "YOUKA_PRFS";
    private static SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        AssistActivity.assistActivity(this);
        writeTagActivity = this;

        sp = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // ClearSP must run before InitDate: it empties cDate, so InitDate stores and shows today's
        // date instead of a value left from an earlier session.
        ClearSP();

        dHelper = new UseDatabase(this);
        // The helper opened here is closed in onDestroy.
        database = dHelper.getReadableDatabase();

        InitViewPager();
        InitDate();
        InitButton();
        InitDots();
    }

    //  태그 작성 화면의 가로 뷰페이저 구성, 페이지 이동 시 하단 닷 변경
    private void InitViewPager() {
        viewPager = findViewById(R.id.viewPager);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);

        ArrayList<String> stringArrayList = new ArrayList<>();
        stringArrayList.add("누가");
        stringArrayList.add("언제");
        stringArrayList.add("어디서");
        stringArrayList.add("누구랑");
        stringArrayList.add("무엇을");
        stringArrayList.add("어떻게");
        PagerAdapter adapter = new PagerAdapter(stringArrayList);
        viewPager.setAdapter(adapter);
        // onPageScrolled fires repeatedly during a drag, and position is the leftmost visible
        // page. The highlighted dot therefore follows that page until the scroll settles.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                ChangeDot(position);
            }
        });
    }

    /**
     * Turns the 24-hour clock into a 12-hour string with an AM or PM prefix and an unpadded hour.
     * For example, "00:05" becomes "AM 12:05", "12:40" becomes "PM 12:40" and "13:30" becomes "PM
     * 1:30".
     */
    public String GetWhen() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String today = format.format(new Date(System.currentTimeMillis()));

        // The HH pattern always yields two digits, so the first two characters are the hour and
        // substring(2) keeps ":mm".
        int hour = Integer.parseInt(today.substring(0, 2));
        if (hour >= 12) {
            hour -= 12;
            if (hour == 0) hour = 12;
            today = "PM " + hour + today.substring(2);
        } else {
            if (hour == 0) hour = 12;
            today = "AM " + hour + today.substring(2);
        }

        return today;
    }

    private void InitDate() {
        // cDate is stored as yyyyMMdd, and an empty string means no date has been chosen yet.
        // Locale.US keeps the digits ASCII so the fixed substrings below line up.
        String cDate = sp.getString("cDate", "");
        if (cDate.equals("")) {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            cDate = format.format(new Date(System.currentTimeMillis()));

            sp.edit().putString("cDate", cDate).apply();
        }

        txt_yy = findViewById(R.id.yy);
        // Characters 2–3 are the two-digit year shown after an apostrophe, and everything from
        // index 4 on is MMdd.
        txt_yy.setText("'" + cDate.substring(2, 4));
        txt_mmdd = findViewById(R.id.mmdd);
        txt_mmdd.setText(cDate.substring(4));
        dateLayout = findViewById(R.id.dateLayout);
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for the calendar stops this screen. When it returns, onStart calls
                // InitDate again, which shows any cDate that was stored in the meantime.
                startActivity(new Intent(getBaseContext(), CalendarActivity.class));
                overridePendingTransition(R.anim.anim_show_calendar, R.anim.anim_null);
            }
        });
    }

    //  뒤로가기, 작성 완료 버튼 리스너 설정
    private void InitButton() {
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnEndWrite = findViewById(R.id.btnEndWrite);
        btnEndWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 작성 완료 후 상세 작성 화면으로 이동
                GoToWriteDetail();
            }
        });
    }

    // 뷰페이저 하단 닷 6개 선언
    private void InitDots() {
        p1 = findViewById(R.id.p1);
        p2 = findViewById(R.id.p2);
        p3 = findViewById(R.id.p3);
        p4 = findViewById(R.id.p4);
        p5 = findViewById(R.id.p5);
        p6 = findViewById(R.id.p6);

        dotList_original.add(p1);
        dotList_original.add(p2);
        dotList_original.add(p3);
        dotList_original.add(p4);
        dotList_original.add(p5);
        dotList_original.add(p6);

        // The pager starts on page 0, so the first dot is highlighted before any scroll callback
        // arrives.
        p1.setColorFilter(Color.parseColor("#aa4b49"));
    }

    public void NextPage(final int position) {
        // Posting defers the page change until the pager's message queue runs, after the current
        // editor action has finished.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "NextPage");
                // Six pages means index 5 is the last, so a call from the final page does nothing.
                if ((position + 1) > 5) return;
                viewPager.setCurrentItem(position + 1);
            }
        });
    }

    //  변화된 뷰페이저 position 적용
    public void ChangeDot(int position) {
        for (ImageView iv : dotList_original) {
            iv.setColorFilter(Color.parseColor("#b8b8b8"));
        }
        // position must be 0–5, because the list holds exactly six dots.
        dotList_original.get(position).setColorFilter(Color.parseColor("#aa4b49"));
    }

    // 작성된 텍스트 저장하면서 상세 화면으로 전환
    private void GoToWriteDetail() {
        InputMethodManager im = (InputMethodManager) writeTagActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so a visible keyboard is hidden before the
        // next screen opens.
        im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        EditText currentEditText;
        // When focus sits on the RecyclerView itself rather than on a field, the field is looked
        // up by the tag "editText5" instead.
        if(getWindow().getCurrentFocus() instanceof RecyclerView){
            currentEditText = viewPager.findViewWithTag("editText5");
        } else {
            // The cast expects the focused view to be an EditText.
            currentEditText = (EditText) getWindow().getCurrentFocus();
        }

        // With no focused field and no tagged field, nothing is saved and the screen stays put.
        if (currentEditText == null) return;

        currentPagerText = currentEditText.getText().toString();

        // Only the current page's text is written here. Keys for the other pages keep what was
        // stored earlier, which is "" right after ClearSP.
        switch (viewPager.getCurrentItem()) {
            case 0:
                sp.edit().putString("누가", currentPagerText).apply();
                break;
            case 1:
                sp.edit().putString("언제", currentPagerText).apply();
                break;
            case 2:
                sp.edit().putString("어디서", currentPagerText).apply();
                break;
            case 3:
                sp.edit().putString("누구랑", currentPagerText).apply();
                break;
            case 4:
                sp.edit().putString("무엇을", currentPagerText).apply();
                break;
            case 5:
                sp.edit().putString("어떻게", currentPagerText).apply();
                break;
        }

        Intent i = new Intent(this, WriteDetailActivity.class);

        // The image keys are reset to the literal string "null", not Java null, so each entry into
        // the detail screen starts without a stored picture.
        sp.edit().putString("Bitmap", "null").apply();
        sp.edit().putString("ChoosedBitmap", "null").apply();

        startActivity(i);
        overridePendingTransition(R.anim.anim_show_detail, R.anim.anim_littlemove_left);

    }

    // 임시 값들 리셋
    private void ClearSP() {
        // All scratch keys are collected in one editor and applied once. Empty tag texts, "null"
        // image strings and an empty cDate are the values the rest of the screen treats as unset.
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("누가", "");
        spe.putString("언제", "");
        spe.putString("어디서", "");
        spe.putString("누구랑", "");
        spe.putString("무엇을", "");
        spe.putString("어떻게", "");
        spe.putString("Bitmap", "null");
        spe.putString("ChoosedBitmap", "null");
        spe.putString("cDate", "");
        spe.apply();
    }

    public void ShowInput(View v) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action moves to the next page. Returning false lets the field's default
        // handling run as well.
        NextPage(viewPager.getCurrentItem());
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        wasStop = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open every time the screen resumes, including on return from the
        // detail or calendar screens.
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dHelper.close();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The date is re-read only after a real stop, not on the first start, because onCreate has
        // already called InitDate.
        if (wasStop) {
            wasStop = false;
            InitDate();
        }

        MyApp myApp = (MyApp)getApplication();
        // A biometric prompt is launched over this screen only when the app reports it came back
        // to the foreground and the checkBiometric preference is true.
        if(myApp.isReturnedForground()){

            Log.d(TAG, "222222222222//////////////////////////");

            if(sp.getBoolean("checkBiometric", false)){

                Log.d(TAG, "33333333333333//////////////////////////");

                Intent newActivityIntent = new Intent(getBaseContext(), BiometricActivity.class);
                startActivity(newActivityIntent);
            }
        }
    }
}
