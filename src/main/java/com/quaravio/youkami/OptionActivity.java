/*
 * Settings screen of a diary app. It picks the text size, turns the lock on or off, changes the
 * password, opens the help and notice screens, and backs up or restores the local diary table
 * against a web server under the stored YOUKA_KEY. A backup first deletes the server's rows and
 * pictures for the key, then runs two callback chains: one posts one row at a time through
 * TryBackUp, and the other uploads one picture at a time through TryBackupImage, MakeAndSend and
 * sendEditorPicToServer; the end of the picture chain closes the loading dialog and shows a key
 * card that is saved to DCIM/YOUKA when closed. A restore checks that the typed key has a backup,
 * fetches its rows, replaces the diary table and downloads the pictures into the cache. The static
 * AsyncTask classes reach the activity's list, database, counters and dialog through the static
 * optionActivity set in onCreate, and NetworkFailed stops a running backup chain through isFailed.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.util.TypedValue.COMPLEX_UNIT_PX;
import static com.quaravio.youkami.MainActivity.isKorean;

public class OptionActivity extends AppCompatActivity {

    // R.id
    private EditText editText;
    private FrameLayout quaravio_frame;
    private ImageButton btnBack, btnCloseKey;
    private ImageView btnCloseFrame;
    private ConstraintLayout keyImage;
    private View keyBack;
    private TextView txtHelp,txtSize, txtSize1,txtSize2,txtSize3, txtPassword, txtChangePassword, txtNotice, txtQuaravio, txtPsOnOff, txtBackup, txtRestore, txtBackupDate, txtSendemail, mailAddress,txtAnnounce,txtYoukaKey, homepage, instaLink;

    // Preference
    private static SharedPreferences sp;
    /**
     * Shared by every instance through the static sp. Holds txtSize (1 to 3), checkBiometric,
     * YOUKA_KEY, backupDate, and the try_unLock and changePassword flags written before
     * BiometricActivity opens.
     */
    private static final String PREFERENCE_NAME = "YOUKA_PRFS";

    // Database
    private UseDatabase dHelper;
    /**
     * Opened with getReadableDatabase in onCreate, where SQLiteOpenHelper normally returns a
     * writable handle; TryRestore and NetworkDownload write through it.
     */
    private SQLiteDatabase database;
    /**
     * Snapshot of the diary table, taken once by SelectFromDB in onCreate. Both backup chains
     * index into it, and a restore in the same visit replaces the table without refreshing this
     * list.
     */
    private ArrayList<DatabaseItem> dbList;

    /**
     * Backup time as yyyy-MM-dd HH:mm:ss, set once when a backup starts and sent with every row,
     * so all rows of one backup carry the same value.
     */
    private String lastDate;
    /**
     * False until the first tap on restore reveals the key box. After that, each tap asks to
     * restore, for as long as this activity lives.
     */
    private boolean isBackup;
    private boolean isFailed; // a request of the running backup has failed
    /**
     * Index into dbList of the next row to post. TryBackUp reads and advances it; it returns to 0
     * when the row chain ends or when NetworkFailed runs.
     */
    public int backupCount;
    /**
     * Index into dbList of the next picture to upload. TryBackupImage advances it and sets it back
     * to 0 once every entry has been handled.
     */
    public int backupImageCount;

    /**
     * A new dialog is made for each backup or restore. The network callbacks dismiss it, so it
     * must be assigned before any of them run.
     */
    private LoadingDialog loadingDialog;

    /**
     * The latest created instance, set in onCreate. The static AsyncTask classes below reach the
     * activity's fields and methods only through it.
     */
    public static OptionActivity optionActivity;
    private final static String TAG = OptionActivity.class.getSimpleName();
    // Only the permissions that the running version knows and can grant: ACCESS_MEDIA_LOCATION
    // from Android 10, WRITE_EXTERNAL_STORAGE up to 9 and READ_EXTERNAL_STORAGE up to 12.
    private static final String []PERMISSIONS = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION}
            : new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION};

    /**
     * Finds only btnBack; each other view is looked up by the Init method that wires it.
     */
    private void GetReference(){
        /* R.id */
        btnBack = findViewById(R.id.btnBack);
    }

    private void SetListener(){
        btnBack.setOnClickListener((v) -> onBackPressed() );
    }

    private void Init(){
        // Order matters: InitText and InitBackupAndRestore find txtSize1 to txtSize3, txtPsOnOff
        // and txtBackupDate, which ShowAdditionalView then animates, and SetListener needs the
        // btnBack found by GetReference.
        GetReference(); InitTop(); InitText(); InitBackupAndRestore(); InitQuaravio(); InitKeyImage(); ShowAdditionalView(); SetListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the backup state, so a new instance starts with no chain running.
        lastDate = ""; isBackup = false; backupCount = 0; backupImageCount = 0;
        dbList = new ArrayList<DatabaseItem>();
        setContentView(R.layout.activity_option);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set before any click can start a network task, so the tasks' callbacks find this
        // instance.
        optionActivity = this;
        sp = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        // The database must be open before SelectFromDB runs, because that method skips its query
        // when database is null.
        dHelper = new UseDatabase(this); database = dHelper.getReadableDatabase();
        // Loads the rows before Init, so dbList is ready for any backup started from the screen.
        SelectFromDB(); // query selected from Database
        Init();
    }

    private void InitTop() {
        txtHelp = findViewById(R.id.txtHelp);
        txtHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { startActivity(new Intent(getBaseContext(), HelpActivity.class));
            }
        });
    }

    private void InitText() {
        txtSize = findViewById(R.id.txtSize);
        txtSize1 = findViewById(R.id.txtSize1);
        // Each size option stores its index (1, 2 or 3) under txtSize and repaints the three
        // labels, so only the chosen one is bold and red.
        txtSize1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("txtSize",1).apply();
                SetTextSize(1);
            }
        });
        txtSize2 = findViewById(R.id.txtSize2);
        txtSize2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("txtSize",2).apply();
                SetTextSize(2); }
        });
        txtSize3 = findViewById(R.id.txtSize3);
        txtSize3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putInt("txtSize",3).apply();
                SetTextSize(3);
            }
        });
        // Highlights the stored choice, or option 3 when nothing has been stored yet.
        SetTextSize(sp.getInt("txtSize", 3));

        // 비밀번호 설정
        txtPassword = findViewById(R.id.txtPassword);
        txtPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the lock off, it is turned on at once without asking for anything, and the
                // label switches to ON. With the lock on, turning it off goes through
                // BiometricActivity.
                if(!sp.getBoolean("checkBiometric", false)) { // 현재 설정되어있지 않은 상태이면
                    sp.edit().putBoolean("checkBiometric", true).apply();
                    txtPsOnOff.setText("ON");
                    txtPsOnOff.setTextColor(Color.parseColor("#aa4b49"));
                    Toast.makeText(getBaseContext(), "잠금 설정되었습니다.", Toast.LENGTH_SHORT).show();
                }
                else{
                    // apply() updates the in-memory preferences at once, so the flag can already
                    // be read when BiometricActivity starts.
                    sp.edit().putBoolean("try_unLock", true).apply();
                    startActivity(new Intent(getBaseContext(), BiometricActivity.class));
                }
            }
        });
        txtPsOnOff = findViewById(R.id.txtPsOnOff);
        txtPsOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ON/OFF label replays the password row's click, so both behave the same.
                txtPassword.performClick();
                // 비밀번호 설정
            }
        });
        txtChangePassword = findViewById(R.id.txtChangePassword);
        txtChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as unlocking: the flag is stored first, then BiometricActivity is
                // opened.
                sp.edit().putBoolean("changePassword", true).apply();
                startActivity(new Intent(getBaseContext(), BiometricActivity.class));
            }
        });
        txtNotice = findViewById(R.id.txtNotice);
        txtNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { startActivity(new Intent(getBaseContext(), NotifyActivity.class)); }
            // 공지사항 화면으로 이동
        });
    }

    private void InitBackupAndRestore() {
        txtBackup = findViewById(R.id.txtBackup);
        txtBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a storage permission is missing, CheckPermissions shows its own dialog and
                // returns false, so no backup dialog appears on this tap.
                if(CheckPermissions()){
                    new androidx.appcompat.app.AlertDialog.Builder(optionActivity, R.style.MyDialogTheme)
                            .setTitle("")
                            .setMessage(isKorean? "데이터를 저장합니다.\n이전 저장된 데이터는 덮어쓰기 됩니다.\n계속 진행하시겠습니까?":"Start to backup data.\nPreviously saved data will be overwritten.\nDo you want to proceed?" )
                            .setPositiveButton(isKorean? "확인":"YES", (dialog, which) -> {
                                dialog.dismiss();
                                // Clears a failure left from an earlier attempt. If it stayed
                                // true, TryBackUp and TryBackupImage would stop at their first
                                // call.
                                isFailed = false;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                // The backup date is stored before the server answers, so it is
                                // shown even when the backup later fails.
                                lastDate = sdf.format(new Date(System.currentTimeMillis()));
                                sp.edit().putString("backupDate", lastDate).apply(); // change back up date
                                ContentValues values = new ContentValues();
                                values.put("key", sp.getString("YOUKA_KEY", ""));
                                // Removes the server's rows for the stored key; its callback
                                // starts the row chain through TryBackUp. This task and the
                                // picture deletion below both use execute(), so their background
                                // work runs one after another on AsyncTask's default serial
                                // executor.
                                new NetworkDeleteAll("http://www.diaryserver.example/db/diarybackupdelete.php", values).execute();
                                // Created after the task is started, yet ready in time:
                                // onPostExecute runs on the main thread, which stays busy with
                                // this handler until it returns.
                                loadingDialog = new LoadingDialog(optionActivity,false,null);
                                loadingDialog.IsBackup(true);
                                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                loadingDialog.getWindow().setStatusBarColor(Color.parseColor("#aa4b49"));
                                loadingDialog.show();
                                // Shows the date that was just stored.
                                txtBackupDate.setText(sp.getString("backupDate",""));
                                txtBackupDate.invalidate();
                                ContentValues values2 = new ContentValues();
                                values2.put("key", sp.getString("YOUKA_KEY", ""));
                                // Removes the server's pictures for the key. Its callback starts
                                // the picture chain, and the end of that chain is what closes this
                                // dialog and shows the key card.
                                new NetworkDeleteAllImages("http://www.diaryserver.example/YOUKA/images/diaryImageremoveall.php", values2).execute();
                            })
                            .setNegativeButton(isKorean? "취소":"NO", (dialog, which) -> dialog.dismiss())
                            .show();
                }
            }
        });
        txtBackupDate = findViewById(R.id.txtBackupDate);
        txtBackupDate.setText(sp.getString("backupDate", ""));
        editText = findViewById(R.id.editText);
        // Integer division of the screen width: a 1080-pixel-wide screen gives 1080/27 = 40 px
        // text.
        editText.setTextSize(COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels/27);
        // Prefilled with the stored key. Whatever the box holds when a restore is confirmed is the
        // key sent, so it may differ from the key used for the backup.
        editText.setText(sp.getString("YOUKA_KEY",""));
        txtRestore = findViewById(R.id.txtRestore);
        txtRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second and later taps: confirm, then ask the server for a backup under the typed
                // key.
                if(isBackup){
                    new androidx.appcompat.app.AlertDialog.Builder(optionActivity, R.style.MyDialogTheme)
                            .setTitle("")
                            .setMessage(isKorean? "백업날짜 이후 데이터는\n저장되지 않습니다.\n데이터 복구를 하시겠습니까?":"Data after the backup date\nis not saved.\nDo you want to recover data?")
                            .setPositiveButton(isKorean? "확인":"YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ContentValues values = new ContentValues();
                                    values.put("key", editText.getText().toString());
                                    // NetworkCheckExist continues through NetworkRestore and
                                    // TryRestore, or through AlertNoBackup when the key has
                                    // nothing stored.
                                    new NetworkCheckExist("http://www.diaryserver.example/db/diarycheckbackup.php", values).execute();
                                    loadingDialog = new LoadingDialog(optionActivity,false,null);
                                    loadingDialog.IsBackup(false);
                                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    loadingDialog.getWindow().setStatusBarColor(Color.parseColor("#aa4b49"));
                                    loadingDialog.show();
                                }
                            })
                            .setNegativeButton(isKorean? "취소":"NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else{
                    // measure(0,0) passes an UNSPECIFIED spec, so the measured width is the
                    // label's natural width. The box is then slid left by that amount.
                    txtRestore.measure(0,0);
                    txtRestore.setTextColor(Color.parseColor("#aa4b49"));
                    editText.setVisibility(View.VISIBLE);
                    editText.setTranslationX(-(txtRestore.getMeasuredWidth()));
                    // Marks the key box as shown, so the next tap asks to restore.
                    isBackup = true;
                }
            }
        });
    }

    private void InitQuaravio() {
        quaravio_frame = findViewById(R.id.quaravio_frame);
        txtQuaravio = findViewById(R.id.txtQuaravio );
        txtQuaravio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { ChangeQuaravioState(); }
        });
        btnCloseFrame = findViewById(R.id.btnCloseFrame);
        btnCloseFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { ChangeQuaravioState(); }
        });
        mailAddress = findViewById(R.id.mailAddress);
        mailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers the address to any app that accepts ACTION_SEND, through the system
                // chooser.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("plain/text");
                String[] address = {"help@diaryserver.example"};
                email.putExtra(Intent.EXTRA_EMAIL, address);
                startActivity(Intent.createChooser(email, "Send mail..."));
            }
        });
        homepage = findViewById(R.id.homepage);
        homepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.diaryserver.example/"));
                startActivity(intent);
            }
        });
        instaLink = findViewById(R.id.instaID);
        instaLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.instagram.com/diaryserver.example/"));
                startActivity(intent);
            }
        });

    }

    /**
     * Both the label and the close button call this, so either one closes what the other opened. A
     * visible frame hides with anim_hide_quaravio; a hidden one shows with anim_show_quaravio.
     */
    private void ChangeQuaravioState() {
        if(quaravio_frame.getVisibility()==View.VISIBLE){
            quaravio_frame.setVisibility(View.INVISIBLE);
            quaravio_frame.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.anim_hide_quaravio));
        }
        else{
            quaravio_frame.setVisibility(View.VISIBLE);
            quaravio_frame.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.anim_show_quaravio));
        }
    }

    private void InitKeyImage() {
        // A float width keeps the text sizes fractional: on a 1080-pixel screen, txtAnnounce gets
        // 1080/21 ≈ 51.4 px and the key text gets 1080/25 = 43.2 px.
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        txtAnnounce = findViewById(R.id.txtAnnounce);
        txtAnnounce.setTextSize(COMPLEX_UNIT_PX, screenWidth/21);
        keyImage = findViewById(R.id.keyImage);
        keyBack = findViewById(R.id.keyBack);
        txtYoukaKey = findViewById(R.id.txtYoukaKey);
        // Shows the stored key on the card that is captured to the gallery when it is closed.
        txtYoukaKey.setText(sp.getString("YOUKA_KEY",""));
        txtYoukaKey.setTextSize(COMPLEX_UNIT_PX, screenWidth/25);
        btnCloseKey = findViewById(R.id.btnCloseKey);
        btnCloseKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: the old files in DCIM/YOUKA are deleted first so only the new capture
                // remains, the card is captured while still shown, the folder is rescanned, and
                // only then is the card hidden.
                DeleteAllFromDir();
                CaptureLayout();
                Scanning();
                keyBack.setVisibility(View.INVISIBLE);
                keyImage.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Posts one diary row per call, and NetworkBackup's callback calls it again, so at most one
     * row request is in flight. At the end of dbList, or after a failure, it only resets
     * backupCount; closing the dialog is left to TryBackupImage. With an empty dbList it ends at
     * the first call.
     */
    public void TryBackUp() {
        if(backupCount < dbList.size() && !isFailed){
            String date = dbList.get(backupCount).date;
            // The stored time is 14 digits, yyyyMMddHHmmss, the shape TryRestore writes back. It
            // becomes a date of yyyy-MM-dd and a time of yyyy-MM-dd HH:mm:ss. A shorter string
            // makes substring throw.
            String date_mid = date.substring(0,4) + "-" + date.substring(4,6) + "-" + date.substring(6,8) + " ";
            String date_bottom = date.substring(8,10) + ":" + date.substring(10,12) + ":" + date.substring(12,14);
            String date_top = date.substring(0,4) + "-" + date.substring(4,6) + "-" + date.substring(6,8);
            String title = dbList.get(backupCount).title;
            // Every '#' is removed from the title before it is sent.
            title = title.replaceAll("#","");
            Log.d(TAG, "title : " + title);

            ContentValues values = new ContentValues();
            values.put("key",sp.getString("YOUKA_KEY", ""));
            values.put("idx", dbList.get(backupCount).d_num);
            values.put("title", title);
            values.put("date", date_top);
            values.put("time", date_mid + date_bottom);
            values.put("who", dbList.get(backupCount).who);
            values.put("when", dbList.get(backupCount).when);
            values.put("where", dbList.get(backupCount).where);
            values.put("with", dbList.get(backupCount).with);
            values.put("what", dbList.get(backupCount).what);
            values.put("how", dbList.get(backupCount).how);
            values.put("align", dbList.get(backupCount).align);
            // Fewer than 10 characters means a bundled picture name, which is sent as is. Anything
            // longer is a file path, replaced by key_d_num.jpg, the same name
            // sendEditorPicToServer gives the upload; for key K and row 7 that is K_7.jpg.
            if(dbList.get(backupCount).image.length()<10){
                values.put("image", dbList.get(backupCount).image);
            }
            else{
                String savedName = sp.getString("YOUKA_KEY", "")+"_"+dbList.get(backupCount).d_num+".jpg";
                values.put("image", savedName);
            }
            values.put("lastDate", lastDate);
            values.put("comment", dbList.get(backupCount).detail);
            // comment2 is always sent empty.
            values.put("comment2", "");
            new NetworkBackup("http://www.diaryserver.example/db/diarybackup.php", values).execute();
            // Advanced after the request starts. When the request's callback calls back in, this
            // method reads the next row.
            backupCount++;
        }
        else{
            backupCount=0;
        }
    }
    /**
     * Uploads one picture per call, and each upload's callback calls it again. When the index
     * passes the end of dbList the backup counts as finished: the dialog closes, the gallery
     * folder is rescanned and the key card fades in. With an empty dbList that happens on the
     * first call.
     */
    private void TryBackupImage(){
        if(isFailed) return; // a failed request has ended this backup: nothing more is sent or shown
        if(backupImageCount<dbList.size()) {
            // Post-increment: MakeAndSend gets the current index while the counter already points
            // at the next one.
            MakeAndSend(backupImageCount++);
        }
        else{
            backupImageCount = 0;
            loadingDialog.dismiss();
            Scanning();
            ShowAndSaveKey();
        }
    }
    private void MakeAndSend(int position){ // 이미지 업로드 실행정지위해 성공시 마다 재귀 함수
        String path = dbList.get(position).image;
        if(path.length()<10){ // a bundled picture (yk1.png to yk20.png) goes by its name alone, as in TryBackUp
            // A skip calls straight back into the chain with no network call, so a run of bundled
            // entries uses one stack frame each.
            TryBackupImage();
            return;
        }
        // No extension here; sendEditorPicToServer adds .jpg to the upload's file name.
        String savedName = sp.getString("YOUKA_KEY", "")+"_"+dbList.get(position).d_num;
        // The row's image field is used as a local file path.
        File imgFile = new File(path);
        sendEditorPicToServer(savedName,imgFile);
    }

    /**
     * Deletes every file directly inside DCIM/YOUKA and leaves the folder itself. If the folder is
     * missing, listFiles returns null; the resulting exception is caught and only printed.
     */
    private void DeleteAllFromDir() {
        File mediaYouka;
        File youkaPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "YOUKA");
        try{
            File [] list = youkaPath.listFiles();
            for(File file : list){
                Log.d(TAG, "file : "+file.getPath());
                mediaYouka = new File(file.getPath());
                if(mediaYouka.delete()){
                    Log.d(TAG, "delete : " + mediaYouka.delete());
                }
                else{
                    Log.d(TAG, "delete : " + mediaYouka.delete());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hands the DCIM/YOUKA path to MediaScanner, so the gallery picks up added and removed files.
     */
    private void Scanning() {
        File mediaYouka = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "YOUKA");
        MediaScanner scan = new MediaScanner(this);
        scan.mediaScanning(mediaYouka.getPath());
    }

    /**
     * Sends the bitmap through JPEG at quality 40 and back, giving a bitmap of the same size with
     * lossy detail.
     */
    private Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
        byte [] byteArray = stream.toByteArray();
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * Shows the dim background and the key card, fading the card from transparent to opaque over
     * 500 ms.
     */
    private void ShowAndSaveKey(){
        keyBack.setVisibility(View.VISIBLE);
        keyImage.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        keyImage.startAnimation(anim);
    }

    /**
     * Renders keyImage into a new ARGB_8888 bitmap of its current size and saves it.
     * Bitmap.createBitmap throws when the width or height is 0, so the card must already be laid
     * out.
     */
    private void CaptureLayout(){
        Bitmap bm = Bitmap.createBitmap(keyImage.getWidth(), keyImage.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Drawable bgDrawable =keyImage.getBackground();
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }   else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // Draws the view tree on top of the background painted above.
        keyImage.draw(canvas);
        SaveBitmap(bm);
    }

    /**
     * Saves the bitmap as a full-quality JPEG in DCIM/YOUKA and then rescans the folder. It uses
     * MediaStore on Android 10 and later, and a direct file path before that.
     */
    private void SaveBitmap(Bitmap capturedBitmap) {
        if (capturedBitmap == null)
            return;
        String folderName = "YOUKA";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        // The name pattern is youka_yyyyMMdd_HHmmss, so names differ only when the second differs.
        String fileName = "youka_" + sdf.format(new Date(System.currentTimeMillis()));
        String ext = "jpg";

        // From Android 10 the file goes through MediaStore with a relative path, so no direct path
        // into shared storage is used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM+"/"+folderName+"/");
            ContentResolver contentResolver = this.getContentResolver();
            // If insert returns null, opening the stream fails, and the exception is caught and
            // only printed; any write error is handled the same way.
            Uri item = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            try{
                OutputStream os = contentResolver.openOutputStream(item);
                capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        else{
            // Before Android 10 the file is written directly, with .jpg added to the name.
            String filePath = Environment.getExternalStorageDirectory() + File.separator + "DCIM/" + folderName + "/";
            fileName = fileName + "." + ext;
            try {
                File file = new File(filePath);
                // mkdir creates only the last level, YOUKA, under DCIM.
                if (file.mkdir()) {
                    Log.d("LoadingAct", "call mkdirs");
                }
                FileOutputStream fos = new FileOutputStream(filePath + fileName);
                capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // Only this branch shows a confirmation toast.
                Toast.makeText(this, "저장하였습니다.", Toast.LENGTH_LONG).show();
            }
            catch (FileNotFoundException exception) {
                Log.e("FileNotFoundException", exception.getMessage());
            }
            catch (IOException exception) {
                Log.e("IOException", exception.getMessage());
            }
        }
        Scanning();
    }

    /**
     * Replaces the whole diary table with the server's rows and starts a download for each row
     * whose picture is not bundled. An empty list leaves the table untouched.
     */
    public void TryRestore(ArrayList<HashMap<String, String>> arrayList) {
        if(arrayList.size()!=0){
            // Every local row is deleted before the inserts, so entries made after the backup are
            // lost, as the restore dialog warns.
            database.execSQL("DELETE FROM diary");
            String date;
            for(final HashMap<String, String> itemLists : arrayList){
                // Prefixing "" turns a missing time into the text "null". Stripping '-', ':' and '
                // ' turns yyyy-MM-dd HH:mm:ss into the 14 digits yyyyMMddHHmmss that TryBackUp
                // slices.
                date = "" + itemLists.get("time");
                Log.d(TAG, "date : "+ date);
                date = date.replaceAll("-","");
                Log.d(TAG, "date after replace '-' : "+date);
                date = date.replaceAll(":","");
                Log.d(TAG, "date after replace ':' : "+date);
                date = date.replaceAll(" ","");
                Log.d(TAG, "date after replace ' ' : "+date);

                // The values are bound as parameters. String.valueOf writes the text "null" for
                // any field the server left out.
                database.execSQL(
                        "INSERT INTO diary " +
                                "(d_num, title, detail, time," +
                                "d_who, d_when, d_where, d_with, d_what, d_how," +
                                "align, image)" +
                                " values " +
                                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{
                                String.valueOf(itemLists.get("idx")), String.valueOf(itemLists.get("title")), String.valueOf(itemLists.get("comment")), date,
                                String.valueOf(itemLists.get("who")), String.valueOf(itemLists.get("when")), String.valueOf(itemLists.get("where")), String.valueOf(itemLists.get("with")), String.valueOf(itemLists.get("what")), String.valueOf(itemLists.get("how")),
                                String.valueOf(itemLists.get("align")), String.valueOf(itemLists.get("image"))});
                String beforeUrlCode = itemLists.get("image");
                // Names starting with yk are bundled pictures and stay as stored. Any other name
                // is fetched, and a missing image is skipped.
                if(beforeUrlCode!=null && !beforeUrlCode.startsWith("yk")){
                    Log.d(TAG, "Image Restore");
                    Log.d(TAG, "targetKey : " + beforeUrlCode.substring(Math.min(14, beforeUrlCode.length())));
                    // Each download updates its row's image path when it finishes.
                    new NetworkDownload(itemLists.get("image"), itemLists.get("idx")).execute();
                }
            }
            // Dismissed as soon as the rows are written, while picture downloads may still be
            // running.
            loadingDialog.dismiss();
        }
    }

    /**
     * Reads every diary row, newest first by time, into dbList. For each row it builds a tag line
     * from who, when, where, with and what within a 15-character budget.
     */
    private void SelectFromDB(){
        dbList = new ArrayList<>();
        if(database != null){
            String sql = "SELECT " +
                    "title, detail, time," +
                    "d_who, d_when, d_where, d_with, d_what, d_how," +
                    "align, image, d_num " +
                    "from diary ORDER BY time DESC";
            Cursor cursor = database.rawQuery(sql, null);
            Log.d(TAG,"cursor count : " + cursor.getCount());
            String allTags = "";
            // Column 0 (title) is selected but not read, so the reads start at index 1.
            for (int i=0;i<cursor.getCount();i++){
                cursor.moveToNext();
                String detail = cursor.getString(1);
                String date = cursor.getString(2);
                String who = cursor.getString(3);
                String when = cursor.getString(4);
                String where = cursor.getString(5);
                String with = cursor.getString(6);
                String what = cursor.getString(7);
                String how = cursor.getString(8);
                String align = cursor.getString(9);
                String image = cursor.getString(10);
                String d_num = cursor.getString(11);

                // who is cut to 15 characters before the tag line is built.
                if(who.length()>15){ //글자수 넘는거 컷
                    who = who.substring(0, 15);
                }
                // Each included tag adds "#tag " and takes its length plus 1 from the budget of
                // 15; the first tag longer than what is left stops all later ones. Example: who
                // abc, when now, where home, with empty, what x gives 15−4=11, 11−4=7, 7−5=2,
                // 2−0=2, 2−2=0, and the line "#abc #now #home #x ".
                allTags="";
                int countString = 15;
                if(who.equals(""))
                    allTags += "";
                else
                    allTags += "#" + who + " ";
                // An empty who costs nothing. A 15-character who costs 16, leaving −1, so every
                // later tag is dropped.
                countString -= who.length()>0 ? who.length()+1 : who.length();
                // From here each tag is tried only if the one before it fit; how is never part of
                // the line.
                if(when.length()>countString)
                    countString = 0;
                else{
                    allTags += "#" + when + " ";
                    countString -= when.length()+1;
                    if(where.length()>countString)
                        countString = 0;
                    else{
                        if(where.equals(""))
                            allTags += "";
                        else
                            allTags += "#" + where + " ";
                        countString -= where.length()>0 ? where.length()+1 : where.length();
                        if(with.length()>countString)
                            countString = 0;
                        else{
                            if(with.equals(""))
                                allTags += "";
                            else
                                allTags += "#" + with + " ";
                            countString -= with.length()>0 ? with.length()+1 : with.length();
                            if(what.length()>countString)
                                countString = 0;
                            else{
                                if(what.equals("")){
                                    allTags += "";
                                }
                                else{
                                    allTags += "#" + what + " ";
                                    countString -= what.length()>0 ? what.length()+1 : what.length();
                                }
                            }
                        }
                    }
                }
                // The tag line is passed as the first constructor argument.
                DatabaseItem listItem = new DatabaseItem(allTags, detail, date, who, when, where, with, what, how, align, image, d_num);
                dbList.add(listItem);
            }
            cursor.close();
        }
    }

    /**
     * Resets all three labels to plain grey, then makes the chosen one bold and red. An index
     * outside 1 to 3 leaves all three plain.
     */
    private void SetTextSize(int index){
        txtSize1.setTypeface(null, Typeface.NORMAL);
        txtSize1.setTextColor(Color.parseColor("#595853"));
        txtSize2.setTypeface(null, Typeface.NORMAL);
        txtSize2.setTextColor(Color.parseColor("#595853"));
        txtSize3.setTypeface(null, Typeface.NORMAL);
        txtSize3.setTextColor(Color.parseColor("#595853"));
        switch(index){
            case 1:
                txtSize1.setTypeface(null, Typeface.BOLD);
                txtSize1.setTextColor(Color.parseColor("#aa4b49"));
                break;
            case 2:
                txtSize2.setTypeface(null, Typeface.BOLD);
                txtSize2.setTextColor(Color.parseColor("#aa4b49"));
                break;
            case 3:
                txtSize3.setTypeface(null, Typeface.BOLD);
                txtSize3.setTextColor(Color.parseColor("#aa4b49"));
                break;
        }
        txtSize1.invalidate();
        txtSize2.invalidate();
        txtSize3.invalidate();
    }

    /**
     * Returns true when every permission in PERMISSIONS is held, or below Android 6, where
     * permissions are granted at install.
     */
    private boolean CheckPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(String permission : PERMISSIONS) {
                // Stops at the first missing permission, explains why it is needed, then requests
                // the whole list with request code 0.
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyDialogTheme)
                            .setTitle("")
                            .setMessage(isKorean?"백업을 위해 저장소 권한이 필요합니다.":"Storage Permission is required to use this function.")
                            .setPositiveButton(isKorean? "확인":"OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(optionActivity, PERMISSIONS, 0);
                                }
                            })
                            .show();
                    // Returning false stops this tap's click handler before the backup dialog.
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Hides the option labels, then shows each again with its own fade, so they all appear
     * together after the delay set in GetAnimation.
     */
    private void ShowAdditionalView(){
        txtSize1.setVisibility(View.INVISIBLE);
        txtSize2.setVisibility(View.INVISIBLE);
        txtSize3.setVisibility(View.INVISIBLE);
        txtPsOnOff.setVisibility(View.INVISIBLE);
        txtBackupDate.setVisibility(View.INVISIBLE);
        txtSize1.setVisibility(View.VISIBLE);
        txtSize1.startAnimation(GetAnimation());
        txtSize2.setVisibility(View.VISIBLE);
        txtSize2.startAnimation(GetAnimation());
        txtSize3.setVisibility(View.VISIBLE);
        txtSize3.startAnimation(GetAnimation());
        txtPsOnOff.setVisibility(View.VISIBLE);
        txtPsOnOff.startAnimation(GetAnimation());
        txtBackupDate.setVisibility(View.VISIBLE);
        txtBackupDate.startAnimation(GetAnimation());
    }

    /**
     * A fresh fade-in for each view: a 400 ms delay, then 600 ms from transparent to opaque,
     * finishing 1 s after it starts.
     */
    private Animation GetAnimation(){
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setStartOffset(400);
        anim.setDuration(600);
        return anim;
    }

    /** Ends a backup or restore whose request failed, and says so. */
    private void NetworkFailed() {
        // TryBackUp and TryBackupImage check this flag and stop; the restore path does not read
        // it. Starting a new backup clears it.
        isFailed = true;
        // The counters go back to 0, so a later backup starts from the first row.
        backupCount = 0; backupImageCount = 0;
        loadingDialog.dismiss();
        Toast.makeText(this, isKorean? "서버와 연결하지 못했습니다." : "Could not connect to the server.", Toast.LENGTH_LONG).show();
    }

    /**
     * Tells the user that the typed key has no backup on the server.
     */
    private void AlertNoBackup() {
        new androidx.appcompat.app.AlertDialog.Builder(optionActivity, R.style.MyDialogTheme)
                .setTitle("")
                .setMessage(isKorean? "백업 데이터가 없습니다." : "There's no backup data.")
                .setPositiveButton(isKorean? "확인":"YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Plays a slide-and-hide transition in place of the default one when leaving.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
    }

    @Override
    protected void onResume() {
        // Refreshes the ON/OFF label from the stored flag each time the screen comes back to the
        // front, for example after BiometricActivity closes.
        super.onResume();
        Log.d(TAG, "checkBiometric : "+sp.getBoolean("checkBiometric",false));
        if(!sp.getBoolean("checkBiometric", false)) {
            txtPsOnOff.setText("OFF");
            txtPsOnOff.setTextColor(Color.parseColor("#595853"));
        }else{
            txtPsOnOff.setText("ON");
            txtPsOnOff.setTextColor(Color.parseColor("#aa4b49"));
        }
        txtPsOnOff.invalidate();
    }

    @Override
    protected void onStart() {
        // When MyApp's isReturnedForground() is true and the lock is on, BiometricActivity is
        // opened over this screen.
        super.onStart();
        if(((MyApp)getApplication()).isReturnedForground()) {
            Log.d(TAG, "222222222222//////////////////////////");
            if (sp.getBoolean("checkBiometric", false)) {
                Log.d(TAG, "33333333333333//////////////////////////");
                startActivity(new Intent(getBaseContext(), BiometricActivity.class));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With nothing focused, the touch passes through unchanged.
        final View view = getCurrentFocus();
        if (view != null) {
            // a touch outside the focused view hides the keyboard and consumes the event
            final Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // The coordinates are cast to int for the rectangle test. The consumed tap reaches no
            // other view, so a button touched while the keyboard is up needs a second tap.
            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Posts one row. A null result (the request threw) or a reply that is not a JSON object ends
     * the backup through NetworkFailed; otherwise TryBackUp posts the next row.
     */
    protected static class NetworkBackup extends AsyncTask<Void, Void, String> {
        String url;
        ContentValues values;
        public NetworkBackup(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {
            // RequestHttpURLConnection을 사용하여 네트워크 작업 수행.
            RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
            String result = null;
            try{
                // Any exception from the request leaves result null, which onPostExecute treats as
                // a failure.
                result = requestHttpURLConnection.request(url, values);
            } catch (Exception e){
                e.printStackTrace();
                Log.d("BackUp Request Error", "connection.request()");
            }
            return result;
            // 네트워크 작업 수행 후 반환된 결과를 onPostExecute()의 매개변수로 전달.
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground()로부터 받은 리턴값을 출력함.
            if(result==null){
                optionActivity.NetworkFailed();
                return;
            }
            else Log.d(TAG, "onPostExecute: " + result);

            try {
                // The reply must parse as a JSON object, or the backup fails; its content only
                // goes to the log.
                JSONObject jsonObject = new JSONObject(result);
                HashMap<String, String> itemLists = new HashMap<>();
                Iterator<String> itr = jsonObject.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    itemLists.put(key, jsonObject.getString(key));
                }
                Log.d(TAG, "onPostExecute arrayList: " + jsonObject.toString());
                // Posts the next row, or ends the row chain when none is left.
                optionActivity.TryBackUp();
            } catch (Exception e){
                e.printStackTrace();
                optionActivity.NetworkFailed();
            }
        }
    }

    /**
     * Asks whether the typed key has a backup. A non-empty JSON array leads to NetworkRestore, an
     * empty one closes the dialog and shows AlertNoBackup, and a null or unparsable reply calls
     * NetworkFailed.
     */
    protected static class NetworkCheckExist extends AsyncTask<Void, Void, String> {
        String url;
        ContentValues values;
        public NetworkCheckExist(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {
            // RequestHttpURLConnection을 사용하여 네트워크 작업 수행.
            RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
            String result = null;
            try{
                result = requestHttpURLConnection.request(url, values);
            } catch (Exception e){
                e.printStackTrace();
                Log.d("BackUp Request Error", "connection.request()");
            }
            return result;
            // 네트워크 작업 수행 후 반환된 결과를 onPostExecute()의 매개변수로 전달.
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground()로부터 받은 리턴값을 출력함.
            if(result==null){
                optionActivity.NetworkFailed();
                return;
            }
            else Log.d(TAG, "onPostExecute: " + result);

            try {
                ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                // Each array element is flattened into a map of strings, the same way
                // NetworkRestore does it.
                JSONArray jsonArray = new JSONArray(result);

                for(int i = 0; i < jsonArray.length(); i++){
                    // Json 원소를 객체로 변환
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> itemLists = new HashMap<>(); // arrayList에 HashMAp 담기위한 변수

                    // 객체를 hashmap에 넣기
                    Iterator<String> itr = jsonObject.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        itemLists.put(key, jsonObject.getString(key));
                    }
                    // hashmap을 arraylist에 넣기
                    arrayList.add(itemLists);
                }
                Log.d(TAG, "onPostExecute arrayList: "+arrayList);
                if(arrayList.size()>0){
                    ContentValues values = new ContentValues();
                    // Reads the box again, so an edit made while the request ran changes the key
                    // used.
                    values.put("key", optionActivity.editText.getText().toString());
                    new NetworkRestore("http://www.diaryserver.example/db/diarysync.php", values).execute();
                }
                else{
                    optionActivity.loadingDialog.dismiss();
                    optionActivity.AlertNoBackup();
                }
            } catch (Exception e){
                e.printStackTrace();
                optionActivity.NetworkFailed();
            }
        }
    }

    /**
     * Deletes the server rows for the key, then starts the row chain. A null reply or one that is
     * not a JSON object ends the backup through NetworkFailed.
     */
    public static class NetworkDeleteAll extends AsyncTask<Void, Void, String> {
        String url;
        ContentValues values;
        public NetworkDeleteAll(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {
            // RequestHttpURLConnection을 사용하여 네트워크 작업 수행.
            RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
            String result = null;
            try{
                result = requestHttpURLConnection.request(url, values);
            } catch (Exception e){
                e.printStackTrace();
                Log.d("BackUp Request Error", "connection.request()");
            }
            return result;
            // 네트워크 작업 수행 후 반환된 결과를 onPostExecute()의 매개변수로 전달.
        }

        @Override
        protected void onPostExecute(String result) { // call next - diaryBackUp.php
            // doInBackground()로부터 받은 리턴값을 출력함.
            if(result==null){
                optionActivity.NetworkFailed();
                return;
            }
            else Log.d(TAG, "onPostExecute: " + result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                HashMap<String, String> itemLists = new HashMap<>();
                Iterator<String> itr = jsonObject.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    itemLists.put(key, jsonObject.getString(key));
                }
                Log.d(TAG, "onPostExecute arrayList: " + jsonObject.toString());
                // First call of the row chain, with backupCount at 0.
                optionActivity.TryBackUp();
            } catch (Exception e){
                e.printStackTrace();
                optionActivity.NetworkFailed();
            }
        }
    }

    /**
     * Deletes the server pictures for the key, then starts the picture chain, with the same
     * failure handling as NetworkDeleteAll.
     */
    public static class NetworkDeleteAllImages extends AsyncTask<Void, Void, String> {
        String url;
        ContentValues values;
        public NetworkDeleteAllImages(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {
            // RequestHttpURLConnection을 사용하여 네트워크 작업 수행.
            RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
            String result = null;
            try{
                result = requestHttpURLConnection.request(url, values);
            } catch (Exception e){
                e.printStackTrace();
                Log.d("BackUp Request Error", "connection.request()");
            }
            return result;
            // 네트워크 작업 수행 후 반환된 결과를 onPostExecute()의 매개변수로 전달.
        }

        @Override
        protected void onPostExecute(String result) { // call next - sendEditorPicToServer();
            // doInBackground()로부터 받은 리턴값을 출력함.
            if(result==null){
                optionActivity.NetworkFailed();
                return;
            }
            else Log.d(TAG, "onPostExecute: " + result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                HashMap<String, String> itemLists = new HashMap<>();
                Iterator<String> itr = jsonObject.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    itemLists.put(key, jsonObject.getString(key));
                }
                Log.d(TAG, "onPostExecute arrayList: " + jsonObject.toString());
                // First call of the picture chain, with backupImageCount at 0.
                optionActivity.TryBackupImage();
            } catch (Exception e){
                e.printStackTrace();
                optionActivity.NetworkFailed();
            }
        }
    }

    /**
     * Fetches all backed-up rows for the key as a JSON array of objects and hands them to
     * TryRestore as maps of strings; a null or unparsable reply calls NetworkFailed.
     */
    public static class NetworkRestore extends AsyncTask<Void, Void, String> {
        String url;
        ContentValues values;
        public NetworkRestore(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {
            // RequestHttpURLConnection을 사용하여 네트워크 작업 수행.
            RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
            String result = null;
            try{
                result = requestHttpURLConnection.request(url, values);
            } catch (Exception e){
                e.printStackTrace();
                Log.d("BackUp Request Error", "connection.request()");
            }
            return result;
            // 네트워크 작업 수행 후 반환된 결과를 onPostExecute()의 매개변수로 전달.
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground()로부터 받은 리턴값을 출력함.
            if(result==null){
                optionActivity.NetworkFailed();
                return;
            }
            Log.d(TAG, "onPostExecute: " + result);

            try {
                ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(result);

                for(int i = 0; i < jsonArray.length(); i++){
                    // Json 원소를 객체로 변환
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> itemLists = new HashMap<>(); // arrayList에 HashMAp 담기위한 변수

                    // 객체를 hashmap에 넣기
                    Iterator<String> itr = jsonObject.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        itemLists.put(key, jsonObject.getString(key));
                    }
                    // hashmap을 arraylist에 넣기
                    arrayList.add(itemLists);
                }
                Log.d(TAG, "onPostExecute arrayList: "+arrayList);
                // Runs on the main thread, so the table is replaced before any further callback
                // runs.
                optionActivity.TryRestore(arrayList);
            } catch (Exception e){
                optionActivity.NetworkFailed();
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one restored picture from the server's image folder, stores it as a JPEG in the
     * app's cache, and points the row with the given d_num at that file.
     */
    public static class NetworkDownload extends AsyncTask<Void, Void, Bitmap> {
        String url = "http://www.diaryserver.example/YOUKA/images/";
        String d_num;
        public NetworkDownload(final String url, final String d_num) {
            // The image name from the row is appended to the folder URL.
            this.url += url;
            this.d_num = d_num;
        }
        @Override
        protected Bitmap  doInBackground( Void... params ) {
            Bitmap bitmap = null;
            try {
                URL urlConnect = new URL(url);
                InputStream is = urlConnect.openStream();
                // decodeStream returns null for data it cannot decode, which leads to the same
                // silent skip as a network error.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Failed to get Image");
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download changes nothing: the row keeps the server's file name.
            if(result==null){
                return;
            }
            try{
                // The cache path is youka_ followed by 15 random letters and digits and .jpg. That
                // is long enough for a later backup to treat it as a path to upload.
                String tempName = optionActivity.getCacheDir()+"/youka_";
                tempName += randomIdGenrated();
                tempName += ".jpg";
                new GetImageFromAlbum(optionActivity).BitmapConvertFile(result,tempName);

                // save diary to diary DB
                String sql = "UPDATE diary SET image = ? WHERE d_num = ?";
                optionActivity.database.execSQL(sql, new Object[]{tempName, String.valueOf(d_num)});
            } catch(Exception e){
                e.printStackTrace();
                // Only the exception path closes the dialog here; TryRestore has already dismissed
                // it by the time this runs.
                optionActivity.loadingDialog.dismiss();
            }
        }
        /**
         * Each of the 15 positions is a coin flip between an uppercase letter (65 is 'A', so 65 to
         * 90) and a digit from 0 to 9. Each letter has a 1-in-52 chance per position, and each
         * digit a 1-in-20 chance.
         */
        private String randomIdGenrated(){
            int codeLength = 15;// 생성하려는 ID의 길이
            StringBuffer sb = new StringBuffer();
            Random random = new Random(); // 난수추출을 위한 랜덤 생성자
            for (int i = 0; i < codeLength; i++) {

                switch(random.nextInt(2)) {
                    case 0 :
                        // A~Z
                        sb.append((char) ((random.nextInt(26)) + 65));
                        break;
                    case 1 :
                        // append(int) adds the digit as text.
                        sb.append(random.nextInt(10));
                        break;
                }
            }
            return sb.toString();
        }
    }

    /**
     * Uploads one file as multipart form data. On success it moves the picture chain on through
     * TryBackupImage; any failure ends the backup through NetworkFailed.
     */
    public void sendEditorPicToServer(String savedName, File upload_file) {
        Log.d(TAG, "sendEditorPic");
        class sendDataToHttp extends AsyncTask<Void, Void, String> {
            /**
             * Captures savedName and upload_file from the enclosing call.
             */
            String fileName = savedName;
            String serverUrl = "http://www.diaryserver.example/YOUKA/images/diaryImageupload.php";
            Context context;
            /**
             * A new OkHttpClient is made for each upload.
             */
            OkHttpClient client = new OkHttpClient();
            public sendDataToHttp(Context context) {
                this.context = context;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params) {
                Log.d("send", "VideoContentToServer " + upload_file);
                RequestBody image = RequestBody.create(MultipartBody.FORM, upload_file);
                // The part is named uploadedfile, and its file name gets .jpg added, matching the
                // name TryBackUp sent with the row.
                MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("uploadedfile", fileName + ".jpg", image)
                        .build();
                Request request = new Request.Builder()
                        .url(serverUrl)
                        .post(multipartBody)
                        .build();
                Call uploadCall = client.newCall(request);
                // Sent here and waited for, so the next picture and the end of the backup follow
                // only a picture that the server took; a failed upload answers null.
                try (Response response = uploadCall.execute()) {
                    return response.isSuccessful() ? "" : null;
                } catch (IOException e) {
                    Log.d(TAG, "onFailure: " + e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // doInBackground()로부터 받은 리턴값을 출력함.
                if (result == null) {
                    // Called on the enclosing instance directly, not through optionActivity.
                    NetworkFailed();
                    return;
                }

                try {
                    // Uploads the next picture, or ends the backup when none is left.
                    OptionActivity.this.TryBackupImage();
                } catch (Exception e) {
                    e.printStackTrace();
                    optionActivity.loadingDialog.dismiss();
                }
            }
        }
        // Each call builds and starts its own task.
        sendDataToHttp sendDataToHttp = new sendDataToHttp(this);
        sendDataToHttp.execute();
    }
}
