// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The callback a CresStore subscription reports to.
package com.gardatix.cresstoreredis;

public interface CresStoreClientCallback {
}
