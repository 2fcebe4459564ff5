package com.elrino.brightbooking.display.special;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.elrino.brightbooking.display.activities.general.ErrorActivity;
import com.jrummyapps.android.shell.Shell;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SystemInformation {

    private static DecimalFormat decimalFormatter = new DecimalFormat("#0.00");
    private static float bytesToMegaBytes = 1048576;
    private static float kiloBytesToMegaBytes = 1024;

    public static String getLog(Context context) {
        ArrayList<String> rows = new ArrayList<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        rows.add("CPU: " + getSystemInformationToLogGetCpuPercentage());

        rows.add("Memory");
        rows.add("- app: " + getSystemInformationToLogGetMemoryApp(activityManager));
        rows.add("- device: " + getSystemInformationToLogGetMemoryTotal(activityManager));

        rows.add("Root commands: " + ShellCommandController.COMMANDS_EXECUTED_AMOUNT + " (shells created amount: " + ShellCommandController.SHELLS_CREATED_AMOUNT + ")");
        rows.add("Network connected: " + (ErrorActivity.NETWORK_AVAILABLE ? "yes" : "no") + " (switch amount: " + ErrorActivity.NETWORK_AVAILABLE_COUNTER + ")");

        // Concat everything together to one string.
        StringBuilder stringBuilder = new StringBuilder();
        for (String row : rows) {
            // Add newline (to seperate).
            if (stringBuilder.length() > 0)
                stringBuilder.append("\n");
            stringBuilder
                    .append(row);
        }

        // Return log.
        return stringBuilder.toString();
    }
    /** Returns the cpu entry as string. */
    private static String getSystemInformationToLogGetCpuPercentage() {
        try {
            // Determine CPU.
            String[] lines = Shell.SU.run("dumpsys cpuinfo").toString().split("\n");

            StringBuilder cpuLine = new StringBuilder();
            // Add the last line of the output, on a new line for better readability.
            cpuLine.append("\n").append(lines[lines.length - 1]);
            // Also add line per process of this app! So we know from which process the CPU comes from.
            for (String line : lines) {
                if (line.contains("com.elrino.brightbooking.display")) {
                    cpuLine.append("\n- ").append(line);
                }
            }

            // Return cpu information.
            return cpuLine.toString();
        } catch (Exception ex) {
            // Unknown.
            return "Unknown";
        }
    }
    /** Returns the memory entry as string. */
    private static String getSystemInformationToLogGetMemoryApp(ActivityManager activityManager) {
        // Get running processes.
        try {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            if (runningProcesses == null)
                return "Running app processes returned NULL";

            // Save process id/processs name in tree map so we have process ids and names sorted by process id.
            Map<Integer, String> idToName = new TreeMap<Integer, String>();
            for (ActivityManager.RunningAppProcessInfo runningProcessInfo : runningProcesses)
                idToName.put(runningProcessInfo.pid, runningProcessInfo.processName);


            Collection<Integer> processIds = idToName.keySet();
            StringBuilder sb = new StringBuilder();

            int totalBytes = 0;

            // For each process iterate through memory info stats.
            for (int processId : processIds) {
                int[] processesToGetInfoFrom = new int[] { processId };
                for (Debug.MemoryInfo memoryInfo : activityManager.getProcessMemoryInfo(processesToGetInfoFrom)) {
                    // Get title.
                    String title = idToName.get(processId);

                    // Only add values if we can set the title.
                    if (title != null) {
                        // Add separator.
                        if (sb.length() > 0)
                            sb.append(", ");

                        // Add title.
                        if (title.equals("com.elrino.brightbooking.display")) {
                            sb.append("app");
                        } else if (title.equals("com.elrino.brightbooking.display:tab")) {
                            sb.append("browser");
                        } else {
                            // For all other processes we use the raw process name.
                            sb.append((String) idToName.get(processId));
                        }

                        // Determine and set value.
                        sb.append(": ");

                        int java = Integer.parseInt(memoryInfo.getMemoryStat("summary.java-heap"));
                        int natv = Integer.parseInt(memoryInfo.getMemoryStat("summary.native-heap"));
                        int code = Integer.parseInt(memoryInfo.getMemoryStat("summary.code"));
                        int stack = Integer.parseInt(memoryInfo.getMemoryStat("summary.stack"));

                        int totalPass = java + natv + code + stack;
                        totalBytes += totalPass;

                        sb.append(decimalFormatter.format(totalPass / kiloBytesToMegaBytes)).append(" MB");
                    }
                }
            }

            // Return memory information: total and per process.
            return decimalFormatter.format(totalBytes / kiloBytesToMegaBytes) + " MB" +
                    (runningProcesses.size() > 1 ? " (" + sb + ")" : "");
        } catch (Exception ex) {
            // Unknown.
            return "Unknown";
        }
    }
    /** Returns the memory entry as string. */
    private static String getSystemInformationToLogGetMemoryTotal(ActivityManager activityManager) {
        try {
            // Get info.
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            long availMem = memoryInfo.availMem;
            long totalMem = memoryInfo.totalMem;

            float totalInMB = totalMem / bytesToMegaBytes;
            float freeInMB = availMem / bytesToMegaBytes;
            float usinginMB = totalInMB - freeInMB;
            return decimalFormatter.format(usinginMB) + " / " + decimalFormatter.format(totalInMB) + " MB = " + decimalFormatter.format((usinginMB / totalInMB) * 100.0f) + "%";
        } catch (Exception ex) {
            // Unknown.
            return "Unknown";
        }
    }
}
