// Stands in for one connection of the spatial data server that the client package talks to; it is
// not that server: it answers the client's requests from an embedded H2 database.
package com.esri.sde.sdk.client;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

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
    interface Handler
    {
        void run() throws IOException, SQLException, Refused;
    }

    /**
     * A request the server refuses: it is answered with the code as status.
     */
    static final class Refused extends Exception
    {
        final int code;

        Refused(int code, String message)
        {
            super(message);
            this.code = code;
        }
    }

    final StandInServer server;
    final Socket socket;
    final DataInputStream in;
    final OutputStream out;
    final GrowableWriter reply = new GrowableWriter(256);
    final Map<Integer, Handler> handlers = new HashMap<>();

    /**
     * What a stream has prepared: the table, the columns (with the layer of each shape column),
     * the select list of a query, the where clause of a query or update, the spatial filters
     * (and whether each row carries a mask per filter), and the rows of an executed query.
     */
    static final class Stream
    {
        StandInCatalogue.Table table;
        StandInCatalogue.Column[] columns;
        StandInCatalogue.Layer[] layers;
        String query;
        String where;
        /**
         * The row id an update by id (type 8) takes, the parameter of its where clause.
         */
        int rowId;
        List<Filter> filters = List.of();
        boolean masks;
        /**
         * Whether the current row of the result is still to be sent: it did not fit the last block.
         */
        boolean held;
        int type;
        boolean firstUpdate;
        Statement statement;
        ResultSet rows;
        /**
         * Whether a tile query waits for its FETCH_RASTER_TILES.
         */
        boolean tileQuery;
        /**
         * The log the row ids the stream queries or inserts go into (SeStreamOp.setLogfile), or null.
         */
        StandInRegistry.Log log;
        /**
         * The state whose rows of multiversion tables the stream reads and edits (SeStreamOp.setState).
         */
        int state;
        /**
         * The state a version-difference query compares with, and how (SeState.SE_STATE_DIFF_*; 0: it does not).
         */
        int diffState;
        int diffType;
        /**
         * The row locking flags (SeStreamOp.setRowLocking; 0: none), see StandInRegistry.lockRows.
         */
        int rowLocking;
        /**
         * How many parameter values come with each execute (SeStreamOp.setDynamicParameters), and
         * those of the last, which the where clause's markers take.
         */
        int parameterCount;
        List<Object> parameters = List.of();
        /**
         * The row ids the stream's queries of a table are narrowed to (registerRowIds, selectRowId).
         */
        Map<StandInCatalogue.Table, Set<Integer>> rowIds = new HashMap<>();

        void close() throws SQLException
        {
            if (statement != null)
                statement.close();
            statement = null;
            rows = null;
            held = false;
            tileQuery = false;
        }
    }

    /**
     * A spatial filter: the layer of its shape column, its method, its shape and its envelope.
     */
    static final class Filter
    {
        StandInCatalogue.Layer layer;
        int method;
        SeShape shape;
        SeExtent extent;
    }

    /**
     * The column type of each JDBC type a raw SQL statement's rows may carry.
     */
    static final Map<Integer, Integer> SQL_TYPES = Map.of(Types.SMALLINT, 1, Types.INTEGER, 2,
        Types.REAL, 3, Types.DOUBLE, 4, Types.NUMERIC, 4, Types.DECIMAL, 4, Types.VARCHAR, 5, Types.CHAR, 5,
        Types.TIMESTAMP, 7, Types.BIGINT, 11);

    static final Pattern ORDER_BY = Pattern.compile("\\bORDER\\s+BY\\b", Pattern.CASE_INSENSITIVE);

    /**
     * The column types rows carry besides raster values (9), which StandInRaster takes.
     */
    static final Set<Integer> ROW_TYPES = Set.of(1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15);

    /**
     * The LOB column types, and the character set of the text of each (a BLOB's bytes are its
     * value): a CLOB arrives in UTF-8, an NCLOB in UTF-16 of low byte first.
     */
    static final Map<Integer, Charset> LOB_TYPES = Map.of(6, StandardCharsets.ISO_8859_1, 13,
        StandardCharsets.UTF_8, 15, StandardCharsets.UTF_16LE);

    final Map<Integer, Stream> streams = new HashMap<>();
    int lastStreamId;

    /**
     * The release the client asked for in its handshake; objects are written for it.
     */
    int version;
    int id;
    String user;

    /**
     * The session's own JDBC connection. It never commits by itself: the session commits when a
     * transaction ends or the client closes the connection.
     */
    Connection sql;
    boolean inTransaction;

    /**
     * The number of changes after which changes made outside a transaction are to be committed,
     * as the client set it (1: each change).
     */
    int autoCommit = 1;
    /**
     * The changes made outside a transaction since the last commit.
     */
    int changes;
    SeConnection.SeStreamSpec spec;
    boolean open = true;

    /**
     * The last error, answered to connectionErrorFunction.
     */
    int error;
    int extError;
    String errorMessage = "";
    String extErrorMessage = "";

    StandInSession(StandInServer server, Socket socket) throws IOException
    {
        this.server = server;
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(StandInAdmin.counted(this, socket.getInputStream())));
        out = StandInAdmin.counted(this, socket.getOutputStream());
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
                    StandInAdmin.counts(this).operations++;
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
     * level and the initial statement capacity. StandInAdmin takes administration headers
     * (command -1), and session headers while the instance is paused; other headers are closed.
     */
    boolean handshake() throws IOException, SQLException, SeException
    {
        SeRequestHeader header = new SeRequestHeader("");
        new ByteArrayReader(readUnit().readBytes()).readObject(header, 0);
        version = header.release;
        if (StandInAdmin.answers(server, this, header, this::readUnit, reply, out))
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
    void serve(SeRequest codes)
    {
        handlers.put(codes.CLOSE_CONNECTION, this::closeConnection);
        handlers.put(codes.connectionErrorFunction, this::connectionError);
        handlers.put(codes.streamErrorFunction, () ->
        {
            readUnit();  // the stream: its last error is the session's
            connectionError();
        });

        // server facts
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

        // transactions
        handlers.put(codes.START_TRANSACTION, this::startTransaction);
        handlers.put(codes.COMMIT_TRANSACTION, this::commitTransaction);
        handlers.put(codes.ROLLBACK_TRANSACTION, this::rollbackTransaction);
        handlers.put(codes.SET_AUTOCOMMIT, this::setAutoCommit);

        // catalogue lists (versions, states, registrations, logs, metadata and locators are
        // served by StandInVersions, StandInRegistry and StandInLocators, the spatial references
        // by StandInLayers); raster columns are listed empty so far
        handlers.put(codes.GET_NAME_PADDING,
            () -> send(0, StandInServer.NAME_WIDTH, StandInServer.PADDING));
        handlers.put(codes.GET_OPTIONS, () -> send(0, 0, 0));
        handlers.put(codes.GET_TABLES, this::getTables);
        handlers.put(codes.GET_LAYERS, this::getLayers);
        handlers.put(codes.GET_RASTER_COLUMNS, () -> send(0, 0));
        handlers.put(codes.GET_SPATIAL_REFS, () -> new StandInLayers(this).getSpatialRefs());

        // DBTUNE
        handlers.put(codes.EXPORT_DBTUNE, this::exportDbtune);
        handlers.put(codes.IMPORT_DBTUNE, this::importDbtune);

        // tables and their columns
        handlers.put(codes.CREATE_TABLE, this::createTable);
        handlers.put(codes.DESCRIBE_TABLE, this::describeTable);
        handlers.put(codes.GET_COLUMN_LIST, this::getColumnList);
        handlers.put(codes.DELETE_TABLE, this::deleteTable);
        handlers.put(codes.RENAME_TABLE, this::renameTable);
        handlers.put(codes.ADD_COLUMN, this::addColumn);
        handlers.put(codes.ALTER_COLUMN, this::alterColumn);
        handlers.put(codes.DROP_COLUMN, this::dropColumn);

        // layers
        handlers.put(codes.CREATE_LAYER, this::createLayer);
        handlers.put(codes.QUERY_LAYER_INFO, this::queryLayerInfo);
        handlers.put(codes.QUERY_LAYER_BY_ID, this::queryLayerById);
        handlers.put(codes.DELETE_LAYER, this::deleteLayer);
        handlers.put(codes.CALCULATE_LAYER_EXTENT, this::calculateLayerExtent);

        // streams and rows
        handlers.put(codes.STREAM_CREATE, this::streamCreate);
        handlers.put(codes.STREAM_CLOSE, () -> streamEnd(false));
        handlers.put(codes.STREAM_FREE, () -> streamEnd(true));
        handlers.put(codes.PREPARE_INSERT, this::prepareInsert);
        handlers.put(codes.INSERT_ROW, this::insertRow);
        handlers.put(codes.QUERY, this::query);
        handlers.put(codes.EXECUTE_QUERY, this::executeQuery);
        handlers.put(codes.FETCH_ROWS, this::fetchRows);
        handlers.put(codes.FETCH_COLUMN, this::fetchColumn);
        handlers.put(codes.PREPARE_UPDATE, this::prepareUpdate);
        handlers.put(codes.PREPARE_UPDATE_BY_ID, this::prepareUpdateById);
        handlers.put(codes.UPDATE_ROW, this::updateRow);
        handlers.put(codes.SET_TABLE, this::deleteWhere);
        handlers.put(codes.PREPARE_SQL, this::prepareSql);
        // stream id and the write mode: a transactional stream buffers its rows in the client,
        // and the server writes each row as it arrives either way
        handlers.put(codes.SET_TRANSACTIONAL, () ->
        {
            stream(readUnit().readInt());
            readUnit();
            send(0);
        });
        handlers.put(codes.EXECUTE_SQL, this::executeSql);

        // spatial filters
        handlers.put(codes.SET_FILTERS, this::setFilters);
        StandInVersions.serve(this, codes);
        StandInRegistry.serve(this, codes);
        StandInLocators.serve(this, codes);
        StandInRaster.serve(this, codes);
        StandInTables.serve(this, codes);
        StandInLayers.serve(this, codes);
        StandInQueries.serve(this, codes);
    }

    void getKeywords() throws IOException
    {
        synchronized (server.catalogue)
        {
            sendList(server.catalogue.dbtune.keySet().toArray(new String[0]));
        }
    }

    /**
     * The tables of the catalogue, owner-qualified. Every table is a plain table, which each of
     * the type masks the client sends (it checks that one of the bits 0x1e is set) selects.
     */
    void getTables() throws IOException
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
     * Writes the DBTUNE keywords to the file given, or to dbtune.sde when a directory is given.
     */
    void exportDbtune() throws IOException, Refused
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
    void importDbtune() throws IOException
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
    void createTable() throws IOException, SQLException, Refused
    {
        String name = readUnit().readString();
        readUnit();  // the count, which the objects' unit carries again
        List<StandInCatalogue.Column> columns = new ArrayList<>();
        for (SeColumnDefinition definition : readColumnDefinitions())
            // the spatial creation types 20-31 make the raster column (shape columns come from layers)
            columns.add(new StandInCatalogue.Column(definition.getName(), definition.getType() >= 20 ? 9
                : definition.getType(), definition.getSize(), definition.getScale(), definition.allowsNulls()));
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
    void describeTable() throws IOException, Refused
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
    void getColumnList() throws IOException, Refused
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
    void deleteTable() throws IOException, SQLException, Refused
    {
        String name = readUnit().readString();
        boolean drop = readUnit().readInt() != 0;
        synchronized (server.catalogue)
        {
            StandInCatalogue.Table table = table(name);
            execute((drop ? "DROP TABLE \"" : "TRUNCATE TABLE \"") + table.name + "\"");
            if (drop)
            {
                server.catalogue.tables.remove(table.name);
                server.catalogue.layers.removeIf(layer -> layer.table == table);
            }
        }
        send(0);
    }

    void renameTable() throws IOException, SQLException, Refused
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

    void addColumn() throws IOException, SQLException, Refused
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
    void alterColumn() throws IOException, SQLException, Refused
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

    void dropColumn() throws IOException, SQLException, Refused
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
     * Status, count, and one unit with the count, the layers (without their coordinate
     * references) and then their coordinate references, as PacketStream.readLayers reads them.
     */
    void getLayers() throws IOException
    {
        synchronized (server.catalogue)
        {
            List<StandInCatalogue.Layer> layers = server.catalogue.layers;
            send(0, layers.size());
            if (layers.isEmpty())
                return;
            reply.writeInt(layers.size());
            for (StandInCatalogue.Layer layer : layers)
                writeLayer(layer, false);
            for (StandInCatalogue.Layer layer : layers)
                reply.writeObject(layer.coordRef, version);
            reply.startPacket();
        }
    }

    /**
     * Adds the layer's shape column to its table: in H2 a BLOB holding the client's shape record
     * and four DOUBLE columns (column$MINX ... column$MAXY) holding its envelope; in the
     * catalogue a column of type 8. The server gives the layer its id and creation time.
     */
    void createLayer() throws IOException, SQLException, Refused
    {
        ByteArrayReader unit = readUnit();
        int arraySize = readUnit().readInt();
        readUnit();  // creation flags
        StandInCatalogue.Layer layer = readLayer(unit);
        layer.arraySize = arraySize;
        synchronized (server.catalogue)
        {
            StandInCatalogue.Table table = layer.table;
            String column = StandInCatalogue.identifier(layer.column.trim(), 32);
            if (column == null)
                throw new Refused(SeError.SE_INVALID_COLUMN_DEF, "column name " + layer.column);
            if (server.catalogue.layer(table, column) != null)
                throw new Refused(SeError.SE_LAYER_EXISTS, table.name + "." + column);
            if (table.column(column) != null)
                throw new Refused(SeError.SE_COLUMN_EXISTS, column);
            // The shape and its envelope go into the business table itself, as one BLOB and four
            // DOUBLE columns. The real server instead keeps a layer's shapes in the geometry
            // storage its DBTUNE keyword chooses, such as separate feature and spatial index
            // tables.
            execute("ALTER TABLE \"" + table.name + "\" ADD (\"" + column + "\" BLOB, \"" + column
                + "$MINX\" DOUBLE PRECISION, \"" + column + "$MINY\" DOUBLE PRECISION, \"" + column
                + "$MAXX\" DOUBLE PRECISION, \"" + column + "$MAXY\" DOUBLE PRECISION)");
            layer.column = column;
            layer.id = ++server.catalogue.lastLayerId;
            layer.created = (int) (System.currentTimeMillis() / 1000);
            layer.keyword = layer.keyword.equals("DEFAULT") ? table.keyword : layer.keyword;
            server.catalogue.layers.add(layer);
            table.columns.add(new StandInCatalogue.Column(column, 8, 0, 0, true));
        }
        send(0);
    }

    void queryLayerInfo() throws IOException, Refused
    {
        String name = readUnit().readString();
        String column = readUnit().readString();
        synchronized (server.catalogue)
        {
            sendLayer(server.catalogue.layer(table(name), column));
        }
    }

    void queryLayerById() throws IOException, Refused
    {
        int id = readUnit().readInt();
        synchronized (server.catalogue)
        {
            StandInCatalogue.Layer found = null;
            for (StandInCatalogue.Layer layer : server.catalogue.layers)
                if (layer.id == id)
                    found = layer;
            sendLayer(found);
        }
    }

    /**
     * Status, then the layer with its coordinate reference as one unit.
     */
    void sendLayer(StandInCatalogue.Layer layer) throws IOException, Refused
    {
        if (layer == null)
            throw new Refused(SeError.SE_LAYER_NOEXIST, "");
        send(0);
        writeLayer(layer, true);
        reply.startPacket();
    }

    /**
     * Deletes the layer with its shape column (1), or only the rows of its table (0).
     */
    void deleteLayer() throws IOException, SQLException, Refused
    {
        String name = readUnit().readString();
        String column = readUnit().readString();
        boolean delete = readUnit().readInt() != 0;
        synchronized (server.catalogue)
        {
            StandInCatalogue.Layer layer = server.catalogue.layer(table(name), column);
            if (layer == null)
                throw new Refused(SeError.SE_LAYER_NOEXIST, name + "." + column);
            String table = "\"" + layer.table.name + "\"";
            if (delete)
            {
                execute("ALTER TABLE " + table + " DROP COLUMN \"" + layer.column + "\", \""
                    + layer.column + "$MINX\", \"" + layer.column + "$MINY\", \"" + layer.column
                    + "$MAXX\", \"" + layer.column + "$MAXY\"");
                server.catalogue.layers.remove(layer);
                layer.table.columns.remove(layer.table.column(layer.column));
            }
            else
            {
                execute("DELETE FROM " + table);
                autoCommit();
            }
        }
        send(0);
    }

    /**
     * The envelope of the shapes of the rows the SQL construct selects (zeros when there are
     * none), as six doubles: minimum x and y, maximum x and y, minimum and maximum z (0: the
     * envelope columns hold no z).
     */
    void calculateLayerExtent() throws IOException, SQLException, Refused
    {
        String name = readUnit().readString();
        String column = readUnit().readString();
        readUnit();  // exact: the envelope columns are exact
        SeSqlConstruct construct = new SeSqlConstruct("");
        readUnit().readObject(construct, version);
        String table;
        synchronized (server.catalogue)
        {
            StandInCatalogue.Layer layer = server.catalogue.layer(table(name), column);
            if (layer == null)
                throw new Refused(SeError.SE_LAYER_NOEXIST, name + "." + column);
            column = layer.column;
            table = layer.table.name;
        }
        String where = construct.getWhere();
        sendExtent(table, column, where == null || where.isBlank() ? "" : " WHERE " + where);
    }

    /**
     * Sends the envelope of a shape column over the rows of a table that a where clause (with its
     * parameters) selects, as calculateLayerExtent tells.
     */
    void sendExtent(String table, String column, String where, Object... parameters) throws IOException, SQLException
    {
        String c = "\"" + column;
        double[] extent = new double[6];
        try (PreparedStatement select = sql.prepareStatement("SELECT MIN(" + c + "$MINX\"), MIN(" + c
            + "$MINY\"), MAX(" + c + "$MAXX\"), MAX(" + c + "$MAXY\") FROM \"" + table + "\"" + where))
        {
            for (int i = 0; i < parameters.length; i++)
                select.setObject(i + 1, parameters[i]);
            ResultSet rows = select.executeQuery();
            rows.next();
            for (int i = 0; i < 4; i++)
                extent[i] = rows.getDouble(i + 1);
        }
        send(0);
        for (double value : extent)
        {
            reply.writeDouble(value);
            reply.startPacket();
        }
    }

    /**
     * A layer as SeLayer.write lays it out for a client of release 89000 or later; the table it
     * names must exist.
     */
    StandInCatalogue.Layer readLayer(ByteArrayReader unit) throws IOException, Refused
    {
        StandInCatalogue.Layer layer = new StandInCatalogue.Layer();
        unit.readInt();  // id
        layer.description = unit.readString();
        for (int i = 0; i < 3; i++)
            layer.gridSizes[i] = unit.readDouble();
        unit.readObject(layer.extent, version);
        layer.flags = unit.readInt();
        unit.readString();  // database
        String name = unit.readString();
        String owner = unit.readString();
        layer.column = unit.readString();
        unit.readInt();  // creation time
        layer.access = unit.readInt();
        layer.keyword = unit.readString().toUpperCase();
        layer.arraySize = unit.readInt();
        layer.statsDate = unit.readInt();
        layer.minId = unit.readInt();
        layer.layerFlags = unit.readInt();
        layer.baseLayerId = unit.readInt();
        for (int i = 0; i < 4; i++)
            layer.zmRange[i] = unit.readDouble();
        unit.readObject(layer.coordRef, version);
        synchronized (server.catalogue)
        {
            layer.table = table(owner.isEmpty() ? name : owner + "." + name);
        }
        return layer;
    }

    /**
     * Writes a layer as SeLayer.read reads it, with its coordinate reference when the client
     * reads the layer loaded.
     */
    void writeLayer(StandInCatalogue.Layer layer, boolean withCoordRef) throws IOException
    {
        reply.writeInt(layer.id);
        reply.writeString(layer.description);
        for (double size : layer.gridSizes)
            reply.writeDouble(size);
        reply.writeObject(layer.extent, version);
        reply.writeInt(layer.flags);
        for (String text : new String[] { server.database, layer.table.name, layer.table.owner, layer.column })
            reply.writeString(text);
        reply.writeInt(layer.created);
        reply.writeInt(layer.access);
        reply.writeString(layer.keyword);
        reply.writeInt(layer.arraySize);
        reply.writeInt(layer.statsDate);
        reply.writeInt(layer.minId);
        reply.writeInt(layer.layerFlags);
        reply.writeInt(layer.baseLayerId);
        for (double value : layer.zmRange)
            reply.writeDouble(value);
        if (withCoordRef)
            reply.writeObject(layer.coordRef, version);
    }

    /**
     * A new stream: its id, the minimum and maximum size of a row block, the most rows in a block,
     * and the server version (at or above 89001, so shapes carry double coordinates); no status.
     */
    void streamCreate() throws IOException
    {
        streams.put(++lastStreamId, new Stream());
        send(lastStreamId, spec.getMinBufSize(), spec.getMaxBufSize(), spec.getMaxArraySize(),
            StandInServer.RELEASE);
    }

    /**
     * Closes a stream (its id stays the client's for the next statement) or frees it; the answer
     * is an int, 0 on success, with no status.
     */
    void streamEnd(boolean free) throws IOException, SQLException
    {
        int id = readUnit().readInt();
        if (!free)
            readUnit();  // whether the stream goes back to the client's pool
        Stream stream = streams.get(id);
        if (stream != null)
            stream.close();
        if (free)
            streams.remove(id);
        else if (stream != null)
            streams.put(id, new Stream());
        send(stream == null ? SeError.SE_INVALID_STREAM : 0);
    }

    /**
     * The stream a request names.
     */
    Stream stream(int id) throws Refused
    {
        Stream stream = streams.get(id);
        if (stream == null)
            throw new Refused(SeError.SE_INVALID_STREAM, "stream " + id);
        return stream;
    }

    /**
     * Stream id, table, column count and names: answered with the row id key (0: no column takes
     * server ids) and the columns.
     */
    void prepareInsert() throws IOException, SQLException, Refused
    {
        Stream stream = stream(readUnit().readInt());
        String table = readUnit().readString();
        String[] names = readNames(readUnit().readInt());
        createGcdRules(table);
        prepare(stream, table, names, 2);
        send(0, StandInQueries.rowIdKey(this, stream));
        sendColumns(stream);
    }

    /**
     * Creates the DBA's GCDRULES table, where SeConnection.importGcdruleFile stores a rule file
     * (STYLE and TYPE: its base name and extension, DATA: its bytes), when the first is stored.
     */
    void createGcdRules(String name) throws SQLException, Refused
    {
        synchronized (server.catalogue)
        {
            if (!name.trim().equalsIgnoreCase(StandInServer.DBA + ".GCDRULES")
                || server.catalogue.tables.containsKey("GCDRULES"))
                return;
            List<StandInCatalogue.Column> columns = List.of(new StandInCatalogue.Column("STYLE", 5, 128, 0, false),
                new StandInCatalogue.Column("TYPE", 5, 32, 0, false), new StandInCatalogue.Column("DATA", 6, 0, 0, true));
            execute("CREATE TABLE \"GCDRULES\" (" + columnSql(columns.get(0)) + ", " + columnSql(columns.get(1))
                + ", " + columnSql(columns.get(2)) + ")");
            server.catalogue.add(StandInServer.DBA, "GCDRULES", "DEFAULTS").columns.addAll(columns);
        }
    }

    /**
     * Stream id, table, column count and names, where clause: answered with the columns.
     */
    void prepareUpdate() throws IOException, SQLException, Refused
    {
        Stream stream = stream(readUnit().readInt());
        String table = readUnit().readString();
        String[] names = readNames(readUnit().readInt());
        String where = readUnit().readString();
        prepare(stream, table, names, 11);
        stream.where = where;
        stream.firstUpdate = true;
        send(0);
        sendColumns(stream);
    }

    /**
     * Stream id, table, row id, column count and names: answered with the columns. The update
     * takes the row whose value in the table's registered row id column is the id.
     */
    void prepareUpdateById() throws IOException, SQLException, Refused
    {
        int streamId = readUnit().readInt();
        String table = readUnit().readString();
        int id = readUnit().readInt();
        String[] names = readNames(readUnit().readInt());
        Stream stream = stream(streamId);
        prepare(stream, table, names, 8);
        String column;
        synchronized (server.catalogue)
        {
            column = StandInRegistry.rowIdColumn(this, stream.table);
        }
        if (column.isEmpty())
            throw new Refused(SeError.SE_NO_ROWID_COLUMN, table);
        stream.where = "\"" + column + "\" = ?";
        stream.rowId = id;
        stream.firstUpdate = true;
        send(0);
        sendColumns(stream);
    }

    /**
     * Stream id and a query info (columns, SQL construct, parameters): answered with the columns.
     */
    void query() throws IOException, SQLException, Refused
    {
        Stream stream = stream(readUnit().readInt());
        SeQueryInfo info = new SeQueryInfo();
        readUnit().readObject(info, version);
        String[] tables = info.getConstruct().getTables();
        prepare(stream, tables.length == 1 ? tables[0] : "", info.getColumns(), 4);
        StringBuilder select = new StringBuilder();
        for (StandInCatalogue.Column column : stream.columns)
            select.append(select.length() == 0 ? "\"" : ", \"").append(column.name).append('"');
        stream.query = select.toString();
        stream.where = info.getConstruct().getWhere();
        stream.parameterCount = info.parameterInfo.count;
        send(0);
        sendColumns(stream);
    }

    /**
     * Runs the prepared query; the rows are fetched with FETCH_ROWS. With spatial filters the
     * shape column of each filter follows the query's columns, and the rows are those whose
     * envelope meets the envelope of some filter's shape (of any shape for method 8, disjoint).
     */
    void executeQuery() throws IOException, SQLException, Refused
    {
        Stream stream = stream(readUnit().readInt());
        StandInQueries.readParameters(this, stream);
        if (stream.type != 4)
            throw new Refused(SeError.SE_INVALID_STREAM_TYPE, "");
        select(stream);
        send(0);
    }

    /**
     * Runs the query of a prepared stream, as executeQuery tells, with the where clause's
     * parameter values after those of the filters and of the row ids the stream is narrowed to.
     */
    void select(Stream stream) throws SQLException, Refused
    {
        stream.close();
        StringBuilder select = new StringBuilder("SELECT " + stream.query);
        StringBuilder envelopes = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (Filter filter : stream.filters)
        {
            if (filter.layer.table != stream.table)
                throw new Refused(SeError.SE_ATTR_NOEXIST, filter.layer.table.name + "." + filter.layer.column);
            String c = "\"" + filter.layer.column;
            select.append(", ").append(c).append('"');
            envelopes.append(envelopes.length() == 0 ? "(" : " OR (").append(c).append("$MINX\" IS NOT NULL");
            if (filter.method != 8)
            {
                envelopes.append(" AND " + c + "$MINX\" <= ? AND " + c + "$MAXX\" >= ? AND " + c
                    + "$MINY\" <= ? AND " + c + "$MAXY\" >= ?");
                SeExtent e = filter.extent;
                values.addAll(List.of(e.getMaxX(), e.getMinX(), e.getMaxY(), e.getMinY()));
            }
            envelopes.append(')');
        }
        String visible = StandInQueries.narrow(this, stream, visible(stream, false), values);
        values.addAll(stream.parameters);
        if (!visible.isEmpty())
            envelopes.replace(0, envelopes.length(), (envelopes.length() == 0 ? "" : "(" + envelopes + ") AND ") + visible);
        if (stream.log != null)
            select.append(", \"").append(logColumn(stream)).append('"');
        String where = stream.where == null ? "" : stream.where.trim();
        if (envelopes.length() > 0)
        {
            // the given where clause may end in an ORDER BY, which stays at the end
            Matcher order = ORDER_BY.matcher(where);
            String condition = order.find() ? where.substring(0, order.start()).trim() : where;
            where = "(" + envelopes + ")" + (condition.isEmpty() ? "" : " AND (" + condition + ")")
                + (condition.length() < where.length() ? " " + where.substring(condition.length()).trim() : "");
        }
        if (stream.rowLocking != 0)
            new StandInRegistry(this).lockRows(stream, where, values.toArray());
        PreparedStatement query = sql.prepareStatement(select + " FROM \"" + stream.table.name + "\""
            + (where.isEmpty() ? "" : " WHERE " + where));
        stream.statement = query;
        for (int i = 0; i < values.size(); i++)
            query.setObject(i + 1, values.get(i));
        stream.rows = query.executeQuery();
        if (stream.log != null)
        {
            logRows(stream);
            stream.rows = query.executeQuery();
        }
    }

    /**
     * Stream id and an SQL statement, prepared as given: answered with the columns of its result
     * (none for a statement that gives no rows), typed from the JDBC types.
     */
    void prepareSql() throws IOException, SQLException, Refused
    {
        Stream stream = stream(readUnit().readInt());
        String statement = readUnit().readString();
        stream.close();
        stream.type = 0;
        // Here SDE.DBTUNE is the session's own temporary copy of the catalogue's keywords,
        // refilled each time a prepared statement names it. The real server instead keeps DBTUNE
        // as a lasting table of its database, which SQL reads directly.
        if (statement.toUpperCase().contains("SDE.DBTUNE"))
            fillDbtune();
        PreparedStatement prepared = sql.prepareStatement(statement);
        stream.statement = prepared;
        ResultSetMetaData meta = prepared.getMetaData();
        int count = meta == null ? 0 : meta.getColumnCount();
        stream.columns = new StandInCatalogue.Column[count];
        stream.layers = new StandInCatalogue.Layer[count];
        for (int i = 0; i < count; i++)
        {
            int type = SQL_TYPES.getOrDefault(meta.getColumnType(i + 1), 0);
            if (type == 0)
                throw new Refused(SeError.SE_INVALID_COLUMN_TYPE, meta.getColumnTypeName(i + 1));
            stream.columns[i] = new StandInCatalogue.Column(meta.getColumnLabel(i + 1), type,
                type == 5 ? meta.getPrecision(i + 1) : 0, meta.getScale(i + 1),
                meta.isNullable(i + 1) != ResultSetMetaData.columnNoNulls);
        }
        stream.type = 7;
        send(0);
        sendColumns(stream);
    }

    /**
     * Fills the session's own SDE.DBTUNE table (keyword, parameter name, configuration string) with
     * the catalogue's keywords, for SQL that reads it; the table is temporary and transactional, so
     * that filling it neither commits nor shows in another session.
     */
    void fillDbtune() throws SQLException
    {
        try (Connection other = server.openSql())
        {
            other.createStatement().execute("CREATE SCHEMA IF NOT EXISTS SDE");
        }
        execute("CREATE LOCAL TEMPORARY TABLE IF NOT EXISTS SDE.DBTUNE (KEYWORD VARCHAR, PARAMETER_NAME VARCHAR, "
            + "CONFIG_STRING VARCHAR) TRANSACTIONAL");
        execute("DELETE FROM SDE.DBTUNE");
        try (PreparedStatement insert = sql.prepareStatement("INSERT INTO SDE.DBTUNE VALUES (?, ?, ?)"))
        {
            synchronized (server.catalogue)
            {
                for (Map.Entry<String, List<String[]>> keyword : server.catalogue.dbtune.entrySet())
                    for (String[] parameter : keyword.getValue())
                    {
                        insert.setString(1, keyword.getKey());
                        insert.setString(2, parameter[0]);
                        insert.setString(3, parameter[1]);
                        insert.executeUpdate();
                    }
            }
        }
    }

    /**
     * Stream id: runs the prepared statement; its rows, if any, are fetched with FETCH_ROWS.
     */
    void executeSql() throws IOException, SQLException, Refused
    {
        Stream stream = stream(readUnit().readInt());
        if (stream.type != 7)
            throw new Refused(SeError.SE_INVALID_STREAM_TYPE, "");
        PreparedStatement statement = (PreparedStatement) stream.statement;
        stream.rows = null;
        stream.held = false;
        if (statement.execute())
            stream.rows = statement.getResultSet();
        else
            autoCommit();
        send(0);
    }

    /**
     * Stream id, filter type, whether rows carry masks, then the filters: a unit with their count
     * and the first filter's fields (table, column, method), and after each filter a unit with its
     * shape record followed by the next filter's fields. They replace the stream's filters.
     * Methods: 0 envelopes meet, 1 shapes meet, 2 the row's shape is within the filter's, 3 it
     * contains it, 4 crosses, 5 touches, 6 overlaps, 7 equals it, 8 is disjoint from it.
     */
    void setFilters() throws IOException, Refused
    {
        Stream stream = stream(readUnit().readInt());
        readUnit();  // the filter type
        boolean masks = readUnit().readInt() != 0;
        ByteArrayReader unit = readUnit();
        int count = unit.readShort();
        List<Filter> filters = new ArrayList<>();
        Refused refused = null;
        for (int i = 0; i < count; i++)
        {
            SeFilter sent = new SeFilter();
            unit.readObject(sent, version);
            unit = readUnit();
            Filter filter = new Filter();
            filter.method = sent.method;
            synchronized (server.catalogue)
            {
                StandInCatalogue.Table table = server.catalogue.find(sent.tableName);
                filter.layer = table == null ? null : server.catalogue.layer(table, sent.columnName);
            }
            try
            {
                filter.shape = filter.layer == null ? new SeShape() : new SeShape(filter.layer.coordRef);
                filter.shape.readFrom(unit);
                if (filter.layer == null)
                    refused = new Refused(SeError.SE_LAYER_NOEXIST, sent.tableName + "." + sent.columnName);
                else if (filter.method < 0 || filter.method > 8)
                    refused = new Refused(SeError.SE_INVALID_SEARCH_METHOD, "method " + filter.method);
                else
                    filter.shape.decode(false);
                if (refused == null && filter.shape.isNil())
                    refused = new Refused(SeError.SE_INVALID_SHAPE, "a nil filter shape");
                else if (refused == null)
                    filter.extent = filter.shape.getExtent();
            }
            catch (SeException e)
            {
                refused = new Refused(SeError.SE_INVALID_SHAPE, e.getMessage());
            }
            filters.add(filter);
        }
        if (refused != null)
            throw refused;
        stream.filters = filters;
        stream.masks = masks;
        send(0);
    }

    /**
     * Whether a row's shape meets a filter's shape by the filter's method (as setFilters lists).
     */
    static boolean meets(int method, SeShape shape, SeShape other) throws SeException
    {
        switch (method)
        {
            case 0:
                return true;  // the query compared the envelopes
            case 1:
                return !shape.isDisjoint(other);
            case 2:
                return shape.isWithin(other);
            case 3:
                return shape.isContaining(other);
            case 4:
                return shape.isCrossing(other);
            case 5:
                return shape.isTouching(other);
            case 6:
                return shape.isOverlapping(other);
            case 7:
                return shape.isEqual(other);
            default:
                return shape.isDisjoint(other);
        }
    }

    /**
     * The masks of the current row, one per filter (1 where the row's shape meets the filter's
     * method), or null when it meets none.
     */
    static int[] masks(Stream stream) throws SQLException, Refused
    {
        int[] masks = new int[stream.filters.size()];
        boolean met = masks.length == 0;
        try
        {
            for (int i = 0; i < masks.length; i++)
            {
                Filter filter = stream.filters.get(i);
                SeShape shape = new SeShape(filter.layer.coordRef);
                shape.readFrom(new ByteArrayReader(stream.rows.getBytes(stream.columns.length + 1 + i)));
                shape.decode(false);
                boolean meets = meets(filter.method, shape, filter.shape);
                masks[i] = meets ? 1 : 0;
                met |= meets;
            }
        }
        catch (SeException | IOException e)
        {
            throw new Refused(SeError.SE_INVALID_SHAPE, e.getMessage());
        }
        return met ? masks : null;
    }

    /**
     * One block of rows as RowBuffer.readHeader and readRow read it: type 0, length, row count,
     * current column (-1: no value is cut off), complete flag, out-of-band flag (0), then the
     * rows' bytes. Each row holds an indicator per column (1 null, 2 value), a mask per spatial
     * filter when the client asked for masks, then the values of the other columns, then the
     * LOBs (length, bytes, padding). Rows that meet none of the stream's filters are left out.
     */
    void fetchRows() throws IOException, SQLException, Refused
    {
        Stream stream = stream(readUnit().readInt());
        if (stream.rows == null)
            throw new Refused(SeError.SE_INVALID_STREAM_TYPE, "");
        GrowableWriter block = new GrowableWriter(4096);
        int count = 0;
        boolean complete = false;
        while (count < spec.getMaxArraySize() && block.size() < spec.getMaxBufSize() / 2)
        {
            if (!stream.held && !stream.rows.next())
            {
                complete = true;
                break;
            }
            int[] masks = masks(stream);
            if (masks == null)
                continue;
            GrowableWriter row = new GrowableWriter(256);
            writeRowValues(row, stream, stream.masks ? masks : new int[0]);
            stream.held = block.size() + row.size() > spec.getMaxBufSize();
            if (stream.held && count == 0)
            {
                stream.held = false;
                send(0, 0, 0, -1, 0, 1);
                sendRow(stream, stream.masks ? masks : new int[0]);
                StandInAdmin.sent(this, stream, true);
                return;
            }
            if (stream.held)
                break;
            block.writeStream(new ByteArrayInputStream(row.toByteArray()), row.size());
            count++;
            StandInAdmin.sent(this, stream, false);
        }
        if (complete)
            stream.close();
        send(0, block.size(), count, -1, complete ? 1 : 0, 0);
        if (block.size() > 0)
        {
            reply.writeBytes(block.toByteArray(), 0, block.size());
            reply.startPacket();
        }
    }

    /**
     * The current row, too large for a block, as SeRow.readRow reads it: the indicators as one
     * unit, a unit per mask, then a unit per value other than a LOB (which FETCH_COLUMN sends).
     */
    void sendRow(Stream stream, int[] masks) throws IOException, SQLException, Refused
    {
        ResultSet rows = stream.rows;
        reply.writeInt(stream.columns.length);
        for (int i = 0; i < stream.columns.length; i++)
            reply.writeInt(rows.getObject(i + 1) == null ? 1 : 2);
        reply.startPacket();
        for (int mask : masks)
            send(mask);
        for (int i = 0; i < stream.columns.length; i++)
        {
            if (rows.getObject(i + 1) == null || LOB_TYPES.containsKey(stream.columns[i].type))
                continue;
            switch (stream.columns[i].type)
            {
                case 1:
                case 2:
                    reply.writeInt(rows.getInt(i + 1));
                    break;
                case 3:
                    reply.writeFloat(rows.getFloat(i + 1));
                    break;
                case 4:
                    reply.writeDouble(rows.getDouble(i + 1));
                    break;
                case 5:
                    reply.writeString(rows.getString(i + 1));
                    break;
                case 7:
                    reply.writeObject(new SeDate(rows.getTimestamp(i + 1)), version);
                    break;
                case 8:
                    byte[] shape = rows.getBytes(i + 1);
                    reply.writeStream(new ByteArrayInputStream(shape), shape.length);
                    break;
                case 9:
                    List<SeRasterBand> bands = raster(stream, i);
                    send(bands.size());
                    reply.writeInt(bands.size());
                    for (SeRasterBand band : bands)
                        reply.writeObject(band, version);
                    break;
                case 11:
                    reply.writeLong(rows.getLong(i + 1));
                    break;
                case 14:
                    // each character and a terminating zero as a short
                    String chars = rows.getString(i + 1) + '\0';
                    reply.writeInt(chars.length());
                    for (char c : chars.toCharArray())
                        reply.writeShort(c);
                    break;
                case 10:
                    byte[] xml = xmlValue(rows.getString(i + 1));
                    reply.writeInt(xml.length);
                    reply.startPacket();
                    reply.writeBytes(xml, 0, xml.length);
                    break;
                default:
                    // the 38 bytes of a UUID, padded
                    reply.writeBytes(Arrays.copyOf(rows.getString(i + 1).getBytes(), 38), 0, 38);
            }
            reply.startPacket();
        }
    }

    /**
     * Stream id and column: the LOB of the current row (of a row sent on its own) as one unit of
     * chunks of at most 60000 bytes, each with its length and a last-chunk flag, padded after the
     * last; no status. Where there is no such value the unit holds one empty last chunk.
     */
    void fetchColumn() throws IOException, SQLException
    {
        Stream stream = streams.get(readUnit().readInt());
        int column = readUnit().readInt();
        byte[] lob = new byte[0];
        if (stream != null && stream.rows != null && column >= 0 && column < stream.columns.length
            && LOB_TYPES.containsKey(stream.columns[column].type) && stream.rows.getObject(column + 1) != null)
            lob = stream.columns[column].type == 6 ? stream.rows.getBytes(column + 1)
                : stream.rows.getString(column + 1).getBytes(LOB_TYPES.get(stream.columns[column].type));
        int first = 0;
        do
        {
            int length = Math.min(lob.length - first, 60000);
            reply.writeInt(length);
            reply.writeInt(first + length == lob.length ? 1 : 0);
            reply.writeStream(new ByteArrayInputStream(lob, first, length), length);
            first += length;
        } while (first < lob.length);
        reply.writeStream(new ByteArrayInputStream(new byte[3]), (4 - lob.length % 4) % 4);
        reply.startPacket();
    }

    void writeRowValues(GrowableWriter block, Stream stream, int[] masks) throws IOException, SQLException, Refused
    {
        ResultSet rows = stream.rows;
        for (int i = 0; i < stream.columns.length; i++)
        {
            rows.getObject(i + 1);
            block.writeInt(rows.wasNull() ? 1 : 2);
        }
        for (int mask : masks)
            block.writeInt(mask);
        for (int i = 0; i < stream.columns.length; i++)
        {
            if (rows.getObject(i + 1) == null || LOB_TYPES.containsKey(stream.columns[i].type))
                continue;
            switch (stream.columns[i].type)
            {
                case 1:
                case 2:
                    block.writeInt(rows.getInt(i + 1));
                    break;
                case 3:
                    block.writeFloat(rows.getFloat(i + 1));
                    break;
                case 4:
                    block.writeDouble(rows.getDouble(i + 1));
                    break;
                case 5:
                    String text = rows.getString(i + 1);
                    block.writeInt(text.getBytes().length);
                    block.writeString(text);
                    break;
                case 7:
                    block.writeObject(new SeDate(rows.getTimestamp(i + 1)), version);
                    break;
                case 8:
                    try
                    {
                        SeShape shape = new SeShape(stream.layers[i].coordRef);
                        shape.readFrom(new ByteArrayReader(rows.getBytes(i + 1)));
                        block.writeObject(shape, version);
                    }
                    catch (SeException e)
                    {
                        throw new Refused(SeError.SE_INVALID_SHAPE, e.getMessage());
                    }
                    break;
                case 9:
                    List<SeRasterBand> bands = raster(stream, i);
                    block.writeInt(bands.size());
                    for (SeRasterBand band : bands)
                    {
                        // the record as RowBuffer reads it: an int after the extent
                        GrowableWriter record = new GrowableWriter(256);
                        record.writeObject(band, version);
                        GrowableWriter name = new GrowableWriter(64);
                        name.writeString(band.getBandName());
                        byte[] bytes = record.toByteArray();
                        block.writeBytes(bytes, 0, bytes.length - name.size());
                        block.writeInt(0);
                        block.writeBytes(name.toByteArray(), 0, name.size());
                    }
                    break;
                case 10:
                    block.writeBytes(xmlValue(rows.getString(i + 1)));
                    break;
                case 11:
                    block.writeLong(rows.getLong(i + 1));
                    break;
                case 14:
                    block.writeString(rows.getString(i + 1));
                    break;
                default:
                    block.writeFixedString(rows.getString(i + 1));
            }
        }
        for (int i = 0; i < stream.columns.length; i++)
        {
            int type = stream.columns[i].type;
            if (LOB_TYPES.containsKey(type) && rows.getObject(i + 1) != null)
                block.writeBytes(type == 6 ? rows.getBytes(i + 1) : rows.getString(i + 1).getBytes(LOB_TYPES.get(type)));
        }
    }

    /**
     * An XML value as RowBuffer reads it and SeRow.getXml expands it: the length of the text (in
     * UTF-8) as a VARINT in eight bytes, then the text compressed with zlib.
     */
    static byte[] xmlValue(String text) throws IOException
    {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        int rest = plain.length >>> 6;
        value.write((plain.length & 0x3f) | (rest > 0 ? 0x80 : 0));
        for (; rest > 0; rest >>>= 7)
            value.write((rest & 0x7f) | (rest > 0x7f ? 0x80 : 0));
        value.write(new byte[8 - value.size()]);
        try (DeflaterOutputStream zlib = new DeflaterOutputStream(value))
        {
            zlib.write(plain);
        }
        return value.toByteArray();
    }

    /**
     * The bands of the raster a raster column of the current row holds.
     */
    List<SeRasterBand> raster(Stream stream, int column) throws SQLException, Refused
    {
        StandInRaster raster = StandInRaster.of(server);
        return raster.raster(raster.columnId(server.catalogue, stream.columns[column]), stream.rows.getInt(column + 1));
    }

    /**
     * Stream id, then a row as SeRow.writeRow sends it: the indicators (2 for a value), then
     * one unit per value. The row goes into the prepared table.
     */
    void insertRow() throws IOException, SQLException, Refused
    {
        Stream stream = stream(readUnit().readInt());
        Object[] values = readRow(stream);
        if (stream.type != 2)
            throw new Refused(SeError.SE_INVALID_STREAM_TYPE, "");
        StandInRaster.rasters(this, stream, values);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (StandInCatalogue.Column column : stream.columns)
        {
            names.append(names.length() == 0 ? "" : ", ").append(columnNames(column));
            marks.append(marks.length() == 0 ? "?" : ", ?").append(column.type == 8 ? ", ?, ?, ?, ?" : "");
        }
        if (!visible(stream, true).isEmpty())
        {
            names.append(", \"STATE$ID\"");
            marks.append(", ").append(stream.state);
        }
        Integer logged = stream.log == null ? null : insertedId(stream, values);
        update(stream, "INSERT INTO \"" + stream.table.name + "\" (" + names + ") VALUES (" + marks + ")",
            values);
        if (logged != null)
            synchronized (server.catalogue)
            {
                stream.log.ids.add(logged);
            }
        send(0);
    }

    /**
     * The registered row id column of a stream that has a log: SE_NO_ROWID_COLUMN where there is none.
     */
    String logColumn(Stream stream) throws Refused
    {
        String column;
        synchronized (server.catalogue)
        {
            column = StandInRegistry.rowIdColumn(this, stream.table);
        }
        if (column.isEmpty())
            throw new Refused(SeError.SE_NO_ROWID_COLUMN, stream.table.name);
        return column;
    }

    /**
     * The row id of a row to insert through a stream with a log: the value the row gives the
     * registered row id column, which it must set.
     */
    int insertedId(Stream stream, Object[] values) throws Refused
    {
        String column = logColumn(stream);
        for (int i = 0; i < stream.columns.length; i++)
            if (stream.columns[i].name.equals(column) && values[i] instanceof Number)
                return ((Number) values[i]).intValue();
        throw new Refused(SeError.SE_NO_ROWID_COLUMN, column + " is not set");
    }

    /**
     * Puts the row ids of the rows an executed query gives (those that meet its filters) into the
     * stream's log: the ids are the query's last column.
     */
    void logRows(Stream stream) throws SQLException, Refused
    {
        int column = stream.rows.getMetaData().getColumnCount();
        List<Integer> ids = new ArrayList<>();
        while (stream.rows.next())
            if (masks(stream) != null)
                ids.add(stream.rows.getInt(column));
        synchronized (server.catalogue)
        {
            stream.log.ids.addAll(ids);
        }
    }

    /**
     * Stream id, the parameter count (on the first execute after PREPARE_UPDATE only), the
     * parameter values, then a row as insertRow reads it: the rows the where clause selects (of
     * an update by id, the row of its id, SE_NO_ROWS_UPDATED where there is none) take its values.
     */
    void updateRow() throws IOException, SQLException, Refused
    {
        Stream stream = stream(readUnit().readInt());
        if (stream.firstUpdate)
            stream.parameterCount = readUnit().readInt();
        stream.firstUpdate = false;
        StandInQueries.readParameters(this, stream);
        updateRows(stream, readRow(stream));
        send(0);
    }

    /**
     * The rows the where clause of an update (with its parameter values) selects take the values
     * of a row, as updateRow tells.
     */
    void updateRows(Stream stream, Object[] values) throws IOException, SQLException, Refused
    {
        values = StandInQueries.bound(values, stream.parameters);
        if (stream.type != 11 && stream.type != 8)
            throw new Refused(SeError.SE_INVALID_STREAM_TYPE, "");
        StandInRaster.rasters(this, stream, values);
        StringBuilder set = new StringBuilder();
        for (StandInCatalogue.Column column : stream.columns)
            set.append(set.length() == 0 ? "" : ", ").append(columnNames(column).replace("\",", "\" = ?,")
                + " = ?");
        if (stream.type == 8)
        {
            values = Arrays.copyOf(values, values.length + 1);
            values[values.length - 1] = stream.rowId;
        }
        String where = visible(stream, true);
        if (!where.isEmpty())
            copyVersions(stream, where, stream.where, stream.type == 8 ? new Object[] { stream.rowId } : stream.parameters.toArray());
        where = stream.where.isBlank() ? where : where.isEmpty() ? stream.where : where + " AND (" + stream.where + ")";
        new StandInRegistry(this).lockRows(stream, where, stream.type == 8 ? new Object[] { stream.rowId } : stream.parameters.toArray());
        int count = update(stream, "UPDATE \"" + stream.table.name + "\" SET " + set
            + (where.isBlank() ? "" : " WHERE " + where), values);
        if (count == 0 && stream.type == 8)
            throw new Refused(SeError.SE_NO_ROWS_UPDATED, "row " + stream.rowId);
    }

    /**
     * Stream id, table, where clause: deletes the rows the where clause selects; none is
     * SE_NO_ROWS_DELETED.
     */
    void deleteWhere() throws IOException, SQLException, Refused
    {
        Stream stream = stream(readUnit().readInt());
        String name = readUnit().readString();
        String where = readUnit().readString();
        String table;
        synchronized (server.catalogue)
        {
            stream.table = table(name);
            table = stream.table.name;
        }
        String visible = visible(stream, true);
        if (!visible.isEmpty())
            copyVersions(stream, visible, where);
        int count;
        try (Statement statement = sql.createStatement())
        {
            // a multiversion table's row is deleted in a state by a version that marks it deleted
            where = where.isBlank() ? visible : visible.isEmpty() ? where : visible + " AND (" + where + ")";
            new StandInRegistry(this).lockRows(stream, where);
            count = statement.executeUpdate((visible.isEmpty() ? "DELETE FROM \"" + table + "\""
                : "UPDATE \"" + table + "\" SET \"STATE$DELETED\" = 1") + (where.isBlank() ? "" : " WHERE " + where));
        }
        autoCommit();
        if (count == 0)
            throw new Refused(SeError.SE_NO_ROWS_DELETED, table);
        send(0);
    }

    /**
     * Of a multiversion table's rows, the condition that picks the versions the stream's state
     * sees: per row id the version of the newest state of the state's lineage (a child state has
     * a higher id than its parent), unless that version marks the row deleted. A row version keeps
     * its state in STATE$ID and its delete mark in STATE$DELETED, columns the table gets at the
     * first edit in a state other than the base state 0 (H2 commits at that change). Before that,
     * and for other tables, the condition is empty and rows are read and changed in place. A
     * query with a difference type keeps the rows that changed so against the difference state.
     */
    String visible(Stream stream, boolean edit) throws SQLException, Refused
    {
        StandInRegistry.Registration registration;
        synchronized (server.catalogue)
        {
            registration = new StandInRegistry(this).registration(stream.table);
        }
        if ((registration.flags & 8) == 0)
            return "";
        boolean versioned;
        try (PreparedStatement columns = sql.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS "
            + "WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_NAME = ? AND COLUMN_NAME = 'STATE$ID'"))
        {
            columns.setString(1, stream.table.name);
            ResultSet count = columns.executeQuery();
            count.next();
            versioned = count.getInt(1) > 0;
        }
        boolean differs = !edit && stream.diffType != 0;
        if (!versioned && (edit ? stream.state == 0 : !differs))
            return "";
        if (!versioned && differs)
            return "1 = 0";  // no row has changed in any state
        StandInVersions tree = StandInVersions.of(server);
        List<Integer> lineage = tree.lineage(stream.state, edit);
        if (registration.rowIdColumn.isEmpty())
            throw new Refused(SeError.SE_NO_ROWID_COLUMN, stream.table.name);
        String table = "\"" + stream.table.name + "\"";
        if (!versioned)
        {
            execute("ALTER TABLE " + table + " ADD COLUMN \"STATE$ID\" INTEGER DEFAULT 0 NOT NULL");
            execute("ALTER TABLE " + table + " ADD COLUMN \"STATE$DELETED\" SMALLINT DEFAULT 0 NOT NULL");
        }
        String id = "\"" + registration.rowIdColumn + "\"";
        String visible = "(" + newest(table, table, id, lineage) + " AND " + table + ".\"STATE$DELETED\" = 0)";
        if (!differs)
            return visible;
        List<Integer> other = tree.lineage(stream.diffState, false);
        // the lineage of the newest state both lineages hold
        List<Integer> common = lineage.subList(lineage.indexOf(other.stream().filter(lineage::contains)
            .findFirst().get()), lineage.size());
        String changed = table + ".\"STATE$ID\" NOT IN (" + ids(common) + ")";
        String existed = "EXISTS (SELECT 1 FROM " + table + " \"A$\" WHERE \"A$\"." + id + " = " + table + "." + id
            + " AND " + newest(table, "\"A$\"", id, common) + " AND \"A$\".\"STATE$DELETED\" = 0)";
        String diff = "EXISTS (SELECT 1 FROM " + table + " \"D$\" WHERE \"D$\"." + id + " = " + table + "." + id
            + " AND " + newest(table, "\"D$\"", id, other) + " AND \"D$\".\"STATE$ID\" NOT IN (" + ids(common) + ")";
        String[] differences = { "NOT " + changed + " AND " + diff + " AND \"D$\".\"STATE$DELETED\" = 0)",
            "NOT " + changed + " AND " + diff + " AND \"D$\".\"STATE$DELETED\" = 1)",
            changed + " AND " + existed + " AND NOT " + diff + ")",
            changed + " AND " + existed + " AND " + diff + " AND \"D$\".\"STATE$DELETED\" = 0)",
            changed + " AND " + existed + " AND " + diff + " AND \"D$\".\"STATE$DELETED\" = 1)",
            changed + " AND NOT " + existed };
        return visible + " AND (" + differences[stream.diffType - 1] + ")";
    }

    /**
     * The condition that a row (of the table or an alias of it) is the newest version of its row
     * id among those of the given states.
     */
    static String newest(String table, String row, String id, List<Integer> lineage)
    {
        String states = ids(lineage);
        return row + ".\"STATE$ID\" IN (" + states + ") AND " + row + ".\"STATE$ID\" = (SELECT MAX(\"V$\".\"STATE$ID\") FROM "
            + table + " \"V$\" WHERE \"V$\"." + id + " = " + row + "." + id + " AND \"V$\".\"STATE$ID\" IN (" + states + "))";
    }

    static String ids(List<Integer> ids)
    {
        return ids.toString().replaceAll("[\\[\\]]", "");
    }

    /**
     * Copies into the stream's state the versions of other states that it sees of the rows a
     * where clause (with its parameters) selects, so that an edit changes its state's versions only.
     */
    void copyVersions(Stream stream, String visible, String where, Object... parameters) throws SQLException
    {
        StringBuilder names = new StringBuilder();
        synchronized (server.catalogue)
        {
            for (StandInCatalogue.Column column : stream.table.columns)
                names.append(columnNames(column)).append(", ");
        }
        String table = "\"" + stream.table.name + "\"";
        try (PreparedStatement copy = sql.prepareStatement("INSERT INTO " + table + " (" + names
            + "\"STATE$ID\") SELECT " + names + stream.state + " FROM " + table + " WHERE " + visible
            + " AND \"STATE$ID\" <> " + stream.state + (where.isBlank() ? "" : " AND (" + where + ")")))
        {
            for (int i = 0; i < parameters.length; i++)
                copy.setObject(i + 1, parameters[i]);
            copy.executeUpdate();
        }
    }

    /**
     * The H2 columns of a catalogue column: a shape column has its four envelope columns after it.
     */
    static String columnNames(StandInCatalogue.Column column)
    {
        String name = "\"" + column.name;
        return column.type == 8 ? name + "\", " + name + "$MINX\", " + name + "$MINY\", " + name
            + "$MAXX\", " + name + "$MAXY\"" : name + "\"";
    }

    /**
     * Runs an insert or update with the row's values as parameters; a shape column gives its
     * record as a BLOB and its envelope (null for a nil shape) from the shape decoded with its
     * layer's coordinate reference; values beyond the columns are further parameters. Answers the
     * number of rows changed.
     */
    int update(Stream stream, String statement, Object[] values) throws SQLException, Refused
    {
        int count;
        try (PreparedStatement update = sql.prepareStatement(statement))
        {
            int parameter = 1;
            for (int i = 0; i < values.length; i++)
            {
                if (i >= stream.columns.length || stream.columns[i].type != 8)
                {
                    update.setObject(parameter++, values[i]);
                    continue;
                }
                update.setBytes(parameter++, (byte[]) values[i]);
                double[] envelope = new double[4];
                try
                {
                    SeShape shape = new SeShape(stream.layers[i].coordRef);
                    if (values[i] != null)
                    {
                        shape.readFrom(new ByteArrayReader((byte[]) values[i]));
                        shape.decode(false);
                    }
                    if (values[i] != null && !shape.isNil())
                    {
                        SeExtent extent = shape.getExtent();
                        envelope = new double[] { extent.getMinX(), extent.getMinY(), extent.getMaxX(),
                            extent.getMaxY() };
                    }
                    else
                        envelope = null;
                }
                catch (SeException | IOException e)
                {
                    throw new Refused(SeError.SE_INVALID_SHAPE, e.getMessage());
                }
                for (int j = 0; j < 4; j++)
                    update.setObject(parameter++, envelope == null ? null : envelope[j]);
            }
            count = update.executeUpdate();
        }
        autoCommit();
        return count;
    }

    /**
     * Counts a change made outside a transaction, and commits the changes counted once they are as
     * many as the client's interval (0: none until a transaction starts or the connection closes).
     */
    void autoCommit() throws SQLException
    {
        if (!inTransaction && autoCommit > 0 && ++changes >= autoCommit)
        {
            sql.commit();
            changes = 0;
        }
    }

    /**
     * The units of a row as SeRow.writeRow sends them for the stream's columns: the value of each
     * column (null where its indicator is not 2); a shape as the bytes of its record. The LOBs
     * follow the other values, each as its length and a unit of chunks (length, last-chunk flag,
     * bytes) with the padding of the whole length after the last.
     */
    Object[] readRow(Stream stream) throws IOException, Refused
    {
        if (stream.columns == null)
            throw new IOException("a row for a stream with no columns");
        ByteArrayReader indicators = readUnit();
        int count = indicators.readInt();
        Object[] values = new Object[stream.columns.length];
        List<Integer> lobs = new ArrayList<>();
        for (int i = 0; i < count && i < values.length; i++)
        {
            if (indicators.readInt() != 2)
                continue;
            if (LOB_TYPES.containsKey(stream.columns[i].type))
            {
                lobs.add(i);
                continue;
            }
            byte[] bytes = readUnitBytes();
            ByteArrayReader unit = new ByteArrayReader(bytes);
            switch (stream.columns[i].type)
            {
                case 1:
                    values[i] = unit.readShort();
                    break;
                case 2:
                    values[i] = unit.readInt();
                    break;
                case 3:
                    values[i] = unit.readFloat();
                    break;
                case 4:
                    values[i] = unit.readDouble();
                    break;
                case 5:
                    values[i] = unit.readString();
                    break;
                case 7:
                    SeDate date = new SeDate();
                    unit.readObject(date, version);
                    values[i] = new Timestamp(date.toCalendar().getTimeInMillis());
                    break;
                case 8:
                    values[i] = bytes;
                    break;
                case 9:
                    values[i] = unit.readInt();  // the band count; the bands follow as one unit
                    if ((Integer) values[i] > 0)
                        readUnit();
                    break;
                case 10:
                    // the text in UTF-8 as a unit of chunks (length, last-chunk flag, bytes)
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    for (boolean last = false; !last;)
                    {
                        byte[] chunk = new byte[unit.readInt()];
                        last = unit.readInt() != 0;
                        unit.readBytes(chunk, chunk.length);
                        text.write(chunk);
                    }
                    values[i] = text.toString(StandardCharsets.UTF_8);
                    break;
                case 11:
                    values[i] = unit.readLong();
                    break;
                case 12:
                    values[i] = unit.readFixedText().trim();
                    break;
                case 14:
                    // SeRequest.writeUnicodeString: a count, then each character as a short
                    char[] chars = new char[unit.readInt()];
                    for (int c = 0; c < chars.length; c++)
                        chars[c] = (char) unit.readShort();
                    values[i] = new String(chars);
                    break;
                default:
                    throw new Refused(SeError.SE_INVALID_COLUMN_TYPE, "column type " + stream.columns[i].type);
            }
        }
        for (int i : lobs)
            values[i] = lobValue(stream.columns[i].type, readLob());
        return values;
    }

    /**
     * A LOB value as SeStreamCore.readBlobs sends it: its length, then a unit of chunks (length,
     * last-chunk flag, bytes).
     */
    byte[] readLob() throws IOException
    {
        ByteArrayOutputStream lob = new ByteArrayOutputStream(readUnit().readInt());
        ByteArrayReader chunks = readUnit();
        boolean last = false;
        while (!last)
        {
            byte[] chunk = new byte[chunks.readInt()];
            last = chunks.readInt() != 0;
            chunks.readBytes(chunk, chunk.length);
            lob.write(chunk);
        }
        return lob.toByteArray();
    }

    /**
     * The value a column of a LOB type keeps: a BLOB's bytes, or the text a CLOB or NCLOB holds.
     */
    static Object lobValue(int type, byte[] lob)
    {
        return type == 6 ? lob : new String(lob, LOB_TYPES.get(type));
    }

    /**
     * The names of a request, each a unit of its own.
     */
    String[] readNames(int count) throws IOException
    {
        String[] names = new String[count];
        for (int i = 0; i < count; i++)
            names[i] = readUnit().readString();
        return names;
    }

    /**
     * Gives a stream its table and the catalogue columns of the names (and each shape column
     * its layer); rows carry the column types of ROW_TYPES so far, and raster values.
     */
    void prepare(Stream stream, String name, String[] names, int type) throws SQLException, Refused
    {
        stream.close();
        synchronized (server.catalogue)
        {
            StandInCatalogue.Table table = table(name);
            StandInCatalogue.Column[] columns = new StandInCatalogue.Column[names.length];
            StandInCatalogue.Layer[] layers = new StandInCatalogue.Layer[names.length];
            for (int i = 0; i < names.length; i++)
            {
                columns[i] = table.column(names[i].trim().toUpperCase());
                if (columns[i] == null)
                    throw new Refused(SeError.SE_ATTR_NOEXIST, names[i]);
                if (!ROW_TYPES.contains(columns[i].type) && columns[i].type != 9)
                    throw new Refused(SeError.SE_INVALID_COLUMN_TYPE, "column type " + columns[i].type);
                layers[i] = server.catalogue.layer(table, columns[i].name);
            }
            stream.table = table;
            stream.columns = columns;
            stream.layers = layers;
            stream.type = type;
        }
    }

    /**
     * The stream's columns as one unit (count and definitions), then for each shape column the
     * layer's shape types and its coordinate reference, and for each raster column its id.
     */
    void sendColumns(Stream stream) throws IOException
    {
        reply.writeInt(stream.columns.length);
        for (StandInCatalogue.Column column : stream.columns)
            StandInQueries.writeColumn(this, stream, column);
        reply.startPacket();
        for (int i = 0; i < stream.columns.length; i++)
            if (stream.layers[i] != null)
                send(stream.layers[i].flags, stream.layers[i].coordRef);
            else if (stream.columns[i].type == 9)
                send(StandInRaster.of(server).columnId(server.catalogue, stream.columns[i]));
    }

    /**
     * The unit of column definitions that SeRequest.writeObjects sends: a count, then each.
     */
    SeColumnDefinition[] readColumnDefinitions() throws IOException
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
    StandInCatalogue.Table table(String name) throws Refused
    {
        StandInCatalogue.Table table = server.catalogue.find(name);
        if (table == null)
            throw new Refused(SeError.SE_TABLE_NOEXIST, name);
        return table;
    }

    static String tableName(String name) throws Refused
    {
        String table = StandInCatalogue.identifier(name.trim(), 160);
        if (table == null)
            throw new Refused(SeError.SE_INVALID_PARAM_VALUE, "table name " + name);
        return table;
    }

    /**
     * The H2 definition of a column ("NAME" type [NOT NULL]); the name is upper-cased in the
     * column itself. Types 1 to 7 and 9 to 15 are served (9, raster, as an integer); strings and
     * UUIDs need a size.
     */
    static String columnSql(StandInCatalogue.Column column) throws Refused
    {
        String name = StandInCatalogue.identifier(column.name.trim(), 32);
        if (name == null)
            throw new Refused(SeError.SE_INVALID_COLUMN_DEF, "column name " + column.name);
        column.name = name;
        String[] types = { null, "SMALLINT", "INTEGER", "REAL", "DOUBLE PRECISION", "VARCHAR",
            "BLOB", "TIMESTAMP", null, "INTEGER", "CLOB", "BIGINT", "VARCHAR", "CLOB", "VARCHAR", "CLOB" };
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
    void execute(String ddl) throws SQLException
    {
        try (Statement statement = sql.createStatement())
        {
            statement.execute(ddl);
        }
    }

    void closeConnection() throws SQLException
    {
        if (inTransaction)
            sql.rollback();
        else
            sql.commit();
        open = false;
    }

    void connectionError() throws IOException
    {
        send(error);
        if (error != 0)
            send(extError, errorMessage, extErrorMessage);
    }

    void databaseUse() throws IOException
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
    void getStreamSpec() throws IOException
    {
        send(spec.getMinBufSize(), spec.getMaxBufSize(), spec.getMinObjects(),
            spec.getMaxArraySize(), spec.getAttributeArraySize(), spec.getShapePointArraySize(),
            spec.getBlobArraySize(), spec.getMaxSizePerBlob(), spec.getStreamPoolSize(),
            spec.getRasterBufSize());
    }

    void setStreamSpec() throws IOException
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
    void startTransaction() throws IOException, SQLException
    {
        if (inTransaction)
        {
            fail(SeError.SE_TRANS_IN_PROGRESS, "");
            return;
        }
        sql.commit();
        changes = 0;
        inTransaction = true;
        send(0);
    }

    void commitTransaction() throws IOException, SQLException
    {
        sql.commit();
        inTransaction = false;
        send(0);
    }

    void rollbackTransaction() throws IOException, SQLException
    {
        sql.rollback();
        inTransaction = false;
        send(0);
    }

    /**
     * Sets the number of changes after which the session commits outside a transaction, and
     * answers the number set before.
     */
    void setAutoCommit() throws IOException
    {
        int previous = autoCommit;
        autoCommit = readUnit().readInt();
        send(previous);
    }

    /**
     * Answers a failed request with its status and keeps the error for connectionErrorFunction.
     */
    void fail(int code, String message) throws IOException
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
    void sendList(String[] names) throws IOException
    {
        send(0, names.length);
        send((Object[]) names);
    }

    /**
     * Sends each value as a unit of its own: an int, a string, or an object laid out by its own
     * write for the client's release.
     */
    void send(Object... values) throws IOException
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
    ByteArrayReader readUnit() throws IOException
    {
        return new ByteArrayReader(readUnitBytes());
    }

    byte[] readUnitBytes() throws IOException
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
        return unit.toByteArray();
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
