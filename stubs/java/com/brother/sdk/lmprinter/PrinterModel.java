// Stand-in for the Brother label printer SDK (com.brother.sdk.lmprinter), which no registry serves: a plain
// replacement so the app's code runs. The printer models the app prints on.
package com.brother.sdk.lmprinter;

public enum PrinterModel {
    QL_820NWB
}
