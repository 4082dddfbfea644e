/*
 * Displays a bitmap stored as a Base64 string under the "Bitmap" key of the YOUKA_PRFS
 * preferences.
 */
package com.quaravio.youkami;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class CropActivity extends AppCompatActivity {
    private ImageView imageView;
    private static final String PREFERENCE_NAME = "YOUKA_PRFS";
    private static SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        sp = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        imageView = findViewById(R.id.imgView);

        // The literal "null" is the fallback when the key is absent, and the early return leaves
        // the image view empty.
        String base64Str = sp.getString("Bitmap", "null");
        if(base64Str.equals("null"))
            return;

        byte[] byteArray = Base64.decode(base64Str , Base64.DEFAULT);
        // If the bytes are not a decodable image, decodeByteArray returns null and the view shows
        // nothing.
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        imageView.setImageBitmap(bitmap);
    }
}
