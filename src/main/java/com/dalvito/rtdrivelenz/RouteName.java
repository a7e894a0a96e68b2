/*
 * Asks for a new route name, limited to 16 characters and forced to upper case. The save button
 * stores the text in the static RouteCreate.nameofroute and closes the screen through the normal
 * back path.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class RouteName extends Activity {

    private EditText tbRouteName;
    private Button btSaveRoute;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btsaveroute) {
                // Stored in a static field before closing, so the calling screen can read it when
                // it resumes.
                RouteCreate.nameofroute = tbRouteName.getText().toString();
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_name);

        tbRouteName = (EditText) findViewById(R.id.tbroutename);
        tbRouteName.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(16)});
        tbRouteName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false, so the Enter key still reaches the default handling after focus
                // is requested.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    tbRouteName.requestFocus();
                    }
                return false;
            }
        });
        btSaveRoute = (Button) findViewById(R.id.btsaveroute);
        btSaveRoute.setOnClickListener(onClickListener);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        return;
    }

}
