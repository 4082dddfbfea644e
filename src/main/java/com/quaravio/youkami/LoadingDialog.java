/*
 * A title-less dialog showing the loading layout. After construction, IsBackup(true) reveals the
 * backup view and IsBackup(false) reveals the restore view. Neither call hides the other view, so
 * the outcome depends on the layout's initial visibility.
 */
package com.quaravio.youkami;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, so the order here matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

    protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

    public void IsBackup(boolean b){
        if(b)
            findViewById(R.id.backup).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.restore).setVisibility(View.VISIBLE);
    }
}
