// Stands in for the projection library that the code calls; it is not that library.
package com.esri.sde.sdk.pe;

/**
 * Error of the projection stand-in. The codes are the geometry library's own: -2024 unknown
 * coordinate system code, -2025 unreadable text, -2026 a conversion that failed.
 */
public class PeProjectionException extends Exception
{
    /** Control flags that the callers read and toggle; nothing here sets them. */
    public static boolean flipFlag;
    public static boolean switchFlag;
    public static boolean controlFlag;
    public static boolean flowFlag;

    private final int errorCode;

    PeProjectionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
