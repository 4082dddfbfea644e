/*
 * Robolectric tests for the options screen's backup and restore, for the notice screen, and for
 * the form-posting request helper, all run against local HTTP servers. Before each test a fresh
 * MakerServers starts on a free port, and it is stopped after the test. Its entries and pictures
 * maps are seeded and read per YOUKA key, to check what a backup sent or to supply what a restore
 * loads. Static helpers open the options screen from the main screen, answer the latest dialog,
 * and build JPEG bytes and server-side entry maps. Tests that need a failing or slow server start
 * their own HttpServer and set http.proxyPort to its port.
 */
package com.quaravio.youkami;

import static com.quaravio.youkami.MainActivityTest.idle;
import static com.quaravio.youkami.MainActivityTest.insert;
import static com.quaravio.youkami.MainActivityTest.value;
import static com.quaravio.youkami.MainActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import server.MakerServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServersTest {

    /**
     * Rebuilt for every test. Its entries map holds a list of row maps per key, and its pictures
     * map holds bytes per picture file name.
     */
    MakerServers servers;

    @Before
    public void startServers() throws Exception {
        // Port 0 lets the OS pick a free port. A new instance per test means rows and pictures
        // seeded by one test never reach the next.
        servers = new MakerServers(Paths.get("stubs")).start(0);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** Grants what a user can grant on Android 15: of the storage permissions, only the media location. */
    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    /**
     * Robolectric only records the intent that the option button starts. The options screen is
     * therefore built from that intent, as the app would launch it. idle(1000) then lets the work
     * it posted on start-up run.
     */
    static OptionActivity openOptions() {
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.btnOption).performClick();
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(1000);
        return options;
    }

    /**
     * Pass BUTTON_POSITIVE or BUTTON_NEGATIVE. The latest dialog must be an androidx AlertDialog
     * or the cast throws. idle(0) runs the main-looper work the click posted.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    /** The message of the dialog shown last, or "". */
    static String message() {
        // Dialogs built without the standard message view return null here, which becomes "".
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * A blank 16x16 bitmap compressed at quality 90 gives small but valid JPEG bytes. They serve
     * both as a phone photo and as a picture already on the server.
     */
    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Returns "" until the app has stored a key in its preferences.
     */
    static String key() {
        return WriteEntryTest.sp().getString("YOUKA_KEY", "");
    }

    /**
     * Builds one server-side backup row. The seven tag and comment fields start empty, then who is
     * set to "mom". The comment "restored " + idx lets a restore test tell rows apart. Times use
     * the "yyyy-MM-dd HH:mm:ss" form, not the 14-digit local form.
     */
    static Map<String, String> entry(String idx, String time, String image) {
        Map<String, String> entry = new HashMap<>();
        for (String field : new String[]{"who", "when", "where", "with", "what", "how", "comment2"}) entry.put(field, "");
        entry.put("idx", idx);
        entry.put("title", "mom ");
        entry.put("who", "mom");
        entry.put("comment", "restored " + idx);
        entry.put("time", time);
        entry.put("align", "C");
        entry.put("image", image);
        return entry;
    }

    @Test
    public void backupReplacesTheKeysBackupWithEveryEntryAndPictureThenSavesTheKeyImage() throws Exception {
        grant();
        // Registered under the "media" authority, this provider keeps each file the app saves, for
        // the checks after the key image is closed.
        DetailActivityTest.MediaStoreProvider media = Robolectric.buildContentProvider(DetailActivityTest.MediaStoreProvider.class).create("media").get();
        insert("a", "20240305101112", "mom", "", "park", "", "first");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "youka_photo.jpg");
        Files.write(photo.toPath(), jpeg());
        // Appending "%G & =" puts form-reserved characters into the photo. The byte-for-byte
        // comparison of the upload further down therefore fails if the picture is mangled by form
        // encoding.
        Files.write(photo.toPath(), "%G & =".getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND);
        MainActivityTest.execute("UPDATE diary SET image = ? WHERE d_num = 'a'", photo.getPath());
        OptionActivity options = openOptions();
        String key = key();
        // An old row and an old picture are seeded under the same key to show that backup replaces
        // rather than appends. Afterwards the list holds only the guide row and 'a', and no
        // picture name contains "old".
        servers.entries.put(key, new ArrayList<>(List.of(entry("old", "2020-01-01 00:00:00", "yk1.png"))));
        servers.pictures.put(key + "_old.jpg", jpeg());

        options.findViewById(R.id.txtBackup).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        View keyImage = options.findViewById(R.id.keyImage);
        // Two entries means the guide row first, then 'a'. The upload named key + "_a.jpg" and the
        // visible key image mark the end of the whole backup.
        waitFor(() -> keyImage.getVisibility() == View.VISIBLE && servers.entries.get(key).size() == 2 && servers.pictures.containsKey(key + "_a.jpg"));

        Map<String, String> sent = servers.entries.get(key).get(1);
        assertEquals("a", sent.get("idx"));
        assertEquals("first", sent.get("comment"));
        assertEquals("park", sent.get("where"));
        assertEquals(key + "_a.jpg", sent.get("image"));
        assertEquals("guide", servers.entries.get(key).get(0).get("idx"));
        assertTrue(servers.pictures.keySet().stream().noneMatch(name -> name.contains("old")));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), servers.pictures.get(key + "_a.jpg"));
        String date = WriteEntryTest.sp().getString("backupDate", "");
        // The stored backup date is second-precise, for example "2024-03-05 10:11:12", and the
        // screen shows the same text.
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(date, ((TextView) options.findViewById(R.id.txtBackupDate)).getText().toString());
        assertEquals(key, ((TextView) options.findViewById(R.id.txtYoukaKey)).getText().toString());

        // Closing the key image saves it as DCIM/YOUKA/youka_yyyyMMdd_HHmmss.jpg, passes that path
        // to the media scanner and hides the image.
        options.findViewById(R.id.btnCloseKey).performClick();
        assertTrue(media.files.get(0).getPath().matches(".*/DCIM/YOUKA/youka_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(media.files.get(0).length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(media.files.get(0).getPath()));
        assertEquals(View.INVISIBLE, keyImage.getVisibility());
    }

    @Test
    public void backupAsksForStorageFirstAndNoSendsNothing() {
        OptionActivity options = openOptions();
        options.findViewById(R.id.txtBackup).performClick();
        assertEquals("Storage Permission is required to use this function.", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, shadowOf(options).getLastRequestedPermission().requestedPermissions);
        grant();
        options.findViewById(R.id.txtBackup).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        idle(500);
        assertTrue(servers.entries.isEmpty());
        assertEquals("", WriteEntryTest.sp().getString("backupDate", ""));
    }

    /**
     * Opens a new helper on each call. The caller closes the cursor.
     */
    static Cursor rows(String sql) {
        return new UseDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
    }

    @Test
    public void restoreReplacesTheEntriesWithTheBackupOfTheGivenKey() {
        // r0 has no picture. r1 names a bundled picture, which restore keeps as written. r2 names
        // a server picture, which restore downloads into the cache folder.
        servers.entries.put("BACKEDUPKEY12", new ArrayList<>(List.of(entry("r0", "2024-03-04 10:11:12", ""),
                entry("r1", "2024-03-05 10:11:12", "yk4.png"), entry("r2", "2024-03-06 08:00:00", "BACKEDUPKEY12_r2.jpg"))));
        servers.pictures.put("BACKEDUPKEY12_r2.jpg", jpeg());
        insert("mine", "20240101100000", "me", "", "", "", "kept until restore");
        OptionActivity options = openOptions();
        EditText field = options.findViewById(R.id.editText);
        // The first Restore click only reveals the key field, filled with this phone's own key. A
        // second click with the field edited asks to confirm.
        options.findViewById(R.id.txtRestore).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(key(), field.getText().toString());

        field.setText("BACKEDUPKEY12");
        options.findViewById(R.id.txtRestore).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // r2's image path pointing into the cache folder shows its download, the last step, has
        // finished.
        waitFor(() -> String.valueOf(value("SELECT image FROM diary WHERE d_num = 'r2'")).startsWith(options.getCacheDir().getPath()));
        Cursor c = rows("SELECT d_num, detail, time, align, image FROM diary ORDER BY time");
        // Three rows means the local "mine" row was replaced, not kept. Row r1's "2024-03-05
        // 10:11:12" is stored back as "20240305101112", and ordering by time puts it at position
        // 1.
        assertEquals(3, c.getCount());
        c.moveToPosition(1);
        assertEquals("r1", c.getString(0));
        assertEquals("restored r1", c.getString(1));
        assertEquals("20240305101112", c.getString(2));
        assertEquals("C", c.getString(3));
        assertEquals("yk4.png", c.getString(4));
        c.moveToNext();
        assertTrue(new File(c.getString(4)).length() > 0);
        c.close();
    }

    /** Lets the requests under way end and their answers be handled. */
    static void settle() throws InterruptedException {
        // Ten rounds of 30 ms sleep plus 50 ms of looper idling, about 800 ms in all. Background
        // requests can finish and their posted results run on the main looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle(50);
        }
    }

    /** Points the app at a server that answers every request as the maker's does, but fails the one to refused. */
    static HttpServer refusing(String refused) throws Exception {
        // The handler drains the request body before answering. The backup check gets "[{}]", a
        // one-element array, so a restore goes on past it. Every other path gets "{}".
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getRequestBody().readAllBytes();
            byte[] body = (path.equals("/db/diarycheckbackup.php") ? "[{}]" : "{}").getBytes();
            // Only the refused path gets status 500; every other path succeeds.
            exchange.sendResponseHeaders(path.equals(refused) ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Each call overwrites the property, so only the server started last receives requests.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    @Test
    public void aFailedRequestEndsTheBackupOrRestoreAndSaysSo() throws Exception {
        grant();
        insert("a", "20240305101112", "mom", "", "", "", "first");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "youka_photo.jpg");
        Files.write(photo.toPath(), jpeg());
        MainActivityTest.execute("UPDATE diary SET image = ? WHERE d_num = 'a'", photo.getPath());
        OptionActivity options = openOptions();
        options.findViewById(R.id.txtRestore).performClick();
        for (String refused : List.of("/db/diarybackupdelete.php", "/YOUKA/images/diaryImageremoveall.php", "/db/diarybackup.php",
                "/YOUKA/images/diaryImageupload.php", "/db/diarycheckbackup.php", "/db/diarysync.php")) {
            HttpServer server = refusing(refused);
            ShadowToast.reset();
            options.findViewById(refused.contains("check") || refused.contains("sync") ? R.id.txtRestore : R.id.txtBackup).performClick();
            answer(AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> "Could not connect to the server.".equals(ShadowToast.getTextOfLatestToast()));
            settle();
            // Each round's server is stopped so the next round's server alone answers.
            server.stop(0);
            assertFalse(refused, ShadowDialog.getLatestDialog().isShowing());
            assertEquals(refused, View.INVISIBLE, options.findViewById(R.id.keyImage).getVisibility());
            assertEquals(refused, 2, MainActivityTest.rows());
        }
    }

    @Test
    public void restoringAKeyWithNoBackupSaysSoAndChangesNothing() {
        OptionActivity options = openOptions();
        options.findViewById(R.id.txtRestore).performClick();
        ((EditText) options.findViewById(R.id.editText)).setText("NOBACKUPKEY00");
        options.findViewById(R.id.txtRestore).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message().equals("There's no backup data."));
        assertEquals(1, MainActivityTest.rows());
    }

    @Test
    public void backupThenRestoreKeepsTheTimeOfEachEntry() {
        grant();
        insert("a", "20240305101112", "mom", "", "", "", "x");
        OptionActivity options = openOptions();
        options.findViewById(R.id.txtBackup).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // getOrDefault keeps the check from failing before the key's list exists.
        waitFor(() -> servers.entries.getOrDefault(key(), List.of()).size() == 2);
        assertEquals("2024-03-05 10:11:12", servers.entries.get(key()).get(1).get("time"));
        assertEquals("2024-03-05", servers.entries.get(key()).get(1).get("date"));

        MainActivityTest.execute("DELETE FROM diary");
        options.findViewById(R.id.txtRestore).performClick();
        options.findViewById(R.id.txtRestore).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> MainActivityTest.rows() == 2);
        assertEquals("20240305101112", value("SELECT time FROM diary WHERE d_num = 'a'"));
    }

    @Test
    public void noticesShowTheLastPictureOnTheFirstColourAndClose() {
        NotifyActivity notice = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        ImageView picture = notice.findViewById(R.id.notifyImg);
        waitFor(() -> picture.getDrawable() != null);
        assertEquals(View.VISIBLE, notice.findViewById(R.id.notifyLayout).getVisibility());
        assertEquals(Color.rgb(250, 246, 237), ((ColorDrawable) picture.getBackground()).getColor());
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap();
        // ORing in 0xff000000 makes the alpha opaque, so only the red, green and blue of the
        // sampled pixel are compared.
        assertEquals(Color.rgb(0xb7, 0xcf, 0xd9), shown.getPixel(2, 2) | 0xff000000);
        notice.findViewById(R.id.btnClose).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void aNoticeAnsweredAfterTheScreenClosedIsDroppedAndOneWithoutColourHasNone() throws Exception {
        CountDownLatch closedFirst = new CountDownLatch(1);
        HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        late.createContext("/", exchange -> {
            try {
                // Blocks the server thread until the latch is counted down after the screen's
                // destroy.
                closedFirst.await();
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so the interrupt is wrapped.
                throw new java.io.IOException(e);
            }
            byte[] body = Files.readAllBytes(Paths.get("stubs/notices.json"));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        late.start();
        System.setProperty("http.proxyPort", String.valueOf(late.getAddress().getPort()));
        ActivityController<NotifyActivity> closed = Robolectric.buildActivity(NotifyActivity.class).setup();
        // Destroying before releasing the latch guarantees the answer comes after the screen
        // closed.
        closed.pause().stop().destroy();
        closedFirst.countDown();
        settle();
        late.stop(0);
        assertEquals(View.GONE, closed.get().findViewById(R.id.notifyLayout).getVisibility());

        // The notice list written here has no colour field. Its picture file is copied beside it
        // for the second server to serve.
        Path folder = Files.createTempDirectory("notices");
        Files.write(folder.resolve("notices.json"), ("[{\"adsid\": \"1\", \"appname\": \"CALLA_A\", \"link\": \"\", "
                + "\"kor\": \"http://www.app.example/images/notice_en.png\", \"en\": \"http://www.app.example/images/notice_en.png\"}]").getBytes());
        Files.copy(Paths.get("stubs/notice_en.png"), folder.resolve("notice_en.png"));
        MakerServers plain = new MakerServers(folder).start(0);
        try {
            NotifyActivity notice = Robolectric.buildActivity(NotifyActivity.class).setup().get();
            ImageView picture = notice.findViewById(R.id.notifyImg);
            waitFor(() -> picture.getDrawable() != null);
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) picture.getBackground()).getColor());
        } finally {
            plain.stop();
        }
    }

    @Test
    public void withNoAnswerTheNoticeScreenIsEmpty() {
        // Nothing normally listens on port 1, so the request fails. The screen must still become
        // visible, with no picture.
        System.setProperty("http.proxyPort", "1");
        NotifyActivity notice = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        waitFor(() -> notice.findViewById(R.id.notifyLayout).getVisibility() == View.VISIBLE);
        assertNull(((ImageView) notice.findViewById(R.id.notifyImg)).getDrawable());
    }

    @Test
    public void theFormBodyJoinsEncodedPairsWithAmpersandsAndAFailedRequestAnswersNull() throws Exception {
        List<String> bodies = new ArrayList<>();
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            // Bodies are kept in request order, so index 0 is the first call's body.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            int status = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            // The fixed length 4 matches the four bytes of "done".
            exchange.sendResponseHeaders(status, 4);
            exchange.getResponseBody().write("done".getBytes());
            exchange.close();
        });
        echo.start();
        String url = "http://127.0.0.1:" + echo.getAddress().getPort();
        try {
            ContentValues one = new ContentValues();
            one.put("appname", "CALLA_A");
            assertEquals("done", new RequestHttpURLConnection().request(url + "/", one));
            ContentValues two = new ContentValues();
            two.put("key", "K");
            // &, +, %, = and a non-ASCII character must survive encoding.
            two.put("comment", "salt & pepper + 50% = 맛");
            assertEquals("done", new RequestHttpURLConnection().request(url + "/", two));
            assertEquals("done", new RequestHttpURLConnection().request(url + "/", null));
            assertNull(new RequestHttpURLConnection().request(url + "/missing", one));
            assertEquals("appname=CALLA_A", bodies.get(0));
            Map<String, String> fields = new HashMap<>();
            // Splitting on & and then on = works only if those characters inside values arrived
            // percent-encoded.
            for (String pair : bodies.get(1).split("&")) fields.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
            assertEquals(Map.of("key", "K", "comment", "salt & pepper + 50% = 맛"), fields);
            assertEquals("", bodies.get(2));
        } finally {
            echo.stop(0);
        }
    }
}
