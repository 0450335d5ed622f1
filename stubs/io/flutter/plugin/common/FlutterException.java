// Stand-in for Flutter's embedding (io.flutter.plugin.common.FlutterException): called members only.
package io.flutter.plugin.common;

/** An error envelope decoded by StandardMethodCodec.decodeEnvelope: its code and message. */
public final class FlutterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final String code;

    FlutterException(String code, String message, Object details) {
        super(message);
        this.code = code;
    }
}
