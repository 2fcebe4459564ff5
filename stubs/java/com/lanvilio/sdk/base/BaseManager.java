// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The base of the SDK's managers: getService() is the device service
// they call.
package com.lanvilio.sdk.base;

public class BaseManager {
    protected DeviceService getService() {
        return DeviceService.getInstance();
    }
}
