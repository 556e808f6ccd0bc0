/*
 * Starts the library in onCreate, then shows one text view whose content is set by the "greeting"
 * code-block test, with "!" appended when the "new_footer" flag is on.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;

// The host app's part: start the library, then run a code-block test and read a feature flag.
public class ExampleActivity extends Activity {
    TextView greeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Apptimize.setup(this, "example-app-key", new ApptimizeOptions());

        // Assigned before runTest, so whichever variant body runs finds the view set.
        greeting = new TextView(this);
        setContentView(greeting);
        Apptimize.runTest("greeting", new ApptimizeTest() {
            @Override
            public void baseline() {
                greeting.setText("Hello");
            }

            public void variation1() {
                greeting.setText("Welcome back");
            }
        });
        // Checked after runTest, so the "!" lands on whichever greeting the test chose.
        if (Apptimize.isFeatureFlagOn("new_footer")) {
            greeting.append("!");
        }
    }
}
