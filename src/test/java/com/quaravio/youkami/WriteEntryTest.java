/*
 * Robolectric tests for writing an entry: the six-page tag screen, the calendar picker, and the
 * detail screen's saving, alignment, default time tag and tag wrapping. The screens pass data
 * through the YOUKA_PRFS preferences. The tag pages write six Korean-keyed texts and the calendar
 * writes cDate, and the detail screen reads them. openDetailScreen seeds those keys directly
 * instead of going through the tag screen. openTagScreen keeps the tag screen's controller in a
 * static field so tests can drive its lifecycle later. find searches a view tree for enabled text
 * views with a given text.
 */
package com.quaravio.youkami;

import static com.quaravio.youkami.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteEntryTest {

    static SharedPreferences sp() {
        // The same preferences file the app reads, opened with mode 0, which is MODE_PRIVATE.
        // ServersTest reads its key and backup date through this too.
        return RuntimeEnvironment.getApplication().getSharedPreferences("YOUKA_PRFS", 0);
    }

    /**
     * Overwritten by every openTagScreen call. Tests use it to pause, stop, destroy or restart the
     * tag screen later.
     */
    static ActivityController<WriteTagActivity> tagScreen;

    /** Opens the tag screen from the list's add button, as the app does. */
    static WriteTagActivity openTagScreen() {
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.btnAdd).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        tagScreen = Robolectric.buildActivity(WriteTagActivity.class, intent).setup();
        idle(1000);
        return tagScreen.get();
    }

    static boolean highlighted(ImageView dot) {
        // A dot counts as highlighted only when its colour filter equals a SRC_ATOP filter of this
        // colour. PorterDuffColorFilter equality compares colour and mode.
        return new PorterDuffColorFilter(Color.parseColor("#aa4b49"), PorterDuff.Mode.SRC_ATOP).equals(dot.getColorFilter());
    }

    static WriteDetailActivity openDetailScreen(String who, String when, String where, String with, String what, String how) {
        // commit writes synchronously, so the activity built next reads these values.
        sp().edit().putString("누가", who).putString("언제", when).putString("어디서", where)
                .putString("누구랑", with).putString("무엇을", what).putString("어떻게", how).commit();
        WriteDetailActivity activity = Robolectric.buildActivity(WriteDetailActivity.class).setup().get();
        idle(1500);
        return activity;
    }

    @Test
    public void tagPagesKeepEachTextAndTheDoneButtonOpensTheTextScreen() throws Exception {
        List<Thread> before = MainActivityTest.threadsIn("com.quaravio.youkami.PagerAdapter$");
        WriteTagActivity activity = openTagScreen();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        assertEquals(6, pager.getAdapter().getItemCount());
        assertTrue(highlighted(activity.findViewById(R.id.p1)));

        EditText who = pager.findViewWithTag("editText0");
        assertEquals("누가", who.getHint().toString());
        who.setText("mom");
        who.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(highlighted(activity.findViewById(R.id.p2)));
        assertFalse(highlighted(activity.findViewById(R.id.p1)));

        EditText when = pager.findViewWithTag("editText1");
        when.setText("lunch");
        when.requestFocus();
        activity.findViewById(R.id.btnEndWrite).performClick();
        assertEquals(WriteDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("mom", sp().getString("누가", ""));
        assertEquals("lunch", sp().getString("언제", ""));
        List<Thread> polling = MainActivityTest.threadsIn("com.quaravio.youkami.PagerAdapter$");
        polling.removeAll(before);
        tagScreen.pause().stop().destroy();
        MainActivityTest.assertEnd(polling);
    }

    @Test
    public void calendarMarksEntriesStopsAtTodayAndStoresThePickedDay() {
        CalendarDay today = CalendarDay.today();
        String firstOfMonth = String.format(Locale.ROOT, "%04d%02d01", today.getYear(), today.getMonth() + 1);
        MainActivityTest.insert("x", firstOfMonth + "090000", "a", "", "", "", "x");
        WriteTagActivity tags = openTagScreen();
        tags.findViewById(R.id.dateLayout).performClick();
        Intent intent = shadowOf(tags).getNextStartedActivity();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        idle(0);

        MaterialCalendarView view = calendar.findViewById(R.id.calendarView);
        assertEquals(today.getMonth(), view.getCurrentDate().getMonth());
        assertEquals(today, view.getMaximumDate());
        String title = new SimpleDateFormat("yyyy년 MM월", Locale.getDefault()).format(today.getDate());
        assertFalse(find(view, TextView.class, title).isEmpty());
        // An EventDecorator given a yyyyMMdd string decorates that day, here the first of this
        // month.
        assertTrue(new EventDecorator(new ArrayList<>(List.of(firstOfMonth))).shouldDecorate(CalendarDay.from(today.getYear(), today.getMonth(), 1)));

        // find skips disabled views, so a greyed "1" of a neighbouring month is not picked.
        CheckedTextView first = find(view, CheckedTextView.class, "1").get(0);
        first.performClick();
        idle(0);
        assertTrue(calendar.isFinishing());
        assertEquals(firstOfMonth, sp().getString("cDate", ""));
        // The restart cycle makes the tag screen reread cDate. The day part of its mmdd text must
        // then read "01".
        tagScreen.pause().stop().restart().start().resume();
        assertEquals("01", ((TextView) tags.findViewById(R.id.mmdd)).getText().toString().substring(2));

        CalendarActivity again = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        again.findViewById(R.id.outside).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void calendarDaysAreMatchedByTheirWholeGregorianDate() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("th", "TH", "TH"));
        try {
            assertTrue(new EventDecorator(new ArrayList<>(List.of("20240305"))).shouldDecorate(CalendarDay.from(new GregorianCalendar(2024, 2, 5).getTime())));
        } finally {
            Locale.setDefault(locale);
        }
        OverTodayDecorator overToday = new OverTodayDecorator();
        overToday.today = CalendarDay.from(2024, 2, 10);
        // 2024-03-11 is after 2024-03-10 and so is decorated. 2023-03-11 has the same month and
        // day but an earlier year, so the whole date must be compared.
        assertTrue(overToday.shouldDecorate(CalendarDay.from(2024, 2, 11)));
        assertFalse(overToday.shouldDecorate(CalendarDay.from(2023, 2, 11)));
    }

    /**
     * Depth-first search that checks the root before its children. Callers pass TextView subtypes,
     * because the root is cast to TextView.
     */
    static <T extends View> List<T> find(View root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && ((TextView) root).getText().toString().equals(text) && root.isEnabled()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type, text));
            }
        }
        return found;
    }

    @Test
    public void savingInsertsTheEntryClosesBothScreensAndTheListShowsIt() {
        WriteTagActivity tags = openTagScreen();
        sp().edit().putString("cDate", "20240229").commit();
        WriteDetailActivity activity = openDetailScreen("mom", "", "park", "", "", "fast");
        assertEquals("#mom", ((TextView) activity.findViewById(R.id.txtWho)).getText().toString());
        assertEquals("#park", ((TextView) activity.findViewById(R.id.txtWhere)).getText().toString());

        activity.findViewById(R.id.btnEnd).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(1, MainActivityTest.rows());

        ((EditText) activity.findViewById(R.id.editText)).setText("a day out");
        activity.findViewById(R.id.btnAlign).performClick();
        activity.findViewById(R.id.btnEnd).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
        assertTrue(tags.isFinishing());
        Cursor c = new UseDatabase(activity).getReadableDatabase().rawQuery(
                "SELECT d_num, title, detail, time, d_who, d_where, d_how, align, image FROM diary WHERE d_num <> 'guide'", null);
        assertTrue(c.moveToFirst());
        // The entry number is "YOUKA" followed by the 14-digit time. substring(5) drops the
        // prefix, for example "YOUKA20240229093000" gives "20240229093000".
        assertTrue(c.getString(0).matches("YOUKA20240229\\d{6}"));
        assertEquals("#mom # #park ", c.getString(1));
        assertEquals("a day out", c.getString(2));
        assertEquals(c.getString(0).substring(5), c.getString(3));
        assertEquals("mom", c.getString(4));
        assertEquals("park", c.getString(5));
        assertEquals("fast", c.getString(6));
        assertEquals("C", c.getString(7));
        // Only yk1.png through yk20.png match.
        assertTrue(c.getString(8).matches("yk([1-9]|1[0-9]|20)\\.png"));
        c.close();

        // The list is resumed again after setting year to 2024. Its first row's title then reads
        // "#mom #park ".
        MainActivityTest.controller.pause().resume();
        MainActivity.year = "2024";
        MainActivityTest.controller.pause().resume();
        assertEquals("#mom #park ", ((RecyclerMainAdapter) MainActivityTest.list(MainActivityTest.controller.get()).getAdapter()).list.get(0).title);
    }

    @Test
    public void alignButtonCyclesLeftCentreRightAndTheTextFollows() {
        WriteDetailActivity activity = openDetailScreen("mom", "", "", "", "", "");
        EditText text = activity.findViewById(R.id.editText);
        View who = activity.findViewById(R.id.txtWho);
        View align = activity.findViewById(R.id.btnAlign);
        align.performClick();
        idle(0);
        assertEquals(Gravity.CENTER_HORIZONTAL, text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertTrue(who.getTranslationX() > 0);
        align.performClick();
        idle(0);
        assertEquals(Gravity.END, text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, ((ConstraintLayout.LayoutParams) who.getLayoutParams()).rightToRight);
        align.performClick();
        idle(0);
        assertEquals(Gravity.START, text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(0f, who.getTranslationX(), 0);
    }

    @Test
    public void withNoTagTheCurrentTimeIsTheWhenTagInTwelveHours() {
        TimeZone zone = TimeZone.getDefault();
        try {
            String[][] cases = {{"00", "AM 12:"}, {"09", "AM 9:"}, {"12", "PM 12:"}, {"13", "PM 1:"}};
            for (String[] hourAndTag : cases) {
                // The default zone is shifted so that the current local hour is the wanted one.
                TimeZone.setDefault(zoneWhereTheHourIs(Integer.parseInt(hourAndTag[0])));
                WriteDetailActivity activity = openDetailScreen("", "", "", "", "", "");
                String when = ((TextView) activity.findViewById(R.id.txtWhen)).getText().toString();
                assertTrue(when, when.startsWith("#" + hourAndTag[1]));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * The offset is kept within -11..+12. For example, wanting 13 at UTC hour 0 gives 13, which
     * becomes -11, and 0 - 11 wraps to hour 13 of the previous day. Wanting 0 at UTC hour 23 gives
     * -23, which becomes +1. "%+03d" yields "GMT-11:00" or "GMT+01:00".
     */
    static TimeZone zoneWhereTheHourIs(int hour) {
        int utcHour = Integer.parseInt(new SimpleDateFormat("HH", Locale.ROOT) {{ setTimeZone(TimeZone.getTimeZone("UTC")); }}.format(new Date()));
        int offset = hour - utcHour;
        if (offset > 12) offset -= 24;
        if (offset < -11) offset += 24;
        return TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset));
    }

    @Test
    public void aTagThatDoesNotFitTheRowWrapsBelowThePreviousTag() {
        WriteDetailActivity activity = openDetailScreen("aaaaaaaaaaaaaa", "bbbbbbbbbbbbbb", "cccccccccccccc", "", "", "");
        ConstraintLayout.LayoutParams when = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.txtWhen).getLayoutParams();
        ConstraintLayout.LayoutParams where = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.txtWhere).getLayoutParams();
        assertEquals(R.id.txtWho, when.topToBottom);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, when.leftToLeft);
        assertEquals(R.id.txtWhen, where.topToBottom);
        assertTrue(activity.findViewById(R.id.txtWhere).getTop() > activity.findViewById(R.id.txtWho).getTop());
    }
}
