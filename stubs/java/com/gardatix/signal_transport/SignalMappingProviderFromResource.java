// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The signal mapping of the app, read from its resources; the
// stand-in transport addresses signals by name and needs no mapping beyond the app's package.
package com.gardatix.signal_transport;

import android.content.Context;

public class SignalMappingProviderFromResource {
    final String packageName;

    public SignalMappingProviderFromResource(Context context) {
        this.packageName = context.getPackageName();
    }
}
