/*
 * Shows a cached photo under two filters and saves the one the user picks. Setup decodes
 * youka_tmp.jpg from the cache directory, deletes that file, and builds a "Y" and an "A" version
 * through ApplyEffect, which the large preview and both thumbnails share. Tapping a thumbnail
 * swaps the preview and records the choice in a field. The finish button saves the chosen bitmap
 * under the name from the launching intent, then clears WriteDetailActivity's isDraw flag and
 * closes.
 */
package com.quaravio.youkami;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaravio.youkami.apply_filter.ApplyEffect;

import java.io.File;

public class ChooseFilterActivity extends AppCompatActivity {
    private ImageView imgView, imgYouka, imgAnalog;
    private ImageButton btnEnd;
    /**
     * Starts as "Y" to match the initial preview; any other value makes the finish button save the
     * "A" bitmap.
     */
    private String choose = "Y";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_filter);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        InitView();
    }

    private void InitView(){


        // The bitmap is decoded before the file is deleted below, so the temporary file is needed
        // only for this one read.
        Bitmap bitmap = BitmapFactory.decodeFile(getCacheDir() + "/youka_tmp.jpg");
        File file = new File(getCacheDir(),"youka_tmp.jpg");
        if(file.delete())
            Log.d("tmpFile", "DELETE");
        Bitmap analogBitmap = new ApplyEffect(this, "A").ApplyFilter(bitmap);
        Bitmap youkaBitmap = new ApplyEffect(this, "Y").ApplyFilter(bitmap);

        imgView = findViewById(R.id.imgView);
        imgView.setImageBitmap(youkaBitmap);

        imgYouka = findViewById(R.id.imgYouka);
        imgYouka.setOnClickListener(view -> {
            imgView.setImageBitmap(youkaBitmap);
            choose = "Y";
        });
        imgYouka.setImageBitmap(youkaBitmap);

        imgAnalog = findViewById(R.id.imgAnalog);
        imgAnalog.setOnClickListener(view -> {
            imgView.setImageBitmap(analogBitmap);
            choose = "A";
        });
        imgAnalog.setImageBitmap(analogBitmap);

        btnEnd = findViewById(R.id.btnEnd);
        btnEnd.setOnClickListener(view -> {
            try {
                Bitmap chooseBitmap = choose.equals("Y")? youkaBitmap : analogBitmap;
                Intent lastIntent = getIntent();
                String imgName = lastIntent.getStringExtra("imageName");
                GetImageFromAlbum imageSaver = new GetImageFromAlbum(this);
                // 선택한 필터로 저장
                imageSaver.BitmapConvertFile(chooseBitmap, imgName);

                // Reached only when the save returns without throwing; on failure the screen stays
                // open and a toast is shown instead.
                WriteDetailActivity.writeDetailActivity.isDraw = false;
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "이미지를 저장하지 못했습니다.", Toast.LENGTH_SHORT).show();
            }

        });
    }
}
