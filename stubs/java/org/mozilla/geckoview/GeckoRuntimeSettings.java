// Stand-in for the GeckoView browser engine (org.mozilla.geckoview), which no registry serves: a plain
// replacement so the app's code runs. Holds the settings the app builds for the runtime.
package org.mozilla.geckoview;

public class GeckoRuntimeSettings {
    private String configFilePath;
    private boolean javaScriptEnabled;
    private boolean aboutConfigEnabled;
    private boolean consoleOutput;

    public static class Builder {
        private final GeckoRuntimeSettings settings = new GeckoRuntimeSettings();

        public Builder configFilePath(String path) {
            settings.configFilePath = path;
            return this;
        }

        public Builder javaScriptEnabled(boolean enabled) {
            settings.javaScriptEnabled = enabled;
            return this;
        }

        public Builder aboutConfigEnabled(boolean enabled) {
            settings.aboutConfigEnabled = enabled;
            return this;
        }

        public Builder consoleOutput(boolean enabled) {
            settings.consoleOutput = enabled;
            return this;
        }

        public GeckoRuntimeSettings build() {
            return settings;
        }
    }

    @Override
    public String toString() {
        return "GeckoRuntimeSettings{configFilePath=" + configFilePath + ", javaScriptEnabled=" + javaScriptEnabled
                + ", aboutConfigEnabled=" + aboutConfigEnabled + ", consoleOutput=" + consoleOutput + "}";
    }
}
