/*
 * Wraps one spinner ProgressDialog whose title and message are fixed at construction, so a caller
 * can show and dismiss it repeatedly.
 */
package org.zendeza.stockpricemonitor;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHandler {

    // global progress dialog when we're doing something
    private ProgressDialog mProgressDialog;

    private Context context;
    private String title;
    private String message;

    public ProgressDialogHandler (Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    /**
     * Dismisses any earlier dialog first so repeated calls never stack two spinners; a new dialog
     * is built each time from the stored context.
     */
    public void show() {
        dismissIfExist();

        mProgressDialog = new ProgressDialog(this.context);
        mProgressDialog.setTitle(this.title);
        mProgressDialog.setMessage(this.message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();
    }

    /**
     * The reference is kept after dismissing, so a second call dismisses the same dialog again.
     */
    public void dismissIfExist() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
