// Stands in for the spatial data server's registrations, logs, table metadata and row locking; it is not that server: it keeps them
// for real for the stand-in's sessions.
package com.esri.sde.sdk.client;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * The handlers of the stand-in server for registrations, logs (also the log a stream puts its row ids in), table
 * metadata and the row locking of streams.
 * One instance serves one session; the registrations, logs and metadata records are the server's,
 * kept under the catalogue's lock.
 */
class StandInRegistry
{
    /**
     * What a table's registration carries beyond the catalogue's id and time. A table is
     * registered when it is created.
     */
    static final class Registration
    {
        boolean registered = true;
        String rowIdColumn = "";
        String description = "";
        int flags;
        int access;
        int minimumId = 1;
        String mvViewName = "";
    }

    /**
     * A log: a named set of row ids, targeted at a table (flag 2) or a layer (flag 4).
     */
    static final class Log
    {
        String name;
        String owner;
        String table;
        String column;
        int id;
        int flags;
        Set<Integer> ids = new LinkedHashSet<>();

        /**
         * The users the owner granted access to the log (SeLog.grantAccess), in upper case.
         */
        final Set<String> users = new LinkedHashSet<>();
    }

    /**
     * A log opened by a client: its mode and how many ids have been read through it.
     */
    static final class Open
    {
        Log log;
        int mode;
        int read;
    }

    /**
     * A metadata record of a table.
     */
    static final class Metadata
    {
        int id;
        StandInCatalogue.Table table;
        int type;
        String className;
        String property;
        String value;
        String description;
        int date;
    }

    /**
     * The registrations, logs and metadata records of one server.
     */
    static final class State
    {
        final Map<StandInCatalogue.Table, Registration> registrations = new HashMap<>();
        final Map<String, Log> logs = new LinkedHashMap<>();
        final Map<Integer, Open> handles = new HashMap<>();
        final List<Metadata> metadata = new ArrayList<>();
        int lastLogId;
        int lastHandle;
        int lastName;
        int lastMetadataId;
    }

    /**
     * The registrations, logs and metadata records are kept only in memory, one State per server
     * object, shared by all of that server's sessions and dropped once the server object is
     * collected; ArcSDE keeps them in repository tables in its database.
     */
    private static final Map<StandInServer, State> STATES = new WeakHashMap<>();

    private final StandInSession session;
    private final StandInCatalogue catalogue;
    private final State state;

    StandInRegistry(StandInSession session)
    {
        this.session = session;
        catalogue = session.server.catalogue;
        synchronized (STATES)
        {
            state = STATES.computeIfAbsent(session.server, server -> new State());
        }
    }

    static void serve(StandInSession session, SeRequest codes)
    {
        StandInRegistry registry = new StandInRegistry(session);
        Map<Integer, StandInSession.Handler> handlers = session.handlers;
        // registrations
        handlers.put(codes.GET_REGISTRATIONS, registry::getRegistrations);
        handlers.put(codes.REGISTRATION_GET_INFO, registry::getInfo);
        handlers.put(codes.REGISTRATION_GET_BY_ID, registry::getById);
        handlers.put(codes.REGISTRATION_CREATE, () -> registry.register(true));
        handlers.put(codes.REGISTRATION_ALTER, () -> registry.register(false));
        handlers.put(codes.REGISTRATION_DELETE, registry::unregister);
        handlers.put(codes.REGISTRATION_GET_DEPENDENT_TABLES, registry::getDependentTables);
        // logs
        handlers.put(codes.GET_LOGFILES, () -> registry.getLogs(false));
        handlers.put(codes.GET_USER_LOGFILES, () -> registry.getLogs(true));
        handlers.put(codes.cZ, registry::getLogInfo);
        handlers.put(codes.dd, registry::createLog);
        handlers.put(codes.cY, registry::openLog);
        handlers.put(codes.s, registry::closeLog);
        handlers.put(codes.u, () -> registry.changeIds(true, false));
        handlers.put(codes.v, () -> registry.changeIds(true, true));
        handlers.put(codes.dh, () -> registry.changeIds(false, true));
        handlers.put(codes.dg, registry::getRowIds);
        handlers.put(codes.df, registry::countLog);
        handlers.put(codes.de, registry::alterLog);
        handlers.put(codes.t, registry::deleteLog);
        handlers.put(codes.T, registry::makeLogName);
        handlers.put(codes.L, registry::sortLog);
        handlers.put(codes.S, registry::copyLog);
        handlers.put(codes.SET_CACHE, registry::setLog);
        handlers.put(codes.R, registry::combineLogs);
        handlers.put(codes.O, registry::logExtent);
        handlers.put(codes.dP, registry::grantLogAccess);
        handlers.put(codes.SET_FLAGS, registry::setRowLocking);
        // table metadata
        handlers.put(codes.ADD_METADATA, () -> registry.putMetadata(true));
        handlers.put(codes.ALTER_METADATA, () -> registry.putMetadata(false));
        handlers.put(codes.DELETE_METADATA, registry::deleteMetadata);
        handlers.put(codes.DELETE_METADATA_BY_WHERE, registry::deleteMetadataByWhere);
        handlers.put(codes.GET_METADATA_INFO_LIST, registry::getTableMetadata);
        handlers.put(codes.GET_METADATA, registry::getMetadata);
        handlers.put(codes.dB, registry::getMetadataById);
    }

    // ---- registrations ----

    Registration registration(StandInCatalogue.Table table)
    {
        return state.registrations.computeIfAbsent(table, t -> new Registration());
    }

    /**
     * The registered row id column of a table ("" for none), for the session's update by id.
     */
    static String rowIdColumn(StandInSession session, StandInCatalogue.Table table)
    {
        return new StandInRegistry(session).registration(table).rowIdColumn;
    }

    /**
     * The registered table of a name: SE_TABLE_NOEXIST or SE_TABLE_NOREGISTERED otherwise.
     */
    StandInCatalogue.Table registered(String name) throws StandInSession.Refused
    {
        StandInCatalogue.Table table = session.table(name);
        if (!registration(table).registered)
            throw new StandInSession.Refused(SeError.SE_TABLE_NOREGISTERED, name);
        return table;
    }

    /**
     * A registration laid out as SeRegistration.read reads it; bit 4 of the flags tells whether the
     * table has a layer.
     */
    void writeRegistration(StandInCatalogue.Table table) throws IOException
    {
        GrowableWriter reply = session.reply;
        Registration registration = table == null ? new Registration() : registration(table);
        reply.writeInt(table == null ? 0 : table.registrationId);
        for (String text : new String[] { session.server.database, table == null ? "" : table.name,
            table == null ? "" : table.owner, registration.rowIdColumn, registration.description,
            table == null ? "DEFAULTS" : table.keyword })
            reply.writeString(text);
        boolean layer = false;
        for (StandInCatalogue.Layer each : catalogue.layers)
            layer |= each.table == table;
        reply.writeInt(registration.flags & ~4 | (layer ? 4 : 0));
        reply.writeInt(table == null ? 0 : table.registered);
        reply.writeInt(registration.access);
        reply.writeInt(registration.minimumId);
        reply.writeString(registration.mvViewName);
    }

    /**
     * Status, count, and (when there are any) one unit with the count and the registered tables.
     */
    void getRegistrations() throws IOException
    {
        synchronized (catalogue)
        {
            List<StandInCatalogue.Table> tables = new ArrayList<>();
            for (StandInCatalogue.Table table : catalogue.tables.values())
                if (registration(table).registered)
                    tables.add(table);
            session.send(0, tables.size());
            if (tables.isEmpty())
                return;
            session.reply.writeInt(tables.size());
            for (StandInCatalogue.Table table : tables)
                writeRegistration(table);
            session.reply.startPacket();
        }
    }

    void getInfo() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = registered(name);
            session.send(0);
            writeRegistration(table);
            session.reply.startPacket();
        }
    }

    void getById() throws IOException, StandInSession.Refused
    {
        int id = session.readUnit().readInt();
        synchronized (catalogue)
        {
            for (StandInCatalogue.Table table : catalogue.tables.values())
                if (table.registrationId == id && registration(table).registered)
                {
                    session.send(0);
                    writeRegistration(table);
                    session.reply.startPacket();
                    return;
                }
        }
        throw new StandInSession.Refused(SeError.SE_INVALID_REGISTRATION_ID, "registration " + id);
    }

    /**
     * Registers an unregistered table (create) or changes a registration (alter) from the object
     * SeRegistration.write sends. A row id column (flag 1) must be an integer column of the table;
     * the table's id, name, owner, keyword and time are the catalogue's.
     */
    void register(boolean create) throws IOException, StandInSession.Refused
    {
        ByteArrayReader unit = session.readUnit();
        int id = unit.readInt();
        unit.readString();  // database
        String name = unit.readString();
        String owner = unit.readString();
        Registration given = new Registration();
        given.rowIdColumn = unit.readString().trim().toUpperCase();
        given.description = unit.readString();
        unit.readString();  // keyword
        given.flags = unit.readInt();
        unit.readInt();  // time
        given.access = unit.readInt();
        given.minimumId = unit.readInt();
        given.mvViewName = unit.readString();
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(owner.isEmpty() ? name : owner + "." + name);
            Registration registration = registration(table);
            if (create && registration.registered)
                throw new StandInSession.Refused(SeError.SE_TABLE_REGISTERED, name);
            if (!create && !registration.registered)
                throw new StandInSession.Refused(SeError.SE_TABLE_NOREGISTERED, name);
            if (!create && id != table.registrationId)
                throw new StandInSession.Refused(SeError.SE_INVALID_REGISTRATION_ID, "registration " + id);
            if ((given.flags & 1) == 0)
                given.rowIdColumn = "";
            else if (table.column(given.rowIdColumn) == null)
                throw new StandInSession.Refused(SeError.SE_NO_ROWID_COLUMN, given.rowIdColumn);
            else if (table.column(given.rowIdColumn).type != 2)
                throw new StandInSession.Refused(SeError.SE_INVALID_COLUMN_TYPE, given.rowIdColumn);
            if (create)
                table.registered = (int) (System.currentTimeMillis() / 1000);
            state.registrations.put(table, given);
        }
        session.send(0);
    }

    /**
     * Unregisters a table that has no layer.
     */
    void unregister() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = registered(name);
            for (StandInCatalogue.Layer layer : catalogue.layers)
                if (layer.table == table)
                    throw new StandInSession.Refused(SeError.SE_REGISTRATION_NOT_ALLOWED, name);
            registration(table).registered = false;
        }
        session.send(0);
    }

    /**
     * No table depends on another in the stand-in: a registered table has none.
     */
    void getDependentTables() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        synchronized (catalogue)
        {
            registered(name);
        }
        session.send(0, 0);
    }

    // ---- logs ----

    /**
     * A log laid out as SeLog.read reads it: the first and last id stand in its start and end id,
     * and the registration of its table follows.
     */
    void writeLog(Log log) throws IOException
    {
        GrowableWriter reply = session.reply;
        reply.writeString(log.name);
        reply.writeString(log.table);
        reply.writeString(log.column);
        reply.writeInt(log.id);
        int last = 0;
        for (int id : log.ids)
            last = id;
        reply.writeInt(last);
        reply.writeInt(log.flags);
        reply.writeInt(0);  // state
        reply.writeInt(0);  // sort id
        reply.writeInt(log.ids.isEmpty() ? 0 : log.ids.iterator().next());
        StandInCatalogue.Table table = catalogue.find(log.table);
        writeRegistration(table != null && registration(table).registered ? table : null);
    }

    /**
     * The log SeLog.write sent (its name, target and flags; the rest is the server's).
     */
    Log readLog() throws IOException
    {
        ByteArrayReader unit = session.readUnit();
        Log log = new Log();
        log.name = unit.readString().trim();
        log.table = unit.readString().trim();
        log.column = unit.readString().trim();
        unit.readInt();  // id
        unit.readInt();  // end id
        log.flags = unit.readInt();
        return log;
    }

    Log log(String name) throws StandInSession.Refused
    {
        Log log = state.logs.get(name.toUpperCase());
        if (log == null)
            throw new StandInSession.Refused(SeError.SE_LOG_NOEXIST, name);
        return log;
    }

    Open open(int handle) throws StandInSession.Refused
    {
        Open open = state.handles.get(handle);
        if (open == null)
            throw new StandInSession.Refused(SeError.SE_LOG_NOTOPEN, "log handle " + handle);
        return open;
    }

    /**
     * Adds a new log; its target table (or layer) must exist.
     */
    Log create(Log log) throws StandInSession.Refused
    {
        if (log.name.isEmpty())
            throw new StandInSession.Refused(SeError.SE_INVALID_LOGINFO_OBJECT, "a log needs a name");
        if (state.logs.containsKey(log.name.toUpperCase()))
            throw new StandInSession.Refused(SeError.SE_LOG_EXISTS, log.name);
        if ((log.flags & 6) != 0)
        {
            StandInCatalogue.Table table = session.table(log.table);
            if ((log.flags & 4) != 0 && catalogue.layer(table, log.column) == null)
                throw new StandInSession.Refused(SeError.SE_LAYER_NOEXIST, log.table + "." + log.column);
        }
        log.owner = session.user;
        log.id = ++state.lastLogId;
        state.logs.put(log.name.toUpperCase(), log);
        return log;
    }

    /**
     * The logs whose names the filter (a LIKE pattern, or empty for all) matches, of every owner or
     * of the one named.
     */
    void getLogs(boolean byOwner) throws IOException
    {
        String filter = session.readUnit().readString();
        String owner = byOwner ? session.readUnit().readString() : null;
        synchronized (catalogue)
        {
            List<Log> logs = new ArrayList<>();
            for (Log log : state.logs.values())
                if (matches(filter, log.name) && (owner == null || owner.equalsIgnoreCase(log.owner)))
                    logs.add(log);
            session.send(0, logs.size());
            if (logs.isEmpty())
                return;
            session.reply.writeInt(logs.size());
            for (Log log : logs)
                writeLog(log);
            session.reply.startPacket();
        }
    }

    /**
     * True when the filter is blank or matches the name as a LIKE pattern (% any text, _ one
     * character), ignoring case.
     */
    static boolean matches(String filter, String name)
    {
        if (filter.isBlank())
            return true;
        StringBuilder regex = new StringBuilder();
        for (char c : filter.trim().toCharArray())
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        return name.matches("(?i)" + regex);
    }

    void getLogInfo() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        synchronized (catalogue)
        {
            Log log = log(name);
            session.send(0);
            writeLog(log);
            session.reply.startPacket();
        }
    }

    void createLog() throws IOException, StandInSession.Refused
    {
        Log given = readLog();
        synchronized (catalogue)
        {
            Log log = create(given);
            session.send(0);
            writeLog(log);
            session.reply.startPacket();
        }
    }

    /**
     * Opens a log for reading (0), overwriting (1: its ids are dropped), changing (2), or creates
     * it and opens it for writing (3); answers the log and its handle.
     */
    void openLog() throws IOException, StandInSession.Refused
    {
        Log given = readLog();
        int mode = session.readUnit().readInt();
        synchronized (catalogue)
        {
            Log log = mode == SeLog.SE_CREATE_AND_WRITE_MODE && !state.logs.containsKey(given.name.toUpperCase())
                ? create(given) : log(given.name);
            if (mode == SeLog.SE_OVERWRITE_MODE || mode == SeLog.SE_CREATE_AND_WRITE_MODE)
                log.ids.clear();
            Open open = new Open();
            open.log = log;
            open.mode = mode;
            state.handles.put(++state.lastHandle, open);
            session.send(0);
            writeLog(log);
            session.reply.startPacket();
            session.send(state.lastHandle);
        }
    }

    /**
     * Stream id, log handle and whether to append: the row ids the stream queries or inserts from
     * now on go into the log, emptied first unless appending; the handle must be open for writing.
     */
    void setLog() throws IOException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        int handle = session.readUnit().readInt();
        boolean append = session.readUnit().readInt() != 0;
        synchronized (catalogue)
        {
            Open open = open(handle);
            if (open.mode == SeLog.SE_READ_MODE)
                throw new StandInSession.Refused(SeError.SE_LOG_NOACCESS, open.log.name + " is open for reading");
            if (!append)
                open.log.ids.clear();
            stream.log = open.log;
        }
        session.send(0);
    }

    /**
     * Closes a handle; a log never opened has handle 0, which SeLog closes before it opens.
     */
    void closeLog() throws IOException
    {
        int handle = session.readUnit().readInt();
        synchronized (catalogue)
        {
            state.handles.remove(handle);
        }
        session.send(0);
    }

    /**
     * Adds or deletes the ids given (one id unit, or a count and a unit of ids) through a handle
     * opened for writing.
     */
    void changeIds(boolean add, boolean many) throws IOException, StandInSession.Refused
    {
        int handle = session.readUnit().readInt();
        int[] ids = new int[many ? session.readUnit().readInt() : 1];
        ByteArrayReader unit = session.readUnit();
        for (int i = 0; i < ids.length; i++)
            ids[i] = unit.readInt();
        synchronized (catalogue)
        {
            Open open = open(handle);
            if (open.mode == SeLog.SE_READ_MODE)
                throw new StandInSession.Refused(SeError.SE_LOG_NOACCESS, open.log.name + " is open for reading");
            for (int id : ids)
                if (id <= 0)
                    throw new StandInSession.Refused(SeError.SE_INVALID_PARAM_VALUE, "row id " + id);
            for (int id : ids)
                if (add)
                    open.log.ids.add(id);
                else
                    open.log.ids.remove(id);
        }
        session.send(0);
    }

    /**
     * Up to the number asked for of the ids not yet read through the handle; status -4 once the
     * last is read.
     */
    void getRowIds() throws IOException, StandInSession.Refused
    {
        int handle = session.readUnit().readInt();
        int max = session.readUnit().readInt();
        synchronized (catalogue)
        {
            Open open = open(handle);
            List<Integer> ids = new ArrayList<>();
            Iterator<Integer> all = open.log.ids.iterator();
            for (int i = 0; all.hasNext() && ids.size() < max; i++)
            {
                int id = all.next();
                if (i >= open.read)
                    ids.add(id);
            }
            open.read += ids.size();
            session.send(open.read >= open.log.ids.size() ? -4 : 0, ids.size());
            if (ids.isEmpty())
                return;
            session.reply.writeInt(ids.size());
            for (int id : ids)
                session.reply.writeInt(id);
            session.reply.startPacket();
        }
    }

    void countLog() throws IOException, StandInSession.Refused
    {
        Log given = readLog();
        synchronized (catalogue)
        {
            session.send(0, log(given.name).ids.size());
        }
    }

    /**
     * Changes a log's flags and target.
     */
    void alterLog() throws IOException, StandInSession.Refused
    {
        Log given = readLog();
        synchronized (catalogue)
        {
            Log log = log(given.name);
            log.flags = given.flags;
            log.table = given.table;
            log.column = given.column;
        }
        session.send(0);
    }

    void deleteLog() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        synchronized (catalogue)
        {
            Log log = log(name);
            state.logs.remove(name.toUpperCase());
            state.handles.values().removeIf(open -> open.log == log);
        }
        session.send(0);
    }

    /**
     * A log name no log has yet.
     */
    void makeLogName() throws IOException
    {
        synchronized (catalogue)
        {
            String name;
            do
                name = "LOG_" + ++state.lastName;
            while (state.logs.containsKey(name));
            session.send(0, name);
        }
    }

    /**
     * Puts a log's ids in ascending order; answers their count.
     */
    void sortLog() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        synchronized (catalogue)
        {
            Log log = log(name);
            log.ids = new LinkedHashSet<>(new TreeSet<>(log.ids));
            session.send(0, log.ids.size());
        }
    }

    /**
     * Copies a log and its ids under a new name.
     */
    void copyLog() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        String copyName = session.readUnit().readString();
        synchronized (catalogue)
        {
            Log log = log(name);
            Log copy = new Log();
            copy.name = copyName.trim();
            copy.table = log.table;
            copy.column = log.column;
            copy.flags = log.flags;
            create(copy).ids.addAll(log.ids);
        }
        session.send(0);
    }

    /**
     * This log's name, two more names and an operation (SeLog.SE_LOG_*): the log of the second
     * name gets the ids of this log combined with those of the log of the first name (those in
     * both, in either, in this log only, or in just one of them); when no log has that name, one is
     * made, targeted as this log.
     */
    void combineLogs() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        String nameA = session.readUnit().readString();
        String nameB = session.readUnit().readString().trim();
        int how = session.readUnit().readInt();
        synchronized (catalogue)
        {
            Log log = log(name);
            Log other = log(nameA);
            if (how < SeLog.SE_LOG_INTERSECT || how > SeLog.SE_LOG_SYMDIFF)
                throw new StandInSession.Refused(SeError.SE_INVALID_PARAM_VALUE, "operation " + how);
            Set<Integer> ids = new LinkedHashSet<>(log.ids);
            if (how == SeLog.SE_LOG_INTERSECT)
                ids.retainAll(other.ids);
            else if (how == SeLog.SE_LOG_DIFFERENCE)
                ids.removeAll(other.ids);
            else
                ids.addAll(other.ids);
            if (how == SeLog.SE_LOG_SYMDIFF)
                for (int id : log.ids)
                    if (other.ids.contains(id))
                        ids.remove(id);
            Log target = state.logs.get(nameB.toUpperCase());
            if (target == null)
            {
                target = new Log();
                target.name = nameB;
                target.table = log.table;
                target.column = log.column;
                target.flags = log.flags;
                create(target);
            }
            target.ids = ids;
        }
        session.send(0);
    }

    /**
     * A log's name and an SQL construct: the envelope of the shapes of the logged rows (those of
     * its table whose registered row id is in the log) that the construct's where clause selects,
     * in the layer the log targets (or its table's layer), as calculateLayerExtent sends it: zeros
     * when there are none.
     */
    void logExtent() throws IOException, SQLException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        SeSqlConstruct construct = new SeSqlConstruct("");
        session.readUnit().readObject(construct, session.version);
        String table;
        String column = null;
        String id;
        List<Integer> ids;
        synchronized (catalogue)
        {
            Log log = log(name);
            StandInCatalogue.Table target = session.table(log.table);
            for (StandInCatalogue.Layer layer : catalogue.layers)
                if (column == null && layer.table == target && (log.column.isEmpty() || layer.column.equalsIgnoreCase(log.column)))
                    column = layer.column;
            if (column == null)
                throw new StandInSession.Refused(SeError.SE_LAYER_NOEXIST, log.table + "." + log.column);
            id = registration(target).rowIdColumn;
            if (id.isEmpty())
                throw new StandInSession.Refused(SeError.SE_NO_ROWID_COLUMN, log.table);
            table = target.name;
            ids = new ArrayList<>(log.ids);
        }
        String where = construct.getWhere();
        session.sendExtent(table, column, " WHERE \"" + id + "\" IN (" + "?, ".repeat(ids.size()) + "NULL)"
            + (where == null || where.isBlank() ? "" : " AND (" + where + ")"), ids.toArray());
    }

    /**
     * A log's name and a user: the log's owner grants the user access to the log.
     */
    void grantLogAccess() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        String user = session.readUnit().readString().trim();
        synchronized (catalogue)
        {
            Log log = log(name);
            if (!log.owner.equalsIgnoreCase(session.user))
                throw new StandInSession.Refused(SeError.SE_NO_PERMISSIONS, log.name);
            if (user.isEmpty())
                throw new StandInSession.Refused(SeError.SE_INVALID_PARAM_VALUE, "no user");
            log.users.add(user.toUpperCase());
        }
        session.send(0);
    }

    // ---- row locking ----

    /**
     * Stream id and row locking flags (SeStreamOp.setRowLocking). A stream with any flag set locks
     * for its session, as SeTable.addRowLocks does, each row its queries select and its updates
     * and deletes change, from then until the locks are removed or the session ends; the table must
     * be registered with row locks allowed and a row id column. See lockRows.
     */
    void setRowLocking() throws IOException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        stream.rowLocking = session.readUnit().readInt();
        session.send(0);
    }

    /**
     * Before a stream reads (with row locking) or changes the rows a where clause (with its
     * parameters) selects: a row another live session has locked is refused (SE_LOCK_CONFLICT),
     * and a stream with row locking locks the rows for its session.
     */
    void lockRows(StandInSession.Stream stream, String where, Object... parameters) throws SQLException,
        StandInSession.Refused
    {
        String column;
        Map<Integer, StandInSession> locks;
        synchronized (catalogue)
        {
            Registration registration = registration(stream.table);
            if (stream.rowLocking != 0 && (registration.flags & 0x20) == 0)
                throw new StandInSession.Refused(SeError.SE_ROWLOCKING_NOT_ENABLED, stream.table.name);
            column = registration.rowIdColumn;
            if (column.isEmpty() && stream.rowLocking != 0)
                throw new StandInSession.Refused(SeError.SE_NO_ROWID_COLUMN, stream.table.name);
            StandInTables tables = new StandInTables(session);
            tables.locks(stream.table);  // leaves out the locks of closed sessions
            locks = tables.extra(stream.table).rowLocks;
            if (column.isEmpty() || stream.rowLocking == 0 && locks.isEmpty())
                return;
        }
        List<Integer> ids = new ArrayList<>();
        try (PreparedStatement select = session.sql.prepareStatement("SELECT \"" + column + "\" FROM \""
            + stream.table.name + "\"" + (where == null || where.isBlank() ? "" : " WHERE " + where)))
        {
            for (int i = 0; i < parameters.length; i++)
                select.setObject(i + 1, parameters[i]);
            ResultSet rows = select.executeQuery();
            while (rows.next())
                ids.add(rows.getInt(1));
        }
        synchronized (catalogue)
        {
            for (int id : ids)
                if (locks.get(id) != null && locks.get(id) != session)
                    throw new StandInSession.Refused(SeError.SE_LOCK_CONFLICT, "row " + id + " locked by "
                        + locks.get(id).user);
            if (stream.rowLocking != 0)
                for (int id : ids)
                    locks.put(id, session);
        }
    }

    // ---- table metadata ----

    /**
     * A record laid out as SeMetaData.read reads it from a server of release 81200 or later.
     */
    void writeMetadata(Metadata record) throws IOException
    {
        GrowableWriter reply = session.reply;
        reply.writeInt(record.id);
        reply.writeString(record.table.name);
        reply.writeString(session.server.database);
        reply.writeString(record.table.owner);
        reply.writeInt(record.type);
        for (String text : new String[] { record.className, record.property, record.value, record.description })
            reply.writeString(text);
        reply.writeInt(record.date);
    }

    void sendMetadata(List<Metadata> records) throws IOException
    {
        session.send(0, records.size());
        if (records.isEmpty())
            return;
        session.reply.writeInt(records.size());
        for (Metadata record : records)
            writeMetadata(record);
        session.reply.startPacket();
    }

    Metadata metadata(int id, StandInCatalogue.Table table) throws StandInSession.Refused
    {
        for (Metadata record : state.metadata)
            if (record.id == id && (table == null || record.table == table)
                && catalogue.tables.containsValue(record.table))
                return record;
        throw new StandInSession.Refused(SeError.SE_METADATA_RECORD_NOEXIST, "metadata record " + id);
    }

    /**
     * Adds the records given to a table, or changes the table's records of their ids. A record is
     * of object type 1 (a table); the server gives it its id (when added) and the date.
     */
    void putMetadata(boolean add) throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        Metadata[] given = new Metadata[session.readUnit().readInt()];
        for (int i = 0; i < given.length; i++)
        {
            ByteArrayReader unit = session.readUnit();
            Metadata record = given[i] = new Metadata();
            record.id = unit.readInt();
            unit.readString();  // object name
            unit.readString();  // database
            unit.readString();  // owner
            record.type = unit.readInt();
            record.className = unit.readString();
            record.property = unit.readString();
            record.value = unit.readString();
            record.description = unit.readString();
        }
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            for (Metadata record : given)
            {
                if (record.type != SeMetaData.SE_METADATA_OBJECT_TYPE_TABLE)
                    throw new StandInSession.Refused(SeError.SE_INVALID_METADATA_OBJECT_TYPE,
                        "object type " + record.type);
                if (!add)
                    metadata(record.id, table);
            }
            int now = (int) (System.currentTimeMillis() / 1000);
            for (Metadata record : given)
            {
                record.table = table;
                record.date = now;
                if (add)
                {
                    record.id = ++state.lastMetadataId;
                    state.metadata.add(record);
                }
                else
                    state.metadata.set(state.metadata.indexOf(metadata(record.id, table)), record);
            }
        }
        session.send(0);
    }

    /**
     * Deletes a table's records of the ids given (a count, then a unit with the count and the ids);
     * none is deleted when one of them is not the table's.
     */
    void deleteMetadata() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        session.readUnit();  // the count, again in the unit of ids
        ByteArrayReader unit = session.readUnit();
        int[] ids = new int[unit.readInt()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = unit.readInt();
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            List<Metadata> records = new ArrayList<>();
            for (int id : ids)
                records.add(metadata(id, table));
            state.metadata.removeAll(records);
        }
        session.send(0);
    }

    /**
     * Deletes the table's records that the where clause (an SQL condition on RECORD_ID, OBJECT_TYPE,
     * CLASS_NAME, PROPERTY, PROPERTY_VALUE, DESCRIPTION and CREATION_DATE) selects.
     */
    void deleteMetadataByWhere() throws IOException, SQLException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        String where = session.readUnit().readString().trim();
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            List<Metadata> records = new ArrayList<>();
            List<Object[]> rows = new ArrayList<>();
            for (Metadata record : state.metadata)
                if (record.table == table)
                {
                    records.add(record);
                    rows.add(new Object[] { record.id, record.type, record.className, record.property, record.value,
                        record.description, record.date });
                }
            List<Metadata> selected = new ArrayList<>();
            for (int i : StandInVersions.select(session, where, rows, "RECORD_ID INTEGER, OBJECT_TYPE INTEGER, "
                + "CLASS_NAME VARCHAR, PROPERTY VARCHAR, PROPERTY_VALUE VARCHAR, DESCRIPTION VARCHAR, CREATION_DATE INTEGER"))
                selected.add(records.get(i));
            state.metadata.removeAll(selected);
        }
        session.send(0);
    }

    void getTableMetadata() throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        synchronized (catalogue)
        {
            StandInCatalogue.Table table = session.table(name);
            List<Metadata> records = new ArrayList<>();
            for (Metadata record : state.metadata)
                if (record.table == table)
                    records.add(record);
            sendMetadata(records);
        }
    }

    /**
     * The records of the tables whose names the filter (a LIKE pattern, or empty for all) matches.
     */
    void getMetadata() throws IOException
    {
        String filter = session.readUnit().readString();
        synchronized (catalogue)
        {
            List<Metadata> records = new ArrayList<>();
            for (Metadata record : state.metadata)
                if (catalogue.tables.containsValue(record.table) && matches(filter, record.table.name))
                    records.add(record);
            sendMetadata(records);
        }
    }

    void getMetadataById() throws IOException, StandInSession.Refused
    {
        int id = session.readUnit().readInt();
        synchronized (catalogue)
        {
            Metadata record = metadata(id, null);
            session.send(0);
            writeMetadata(record);
            session.reply.startPacket();
        }
    }
}
