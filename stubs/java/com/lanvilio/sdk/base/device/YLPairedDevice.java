// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. A remote client paired with the device.
package com.lanvilio.sdk.base.device;

public class YLPairedDevice {
    private final String udid;

    public YLPairedDevice(String udid) {
        this.udid = udid;
    }

    public String getUdid() {
        return udid;
    }

    @Override
    public String toString() {
        return "YLPairedDevice{" + udid + "}";
    }
}
