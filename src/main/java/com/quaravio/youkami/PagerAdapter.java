/*
 * RecyclerView adapter for a pager of text fields, one page per hint string in list. Binding fills
 * each field with text saved in YOUKA_PRFS under a fixed key per position. Attaching a page fades
 * the field in, then focuses it and opens the keyboard through the static
 * WriteTagActivity.writeTagActivity; a background thread also keeps empty fields bold while the
 * page stays attached. Detaching saves the text under the field's hint. Because reads use fixed
 * keys but writes use the hint, saved text returns only when list holds those same key strings at
 * positions 0 to 5.
 */
package com.quaravio.youkami;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class PagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<String> list;

    private static final String PREFERENCE_NAME = "YOUKA_PRFS"; //오입력 방지를 위하여 같은 단어 사용. 변수처럼 사용

    /**
     * This field initializer runs during construction, so WriteTagActivity.writeTagActivity must
     * already be set before an adapter is made.
     */
    SharedPreferences sp = WriteTagActivity.writeTagActivity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE); // 이름으로 SharedPreferences 얻기

    public PagerAdapter(ArrayList<String> array) {
        list = array;
        Log.d("PagerAdapter", "Constructor call");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d("PagerAdapter", "createview call");
        return new PagerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.write_pager_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PagerHolder pagerHolder = (PagerHolder) holder;
        pagerHolder.editText.setHint(list.get(position));
        // Example: position 2 is tagged "editText2".
        pagerHolder.editText.setTag("editText" + position);

        // Positions past 5 match no case, so a recycled field keeps whatever text it already had.
        switch (position){
            case 0:
                pagerHolder.editText.setText(sp.getString("누가", ""));
                break;
            case 1:
                pagerHolder.editText.setText(sp.getString("언제", ""));
                break;
            case 2:
                pagerHolder.editText.setText(sp.getString("어디서", ""));
                break;
            case 3:
                pagerHolder.editText.setText(sp.getString("누구랑", ""));
                break;
            case 4:
                pagerHolder.editText.setText(sp.getString("무엇을", ""));
                break;
            case 5:
                pagerHolder.editText.setText(sp.getString("어떻게", ""));
                break;
        }

        Log.d("PagerAdapter", "bindview call");
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        final PagerHolder mHolder = (PagerHolder) holder;
        //Animation
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setStartOffset(250);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHolder.editText.setVisibility(View.VISIBLE);
                mHolder.editText.requestFocus();
                WriteTagActivity.writeTagActivity.ShowInput(mHolder.editText);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHolder.editText.startAnimation(alphaAnimation);

        // Set again on every attach, replacing the listener from any earlier attach.
        mHolder.editText.setOnEditorActionListener(WriteTagActivity.writeTagActivity);

        mHolder.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHolder.editText.requestFocus();
                WriteTagActivity.writeTagActivity.ShowInput(mHolder.editText);
            }
        });

        //bold/nomal change, while the page is on the window
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 10 ms and posts a font update to the UI thread each time: an empty
                // field becomes bold, and one with text becomes normal. The loop ends when the
                // page leaves the window.
                while (mHolder.itemView.isAttachedToWindow()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt ends the polling thread.
                        return;
                    }
                    WriteTagActivity.writeTagActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mHolder.editText.getText().toString().length() == 0) {
                                mHolder.editText.setTypeface(null, Typeface.BOLD);
                            } else {
                                mHolder.editText.setTypeface(null, Typeface.NORMAL);
                            }
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        PagerHolder mHoleder = (PagerHolder) holder;
        mHoleder.editText.clearFocus();
        mHoleder.editText.setVisibility(View.INVISIBLE);
        Log.d("OnDetach", "hint and text : " + mHoleder.editText.getHint().toString() + " & " + mHoleder.editText.getText().toString());

        // Example: hint "누가" with the text typed into the field is stored under key "누가", which
        // position 0 reads on the next bind. apply() writes asynchronously.
        sp.edit().putString(mHoleder.editText.getHint().toString(), mHoleder.editText.getText().toString()).apply(); // 저장

    }

    @Override
    public int getItemCount() {
        // One page per hint string in list.
        return list.size();
    }
}
