/*
 * Full-screen activity that fetches a notice from a server and shows it as an image. onCreate
 * hides the content layout and posts the app name through NetworkTask, an AsyncTask. onPostExecute
 * parses the JSON array answer on the UI thread. It picks the image URL by device language,
 * colours the image background and status bar from an "r,g,b" string, loads the image with Glide,
 * and then reveals the layout. The close button finishes the activity, and onDestroy cancels the
 * task.
 */
package com.quaravio.youkami;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends AppCompatActivity {

    /**
     * The endpoint that selectPushInfo posts to.
     */
    String QuaraVioUrl = "http://www.app.example/db/adslistmulti.php"; //실제 서버

    String TAG = "NotifyActivity";

    private static final String PREFERENCE_NAME = "YOUKA_PRFS"; //오입력 방지를 위하여 같은 단어 사용. 변수처럼 사용

    FrameLayout notifyLayout;
    ImageButton btnClose;

    //db
    private static SharedPreferences sp;  // 데이터 SharedPreferences

    /**
     * Filled by onPostExecute. Each entry in the answer overwrites these, so after the loop they
     * hold the last entry's values.
     */
    String bgColor, imgUrl, linkUrl;
    int rgbColor[];
    /**
     * Chooses between the "kor" and "en" image keys.
     */
    boolean isKorean;
    /**
     * Kept in a field so that onDestroy can cancel the running request.
     */
    NetworkTask pushInsertNetworkTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify);
        // Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Example: a device set to Korean gives "ko" and true; any other language gives false and
        // the English image.
        isKorean = Locale.getDefault().getLanguage().equals("ko");

        notifyLayout = findViewById(R.id.notifyLayout);
        // Stays hidden until onPostExecute has handled the answer.
        notifyLayout.setVisibility(View.GONE);

        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Called after the views are looked up, because onPostExecute uses notifyLayout and
        // findViewById.
        selectPushInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An answer that comes after the screen has gone is dropped: onPostExecute then never runs.
        pushInsertNetworkTask.cancel(true);
    }

    /**
     * Posts appname to QuaraVioUrl. The answer is handled in NetworkTask.onPostExecute.
     */
    public void selectPushInfo() {
        ContentValues values = new ContentValues();
        // The only POST parameter sent to the server.
        values.put("appname", "CALLA_A");
        // An AsyncTask can execute only once, so each call builds a new task. doInBackground runs
        // off the UI thread, and onPostExecute runs back on it.
        pushInsertNetworkTask = new NetworkTask(QuaraVioUrl, values);
        pushInsertNetworkTask.execute();
    }

    /**
     * An inner class, so it can write the activity's fields and reach its views and window
     * directly.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {

        private String url;
        private ContentValues values;

        public NetworkTask(String url, ContentValues values) {

            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result; // 요청 결과를 저장할 변수.
            RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
            // result may be null; onPostExecute checks for that before parsing.
            result = requestHttpURLConnection.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.


            return result;
        }

        /**
         * Divides px by an adjusted density: 1.0 becomes 4, 1.5 becomes 3, 2.0 becomes 4, and
         * other densities are used as they are. Example: px 120 at density 1.5 gives 120 / 3 = 40.
         */
        public float pxToDp(Context applicationContext, float px) {
            float dp = 0;

            DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();
            float scale = metrics.density;
            if (scale == 1.0) {
                scale = 4;
            } else if (scale == 1.5) {
                scale *= 2;
            } else if (scale == 2.0) {
                scale *= 2;
            }

            dp = px / scale;

            return dp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute: " + result);

            try {

                ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                if (result != null) {
                    // An answer that is not a JSON array throws JSONException. The catch below
                    // then skips the colour and image steps, and the layout is still revealed.
                    JSONArray jarray = new JSONArray(result);
                    int i = 0;
                    while (i < jarray.length()) {
                        JSONObject jsonObject = jarray.getJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        // Every value is read with getString, so numbers and booleans are stored
                        // as their text form.
                        Iterator iter = jsonObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next().toString();
                            String value = jsonObject.getString(key);
                            hashMap.put(key, value);
                        }
                        arrayList.add(hashMap);
                        Log.d(TAG, "onPostExecute kor: " + hashMap.get("kor"));

                        // Example: on a Korean device an entry {"kor":"a.png","en":"b.png"} sets
                        // imgUrl to "a.png".
                        if (isKorean) {
                            imgUrl = hashMap.get("kor");
                        } else {
                            imgUrl = hashMap.get("en");
                        }
                        linkUrl = hashMap.get("link");
                        bgColor = hashMap.get("ads_bgColor");

                        i++;
                    }

                    Log.d(TAG, "onPostExecute arrayList: " + arrayList);

                }

                // Nothing to show when the request failed or returned no entries
                if (arrayList.isEmpty()) {
                    notifyLayout.setVisibility(View.VISIBLE);
                    return;
                }

                // A missing ads_bgColor reads as "null", like a JSON null, and gives no colour.
                String adsBgColor = String.valueOf(arrayList.get(0).get("ads_bgColor"));
                // Example: "255,240,200" splits into "255", "240" and "200", which give
                // Color.rgb(255, 240, 200). The colour branch needs at least three comma-separated
                // integers.
                String[] splitString = adsBgColor.split(",");

                ImageView imgConten = findViewById(R.id.notifyImg);

                // A blank or "null" first part goes to the transparent branch instead of parsing.
                if (!"".equals(splitString[0]) && !"null".equals(splitString[0]) && !splitString[0].equals(null)) {
                    Log.d(TAG, "ads_bgColor is exist");

                    int rgb = Color.rgb(Integer.parseInt(splitString[0]), Integer.parseInt(splitString[1]), Integer.parseInt(splitString[2]));
                    imgConten.setBackgroundColor(rgb);

                    View v = NotifyActivity.this.getWindow().getDecorView();

                    // From Android M on, the light-status-bar flag gives dark status icons over
                    // the coloured bar. Older versions only get the colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (v != null) {
                            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            NotifyActivity.this.getWindow().setStatusBarColor(Color.rgb(Integer.parseInt(splitString[0]), Integer.parseInt(splitString[1]), Integer.parseInt(splitString[2])));
                        }
                    } else {
                        NotifyActivity.this.getWindow().setStatusBarColor(Color.rgb(Integer.parseInt(splitString[0]), Integer.parseInt(splitString[1]), Integer.parseInt(splitString[2])));
                    }

                } else {
                    // Fully transparent, so the window background shows through behind the image.
                    imgConten.setBackgroundColor(Color.parseColor("#00000000"));
                    Log.d(TAG, "ads_bgColor is null");
                }
                // The colour comes from the first entry but imgUrl from the last; they match when
                // the answer has a single entry.
                RequestBuilder<Drawable> requestBuilder = Glide.with(NotifyActivity.this).load(imgUrl).fitCenter();
                requestBuilder.into(imgConten);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached both after a normal parse and after a JSONException, so the layout is shown
            // either way.
            notifyLayout.setVisibility(View.VISIBLE);


        }
    }
}
