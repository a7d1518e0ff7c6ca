package org.zendeza.stockpricemonitor;

import android.app.Activity;
import android.os.Bundle;

public class PushActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg);
    }
}
