// Stands in for one connection of the spatial data server that the client package talks to; it is
// not that server: it answers the client's requests from an embedded H2 database.
package com.esri.sde.sdk.client;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One client connection of the stand-in server. It frames as PacketStream does: a unit is one or
 * more packets, each a 4-byte header (body length, bit 31 set on the last packet) and a body.
 * Every value the client writes arrives as a unit of its own, and every client read call takes
 * exactly one unit, so each reply value is sent as one unit holding just the bytes that call
 * reads. After the handshake each request is a unit with its request code (the codes of
 * SeRequest), then its argument units; the handler registered for the code reads those and
 * sends the reply.
 */
final class StandInSession implements Runnable
{
    /**
     * Serves one request. A handler runs its SQL before it sends its first unit, so a failing
     * statement is still answered with a status alone.
     */
    private interface Handler
    {
        void run() throws IOException, SQLException, Refused;
    }

    /**
     * A request the server refuses: it is answered with the code as status.
     */
    private static final class Refused extends Exception
    {
        final int code;

        Refused(int code, String message)
        {
            super(message);
            this.code = code;
        }
    }

    private final StandInServer server;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final GrowableWriter reply = new GrowableWriter(256);
    private final Map<Integer, Handler> handlers = new HashMap<>();

    /**
     * The release the client asked for in its handshake; objects are written for it.
     */
    private int version;
    private int id;
    private String user;

    /**
     * The session's own JDBC connection. It never commits by itself: the session commits when a
     * transaction ends or the client closes the connection.
     */
    Connection sql;
    private boolean inTransaction;

    /**
     * The number of changes after which changes made outside a transaction are to be committed,
     * as the client set it (1: each change).
     */
    private int autoCommit = 1;
    private SeConnection.SeStreamSpec spec;
    private boolean open = true;

    /**
     * The last error, answered to connectionErrorFunction.
     */
    private int error;
    private int extError;
    private String errorMessage = "";
    private String extErrorMessage = "";

    StandInSession(StandInServer server, Socket socket) throws IOException
    {
        this.server = server;
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = socket.getOutputStream();
    }

    public void run()
    {
        try
        {
            if (handshake())
            {
                while (open)
                {
                    int op = readUnit().readInt();
                    Handler handler = handlers.get(op);
                    if (handler == null)
                        throw new IOException("request " + op + " is not served");
                    try
                    {
                        handler.run();
                    }
                    catch (SQLException e)
                    {
                        fail(SeError.SE_DB_IO_ERROR, "");
                        extError = e.getErrorCode();
                        extErrorMessage = e.getMessage();
                    }
                    catch (Refused e)
                    {
                        fail(e.code, e.getMessage());
                    }
                    reply.flushTo(out);
                }
            }
        }
        catch (EOFException e)
        {
            // the client went away
        }
        catch (Exception e)
        {
            System.err.println("stand-in session " + id + ": " + e);
        }
        finally
        {
            close();
        }
    }

    /**
     * Reads the header unit (the SeRequestHeader as a length-prefixed block) and answers the status
     * of the release asked for (-88 below 81000), then a HandshakeResponse: the session id, or
     * SE_INVALID_USER when the user or the encoded password does not match. An admitted client
     * gets the release unasked; it sends SET_CLIENT_LEVEL with its level and gets the protocol
     * level and the initial statement capacity. Only session headers (command 0) are served.
     */
    private boolean handshake() throws IOException, SQLException, SeException
    {
        SeRequestHeader header = new SeRequestHeader("");
        new ByteArrayReader(readUnit().readBytes()).readObject(header, 0);
        version = header.release;
        if (header.command != 0)
            return false;
        if (version < 81000)
        {
            send(SeError.SE_INVALID_RELEASE);
            reply.flushTo(out);
            return false;
        }
        send(0);

        HandshakeResponse response = new HandshakeResponse();
        if (server.admits(header.user, header.password, version))
        {
            id = server.nextSessionId();
            user = header.user;
            sql = server.openSql();
            sql.setAutoCommit(false);
            server.sessions.add(this);
            response.sessionId = id;
            response.port = socket.getLocalPort();
        }
        else
        {
            response.error = new SeError(SeError.SE_INVALID_USER, "");
        }
        send(response);
        reply.flushTo(out);
        if (response.error != null)
            return false;

        spec = server.getStreamSpec();
        // The request codes are the named codes of SeRequest, from the table a client of 81000 or
        // later uses; that SeRequest only lends its codes and reads and writes nothing.
        serve(new SeRequest(false, socket));
        send(server.getRelease());
        reply.flushTo(out);

        readUnit();  // SET_CLIENT_LEVEL
        send(Math.min(readUnit().readInt(), StandInServer.PROTOCOL_LEVEL), spec.getStreamPoolSize());
        reply.flushTo(out);
        return true;
    }

    /**
     * Registers the handler of each request served.
     */
    private void serve(SeRequest codes)
    {
        handlers.put(codes.CLOSE_CONNECTION, this::closeConnection);
        handlers.put(codes.connectionErrorFunction, this::connectionError);

        // S1: server facts
        handlers.put(codes.GET_DBMS_INFO,
            () -> send(0, StandInServer.DBMS_ID, StandInServer.DBMS_FLAGS));
        handlers.put(codes.GET_USER, () -> send(user));
        handlers.put(codes.GET_DBA_NAME, () -> send(StandInServer.DBA));
        // current database first, admin database last: the server has one
        handlers.put(codes.GET_DATABASES, () -> send(0, 1, server.database));
        handlers.put(codes.DATABASE_USE, this::databaseUse);
        handlers.put(codes.GET_KEYWORDS, this::getKeywords);
        handlers.put(codes.GET_SQL_INFO, () -> sendList(StandInServer.SQL_INFO));
        handlers.put(codes.GET_SERVER_TIME, () -> send((int) (System.currentTimeMillis() / 1000)));
        handlers.put(codes.GET_STREAM_SPEC, this::getStreamSpec);
        handlers.put(codes.SET_STREAM_SPEC, this::setStreamSpec);

        // S2: transactions
        handlers.put(codes.START_TRANSACTION, this::startTransaction);
        handlers.put(codes.COMMIT_TRANSACTION, this::commitTransaction);
        handlers.put(codes.ROLLBACK_TRANSACTION, this::rollbackTransaction);
        handlers.put(codes.SET_AUTOCOMMIT, this::setAutoCommit);

        // S3: catalogue lists; the kinds of object other jobs keep are listed empty so far
        handlers.put(codes.GET_NAME_PADDING,
            () -> send(0, StandInServer.NAME_WIDTH, StandInServer.PADDING));
        handlers.put(codes.GET_OPTIONS, () -> send(0, 0, 0));
        handlers.put(codes.GET_TABLES, this::getTables);
        handlers.put(codes.GET_REGISTRATIONS, this::getRegistrations);
        handlers.put(codes.GET_LAYERS, () -> send(0, 0));
        handlers.put(codes.GET_RASTER_COLUMNS, () -> send(0, 0));
        handlers.put(codes.GET_SPATIAL_REFS, () -> send(0, 0));
        for (int op : new int[] { codes.GET_VERSIONS, codes.GET_STATES, codes.GET_LOCATORS,
            codes.GET_LOGFILES, codes.GET_METADATA })
            handlers.put(op, () -> emptyList(1));
        handlers.put(codes.GET_USER_LOGFILES, () -> emptyList(2));

        // S4: DBTUNE
        handlers.put(codes.EXPORT_DBTUNE, this::exportDbtune);
        handlers.put(codes.IMPORT_DBTUNE, this::importDbtune);

        // S5: tables and their columns
        handlers.put(codes.CREATE_TABLE, this::createTable);
        handlers.put(codes.DESCRIBE_TABLE, this::describeTable);
        handlers.put(codes.GET_COLUMN_LIST, this::getColumnList);
        handlers.put(codes.DELETE_TABLE, this::deleteTable);
        handlers.put(codes.RENAME_TABLE, this::renameTable);
        handlers.put(codes.ADD_COLUMN, this::addColumn);
        handlers.put(codes.ALTER_COLUMN, this::alterColumn);
        handlers.put(codes.DROP_COLUMN, this::dropColumn);
    }

    private void getKeywords() throws IOException
    {
        synchronized (server.catalogue)
        {
            sendList(server.catalogue.dbtune.keySet().toArray(new String[0]));
        }
    }

    /**
     * Reads the filter strings of a list request and answers an empty list.
     */
    private void emptyList(int filters) throws IOException
    {
        for (int i = 0; i < filters; i++)
            readUnit();
        send(0, 0);
    }

    /**
     * The tables of the catalogue, owner-qualified. Every table is a plain table, which each of
     * the type masks the client sends (it checks that one of the bits 0x1e is set) selects.
     */
    private void getTables() throws IOException
    {
        readUnit();
        List<String> names = new ArrayList<>();
        synchronized (server.catalogue)
        {
            for (StandInCatalogue.Table table : server.catalogue.tables.values())
                names.add(table.owner + "." + table.name);
        }
        sendList(names.toArray(new String[0]));
    }

    /**
     * Status, count, and (when there are any) one unit with the count and the registrations laid
     * out as SeRegistration.read reads them.
     */
    private void getRegistrations() throws IOException
    {
        synchronized (server.catalogue)
        {
            send(0, server.catalogue.tables.size());
            if (server.catalogue.tables.isEmpty())
                return;
            reply.writeInt(server.catalogue.tables.size());
            for (StandInCatalogue.Table table : server.catalogue.tables.values())
            {
                reply.writeInt(table.registrationId);
                for (String text : new String[] { server.database, table.name, table.owner, "", "",
                    table.keyword })
                    reply.writeString(text);
                reply.writeInt(0);  // flags: no row id column
                reply.writeInt(table.registered);
                reply.writeInt(0);  // access
                reply.writeInt(1);  // minimum id
                reply.writeString("");  // multiversion view
            }
            reply.startPacket();
        }
    }

    /**
     * Writes the DBTUNE keywords to the file given, or to dbtune.sde when a directory is given.
     */
    private void exportDbtune() throws IOException, Refused
    {
        File file = new File(readUnit().readString());
        if (file.isDirectory())
            file = new File(file, "dbtune.sde");
        try
        {
            synchronized (server.catalogue)
            {
                server.catalogue.exportDbtune(file);
            }
        }
        catch (IOException e)
        {
            throw new Refused(SeError.SE_FILE_IO_ERROR, e.getMessage());
        }
        send(0);
    }

    /**
     * Replaces the DBTUNE keywords with those of the file given (or of dbtune.sde in the directory
     * given). A refusal is followed by three strings: the reason, the file, and "".
     */
    private void importDbtune() throws IOException
    {
        File file = new File(readUnit().readString());
        if (file.isDirectory())
            file = new File(file, "dbtune.sde");
        int code = SeError.SE_NO_DBTUNE_FILE;
        String reason = "no such file";
        try
        {
            if (file.isFile())
            {
                code = SeError.SE_FILE_IO_ERROR;
                Map<String, List<String[]>> keywords = server.catalogue.readDbtune(file);
                synchronized (server.catalogue)
                {
                    server.catalogue.dbtune = keywords;
                }
                send(0);
                return;
            }
        }
        catch (ParseException e)
        {
            code = SeError.SE_INVALID_PARAM_VALUE;
            reason = e.getMessage();
        }
        catch (IOException e)
        {
            reason = e.getMessage();
        }
        fail(code, reason);
        send(reason, file.getPath(), "");
    }

    /**
     * Creates the H2 table and enters it, registered, in the catalogue.
     */
    private void createTable() throws IOException, SQLException, Refused
    {
        String name = readUnit().readString();
        readUnit();  // the count, which the objects' unit carries again
        List<StandInCatalogue.Column> columns = new ArrayList<>();
        for (SeColumnDefinition definition : readColumnDefinitions())
            columns.add(new StandInCatalogue.Column(definition.getName(), definition.getType(),
                definition.getSize(), definition.getScale(), definition.allowsNulls()));
        String keyword = readUnit().readString().toUpperCase();
        synchronized (server.catalogue)
        {
            String table = tableName(name);
            if (server.catalogue.tables.containsKey(table))
                throw new Refused(SeError.SE_TABLE_EXISTS, table);
            if (!server.catalogue.dbtune.containsKey(keyword))
                throw new Refused(SeError.SE_INVALID_PARAM_VALUE, "no keyword " + keyword);
            StringBuilder ddl = new StringBuilder();
            Set<String> names = new HashSet<>();
            for (StandInCatalogue.Column column : columns)
            {
                ddl.append(ddl.length() == 0 ? "CREATE TABLE \"" + table + "\" (" : ", ")
                    .append(columnSql(column));
                if (!names.add(column.name))
                    throw new Refused(SeError.SE_COLUMN_EXISTS, column.name);
            }
            execute(ddl + ")");
            server.catalogue.add(user.toUpperCase(), table, keyword).columns.addAll(columns);
        }
        send(0);
    }

    /**
     * The column definitions of the catalogue, as one unit.
     */
    private void describeTable() throws IOException, Refused
    {
        synchronized (server.catalogue)
        {
            StandInCatalogue.Table table = table(readUnit().readString());
            send(0);
            reply.writeInt(table.columns.size());
            for (StandInCatalogue.Column column : table.columns)
                reply.writeObject(new SeColumnDefinition(column.name, column.type, column.size,
                    column.scale, column.allowsNulls), version);
            reply.startPacket();
        }
    }

    /**
     * Status, count, and one unit with the count again and the columns laid out as
     * SeRegisteredColumn.read reads them.
     */
    private void getColumnList() throws IOException, Refused
    {
        synchronized (server.catalogue)
        {
            StandInCatalogue.Table table = table(readUnit().readString());
            send(0, table.columns.size());
            reply.writeInt(table.columns.size());
            for (StandInCatalogue.Column column : table.columns)
            {
                for (String text : new String[] { server.database, table.owner, table.name, column.name })
                    reply.writeString(text);
                reply.writeInt(column.type);
                reply.writeInt(column.size);
                reply.writeInt(column.scale);
                reply.writeInt(column.allowsNulls ? 4 : 0);
                reply.writeInt(table.registrationId);
                reply.writeString(column.description);
            }
            reply.startPacket();
        }
    }

    /**
     * Drops the table (1) or only deletes its rows (0).
     */
    private void deleteTable() throws IOException, SQLException, Refused
    {
        String name = readUnit().readString();
        boolean drop = readUnit().readInt() != 0;
        synchronized (server.catalogue)
        {
            StandInCatalogue.Table table = table(name);
            execute((drop ? "DROP TABLE \"" : "TRUNCATE TABLE \"") + table.name + "\"");
            if (drop)
                server.catalogue.tables.remove(table.name);
        }
        send(0);
    }

    private void renameTable() throws IOException, SQLException, Refused
    {
        String name = readUnit().readString();
        String newName = readUnit().readString();
        synchronized (server.catalogue)
        {
            StandInCatalogue.Table table = table(name);
            String renamed = tableName(newName.substring(newName.lastIndexOf('.') + 1));
            if (server.catalogue.tables.containsKey(renamed))
                throw new Refused(SeError.SE_TABLE_EXISTS, renamed);
            execute("ALTER TABLE \"" + table.name + "\" RENAME TO \"" + renamed + "\"");
            server.catalogue.rename(table, renamed);
        }
        send(0);
    }

    private void addColumn() throws IOException, SQLException, Refused
    {
        String name = readUnit().readString();
        SeColumnDefinition definition = readColumnDefinitions()[0];
        StandInCatalogue.Column column = new StandInCatalogue.Column(definition.getName(),
            definition.getType(), definition.getSize(), definition.getScale(), definition.allowsNulls());
        synchronized (server.catalogue)
        {
            StandInCatalogue.Table table = table(name);
            String sql = columnSql(column);
            if (table.column(column.name) != null)
                throw new Refused(SeError.SE_COLUMN_EXISTS, column.name);
            execute("ALTER TABLE \"" + table.name + "\" ADD COLUMN " + sql);
            table.columns.add(column);
        }
        send(0);
    }

    /**
     * Gives a column the type, size, scale, nulls and description of the registered column sent
     * (its strings arrive padded with NULs).
     */
    private void alterColumn() throws IOException, SQLException, Refused
    {
        String name = readUnit().readString();
        SeRegisteredColumn sent = new SeRegisteredColumn(null);
        readUnit().readObject(sent, version);
        StandInCatalogue.Column altered = new StandInCatalogue.Column(sent.name.trim(), sent.type,
            sent.size, sent.decimalDigits, (sent.flags & 4) != 0);
        altered.description = sent.description.trim();
        synchronized (server.catalogue)
        {
            StandInCatalogue.Table table = table(name);
            String sql = columnSql(altered);
            StandInCatalogue.Column column = table.column(altered.name);
            if (column == null)
                throw new Refused(SeError.SE_ATTR_NOEXIST, altered.name);
            execute("ALTER TABLE \"" + table.name + "\" ALTER COLUMN " + sql
                + (altered.allowsNulls ? " NULL" : ""));
            table.columns.set(table.columns.indexOf(column), altered);
        }
        send(0);
    }

    private void dropColumn() throws IOException, SQLException, Refused
    {
        String name = readUnit().readString();
        String columnName = readUnit().readString().toUpperCase();
        synchronized (server.catalogue)
        {
            StandInCatalogue.Table table = table(name);
            StandInCatalogue.Column column = table.column(columnName);
            if (column == null)
                throw new Refused(SeError.SE_ATTR_NOEXIST, columnName);
            execute("ALTER TABLE \"" + table.name + "\" DROP COLUMN \"" + column.name + "\"");
            table.columns.remove(column);
        }
        send(0);
    }

    /**
     * The unit of column definitions that SeRequest.writeObjects sends: a count, then each.
     */
    private SeColumnDefinition[] readColumnDefinitions() throws IOException
    {
        ByteArrayReader unit = readUnit();
        SeColumnDefinition[] definitions = new SeColumnDefinition[unit.readInt()];
        for (int i = 0; i < definitions.length; i++)
            unit.readObject(definitions[i] = new SeColumnDefinition(), version);
        return definitions;
    }

    /**
     * The catalogue's table of a name (owner.table or table).
     */
    private StandInCatalogue.Table table(String name) throws Refused
    {
        StandInCatalogue.Table table = server.catalogue.find(name);
        if (table == null)
            throw new Refused(SeError.SE_TABLE_NOEXIST, name);
        return table;
    }

    private static String tableName(String name) throws Refused
    {
        String table = StandInCatalogue.identifier(name.trim(), 160);
        if (table == null)
            throw new Refused(SeError.SE_INVALID_PARAM_VALUE, "table name " + name);
        return table;
    }

    /**
     * The H2 definition of a column ("NAME" type [NOT NULL]); the name is upper-cased in the
     * column itself. Types 1 to 7 and 10 to 15 are served; strings and UUIDs need a size.
     */
    private static String columnSql(StandInCatalogue.Column column) throws Refused
    {
        String name = StandInCatalogue.identifier(column.name.trim(), 32);
        if (name == null)
            throw new Refused(SeError.SE_INVALID_COLUMN_DEF, "column name " + column.name);
        column.name = name;
        String[] types = { null, "SMALLINT", "INTEGER", "REAL", "DOUBLE PRECISION", "VARCHAR",
            "BLOB", "TIMESTAMP", null, null, "CLOB", "BIGINT", "VARCHAR", "CLOB", "VARCHAR", "CLOB" };
        String type = column.type > 0 && column.type < types.length ? types[column.type] : null;
        if (type == null)
            throw new Refused(SeError.SE_INVALID_COLUMN_TYPE, "column type " + column.type);
        if (type.equals("VARCHAR"))
        {
            if (column.size < 1)
                throw new Refused(SeError.SE_INVALID_COLUMN_DEF, "column size " + column.size);
            type += "(" + column.size + ")";
        }
        return "\"" + name + "\" " + type + (column.allowsNulls ? "" : " NOT NULL");
    }

    /**
     * Runs DDL whose names were checked by identifier().
     */
    private void execute(String ddl) throws SQLException
    {
        try (Statement statement = sql.createStatement())
        {
            statement.execute(ddl);
        }
    }

    private void closeConnection() throws SQLException
    {
        if (inTransaction)
            sql.rollback();
        else
            sql.commit();
        open = false;
    }

    private void connectionError() throws IOException
    {
        send(error);
        if (error != 0)
            send(extError, errorMessage, extErrorMessage);
    }

    private void databaseUse() throws IOException
    {
        String name = readUnit().readString();
        if (name.equalsIgnoreCase(server.database))
            send(0);
        else
            fail(SeError.SE_INVALID_DATABASE, name);
    }

    /**
     * The ten values in the order SeConnection reads them, with no status.
     */
    private void getStreamSpec() throws IOException
    {
        send(spec.getMinBufSize(), spec.getMaxBufSize(), spec.getMinObjects(),
            spec.getMaxArraySize(), spec.getAttributeArraySize(), spec.getShapePointArraySize(),
            spec.getBlobArraySize(), spec.getMaxSizePerBlob(), spec.getStreamPoolSize(),
            spec.getRasterBufSize());
    }

    private void setStreamSpec() throws IOException
    {
        spec.setMinBufSize(readUnit().readInt());
        spec.setMaxBufSize(readUnit().readInt());
        spec.setMinObjects(readUnit().readInt());
        spec.setMaxArraySize(readUnit().readInt());
        spec.setAttributeArraySize(readUnit().readInt());
        spec.setShapePointArraySize(readUnit().readInt());
        spec.setBlobArraySize(readUnit().readInt());
        spec.setMaxSizePerBlob(readUnit().readInt());
        spec.setStreamPoolSize(readUnit().readInt());
        spec.setRasterBufSize(readUnit().readInt());
        send(0);
    }

    /**
     * Commits what was changed before, then holds every change until commit or rollback.
     */
    private void startTransaction() throws IOException, SQLException
    {
        if (inTransaction)
        {
            fail(SeError.SE_TRANS_IN_PROGRESS, "");
            return;
        }
        sql.commit();
        inTransaction = true;
        send(0);
    }

    private void commitTransaction() throws IOException, SQLException
    {
        sql.commit();
        inTransaction = false;
        send(0);
    }

    private void rollbackTransaction() throws IOException, SQLException
    {
        sql.rollback();
        inTransaction = false;
        send(0);
    }

    /**
     * Sets the number of changes after which the session commits outside a transaction, and
     * answers the number set before.
     */
    private void setAutoCommit() throws IOException
    {
        int previous = autoCommit;
        autoCommit = readUnit().readInt();
        send(previous);
    }

    /**
     * Answers a failed request with its status and keeps the error for connectionErrorFunction.
     */
    private void fail(int code, String message) throws IOException
    {
        error = code;
        errorMessage = message;
        extError = 0;
        extErrorMessage = "";
        send(code);
    }

    /**
     * Status 0, the count, and one unit per name.
     */
    private void sendList(String[] names) throws IOException
    {
        send(0, names.length);
        send((Object[]) names);
    }

    /**
     * Sends each value as a unit of its own: an int, a string, or an object laid out by its own
     * write for the client's release.
     */
    private void send(Object... values) throws IOException
    {
        for (Object value : values)
        {
            if (value instanceof Integer)
                reply.writeInt((Integer) value);
            else if (value instanceof String)
                reply.writeString((String) value);
            else
                reply.writeObject((SeBaseObject) value, version);
            reply.startPacket();
        }
    }

    /**
     * Reads the packets of one unit, up to the one with bit 31 set in its header.
     */
    private ByteArrayReader readUnit() throws IOException
    {
        ByteArrayOutputStream unit = new ByteArrayOutputStream();
        int header;
        do
        {
            header = in.readInt();
            byte[] body = new byte[header & 0xffffff];
            in.readFully(body);
            unit.write(body);
        } while (header >= 0);
        return new ByteArrayReader(unit.toByteArray());
    }

    /**
     * Ends the session; an open transaction is rolled back.
     */
    void close()
    {
        server.sessions.remove(this);
        try
        {
            if (sql != null)
                sql.close();
            socket.close();
        }
        catch (SQLException | IOException e)
        {
            System.err.println("stand-in session " + id + ": " + e);
        }
    }
}
