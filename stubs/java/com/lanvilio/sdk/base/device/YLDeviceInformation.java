// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The device's identity and network address.
package com.lanvilio.sdk.base.device;

public class YLDeviceInformation {
    public String ip;
    public String macAddress;
    public String serialNumber;
}
