/*
 * Shows a row of years as short labels and lets a tap choose the active year. The chosen year is
 * stored in MainActivity's shared preferences under "selectedYear", which decides each label's
 * color on bind. A tap also writes MainActivity.year before calling the activity's
 * ChangeYearState.
 */
package com.quaravio.youkami;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class RecyclerMainYearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Integer> list;

    public RecyclerMainYearAdapter(ArrayList<Integer> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.main_recycler_year_item, parent, false);

        return new YearHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        YearHolder yearHolder = (YearHolder) holder;

        // The Integer from the list is unboxed, so this is a numeric comparison. With nothing
        // stored, the default 0 leaves every label in the second color unless the list holds 0.
        if(list.get(position) == MainActivity.sp.getInt("selectedYear", 0)){
            yearHolder.txtView.setTextColor(Color.parseColor("#aa4b49"));
        } else{
            yearHolder.txtView.setTextColor(Color.parseColor("#595853"));
        }

        // Labels drop the century by subtracting 2000 and add a leading apostrophe, so 2023 shows
        // as '23.
        String txt = "'" + (list.get(position) - 2000);
        yearHolder.txtView.setText(txt);

        yearHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.year = String.valueOf(list.get(position));
                // ChangeYearState runs before the preference is written. At that moment
                // "selectedYear" still holds the previous year, while MainActivity.year already
                // holds the new one.
                MainActivity.mainActivity.ChangeYearState();
                MainActivity.sp.edit().putInt("selectedYear", list.get(position)).apply();

                Log.d("list.get(position)", String.valueOf(list.get(position)));
                Log.d("selectedYear", "" + MainActivity.sp.getInt("selectedYear", 0));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class YearHolder extends RecyclerView.ViewHolder{

        TextView txtView;

        public YearHolder(@NonNull View itemView) {
            super(itemView);

            txtView = itemView.findViewById(R.id.txtView);

        }
    }
}
