// Stands in for the spatial data server's table indexes, constraints, views, grants, locks, id blocks and statistics; it is not that server: it keeps them
// for real for the stand-in's sessions.
package com.esri.sde.sdk.client;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The handlers of the stand-in server for table indexes, constraints, views, grants, locks, id blocks and statistics.
 * Indexes and views are H2's own; the grants, locks, id blocks and multiversion views of each table are kept here, per
 * server, under the catalogue's lock. A table that is dropped leaves the maps, which hold it weakly.
 */
class StandInTables
{
    /**
     * What the server keeps of a table beyond the catalogue.
     */
    static final class Extra
    {
        /**
         * The privileges granted, by upper-case user name.
         */
        final Map<String, Integer> grants = new HashMap<>();

        /**
         * The table locks: each session's lock type.
         */
        final Map<StandInSession, Integer> locks = new LinkedHashMap<>();

        /**
         * The locked row ids, each with the session that holds it.
         */
        final Map<Integer, StandInSession> rowLocks = new TreeMap<>();

        /**
         * The next id never given out, and the returned blocks (first id to count) given out again first.
         */
        int nextId = 1;
        final TreeMap<Integer, Integer> returned = new TreeMap<>();
        String view;
    }

    /**
     * Frees every table, row and layer lock of the session; no arguments.
     */
    void freeAllLocks() throws IOException
    {
        synchronized (catalogue)
        {
            synchronized (EXTRAS)
            {
                for (Extra extra : EXTRAS.getOrDefault(session.server, Map.of()).values())
                {
                    extra.locks.remove(session);
                    extra.rowLocks.values().removeIf(holder -> holder == session);
                }
            }
            new StandInLayers(session).freeAllLocks();
        }
        session.send(0);
    }

    /**
     * The privileges of a table's owner: every bit a grant can carry.
     */
    static final int ALL_PRIVILEGES = Integer.MAX_VALUE;

    /**
     * The grants, table locks, row locks, id blocks and views of each table live only in this
     * in-memory map, one per server object and weakly keyed, so they are lost once that server
     * object or the table is no longer referenced. A real spatial data server keeps its grants and
     * locks in the database, where they outlast the process.
     */
    private static final Map<StandInServer, Map<StandInCatalogue.Table, Extra>> EXTRAS = new WeakHashMap<>();

    private final StandInSession session;
    private final StandInCatalogue catalogue;

    StandInTables(StandInSession session)
    {
        this.session = session;
        this.catalogue = session.server.catalogue;
    }

    static void serve(StandInSession session, SeRequest codes)
    {
        StandInTables tables = new StandInTables(session);
        session.handlers.put(codes.POPULATE_UUID, tables::populateUuid);
        session.handlers.put(codes.CREATE_INDEX, tables::createIndex);
        session.handlers.put(codes.CREATE_INDEXES, tables::createIndexes);
        session.handlers.put(codes.DESCRIBE_INDEXES, tables::describeIndexes);
        session.handlers.put(codes.DELETE_INDEX, tables::deleteIndex);
        session.handlers.put(codes.CREATE_VIEW, tables::createView);
        session.handlers.put(codes.CREATE_SIMPLE_VIEW, tables::createSimpleView);
        session.handlers.put(codes.DROP_SIMPLE_VIEW, tables::dropSimpleView);
        session.handlers.put(codes.GRANT_ACCESS, () -> tables.grant(true));
        session.handlers.put(codes.REVOKE_ACCESS, () -> tables.grant(false));
        session.handlers.put(codes.GET_PERMISSIONS, tables::getPermissions);
        session.handlers.put(codes.LOCK_TABLE, tables::lockTable);
        session.handlers.put(codes.FREE_LOCK, tables::freeLock);
        session.handlers.put(codes.GET_TABLE_LOCKS, tables::getTableLocks);
        session.handlers.put(codes.ADD_ROW_LOCKS, () -> tables.rowLocks(true));
        session.handlers.put(codes.REMOVE_ROW_LOCKS, () -> tables.rowLocks(false));
        session.handlers.put(codes.GET_LOCKED_ROWS, () -> tables.getLockedRows(false));
        session.handlers.put(codes.GET_LOCKED_ROWS_BY_USER, () -> tables.getLockedRows(true));
        session.handlers.put(codes.GET_IDS, tables::getIds);
        session.handlers.put(codes.RETURN_IDS, tables::returnIds);
        session.handlers.put(codes.UPDATE_DBMS_STATS, tables::updateDbmsStats);
        session.handlers.put(codes.FREE_ALL_LOCKS, tables::freeAllLocks);
    }

    /**
     * The extra state of a table; the caller holds the catalogue's lock.
     */
    Extra extra(StandInCatalogue.Table table)
    {
        synchronized (EXTRAS)
        {
            return EXTRAS.computeIfAbsent(session.server, server -> new WeakHashMap<>())
                .computeIfAbsent(table, t -> new Extra());
        }
    }

    /**
     * The catalogue column of a name, or a refusal.
     */
    static StandInCatalogue.Column column(StandInCatalogue.Table table, String name) throws StandInSession.Refused
    {
        StandInCatalogue.Column column = table.column(name.trim().toUpperCase());
        if (column == null)
            throw new StandInSession.Refused(SeError.SE_ATTR_NOEXIST, name);
        return column;
    }

    /**
     * A name H2 is given (an index or view), upper-cased, or a refusal.
     */
    static String name(String name) throws StandInSession.Refused
    {
        String checked = StandInCatalogue.identifier(name.trim(), 160);
        if (checked == null)
            throw new StandInSession.Refused(SeError.SE_INVALID_IDENTIFIER, name);
        return checked;
    }

    /**
     * Gives each row without a value in the UUID column (type 12) a new UUID in braces.
     */
    void populateUuid() throws IOException, SQLException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        String columnName = session.readUnit().readString();
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            StandInCatalogue.Column column = column(table, columnName);
            if (column.type != 12)
                throw new StandInSession.Refused(SeError.SE_INVALID_COLUMN_TYPE, column.name);
            session.execute("UPDATE \"" + table.name + "\" SET \"" + column.name + "\" = '{' || UPPER(CAST(RANDOM_UUID() AS VARCHAR)) || '}' WHERE \""
                + column.name + "\" IS NULL");
            session.autoCommit();
        }
        session.send(0);
    }

    /**
     * Table, index, unique, long key, the column names (separated by commas), keyword.
     */
    void createIndex() throws IOException, SQLException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        String index = session.readUnit().readString();
        boolean unique = session.readUnit().readInt() != 0;
        session.readUnit();  // long key: H2 indexes have no such property
        String[] columns = session.readUnit().readString().split(",");
        keyword(session.readUnit().readString());
        synchronized (catalogue)
        {
            createIndex(session.table(name), index, unique, columns, new boolean[0]);
        }
        session.send(0);
    }

    /**
     * Table, count, the index definitions, keyword.
     */
    void createIndexes() throws IOException, SQLException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        session.readUnit();  // the count, which the objects' unit carries again
        ByteArrayReader unit = session.readUnit();
        SeTable.SeTableIndexDefs[] indexes = new SeTable.SeTableIndexDefs[unit.readInt()];
        for (int i = 0; i < indexes.length; i++)
            unit.readObject(indexes[i] = new SeTable.SeTableIndexDefs(null), session.version);
        keyword(session.readUnit().readString());
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            for (SeTable.SeTableIndexDefs index : indexes)
                createIndex(table, index.getIndexName(), index.getUnique(), index.getColumnNames(), index.getAscending());
        }
        session.send(0);
    }

    void keyword(String keyword) throws StandInSession.Refused
    {
        synchronized (catalogue)
        {
            if (!catalogue.dbtune.containsKey(keyword.toUpperCase()))
                throw new StandInSession.Refused(SeError.SE_INVALID_PARAM_VALUE, "no keyword " + keyword);
        }
    }

    /**
     * Creates the H2 index; a column sorts ascending unless its flag says otherwise.
     */
    void createIndex(StandInCatalogue.Table table, String index, boolean unique, String[] columns, boolean[] ascending)
        throws SQLException, StandInSession.Refused
    {
        String checked = name(index);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < columns.length; i++)
            list.append(i == 0 ? "" : ", ").append('"').append(column(table, columns[i]).name)
                .append(i < ascending.length && !ascending[i] ? "\" DESC" : "\"");
        if (indexTable(checked) != null)
            throw new StandInSession.Refused(SeError.SE_INDEX_EXISTS, checked);
        session.execute("CREATE " + (unique ? "UNIQUE " : "") + "INDEX \"" + checked + "\" ON \"" + table.name + "\" (" + list + ")");
    }

    /**
     * The table of an H2 index, or null.
     */
    String indexTable(String index) throws SQLException
    {
        try (PreparedStatement query = session.sql.prepareStatement(
            "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = ?"))
        {
            query.setString(1, index);
            ResultSet rows = query.executeQuery();
            return rows.next() ? rows.getString(1) : null;
        }
    }

    /**
     * Status, then one unit with the count and each index of the table as H2 keeps it.
     */
    void describeIndexes() throws IOException, SQLException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        Map<String, List<Object[]>> indexes = new LinkedHashMap<>();
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            try (PreparedStatement query = session.sql.prepareStatement("SELECT C.INDEX_NAME, C.COLUMN_NAME, "
                + "C.ORDERING_SPECIFICATION, C.IS_UNIQUE FROM INFORMATION_SCHEMA.INDEX_COLUMNS C WHERE C.TABLE_NAME = ? "
                + "ORDER BY C.INDEX_NAME, C.ORDINAL_POSITION"))
            {
                query.setString(1, table.name);
                ResultSet rows = query.executeQuery();
                while (rows.next())
                    indexes.computeIfAbsent(rows.getString(1), index -> new ArrayList<>()).add(new Object[] {
                        rows.getString(2), !"DESC".equals(rows.getString(3)), rows.getBoolean(4) });
            }
        }
        session.send(0);
        session.reply.writeInt(indexes.size());
        for (Map.Entry<String, List<Object[]>> index : indexes.entrySet())
        {
            List<Object[]> columns = index.getValue();
            SeTable.SeTableIndexDefs definition = new SeTable.SeTableIndexDefs(null);
            String[] names = new String[columns.size()];
            boolean[] ascending = new boolean[names.length];
            for (int i = 0; i < names.length; i++)
            {
                names[i] = (String) columns.get(i)[0];
                ascending[i] = (Boolean) columns.get(i)[1];
            }
            try
            {
                definition.setIndexName(index.getKey());
                definition.setColumnNames(names);
                definition.setAscending(ascending);
            }
            catch (SeException e)
            {
                throw new IOException(e);
            }
            definition.setNumColumns((short) names.length);
            definition.setUnique((Boolean) columns.get(0)[2]);
            session.reply.writeObject(definition, session.version);
        }
        session.reply.startPacket();
    }

    void deleteIndex() throws IOException, SQLException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        String index = name(session.readUnit().readString());
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            if (!table.name.equals(indexTable(index)))
                throw new StandInSession.Refused(SeError.SE_INDEX_NOEXIST, index);
            session.execute("DROP INDEX \"" + index + "\"");
        }
        session.send(0);
    }

    /**
     * View, column count, table count, the columns (column or table.column), the tables, the SQL construct
     * whose where clause selects the rows. The view enters the catalogue as a table of the session's user with
     * the columns it shows.
     */
    void createView() throws IOException, SQLException, StandInSession.Refused
    {
        String view = session.readUnit().readString();
        int columnCount = session.readUnit().readInt();
        int tableCount = session.readUnit().readInt();
        String[] columns = session.readNames(columnCount);
        String[] tables = session.readNames(tableCount);
        SeSqlConstruct construct = new SeSqlConstruct("");
        session.readUnit().readObject(construct, session.version);
        synchronized (catalogue)
        {
            String checked = StandInSession.tableName(view);
            if (catalogue.tables.containsKey(checked))
                throw new StandInSession.Refused(SeError.SE_VIEW_EXISTS, checked);
            List<StandInCatalogue.Table> sources = new ArrayList<>();
            StringBuilder from = new StringBuilder();
            for (String table : tables)
            {
                sources.add(session.table(table));
                from.append(from.length() == 0 ? "\"" : ", \"").append(sources.get(sources.size() - 1).name).append('"');
            }
            StringBuilder select = new StringBuilder();
            List<StandInCatalogue.Column> shown = new ArrayList<>();
            for (String column : columns)
            {
                int dot = column.lastIndexOf('.');
                StandInCatalogue.Table source = dot < 0 ? null : session.table(column.substring(0, dot));
                StandInCatalogue.Column found = null;
                for (StandInCatalogue.Table table : sources)
                    if (found == null && (source == null || source == table))
                        found = table.column(column.substring(dot + 1).trim().toUpperCase());
                if (found == null)
                    throw new StandInSession.Refused(SeError.SE_ATTR_NOEXIST, column);
                select.append(select.length() == 0 ? "" : ", ")
                    .append(source == null ? "\"" : "\"" + source.name + "\".\"").append(found.name).append('"');
                shown.add(new StandInCatalogue.Column(found.name, found.type, found.size, found.scale,
                    found.allowsNulls));
            }
            String where = construct.getWhere();
            session.execute("CREATE VIEW \"" + checked + "\" AS SELECT " + select + " FROM " + from
                + (where == null || where.isBlank() ? "" : " WHERE " + where));
            catalogue.add(session.user.toUpperCase(), checked, "DEFAULTS").columns.addAll(shown);
        }
        session.send(0);
    }

    /**
     * Table, view: the table's multiversion view, over all its columns; a table has at most one.
     */
    void createSimpleView() throws IOException, SQLException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        String view = session.readUnit().readString();
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            String checked = StandInSession.tableName(view);
            Extra extra = extra(table);
            if (extra.view != null || catalogue.tables.containsKey(checked))
                throw new StandInSession.Refused(SeError.SE_VIEW_EXISTS, checked);
            session.execute("CREATE VIEW \"" + checked + "\" AS SELECT * FROM \"" + table.name + "\"");
            extra.view = checked;
        }
        session.send(0);
    }

    void dropSimpleView() throws IOException, SQLException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        synchronized (catalogue)
        {
            Extra extra = extra(session.table(name));
            if (extra.view == null)
                throw new StandInSession.Refused(SeError.SE_VIEW_NOEXIST, name);
            session.execute("DROP VIEW \"" + extra.view + "\"");
            extra.view = null;
        }
        session.send(0);
    }

    /**
     * Grants (adds) or revokes (removes) privileges of a user; only the table's owner may.
     */
    void grant(boolean grant) throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        int privileges = session.readUnit().readInt();
        if (grant)
            session.readUnit();  // auto grant: the user may not pass the privileges on
        String user = session.readUnit().readString().trim().toUpperCase();
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = owned(name);
            Map<String, Integer> grants = extra(table).grants;
            int held = grants.getOrDefault(user, 0);
            grants.put(user, grant ? held | privileges : held & ~privileges);
        }
        session.send(0);
    }

    /**
     * The table of a name if the session's user owns it, or a refusal.
     */
    StandInCatalogue.Table owned(String name) throws StandInSession.Refused
    {
        StandInCatalogue.Table table = session.table(name);
        if (!table.owner.equalsIgnoreCase(session.user))
            throw new StandInSession.Refused(SeError.SE_NOT_TABLE_OWNER, table.name);
        return table;
    }

    /**
     * The owner holds every privilege; another user those granted to it.
     */
    void getPermissions() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        int privileges;
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            privileges = table.owner.equalsIgnoreCase(session.user) ? ALL_PRIVILEGES
                : extra(table).grants.getOrDefault(session.user.toUpperCase(), 0);
        }
        session.send(0, privileges);
    }

    /**
     * The locks of sessions that are still open.
     */
    Map<StandInSession, Integer> locks(StandInCatalogue.Table table)
    {
        Extra extra = extra(table);
        extra.locks.keySet().retainAll(session.server.sessions);
        extra.rowLocks.values().retainAll(session.server.sessions);
        return extra.locks;
    }

    /**
     * A shared lock (1) conflicts with another session's exclusive lock (2); an exclusive one with any other lock.
     */
    void lockTable() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        int type = session.readUnit().readInt();
        if (type != SeTable.SE_TABLE_SHARED_SCHEMA_LOCK && type != SeTable.SE_TABLE_EXCLUSIVE_SCHEMA_LOCK)
            throw new StandInSession.Refused(SeError.SE_INVALID_PARAM_VALUE, "lock type " + type);
        synchronized (catalogue)
        {
            Map<StandInSession, Integer> locks = locks(session.table(name));
            for (Map.Entry<StandInSession, Integer> lock : locks.entrySet())
                if (lock.getKey() != session && (type == SeTable.SE_TABLE_EXCLUSIVE_SCHEMA_LOCK
                    || lock.getValue() == SeTable.SE_TABLE_EXCLUSIVE_SCHEMA_LOCK))
                    throw new StandInSession.Refused(SeError.SE_LOCK_CONFLICT, "table locked by " + lock.getKey().user);
            locks.put(session, type);
        }
        session.send(0);
    }

    void freeLock() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        synchronized (catalogue)
        {
            if (locks(session.table(name)).remove(session) == null)
                throw new StandInSession.Refused(SeError.SE_NO_LOCKS, name);
        }
        session.send(0);
    }

    /**
     * Status, count, and when there are locks one unit with the count and each lock (owner, type).
     */
    void getTableLocks() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        Map<StandInSession, Integer> locks;
        synchronized (catalogue)
        {
            locks = new LinkedHashMap<>(locks(session.table(name)));
        }
        session.send(0, locks.size());
        if (locks.isEmpty())
            return;
        session.reply.writeInt(locks.size());
        for (Map.Entry<StandInSession, Integer> lock : locks.entrySet())
        {
            session.reply.writeString(lock.getKey().user);
            session.reply.writeInt(lock.getValue());
        }
        session.reply.startPacket();
    }

    /**
     * Table, count, the ids, the client's session id: locks (or unlocks) every id or none. An id another session
     * holds (or, to unlock, one this session does not hold) is refused and sent after the status.
     */
    void rowLocks(boolean add) throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        session.readUnit();  // the count, which the objects' unit carries again
        ByteArrayReader unit = session.readUnit();
        int[] ids = new int[unit.readInt()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = unit.readInt();
        session.readUnit();  // the client's session id: the locks are this session's
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            locks(table);
            Map<Integer, StandInSession> rowLocks = extra(table).rowLocks;
            for (int id : ids)
            {
                StandInSession holder = rowLocks.get(id);
                if (add ? holder != null && holder != session : holder != session)
                {
                    session.fail(add ? SeError.SE_LOCK_CONFLICT : SeError.SE_NO_LOCKS, "row " + id);
                    session.send(new SeObjectId(id));
                    return;
                }
            }
            for (int id : ids)
                if (add)
                    rowLocks.put(id, session);
                else
                    rowLocks.remove(id);
        }
        session.send(0);
    }

    /**
     * Status, count, and when there are locks the ids as one unit; for every user then each id's user, for one
     * user (sent after the table) only its ids.
     */
    void getLockedRows(boolean byUser) throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        String user = byUser ? session.readUnit().readString() : null;
        List<Integer> ids = new ArrayList<>();
        List<String> users = new ArrayList<>();
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            locks(table);
            for (Map.Entry<Integer, StandInSession> lock : extra(table).rowLocks.entrySet())
                if (user == null || lock.getValue().user.equalsIgnoreCase(user))
                {
                    ids.add(lock.getKey());
                    users.add(lock.getValue().user);
                }
        }
        session.send(0, ids.size());
        if (ids.isEmpty())
            return;
        session.reply.writeInt(ids.size());
        for (int id : ids)
            session.reply.writeInt(id);
        session.reply.startPacket();
        if (!byUser)
            session.send(users.toArray());
    }

    /**
     * Gives out a block of ids: a returned block first (all of it, or as much as asked), else new ones.
     */
    void getIds() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        int count = session.readUnit().readInt();
        if (count < 1)
            throw new StandInSession.Refused(SeError.SE_INVALID_PARAM_VALUE, "id count " + count);
        int first;
        synchronized (catalogue)
        {
            Extra extra = extra(session.table(name));
            Map.Entry<Integer, Integer> block = extra.returned.pollFirstEntry();
            if (block == null)
            {
                first = extra.nextId;
                extra.nextId += count;
            }
            else
            {
                first = block.getKey();
                if (block.getValue() > count)
                    extra.returned.put(first + count, block.getValue() - count);
                count = Math.min(count, block.getValue());
            }
        }
        session.send(0, first, count);
    }

    /**
     * Takes back ids given out; a block at the end of those given out lowers the next id.
     */
    void returnIds() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        int first = session.readUnit().readInt();
        int count = session.readUnit().readInt();
        synchronized (catalogue)
        {
            Extra extra = extra(session.table(name));
            Map.Entry<Integer, Integer> before = extra.returned.floorEntry(first + count - 1);
            if (first < 1 || count < 1 || first + count > extra.nextId
                || before != null && before.getKey() + before.getValue() > first)
                throw new StandInSession.Refused(SeError.SE_INVALID_ID_RANGE, first + " " + count);
            if (first + count == extra.nextId)
                extra.nextId = first;
            else
                extra.returned.put(first, count);
        }
        session.send(0);
    }

    /**
     * Table, owner, schema, options: H2 gathers the table's statistics; only the owner may ask.
     */
    void updateDbmsStats() throws IOException, SQLException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        session.readUnit();  // the owner the client names
        session.readUnit();  // schema
        session.readUnit();  // which statistics: H2 gathers them all
        synchronized (catalogue)
        {
            session.execute("ANALYZE TABLE \"" + owned(name).name + "\"");
        }
        session.send(0);
    }
}
