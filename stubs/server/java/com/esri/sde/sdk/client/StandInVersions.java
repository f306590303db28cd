// Stands in for the spatial data server's states and versions; it is not that server: it keeps them
// for real for the stand-in's sessions.
package com.esri.sde.sdk.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The handlers of the stand-in server for states and versions, with the state row
 * operations of streams, and the edit tree and versions of one server. The tree starts with the closed base state 0 of the DBA, and the
 * versions with the DBA's DEFAULT on it. A state's children can only be made while it is closed,
 * and only its owner closes, opens or deletes it.
 */
class StandInVersions
{
    static final class State
    {
        int id;
        State parent;
        String owner;
        int created;
        int closed;

        /**
         * The session that locks the state, or null.
         */
        StandInSession locker;
    }

    static final class Version
    {
        String name;
        String owner;
        int id;
        int access;
        int state;
        String description;
        Version parent;
        int created;

        /**
         * The lock mode (0 shared, 1 exclusive, 2 exclusive autolock) of each session locking it.
         */
        final Map<StandInSession, Integer> locks = new LinkedHashMap<>();
    }

    /**
     * States and versions live only in memory, one tree per server object held weakly, so a new
     * server object starts again from base state 0 and the DEFAULT version. A real spatial data
     * server keeps them in its repository tables, where they survive a restart.
     */
    private static final Map<StandInServer, StandInVersions> OF_SERVER = new WeakHashMap<>();

    final Map<Integer, State> states = new TreeMap<>();

    /**
     * The equivalence marks of each state: per table name, each marked row id with its kind (true:
     * equivalent, false: not equivalent), as SeStreamOp.equivalenceRows puts them.
     */
    final Map<Integer, Map<String, Map<Integer, Boolean>>> marks = new HashMap<>();
    final List<Version> versions = new ArrayList<>();
    int lastStateId;
    int lastVersionId;

    StandInVersions()
    {
        State base = new State();
        base.owner = StandInServer.DBA;
        base.created = base.closed = now();
        states.put(0, base);
        Version fallback = new Version();
        fallback.name = SeVersion.SE_DEFAULT_VERSION_NAME;
        fallback.owner = StandInServer.DBA;
        fallback.id = ++lastVersionId;
        fallback.description = "";
        fallback.created = base.created;
        versions.add(fallback);
    }

    static void serve(StandInSession session, SeRequest codes)
    {
        StandInVersions tree = of(session.server);
        Map<Integer, StandInSession.Handler> handlers = session.handlers;
        handlers.put(codes.GET_STATES, () -> tree.getStates(session));
        handlers.put(codes.stateCreateOp, () -> tree.createState(session));
        handlers.put(codes.stateInfoOp, () -> tree.stateInfo(session));
        handlers.put(codes.stateCloseOp, () -> tree.closeState(session, true));
        handlers.put(codes.stateOpenOp, () -> tree.closeState(session, false));
        handlers.put(codes.stateDeleteOp, () -> tree.deleteState(session));
        handlers.put(codes.stateTrimTreeOp, () -> tree.trimTree(session));
        handlers.put(codes.stateLockOp, () -> tree.lockState(session, true));
        handlers.put(codes.stateFreeLockOp, () -> tree.lockState(session, false));
        handlers.put(codes.GET_VERSIONS, () -> tree.getVersions(session));
        handlers.put(codes.VERSION_CREATE, () -> tree.createVersion(session));
        handlers.put(codes.VERSION_GET_INFO, () -> tree.versionInfo(session));
        handlers.put(codes.VERSION_GET_INFO_BY_ID, () -> tree.versionInfoById(session));
        handlers.put(codes.VERSION_ALTER, () -> tree.alterVersion(session, false));
        handlers.put(codes.VERSION_CHANGE_STATE, () -> tree.alterVersion(session, true));
        handlers.put(codes.VERSION_DELETE, () -> tree.deleteVersion(session));
        handlers.put(codes.VERSION_RENAME, () -> tree.renameVersion(session));
        handlers.put(codes.VERSION_LOCK, () -> tree.lockVersion(session, true));
        handlers.put(codes.VERSION_FREE_LOCK, () -> tree.lockVersion(session, false));
        handlers.put(codes.VERSION_GET_LOCKS, () -> tree.versionLocks(session));
        handlers.put(codes.SET_RELATION, () -> tree.setRelation(session));
        handlers.put(codes.stateMergeOp, () -> tree.merge(session));
        handlers.put(codes.stateCompressTreeOp, () -> tree.compressTree(session));
        handlers.put(codes.stateDeleteRangeOp, () -> tree.deleteRange(session));
        handlers.put(codes.REGISTRATION_GET_DIFFERENCES, () -> tree.differences(session));
        handlers.put(codes.ADD_OBJECT_IDS, () -> tree.copyRows(session, true));
        handlers.put(codes.REMOVE_ROW_IDS, () -> tree.copyRows(session, false));
        handlers.put(codes.ADD_ROW_IDS_FLAGGED, () -> tree.markRows(session, true));
        handlers.put(codes.REMOVE_ROW_IDS_FLAGGED, () -> tree.markRows(session, false));
    }

    static StandInVersions of(StandInServer server)
    {
        synchronized (OF_SERVER)
        {
            return OF_SERVER.computeIfAbsent(server, s -> new StandInVersions());
        }
    }

    /**
     * Stream id, state (SE_DEFAULT_STATE_ID: the DEFAULT version's), difference state, difference
     * type (SeState.SE_STATE_DIFF_*): the stream's rows of multiversion tables are those its state
     * sees; with a difference type, those of them that differ from the difference state that way.
     */
    synchronized void setRelation(StandInSession session) throws IOException, StandInSession.Refused
    {
        int streamId = session.readUnit().readInt();
        int stateId = session.readUnit().readInt();
        int diffId = session.readUnit().readInt();
        int type = session.readUnit().readInt();
        StandInSession.Stream stream = session.stream(streamId);
        stream.state = state(stateId == SeState.SE_DEFAULT_STATE_ID ? versions.get(0).state : stateId).id;
        stream.diffType = type;
        if (type != 0)
            stream.diffState = state(diffId).id;
        session.send(0);
    }

    /**
     * The ids of a state and its ancestors, newest first; a state edited in must be open, but for
     * the base state 0.
     */
    synchronized List<Integer> lineage(int id, boolean edit) throws StandInSession.Refused
    {
        State state = state(id);
        if (edit && id != 0 && state.closed != 0)
            throw new StandInSession.Refused(SeError.SE_STATE_CLOSED, "state " + id);
        List<Integer> ids = new ArrayList<>();
        for (; state != null; state = state.parent)
            ids.add(state.id);
        return ids;
    }

    static int now()
    {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Status, count, and (when there are any) one unit with the count and the states the filter
     * (an SQL condition on STATE_ID, PARENT_STATE_ID, OWNER, CREATION_TIME, CLOSING_TIME) selects.
     */
    synchronized void getStates(StandInSession session) throws IOException, SQLException
    {
        List<Object[]> rows = new ArrayList<>();
        for (State state : states.values())
            rows.add(new Object[] { state.id, state.parent == null ? -1 : state.parent.id, state.owner,
                state.created, state.closed });
        List<State> found = new ArrayList<>();
        for (int i : select(session, readFilter(session), rows,
            "STATE_ID INTEGER, PARENT_STATE_ID INTEGER, OWNER VARCHAR, CREATION_TIME INTEGER, CLOSING_TIME INTEGER"))
            found.add(states.get((Integer) rows.get(i)[0]));
        session.send(0, found.size());
        if (found.isEmpty())
            return;
        session.reply.writeInt(found.size());
        for (State state : found)
            writeState(session, state, false);
        for (State state : found)
            writeLineage(session, state);
        session.reply.startPacket();
    }

    /**
     * A child of a closed state, owned by the session's user and open.
     */
    synchronized void createState(StandInSession session) throws IOException, StandInSession.Refused
    {
        int parentId = session.readUnit().readInt();
        session.readUnit();  // the client's empty state
        State parent = state(parentId);
        if (parent.closed == 0)
            throw new StandInSession.Refused(SeError.SE_PARENT_NOT_CLOSED, "state " + parentId);
        State state = new State();
        state.id = ++lastStateId;
        state.parent = parent;
        state.owner = session.user;
        state.created = now();
        states.put(state.id, state);
        session.send(0);
        writeState(session, state, true);
        session.reply.startPacket();
    }

    synchronized void stateInfo(StandInSession session) throws IOException, StandInSession.Refused
    {
        State state = state(session.readUnit().readInt());
        session.send(0);
        writeState(session, state, true);
        session.reply.startPacket();
    }

    /**
     * Closes an open state, or opens a closed one again if it has no children yet.
     */
    synchronized void closeState(StandInSession session, boolean close) throws IOException, StandInSession.Refused
    {
        State state = owned(session, session.readUnit().readInt());
        if (!close && hasChildren(state))
            throw new StandInSession.Refused(SeError.SE_STATE_HAS_CHILDREN, "state " + state.id);
        if (close == (state.closed == 0))
            state.closed = close ? now() : 0;
        session.send(0);
    }

    /**
     * Deletes a state that no version, child or other session's lock holds, with its row versions.
     */
    synchronized void deleteState(StandInSession session) throws IOException, SQLException, StandInSession.Refused
    {
        State state = owned(session, session.readUnit().readInt());
        if (hasChildren(state))
            throw new StandInSession.Refused(SeError.SE_STATE_HAS_CHILDREN, "state " + state.id);
        checkUnused(session, state);
        dropVersions(session, state);
        states.remove(state.id);
        session.autoCommit();
        session.send(0);
    }

    /**
     * Removes the states between an ancestor and its descendant, which becomes the ancestor's
     * child; each of them must have no other child and be unused. The descendant takes over the
     * row versions of the removed states it saw, so that what it sees stays the same.
     */
    synchronized void trimTree(StandInSession session) throws IOException, SQLException, StandInSession.Refused
    {
        State start = state(session.readUnit().readInt());
        State finish = state(session.readUnit().readInt());
        if (start == finish)
            throw new StandInSession.Refused(SeError.SE_STATES_ARE_SAME, "state " + start.id);
        List<State> between = new ArrayList<>();
        for (State state = finish.parent; state != start; state = state.parent)
        {
            if (state == null)
                throw new StandInSession.Refused(SeError.SE_NO_COMMON_LINEAGE,
                    "state " + start.id + " is no ancestor of " + finish.id);
            between.add(state);
        }
        for (State state : between)
        {
            for (State other : states.values())
                if (other.parent == state && !between.contains(other) && other != finish)
                    throw new StandInSession.Refused(SeError.SE_STATE_HAS_CHILDREN, "state " + state.id);
            checkUnused(session, state);
        }
        for (State state : between)
        {
            fold(session, state, finish);
            states.remove(state.id);
        }
        finish.parent = start;
        session.autoCommit();
        session.send(0);
    }

    /**
     * Conflict state, merged state: the rows the conflict state changed since the states' common
     * ancestor take in the merged state (open, the user's) the versions the conflict state sees,
     * its own versions of them replaced; answered with the merged state.
     */
    synchronized void merge(StandInSession session) throws IOException, SQLException, StandInSession.Refused
    {
        State conflict = state(session.readUnit().readInt());
        State merged = owned(session, session.readUnit().readInt());
        if (conflict == merged)
            throw new StandInSession.Refused(SeError.SE_STATES_ARE_SAME, "state " + merged.id);
        List<Integer> into = lineage(merged.id, true);
        List<Integer> from = lineage(conflict.id, false);
        List<Integer> common = from.subList(from.indexOf(from.stream().filter(into::contains).findFirst().get()),
            from.size());
        for (String[] table : versionedTables(session))
        {
            String changed = " FROM " + table[0] + " \"C$\" WHERE " + StandInSession.newest(table[0], "\"C$\"",
                table[1], from) + " AND \"C$\".\"STATE$ID\" NOT IN (" + StandInSession.ids(common) + ")";
            update(session, "DELETE FROM " + table[0] + " WHERE \"STATE$ID\" = ? AND " + table[1] + " IN (SELECT \"C$\"."
                + table[1] + changed + ")", merged.id);
            String columns = columns(session, table[2]);
            update(session, "INSERT INTO " + table[0] + " (" + columns + ", \"STATE$ID\") SELECT " + columns + ", ?"
                + changed, merged.id);
        }
        session.autoCommit();
        session.send(0);
        writeState(session, merged, true);
        session.reply.startPacket();
    }

    /**
     * Compresses the tree: each state but the base state that has one child, no version on it and
     * no other session's lock is removed, its child taking its place and the row versions of it
     * that the child saw, so that what every remaining state sees stays the same.
     */
    synchronized void compressTree(StandInSession session) throws IOException, SQLException
    {
        // ascending ids: a parent comes before its children, so a chain folds in one pass
        for (State state : new ArrayList<>(states.values()))
        {
            List<State> children = new ArrayList<>();
            for (State other : states.values())
                if (other.parent == state)
                    children.add(other);
            try
            {
                if (state.id == 0 || children.size() != 1)
                    continue;
                checkUnused(session, state);
            }
            catch (StandInSession.Refused e)
            {
                continue;
            }
            fold(session, state, children.get(0));
            children.get(0).parent = state.parent;
            states.remove(state.id);
        }
        session.autoCommit();
        session.send(0);
    }

    /**
     * First and last id: deletes, with their row versions, the states other than the base state
     * whose ids lie in the range; each must be the user's and unused, and have no child outside it.
     */
    synchronized void deleteRange(StandInSession session) throws IOException, SQLException, StandInSession.Refused
    {
        int first = session.readUnit().readInt();
        int last = session.readUnit().readInt();
        List<State> range = new ArrayList<>();
        for (State state : states.values())
            if (state.id != 0 && state.id >= first && state.id <= last)
                range.add(state);
        if (range.isEmpty())
            throw new StandInSession.Refused(SeError.SE_STATE_NOEXIST, "no state from " + first + " to " + last);
        for (State state : range)
        {
            owned(session, state.id);
            checkUnused(session, state);
            for (State other : states.values())
                if (other.parent == state && !range.contains(other))
                    throw new StandInSession.Refused(SeError.SE_STATE_HAS_CHILDREN, "state " + state.id);
        }
        for (State state : range)
        {
            dropVersions(session, state);
            states.remove(state.id);
        }
        session.autoCommit();
        session.send(0);
    }

    /**
     * Two states: status, count, and (when there are any) one unit with the count and the
     * registrations of the tables whose rows differ between them. A row differs where the version
     * one state sees is not the one the other sees; a row either state marked equivalent does not,
     * one marked not equivalent does.
     */
    synchronized void differences(StandInSession session) throws IOException, SQLException, StandInSession.Refused
    {
        int first = session.readUnit().readInt();
        int second = session.readUnit().readInt();
        List<Integer> one = lineage(first, false);
        List<Integer> two = lineage(second, false);
        Set<String> names = new HashSet<>();
        for (int id : new int[] { first, second })
            for (Map.Entry<String, Map<Integer, Boolean>> table : marks.getOrDefault(id, Map.of()).entrySet())
                if (table.getValue().containsValue(false))
                    names.add(table.getKey());
        for (String[] table : versionedTables(session))
        {
            List<Object> same = new ArrayList<>();
            for (int id : new int[] { first, second })
                for (Map.Entry<Integer, Boolean> mark : marks.getOrDefault(id, Map.of())
                    .getOrDefault(table[2], Map.of()).entrySet())
                    if (mark.getValue())
                        same.add(mark.getKey());
            String t = table[0];
            try (PreparedStatement count = session.sql.prepareStatement("SELECT COUNT(*) FROM " + t + " WHERE (("
                + StandInSession.newest(t, t, table[1], one) + " AND " + t + ".\"STATE$ID\" NOT IN (" + StandInSession.ids(two)
                + ")) OR (" + StandInSession.newest(t, t, table[1], two) + " AND " + t + ".\"STATE$ID\" NOT IN ("
                + StandInSession.ids(one) + ")))" + (same.isEmpty() ? "" : " AND " + table[1] + " NOT IN ("
                + "?, ".repeat(same.size() - 1) + "?)")))
            {
                for (int i = 0; i < same.size(); i++)
                    count.setObject(i + 1, same.get(i));
                ResultSet found = count.executeQuery();
                found.next();
                if (found.getInt(1) > 0)
                    names.add(table[2]);
            }
        }
        synchronized (session.server.catalogue)
        {
            List<StandInCatalogue.Table> tables = new ArrayList<>();
            for (StandInCatalogue.Table table : session.server.catalogue.tables.values())
                if (names.contains(table.name))
                    tables.add(table);
            session.send(0, tables.size());
            if (tables.isEmpty())
                return;
            session.reply.writeInt(tables.size());
            StandInRegistry registry = new StandInRegistry(session);
            for (StandInCatalogue.Table table : tables)
                registry.writeRegistration(table);
            session.reply.startPacket();
        }
    }

    /**
     * Stream id, table, count and a unit of row ids. Copying (SeUpdate.copyStateRows) gives the
     * stream's state its own version of each row, a copy of the version it sees; restoring
     * (SeUpdate.restoreRows) drops the state's own versions of the rows, so that those its parent
     * sees show again. The state must be open, not the base state, and the table multiversion.
     */
    void copyRows(StandInSession session, boolean copy) throws IOException, SQLException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        String name = session.readUnit().readString();
        Object[] ids = new Object[session.readUnit().readInt()];
        ByteArrayReader unit = session.readUnit();
        for (int i = 0; i < ids.length; i++)
            ids[i] = unit.readInt();
        synchronized (session.server.catalogue)
        {
            stream.table = session.table(name);
        }
        if (stream.state == 0)
            throw new StandInSession.Refused(SeError.SE_INVALID_ON_BASE_STATE, "state 0");
        String visible = session.visible(stream, true);
        if (visible.isEmpty())
            throw new StandInSession.Refused(SeError.SE_TABLE_NOT_MULTIVERSION, name);
        String id = "\"" + StandInRegistry.rowIdColumn(session, stream.table) + "\" IN (" + "?, ".repeat(ids.length - 1)
            + "?)";
        if (copy)
            session.copyVersions(stream, visible, id, ids);
        else
        {
            Object[] parameters = new Object[ids.length + 1];
            parameters[0] = stream.state;
            System.arraycopy(ids, 0, parameters, 1, ids.length);
            update(session, "DELETE FROM \"" + stream.table.name + "\" WHERE \"STATE$ID\" = ? AND " + id, parameters);
        }
        session.autoCommit();
        session.send(0);
    }

    /**
     * Stream id, table, count, each row id, and a flag. Equivalencing (SeStreamOp.equivalenceRows)
     * marks each row for the stream's state as equivalent (flag set: its version there counts as
     * the same as any other state's) or as not equivalent (flag clear: it counts as different
     * even where it is the same version); unequivalencing (SeStreamOp.unequivalenceRows) removes
     * the rows' marks of the kind the flag names. The marks count where getDifferenceList compares
     * the state, and go with the state.
     */
    synchronized void markRows(StandInSession session, boolean add) throws IOException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        String name = session.readUnit().readString();
        int[] ids = new int[session.readUnit().readInt()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = session.readUnit().readInt();
        boolean equivalent = session.readUnit().readShort() != 0;
        String table;
        synchronized (session.server.catalogue)
        {
            table = session.table(name).name;
        }
        Map<Integer, Boolean> rows = marks.computeIfAbsent(state(stream.state).id, k -> new HashMap<>())
            .computeIfAbsent(table, k -> new HashMap<>());
        for (int id : ids)
            if (add)
                rows.put(id, equivalent);
            else
                rows.remove(id, equivalent);
        session.send(0);
    }

    /**
     * The multiversion tables whose rows are kept per state (those with a STATE$ID column), each as
     * its quoted name, its quoted row id column and its name.
     */
    static List<String[]> versionedTables(StandInSession session) throws SQLException
    {
        List<String> names = new ArrayList<>();
        try (Statement statement = session.sql.createStatement();
            ResultSet found = statement.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS "
                + "WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND COLUMN_NAME = 'STATE$ID'"))
        {
            while (found.next())
                names.add(found.getString(1));
        }
        List<String[]> tables = new ArrayList<>();
        synchronized (session.server.catalogue)
        {
            for (String name : names)
            {
                StandInCatalogue.Table table = session.server.catalogue.tables.get(name);
                String id = table == null ? "" : StandInRegistry.rowIdColumn(session, table);
                if (!id.isEmpty())
                    tables.add(new String[] { "\"" + name + "\"", "\"" + id + "\"", name });
            }
        }
        return tables;
    }

    /**
     * The quoted names of the H2 columns but STATE$ID of a table (its name), in order.
     */
    static String columns(StandInSession session, String table) throws SQLException
    {
        StringBuilder names = new StringBuilder();
        try (PreparedStatement columns = session.sql.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS "
            + "WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_NAME = ? AND COLUMN_NAME <> 'STATE$ID' ORDER BY ORDINAL_POSITION"))
        {
            columns.setString(1, table);
            ResultSet found = columns.executeQuery();
            while (found.next())
                names.append(names.length() == 0 ? "\"" : ", \"").append(found.getString(1)).append('"');
        }
        return names.toString();
    }

    static int update(StandInSession session, String statement, Object... parameters) throws SQLException
    {
        try (PreparedStatement update = session.sql.prepareStatement(statement))
        {
            for (int i = 0; i < parameters.length; i++)
                update.setObject(i + 1, parameters[i]);
            return update.executeUpdate();
        }
    }

    /**
     * Hands a state's row versions to its only child (which no longer sees through it): those of
     * rows the child has no version of become the child's, the rest go; its marks go too.
     */
    void fold(StandInSession session, State state, State child) throws SQLException
    {
        for (String[] table : versionedTables(session))
            update(session, "UPDATE " + table[0] + " SET \"STATE$ID\" = ? WHERE \"STATE$ID\" = ? AND NOT EXISTS (SELECT 1 FROM "
                + table[0] + " \"K$\" WHERE \"K$\".\"STATE$ID\" = ? AND \"K$\"." + table[1] + " = " + table[0] + "." + table[1]
                + ")", child.id, state.id, child.id);
        dropVersions(session, state);
    }

    /**
     * Deletes a state's row versions and its marks.
     */
    void dropVersions(StandInSession session, State state) throws SQLException
    {
        for (String[] table : versionedTables(session))
            update(session, "DELETE FROM " + table[0] + " WHERE \"STATE$ID\" = ?", state.id);
        marks.remove(state.id);
    }

    /**
     * Locks a state for the session (the mode is not kept), or frees the session's lock.
     */
    synchronized void lockState(StandInSession session, boolean lock) throws IOException, StandInSession.Refused
    {
        State state = state(session.readUnit().readInt());
        if (lock)
            session.readUnit();  // the lock mode
        boolean held = state.locker != null && session.server.sessions.contains(state.locker);
        if (lock && held && state.locker != session)
            throw new StandInSession.Refused(SeError.SE_LOCK_CONFLICT, "state " + state.id);
        if (!lock && (!held || state.locker != session))
            throw new StandInSession.Refused(SeError.SE_NO_LOCKS, "state " + state.id);
        state.locker = lock ? session : null;
        session.send(0);
    }

    /**
     * Status, count, and (when there are any) one unit with the count and the versions the filter
     * (an SQL condition on NAME, OWNER, VERSION_ID, STATUS, STATE_ID, DESCRIPTION, PARENT_NAME,
     * PARENT_OWNER, PARENT_VERSION_ID, CREATION_TIME) selects.
     */
    synchronized void getVersions(StandInSession session) throws IOException, SQLException
    {
        List<Object[]> rows = new ArrayList<>();
        for (Version version : versions)
            rows.add(new Object[] { version.name, version.owner, version.id, version.access, version.state,
                version.description, version.parent == null ? "" : version.parent.name,
                version.parent == null ? "" : version.parent.owner, version.parent == null ? 0 : version.parent.id,
                version.created });
        List<Version> found = new ArrayList<>();
        for (int i : select(session, readFilter(session), rows, "NAME VARCHAR, OWNER VARCHAR, VERSION_ID INTEGER, "
            + "STATUS INTEGER, STATE_ID INTEGER, DESCRIPTION VARCHAR, PARENT_NAME VARCHAR, PARENT_OWNER VARCHAR, "
            + "PARENT_VERSION_ID INTEGER, CREATION_TIME INTEGER"))
            found.add(versions.get(i));
        session.send(0, found.size());
        if (found.isEmpty())
            return;
        session.reply.writeInt(found.size());
        for (Version version : found)
            writeVersion(session, version, false);
        session.reply.startPacket();
    }

    /**
     * A version of the session's user on an existing state, child of the parent version it
     * names (the user's own when unqualified) or of DEFAULT; the shared-state flag is not kept.
     */
    synchronized void createVersion(StandInSession session) throws IOException, StandInSession.Refused
    {
        ByteArrayReader unit = session.readUnit();
        session.readUnit();  // shared state
        unit.readInt();  // flag
        Version version = new Version();
        version.name = unit.readString().trim();
        String owner = unit.readString().trim();
        unit.readInt();  // id
        version.access = unit.readInt();
        version.state = unit.readInt();
        version.description = unit.readString();
        String parentName = unit.readString().trim();
        String parentOwner = unit.readString().trim();
        if (version.name.isEmpty() || version.name.length() > 64 || version.name.indexOf('.') >= 0)
            throw new StandInSession.Refused(SeError.SE_INVALID_VERSION_NAME, version.name);
        if (!owner.isEmpty() && !owner.equalsIgnoreCase(session.user))
            throw new StandInSession.Refused(SeError.SE_NO_PERMISSIONS, "owner " + owner);
        version.owner = session.user;
        if (find(version.owner, version.name) != null)
            throw new StandInSession.Refused(SeError.SE_VERSION_EXISTS, version.owner + "." + version.name);
        version.parent = parentName.isEmpty() ? versions.get(0)
            : found(parentOwner.isEmpty() ? session.user : parentOwner, parentName);
        state(version.state);
        version.id = ++lastVersionId;
        version.created = now();
        versions.add(version);
        session.send(0);
        writeVersion(session, version, true);
        session.reply.startPacket();
    }

    synchronized void versionInfo(StandInSession session) throws IOException, StandInSession.Refused
    {
        Version version = named(session, session.readUnit().readString(), false);
        session.send(0);
        writeVersion(session, version, true);
        session.reply.startPacket();
    }

    synchronized void versionInfoById(StandInSession session) throws IOException, StandInSession.Refused
    {
        int id = session.readUnit().readInt();
        for (Version version : versions)
            if (version.id == id)
            {
                session.send(0);
                writeVersion(session, version, true);
                session.reply.startPacket();
                return;
            }
        throw new StandInSession.Refused(SeError.SE_VERSION_NOEXIST, "version " + id);
    }

    /**
     * Takes the access and description of the user's version sent, or (changeState) moves it
     * to the existing state that follows.
     */
    synchronized void alterVersion(StandInSession session, boolean changeState) throws IOException,
        StandInSession.Refused
    {
        ByteArrayReader unit = session.readUnit();
        int state = changeState ? session.readUnit().readInt() : 0;
        unit.readInt();  // flag
        String name = unit.readString().trim();
        Version version = owned(session, unit.readString().trim(), name);
        unit.readInt();  // id
        int access = unit.readInt();
        unit.readInt();  // state
        String description = unit.readString();
        if (changeState)
            version.state = state(state).id;
        else
        {
            version.access = access;
            version.description = description;
        }
        session.send(0);
    }

    /**
     * Deletes the user's version of the name sent, unless other versions are its children.
     */
    synchronized void deleteVersion(StandInSession session) throws IOException, StandInSession.Refused
    {
        Version version = owned(session, session.user, session.readUnit().readString().trim());
        for (Version other : versions)
            if (other.parent == version)
                throw new StandInSession.Refused(SeError.SE_VERSION_HAS_CHILDREN, version.name);
        if (version == versions.get(0))
            throw new StandInSession.Refused(SeError.SE_NO_PERMISSIONS, version.name);
        versions.remove(version);
        session.send(0);
    }

    /**
     * Gives the user's version (qualified name sent) the new name sent, which may repeat its
     * owner but not name another.
     */
    synchronized void renameVersion(StandInSession session) throws IOException, StandInSession.Refused
    {
        Version version = named(session, session.readUnit().readString(), true);
        String name = session.readUnit().readString().trim();
        int dot = name.indexOf('.');
        if (dot >= 0 && !name.substring(0, dot).equalsIgnoreCase(version.owner))
            throw new StandInSession.Refused(SeError.SE_NO_PERMISSIONS, name);
        name = name.substring(dot + 1);
        if (name.isEmpty() || name.length() > 64 || name.indexOf('.') >= 0)
            throw new StandInSession.Refused(SeError.SE_INVALID_VERSION_NAME, name);
        if (find(version.owner, name) != null)
            throw new StandInSession.Refused(SeError.SE_VERSION_EXISTS, version.owner + "." + name);
        version.name = name;
        session.send(0);
    }

    /**
     * Locks a version for the session in the mode sent, or frees the session's lock; an
     * exclusive lock conflicts with every lock of another live session.
     */
    synchronized void lockVersion(StandInSession session, boolean lock) throws IOException,
        StandInSession.Refused
    {
        Version version = named(session, session.readUnit().readString(), false);
        version.locks.keySet().retainAll(session.server.sessions);
        if (!lock)
        {
            if (version.locks.remove(session) == null)
                throw new StandInSession.Refused(SeError.SE_NO_LOCKS, version.name);
            session.send(0);
            return;
        }
        int mode = session.readUnit().readInt();
        for (Map.Entry<StandInSession, Integer> other : version.locks.entrySet())
            if (other.getKey() != session && (mode != 0 || other.getValue() != 0))
                throw new StandInSession.Refused(SeError.SE_LOCK_CONFLICT, version.name);
        version.locks.put(session, mode);
        session.send(0);
    }

    /**
     * Status, count, and (when there are any) one unit with the count and the user and mode of
     * each lock, as SeVersionLock.read reads them.
     */
    synchronized void versionLocks(StandInSession session) throws IOException, StandInSession.Refused
    {
        Version version = named(session, session.readUnit().readString(), false);
        version.locks.keySet().retainAll(session.server.sessions);
        session.send(0, version.locks.size());
        if (version.locks.isEmpty())
            return;
        session.reply.writeInt(version.locks.size());
        for (Map.Entry<StandInSession, Integer> lock : version.locks.entrySet())
        {
            session.reply.writeString(lock.getKey().user);
            session.reply.writeInt(lock.getValue());
        }
        session.reply.startPacket();
    }

    /**
     * The version of a name, qualified or the user's; with owned, only a version of the user.
     */
    Version named(StandInSession session, String name, boolean owned) throws StandInSession.Refused
    {
        name = name.trim();
        int dot = name.indexOf('.');
        String owner = dot < 0 ? session.user : name.substring(0, dot);
        return owned ? owned(session, owner, name.substring(dot + 1)) : found(owner, name.substring(dot + 1));
    }

    State state(int id) throws StandInSession.Refused
    {
        State state = states.get(id);
        if (state == null)
            throw new StandInSession.Refused(SeError.SE_STATE_NOEXIST, "state " + id);
        return state;
    }

    /**
     * A state of the session's user other than the base state.
     */
    State owned(StandInSession session, int id) throws StandInSession.Refused
    {
        State state = state(id);
        if (id == 0)
            throw new StandInSession.Refused(SeError.SE_INVALID_ON_BASE_STATE, "state 0");
        if (!state.owner.equalsIgnoreCase(session.user))
            throw new StandInSession.Refused(SeError.SE_NO_PERMISSIONS, "state " + id);
        return state;
    }

    boolean hasChildren(State state)
    {
        for (State other : states.values())
            if (other.parent == state)
                return true;
        return false;
    }

    /**
     * Refuses a state that a version is on or that another live session locks.
     */
    void checkUnused(StandInSession session, State state) throws StandInSession.Refused
    {
        for (Version version : versions)
            if (version.state == state.id)
                throw new StandInSession.Refused(SeError.SE_STATE_USED_BY_VERSION, "state " + state.id);
        if (state.locker != null && state.locker != session && session.server.sessions.contains(state.locker))
            throw new StandInSession.Refused(SeError.SE_STATE_INUSE, "state " + state.id);
    }

    Version find(String owner, String name)
    {
        for (Version version : versions)
            if (version.owner.equalsIgnoreCase(owner) && version.name.equals(name))
                return version;
        return null;
    }

    Version found(String owner, String name) throws StandInSession.Refused
    {
        Version version = find(owner, name);
        if (version == null)
            throw new StandInSession.Refused(SeError.SE_VERSION_NOEXIST, owner + "." + name);
        return version;
    }

    Version owned(StandInSession session, String owner, String name) throws StandInSession.Refused
    {
        Version version = found(owner.isEmpty() ? session.user : owner, name);
        if (!version.owner.equalsIgnoreCase(session.user))
            throw new StandInSession.Refused(SeError.SE_NO_PERMISSIONS, owner + "." + name);
        return version;
    }

    /**
     * The filter string of a list request; null and empty filters arrive as "".
     */
    static String readFilter(StandInSession session) throws IOException
    {
        return session.readUnit().readString().trim();
    }

    /**
     * The indexes of the rows (values of the columns declared) the SQL condition selects, in
     * order; all of them when the condition is empty.
     */
    static List<Integer> select(StandInSession session, String filter, List<Object[]> rows, String columns)
        throws SQLException
    {
        List<Integer> selected = new ArrayList<>();
        if (filter.isEmpty() || rows.isEmpty())
        {
            for (int i = 0; filter.isEmpty() && i < rows.size(); i++)
                selected.add(i);
            return selected;
        }
        StringBuilder values = new StringBuilder();
        String[] types = columns.split(", ");
        for (int i = 0; i < rows.size(); i++)
        {
            values.append(i == 0 ? "(" : ", (").append(i);
            for (String type : types)
                values.append(", CAST(? AS ").append(type.substring(type.indexOf(' ') + 1)).append(')');
            values.append(')');
        }
        String sql = "SELECT N FROM (VALUES " + values + ") AS T(N, " + columns.replaceAll(" [A-Z]+(,|$)", "$1")
            + ") WHERE " + filter + " ORDER BY N";
        try (PreparedStatement select = session.sql.prepareStatement(sql))
        {
            int parameter = 0;
            for (Object[] row : rows)
                for (Object value : row)
                    select.setObject(++parameter, value);
            try (ResultSet found = select.executeQuery())
            {
                while (found.next())
                    selected.add(found.getInt(1));
            }
        }
        return selected;
    }

    /**
     * A state as SeState.read reads it (the release is above 81200, so the parent is there); the
     * full form adds a leading flag and the lineage. A list has the lineages after its states.
     */
    static void writeState(StandInSession session, State state, boolean full) throws IOException
    {
        GrowableWriter reply = session.reply;
        if (full)
            reply.writeInt(1);
        reply.writeInt(state.id);
        reply.writeInt(state.parent == null ? -1 : state.parent.id);
        reply.writeString(state.owner);
        reply.writeInt(state.created);
        reply.writeInt(state.closed);
        int parents = 0;
        for (State parent = state.parent; parent != null; parent = parent.parent)
            parents++;
        reply.writeInt(parents);
        if (full)
            writeLineage(session, state);
    }

    /**
     * The state's id, then its ancestors from the base state down to its parent, each a varint
     * as SeState.readVarint reads it.
     */
    static void writeLineage(StandInSession session, State state) throws IOException
    {
        List<Integer> ancestors = new ArrayList<>();
        for (State parent = state.parent; parent != null; parent = parent.parent)
            ancestors.add(0, parent.id);
        ByteArrayOutputStream lineage = new ByteArrayOutputStream();
        writeVarint(lineage, state.id);
        for (int id : ancestors)
            writeVarint(lineage, id);
        session.reply.writeBytes(lineage.toByteArray());
    }

    /**
     * Six value bits and the sign (0x40) in the first byte, seven value bits in each further
     * byte, 0x80 on every byte but the last.
     */
    static void writeVarint(ByteArrayOutputStream out, int value)
    {
        int rest = Math.abs(value);
        int next = (rest & 0x3f) | (value < 0 ? 0x40 : 0);
        for (rest >>>= 6; rest != 0; rest >>>= 7)
        {
            out.write(next | 0x80);
            next = rest & 0x7f;
        }
        out.write(next);
    }

    /**
     * A version as SeVersion.read reads it; the full form adds a leading flag.
     */
    static void writeVersion(StandInSession session, Version version, boolean full) throws IOException
    {
        GrowableWriter reply = session.reply;
        if (full)
            reply.writeInt(1);
        reply.writeString(version.name);
        reply.writeString(version.owner);
        reply.writeInt(version.id);
        reply.writeInt(version.access);
        reply.writeInt(version.state);
        reply.writeString(version.description);
        reply.writeString(version.parent == null ? "" : version.parent.name);
        reply.writeString(version.parent == null ? "" : version.parent.owner);
        reply.writeInt(version.parent == null ? 0 : version.parent.id);
        reply.writeInt(version.created);
    }
}
