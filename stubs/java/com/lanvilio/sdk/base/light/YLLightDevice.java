// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. A light of the device and the capabilities it has (capability 1:
// colour).
package com.lanvilio.sdk.base.light;

public class YLLightDevice {
    public static final int CAPABILITY_COLOR = 1;

    private final int id;
    private final int[] capabilities;

    public YLLightDevice(int id, int... capabilities) {
        this.id = id;
        this.capabilities = capabilities.clone();
    }

    public boolean hasCapability(int capability) {
        for (int c : capabilities) {
            if (c == capability) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "YLLightDevice{" + id + "}";
    }
}
