/*
 * Builds a share-this-app dialog as an AlertDialog.Builder with three list entries and a close
 * button, and callers create it and call show(). listener_dialog maps the tapped index to one of
 * three routes: a web sharer link, a direct send to a chat app's chat picker, or the system share
 * sheet. shareGenerally is the fallback when the chat app is absent or when any route throws.
 */
package org.zendeza.stockpricemonitor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;

public class ShareDialog extends AlertDialog.Builder {

    /**
     * Kept because the listener and shareGenerally start activities and read strings after
     * construction.
     */
    private Context context;
    public ShareDialog(Context context) {
        super(context);
        this.context = context;
        setTitle(context.getString(R.string.sharedialog_title));
        setNegativeButton(context.getString(R.string.close), null);
        // Item order fixes the index seen in listener_dialog: 0 is the web sharer, 1 the chat app
        // and 2 the general share.
        setItems(new String[]{
                context.getString(R.string.sharedialog_facebook),
                context.getString(R.string.sharedialog_line),
                context.getString(R.string.sharedialog_others)
        }, listener_dialog);
    }

    private DialogInterface.OnClickListener listener_dialog = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                if(which==0){
                    // The store page URL is URL-encoded as the u parameter, so its own :, /, ? and
                    // = characters do not break the sharer query.
                    Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com.tw/sharer.php?u="+ URLEncoder.encode("https://play.google.com/store/apps/details?id=org.zendeza.stockpricemonitor", "utf-8")));
                    context.startActivity(intent);
                }else if(which==1){
                    // When the check says the app is missing, a short toast is shown and the
                    // general share is used instead.
                    if (Utils.isLineInstalled(context)) {
                        try {
                            final String PACKAGE_NAME = "jp.naver.line.android";
                            final String CLASS_NAME = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
                            Intent intent =  new  Intent(Intent.ACTION_SEND);
                            // Targets one chat-select activity by explicit package and class. If
                            // that class is missing or refuses the intent, the catch shows a toast
                            // and falls back to the general share.
                            intent.setClassName(PACKAGE_NAME, CLASS_NAME);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_this_app_message,  context.getString(R.string.app_name)));
                            context.startActivity(intent);
                        }catch(Exception err) {
                            Utils.showToastShort(context, context.getString(R.string.sharedialog_line_is_not_installed));
                            shareGenerally();
                        }
                    }else {
                        Utils.showToastShort(context, context.getString(R.string.sharedialog_line_is_not_installed));
                        shareGenerally();
                    }
                } else {
                    shareGenerally();
                }
            } catch (Exception err) {
                shareGenerally();
            }
        }
    };


    /**
     * Sends the app-name message as plain text with a subject through ACTION_SEND, without a
     * chooser, so the system decides how to pick the target app.
     */
    private void shareGenerally(){
        Intent shareIntent = new  Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_this_app_title));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_this_app_message, context.getString(R.string.app_name)));
        context.startActivity(shareIntent);
    }




}
