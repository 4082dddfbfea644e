/*
 * Holds one pager page's text field and its background layout, looked up once per inflated view so
 * that PagerAdapter can reuse them on every bind, attach and detach.
 */
package com.quaravio.youkami;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

class PagerHolder extends RecyclerView.ViewHolder {
    EditText editText;
    ConstraintLayout back;

    public PagerHolder(@NonNull View pagerview) {
        super(pagerview);
        editText = pagerview.findViewById(R.id.editText);
        back = pagerview.findViewById(R.id.back);
    }
}
