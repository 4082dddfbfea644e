/*
 * Lets the user write an entry's text under up to six tag labels, attach a cropped photo or a
 * drawing, and save the result as a row of the diary table. onCreate registers the picture
 * launchers, wires the picker frame, lays out the tags and fades in the edit box. The tags are
 * read from shared preferences, wrapped into rows and animated into place from copies. The align
 * button re-runs SetTextLayout, which then only shifts or re-anchors the rows already built.
 * imageName links the picture steps, onStart's preview and SaveInDatabase; isSaved tells onDestroy
 * whether to keep that file.
 */
package com.quaravio.youkami;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class WriteDetailActivity extends AppCompatActivity {
    /**
     * Static handle to the latest instance, set in onCreate. The permission dialog in
     * CheckPermissions passes it to requestPermissions as the requesting activity.
     */
    public static WriteDetailActivity writeDetailActivity;
    private static final String PREFERENCE_NAME = "YOUKA_PRFS";
    /**
     * CheckPermissions needs all three before the photo frame may open. When any one is missing,
     * all three are requested together with request code 0.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private static final String TAG = WriteDetailActivity.class.getSimpleName();

    private UseDatabase DB;
    private Thread textColorThread;
    private SQLiteDatabase database;
    private SharedPreferences sp;
    private MakeAd AD;
    private TextView txtWho, txtWhen, txtWhere, txtWith, txtWhat, txtHow;
    private TextView whoFirst, whenFirst, whereFirst, withFirst, whatFirst, howFirst;
    private String who, when, where, with, what, how;
    private ArrayList<TextView> list = new ArrayList<>();
    private View centerView;
    /**
     * One of "L", "C" or "R". The align button cycles L to C to R and back to L, and
     * SaveInDatabase stores the letter in the align column.
     */
    private String align = "L";
    /**
     * Name of the tag that the latest wrapped tag was placed below; empty until the first wrap.
     * Tags that then stay on that row copy the same topToBottom, so they share the wrapped tag's
     * vertical position.
     */
    private String whereToBottomS = "";
    private int whereToBottomP = 0;
    /**
     * One flag per tag in the order who, when, where, with, what, how. A set flag adds paddingTop
     * pixels to that tag's target y in MoveFirstViews; nothing in this class sets a flag.
     */
    private boolean[] paddingOn = {false, false, false, false, false, false};
    private final int paddingTop = 70;

    private EditText editText;
    private ConstraintLayout background;
    private GetImageFromAlbum GFA;
    /**
     * width is the usable row width in pixels (screen width less 80dp), set by the wrapping pass
     * and reused by MoveToCenter; nowWidth is the running width of the row being filled.
     */
    private int width = 0;
    private int nowWidth = 0;
    /**
     * Six row lists. line[i] holds the tag views placed on row i, in the order they were added.
     */
    private ArrayList<TextView> line1 = new ArrayList<>();
    private ArrayList<TextView> line2 = new ArrayList<>();
    private ArrayList<TextView> line3 = new ArrayList<>();
    private ArrayList<TextView> line4 = new ArrayList<>();
    private ArrayList<TextView> line5 = new ArrayList<>();
    private ArrayList<TextView> line6 = new ArrayList<>();
    /**
     * Indexed by lineNum. Only the five tags after who can wrap, each at most once, so lineNum
     * stays within 0..5 and six lists always suffice.
     */
    private ArrayList<TextView>[] line = new ArrayList[6];
    int[] lineCounts = {};
    private int lineNum = 0;
    /**
     * Each tag's LayoutParams as left after the wrapping pass. SetTextRight installs new params
     * objects and never mutates these, so ResetParams can bring back the left layout by reapplying
     * them.
     */
    private static ConstraintLayout.LayoutParams whoParams, whenParams, whereParams, withParams, whatParams, howParams;
    private TranslateAnimation whoAnimation, whenAnimation, whereAnimation, withAnimation, whatAnimation, howAnimation;

    private ImageButton btnBack, btnEnd, btnAlign, btnDraw, btnPhoto;
    private ImageView imgView;
    private View blur;
    private ConstraintLayout frame;
    private TextView intentAlbum, intentCamera, btnCancel;
    private Uri uri, cropImageTmpUri;
    private ActivityResultLauncher<Intent> albumLauncher, camLauncher;

    /**
     * Flipped by every ChangeFrameState call, so each call opens the frame when it is closed and
     * closes it when it is open.
     */
    private boolean isFrameOn = false;
    /**
     * Public and not set in this class; onStart reads it to decide whether a stored drawing is
     * taken over and which button gets the add icon.
     */
    public boolean isDraw = false;
    private boolean fromDetail = false, isClickAlign = false, fromCam = false;
    /**
     * d_num is set only when opened from the detail screen. intentCamTmpFile holds the camera
     * output path. imageName stays null until a crop succeeds, a drawing is finished, an edited
     * entry hands on its picture or a save assigns a bundled name.
     */
    private String d_num, intentCamTmpFile = null, imageName = null;

    /**
     * The picture that the edited entry already has. onDestroy never deletes it.
     */
    private String keptImage = null;
    /**
     * Set just before finish in SaveInDatabase. While it is false, onDestroy deletes the image
     * file made in this session.
     */
    private boolean isSaved = false;

    /**
     * The steps run in dependency order: sp, DB and GFA exist before InitTextView and onStart read
     * them, and the launchers are registered here because registerForActivityResult must be called
     * before the activity reaches STARTED. RequestFocus comes last since it uses editText, which
     * InitTextView looks up.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_detail);

        // Hides the status bar for this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AssistActivity.assistActivity(this);

        AD = new MakeAd(this);

        sp = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        DB = new UseDatabase(WriteDetailActivity.this);
        // A readable handle for now; SaveInDatabase swaps in a writable one before writing.
        database = DB.getReadableDatabase();

        GFA = new GetImageFromAlbum(this);

        writeDetailActivity = this;

        imgView = findViewById(R.id.imgView);

        SetResultLauncher();
        InitFrame();
        InitTextView();
        InitButton();
        RequestFocus();
    }

    /**
     * The Crop library starts its screen with startActivityForResult, so its result arrives here
     * and not through albumLauncher or camLauncher. Only REQUEST_CROP is handled; the result code
     * is not checked, and a null data skips decoding and temp-file removal.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Crop.REQUEST_CROP) {
            Log.d(TAG, "CROP SUCCESS " + cropImageTmpUri);

            if (data != null) {
                try {
                    Bitmap bitmap;
                    // API 28 and above decode through ImageDecoder, older versions through
                    // MediaStore.Images.Media.getBitmap. Both read cropImageTmpUri, the output
                    // path that beginCrop chose.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ImageDecoder.Source source = ImageDecoder.createSource(WriteDetailActivity.this.getContentResolver(), cropImageTmpUri);
                        bitmap = ImageDecoder.decodeBitmap(source);
                    } else { // getContentResolver 얻기
                        bitmap = MediaStore.Images.Media.getBitmap(WriteDetailActivity.this.getContentResolver(), cropImageTmpUri);
                    }

                    // The bitmap goes through GFA.resizeBitmap with 960 and is written to
                    // youka_tmp.jpg in the cache directory. That fixed name is overwritten by each
                    // later crop.
                    Bitmap resize = GFA.resizeBitmap(bitmap, 960);
                    GFA.BitmapConvertFile(resize, getCacheDir() + "/youka_tmp.jpg");

                    // The crop output and the camera capture are removed only after the resized
                    // copy is written. A failure here is printed and does not stop GoToLoading.
                    // intentCamTmpFile keeps its path after deletion, so a later crop tries the
                    // delete again; it then returns false and nothing is logged.
                    try {
                        File cropTmpFile = new File(cropImageTmpUri.getPath());
                        if (cropTmpFile.delete()) {
                            Log.d("cropTmp", "DELETE");
                        }

                        if (intentCamTmpFile != null) {
                            File camTmpFile = new File(intentCamTmpFile);
                            if (camTmpFile.delete()) {
                                Log.d("camTmp", "DELETE");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached only when decoding and writing succeeded; any exception in the outer
                    // try skips the filter screen.
                    GoToLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The album result carries the picked image's URI in its data. The camera result's data is
     * ignored, since the capture is written to the EXTRA_OUTPUT file, so the crop source is
     * rebuilt from intentCamTmpFile. A result other than RESULT_OK does nothing.
     */
    private void SetResultLauncher() {
        albumLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            try {
                                uri = intent.getData();
                                beginCrop(uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        camLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            // intentCamTmpFile was recorded by createImageFile in IntentCam before
                            // the camera was launched, so it names the file the capture went to.
                            uri = Uri.fromFile(new File(intentCamTmpFile));
                            beginCrop(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each crop writes to a fresh cache file named by randomIdGenrated, such as a 15-character
     * name plus ".jpg", so earlier crops are not overwritten. asSquare fixes a 1:1 crop box, and
     * start(this) reports back to onActivityResult with Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        cropImageTmpUri = Uri.fromFile(new File(getCacheDir(), randomIdGenrated() + ".jpg"));
        Crop.of(source, cropImageTmpUri).asSquare().start(this);
    }

    /**
     * createTempFile puts a unique part between the prefix and ".jpg". Storing the absolute path
     * lets the camera result handler find the capture and onActivityResult delete it.
     */
    private File createImageFile() throws IOException {
        File storageDir = getCacheDir();
        File image = File.createTempFile("youka_cam_tmp_", ".jpg", storageDir);
        intentCamTmpFile = image.getAbsolutePath();
        return image;
    }

    /**
     * imageName is assigned a new random cache path before the filter screen starts, so it is
     * non-null when onStart runs on return and onDestroy deletes that path if nothing is saved.
     * ChooseFilterActivity receives only this path; the cropped picture stays at youka_tmp.jpg.
     */
    private void GoToLoading() {
        imageName = getCacheDir() + "/youka_" + randomIdGenrated() + ".jpg";

        Intent intent = new Intent(WriteDetailActivity.this, ChooseFilterActivity.class);
        intent.putExtra("imageName", imageName);
        startActivity(intent);
    }

    /**
     * Links the six row lists into line, looks up the tag views and edit box, starts the colour
     * poller, takes over an entry opened for editing, fills the tags from preferences and finally
     * runs the wrapping pass of SetTextLayout.
     */
    private void InitTextView() {
        line[0] = line1;
        line[1] = line2;
        line[2] = line3;
        line[3] = line4;
        line[4] = line5;
        line[5] = line6;

        txtWho = findViewById(R.id.txtWho);
        txtWhen = findViewById(R.id.txtWhen);
        txtWhere = findViewById(R.id.txtWhere);
        txtWith = findViewById(R.id.txtWith);
        txtWhat = findViewById(R.id.txtWhat);
        txtHow = findViewById(R.id.txtHow);

        whoFirst = findViewById(R.id.txtWhoFirst);
        whenFirst = findViewById(R.id.txtWhenFirst);
        whereFirst = findViewById(R.id.txtWhereFirst);
        withFirst = findViewById(R.id.txtWithFirst);
        whatFirst = findViewById(R.id.txtWhatFirst);
        howFirst = findViewById(R.id.txtHowFirst);

        editText = findViewById(R.id.editText);

        background = findViewById(R.id.background);
        // Tapping the empty background focuses the edit box and asks for the keyboard.
        background.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        SetTextSize(); // textSize option 받아와서 지정

        // Polls every 100 ms, greying the text while the box is empty and darkening it once there
        // is input. The change is posted to the UI thread because views may only be touched there.
        // The loop ends only on interrupt, which onDestroy sends.
        textColorThread = new Thread(new Runnable() {
            @Override public void run() {
                while (true) {
                    try {
                        Thread.sleep(100);

                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                if (editText.getText().toString().length() == 0) {
                                    editText.setTextColor(Color.parseColor("#b8b8b8"));
                                } else {
                                    editText.setTextColor(Color.parseColor("#595853"));
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        textColorThread.start();

        // Editing mode starts only when the "Detail" extra equals "Detail"; then the text,
        // fromDetail and d_num are taken from the intent.
        Intent intent = getIntent();
        if (intent != null) {
            Log.d(TAG, "intent?");
            String intentMsg = intent.getStringExtra("Detail");
            if (intentMsg != null) {
                if (intentMsg.equals("Detail")) {
                    Log.d(TAG, "Detail?");
                    editText.setText(intent.getStringExtra("editText"));
                    fromDetail = intent.getBooleanExtra("fromDetail", false);
                    d_num = intent.getStringExtra("d_num");
                    // The entry keeps the picture that DetailActivity hands on unless a new one
                    // is chosen.
                    String choosed = sp.getString("ChoosedBitmap", "null");
                    if (!choosed.equals("null")) {
                        imageName = keptImage = choosed;
                    }
                }
            }
        }

        // Each tag string is reset and then filled from its own preference key. A non-empty value
        // shows as "#" plus the value and is added to list. An empty one clears its text and sets
        // the next tag's leftMargin to 0, so the row keeps no gap for the missing tag.
        who = "";
        when = "";
        where = "";
        with = "";
        what = "";
        how = "";

        if (!sp.getString("누가", "").equals("")) {
            who = sp.getString("누가", "");
            String str = "#" + who;
            txtWho.setText(str);

            list.add(txtWho);
        } else {
            txtWho.setText("");
            ((ConstraintLayout.LayoutParams)txtWhen.getLayoutParams()).leftMargin = 0;
        }
        if (!sp.getString("언제", "").equals("")) {
            when = sp.getString("언제", "");
            String str = "#" + when;
            txtWhen.setText(str);

            list.add(txtWhen);
        } else {
            txtWhen.setText("");
            ((ConstraintLayout.LayoutParams)txtWhere.getLayoutParams()).leftMargin = 0;
        }
        if (!sp.getString("어디서", "").equals("")) {
            where = sp.getString("어디서", "");
            String str = "#" + where;
            txtWhere.setText(str);

            list.add(txtWhere);
        } else {
            txtWhere.setText("");
            ((ConstraintLayout.LayoutParams)txtWith.getLayoutParams()).leftMargin = 0;
        }
        if (!sp.getString("누구랑", "").equals("")) {
            with = sp.getString("누구랑", "");
            String str = "#" + with;
            txtWith.setText(str);

            list.add(txtWith);
        } else {
            txtWith.setText("");
            ((ConstraintLayout.LayoutParams)txtWhat.getLayoutParams()).leftMargin = 0;
        }
        if (!sp.getString("무엇을", "").equals("")) {
            what = sp.getString("무엇을", "");
            String str = "#" + what;
            txtWhat.setText(str);

            list.add(txtWhat);
        } else {
            txtWhat.setText("");
            ((ConstraintLayout.LayoutParams)txtHow.getLayoutParams()).leftMargin = 0;
        }
        if (!sp.getString("어떻게", "").equals("")) {
            how = sp.getString("어떻게", "");
            String str = "#" + how;
            txtHow.setText(str);

            list.add(txtHow);
        } else {
            txtHow.setText("");
        }


        // With all six tags empty, the current time becomes the when tag in 12-hour form. For
        // 14:05 the hour 14 becomes 2, giving when2 "#PM 2:05" and when "PM 2:05"; 00:30 gives "AM
        // 12:30" and 12:10 gives "PM 12:10". The hour loses its leading zero while substring(2)
        // keeps ":mm".
        if (who.equals("") && when.equals("") && where.equals("") && with.equals("") && what.equals("") && how.equals("")) {
            Date date = new Date(System.currentTimeMillis());
            // The "HH" pattern always yields a two-digit hour, which substring(0, 2) relies on to
            // read 0 to 23.
            SimpleDateFormat datetimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String str = datetimeFormat.format(date);

            String when2;
            when = str;

            int hour = Integer.parseInt(when.substring(0, 2));
            if (hour >= 12) {
                hour -= 12;
                if (hour == 0) {
                    hour = 12;
                }
                when2 = "#PM " + hour +  when.substring(2);
                when = when2.substring(1);
            } else {
                if (hour == 0) {
                    hour = 12;
                }
                when2 = "#AM " + hour +  when.substring(2);
                when = when2.substring(1);
            }
            // when2 keeps the "#" for the label, while when drops it through substring(1),
            // matching the other tags, which store the bare value and add "#" only for display.
            txtWhen.setText(when2);

            list.add(txtWhen);
        }

        // isClickAlign is still false here, so this runs the wrapping pass. It is the only call
        // that reaches that branch, so the pass runs once per activity.
        SetTextLayout();
    }

    /**
     * Option 1 gives 16dp, 2 gives 18dp, and any other value, including the default 3, gives 20dp.
     * The edit box, the six tags and their six animated copies all get the same size, so each copy
     * measures as wide as the tag it flies to.
     */
    private void SetTextSize() {
        int option = sp.getInt("txtSize", 3);
        int size;
        if (option == 1) {
            size = 16;
        } else if (option == 2) {
            size = 18;
        } else {
            size = 20;
        }

        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        txtWho.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        txtWhen.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        txtWhere.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        txtWith.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        txtWhat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        txtHow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

        whoFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        whenFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        whereFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        withFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        whatFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        howFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * With isClickAlign set, only the alignment of the rows built earlier changes. Otherwise the
     * tags are measured, wrapped into rows, hidden and handed to MoveFirstViews, and the edit box
     * is attached under the last tag.
     */
    private void SetTextLayout() {
        if (isClickAlign) { // click alignbtn
            isClickAlign = false;
            // L clears the translations and reapplies the saved params. C shifts each row by
            // MoveToCenter. R clears the translations and re-anchors each row by SetTextRight. The
            // button's L to C to R order means C always starts from the saved left params, and L
            // always follows R.
            switch (align) {
                case "L" : {
                    Log.d(TAG, "SET TEXT LAYOUT : LEFT////////////");

                    txtWho.setTranslationX(0);
                    txtWhen.setTranslationX(0);
                    txtWhere.setTranslationX(0);
                    txtWith.setTranslationX(0);
                    txtWhat.setTranslationX(0);
                    txtHow.setTranslationX(0);

                    ResetParams();

                    break;
                }
                case "C" : { // line을 center로 검사
                    Log.d(TAG, "SET TEXT LAYOUT : CENTER////////////");

                    for (ArrayList<TextView> center: line) {
                        MoveToCenter(center);
                    }

                    break;
                }
                case "R" : {
                    Log.d(TAG, "SET TEXT LAYOUT : RIGHT////////////");

                    txtWho.setTranslationX(0);
                    txtWhen.setTranslationX(0);
                    txtWhere.setTranslationX(0);
                    txtWith.setTranslationX(0);
                    txtWhat.setTranslationX(0);
                    txtHow.setTranslationX(0);

                    for (ArrayList<TextView> right: line) {
                        SetTextRight(right);
                    }

                    break;
                }
            }
            // The edit box's text alignment follows the tag alignment after every button press.
            ChangeEditAlign();
        } else {
            // Greedy row filling. On a 1080px screen at density 2.625, 80dp is 210px, so width is
            // 870. Tags of 300, 350 and 280px: who and when give 650 and stay on row 0; 650 + 280
            // = 930 exceeds 870, so where wraps to row 1 with nowWidth 280 and whereToBottomS
            // "when". A 250px with then fits (530) and copies topToBottom txtWhen, staying beside
            // where.
            width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
            int margin25 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
            int margin4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            // measure(0, 0) passes UNSPECIFIED specs in both directions, giving each tag its
            // natural text width even though no layout pass has run yet.
            txtWho.measure(0, 0);
            int width_who_tmp = txtWho.getMeasuredWidth();

            // who always opens row 0; its width is counted even when its text is empty, but it
            // joins line[0] only when who is set.
            nowWidth += width_who_tmp;
            Log.d(TAG, "width - 60dp : " + width);
            Log.d(TAG, "nowWidth : " + nowWidth);
            if (!who.equals("")) {
                line[lineNum].add(txtWho);
            }

            whoParams = (ConstraintLayout.LayoutParams) txtWho.getLayoutParams();

            txtWhen.measure(0, 0);
            int width_when_tmp = txtWhen.getMeasuredWidth();
            // A wrapped tag is attached to the parent's left edge (0 is ConstraintLayout's parent
            // id) and below the tag before it, with a 4dp top and 25dp left margin, and the row
            // width restarts from its own width.
            if (nowWidth + width_when_tmp > width) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) txtWhen.getLayoutParams();

                params.leftToLeft = 0;
                params.topToBottom = R.id.txtWho;
                params.topMargin = margin4;
                params.leftMargin =margin25;
                nowWidth = width_when_tmp;
                Log.d(TAG, "nowWidth : " + nowWidth);
                // txtWhen joins a row list whether or not when is empty, unlike the later tags,
                // which join only when their value is set.
                line[++lineNum].add(txtWhen);

                whereToBottomS = "who"; whereToBottomP = params.topToBottom;
            } else {
                nowWidth += width_when_tmp;
                Log.d(TAG, "nowWidth : " + nowWidth);
                line[lineNum].add(txtWhen);
            }
            whenParams = (ConstraintLayout.LayoutParams) txtWhen.getLayoutParams();
            Log.d(TAG, "whereBottomS : " + whereToBottomS);


            txtWhere.measure(0, 0);
            int width_where_tmp = txtWhere.getMeasuredWidth();
            if (nowWidth + width_where_tmp > width) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) txtWhere.getLayoutParams();
                params.leftToLeft = 0;
                params.topToBottom = R.id.txtWhen;
                params.topMargin = margin4;
                params.leftMargin =margin25;
                nowWidth = width_where_tmp;
                Log.d(TAG, "nowWidth : " + nowWidth);
                if (!where.equals("")) {
                    line[++lineNum].add(txtWhere);
                }

                whereToBottomS = "when"; whereToBottomP = params.topToBottom;
            } else {
                nowWidth += width_where_tmp;
                Log.d(TAG, "nowWidth : " + nowWidth);
                if (!where.equals("")) {
                    line[lineNum].add(txtWhere);
                }
                // A tag that stays on the current row copies the topToBottom of the last wrapped
                // tag, so it sits on that row. While whereToBottomS is empty no case matches, and
                // the constraint from the layout file is kept.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)txtWhere.getLayoutParams();
                switch (whereToBottomS) {
                    case "who" : {
                        params.topToBottom = R.id.txtWho;
                        break;
                    }
                    case "what" : {
                        params.topToBottom = R.id.txtWhat;
                        break;
                    }
                    case "when" : {
                        params.topToBottom = R.id.txtWhen;
                        break;
                    }
                    case "with" : {
                        params.topToBottom = R.id.txtWith;
                        break;
                    }
                    case "where" : {
                        params.topToBottom = R.id.txtWhere;
                        break;
                    }
                }
            }
            whereParams = (ConstraintLayout.LayoutParams) txtWhere.getLayoutParams();
            Log.d(TAG, "whereBottomS : " + whereToBottomS);


            txtWith.measure(0, 0);
            int width_with_tmp = txtWith.getMeasuredWidth();
            // Same fit test as for when and where: wrap under txtWhere when the row would
            // overflow, otherwise share the current row.
            if (nowWidth + width_with_tmp > width) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) txtWith.getLayoutParams();
                params.leftToLeft = 0;
                params.topToBottom = R.id.txtWhere;
                params.topMargin = margin4;
                params.leftMargin =margin25;
                nowWidth = width_with_tmp;
                Log.d(TAG, "nowWidth : " + nowWidth);
                if (!with.equals("")) {
                    line[++lineNum].add(txtWith);
                }

                whereToBottomS = "where"; whereToBottomP = params.topToBottom;
            } else {
                nowWidth += width_with_tmp;
                Log.d(TAG, "nowWidth : " + nowWidth);
                if (!with.equals("")) {
                    line[lineNum].add(txtWith);
                }
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)txtWith.getLayoutParams();
                switch (whereToBottomS) {
                    case "who" : {
                        params.topToBottom = R.id.txtWho;
                        break;
                    }
                    case "what" : {
                        params.topToBottom = R.id.txtWhat;
                        break;
                    }
                    case "when" : {
                        params.topToBottom = R.id.txtWhen;
                        break;
                    }
                    case "with" : {
                        params.topToBottom = R.id.txtWith;
                        break;
                    }
                    case "where" : {
                        params.topToBottom = R.id.txtWhere;
                        break;
                    }
                }
            }
            withParams = (ConstraintLayout.LayoutParams) txtWith.getLayoutParams();
            Log.d(TAG, "whereBottomS : " + whereToBottomS);


            txtWhat.measure(0, 0);
            int width_what_tmp = txtWhat.getMeasuredWidth();
            if (nowWidth + width_what_tmp > width) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) txtWhat.getLayoutParams();
                params.leftToLeft = 0;
                params.topToBottom = R.id.txtWith;
                params.topMargin = margin4;
                params.leftMargin =margin25;
                nowWidth = width_what_tmp;
                Log.d(TAG, "nowWidth : " + nowWidth);
                if (!what.equals("")) {
                    line[++lineNum].add(txtWhat);
                }

                whereToBottomS = "with"; whereToBottomP = params.topToBottom;
            } else {
                nowWidth += width_what_tmp;
                Log.d(TAG, "nowWidth : " + nowWidth);
                if (!what.equals("")) {
                    line[lineNum].add(txtWhat);
                }
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)txtWhat.getLayoutParams();
                switch (whereToBottomS) {
                    case "who" : {
                        params.topToBottom = R.id.txtWho;
                        break;
                    }
                    case "what" : {
                        params.topToBottom = R.id.txtWhat;
                        break;
                    }
                    case "when" : {
                        params.topToBottom = R.id.txtWhen;
                        break;
                    }
                    case "with" : {
                        params.topToBottom = R.id.txtWith;
                        break;
                    }
                    case "where" : {
                        params.topToBottom = R.id.txtWhere;
                        break;
                    }
                }
            }
            whatParams = (ConstraintLayout.LayoutParams) txtWhat.getLayoutParams();
            Log.d(TAG, "whereBottomS : " + whereToBottomS);


            txtHow.measure(0, 0);
            int width_how_tmp = txtHow.getMeasuredWidth();
            // how is the last tag, so a wrap here leaves whereToBottomS unchanged; no later tag
            // reads it.
            if (nowWidth + width_how_tmp > width) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) txtHow.getLayoutParams();
                params.leftToLeft = 0;
                params.topToBottom = R.id.txtWhat;
                params.topMargin = margin4;
                params.leftMargin =margin25;
                nowWidth = width_how_tmp;
                Log.d(TAG, "nowWidth : " + nowWidth);
                if (!how.equals("")) {
                    line[++lineNum].add(txtHow);
                }
            } else {
                nowWidth += width_how_tmp;
                Log.d(TAG, "nowWidth : " + nowWidth);
                if (!how.equals("")) {
                    line[lineNum].add(txtHow);
                }
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)txtHow.getLayoutParams();
                switch (whereToBottomS) {
                    case "who" : {
                        params.topToBottom = R.id.txtWho;
                        break;
                    }
                    case "what" : {
                        params.topToBottom = R.id.txtWhat;
                        break;
                    }
                    case "when" : {
                        params.topToBottom = R.id.txtWhen;
                        break;
                    }
                    case "with" : {
                        params.topToBottom = R.id.txtWith;
                        break;
                    }
                    case "where" : {
                        params.topToBottom = R.id.txtWhere;
                        break;
                    }
                }
            }
            howParams = (ConstraintLayout.LayoutParams) txtHow.getLayoutParams();
            Log.d(TAG, "whereBottomS : " + whereToBottomS);

            centerView = findViewById(R.id.centerView);

            // Every real tag stays hidden until its copy finishes flying in; a tag whose value is
            // empty starts no animation and so never becomes visible.
            txtWho.setVisibility(View.INVISIBLE);
            txtWhen.setVisibility(View.INVISIBLE);
            txtWhere.setVisibility(View.INVISIBLE);
            txtWith.setVisibility(View.INVISIBLE);
            txtWhat.setVisibility(View.INVISIBLE);
            txtHow.setVisibility(View.INVISIBLE);

            MoveFirstViews();

            // The edit box is attached below the last set tag in the chain where, with, what, how,
            // stopping at the first empty one. If where is empty, the constraint from the layout
            // file is kept.
            ConstraintLayout.LayoutParams editParams = (ConstraintLayout.LayoutParams) editText.getLayoutParams();
            if (!where.equals("")) {
                if (!with.equals("")) {
                    if (!what.equals("")) {
                        if (!how.equals("")) {
                            editParams.topToBottom = R.id.txtHow;
                        } else {
                            editParams.topToBottom = R.id.txtWhat;
                        }
                    } else {
                        editParams.topToBottom = R.id.txtWith;
                    }
                } else {
                    editParams.topToBottom =R.id.txtWhere;
                }
            }
        }
    }

    /**
     * Reapplies the params objects saved by the wrapping pass, undoing the new params that
     * SetTextRight installed.
     */
    private void ResetParams() {
        txtWho.setLayoutParams(whoParams);
        txtWhen.setLayoutParams(whenParams);
        txtWhere.setLayoutParams(whereParams);
        txtWith.setLayoutParams(withParams);
        txtWhat.setLayoutParams(whatParams);
        txtHow.setLayoutParams(howParams);
    }

    /**
     * Sets both the view's text alignment and its gravity for the chosen side, then invalidates so
     * the box redraws with the new alignment.
     */
    private void ChangeEditAlign() {
        switch (align) {
            case "L" : {
                Log.d(TAG, "Align : " + align);
                editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                editText.setGravity(Gravity.NO_GRAVITY);
                editText.setGravity(Gravity.START);
                editText.invalidate();
                break;
            }
            case "C" : {
                Log.d(TAG, "Align : " + align);
                editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                editText.setGravity(Gravity.NO_GRAVITY);
                editText.setGravity(Gravity.CENTER);
                editText.invalidate();
                break;
            }
            case "R" : {
                Log.d(TAG, "Align : " + align);
                editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                editText.setGravity(Gravity.NO_GRAVITY);
                editText.setGravity(Gravity.END);
                editText.invalidate();
                break;
            }
        }
    }

    /**
     * Shifts every tag of one row by the same distance. Using width 870 and margin 65px (25dp at
     * density 2.625), a row of 300 + 250 = 550px gives (870 - 550 + 65) / 2 = 192 with integer
     * division. An empty row returns before any work.
     */
    private void MoveToCenter(ArrayList<TextView> list) {
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()); // 시작점, 끝점 margin

        if (list.size() == 0) {
            return;
        }

        int lineWidth = 0;
        for (TextView textView : list) {
            // getMeasuredWidth returns the widths from the last layout pass; the button that calls
            // this can only be pressed after the screen has been laid out.
            lineWidth += textView.getMeasuredWidth();
            Log.d(TAG, "lineWidth : " + lineWidth);
        }

        int span = (width - lineWidth + margin) / 2;
        Log.d(TAG, "span : " + span);

        for (TextView textView : list) {
            textView.setTranslationX(span);
        }
    }

    /**
     * Builds fresh WRAP_CONTENT params for each tag of one row. The list's first tag is pinned to
     * the parent's right edge with a 25dp margin, and each following tag is placed left of the one
     * before with a 5dp gap, so the list order runs from right to left. topMargin and topToBottom
     * are copied from the current params to keep each row's height, and leftMargin 0 drops the
     * 25dp left margin of wrapped tags.
     */
    private void SetTextRight(ArrayList<TextView> str) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int margin25 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics); // 시작, 끝점 margin
        int margin5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics); // 텍스트 간 margin

        // Cases 1 to 6 repeat the same pattern for that many tags; a row size of 0 matches no case
        // and leaves the row untouched.
        switch (str.size()) {
            case 1: { // 항상 0번째
                Log.d(TAG, "SET TEXT RIGHT : 1////////////");

                ConstraintLayout.LayoutParams newParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams = (ConstraintLayout.LayoutParams)str.get(0).getLayoutParams();

                newParams.topMargin = originParams.topMargin;
                newParams.leftMargin = 0;
                newParams.rightMargin = margin25;
                newParams.topToBottom = originParams.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams.topToBottom);

                newParams.rightToRight = 0;

                str.get(0).setLayoutParams(newParams);
                break;
            }
            case 2: {
                Log.d(TAG, "SET TEXT RIGHT : 2////////////");

                ConstraintLayout.LayoutParams newParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams = (ConstraintLayout.LayoutParams)str.get(0).getLayoutParams();

                newParams.topMargin = originParams.topMargin;
                newParams.leftMargin = 0;
                newParams.rightMargin = margin25;
                newParams.topToBottom = originParams.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams.topToBottom);

                newParams.rightToRight = 0;

                str.get(0).setLayoutParams(newParams);

                ConstraintLayout.LayoutParams newParams2 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams2 = (ConstraintLayout.LayoutParams)str.get(1).getLayoutParams();

                newParams2.topMargin = originParams2.topMargin;
                newParams2.leftMargin = 0;
                newParams2.rightMargin = margin5;
                newParams2.topToBottom = originParams2.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams2.topToBottom);

                newParams2.rightToLeft = str.get(0).getId();

                str.get(1).setLayoutParams(newParams2);

                break;
            }
            case 3: {
                Log.d(TAG, "SET TEXT RIGHT : 3////////////");

                ConstraintLayout.LayoutParams newParams3 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams = (ConstraintLayout.LayoutParams)str.get(0).getLayoutParams();

                newParams3.topMargin = originParams.topMargin;
                newParams3.leftMargin = 0;
                newParams3.rightMargin = margin25;
                newParams3.topToBottom = originParams.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams.topToBottom);

                newParams3.rightToRight = 0;

                str.get(0).setLayoutParams(newParams3);

                ConstraintLayout.LayoutParams newParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams2 = (ConstraintLayout.LayoutParams)str.get(1).getLayoutParams();

                newParams.topMargin = originParams2.topMargin;
                newParams.leftMargin = 0;
                newParams.rightMargin = margin5;
                newParams.topToBottom = originParams2.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams2.topToBottom);

                newParams.rightToLeft = str.get(0).getId();

                str.get(1).setLayoutParams(newParams);

                ConstraintLayout.LayoutParams newParams2 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams3 = (ConstraintLayout.LayoutParams)str.get(2).getLayoutParams();

                newParams2.topMargin = originParams3.topMargin;
                newParams2.leftMargin = 0;
                newParams2.rightMargin = margin5;
                newParams2.topToBottom = originParams3.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams3.topToBottom);

                newParams2.rightToLeft = str.get(1).getId();

                str.get(2).setLayoutParams(newParams2);

                break;
            }
            case 4: {
                Log.d(TAG, "SET TEXT RIGHT : 4////////////");

                ConstraintLayout.LayoutParams newParams4 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams = (ConstraintLayout.LayoutParams)str.get(0).getLayoutParams();

                newParams4.topMargin = originParams.topMargin;
                newParams4.leftMargin = 0;
                newParams4.rightMargin = margin25;
                newParams4.topToBottom = originParams.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams.topToBottom);

                newParams4.rightToRight = 0;

                str.get(0).setLayoutParams(newParams4);

                ConstraintLayout.LayoutParams newParams3 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams2 = (ConstraintLayout.LayoutParams)str.get(1).getLayoutParams();

                newParams3.topMargin = originParams2.topMargin;
                newParams3.leftMargin = 0;
                newParams3.rightMargin = margin5;
                newParams3.topToBottom = originParams2.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams2.topToBottom);

                newParams3.rightToLeft = str.get(0).getId();

                str.get(1).setLayoutParams(newParams3);

                ConstraintLayout.LayoutParams newParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams3 = (ConstraintLayout.LayoutParams)str.get(2).getLayoutParams();

                newParams.topMargin = originParams3.topMargin;
                newParams.leftMargin = 0;
                newParams.rightMargin = margin5;
                newParams.topToBottom = originParams3.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams3.topToBottom);

                newParams.rightToLeft = str.get(1).getId();

                str.get(2).setLayoutParams(newParams);

                ConstraintLayout.LayoutParams newParams2 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams4 = (ConstraintLayout.LayoutParams)str.get(3).getLayoutParams();

                newParams2.topMargin = originParams4.topMargin;
                newParams2.leftMargin = 0;
                newParams2.rightMargin = margin5;
                newParams2.topToBottom = originParams4.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams4.topToBottom);

                newParams2.rightToLeft = str.get(2).getId();

                str.get(3).setLayoutParams(newParams2);

                break;
            }
            case 5: {
                Log.d(TAG, "SET TEXT RIGHT : 5////////////");

                ConstraintLayout.LayoutParams newParams5 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams = (ConstraintLayout.LayoutParams)str.get(0).getLayoutParams();

                newParams5.topMargin = originParams.topMargin;
                newParams5.leftMargin = 0;
                newParams5.rightMargin = margin25;
                newParams5.topToBottom = originParams.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams.topToBottom);

                newParams5.rightToRight = 0;

                str.get(0).setLayoutParams(newParams5);

                ConstraintLayout.LayoutParams newParams4 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams2 = (ConstraintLayout.LayoutParams)str.get(1).getLayoutParams();

                newParams4.topMargin = originParams2.topMargin;
                newParams4.leftMargin = 0;
                newParams4.rightMargin = margin5;
                newParams4.topToBottom = originParams2.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams2.topToBottom);

                newParams4.rightToLeft = str.get(0).getId();

                str.get(1).setLayoutParams(newParams4);

                ConstraintLayout.LayoutParams newParams3 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams3 = (ConstraintLayout.LayoutParams)str.get(2).getLayoutParams();

                newParams3.topMargin = originParams3.topMargin;
                newParams3.leftMargin = 0;
                newParams3.rightMargin = margin5;
                newParams3.topToBottom = originParams3.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams3.topToBottom);

                newParams3.rightToLeft = str.get(1).getId();

                str.get(2).setLayoutParams(newParams3);

                ConstraintLayout.LayoutParams newParams2 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams4 = (ConstraintLayout.LayoutParams)str.get(3).getLayoutParams();

                newParams2.topMargin = originParams4.topMargin;
                newParams2.leftMargin = 0;
                newParams2.rightMargin = margin5;
                newParams2.topToBottom = originParams4.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams4.topToBottom);

                newParams2.rightToLeft = str.get(2).getId();

                str.get(3).setLayoutParams(newParams2);

                ConstraintLayout.LayoutParams newParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams5 = (ConstraintLayout.LayoutParams)str.get(4).getLayoutParams();

                newParams.topMargin = originParams5.topMargin;
                newParams.leftMargin = 0;
                newParams.rightMargin = margin5;
                newParams.topToBottom = originParams5.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams5.topToBottom);

                newParams.rightToLeft = str.get(3).getId();

                str.get(4).setLayoutParams(newParams);

                break;
            }
            case 6: {
                Log.d(TAG, "SET TEXT RIGHT : 6////////////");

                ConstraintLayout.LayoutParams newParams6 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams = (ConstraintLayout.LayoutParams)str.get(0).getLayoutParams();

                newParams6.topMargin = originParams.topMargin;
                newParams6.leftMargin = 0;
                newParams6.rightMargin = margin25;
                newParams6.topToBottom = originParams.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams.topToBottom);

                newParams6.rightToRight = 0;

                str.get(0).setLayoutParams(newParams6);

                ConstraintLayout.LayoutParams newParams5 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams2 = (ConstraintLayout.LayoutParams)str.get(1).getLayoutParams();

                newParams5.topMargin = originParams2.topMargin;
                newParams5.leftMargin = 0;
                newParams5.rightMargin = margin5;
                newParams5.topToBottom = originParams2.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams2.topToBottom);

                newParams5.rightToLeft = str.get(0).getId();

                str.get(1).setLayoutParams(newParams5);

                ConstraintLayout.LayoutParams newParams4 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams3 = (ConstraintLayout.LayoutParams)str.get(2).getLayoutParams();

                newParams4.topMargin = originParams3.topMargin;
                newParams4.leftMargin = 0;
                newParams4.rightMargin = margin5;
                newParams4.topToBottom = originParams3.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams3.topToBottom);

                newParams4.rightToLeft = str.get(1).getId();

                str.get(2).setLayoutParams(newParams4);

                ConstraintLayout.LayoutParams newParams3 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams4 = (ConstraintLayout.LayoutParams)str.get(3).getLayoutParams();

                newParams3.topMargin = originParams4.topMargin;
                newParams3.leftMargin = 0;
                newParams3.rightMargin = margin5;
                newParams3.topToBottom = originParams4.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams4.topToBottom);

                newParams3.rightToLeft = str.get(2).getId();

                str.get(3).setLayoutParams(newParams3);

                ConstraintLayout.LayoutParams newParams2 = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams5 = (ConstraintLayout.LayoutParams)str.get(4).getLayoutParams();

                newParams2.topMargin = originParams5.topMargin;
                newParams2.leftMargin = 0;
                newParams2.rightMargin = margin5;
                newParams2.topToBottom = originParams5.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams5.topToBottom);

                newParams2.rightToLeft = str.get(3).getId();

                str.get(4).setLayoutParams(newParams2);

                ConstraintLayout.LayoutParams newParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                ConstraintLayout.LayoutParams originParams6 = (ConstraintLayout.LayoutParams)str.get(5).getLayoutParams();

                newParams.topMargin = originParams6.topMargin;
                newParams.leftMargin = 0;
                newParams.rightMargin = margin5;
                newParams.topToBottom = originParams6.topToBottom;
                Log.d(TAG, "origin.topToBottom : " + originParams6.topToBottom);

                newParams.rightToLeft = str.get(4).getId();

                str.get(5).setLayoutParams(newParams);

                break;
            }
        }
    }

    /**
     * Fills each animated copy with "#" plus its value, or hides it when the value is empty, then
     * registers one layout listener per copy. Each listener reads the copy's and the real tag's
     * positions after layout and slides the copy onto the real tag.
     */
    private void MoveFirstViews() {
        if (who.equals("")) {
            whoFirst.setVisibility(View.INVISIBLE);
            ConstraintLayout.LayoutParams formerParams = (ConstraintLayout.LayoutParams) whenFirst.getLayoutParams();
        } else {
            String str = "#" + who;
            whoFirst.setText(str);
        }

        if (when.equals("")) {
            whenFirst.setVisibility(View.INVISIBLE);
            ConstraintLayout.LayoutParams formerParams = (ConstraintLayout.LayoutParams) whereFirst.getLayoutParams();
        } else {
            String str = "#" + when;
            whenFirst.setText(str);
        }

        if (where.equals("")) {
            whereFirst.setVisibility(View.INVISIBLE);
            ConstraintLayout.LayoutParams formerParams = (ConstraintLayout.LayoutParams) withFirst.getLayoutParams();
        } else {
            String str = "#" + where;
            whereFirst.setText(str);
        }

        if (with.equals("")) {
            withFirst.setVisibility(View.INVISIBLE);
            ConstraintLayout.LayoutParams formerParams = (ConstraintLayout.LayoutParams) whatFirst.getLayoutParams();
        } else {
            String str = "#" + with;
            withFirst.setText(str);
        }

        if (what.equals("")) {
            whatFirst.setVisibility(View.INVISIBLE);
            ConstraintLayout.LayoutParams formerParams = (ConstraintLayout.LayoutParams) howFirst.getLayoutParams();
        } else {
            String str = "#" + what;
            whatFirst.setText(str);
        }

        if (how.equals("")) {
            howFirst.setVisibility(View.INVISIBLE);
        } else {
            String str = "#" + how;
            howFirst.setText(str);
        }

        // Positions are valid only after a layout pass, so the animation is built inside
        // onGlobalLayout. The listener removes itself at the end, as a global layout listener
        // otherwise runs again on every later layout and would restart the animation.
        whoFirst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                int xFrom=whoFirst.getLeft(), xTo, yFrom=whoFirst.getTop(), yTo;
                Log.d(TAG, "who x, y : " + xFrom + ", " + yFrom);
                xTo = txtWho.getLeft();
                yTo = txtWho.getTop();
                Log.d(TAG, "x, y : " + xTo + ", " + yTo);
                // The delta is target minus start: a copy at (40, 600) sliding to a tag at (75,
                // 200) moves by dx 35 and dy -400.
                whoAnimation = new TranslateAnimation(0, xTo - xFrom, 0, yTo - yFrom);
                // Each slide waits 400ms and lasts 650ms, ending about 1050ms after layout;
                // RequestFocus starts fading in the edit box at 950ms.
                whoAnimation.setStartOffset(400);
                whoAnimation.setDuration(650);
                whoAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {

                    }

                    // When the slide ends, the real tag is shown and the copy is cleared and
                    // hidden, so only the laid-out tag remains for later alignment changes.
                    @Override public void onAnimationEnd(Animation animation) {
                        txtWho.setVisibility(View.VISIBLE);
                        whoFirst.clearAnimation();
                        whoFirst.setVisibility(View.INVISIBLE);
                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Keeps the copy at its end position until clearAnimation in onAnimationEnd, so it
                // does not flash back to its start.
                whoAnimation.setFillAfter(true);
                if (!who.equals("")) {
                    whoFirst.startAnimation(whoAnimation);
                }

                whoFirst.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        whenFirst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                int xFrom=whenFirst.getLeft(), xTo, yFrom=whenFirst.getTop(), yTo;
                Log.d(TAG, "when x, y : " + xFrom + ", " + yFrom);
                xTo = txtWhen.getLeft();
                yTo = txtWhen.getTop();
                Log.d(TAG, "x, y : " + xTo + ", " + yTo);
                // Adds paddingTop px to the target y when this tag's paddingOn flag is set.
                if (paddingOn[1]) {
                    yTo += paddingTop;
                }
                whenAnimation = new TranslateAnimation(0, xTo - xFrom, 0, yTo - yFrom);
                whenAnimation.setStartOffset(400);
                whenAnimation.setDuration(650);
                whenAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {

                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        txtWhen.setVisibility(View.VISIBLE);
                        whenFirst.clearAnimation();
                        whenFirst.setVisibility(View.INVISIBLE);
                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                whenAnimation.setFillAfter(true);
                if (!when.equals("")) {
                    whenFirst.startAnimation(whenAnimation);
                }

                whenFirst.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        whereFirst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                int xFrom=whereFirst.getLeft(), xTo, yFrom=whereFirst.getTop(), yTo;
                Log.d(TAG, "where x, y : " + xFrom + ", " + yFrom);
                xTo = txtWhere.getLeft();
                yTo = txtWhere.getTop();
                Log.d(TAG, "x, y : " + xTo + ", " + yTo);
                if (paddingOn[2]) {
                    yTo += paddingTop;
                }
                whereAnimation = new TranslateAnimation(0, xTo - xFrom,0, yTo - yFrom);
                whereAnimation.setStartOffset(400);
                whereAnimation.setDuration(650);
                whereAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {

                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        txtWhere.setVisibility(View.VISIBLE);
                        whereFirst.clearAnimation();
                        whereFirst.setVisibility(View.INVISIBLE);
                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                whereAnimation.setFillAfter(true);
                if (!where.equals("")) {
                    whereFirst.startAnimation(whereAnimation);
                }
                whereFirst.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        withFirst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                int xFrom=withFirst.getLeft(), xTo, yFrom=withFirst.getTop(), yTo;
                Log.d(TAG, "with x, y : " + xFrom + ", " + yFrom);
                xTo = txtWith.getLeft();
                yTo = txtWith.getTop();
                Log.d(TAG, "x, y : " + xTo + ", " + yTo);
                if (paddingOn[3]) {
                    yTo += paddingTop;
                }
                withAnimation = new TranslateAnimation(0, xTo - xFrom, 0, yTo - yFrom);
                withAnimation.setStartOffset(400);
                withAnimation.setDuration(650);
                withAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {

                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        txtWith.setVisibility(View.VISIBLE);
                        withFirst.clearAnimation();
                        withFirst.setVisibility(View.INVISIBLE);
                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                withAnimation.setFillAfter(true);
                if (!with.equals("")) {
                    withFirst.startAnimation(withAnimation);
                }

                withFirst.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        whatFirst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                int xFrom=whatFirst.getLeft(), xTo, yFrom=whatFirst.getTop(), yTo;
                Log.d(TAG, "what x, y : " + xFrom + ", " + yFrom);
                xTo = txtWhat.getLeft();
                yTo = txtWhat.getTop();
                Log.d(TAG, "x, y : " + xTo + ", " + yTo);
                if (paddingOn[4]) {
                    yTo += paddingTop;
                }
                whatAnimation = new TranslateAnimation(0, xTo - xFrom, 0, yTo - yFrom);
                whatAnimation.setStartOffset(400);
                whatAnimation.setDuration(650);
                whatAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {

                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        txtWhat.setVisibility(View.VISIBLE);
                        whatFirst.clearAnimation();
                        whatFirst.setVisibility(View.INVISIBLE);
                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                whatAnimation.setFillAfter(true);
                if (!what.equals("")) {
                    whatFirst.startAnimation(whatAnimation);
                }

                whatFirst.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        howFirst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                int xFrom=howFirst.getLeft(), xTo, yFrom=howFirst.getTop(), yTo;
                Log.d(TAG, "how x, y : " + xFrom + ", " + yFrom);
                xTo = txtHow.getLeft();
                yTo = txtHow.getTop();
                Log.d(TAG, "x, y : " + xTo + ", " + yTo);
                if (paddingOn[5]) {
                    yTo += paddingTop;
                }
                howAnimation = new TranslateAnimation(0, xTo - xFrom, 0, yTo - yFrom);
                howAnimation.setStartOffset(400);
                howAnimation.setDuration(650);
                howAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {

                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        txtHow.setVisibility(View.VISIBLE);
                        howFirst.clearAnimation();
                        howFirst.setVisibility(View.INVISIBLE);
                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                howAnimation.setFillAfter(true);
                if (!how.equals("")) {
                    howFirst.startAnimation(howAnimation);
                }

                howFirst.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Back and end map to onBackPressed and SaveInDatabase, align cycles the alignment, draw opens
     * DrawActivity, and photo opens the picker frame once every permission is granted.
     */
    private void InitButton() {
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view -> onBackPressed());

        btnEnd = findViewById(R.id.btnEnd);
        btnEnd.setOnClickListener(view -> SaveInDatabase());

        btnAlign = findViewById(R.id.btnAlign);
        // Sets isClickAlign before calling SetTextLayout so the call takes the alignment branch,
        // which clears the flag again.
        btnAlign.setOnClickListener(view -> {
            switch (align) {
                case "L" : {
                    align = "C";
                    btnAlign.setImageResource(R.drawable.img_btn_align_center);
                    btnAlign.invalidate();
                    break;
                }
                case "R" : {
                    align = "L";
                    btnAlign.setImageResource(R.drawable.img_btn_align_left);
                    btnAlign.invalidate();
                    break;
                }
                case "C" : {
                    align = "R";
                    btnAlign.setImageResource(R.drawable.img_btn_align_right);
                    btnAlign.invalidate();
                    break;
                }
            }
            Log.d(TAG, "Align change : " + align);
            isClickAlign = true;
            SetTextLayout();
        });

        btnDraw = findViewById(R.id.btnDraw);
        btnDraw.setOnClickListener(view -> {
            Intent intent = new Intent(getBaseContext(), DrawActivity.class);
            startActivity(intent);
        });

        btnPhoto = findViewById(R.id.btnPhoto);
        // When a permission is missing, CheckPermissions shows its dialog and the frame stays
        // closed; the user has to tap again after granting.
        btnPhoto.setOnClickListener(view -> {
            if (CheckPermissions()) {
                ChangeFrameState();
            }
        });
    }

    /**
     * Tapping the frame's background or the cancel text toggles the frame closed. The album and
     * camera choices show the progress bar and call AD.ShowAdYoukami with true for the camera;
     * IntentAlbum and IntentCam hide that progress bar again.
     */
    private void InitFrame() {
        blur = findViewById(R.id.blur);

        frame = findViewById(R.id.frame);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ChangeFrameState();
            }
        });

        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ChangeFrameState();
            }
        });

        intentAlbum = findViewById(R.id.intentAlbum);
        intentAlbum.setOnClickListener(view -> {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            AD.ShowAdYoukami(false);
        });

        intentCamera = findViewById(R.id.intentCamera);
        intentCamera.setOnClickListener(view -> {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            AD.ShowAdYoukami(true);
        });
    }

    /**
     * Public and not called from within this class. It hides the progress bar, toggles the frame
     * (closing it when it was open), and opens the image picker on external images; the pick comes
     * back to albumLauncher.
     */
    public void IntentAlbum() {
        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

        ChangeFrameState();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        albumLauncher.launch(intent);
    }

    /**
     * Public and not called from within this class. It hides the progress bar, toggles the frame,
     * creates the cache file the camera writes into and launches the capture through camLauncher.
     */
    public void IntentCam() {
        Log.d("IntentCam", "CALL");

        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

        ChangeFrameState();

        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (photoFile != null) {
            Log.d("IntentCam", "FILE NOT NULL");
            // FileProvider.getUriForFile is given the package name as authority, so the manifest's
            // provider must declare that same authority, or the call throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(getBaseContext(), getPackageName(), photoFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

            // When no app can handle the capture, nothing is launched; the frame is already closed
            // and the empty temp file stays in the cache.
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                camLauncher.launch(intent);
            }
        }
    }

    /**
     * Opening hides the keyboard, clears the edit box's focus, fades the blur in over 500ms and
     * plays the show animation on the frame. Closing runs the reverse animations and hides the
     * views only in onAnimationEnd, so the fade-out stays visible.
     */
    private void ChangeFrameState() {
        isFrameOn = !isFrameOn;
        if (isFrameOn) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.clearFocus();

            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(500);
            blur.setVisibility(View.VISIBLE);
            blur.startAnimation(alpha);

            frame.setVisibility(View.VISIBLE);
            frame.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.anim_show_quaravio));
        } else {
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(500);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    blur.setVisibility(View.INVISIBLE);
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            blur.startAnimation(alpha);

            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.anim_hide_quaravio);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    frame.setVisibility(View.INVISIBLE);
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            frame.startAnimation(animation);
        }
    }

    /**
     * Empty text only shows a dialog, in Korean or English per MainActivity.isKorean, and nothing
     * is written. Otherwise a title, an id and an image name are prepared and the entry is updated
     * or inserted, then isSaved is set before finishing.
     */
    private void SaveInDatabase() {
        String text = this.editText.getText().toString();
        if (text.equals("")) {
            new AlertDialog.Builder(WriteDetailActivity.this, R.style.MyDialogTheme).setTitle("").setMessage(MainActivity.isKorean ? "내용을 입력해주세요." : "Please enter your details.").setPositiveButton(MainActivity.isKorean ? "확인" : "OK", (dialogInterface, i) -> {

            }).show();
        } else {
            database = DB.getWritableDatabase();

            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String today = format.format(date);
            SimpleDateFormat format2 = new SimpleDateFormat("HHmmss", Locale.US);
            String nowTime = format2.format(new Date(System.currentTimeMillis()));
            // The day part comes from the "cDate" preference, defaulting to today's yyyyMMdd, and
            // the current HHmmss is appended; with an 8-digit day this yields 14 digits, used as
            // time and, after "YOUKA", as d_num.
            String cDate = sp.getString("cDate", today) + nowTime;

            // Builds "#" tags separated by spaces; when is always included, and how is not part of
            // the title. With who "Me", when "PM 2:05" and where "park", the title is "#Me #PM
            // 2:05 #park ".
            String title = (who.equals("") ? "" : "#" + who + " ") + "#" + when + " ";
            title += (where.equals("") ? "" : "#" + where + " ");
            title += (with.equals("") ? "" : "#" + with + " ");
            title += (what.equals("") ? "" : "#" + what + " ");

            // Without a photo or drawing, one of twenty bundled names is picked: nextInt(20) + 1
            // gives 1 to 20, for example "yk7.png".
            if (imageName == null) {
                Random random = new Random();
                imageName = "yk" + (random.nextInt(20) + 1) + ".png";
            }

            // Edit mode rewrites title, detail, align and image of the existing row with key
            // d_num; the tag columns and time are kept.
            if (fromDetail) {
                database.execSQL("UPDATE diary SET title = ?,detail = ?,align = ?,image = ? WHERE d_num = ?",
                        new Object[]{title, text, align, imageName, d_num});
                isSaved = true;
                AD.ShowAd();
                finish();
            } else {
                // A new row fills all twelve columns, storing the six tag values separately from
                // the title.
                database.execSQL("INSERT INTO diary (d_num, title, detail, time, d_who, d_when, d_where, d_with, d_what, d_how, align, image)values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{"YOUKA" + cDate, title, text, cDate, who, when, where, with, what, how, align, imageName});

                // Also closes the tag screen through its static reference, so finishing here does
                // not return to it.
                WriteTagActivity.writeTagActivity.finish();

                isSaved = true;
                AD.ShowAd();
                finish();
            }
        }
    }

    /**
     * Waits 950ms on a worker thread so the UI thread stays free, then on the UI thread fades the
     * edit box in over 600ms, focuses it and asks for the keyboard. An interrupt cuts the wait
     * short but the fade still runs.
     */
    private void RequestFocus() {
        Thread thread = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    Thread.sleep(950);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(600);

                        WriteDetailActivity.this.editText.setVisibility(View.VISIBLE);
                        WriteDetailActivity.this.editText.startAnimation(animation);

                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) WriteDetailActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Below API 23 permissions are granted at install, so it returns true at once. Otherwise the
     * first missing permission shows a dialog whose OK button requests all three, and the method
     * returns false without checking the rest.
     */
    private boolean CheckPermissions() { // 권한 확인
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSIONS) {
                int result = checkSelfPermission(permission);

                if (result != PackageManager.PERMISSION_GRANTED) {
                    // 권한 없어서 물어봄
                    new AlertDialog.Builder(WriteDetailActivity.this, R.style.MyDialogTheme).setTitle("").setMessage(MainActivity.isKorean ? "사진 첨부를 위해 저장소, 카메라 권한이 필요합니다." : "Camera and Storage Permission is required to use this function.").setPositiveButton(MainActivity.isKorean ? "확인" : "OK", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(WriteDetailActivity.writeDetailActivity, PERMISSIONS, 0);
                        }
                    }).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds 15 characters, each either an uppercase letter (65 plus 0 to 25 gives 'A' to 'Z') or
     * a digit 0 to 9, chosen with equal chance. It names the crop outputs and the picture files in
     * the cache directory.
     */
    public String randomIdGenrated() {
        StringBuilder randomString = new StringBuilder();
        Random random = new Random();

        int size = 15;
        for (int i = 0; i < size; i++) {
            int opt = random.nextInt(2);
            switch (opt) {
                case 0: { // random upper case char
                    randomString.append((char) (random.nextInt(26) + 65));
                    break;
                }
                case 1: { // random integer
                    randomString.append(random.nextInt(10));
                    break;
                }
            }
        }

        return randomString.toString();
    }

    /**
     * Runs on every return to this screen. When MyApp's isReturnedForground() is true and the
     * checkBiometric preference is set, BiometricActivity is started; the rest of onStart still
     * runs.
     */
    @Override protected void onStart() {
        super.onStart();

        if (((MyApp) getApplication()).isReturnedForground()) {
            Log.d(TAG, "222222222222//////////////////////////");

            if (sp.getBoolean("checkBiometric", false)) {
                Log.d(TAG, "33333333333333//////////////////////////");

                Intent intent = new Intent(getBaseContext(), BiometricActivity.class);
                startActivity(intent);
            }
        }

        // A finished drawing comes as a Base64 JPEG under "ChoosedBitmap". It is written to a file
        // of its own and becomes the entry's picture, as a photo does.
        String drawing = sp.getString("ChoosedBitmap", "null");
        // Resetting the preference to "null" afterwards means the same drawing is written only
        // once, even though onStart runs again on later returns.
        if (isDraw && !drawing.equals("null")) {
            byte[] jpeg = Base64.decode(drawing, Base64.DEFAULT);
            imageName = getCacheDir() + "/youka_" + randomIdGenrated() + ".jpg";
            GFA.BitmapConvertFile(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), imageName);
            sp.edit().putString("ChoosedBitmap", "null").apply();
        }

        // Both buttons start from their plain icons; with a picture, the draw button shows its add
        // icon when isDraw is true and the photo button otherwise.
        btnDraw.setImageResource(R.drawable.img_btn_draw);
        btnPhoto.setImageResource(R.drawable.img_btn_photo);

        if (imageName != null) {
            // Runs on every return, for example from ChooseFilterActivity or DrawActivity, so the
            // preview follows the picture at imageName: a bundled one (yk1.png to yk20.png) by its
            // drawable, else the file. decodeFile yields null for a missing file, which clears the
            // view.
            if (imageName.startsWith("yk")) imgView.setImageResource(getResources().getIdentifier(imageName.replace(".png", ""), "drawable", getPackageName()));
            else imgView.setImageBitmap(BitmapFactory.decodeFile(imageName));

            if (isDraw) {
                btnDraw.setImageResource(R.drawable.img_btn_draw_add);
                btnPhoto.setImageResource(R.drawable.img_btn_photo);
            } else {
                btnDraw.setImageResource(R.drawable.img_btn_draw);
                btnPhoto.setImageResource(R.drawable.img_btn_photo_add);
            }
        }
    } // onStart

    /**
     * The interrupt wakes the colour thread from its sleep, and its catch then leaves the loop.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        textColorThread.interrupt();
        DB.close();

        // Leaving without saving removes the image file made for this entry, never the picture
        // that the edited entry already has.
        if (!isSaved) {
            // keptImage is still null unless an edited entry handed on a picture, so any imageName
            // made here differs from it and is deleted. A bundled name such as "yk7.png" is not a
            // real file path, so delete returns false and nothing is logged.
            if (imageName != null && !imageName.equals(keptImage)) {
                File file = new File(imageName);
                if (file.delete()) {
                    Log.d("trashFile", "DELETE");
                }
            }
        }
    }

    /**
     * After the default back handling, overridePendingTransition sets the exit animations; the
     * back button in InitButton ends up here as well.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
    }
}
