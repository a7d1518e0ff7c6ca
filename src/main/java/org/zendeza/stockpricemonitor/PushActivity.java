/*
 * Displays a pushed message's text in one TextView; a missing extra leaves the view empty.
 */
package org.zendeza.stockpricemonitor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PushActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg);
        // The cloud message notification passes its body as "msg".
        ((TextView) findViewById(R.id.tvPushMsg)).setText(getIntent().getStringExtra("msg"));
    }
}
