// Stand-in for the Brother label printer SDK (com.brother.sdk.lmprinter), which no registry serves: a plain
// replacement so the app's code runs. The outcome of opening a channel.
package com.brother.sdk.lmprinter;

public class OpenChannelError {
    public enum ErrorCode {
        NoError,
        NoResponse
    }

    private final ErrorCode code;
    private final String detail;

    OpenChannelError(ErrorCode code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public ErrorCode getCode() {
        return code;
    }

    @Override
    public String toString() {
        return detail == null ? code.toString() : code + ": " + detail;
    }
}
