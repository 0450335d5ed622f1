// Stand-in for the Agora RTM SDK (not served): the error code of a failed call.
package io.agora.rtm;

public class ErrorInfo {
    private final int errorCode;

    public ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + "}";
    }
}
