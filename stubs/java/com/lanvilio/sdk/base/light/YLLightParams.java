// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The parameters of a light command.
package com.lanvilio.sdk.base.light;

public class YLLightParams {
    public int color;
}
