package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: the application name (from the layout) and its version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The layout text is the prefix, e.g. "Version 2.0.11".
        TextView tvversion = (TextView) findViewById(R.id.tvaboutversion);
        tvversion.setText(tvversion.getText() + " " + BuildConfig.VERSION_NAME);
    }
}
