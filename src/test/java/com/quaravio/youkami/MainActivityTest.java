/*
 * Robolectric tests of the main diary list, plus the shared helpers that DetailActivityTest
 * imports. insert, execute and value each open a new UseDatabase and close it after one statement,
 * so rows written before start are what the screen loads. start builds a MainActivity and keeps
 * its controller. idle advances the paused main looper, and list, row and text read the laid-out
 * RecyclerView. The tests cover the first-start guide and key, the year list and its day headers,
 * the year picker, search, deletion from a row and from a swipe, the detail intent, the bottom bar
 * on scroll, and each item's tag summary and weekday.
 */
package com.quaravio.youkami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The list opens on this year, so entries that must appear are dated with it.
     */
    static final int THIS_YEAR = CalendarDay.today().getYear();

    /** Writes an entry the way the app stores one. */
    static void insert(String dNum, String time, String who, String when, String where, String what, String detail) {
        // Twelve bound values: d_num, a title of "#" + who + " ", the detail, a 14-digit time
        // yyyyMMddHHmmss, six tag values with two left empty, align "L" and picture "yk2.png". For
        // example, THIS_YEAR + "0105100000" is 5 January at 10:00:00.
        execute("INSERT INTO diary VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                dNum, "#" + who + " ", detail, time, who, when, where, "", what, "", "L", "yk2.png");
    }

    static void execute(String sql, Object... args) {
        // Each call opens and closes its own helper, so no connection stays open between calls.
        UseDatabase helper = new UseDatabase(RuntimeEnvironment.getApplication());
        helper.getWritableDatabase().execSQL(sql, args);
        helper.close();
    }

    /** The first column of the first row that sql selects, or null. */
    static String value(String sql) {
        UseDatabase helper = new UseDatabase(RuntimeEnvironment.getApplication());
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, null)) {
            // Returns null when the query yields no rows.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            helper.close();
        }
    }

    /**
     * Replaced by each start; the search test pauses and resumes the screen it holds.
     */
    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        // setup runs create, start and resume; idle(0) then runs whatever the screen posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle(0);
        return activity;
    }

    static void idle(int millis) {
        // Robolectric's paused looper runs the tasks due within millis of virtual time; idle(0)
        // runs only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work and the main looper run until done holds, for 20 s at most. */
    static void waitFor(java.util.function.BooleanSupplier done) {
        // The loop is bounded by real time because background threads run on the wall clock. Each
        // pass sleeps 20 ms for them, then moves the looper 50 ms so their posted results are
        // applied.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(50);
        }
        // Fails here if done still does not hold after 20 s.
        assertTrue(done.getAsBoolean());
    }

    /** The live threads that run code of a class whose name starts with prefix. */
    static List<Thread> threadsIn(String prefix) {
        List<Thread> found = new ArrayList<>();
        // Takes a snapshot of every live thread; a thread matches when any frame of its stack, not
        // only the top one, belongs to a matching class.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(prefix))) found.add(thread);
        });
        return found;
    }

    /** Checks that the threads end within two seconds. */
    static void assertEnd(List<Thread> threads) throws InterruptedException {
        // An empty list fails first, so a prefix that matches no thread cannot pass.
        assertFalse(threads.isEmpty());
        // Each thread is joined in turn for up to 2 s, and afterwards none may still be alive.
        for (Thread thread : threads) thread.join(2000);
        assertTrue(threads.stream().noneMatch(Thread::isAlive));
    }

    static RecyclerView list(MainActivity activity) {
        // Lets pending adapter changes and layout run first.
        idle(0);
        return activity.findViewById(R.id.recyclerView);
    }

    static View row(MainActivity activity, int position) {
        // Only rows laid out on screen have a holder; for any other position the lookup returns
        // null and reading itemView throws.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static long rows() {
        // Counts rows in the database, regardless of what the list shows; the guide counts too.
        return Long.parseLong(value("SELECT COUNT(*) FROM diary"));
    }

    @Test
    public void firstStartInsertsTheGuideOnceAndMakesAKey() {
        MainActivity activity = start();
        // On an empty database, the only row is the guide.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("#사용방법 ", text(row(activity, 0), R.id.txtTitle));
        String key = MainActivity.sp.getString("YOUKA_KEY", "");
        // The key is 13 digits or uppercase letters, kept in MainActivity.sp.
        assertTrue(key, key.matches("[0-9A-Z]{13}"));

        // A second start must neither add the guide again nor change the key.
        start();
        assertEquals(1, rows());
        assertEquals(key, MainActivity.sp.getString("YOUKA_KEY", ""));
    }

    @Test
    public void listsTheSelectedYearNewestFirstWithOneHeaderADay() {
        // a and b share 5 January, at 10:00 and 20:00; c is 2 January; d is from last year and
        // must not appear.
        insert("a", THIS_YEAR + "0105100000", "mom", "", "", "", "morning");
        insert("b", THIS_YEAR + "0105200000", "dad", "", "", "", "evening");
        insert("c", THIS_YEAR + "0102100000", "me", "", "", "", "other day");
        insert("d", (THIS_YEAR - 1) + "0105100000", "old", "", "", "", "last year");
        MainActivity activity = start();

        // The guide plus three entries from this year; newest first puts b (20:00) before a.
        assertEquals(4, list(activity).getAdapter().getItemCount());
        assertEquals("#사용방법 ", text(row(activity, 0), R.id.txtTitle));
        View evening = row(activity, 1), morning = row(activity, 2), other = row(activity, 3);
        assertEquals("#dad ", text(evening, R.id.txtTitle));
        // The date text holds no-break spaces, which are stripped before comparing.
        assertEquals("0105", text(evening, R.id.txtDate).replace("\u00a0", ""));
        assertEquals(GetWeekday(THIS_YEAR, 1, 5), text(evening, R.id.txtDate2));
        assertEquals("#mom ", text(morning, R.id.txtTitle));
        // The second row of a day gets an empty header with its date block hidden.
        assertEquals("", text(morning, R.id.txtDate));
        assertEquals(View.INVISIBLE, morning.findViewById(R.id.viewForDate).getVisibility());
        assertEquals("0102", text(other, R.id.txtDate).replace("\u00a0", ""));
        // bar2 shows on morning but is hidden on the last row, other, which also hides bar4.
        assertEquals(View.VISIBLE, morning.findViewById(R.id.bar2).getVisibility());
        assertEquals(View.INVISIBLE, other.findViewById(R.id.bar2).getVisibility());
        assertEquals(View.INVISIBLE, other.findViewById(R.id.bar4).getVisibility());
    }

    static String GetWeekday(int year, int month, int day) {
        // DayOfWeek counts Monday as 1 through Sunday as 7. % 7 turns Sunday into 0, matching the
        // array that starts with "SUN"; Monday's 1 gives "MON".
        return new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"}[
                java.time.LocalDate.of(year, month, day).getDayOfWeek().getValue() % 7];
    }

    @Test
    public void yearPickerListsTheChosenYear() {
        insert("d", (THIS_YEAR - 1) + "0105100000", "old", "", "", "", "last year");
        MainActivity activity = start();
        // Tapping the year label opens the year picker; 500 ms covers its opening.
        activity.findViewById(R.id.txtYear).performClick();
        idle(500);
        RecyclerView years = activity.findViewById(R.id.recyclerYear);
        assertEquals(View.VISIBLE, years.getVisibility());
        // THIS_YEAR - 2015 items, so 10 items in 2025; the item at position 1 selects last year.
        assertEquals(THIS_YEAR - 2015, years.getAdapter().getItemCount());
        View first = years.findViewHolderForAdapterPosition(0).itemView;
        int[] at = new int[2];
        first.getLocationInWindow(at);
        // The first item lies entirely within the window's width.
        assertTrue(at[0] >= 0 && at[0] + first.getWidth() <= activity.getWindow().getDecorView().getWidth());
        years.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(500);

        // Only last year's entry is listed, without the guide.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("#old ", text(row(activity, 0), R.id.txtTitle));
        assertEquals(THIS_YEAR - 1, MainActivity.sp.getInt("selectedYear", 0));
        // The label shows an apostrophe and two digits, such as '24 for 2024.
        assertEquals("'" + (THIS_YEAR - 1 - 2000), ((TextView) activity.findViewById(R.id.txtYear)).getText().toString());
        // Rebinding the chosen year's holder must give it the selected colour #aa4b49.
        years.getAdapter().onBindViewHolder(years.findViewHolderForAdapterPosition(1), 1);
        assertEquals(Color.parseColor("#aa4b49"), ((TextView) years.findViewHolderForAdapterPosition(1).itemView).getCurrentTextColor());
    }

    /** A finger's tap at the centre of view, given to the window as the screen would. */
    static void tap(android.app.Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window coordinates, so any scrolling is already reflected in where
        // the tap lands.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sent to the decor view, so the event travels down the hierarchy to whichever view lies
        // at that point, as a real touch would.
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    @Test
    public void searchListsMatchesOfEveryYearUntilTheNextRefresh() {
        // d matches only through "Picnic" in its detail, from another year and in another case; e
        // matches through its tag; f matches nothing.
        insert("d", (THIS_YEAR - 1) + "0105100000", "old", "", "", "", "a Picnic day");
        insert("e", THIS_YEAR + "0105100000", "picnic", "", "", "", "rain");
        insert("f", THIS_YEAR + "0106100000", "none", "", "", "", "rain");
        MainActivity activity = start();
        activity.findViewById(R.id.btnSearch).performClick();
        idle(1000);
        EditText field = activity.findViewById(R.id.editText);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("picnic");
        // The search starts from the keyboard's search action.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(0);

        // Matches from every year, newest first, without the guide.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("#picnic ", text(row(activity, 0), R.id.txtTitle));
        assertEquals("#old ", text(row(activity, 1), R.id.txtTitle));
        Spanned title = (Spanned) ((TextView) row(activity, 0).findViewById(R.id.txtTitle)).getText();
        StyleSpan bold = title.getSpans(0, title.length(), StyleSpan.class)[0];
        assertEquals(1, title.getSpanStart(bold));
        // The bold span covers characters 1 to 7 of "#picnic ", the matched word after the "#".
        assertEquals(7, title.getSpanEnd(bold));

        // A tap on sPosition must close the search field, with 1500 ms allowed for it, and start
        // no detail screen.
        tap(activity, activity.findViewById(R.id.sPosition));
        idle(1500);
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Resuming the screen reloads this year's list: guide, e and f, with d dropped again.
        controller.pause().resume();
        assertEquals(3, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void deleteAsksFirstFromTheRowAndFromTheSwipedUnderlayButton() {
        insert("e", THIS_YEAR + "0105100000", "picnic", "", "", "", "rain");
        MainActivity activity = start();
        // A long click on a row's title asks before deleting; No keeps both rows.
        row(activity, 1).findViewById(R.id.txtTitle).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(2, rows());

        // The row's own delete button asks too; Yes removes e from both the database and the list.
        row(activity, 1).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, rows());
        assertEquals(1, list(activity).getAdapter().getItemCount());

        // A leftward drag over the guide row: down 20 px from the right edge, then moves every 10
        // px to x = 10, then up there.
        RecyclerView list = list(activity);
        View guide = row(activity, 0);
        int w = list.getWidth();
        float y = guide.getTop() + guide.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w - 20, y, 0));
        for (int x = w - 30; x >= 10; x -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 10, y, 0));
        idle(1000);
        // Drawing the list runs SwipeHelper.onChildDraw, which gives the buttons their click
        // regions; without a draw the tap would match no button.
        list.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(w, list.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        long tap = SystemClock.uptimeMillis();
        // A tap 10 px from the right edge falls in the rightmost button, the first one the
        // subclass adds; confirming it deletes the guide too.
        list.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, w - 10, y, 0));
        idle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0, rows());
    }

    @Test
    public void tappingARowOpensTheDetailWithItsNeighbours() {
        insert("a", THIS_YEAR + "0105100000", "mom", "", "", "", "morning");
        insert("c", THIS_YEAR + "0102100000", "me", "", "", "", "other day");
        MainActivity activity = start();
        row(activity, 1).findViewById(R.id.txtTitle).performClick();
        // The extras name the row's d_num and its neighbours: the guide above, whose d_num is
        // "guide", and c below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a", intent.getStringExtra("d_num"));
        assertEquals("guide", intent.getStringExtra("before_d_num"));
        assertEquals("c", intent.getStringExtra("after_d_num"));

        row(activity, 2).findViewById(R.id.txtTitle).performClick();
        // The last row has "" as its after neighbour.
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("after_d_num"));
    }

    @Test
    public void scrollingDownHidesTheBottomBarAndUpShowsIt() {
        // Thirty rows, enough for the list to scroll.
        for (int i = 10; i < 40; i++) insert("n" + i, THIS_YEAR + "01" + i + "100000", "tag" + i, "", "", "", "text");
        MainActivity activity = start();
        RecyclerView list = list(activity);
        View bar = activity.findViewById(R.id.layoutBottom);
        list.scrollBy(0, 300);
        // 600 ms covers the bar's slide; scrolling down moves the bar away, and scrolling back up
        // returns it to 0.
        idle(600);
        assertNotEquals(0f, bar.getTranslationY());
        list.scrollBy(0, -100);
        idle(600);
        assertEquals(0f, bar.getTranslationY(), 0);
    }

    /** The rows of a start that finds the guide already inserted and deleted. */
    static ArrayList<RecyclerMainItem> itemsWithoutGuide() {
        // With isFirstDB false, start skips inserting the guide, so positions begin at the test's
        // own rows.
        RuntimeEnvironment.getApplication().getSharedPreferences("YOUKA_PRFS", 0).edit().putBoolean("isFirstDB", false).commit();
        // Reads the adapter's RecyclerMainItem list directly rather than views, so rows off screen
        // count too.
        return ((RecyclerMainAdapter) list(start()).getAdapter()).list;
    }

    @Test
    public void tagSummaryKeepsFourteenCharactersAndStopsAtTheFirstTagThatDoesNotFit() {
        // long has a 16-letter who and a when; fit has three short tags; skip has only a what.
        insert("long", THIS_YEAR + "0103100000", "abcdefghijklmnop", "today", "", "", "x");
        insert("fit", THIS_YEAR + "0102100000", "mom", "today", "park", "", "x");
        insert("skip", THIS_YEAR + "0101100000", "", "", "", "lunch", "x");
        ArrayList<RecyclerMainItem> items = itemsWithoutGuide();
        // The long tag is cut to its first 14 letters, and the tag after it is dropped.
        assertEquals("#abcdefghijklmn ", items.get(0).title);
        // #park does not fit after "#mom #today " and ends the summary.
        assertEquals("#mom #today ", items.get(1).title);
        // Empty tags are passed over, so the first non-empty one leads.
        assertEquals("#lunch ", items.get(2).title);
    }

    @Test
    public void everyWeekdayHasItsName() {
        java.time.LocalDate day = java.time.LocalDate.of(THIS_YEAR, 1, 1);
        for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
            // LocalDate prints yyyy-MM-dd; without the dashes and with "100000" appended, it
            // becomes the stored time, 10:00 on each of 1 to 7 January.
            insert("w" + i, day.toString().replace("-", "") + "100000", "t", "", "", "", "x");
        }
        ArrayList<RecyclerMainItem> items = itemsWithoutGuide();
        for (int i = 0; i < 7; i++) {
            // Newest first, item i is January 7 - i; date joins MMdd and the weekday with nothing
            // between, such as "0107" followed by that day's name.
            assertEquals(String.format("01%02d", 7 - i) + GetWeekday(THIS_YEAR, 1, 7 - i), items.get(i).date);
        }
    }
}
