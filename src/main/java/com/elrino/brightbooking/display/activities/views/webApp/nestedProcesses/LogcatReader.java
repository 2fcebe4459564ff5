/*
 * Starts a logcat process and scans its output for a JavaScript out-of-memory error reported from
 * web content. On a match it redirects the activity to RebootActivity with a reason code and then
 * stops itself. The loop also ends when the output reaches end of stream or reading fails.
 */
package com.elrino.brightbooking.display.activities.views.webApp.nestedProcesses;

import android.os.Bundle;
import android.util.Log;

import com.elrino.brightbooking.display.activities.management.RebootActivity;
import com.elrino.brightbooking.display.activities.views.webApp.ViewWebAppActivity;
import com.elrino.brightbooking.display.utils.ContextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatReader implements Runnable {
    private ViewWebAppActivity viewWebAppActivity;
    private Process process;
    private BufferedReader bufferedReader;

    public LogcatReader(ViewWebAppActivity viewWebAppActivity){
        this.viewWebAppActivity = viewWebAppActivity;
    }

    @Override
    public void run() {
        try {
            // logcat keeps streaming, so readLine() blocks waiting for new lines instead of
            // returning null.
            process = Runtime.getRuntime().exec("logcat");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null ) {
                // Lowercasing makes every phrase match case-insensitive.
                line = line.toLowerCase();
                if (line.contains("web content")) {
                    // Only the text after the first "web content" is searched, so both phrases
                    // must follow it. For example, "Web Content: JavaScript error: out of memory"
                    // matches.
                    line = line.substring(line.indexOf("web content") + "web content".length());
                    if (line.contains("javascript error") && line.contains("out of memory")) {
                        Log.e("brightbooking-web-view", "Memory leak detected. Rebooting now.");
                        Bundle bundle = new Bundle();
                        bundle.putInt(RebootActivity.INTENT_EXTRA_REASON, RebootActivity.REASON_WEB_VIEW_OUT_OF_MEMORY);
                        ContextUtils.redirect(viewWebAppActivity, RebootActivity.class, bundle);
                        // stop() kills the process and closes the reader, so the next read ends
                        // the loop, either at end of stream or with an IOException caught below.
                        stop();
                    }
                }
            }
        } catch (IOException e) {

        }

    }

    /**
     * The null checks cover a call made before run() has created the process or reader.
     */
    public void stop() {
        if (process != null) process.destroy();
        try {
            if (bufferedReader != null) bufferedReader.close();
        } catch (IOException e) {

        }
    }

}
