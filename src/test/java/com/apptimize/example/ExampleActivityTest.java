/*
 * Drops the library's static state and lets Robolectric answer the library's service bind with a
 * real ApptimizeService. It then creates ExampleActivity and checks that its greeting reads
 * exactly "Hello", which means the baseline body ran during onCreate and the "new_footer" flag was
 * off.
 */
package com.apptimize.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
    @Test
    public void startsTheLibraryAndRunsTheBaseline() throws Exception {
        // a fresh process: the library's graph of an earlier test is dropped
        Field manager = Apptimize.class.getDeclaredField("manager");
        manager.setAccessible(true);
        // The field is static, so the receiver argument is null.
        manager.set(null, null);

        // Robolectric's part of the host: the library's own service answers its bindService
        Application app = RuntimeEnvironment.getApplication();
        ApptimizeService service = Robolectric.buildService(ApptimizeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.onBind(new Intent(app, ApptimizeService.class)));

        // setup() drives the activity through create, start and resume, so the library setup and
        // the test run in onCreate finish before the assertion.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        assertEquals("Hello", activity.greeting.getText().toString());
    }
}
