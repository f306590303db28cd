/*
 * Three entry points: one for a connection, one for a stream, and one for a locale alone; only the
 * first two release anything.
 */
package com.esri.sde.sdk.client;

/**
 * Builds and throws the SeException for a failed call, releasing the connection or stream first
 * so that the next call can take it. Type SeError.GENERIC_TYPE marks an error found on the client;
 * any other type, one the server reported, whose details are then asked for.
 */
class SeExceptionFactory
{
    static void raise(SeConnection connection, int errorCode, String message, int type)
        throws SeException
    {
        if (connection == null)
            throw new SeException((SeLocale) null, errorCode, message);

        SeException exception = (type == SeError.GENERIC_TYPE)
            ? new SeException(connection.getLocale(), errorCode, message)
            : new SeException(connection, errorCode, message);
        // The exception is built before the unlock, so any query for the server's details happens
        // while the connection is still held.
        connection.unlock();
        throw exception;
    }

    static void throwException(SeStreamCore stream, int errorCode, String message, int type)
        throws SeException
    {
        SeException exception = (type == SeError.GENERIC_TYPE)
            ? new SeException(stream.getConnection().getLocale(), errorCode, message)
            : new SeException(stream, errorCode, message);
        // Likewise, the stream's call is ended only after its details have been asked for.
        stream.endCall();
        throw exception;
    }

    static void throwException(SeLocale locale, int errorCode, String message)
        throws SeException
    {
        throw new SeException(locale, errorCode, message);
    }
}
