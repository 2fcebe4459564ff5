// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. Top-level light manager, in the form of the tree's managers: each
// call goes to the device service.
package com.lanvilio.sdk.light;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.light.YLLightDevice;
import com.lanvilio.sdk.base.light.YLLightParams;

import java.util.ArrayList;
import java.util.List;

public class YLLightManager extends BaseManager {
    private static YLLightManager sInstance = null;

    private YLLightManager() {

    }

    public static synchronized YLLightManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLLightManager();
        }
        return sInstance;
    }

    public boolean hasCapability(String capability) {
        try {
            return getService().hasCapability(capability);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public List<YLLightDevice> getLightDevices() {
        try {
            return getService().getLightDevices();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public boolean light(YLLightDevice device, int mode, YLLightParams params) {
        try {
            return getService().light(device, mode, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
