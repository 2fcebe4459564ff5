// Stand-in for the Brother label printer SDK (com.brother.sdk.lmprinter), which no registry serves: a plain
// replacement so the app's code runs. The image settings of a print and their values.
package com.brother.sdk.lmprinter.setting;

public interface PrintImageSettings {
    enum ScaleMode { FitPageAspect }

    enum Orientation { Portrait, Landscape }

    enum Halftone { PatternDither }

    enum HorizontalAlignment { Center }

    enum VerticalAlignment { Center }
}
