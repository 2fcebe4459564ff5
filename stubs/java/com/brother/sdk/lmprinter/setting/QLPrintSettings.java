// Stand-in for the Brother label printer SDK (com.brother.sdk.lmprinter), which no registry serves: a plain
// replacement so the app's code runs. The settings of a print on a QL label printer, as the app sets them.
package com.brother.sdk.lmprinter.setting;

import com.brother.sdk.lmprinter.PrinterModel;

public class QLPrintSettings implements PrintImageSettings {
    public enum LabelSize { RollW62RB, RollW62, RollW54, DieCutW60H86 }

    private final PrinterModel printerModel;
    private Integer numCopies;
    private ScaleMode scaleMode;
    private float scaleValue;
    private LabelSize labelSize;
    private Orientation printOrientation;
    private Halftone halftone;
    private int halftoneThreshold;
    private boolean autoCut;
    private boolean cutAtEnd;
    private boolean skipStatusCheck;
    private HorizontalAlignment hAlignment;
    private VerticalAlignment vAlignment;
    private String workPath;

    public QLPrintSettings(PrinterModel printerModel) {
        this.printerModel = printerModel;
    }

    public void setNumCopies(Integer numCopies) {
        this.numCopies = numCopies;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setLabelSize(LabelSize labelSize) {
        this.labelSize = labelSize;
    }

    public void setPrintOrientation(Orientation printOrientation) {
        this.printOrientation = printOrientation;
    }

    public void setHalftone(Halftone halftone) {
        this.halftone = halftone;
    }

    public void setHalftoneThreshold(int halftoneThreshold) {
        this.halftoneThreshold = halftoneThreshold;
    }

    public void setAutoCut(boolean autoCut) {
        this.autoCut = autoCut;
    }

    public void setCutAtEnd(boolean cutAtEnd) {
        this.cutAtEnd = cutAtEnd;
    }

    public void setSkipStatusCheck(boolean skipStatusCheck) {
        this.skipStatusCheck = skipStatusCheck;
    }

    public void setHAlignment(HorizontalAlignment hAlignment) {
        this.hAlignment = hAlignment;
    }

    public void setVAlignment(VerticalAlignment vAlignment) {
        this.vAlignment = vAlignment;
    }

    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }

    public String getWorkPath() {
        return workPath;
    }

    /** The settings as key=value lines, for the stand-in driver's output. */
    public String describe() {
        return "printerModel=" + printerModel + "\n"
                + "numCopies=" + numCopies + "\n"
                + "labelSize=" + labelSize + "\n"
                + "printOrientation=" + printOrientation + "\n"
                + "scaleMode=" + scaleMode + "\n"
                + "scaleValue=" + scaleValue + "\n"
                + "halftone=" + halftone + "\n"
                + "halftoneThreshold=" + halftoneThreshold + "\n"
                + "autoCut=" + autoCut + "\n"
                + "cutAtEnd=" + cutAtEnd + "\n"
                + "skipStatusCheck=" + skipStatusCheck + "\n"
                + "hAlignment=" + hAlignment + "\n"
                + "vAlignment=" + vAlignment + "\n"
                + "workPath=" + workPath + "\n";
    }
}
