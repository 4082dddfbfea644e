/*
 * Shows a full-screen help screen as a horizontal pager of five help images followed by one empty
 * page. A background thread polls the pager every 200 ms and shows the close button only on the
 * fifth image. Swiping onto the empty page finishes the screen with a hide animation. On returning
 * from the background, it opens the biometric screen if the saved preference requires it.
 */
package com.quaravio.youkami;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class HelpActivity extends AppCompatActivity {

    /**
     * Static references are set in onCreate, so they point to the latest instance.
     */
    private static HelpActivity helpActivity;
    private static final String PREFRENCE_NAME = "YOUKA_PRFS";
    private static SharedPreferences sp;

    private ViewPager2 viewPager;
    private ImageButton btnClose;
    private Thread closeButtonThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        helpActivity = HelpActivity.this;

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sp = getSharedPreferences(PREFRENCE_NAME, MODE_PRIVATE);

        viewPager = findViewById(R.id.viewPager);
        // The pager holds 6 pages: positions 0 to 4 are help images, and position 5 is left blank
        // to detect the swipe past the end.
        PagerAdpater adpater = new PagerAdpater();
        viewPager.setAdapter(adpater);
        btnClose = findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Polls every 200 ms because the button depends on the current page. The loop ends only
        // when the thread is interrupted, which onDestroy does.
        closeButtonThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true){
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Position 4 is the last help image, so the close button appears only
                            // there.
                            if(viewPager.getCurrentItem() == 4){
                                btnClose.setVisibility(View.VISIBLE);
                            }else{
                                btnClose.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
        closeButtonThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting the sleep makes the poller's catch block break its loop. Without this, the
        // thread would keep posting UI updates after the screen is gone.
        closeButtonThread.interrupt();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyApp myApp = (MyApp)getApplication();
        // The lock screen is shown only when the app reports it came back to the foreground and
        // the "checkBiometric" preference is true. Otherwise it defaults to false.
        if(myApp.isReturnedForground() && sp.getBoolean("checkBiometric", false)){
            Intent intent = new Intent(this.getBaseContext(), BiometricActivity.class);
            startActivity(intent);
        }
    }


    // RecyclerView에 들어갈 홀더 객체
    private class PagerHolder extends RecyclerView.ViewHolder {

        ImageView imgView;

        public PagerHolder(@NonNull View itemView) {
            super(itemView);
            imgView = itemView.findViewById(R.id.imgView);
        }
    }

    // 도움말 이미지를 띄워주는 adapter
    private class PagerAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_pager_item, parent, false);
            return new PagerHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PagerHolder pagerHolder = (PagerHolder) holder;
            // Maps each position to its help drawable in order.
            switch (position){
                case 0:
                    pagerHolder.imgView.setImageResource(R.drawable.how1);
                    break;
                case 1:
                    pagerHolder.imgView.setImageResource(R.drawable.how2);
                    break;
                case 2:
                    pagerHolder.imgView.setImageResource(R.drawable.how3);
                    break;
                case 3:
                    pagerHolder.imgView.setImageResource(R.drawable.how4);
                    break;
                case 4:
                    pagerHolder.imgView.setImageResource(R.drawable.how5);
                    break;
                // Position 5, the extra page, shows no image. It exists only so the attach check
                // below can close the screen.
                default:
                    pagerHolder.imgView.setImageBitmap(null);
            }
        }
        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Closes the help screen with its hide animation once the extra page after the last
            // image attaches while the pager is on position 4, that is, as the user swipes past it.
            if(viewPager.getCurrentItem() == 4 && holder.getLayoutPosition() == 5){
                HelpActivity.this.finish();
                HelpActivity.this.overridePendingTransition(R.anim.anim_null, R.anim.anim_hide_help);
            }
        }

        @Override
        public int getItemCount() {
            // 5 help images plus the blank closing page.
            return 6;
        }
    }

}
