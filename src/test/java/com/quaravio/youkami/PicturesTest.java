/*
 * Tests how a writing-screen entry gets a picture: from the album or the camera through the crop
 * library and the filter chooser, or from the drawing board, and that it is saved or deleted with
 * the entry. It also checks thread shutdown, CropActivity, resizing and the LUT filter on their
 * own. openWriter keeps the writer controller in the static field writer, and cropAndFilter and
 * several tests cycle that controller. A picture flow therefore needs openWriter first, then a
 * picked or captured result, then cropAndFilter, then saveAndCheckDetail. Native graphics mode
 * lets the tests read real pixels and decode real JPEG files.
 */
package com.quaravio.youkami;

import static com.quaravio.youkami.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quaravio.youkami.apply_filter.ApplyEffect;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import hu.don.easylut.EasyLUT;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    /**
     * Set by each openWriter call and used by cropAndFilter and the tests to pause, restart or
     * destroy the writer.
     */
    static ActivityController<WriteDetailActivity> writer;

    /**
     * Opens the tag screen first and stores "mom" under the key 누가 so the writer can open with
     * those values present. It then runs the looper for 1500 ms to let the writer's delayed
     * start-up work run.
     */
    static WriteDetailActivity openWriter() {
        WriteEntryTest.openTagScreen();
        WriteEntryTest.sp().edit().putString("누가", "mom").commit();
        writer = Robolectric.buildActivity(WriteDetailActivity.class).setup();
        idle(1500);
        return writer.get();
    }

    /**
     * Granting these three permissions on the application lets the photo button go straight to its
     * chooser frame instead of asking.
     */
    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Writes a solid-colour JPEG of the given size at quality 90 and closes the stream, so the
     * caller must not use the stream afterwards.
     */
    static void writePicture(OutputStream out, int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 40));
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    static boolean shows(ImageButton button, int drawable) {
        return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** The crop library's own screen crops the picked picture; then the filter screen saves the chosen filter. */
    static String cropAndFilter(WriteDetailActivity activity) {
        // The writer must have asked for a result from the crop library's activity, and that
        // activity is built from the same intent.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        idle(500);
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        // The crop runs on a thread of its own; its result comes back through the main looper.
        MainActivityTest.waitFor(cropper::isFinishing);
        // Hands the cropper's result code and intent back to the writer as the answer to the crop
        // request. The writer must then start the filter chooser.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Intent filters = shadowOf(activity).getNextStartedActivity();
        // The imageName extra is the file path the finished picture is written to, and it is
        // returned to the caller.
        String imageName = filters.getStringExtra("imageName");
        ChooseFilterActivity chooser = Robolectric.buildActivity(ChooseFilterActivity.class, filters).setup().get();
        assertNotNull(((ImageView) chooser.findViewById(R.id.imgYouka)).getDrawable());
        chooser.findViewById(R.id.imgAnalog).performClick();
        chooser.findViewById(R.id.btnEnd).performClick();
        assertTrue(chooser.isFinishing());
        // Restarting the writer lets it pick up the filtered picture when it resumes.
        writer.pause().stop().restart().start().resume();
        return imageName;
    }

    static void saveAndCheckDetail(WriteDetailActivity activity, String imageName) {
        ((EditText) activity.findViewById(R.id.editText)).setText("with a picture");
        activity.findViewById(R.id.btnEnd).performClick();
        idle(100);
        // The one saved row that is not the guide entry must store the same image path.
        assertEquals(imageName, MainActivityTest.value("SELECT image FROM diary WHERE d_num <> 'guide'"));
        DetailActivity detail = DetailActivityTest.open(1);
        assertNotNull(((ImageView) detail.findViewById(R.id.imgView)).getDrawable());
    }

    @Test
    public void withoutPermissionsThePhotoButtonAsksFirst() {
        WriteDetailActivity activity = openWriter();
        activity.findViewById(R.id.btnPhoto).performClick();
        // Without granted permissions a dialog appears and the chooser frame stays hidden.
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.frame).getVisibility());
    }

    @Test
    public void anAlbumPhotoIsCroppedFilteredAndSavedWithTheEntry() throws Exception {
        grant();
        WriteDetailActivity activity = openWriter();
        activity.findViewById(R.id.btnPhoto).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame).getVisibility());
        activity.findViewById(R.id.intentAlbum).performClick();
        idle(600);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picked = new File(activity.getCacheDir(), "picked.jpg");
        // A 2000 x 1500 picture goes through crop and filter and must come out as a 960 x 960
        // file.
        writePicture(new FileOutputStream(picked), 2000, 1500);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String imageName = cropAndFilter(activity);

        Bitmap saved = BitmapFactory.decodeFile(imageName);
        assertEquals(960, saved.getWidth());
        assertEquals(960, saved.getHeight());
        assertNotNull(((ImageView) activity.findViewById(R.id.imgView)).getDrawable());
        // With a picture attached, the photo button shows its "add" drawable.
        assertTrue(shows(activity.findViewById(R.id.btnPhoto), R.drawable.img_btn_photo_add));
        saveAndCheckDetail(activity, imageName);
    }

    @Test
    public void aCameraPhotoTakesTheSameWay() throws Exception {
        grant();
        // Registers an activity that accepts ACTION_IMAGE_CAPTURE in the DEFAULT category, so an
        // implicit camera intent can resolve to something.
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        MainActivityTest.start();
        WriteDetailActivity activity = openWriter();
        activity.findViewById(R.id.btnPhoto).performClick();
        activity.findViewById(R.id.intentCamera).performClick();
        idle(600);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must belong to the app's own authority. The test writes the photo through
        // it, as a camera would.
        assertEquals("com.quaravio.youkami", output.getAuthority());
        writePicture(activity.getContentResolver().openOutputStream(output), 800, 600);
        // The result carries no data intent because the picture is already at the output URI.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        saveAndCheckDetail(activity, cropAndFilter(activity));
    }

    @Test
    public void leavingTheWriterUnsavedDeletesThePictureItMade() throws Exception {
        grant();
        WriteDetailActivity activity = openWriter();
        activity.findViewById(R.id.btnPhoto).performClick();
        activity.findViewById(R.id.intentAlbum).performClick();
        idle(600);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writePicture(new FileOutputStream(picked), 300, 300);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File made = new File(cropAndFilter(activity));
        assertTrue(made.exists());
        // Destroying the writer without saving must delete the file that crop and filter produced.
        writer.pause().stop().destroy();
        assertFalse(made.exists());
    }

    /**
     * Dispatches a horizontal stroke at height y from x 20 to x 200, passing through x 100, the
     * column the pixel checks read.
     */
    static void stroke(BestPaintBoard board, float y) {
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, y, 0));
    }

    static DrawActivity openBoard(WriteDetailActivity activity) {
        activity.findViewById(R.id.btnDraw).performClick();
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(0);
        return draw;
    }

    @Test
    public void aFinishedDrawingBecomesTheEntrysPicture() {
        WriteDetailActivity activity = openWriter();
        DrawActivity draw = openBoard(activity);
        BestPaintBoard board = draw.findViewById(R.id.paintBoard);
        draw.findViewById(R.id.btnBrown).performClick();
        stroke(board, 50);
        // The brown button sets the colour of the next stroke, so the first path is recorded in
        // #aa4b49.
        assertEquals(Color.parseColor("#aa4b49"), board.listPath.get(0).color);
        draw.findViewById(R.id.btnEnd).performClick();
        assertTrue(draw.isFinishing());

        writer.pause().stop().restart().start().resume();
        assertTrue(shows(activity.findViewById(R.id.btnDraw), R.drawable.img_btn_draw_add));
        // The drawing is looked for as a cache file whose name starts with youka_, and it must
        // decode as a bitmap.
        Bitmap shown = BitmapFactory.decodeFile(activity.getCacheDir().listFiles((dir, name) -> name.startsWith("youka_"))[0].getPath());
        assertNotNull(shown);
        saveAndCheckDetail(activity, activity.getCacheDir().listFiles((dir, name) -> name.startsWith("youka_"))[0].getPath());
    }

    @Test
    public void theBoardUndoesTheLastStrokeClearsAllAndCancelsWithoutAPicture() {
        WriteDetailActivity activity = openWriter();
        DrawActivity draw = openBoard(activity);
        BestPaintBoard board = draw.findViewById(R.id.paintBoard);
        int paper = Color.parseColor("#faf6ed");
        // Strokes handed to a board before its first size change are kept, with nothing to draw on yet.
        BestPaintBoard unsized = new BestPaintBoard(draw);
        ArrayList<PathAndColor> strokes = new ArrayList<>();
        unsized.ReDraw(strokes);
        assertSame(strokes, unsized.listPath);
        // The first stroke uses the board's default colour #595853. After btnErase the stroke at y
        // 100 paints the paper colour, so that pixel reads as paper.
        stroke(board, 50);
        draw.findViewById(R.id.btnErase).performClick();
        stroke(board, 100);
        assertEquals(Color.parseColor("#595853"), board.mBitmap.getPixel(100, 50));
        assertEquals(paper, board.mBitmap.getPixel(100, 100));
        draw.findViewById(R.id.btnGray).performClick();
        stroke(board, 150);
        // Undo drops the grey stroke at y 150, leaving 2 paths. That pixel returns to paper while
        // the stroke at y 50 keeps its colour, so the board is repainted from the remaining paths.
        draw.findViewById(R.id.btnUndo).performClick();
        assertEquals(2, board.listPath.size());
        assertEquals(paper, board.mBitmap.getPixel(100, 150));
        assertEquals(Color.parseColor("#595853"), board.mBitmap.getPixel(100, 50));
        draw.findViewById(R.id.btnClear).performClick();
        assertEquals(0, board.listPath.size());
        assertEquals(paper, board.mBitmap.getPixel(100, 50));

        draw.findViewById(R.id.btnCancel).performClick();
        assertTrue(draw.isFinishing());
        writer.pause().stop().restart().start().resume();
        // Cancelling the board leaves the writer without a picture after it resumes.
        assertNull(((ImageView) activity.findViewById(R.id.imgView)).getDrawable());
    }

    @Test
    public void theWriterAndTheBoardStopPollingWhenClosed() throws Exception {
        // Takes every app thread that exists before the writer opens, so only threads started by
        // the writer and the board are checked.
        List<Thread> before = MainActivityTest.threadsIn("com.quaravio.youkami.");
        WriteDetailActivity activity = openWriter();
        activity.findViewById(R.id.btnDraw).performClick();
        ActivityController<DrawActivity> board = Robolectric.buildActivity(DrawActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        List<Thread> polling = MainActivityTest.threadsIn("com.quaravio.youkami.WriteDetailActivity$");
        polling.addAll(MainActivityTest.threadsIn("com.quaravio.youkami.DrawActivity$"));
        polling.removeAll(before);
        board.pause().stop().destroy();
        writer.pause().stop().destroy();
        MainActivityTest.assertEnd(polling);
    }

    @Test
    public void cropActivityShowsTheStoredPictureOrNothing() {
        // With nothing stored under "Bitmap", CropActivity shows no drawable. This check must come
        // before the preference is written.
        assertNull(((ImageView) Robolectric.buildActivity(CropActivity.class).setup().get().findViewById(R.id.imgView)).getDrawable());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 12 x 12 PNG stored as Base64 under "Bitmap" must come back as a drawable 12 pixels
        // wide.
        WriteEntryTest.sp().edit().putString("Bitmap", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).commit();
        ImageView shown = Robolectric.buildActivity(CropActivity.class).setup().get().findViewById(R.id.imgView);
        assertEquals(12, shown.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void resizeKeepsTheRatioAndNeverEnlarges() {
        GetImageFromAlbum album = new GetImageFromAlbum(Robolectric.buildActivity(Activity.class).setup().get());
        // 4000 x 3000 limited to 1000 scales by 1000/4000 = 0.25 to 1000 x 750. 1000 x 2000
        // limited to 960 scales its longer side, the height, by 0.48 to 480 x 960. 300 x 200 is
        // already under 960, so it keeps its width.
        Bitmap wide = album.resizeBitmap(Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888), 1000);
        assertEquals(1000, wide.getWidth());
        assertEquals(750, wide.getHeight());
        Bitmap tall = album.resizeBitmap(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888), 960);
        assertEquals(480, tall.getWidth());
        assertEquals(960, tall.getHeight());
        assertEquals(300, album.resizeBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 960).getWidth());
    }

    @Test
    public void theLutMapsEveryPixelThroughItsTable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap colours = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        colours.setPixel(0, 0, Color.RED);
        colours.setPixel(1, 0, Color.WHITE);
        colours.setPixel(2, 0, Color.rgb(0, 130, 65));
        // The filter named "A" must leave red, white and rgb(0, 130, 65) unchanged.
        Bitmap same = new ApplyEffect(activity, "A").ApplyFilter(colours);
        assertEquals(Color.RED, same.getPixel(0, 0));
        assertEquals(Color.WHITE, same.getPixel(1, 0));
        assertEquals(Color.rgb(0, 130, 65), same.getPixel(2, 0));

        // A table of 4 levels (8 x 8 pixels) that swaps red and blue.
        Bitmap swap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The table is four 4 x 4 tiles laid out 2 by 2, one per blue level b. Inside a tile, x is
        // the red level and y the green level, and each cell holds rgb(b*85, g*85, r*85), so the
        // red and blue levels trade places.
        for (int b = 0; b < 4; b++) for (int g = 0; g < 4; g++) for (int r = 0; r < 4; r++) {
            swap.setPixel((b % 2) * 4 + r, (b / 2) * 4 + g, Color.rgb(b * 85, g * 85, r * 85));
        }
        Bitmap swapped = EasyLUT.fromBitmap().withBitmap(swap).createFilter().apply(colours);
        // Red has red level 3 and blue level 0, so it maps to blue. rgb(0, 130, 65) is expected as
        // rgb(85, 170, 0), which matches blue 65 in level 1 and green 130 in level 2.
        assertEquals(Color.BLUE, swapped.getPixel(0, 0));
        assertEquals(Color.rgb(85, 170, 0), swapped.getPixel(2, 0));
    }
}
