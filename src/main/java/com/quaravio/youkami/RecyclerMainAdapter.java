/*
 * Binds a list of items to rows in a RecyclerView whose clicks go back to MainActivity. Each row
 * shows the item's date split across two text views and its title, with the first match of the
 * activity's current search key in bold. Tapping a title opens the item's detail through the
 * activity, while a long press on the title or a tap on the delete button asks the activity to
 * delete it. Date and title views are hidden when a row leaves the window and made visible again
 * by animations when it is attached, so the two window callbacks work as a pair.
 */
package com.quaravio.youkami;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    MainActivity activity;
    ArrayList<RecyclerMainItem> list;

    public RecyclerMainAdapter(Context context, ArrayList<RecyclerMainItem> list) {
        // The context must be a MainActivity, since the cast throws otherwise; every click handler
        // calls back into it.
        activity = (MainActivity) context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.main_recycler_item, parent, false);

        return new MainHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder hldr, final int position) {
        final MainHolder holder = (MainHolder) hldr;

        final RecyclerMainItem item = list.get(position);
        Log.d("item.date", item.date);

        String date = "";
        if(item.date.length() > 0){
            // The first four characters are wrapped in a bold tag followed by two non-breaking
            // spaces. For a date "12345678", txtDate shows a bold "1234" and the check below gives
            // txtDate2 "5678".
            date = "<b>" + item.date.substring(0,4) + "</b>&nbsp;&nbsp;";
        }
        holder.txtDate.setText(Html.fromHtml(date));

        if(item.date.length() > 5){
            holder.txtDate2.setText(item.date.substring(4));
        }

        holder.txtTitle.setText(item.title);

        // Bold the part of the title that matches the search key
        if(!MainActivity.mainActivity.preKey.equals("")){
            String content = holder.txtTitle.getText().toString();
            Log.d("content", content);
            String lowerStr = content.toLowerCase();
            String preLowerKey = MainActivity.mainActivity.preKey.toLowerCase();

            if(lowerStr.contains(preLowerKey)){
                SpannableString str = new SpannableString(content);

                // Matching is case-insensitive and only the first occurrence is bolded, with end
                // found by adding the key's length to start. With title "My Trip" and key "trip",
                // start is 3 and end is 7, so "Trip" becomes bold.
                int start = lowerStr.indexOf(preLowerKey);
                Log.d("start", start + "");
                int end = start + MainActivity.mainActivity.preKey.length();
                Log.d("end", end + "");
                str.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.txtTitle.setText(str);
            }

        }

        // Each listener captures the position passed to this bind and hands that index to the
        // activity.
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.GoToDetail(position);
            }
        });

        holder.txtTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d("delBtn", "Clicked");
                activity.TryDelete(position);

                return true;
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("delBtn", "Clicked");
                activity.TryDelete(position);
            }
        });



        // Rows are reused, so an empty date must hide the date block and clear both date texts, or
        // an earlier item's date would stay visible.
        if(!item.date.equals("")){
            holder.viewForDate.setVisibility(View.VISIBLE);
        }else{
            holder.viewForDate.setVisibility(View.INVISIBLE);
            holder.txtDate.setText("");
            holder.txtDate2.setText("");
        }

        // The three bar views are hidden on the final row only and shown again on every other row,
        // because a reused holder may have been the last row before.
        if(list.size() - 1 == position){
            holder.bar2.setVisibility(View.INVISIBLE);
            holder.bar3.setVisibility(View.INVISIBLE);
            holder.bar4.setVisibility(View.INVISIBLE);
        } else {
            holder.bar2.setVisibility(View.VISIBLE);
            holder.bar3.setVisibility(View.VISIBLE);
            holder.bar4.setVisibility(View.VISIBLE);
        }

        Log.d("MainAdapter", "Main Position : " + position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replays both entrance effects each time a row comes on screen. txtDate fades from fully
     * transparent to opaque over 500 ms, and txtTitle runs the move-left animation resource. Each
     * listener sets its view VISIBLE when its animation ends, undoing the INVISIBLE set on detach.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder hldr) {
        super.onViewAttachedToWindow(hldr);

        final MainHolder holder = (MainHolder) hldr;

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.txtDate.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        holder.txtDate.startAnimation(alphaAnimation);

        Animation animation = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.anim_move_left_text);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.txtTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        holder.txtTitle.startAnimation(animation);
    }

    /**
     * Hides date and title as a row leaves the window, so they start hidden when the entrance
     * animations replay on the next attach.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        MainHolder hldr = (MainHolder) holder;

        hldr.txtDate.setVisibility(View.INVISIBLE);
        hldr.txtTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * Only swaps the list reference that binding and getItemCount read; no change notification is
     * sent from here.
     */
    public void SetList(ArrayList<RecyclerMainItem> list2){
        this.list = list2;
    }

    /**
     * Looks up the row's child views once per inflated row, so binding only sets their contents
     * and visibility.
     */
    public static class MainHolder extends RecyclerView.ViewHolder {

        TextView txtDate;
        TextView txtDate2;
        TextView txtTitle;
        ImageButton btnDelete;
        View viewForDate;

        View bar2;
        View bar3;
        View bar4;

        boolean isSwiped = false;

        public MainHolder(View itemView) {
            super(itemView);

            txtDate = itemView.findViewById(R.id.txtDate);


            txtDate2 = itemView.findViewById(R.id.txtDate2);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            viewForDate = itemView.findViewById(R.id.viewForDate);

            bar2 = itemView.findViewById(R.id.bar2);
            bar3 = itemView.findViewById(R.id.bar3);
            bar4 = itemView.findViewById(R.id.bar4);
        }
    }
}
