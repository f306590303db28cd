/*
 * Every constructor leaves a non-null SeError. The plain forms build it locally; the connection
 * and stream forms first try the server's details and fall back to a local error. The given
 * message is always the exception's message, whichever SeError is kept.
 */
package com.esri.sde.sdk.client;

/**
 * Thrown when a call fails. It carries an SeError: the code and message, and for a failure the
 * server reported on a connection or stream, the server's own error details.
 */
public class SeException extends Exception
{
    /**
     * Flags that the callers test; each stays 0.
     */
    static int b;
    static int checkLevel;
    static int controlFlag;
    static int exFlag;
    static int flag;
    static int flowCheck;
    static int flowCounter;
    static int guard;

    private SeError error;

    SeException(String message)
    {
        // A bare message gets the code SeError.SE_FAILURE.
        this(SeError.SE_FAILURE, message);
    }

    SeException(int errorCode, String message)
    {
        super(message);
        this.error = new SeError(errorCode, message);
    }

    SeException(SeLocale locale, int errorCode, String message)
    {
        super(message);
        this.error = new SeError(locale, errorCode, message);
    }

    /**
     * Asks the server for its details of the error it reported on this connection. If there is no
     * connection or no link to it yet, it cannot be reached, or it reports another code, the error
     * is built locally.
     */
    SeException(SeConnection connection, int errorCode, String message)
    {
        super(message);
        // A null protocol means there is no link to ask, so the error is built locally.
        if (connection != null && connection.getProtocol() != null)
        {
            try
            {
                this.error = new SeError(connection);
            }
            catch (SeException e)
            {
            }
        }
        // Details for another code describe a different failure: if the caller passes code -10 and
        // the server's last error is -51, a local -10 error is built instead.
        if (this.error == null || this.error.getSdeError() != errorCode)
            this.error = connection == null ? new SeError(errorCode, message)
                : new SeError(connection.getLocale(), errorCode, message);
    }

    /**
     * As the connection form, for the last error of one stream.
     */
    SeException(SeStreamCore stream, int errorCode, String message)
    {
        super(message);
        // Unlike the connection form, this form uses the stream's connection without a null check.
        if (stream.getConnection().getProtocol() != null)
        {
            try
            {
                this.error = new SeError(stream);
            }
            catch (SeException e)
            {
            }
        }
        if (this.error == null || this.error.getSdeError() != errorCode)
            this.error = new SeError(stream.getConnection().getLocale(), errorCode, message);
    }

    public SeError getSeError()
    {
        return this.error;
    }
}
