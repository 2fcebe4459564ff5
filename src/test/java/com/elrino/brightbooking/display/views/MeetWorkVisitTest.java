package com.elrino.brightbooking.display.views;

import android.app.Activity;

import com.elrino.brightbooking.display.activities.general.NotSupportedDeviceActivity;
import com.elrino.brightbooking.display.activities.views.webApp.ViewWebAppActivity;
import com.elrino.start.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import stubs.platform.PlatformServer;

import static org.junit.Assert.assertEquals;

/** MeetWorkVisitActivity: the heartbeat to the platform, then the screen of the display's profile. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MeetWorkVisitTest {
    private PlatformServer platform;

    @Before
    public void startPlatform() {
        platform = new PlatformServer().start(0);
        NotSupportedDeviceActivity.IS_SHOWN = true;
        ShadowLog.stream = System.out;
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    static Activity until(Device device, Class<? extends Activity> type, double seconds) throws Exception {
        for (double waited = 0; waited < seconds; waited += 0.5) {
            if (device.top() != null && type.isInstance(device.top())) return device.top();
            device.waitSeconds(0.5);
        }
        assertEquals(type, device.top() == null ? null : device.top().getClass());
        return device.top();
    }

    @Test
    public void theHeartbeatLeadsToTheProfilesScreen() throws Exception {
        Device device = new Device(null, null, null, null, platform.url());
        MwvPlatform.activate(platform, 0, null);
        device.start();
        until(device, ViewWebAppActivity.class, 20);
        device.waitSeconds(5);
        System.out.println(MwvPlatform.call("GET", platform.url() + "admin/state", null, null));
    }
}
