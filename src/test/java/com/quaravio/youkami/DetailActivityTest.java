/*
 * Robolectric tests of the diary's detail screen, driven from the main list. Rows go into the
 * database through MainActivityTest.insert, and MainActivityTest.start opens the list. A tap on a
 * row's title records an intent, which follow turns into a running DetailActivity. The static
 * controller keeps the latest detail screen so that a test can later take it through a stop and
 * restart. Position 0 of the list is the guide entry added on first start, so a test's first entry
 * sits at position 1. Other helpers write picture files, set a row's picture and alignment, and
 * fling the scroll view. A ContentProvider registered under the media store authority records what
 * the save button writes.
 */
package com.quaravio.youkami;

import static com.quaravio.youkami.MainActivityTest.idle;
import static com.quaravio.youkami.MainActivityTest.insert;
import static com.quaravio.youkami.MainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics make bitmaps, canvases and JPEG decoding real, which the picture-size checks and
 * the saved-pixel checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest {

    /**
     * Entries use the current year because the list opens on that year.
     */
    static final int YEAR = MainActivityTest.THIS_YEAR;
    /**
     * Reassigned by every follow; aDoubleTapEditsTheTextAndKeepsThePicture restarts the screen it
     * holds.
     */
    static ActivityController<DetailActivity> controller;

    /** Starts the list and taps the row at position, as a person would. */
    static DetailActivity open(int position) {
        // A new main screen is built each time, so its list reflects every row inserted so far.
        MainActivity main = MainActivityTest.start();
        row(main, position).findViewById(R.id.txtTitle).performClick();
        // The click only records the started intent; follow builds the screen from it.
        return follow(shadowOf(main).getNextStartedActivity());
    }

    static DetailActivity follow(Intent intent) {
        // setup runs create, start and resume. The 1000 ms idle then lets posted and delayed
        // main-looper work finish before the checks.
        controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        idle(1000);
        return controller.get();
    }

    static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A picture file of the given size in the cache, written by the app's own GetImageFromAlbum. */
    static File photo(String name, int size) {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // GetImageFromAlbum takes an activity, so a main screen is started for it. This also
        // replaces MainActivityTest.controller and, on a first start, adds the guide row.
        new GetImageFromAlbum(MainActivityTest.start()).BitmapConvertFile(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888), photo.getPath());
        return photo;
    }

    static void setImage(String dNum, String image) {
        // Sets align to 'R' along with the picture; insert itself stores 'L' and "yk2.png".
        MainActivityTest.execute("UPDATE diary SET image = ?, align = 'R' WHERE d_num = ?", image, dNum);
    }

    @Test
    public void showsTheEntryWithItsTagsAlignmentSizeAndPicture() {
        // After the time come who, when, where and what; insert leaves the with slot as "", so
        // txtWith shows nothing.
        insert("a", YEAR + "0105100000", "grandmother", "tea", "park", "dumplings", "a good day");
        File photo = photo("youka_photo.jpg", 40);
        setImage("a", photo.getPath());
        // txtSize 1 in the app's preferences is expected to give 16 dp detail text, checked below.
        RuntimeEnvironment.getApplication().getSharedPreferences("YOUKA_PRFS", 0).edit().putInt("txtSize", 1).commit();
        DetailActivity activity = open(1);

        // The stored time YYYY0105100000 is shown as YYYY.01.05.
        assertEquals(YEAR + ".01.05", text(activity, R.id.txtDate));
        assertEquals("a good day", text(activity, R.id.txtDetail));
        assertEquals("#grandmother", text(activity, R.id.txtWho));
        assertEquals("#tea", text(activity, R.id.txtWhen));
        assertEquals("#park", text(activity, R.id.txtWhere));
        assertEquals("", text(activity, R.id.txtWith));
        assertEquals("#dumplings", text(activity, R.id.txtWhat));
        // Right alignment from setImage shows as Gravity.END in the horizontal gravity bits.
        assertEquals(Gravity.END, ((TextView) activity.findViewById(R.id.txtDetail)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics()),
                ((TextView) activity.findViewById(R.id.txtDetail)).getTextSize(), 0.01);
        ImageView image = activity.findViewById(R.id.imgView);
        // The drawable reports the file's own 40 px width.
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        assertEquals(View.VISIBLE, image.getVisibility());
        int lowestTag = 0;
        for (int id : new int[]{R.id.txtWho, R.id.txtWhen, R.id.txtWhere, R.id.txtWith, R.id.txtWhat, R.id.txtHow}) {
            lowestTag = Math.max(lowestTag, activity.findViewById(id).getBottom());
        }
        // txtWhere starts above the bottom of txtWho, so the two share a line. txtWhat starts
        // below txtWho, on a later line. The picture sits below the lowest of all six tags.
        assertTrue(activity.findViewById(R.id.txtWhere).getTop() < activity.findViewById(R.id.txtWho).getBottom());
        assertTrue(activity.findViewById(R.id.txtWhat).getTop() > activity.findViewById(R.id.txtWho).getBottom());
        assertTrue(image.getTop() + " " + lowestTag, image.getTop() > lowestTag);
    }

    @Test
    public void hidingThePictureCarriesOverToTheNextEntry() {
        insert("a", YEAR + "0105100000", "mom", "", "", "", "x");
        DetailActivity activity = open(1);
        // The picture hides at once; the 1000 ms idle covers any posted work.
        activity.findViewById(R.id.btnHideImage).performClick();
        idle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.imgView).getVisibility());

        // The guide at position 0, opened afterwards, also starts with its picture hidden, and the
        // same button shows it again, so the hidden state is not tied to one entry.
        DetailActivity next = open(0);
        assertEquals(View.GONE, next.findViewById(R.id.imgView).getVisibility());
        next.findViewById(R.id.btnHideImage).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, next.findViewById(R.id.imgView).getVisibility());
    }

    /**
     * Sends three events 10 ms apart along y = 100: down at fromX, a move halfway, and up at toX.
     * Going from 300 to 50 moves 250 px left in 20 ms.
     */
    static void fling(DetailActivity activity, float fromX, float toX) {
        View scroll = activity.findViewById(R.id.scrollView);
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void aFlingOpensTheNeighbourAndPastTheEndCloses() {
        insert("a", YEAR + "0105100000", "mom", "", "", "", "first");
        // The list reads guide, a (5 January), b (4 January); from a, a leftward fling leads to b,
        // the next row down.
        insert("b", YEAR + "0104100000", "dad", "", "", "", "second");
        DetailActivity activity = open(1);
        fling(activity, 300, 50);
        // The screen finishes itself and starts the neighbour entry.
        assertTrue(activity.isFinishing());
        DetailActivity next = follow(shadowOf(activity).getNextStartedActivity());
        assertEquals("second", text(next, R.id.txtDetail));

        // b is the last row, so a leftward fling only closes the screen and starts nothing.
        fling(next, 300, 50);
        assertTrue(next.isFinishing());
        assertNull(shadowOf(next).getNextStartedActivity());

        DetailActivity back = open(2);
        // A rightward fling goes the other way, to the row above.
        fling(back, 50, 300);
        assertEquals("first", text(follow(shadowOf(back).getNextStartedActivity()), R.id.txtDetail));
    }

    @Test
    public void aDoubleTapEditsTheTextAndKeepsThePicture() {
        insert("a", YEAR + "0105100000", "mom", "", "park", "", "before");
        // A plain name rather than a file path; the editor must still show a picture for it.
        setImage("a", "yk7.png");
        DetailActivity activity = open(1);
        View text = activity.findViewById(R.id.txtDetail);
        ScrollView scroll = activity.findViewById(R.id.scrollView);
        // The detail text, including any translation, lies inside the scroll content, so the taps
        // after the scroll below still land on it.
        assertTrue(text.getBottom() + text.getTranslationY() <= scroll.getChildAt(0).getHeight());
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Two real taps through the window make up the double tap.
        MainActivityTest.tap(activity, text);
        MainActivityTest.tap(activity, text);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteDetailActivity.class.getName(), intent.getComponent().getClassName());

        WriteDetailActivity editor = Robolectric.buildActivity(WriteDetailActivity.class, intent).setup().get();
        idle(1500);
        assertTrue(((ImageView) editor.findViewById(R.id.imgView)).getDrawable().getIntrinsicWidth() > 0);
        EditText field = editor.findViewById(R.id.editText);
        assertEquals("before", field.getText().toString());
        assertEquals("#park", ((TextView) editor.findViewById(R.id.txtWhere)).getText().toString());
        field.setText("after");
        editor.findViewById(R.id.btnEnd).performClick();
        idle(100);
        assertTrue(editor.isFinishing());

        // Bringing the detail screen back through stop and restart must reload the edited entry
        // from the database.
        controller.pause().stop().restart().start().resume();
        idle(1000);
        assertEquals("after", text(activity, R.id.txtDetail));
        assertEquals("yk7.png", MainActivityTest.value("SELECT image FROM diary WHERE d_num = 'a'"));
        // The saved title holds who, an empty when as a bare "# ", and where.
        assertEquals("#mom # #park ", MainActivityTest.value("SELECT title FROM diary WHERE d_num = 'a'"));
    }

    @Test
    public void leavingAnEditUnsavedKeepsThePictureFile() {
        insert("a", YEAR + "0105100000", "mom", "", "", "", "x");
        File photo = photo("youka_kept.jpg", 8);
        setImage("a", photo.getPath());
        DetailActivity activity = open(1);
        // Two performClick calls also count as the double tap that opens the editor.
        activity.findViewById(R.id.txtDetail).performClick();
        activity.findViewById(R.id.txtDetail).performClick();
        // The editor is created and destroyed without saving.
        Robolectric.buildActivity(WriteDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().destroy();
        // The picture file the entry points to must survive an editor closed without saving.
        assertTrue(photo.exists());
    }

    @Test
    public void deleteAsksFirstAndClosesTheScreen() {
        insert("a", YEAR + "0105100000", "mom", "", "", "", "x");
        DetailActivity activity = open(1);
        activity.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Cancel keeps both the guide and the entry, and the screen stays open.
        assertEquals(2, MainActivityTest.rows());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming deletes the entry and closes the screen.
        assertEquals(1, MainActivityTest.rows());
        assertTrue(activity.isFinishing());
    }

    /** The device's media store: an insert makes a file under its relative path, written through openFile. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Files in insert order; each returned Uri ends with its file's index in this list.
         */
        final java.util.List<File> files = new java.util.ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // RELATIVE_PATH is resolved under the external public storage root, so the saved path
            // can be checked for DCIM/YOUKA.
            File dir = new File(Environment.getExternalStoragePublicDirectory(""), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".jpg"));
            // The first insert returns uri/0, which openFile maps back to files.get(0).
            return Uri.withAppendedPath(uri, String.valueOf(files.size() - 1));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The mode string, such as "w", becomes ParcelFileDescriptor flags, so the app writes
            // its JPEG straight into the recorded file.
            return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment())), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Queries give no cursor, and deletes and updates change nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theSaveButtonWritesTheWholeEntryAsAJpegToDcim() {
        // Registering under MediaStore.AUTHORITY routes the app's media store calls to this
        // provider.
        MediaStoreProvider media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
        // Sixty lines make the content taller than the screen.
        insert("a", YEAR + "0105100000", "mom", "", "", "", "a long day\n".repeat(60));
        DetailActivity activity = open(1);
        ScrollView scroll = activity.findViewById(R.id.scrollView);
        // The view is scrolled to the end, yet the saved image must cover the whole content
        // height, not just the visible part.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        activity.findViewById(R.id.btnSave).performClick();

        File saved = media.files.get(0);
        // Expected name: youka_, eight digits, an underscore, six digits and .jpg, inside
        // DCIM/YOUKA.
        assertTrue(saved.getPath(), saved.getPath().matches(".*/DCIM/YOUKA/youka_\\d{8}_\\d{6}\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        View content = scroll.getChildAt(0);
        assertEquals(content.getHeight(), picture.getHeight());
        // A pixel 2 px inside the bottom-left corner; its red and blue may differ from the
        // expected values by up to 6 levels, since JPEG encoding can shift colours slightly.
        int corner = picture.getPixel(2, picture.getHeight() - 2);
        assertEquals(0xfa, Color.red(corner), 6);
        assertEquals(0xed, Color.blue(corner), 6);
        // The app's save confirmation toast.
        assertEquals("일기를 저장했습니다.", ShadowToast.getTextOfLatestToast());
    }
}
