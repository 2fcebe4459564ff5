// Stand-in for the Brother label printer SDK (com.brother.sdk.lmprinter), which no registry serves: a plain
// replacement so the app's code runs. The driver of an opened channel, or the error that kept it from opening.
package com.brother.sdk.lmprinter;

public class PrinterDriverGenerateResult {
    private final PrinterDriver driver;
    private final OpenChannelError error;

    PrinterDriverGenerateResult(PrinterDriver driver, OpenChannelError error) {
        this.driver = driver;
        this.error = error;
    }

    public PrinterDriver getDriver() {
        return driver;
    }

    public OpenChannelError getError() {
        return error;
    }
}
