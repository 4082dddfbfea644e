/*
 * Shows a month calendar capped at today in which picking a day stores it in YOUKA_PRFS as cDate,
 * formatted yyyyMMdd, and closes the screen. Days with diary entries are marked by reading the
 * time column of the diary table and passing the first eight characters of each value to
 * EventDecorator. All decorators are rebuilt whenever the month changes, because
 * ChoosableDecorator depends on the month on show. Tapping outside the calendar closes the screen
 * with the same exit animation.
 */
package com.quaravio.youkami;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarActivity extends AppCompatActivity {

    /**
     * Static handle to the latest created instance, set in onCreate so other code can reach this
     * screen.
     */
    public static CalendarActivity calendarActivity;

    private static final String PREFERENCE_NAME = "YOUKA_PRFS";
    private static SharedPreferences sp;

    private MaterialCalendarView calendarView;
    private ConstraintLayout outside;

    private UseDatabase dHelper;
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        calendarActivity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sp = getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);

        dHelper = new UseDatabase(this);
        // Opened once here; onDestroy closes it through the helper.
        database = dHelper.getReadableDatabase();


        calendarView = findViewById(R.id.calendarView);
        calendarView.setCurrentDate(CalendarDay.today());
        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                // Range highlight decorators are added on top of the existing ones, and the next
                // month change removes them along with the rest.
                calendarView.addDecorators(new RangeSelectedDecorator(getBaseContext(), dates), new RangeSelectedDecorator2(getBaseContext(), dates), new RangeSelectedDecorator3(getBaseContext(), dates));
            }
        });
        // Days after today cannot be selected.
        calendarView.state().edit().setMaximumDate(CalendarDay.today()).commit();
        calendarView.setArrowColor(Color.parseColor("#faf6ed"));
        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월", Locale.getDefault());
                return dateFormat.format(day.getDate());
            }
        });
        calendarView.setHeaderTextAppearance(R.style.CalendarHeader);
        AddDecoratorsToCalendar();
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                Date selectedDate = date.getDate();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",Locale.US);
                String selectedTime = formatter.format(selectedDate);
                // Saved in the same eight-character form that SelectFromDB extracts from each
                // stored time.
                sp.edit().putString("cDate", selectedTime).apply();
                onBackPressed();
            }
        });
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Every decorator is removed and then rebuilt, so ChoosableDecorator and
                // EventDecorator apply to the newly shown month.
                calendarView.removeDecorators();
                calendarView.invalidateDecorators();
                AddDecoratorsToCalendar();
            }
        });
        outside = findViewById(R.id.outside);
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void AddDecoratorsToCalendar() {
        ArrayList<String> times = SelectFromDB();
        calendarView.addDecorators(new DefaultDecorator(), new ChoosableDecorator(calendarView), new OtherMonthDecorator(calendarView), new OverTodayDecorator(), new EventDecorator(times));
    }

    private ArrayList<String> SelectFromDB() {
        ArrayList<String> data = new ArrayList<>();
        if (database != null) {
            // Newest first, with one row per diary entry, so a day with several entries appears
            // more than once in the list.
            String sql = "SELECT time FROM diary ORDER BY time DESC";
            Cursor cursor = database.rawQuery(sql, null);
            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToNext();

                String time = cursor.getString(0);
                // Keeps the leading eight characters; every stored time must be at least that
                // long, or substring throws.
                time = time.substring(0, 8);
                data.add(time);
            }
            cursor.close();
        }
        return data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database opened in onCreate.
        dHelper.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same exit animation serves both a date pick and a tap outside the calendar.
        overridePendingTransition(R.anim.anim_null, R.anim.anim_hide_calendar);

    }
}
