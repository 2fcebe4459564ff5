// Stand-in for the Brother label printer SDK (com.brother.sdk.lmprinter), which no registry serves: a plain
// replacement so the app's code runs. The driver of an open channel. printPDF prints nothing on paper: it
// writes the PDF it would print, and a .txt file with the print settings and the channel beside it, into the
// output folder (the system property "stubs.brother.output", else "brother-printed" in the settings' work
// path, else in java.io.tmpdir), and reports no error once both are written.
package com.brother.sdk.lmprinter;

import android.util.Log;

import com.brother.sdk.lmprinter.setting.QLPrintSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PrinterDriver {
    private static final String OUTPUT_PROPERTY = "stubs.brother.output";

    private static int printCount = 0;

    private final Channel channel;
    private Socket socket;
    private boolean open = true;

    PrinterDriver(Channel channel, Socket socket) {
        this.channel = channel;
        this.socket = socket;
    }

    public PrintError printPDF(String pdfPath, QLPrintSettings settings) {
        if (!open) {
            return new PrintError(PrintError.ErrorCode.OutputNotWritable, "channel is closed");
        }
        File pdf = new File(pdfPath);
        if (!pdf.isFile() || !pdf.canRead()) {
            return new PrintError(PrintError.ErrorCode.FileNotReadable, pdfPath);
        }

        File outputDir = outputDir(settings);
        if (!outputDir.isDirectory() && !outputDir.mkdirs()) {
            return new PrintError(PrintError.ErrorCode.OutputNotWritable, outputDir.getPath());
        }
        String baseName;
        synchronized (PrinterDriver.class) {
            printCount++;
            baseName = String.format("%d-%03d-%s", System.currentTimeMillis(), printCount, pdf.getName());
        }
        File printed = new File(outputDir, baseName);
        File description = new File(outputDir, baseName + ".txt");
        try {
            Files.copy(pdf.toPath(), printed.toPath(), StandardCopyOption.REPLACE_EXISTING);
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(description), StandardCharsets.UTF_8)) {
                writer.write("channel=" + channel + "\n");
                writer.write(settings.describe());
            }
        } catch (IOException e) {
            return new PrintError(PrintError.ErrorCode.OutputNotWritable, e.getMessage());
        }
        Log.i(PrinterDriverGenerator.TAG, "printed " + pdfPath + " to " + printed);
        return new PrintError(PrintError.ErrorCode.NoError, null);
    }

    public void closeChannel() {
        open = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        Log.i(PrinterDriverGenerator.TAG, "channel closed: " + channel);
    }

    private static File outputDir(QLPrintSettings settings) {
        String configured = System.getProperty(OUTPUT_PROPERTY);
        if (configured != null && !configured.isEmpty()) {
            return new File(configured);
        }
        String workPath = settings.getWorkPath();
        return new File(workPath != null ? workPath : System.getProperty("java.io.tmpdir"), "brother-printed");
    }
}
