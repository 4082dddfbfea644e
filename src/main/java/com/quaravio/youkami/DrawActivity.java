/*
 * Full-screen drawing screen built around a BestPaintBoard view. The top buttons undo, clear or
 * leave; the bottom buttons switch the paint color between two inks and an eraser color. The
 * finish button captures the board, shrinks it and stores it as a Base64 JPEG in the YOUKA_PRFS
 * preferences before setting WriteDetailActivity's isDraw flag. A thread started in onCreate and
 * interrupted in onDestroy toggles a stroke panel while the board is touched, and onStart may send
 * the user to BiometricActivity.
 */
package com.quaravio.youkami;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravio.youkami.apply_filter.ApplyEffect;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DrawActivity extends AppCompatActivity {
    private BestPaintBoard paintBoard;
    private ImageButton btnErase, btnBrown, btnGray, btnUndo, btnClear, btnCancel, btnEnd;
    private ConstraintLayout stroke;
    private static final String PREFERENCE_NAME = "YOUKA_PRFS";
    /**
     * Static handle set in onCreate; the finish button uses it as the context for ApplyEffect.
     */
    public static DrawActivity drawActivity;
    private static SharedPreferences sp;
    private Thread strokeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);

        // 상태바 없애기
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        drawActivity = this;
        sp = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        paintBoard = findViewById(R.id.paintBoard);
        stroke = findViewById(R.id.stroke);

        // Undo, clear, cancel 버튼 제어
        InitTopButton();

        // 컬러 및 지우개, 완료 control버튼
        InitBottomButton();

        // 그리기가 시작되면 stroke 보여주기
        strokeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Polls every 100 ms and shows the stroke panel while the board is being
                    // touched. The loop has no exit of its own; the interrupted sleep at
                    // onDestroy ends it.
                    while (true){
                        // View visibility must be changed on the UI thread, so each poll posts the
                        // check there instead of touching stroke from this thread.
                        DrawActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(paintBoard.isTouching)
                                    stroke.setVisibility(View.VISIBLE);
                                else
                                    stroke.setVisibility(View.INVISIBLE);
                            }
                        });
                        Thread.sleep(100);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        strokeThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        strokeThread.interrupt();
    }

    private void InitTopButton() {
        // undo button 제어
        btnUndo = findViewById(R.id.btnUndo);
        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the board's own list, not a copy, so removing from it changes what the
                // board holds before ReDraw repaints from it.
                ArrayList<PathAndColor> listPath = paintBoard.listPath;
                // On an empty list nothing is removed, but ReDraw still runs with the empty list.
                if(listPath.size() > 0) listPath.remove(listPath.size() -1);
                paintBoard.ReDraw(listPath);
            }
        });


        btnClear = findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path list is emptied as well as the canvas, so a later undo or redraw has
                // nothing left to bring back.
                paintBoard.listPath.clear();
                paintBoard.ClearCanvas();
            }
        });

        // 그림 그리기 취소
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void InitBottomButton() {

        btnGray = findViewById(R.id.btnGray);
        btnGray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each color button marks itself selected and resets the other two images, so
                // after any tap exactly one shows selected; these listeners use buttons assigned
                // later in this method, which works because clicks arrive only after onCreate
                // returns.
                btnGray.setImageResource(R.drawable.img_btn_gray_selected);
                btnBrown.setImageResource(R.drawable.img_btn_brown_normal);
                btnErase.setImageResource(R.drawable.img_btn_erase_normal);
                paintBoard.mPaint.setColor(Color.parseColor("#595853"));
            }
        });

        btnBrown = findViewById(R.id.btnBrown);
        btnBrown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnGray.setImageResource(R.drawable.img_btn_gray_normal);
                btnBrown.setImageResource(R.drawable.img_btn_brown_selected);
                btnErase.setImageResource(R.drawable.img_btn_erase_normal);
                paintBoard.mPaint.setColor(Color.parseColor("#aa4b49"));
            }
        });

        btnErase = findViewById(R.id.btnErase);
        btnErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnGray.setImageResource(R.drawable.img_btn_gray_normal);
                btnBrown.setImageResource(R.drawable.img_btn_brown_normal);
                btnErase.setImageResource(R.drawable.img_btn_erase_selected);
                // The eraser paints with a fixed color instead of removing pixels, so it only
                // looks like erasing on a background of that color.
                paintBoard.mPaint.setColor(Color.parseColor("#faf6ed"));
            }
        });

        btnEnd = findViewById(R.id.btnEnd);
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buildDrawingCache must run before getDrawingCache so the returned bitmap
                // reflects the board as currently shown.
                paintBoard.buildDrawingCache();
                Bitmap captureView = paintBoard.getDrawingCache();

                // 크기 축소
                Bitmap resized = new ApplyEffect(drawActivity, "").resizeBitmap(captureView, 720);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try{
                    // Quality 100 is the highest JPEG setting; the bytes are then stored as text
                    // in preferences, so a large image makes a large entry.
                    resized.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // Encoded with Base64.DEFAULT, the flag CropActivity decodes with.
                    sp.edit().putString("ChoosedBitmap", Base64.encodeToString(byteArray, Base64.DEFAULT)).apply();
                    byteArrayOutputStream.close();

                    // Reached only if compressing and storing succeeded; on an exception the flag
                    // is unchanged and the screen stays open.
                    WriteDetailActivity.writeDetailActivity.isDraw = true;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The biometric screen opens only when the app reports a return to the foreground and
        // "checkBiometric" is true; that preference defaults to false when unset.
        boolean isReturned = ((MyApp) getApplication()).isReturnedForground();
        if(isReturned && sp.getBoolean("checkBiometric", false)) {
            Intent intent = new Intent(getBaseContext(), BiometricActivity.class);
            startActivity(intent);
        }
    }
}
