// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. Runs callbacks on the Handler the app gives, or at once without
// one.
package com.lanvilio.sdk.base.utils;

import android.os.Handler;

import java.util.concurrent.Executor;

public class SDKUtil {
    public static class HandlerExecutor implements Executor {
        private final Handler handler;

        public HandlerExecutor(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void execute(Runnable command) {
            if (handler != null) {
                handler.post(command);
            } else {
                command.run();
            }
        }
    }
}
