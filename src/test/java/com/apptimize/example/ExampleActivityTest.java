package com.apptimize.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.apptimize.ApptimizeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
    @Test
    public void startsTheLibraryAndRunsTheBaseline() {
        // Robolectric's part of the host: the library's own service answers its bindService
        Application app = RuntimeEnvironment.getApplication();
        ApptimizeService service = Robolectric.buildService(ApptimizeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.onBind(new Intent(app, ApptimizeService.class)));

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        assertEquals("Hello", activity.greeting.getText().toString());
    }
}
