/*
 * Tests the options screen and the screens it opens: the text size choice, the PIN lock and its
 * keypad, the help pager and the about frame. openOptions keeps the options controller in the
 * static field options, and backgroundAndReturn and some tests drive its lifecycle through that
 * field. So openOptions must run before either of them in each test. lockScreen, type and dotShows
 * then drive whichever BiometricActivity the options screen or its return from the background
 * starts.
 */
package com.quaravio.youkami;

import static com.quaravio.youkami.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * Set by each openOptions call and read by backgroundAndReturn and the lock-off test.
     */
    static ActivityController<OptionActivity> options;

    /**
     * Starts the main screen, clicks its option button and builds the options screen from the
     * intent that click recorded. It then runs the looper for 1000 ms so any delayed work on the
     * new screen has run before the test looks at it.
     */
    static OptionActivity openOptions() {
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.btnOption).performClick();
        options = Robolectric.buildActivity(OptionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle(1000);
        return options.get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the next started activity is the lock screen, then builds that screen from the
     * same intent so it receives the extras the caller set.
     */
    static BiometricActivity lockScreen(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BiometricActivity.class.getName(), intent.getComponent().getClassName());
        BiometricActivity lock = Robolectric.buildActivity(BiometricActivity.class, intent).setup().get();
        idle(0);
        return lock;
    }

    /**
     * Accepts only the characters 0 to 9 and '-': a digit picks its key by digit - '0', so '7'
     * clicks btn7, and '-' clicks btnMinus, which the tests use to delete the last digit.
     */
    static void type(BiometricActivity lock, String digits) {
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char digit : digits.toCharArray()) {
            lock.findViewById(digit == '-' ? R.id.btnMinus : keys[digit - '0']).performClick();
        }
        idle(0);
    }

    /**
     * PorterDuffColorFilter equality compares colour and mode, so this is true only when the dot
     * is tinted with exactly this colour in SRC_ATOP mode.
     */
    static boolean dotShows(BiometricActivity lock, int dot, String colour) {
        return new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_ATOP).equals(((ImageView) lock.findViewById(dot)).getColorFilter());
    }

    /** All screens go to the background, then the options screen comes back. */
    static void backgroundAndReturn() {
        // Stopping both the options screen and the main screen before restarting only the options
        // screen is what the lock tests treat as a return from the background.
        options.pause().stop();
        MainActivityTest.controller.pause().stop();
        options.restart().start().resume();
    }

    @Test
    public void theChosenTextSizeIsMarkedAndUsedByTheWritingScreen() {
        // Choosing txtSize1 should colour and embolden it and leave the other sizes in the grey
        // colour, checked on txtSize3.
        OptionActivity activity = openOptions();
        TextView small = activity.findViewById(R.id.txtSize1);
        small.performClick();
        assertEquals(Color.parseColor("#aa4b49"), small.getCurrentTextColor());
        assertEquals(Typeface.BOLD, small.getTypeface().getStyle());
        assertEquals(Color.parseColor("#595853"), ((TextView) activity.findViewById(R.id.txtSize3)).getCurrentTextColor());

        // A new writing screen must pick up the stored choice, so its edit field is expected at 16
        // dp converted to pixels with this display's metrics.
        WriteDetailActivity writer = Robolectric.buildActivity(WriteDetailActivity.class).setup().get();
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, writer.getResources().getDisplayMetrics()),
                ((TextView) writer.findViewById(R.id.editText)).getTextSize(), 0.01);
    }

    @Test
    public void theLockOpensOnReturnAndClosesOnlyOnTheRightPin() {
        OptionActivity activity = openOptions();
        // Clicking txtPassword turns the lock on. The lock is not expected at once, only after the
        // screens go to the background and return.
        activity.findViewById(R.id.txtPassword).performClick();
        assertEquals("ON", text(activity, R.id.txtPsOnOff));

        backgroundAndReturn();
        BiometricActivity lock = lockScreen(activity);
        // 123456 differs from 000000, the PIN these tests accept. The screen shows its mismatch
        // message, resets the first dot to the empty colour and stays open.
        type(lock, "123456");
        assertEquals("비밀번호가 일치하지 않습니다.", text(lock, R.id.textView));
        assertTrue(dotShows(lock, R.id.p1, "#AAAAAA"));
        assertFalse(lock.isFinishing());
        // The back key must not close the lock screen.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        type(lock, "000000");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void turningTheLockOffAsksForThePin() {
        OptionActivity activity = openOptions();
        activity.findViewById(R.id.txtPassword).performClick();
        activity.findViewById(R.id.txtPsOnOff).performClick();
        BiometricActivity lock = lockScreen(activity);
        type(lock, "000000");
        assertTrue(lock.isFinishing());
        // The pause and resume make the options screen read the lock state again. The default of
        // true in getBoolean proves that false was written.
        options.pause().resume();
        assertEquals("OFF", text(activity, R.id.txtPsOnOff));
        assertFalse(WriteEntryTest.sp().getBoolean("checkBiometric", true));
    }

    @Test
    public void changingThePinAsksForTheOldOneThenTheNewOneTwice() {
        OptionActivity activity = openOptions();
        activity.findViewById(R.id.txtChangePassword).performClick();
        BiometricActivity lock = lockScreen(activity);
        // The close button is visible when the lock is opened to change the PIN.
        assertEquals("기존 비밀번호를 입력해주세요.", text(lock, R.id.textView));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.btnClose).getVisibility());
        type(lock, "000000");
        assertEquals("새 비밀번호를 입력해주세요.", text(lock, R.id.textView));
        type(lock, "111111");
        assertEquals("다시 한번 입력해주세요.", text(lock, R.id.textView));
        // A confirmation that differs shows the mismatch message but keeps the first new PIN. The
        // next 111111 is compared with it and finishes the change.
        type(lock, "222222");
        assertEquals("비밀번호가 일치하지 않습니다.", text(lock, R.id.textView));
        type(lock, "111111");
        assertTrue(lock.isFinishing());
        assertEquals("111111", WriteEntryTest.sp().getString("password", ""));
    }

    @Test
    public void aDeletedDigitIsTakenBackAndItsDotCleared() {
        OptionActivity activity = openOptions();
        activity.findViewById(R.id.txtPassword).performClick();
        backgroundAndReturn();
        BiometricActivity lock = lockScreen(activity);
        // Filling three dots with "007" and deleting twice leaves "0". Adding "00000" then gives
        // the six digits 000000, and the screen closes.
        type(lock, "007");
        assertTrue(dotShows(lock, R.id.p3, "#595853"));
        type(lock, "-");
        assertTrue(dotShows(lock, R.id.p3, "#AAAAAA"));
        type(lock, "-");
        type(lock, "00000");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theLockOpensOnceOnAReturnAndNeverOnTheFirstStart() {
        // checkBiometric is set before the options screen opens, yet its first start must not show
        // the lock.
        WriteEntryTest.sp().edit().putBoolean("checkBiometric", true).commit();
        OptionActivity activity = openOptions();
        assertNull(shadowOf(activity).getNextStartedActivity());
        backgroundAndReturn();
        lockScreen(activity);
        // Restarting the main screen after the lock has opened must not start a second lock
        // screen.
        MainActivityTest.controller.restart().start();
        assertNull(shadowOf(MainActivityTest.controller.get()).getNextStartedActivity());
    }

    @Test
    public void helpShowsFivePagesAndTheCloseButtonOnlyOnTheLast() throws Exception {
        OptionActivity activity = openOptions();
        activity.findViewById(R.id.txtHelp).performClick();
        // Takes the help screen's inner-class threads that already exist, so that only threads
        // started by this screen are checked later.
        List<Thread> before = MainActivityTest.threadsIn("com.quaravio.youkami.HelpActivity$");
        ActivityController<HelpActivity> helpScreen = Robolectric.buildActivity(HelpActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        HelpActivity help = helpScreen.get();
        ViewPager2 pager = help.findViewById(R.id.viewPager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // The first page is position 0 and must show how1.
        ImageView first = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgView);
        assertEquals(R.drawable.how1, shadowOf(first.getDrawable()).getCreatedFromResId());
        // The real sleep and the idle let the help screen's timed work run once, and the close
        // button must still be hidden on the first page.
        Thread.sleep(300);
        idle(300);
        assertEquals(View.INVISIBLE, help.findViewById(R.id.btnClose).getVisibility());
        // Jumps to page 3 without animation, then scrolls smoothly to page 4, the last of five.
        pager.setCurrentItem(3, false);
        idle(0);
        pager.setCurrentItem(4, true);
        idle(1000);
        ImageView last = pages.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imgView);
        assertEquals(R.drawable.how5, shadowOf(last.getDrawable()).getCreatedFromResId());
        MainActivityTest.waitFor(() -> help.findViewById(R.id.btnClose).getVisibility() == View.VISIBLE);
        help.findViewById(R.id.btnClose).performClick();
        assertTrue(help.isFinishing());
        List<Thread> polling = MainActivityTest.threadsIn("com.quaravio.youkami.HelpActivity$");
        // Keeps only the threads that appeared after the snapshot. assertEnd then requires them to
        // finish once the screen is destroyed.
        polling.removeAll(before);
        helpScreen.pause().stop().destroy();
        MainActivityTest.assertEnd(polling);

        // Swiping past the last image closes the screen as well.
        HelpActivity swiped = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager2 swipedPager = swiped.findViewById(R.id.viewPager);
        swipedPager.setCurrentItem(4, false);
        idle(0);
        assertFalse(swiped.isFinishing());
        // Dragging left by half the width from the last page tries to go past page 4, and that
        // must finish the screen.
        swipedPager.beginFakeDrag();
        swipedPager.fakeDragBy(-swipedPager.getWidth() / 2f);
        idle(0);
        assertTrue(swiped.isFinishing());
    }

    @Test
    public void aboutOpensItsFrameAndEachLinkStartsItsIntent() {
        OptionActivity activity = openOptions();
        View frame = activity.findViewById(R.id.quaravio_frame);
        activity.findViewById(R.id.txtQuaravio).performClick();
        assertEquals(View.VISIBLE, frame.getVisibility());

        // The mail link starts a chooser that wraps an ACTION_SEND with the help address as its
        // first EXTRA_EMAIL entry.
        activity.findViewById(R.id.mailAddress).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("help@diaryserver.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.homepage).performClick();
        assertEquals("http://www.diaryserver.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.instaID).performClick();
        Intent insta = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, insta.getAction());
        assertTrue(insta.getDataString().startsWith("http://www.instagram.com/"));

        // Closing the frame makes it INVISIBLE rather than GONE.
        activity.findViewById(R.id.btnCloseFrame).performClick();
        assertEquals(View.INVISIBLE, frame.getVisibility());
    }
}
