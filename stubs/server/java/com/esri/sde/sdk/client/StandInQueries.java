// Stands in for the spatial data server's further stream requests: query by id
// and by a query info, extents and statistics, buffered writes, server row ids, row-id narrowing
// and version streams; it is not that server: it answers from the stand-in's H2 rows.
package com.esri.sde.sdk.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The handlers of the stand-in server for the stream requests that StandInSession leaves: each
 * selects the rows a query gives with the session's own query (StandInSession.select), so the
 * stream's spatial filters, state and row-id narrowing apply as they do to fetched rows.
 */
class StandInQueries
{
    /**
     * The number of row ids RESERVE_ROW_IDS hands out at a time.
     */
    static final int ID_BLOCK = 16;

    /**
     * Per table, the next row id the server hands out for its server-maintained row id column.
     */
    private static final Map<StandInCatalogue.Table, int[]> NEXT_IDS = new WeakHashMap<>();

    /**
     * The version each version stream works in (SET_VERSION_TABLE).
     */
    private static final Map<StandInSession.Stream, String> VERSIONS = new WeakHashMap<>();

    private final StandInSession session;

    StandInQueries(StandInSession session)
    {
        this.session = session;
    }

    static void serve(StandInSession session, SeRequest codes)
    {
        StandInQueries queries = new StandInQueries(session);
        Map<Integer, StandInSession.Handler> handlers = session.handlers;
        handlers.put(codes.QUERY_WITH_INFO, session::query);
        handlers.put(codes.QUERY_BY_ID, queries::queryById);
        handlers.put(codes.CALC_EXTENT, queries::extent);
        handlers.put(codes.CALC_LAYER_STATS, queries::layerStats);
        handlers.put(codes.CALC_TABLE_STATS, queries::tableStats);
        handlers.put(codes.FLUSH, queries::flush);
        handlers.put(codes.UPDATE_TABLE_ROW, queries::updateTableRow);
        handlers.put(codes.RESERVE_ROW_IDS, queries::reserveIds);
        handlers.put(codes.RELEASE_ROW_IDS, queries::releaseIds);
        handlers.put(codes.REGISTER_ROW_IDS, () -> queries.narrowTo(false));
        handlers.put(codes.SELECT_ROW_ID, () -> queries.narrowTo(true));
        handlers.put(codes.SET_VERSION_TABLE, queries::setVersion);
        handlers.put(codes.EXECUTE_VERSION, queries::executeVersion);
    }

    // ---- parameters and row ids, for StandInSession ----

    /**
     * The parameter values of an execute, where the stream has a parameter count: the count, then
     * per value its type (2 integer, 4 double, 5 string, 1 none) and the value, each a unit.
     */
    static void readParameters(StandInSession session, StandInSession.Stream stream) throws IOException
    {
        List<Object> values = new ArrayList<>();
        int count = stream.parameterCount == 0 ? 0 : session.readUnit().readInt();
        for (int i = 0; i < count; i++)
        {
            int type = session.readUnit().readInt();
            values.add(type == 2 ? (Object) session.readUnit().readInt() : type == 4 ? (Object) session.readUnit()
                .readDouble() : type == 5 ? session.readUnit().readString() : null);
        }
        stream.parameters = values;
    }

    /**
     * A row's values followed by the parameter values of the where clause.
     */
    static Object[] bound(Object[] values, List<Object> parameters)
    {
        List<Object> all = new ArrayList<>(Arrays.asList(values));
        all.addAll(parameters);
        return all.toArray();
    }

    /**
     * Adds to the condition of the rows a query sees the row ids the stream narrows its table to,
     * as parameters after those given.
     */
    static String narrow(StandInSession session, StandInSession.Stream stream, String visible, List<Object> values)
        throws StandInSession.Refused
    {
        if (!stream.rowIds.containsKey(stream.table))
            return visible;
        String column = rowIdColumn(session, stream.table);
        values.addAll(stream.rowIds.get(stream.table));
        String in = "\"" + stream.table.name + "\".\"" + column + "\" IN (?"
            + ", ?".repeat(stream.rowIds.get(stream.table).size() - 1) + ")";
        return visible.isEmpty() ? in : visible + " AND " + in;
    }

    /**
     * The registered row id column of a table: SE_NO_ROWID_COLUMN where there is none.
     */
    static String rowIdColumn(StandInSession session, StandInCatalogue.Table table) throws StandInSession.Refused
    {
        String column;
        synchronized (session.server.catalogue)
        {
            column = StandInRegistry.rowIdColumn(session, table);
        }
        if (column.isEmpty())
            throw new StandInSession.Refused(SeError.SE_NO_ROWID_COLUMN, table.name);
        return column;
    }

    /**
     * The kind of row id a column carries: 1 for the table's registered row id column where the
     * server maintains it (SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_SDE), else 0.
     */
    static int rowIdType(StandInSession session, StandInCatalogue.Table table, StandInCatalogue.Column column)
    {
        if (table == null)
            return 0;
        synchronized (session.server.catalogue)
        {
            StandInRegistry.Registration registration = new StandInRegistry(session).registration(table);
            return (registration.flags & 3) == 3 && registration.rowIdColumn.equals(column.name) ? 1 : 0;
        }
    }

    /**
     * A column definition as SeColumnDefinition.read reads it, with the kind of row id it carries.
     */
    static void writeColumn(StandInSession session, StandInSession.Stream stream, StandInCatalogue.Column column)
        throws IOException
    {
        GrowableWriter reply = session.reply;
        reply.writeString(column.name);
        reply.writeInt(column.type);
        reply.writeInt(column.size);
        reply.writeInt(column.scale);
        reply.writeInt(column.allowsNulls ? 1 : 0);
        reply.writeInt(rowIdType(session, stream.table, column));
    }

    /**
     * The key of an insert's server row ids (RESERVE_ROW_IDS): the table's registration id where
     * the insert sets the server-maintained row id column, else 0.
     */
    static int rowIdKey(StandInSession session, StandInSession.Stream stream)
    {
        for (StandInCatalogue.Column column : stream.columns)
            if (rowIdType(session, stream.table, column) == 1)
                return stream.table.registrationId;
        return 0;
    }

    // ---- queries ----

    /**
     * The select list of a stream's columns.
     */
    static String selectList(StandInSession.Stream stream)
    {
        StringBuilder select = new StringBuilder();
        for (StandInCatalogue.Column column : stream.columns)
            select.append(select.length() == 0 ? "\"" : ", \"").append(column.name).append('"');
        return select.toString();
    }

    /**
     * Stream id, table, row id, column count and names: the status, the columns (as
     * StandInSession.sendColumns) and the row as sendRow sends it, which stays current for
     * FETCH_COLUMN. The row is the one of the id in the table's registered row id column, among
     * those the stream's filters and state give; SE_ROW_NOEXIST where there is none.
     */
    void queryById() throws IOException, SQLException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        String table = session.readUnit().readString();
        int id = session.readUnit().readInt();
        String[] names = session.readNames(session.readUnit().readInt());
        session.prepare(stream, table, names, 1);
        stream.query = selectList(stream);
        stream.where = "\"" + rowIdColumn(session, stream.table) + "\" = ?";
        stream.parameters = List.of(id);
        session.select(stream);
        while (stream.rows.next())
        {
            int[] masks = StandInSession.masks(stream);
            if (masks == null)
                continue;
            session.send(0);
            session.sendColumns(stream);
            session.sendRow(stream, stream.masks ? masks : new int[0]);
            return;
        }
        stream.close();
        throw new StandInSession.Refused(SeError.SE_ROW_NOEXIST, "row " + id);
    }

    /**
     * Runs the query of a query info on a stream of its own that takes the filters, state and
     * row-id narrowing of the given stream, with the extra columns after the query info's
     * (where it does not name them). The rows are those that meet the filters.
     */
    StandInSession.Stream rows(StandInSession.Stream stream, SeQueryInfo info, String... extra)
        throws SQLException, StandInSession.Refused
    {
        StandInSession.Stream query = new StandInSession.Stream();
        query.filters = stream.filters;
        query.state = stream.state;
        query.diffState = stream.diffState;
        query.diffType = stream.diffType;
        query.rowIds = stream.rowIds;
        List<String> names = new ArrayList<>();
        for (String name : info.getColumns())
            names.add(name.trim().toUpperCase());
        for (String name : extra)
            if (!names.contains(name))
                names.add(name);
        String[] tables = info.getConstruct().getTables();
        session.prepare(query, tables.length == 1 ? tables[0] : "", names.toArray(new String[0]), 4);
        query.query = selectList(query);
        query.where = info.getConstruct().getWhere();
        session.select(query);
        return query;
    }

    /**
     * The stream id and query info of a request.
     */
    SeQueryInfo readInfo() throws IOException
    {
        SeQueryInfo info = new SeQueryInfo();
        session.readUnit().readObject(info, session.version);
        return info;
    }

    /**
     * The index of the first shape column of a query: SE_LAYER_NOEXIST where it has none.
     */
    static int shapeColumn(StandInSession.Stream query) throws StandInSession.Refused
    {
        for (int i = 0; i < query.columns.length; i++)
            if (query.layers[i] != null)
                return i;
        throw new StandInSession.Refused(SeError.SE_LAYER_NOEXIST, "no shape column in the query");
    }

    /**
     * The shape of a shape column of the current row, or null where the row has none.
     */
    static SeShape shape(StandInSession.Stream query, int column) throws SQLException, StandInSession.Refused
    {
        byte[] bytes = query.rows.getBytes(column + 1);
        if (bytes == null)
            return null;
        try
        {
            SeShape shape = new SeShape(query.layers[column].coordRef);
            shape.readFrom(new ByteArrayReader(bytes));
            shape.decode(false);
            return shape;
        }
        catch (SeException | IOException e)
        {
            throw new StandInSession.Refused(SeError.SE_INVALID_SHAPE, e.getMessage());
        }
    }

    /**
     * Widens an envelope (minimum x, y, z, maximum x, y, z) by a shape's.
     */
    static void widen(double[] envelope, SeShape shape, boolean first) throws SeException
    {
        SeExtent extent = shape.getExtent();
        double[] z = shape.is3D() ? shape.getZRange() : new double[2];
        double[] mins = { extent.getMinX(), extent.getMinY(), z[0] };
        double[] maxs = { extent.getMaxX(), extent.getMaxY(), z[1] };
        for (int i = 0; i < 3; i++)
        {
            envelope[i] = first ? mins[i] : Math.min(envelope[i], mins[i]);
            envelope[i + 3] = first ? maxs[i] : Math.max(envelope[i + 3], maxs[i]);
        }
    }

    /**
     * Stream id and query info: the envelope of the shapes (of its first shape column) of the rows
     * the query gives, as six doubles: minimum x and y, maximum x and y, minimum and maximum z;
     * zeros where no row has a shape.
     */
    void extent() throws IOException, SQLException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        StandInSession.Stream query = rows(stream, readInfo());
        double[] envelope = new double[6];
        boolean first = true;
        try
        {
            int column = shapeColumn(query);
            while (query.rows.next())
            {
                SeShape shape = StandInSession.masks(query) == null ? null : shape(query, column);
                if (shape == null || shape.isNil())
                    continue;
                widen(envelope, shape, first);
                first = false;
            }
        }
        catch (SeException e)
        {
            throw new StandInSession.Refused(SeError.SE_INVALID_SHAPE, e.getMessage());
        }
        finally
        {
            query.close();
        }
        session.send(0);
        for (int i : new int[] { 0, 1, 3, 4, 2, 5 })
        {
            session.reply.writeDouble(envelope[i]);
            session.reply.startPacket();
        }
    }

    /**
     * Stream id and query info: the statistics of the shapes (of its first shape column) of the
     * rows the query gives, laid out as SeLayer.SeLayerStats.read reads them: the layer id, the
     * count of each shape type (a row without a shape counts as nil) and of all rows, the
     * envelope, the layer's creation time (the stand-in keeps no time of change), the least and
     * greatest value of the table's registered row id column (0 where it has none), and the least,
     * greatest and mean point count, area and length of the shapes that are not nil.
     */
    void layerStats() throws IOException, SQLException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        SeQueryInfo info = readInfo();
        String idColumn;
        synchronized (session.server.catalogue)
        {
            String[] tables = info.getConstruct().getTables();
            idColumn = StandInRegistry.rowIdColumn(session, session.table(tables.length == 1 ? tables[0] : ""));
        }
        StandInSession.Stream query = idColumn.isEmpty() ? rows(stream, info) : rows(stream, info, idColumn);
        int column;
        int ids = Arrays.asList(query.columns).indexOf(query.table.column(idColumn));
        // nil, point, multipoint, line, multiline, simple line, multi simple line, area, multi area
        List<Integer> types = List.of(SeShape.TYPE_NIL, SeShape.TYPE_POINT, SeShape.TYPE_MULTI_POINT,
            SeShape.TYPE_LINE, SeShape.TYPE_MULTI_LINE, SeShape.TYPE_SIMPLE_LINE, SeShape.TYPE_MULTI_SIMPLE_LINE,
            SeShape.TYPE_POLYGON, SeShape.TYPE_MULTI_POLYGON);
        int[] counts = new int[types.size()];
        int total = 0;
        int shapes = 0;
        double[] envelope = new double[6];
        int[] fids = new int[2];
        // least, greatest and sum of the point counts, areas and lengths
        double[][] measures = new double[3][3];
        try
        {
            column = shapeColumn(query);
            while (query.rows.next())
            {
                if (StandInSession.masks(query) == null)
                    continue;
                if (ids >= 0)
                {
                    int id = query.rows.getInt(ids + 1);
                    fids[0] = total == 0 ? id : Math.min(fids[0], id);
                    fids[1] = total == 0 ? id : Math.max(fids[1], id);
                }
                total++;
                SeShape shape = shape(query, column);
                int type = shape == null ? SeShape.TYPE_NIL : shape.getType();
                counts[Math.max(types.indexOf(type), 0)]++;
                if (type == SeShape.TYPE_NIL)
                    continue;
                widen(envelope, shape, shapes == 0);
                double[] values = { shape.getNumOfPoints(), shape.getArea(), shape.getLength() };
                for (int i = 0; i < 3; i++)
                {
                    measures[i][0] = shapes == 0 ? values[i] : Math.min(measures[i][0], values[i]);
                    measures[i][1] = shapes == 0 ? values[i] : Math.max(measures[i][1], values[i]);
                    measures[i][2] += values[i];
                }
                shapes++;
            }
        }
        catch (SeException e)
        {
            throw new StandInSession.Refused(SeError.SE_INVALID_SHAPE, e.getMessage());
        }
        finally
        {
            query.close();
        }
        GrowableWriter reply = session.reply;
        session.send(0);
        reply.writeInt(query.layers[column].id);
        for (int count : counts)
            reply.writeInt(count);
        reply.writeInt(total);
        reply.writeObject(new SeExtent(envelope[0], envelope[1], envelope[3], envelope[4]), session.version);
        reply.writeInt(query.layers[column].created);
        reply.writeInt(fids[0]);
        reply.writeInt(fids[1]);
        reply.writeInt((int) measures[0][0]);
        reply.writeInt((int) measures[0][1]);
        for (int i = 1; i < 3; i++)
        {
            reply.writeDouble(measures[i][0]);
            reply.writeDouble(measures[i][1]);
        }
        for (int i = 0; i < 3; i++)
            reply.writeDouble(shapes == 0 ? 0 : measures[i][2] / shapes);
        reply.startPacket();
    }

    /**
     * Stream id, column, statistics flags (SeTable.SeTableStats.SE_*_STATS), query info and the
     * most distinct values to send (0: all): over the values of the column in the rows the query
     * gives, in flag order the least, mean, greatest, standard deviation (of a sample) and count
     * of the values (of the rows, for the count alone of no column), then the distinct values in
     * ascending order, each after its frequency: their count, their type (2 integer, 5 string,
     * 4 double, 7 date), for strings the length of the longest, then the values. More distinct
     * values than asked for are answered SE_TOO_MANY_DISTINCTS with the first ones.
     */
    void tableStats() throws IOException, SQLException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        String name = session.readUnit().readString().trim().toUpperCase();
        int flags = session.readUnit().readInt();
        SeQueryInfo info = readInfo();
        int most = session.readUnit().readInt();
        StandInSession.Stream query = name.isEmpty() ? rows(stream, info) : rows(stream, info, name);
        int column = Arrays.asList(query.columns).indexOf(query.table.column(name));
        int type = column < 0 ? 0 : query.columns[column].type;
        boolean numeric = type == 1 || type == 2 || type == 3 || type == 4 || type == 11;
        int distinctType = type == 1 || type == 2 ? 2 : type == 3 || type == 4 ? 4 : type == 5 || type == 12
            || type == 14 ? 5 : type == 7 ? 7 : 0;
        int rowCount = 0;
        int valueCount = 0;
        List<Double> numbers = new ArrayList<>();
        TreeMap<Object, Integer> distinct = new TreeMap<>();
        try
        {
            if ((flags & 0xF) != 0 && !numeric)
                throw new StandInSession.Refused(SeError.SE_INVALID_COLUMN_TYPE, name);
            if ((flags & 0x20) != 0 && distinctType == 0)
                throw new StandInSession.Refused(SeError.SE_INVALID_DISTINCT_TYPE, name);
            while (query.rows.next())
            {
                if (StandInSession.masks(query) == null)
                    continue;
                rowCount++;
                Object value = column < 0 ? null : type == 7 ? query.rows.getTimestamp(column + 1)
                    : query.rows.getObject(column + 1);
                if (value == null)
                    continue;
                valueCount++;
                if (numeric)
                    numbers.add(((Number) value).doubleValue());
                Object key = distinctType == 2 ? (Object) ((Number) value).intValue() : distinctType == 4
                    ? (Object) ((Number) value).doubleValue() : distinctType == 5 ? (Object) value.toString() : value;
                if (distinctType != 0)
                    distinct.merge(key, 1, Integer::sum);
            }
        }
        finally
        {
            query.close();
        }
        double[] summary = new double[4];
        if (!numbers.isEmpty())
        {
            double sum = 0;
            summary[0] = summary[2] = numbers.get(0);
            for (double number : numbers)
            {
                summary[0] = Math.min(summary[0], number);
                summary[2] = Math.max(summary[2], number);
                sum += number;
            }
            summary[1] = sum / numbers.size();
            double squares = 0;
            for (double number : numbers)
                squares += (number - summary[1]) * (number - summary[1]);
            summary[3] = numbers.size() < 2 ? 0 : Math.sqrt(squares / (numbers.size() - 1));
        }
        List<Map.Entry<Object, Integer>> entries = new ArrayList<>(distinct.entrySet());
        boolean tooMany = most > 0 && entries.size() > most;
        if (tooMany)
            entries = entries.subList(0, most);
        session.send(tooMany ? SeError.SE_TOO_MANY_DISTINCTS : 0);
        for (int i = 0; i < 4; i++)
            if ((flags & (1 << i)) != 0)
            {
                session.reply.writeDouble(summary[i]);
                session.reply.startPacket();
            }
        if ((flags & 0x10) != 0)
            session.send(column < 0 ? rowCount : valueCount);
        if ((flags & 0x20) == 0)
            return;
        session.send(entries.size(), distinctType);
        if (entries.isEmpty())
            return;
        if (distinctType == 5)
        {
            int longest = 0;
            for (Map.Entry<Object, Integer> entry : entries)
                longest = Math.max(longest, entry.getKey().toString().length());
            session.send(longest);
        }
        for (Map.Entry<Object, Integer> entry : entries)
        {
            session.send(entry.getValue());
            Object key = entry.getKey();
            if (distinctType == 4)
            {
                session.reply.writeDouble((Double) key);
                session.reply.startPacket();
            }
            else
                session.send(distinctType == 7 ? new SeDate((Timestamp) key) : key);
        }
    }

    // ---- buffered writes ----

    /**
     * Stream id: the status, then (the client sends it on that status) the buffered rows as
     * updateBuffered reads them; then the status of the whole.
     */
    void flush() throws IOException, SQLException, StandInSession.Refused
    {
        int id = session.readUnit().readInt();
        if (!session.streams.containsKey(id))
            session.send(SeError.SE_INVALID_STREAM);  // the client reads a second status, the refusal's
        StandInSession.Stream stream = session.stream(id);
        session.send(0);
        session.reply.flushTo(session.out);
        updateBuffered(stream);
        session.send(0);
    }

    /**
     * Stream id: the status, then the buffered rows as updateBuffered reads them, which the client
     * sends when its buffer is full or a row does not fit in it; it reads no status after them.
     */
    void updateTableRow() throws IOException, SQLException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        session.send(0);
        session.reply.flushTo(session.out);
        updateBuffered(stream);
    }

    /**
     * The block of buffered rows as RowBuffer.writeHeader sends it: type, length, row count, current
     * column, complete flag, out-of-band flag, and the rows' bytes, each row as bufferedRow reads
     * it. A row out of band comes after the header instead, as insertRow reads it. The update the
     * stream prepared takes each row, as UPDATE_ROW would.
     */
    void updateBuffered(StandInSession.Stream stream) throws IOException, SQLException, StandInSession.Refused
    {
        int type = session.readUnit().readInt();
        List<Object[]> rows = new ArrayList<>();
        if (type == 0)
        {
            int length = session.readUnit().readInt();
            int count = session.readUnit().readInt();
            session.readUnit();  // the current column
            session.readUnit();  // the complete flag
            if (session.readUnit().readInt() != 0)
                rows.add(session.readRow(stream));
            else if (length > 0)
            {
                byte[] bytes = session.readUnitBytes();
                ByteArrayReader block = new ByteArrayReader(bytes);
                for (int i = 0; i < count; i++)
                    rows.add(bufferedRow(stream, block, bytes, length));
            }
        }
        for (Object[] row : rows)
            session.updateRows(stream, row);
    }

    /**
     * One row of a block of buffered rows, as RowBuffer.writeRow writes it: an indicator per
     * column (2 for a value), the values of the columns other than LOBs, then each LOB value with
     * its length, padded to the block's next four bytes. The LOBs of the last row that the block
     * had no room for follow it, as insertRow reads them.
     */
    Object[] bufferedRow(StandInSession.Stream stream, ByteArrayReader block, byte[] bytes, int length)
        throws IOException, StandInSession.Refused
    {
        Object[] values = new Object[stream.columns.length];
        boolean[] set = new boolean[values.length];
        List<Integer> lobs = new ArrayList<>();
        for (int i = 0; i < values.length; i++)
            set[i] = block.readInt() == 2;
        for (int i = 0; i < values.length; i++)
        {
            if (!set[i])
                continue;
            switch (stream.columns[i].type)
            {
                case 1:
                    values[i] = block.readShort();
                    break;
                case 2:
                    values[i] = block.readInt();
                    break;
                case 3:
                    values[i] = block.readFloat();
                    break;
                case 4:
                    values[i] = block.readDouble();
                    break;
                case 5:
                    block.readInt();
                    values[i] = block.readString();
                    break;
                case 6:
                case 13:
                case 15:
                    lobs.add(i);
                    break;
                case 7:
                    SeDate date = new SeDate();
                    block.readObject(date, session.version);
                    values[i] = new Timestamp(date.toCalendar().getTimeInMillis());
                    break;
                case 8:
                    try
                    {
                        SeShape shape = new SeShape(stream.layers[i].coordRef);
                        block.readObject(shape, session.version);
                        GrowableWriter record = new GrowableWriter(256);
                        record.writeObject(shape, session.version);
                        values[i] = record.toByteArray();
                    }
                    catch (SeException e)
                    {
                        throw new StandInSession.Refused(SeError.SE_INVALID_SHAPE, e.getMessage());
                    }
                    break;
                case 10:
                    values[i] = new String(block.readBytes(), StandardCharsets.UTF_8);
                    break;
                case 11:
                    values[i] = block.readLong();
                    break;
                case 12:
                    values[i] = block.readFixedText().trim();
                    break;
                case 14:
                    values[i] = block.readString();
                    break;
                default:
                    throw new StandInSession.Refused(SeError.SE_INVALID_COLUMN_TYPE,
                        "column type " + stream.columns[i].type + " in a buffered row");
            }
        }
        for (int i : lobs)
        {
            int position = bytes.length - block.available();
            byte[] lob;
            if (position + 4 > length)
                lob = session.readLob();
            else
            {
                int size = block.readInt();
                lob = Arrays.copyOfRange(bytes, position + 4, position + 4 + size);
                block.seek(size + (4 - (position + size) % 4) % 4);
            }
            values[i] = StandInSession.lobValue(stream.columns[i].type, lob);
        }
        return values;
    }

    // ---- server row ids ----

    /**
     * Row id key (a table's registration id, from PREPARE_INSERT): the status, the first id of a
     * block of ID_BLOCK ids of the table's server-maintained row id column, and the count. A
     * block starts past every id handed out and every id the column holds, and at the
     * registration's minimum id at least.
     */
    void reserveIds() throws IOException, SQLException, StandInSession.Refused
    {
        int key = session.readUnit().readInt();
        int first;
        synchronized (session.server.catalogue)
        {
            StandInCatalogue.Table table = keyed(key);
            StandInRegistry.Registration registration = new StandInRegistry(session).registration(table);
            int[] next = NEXT_IDS.computeIfAbsent(table, t -> new int[1]);
            try (Statement statement = session.sql.createStatement();
                ResultSet max = statement.executeQuery("SELECT MAX(\"" + registration.rowIdColumn + "\") FROM \""
                    + table.name + "\""))
            {
                max.next();
                first = Math.max(Math.max(next[0], max.getInt(1) + 1), registration.minimumId);
            }
            next[0] = first + ID_BLOCK;
        }
        session.send(0, first, ID_BLOCK);
    }

    /**
     * Row id key, the count of ids unused and the first of them: where they end the last block
     * handed out, the next block starts at them again.
     */
    void releaseIds() throws IOException, StandInSession.Refused
    {
        int key = session.readUnit().readInt();
        int remaining = session.readUnit().readInt();
        int first = session.readUnit().readInt();
        synchronized (session.server.catalogue)
        {
            int[] next = NEXT_IDS.get(keyed(key));
            if (next != null && next[0] == first + remaining)
                next[0] = first;
        }
        session.send(0);
    }

    /**
     * The table of a row id key: SE_INVALID_REGISTRATION_ID where no table has it.
     */
    StandInCatalogue.Table keyed(int key) throws StandInSession.Refused
    {
        for (StandInCatalogue.Table table : session.server.catalogue.tables.values())
            if (table.registrationId == key)
                return table;
        throw new StandInSession.Refused(SeError.SE_INVALID_REGISTRATION_ID, "row id key " + key);
    }

    // ---- row-id narrowing ----

    /**
     * Stream id, table, then the row ids (REGISTER_ROW_IDS: a count and a unit of ids) or one
     * row id (SELECT_ROW_ID): the stream's later queries of the table give only the rows of the
     * ids in its registered row id column. Registered ids add to those the stream has for the
     * table; a selected id replaces them. SE_NO_ROWID_COLUMN where the table has no such column.
     */
    void narrowTo(boolean select) throws IOException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        String name = session.readUnit().readString();
        List<Integer> ids = new ArrayList<>();
        int count = select ? 1 : session.readUnit().readInt();
        ByteArrayReader unit = session.readUnit();
        for (int i = 0; i < count; i++)
            ids.add(unit.readInt());
        StandInCatalogue.Table table;
        synchronized (session.server.catalogue)
        {
            table = session.table(name);
        }
        rowIdColumn(session, table);
        if (select)
            stream.rowIds.remove(table);
        stream.rowIds.computeIfAbsent(table, t -> new HashSet<>()).addAll(ids);
        session.send(0);
    }

    // ---- version streams ----

    /**
     * Stream id, version name (qualified or the user's), table: the stream works in the version,
     * whose current state execute (EXECUTE_VERSION) makes the state of the stream's rows of the
     * table, as SeStreamOp.setState would. SE_VERSION_NOEXIST or SE_TABLE_NOEXIST where either is
     * missing.
     */
    void setVersion() throws IOException, SQLException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        String version = session.readUnit().readString();
        String name = session.readUnit().readString();
        StandInVersions tree = StandInVersions.of(session.server);
        synchronized (tree)
        {
            tree.named(session, version, false);
        }
        synchronized (session.server.catalogue)
        {
            stream.table = session.table(name);
        }
        stream.close();
        synchronized (VERSIONS)
        {
            VERSIONS.put(stream, version);
        }
        stream.type = 12;
        stream.firstUpdate = true;
        session.send(0);
    }

    /**
     * Stream id, the parameter count (on the first execute only) and values: the stream's state
     * becomes the version's current state; SE_VERSION_NOEXIST where the version is gone.
     */
    void executeVersion() throws IOException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        if (stream.firstUpdate)
            stream.parameterCount = session.readUnit().readInt();
        stream.firstUpdate = false;
        readParameters(session, stream);
        if (stream.type != 12)
            throw new StandInSession.Refused(SeError.SE_INVALID_STREAM_TYPE, "");
        StandInVersions tree = StandInVersions.of(session.server);
        String version;
        synchronized (VERSIONS)
        {
            version = VERSIONS.get(stream);
        }
        synchronized (tree)
        {
            stream.state = tree.named(session, version, false).state;
        }
        stream.diffType = 0;
        session.send(0);
    }
}
