/*
 * Runs StandInServer on a background thread on a free port with a single user, and opens client
 * connections to it over the local host.
 */
package com.esri.sde.sdk.client;

/**
 * The stand-in server started in this process on a free port, with one user, for the tests of the
 * server jobs.
 */
final class TestServer implements AutoCloseable
{
    static final String USER = "gis";
    static final String PASSWORD = "Secret-1";

    final StandInServer server;

    TestServer() throws Exception
    {
        // Port 0 lets the server take any free port, which connect later reads back through
        // getPort.
        server = new StandInServer(0, USER, PASSWORD, null);
        Thread thread = new Thread(server, "stand-in server");
        // A daemon thread, so a server that is never closed does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Lets a test connect with other credentials than the built-in user.
     */
    SeConnection connect(String user, String password) throws SeException
    {
        return new SeConnection("127.0.0.1", server.getPort(), null, user, password);
    }

    SeConnection connect() throws SeException
    {
        return connect(USER, PASSWORD);
    }

    public void close() throws Exception
    {
        server.close();
    }
}
