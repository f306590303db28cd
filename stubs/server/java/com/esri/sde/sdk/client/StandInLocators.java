// Stands in for the spatial data server's locators and server-side functions; it is not that server: it keeps them
// for real for the stand-in's sessions.
package com.esri.sde.sdk.client;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The handlers of the stand-in server for locators and server-side functions. The
 * locators of a server are kept here by id, each with its owner (the creating user unless one is
 * given) and the table SeTable.addLocator attached it to; a name is unique per owner, in any case.
 * The one server-side function is the locator function "locssa", and of it only what the stored
 * locators answer: command 1 (interface 5), which SeLocator.delete runs to remove what is left of
 * a locator. Its other work (validating, describing and locating addresses) needs a geocoder,
 * which the stand-in has not: it is refused with SE_SSA_FUNCTION_ERROR, and any other function
 * with SE_ERROR_LOADING_SSA.
 */
final class StandInLocators
{
    /**
     * A locator with the fields SeLocator sends, and the table it is attached to (or null).
     */
    static final class Locator
    {
        int id;
        String name;
        String owner;
        String category;
        int type;
        String description;
        String[] names;
        String[] values;
        StandInCatalogue.Table table;

        /**
         * Reads a locator as SeLocator.write lays it out.
         */
        Locator(ByteArrayReader unit) throws IOException
        {
            id = unit.readInt();
            name = unit.readString();
            owner = unit.readString();
            category = unit.readString();
            type = unit.readInt();
            description = unit.readString();
            names = new String[unit.readInt()];
            values = new String[names.length];
            for (int i = 0; i < names.length; i++)
            {
                names[i] = unit.readString();
                values[i] = unit.readString();
            }
        }

        void write(GrowableWriter out) throws IOException
        {
            out.writeInt(id);
            for (String text : new String[] { name, owner, category })
                out.writeString(text);
            out.writeInt(type);
            out.writeString(description);
            out.writeInt(names.length);
            for (int i = 0; i < names.length; i++)
            {
                out.writeString(names[i]);
                out.writeString(values[i]);
            }
        }
    }

    /**
     * The locators of each server. They hold no reference to their server, so a server that is no
     * longer used leaves the map.
     */
    private static final Map<StandInServer, StandInLocators> LOCATORS = new WeakHashMap<>();

    private final Map<Integer, Locator> locators = new LinkedHashMap<>();
    private int lastId;

    /**
     * The streams bound to the locator function's command 1, to be executed with SSA_FETCH. A
     * stream closed by its session is replaced there, so it leaves this set.
     */
    private final Set<StandInSession.Stream> bound = Collections.newSetFromMap(new WeakHashMap<>());

    static void serve(StandInSession session, SeRequest codes)
    {
        StandInLocators locators;
        synchronized (LOCATORS)
        {
            locators = LOCATORS.computeIfAbsent(session.server, server -> new StandInLocators());
        }
        session.handlers.put(codes.LOCATOR_CREATE, () -> locators.create(session, null));
        session.handlers.put(codes.LOCATOR_GET_INFO, () -> locators.send(session,
            locators.find(session, session.readUnit().readString())));
        session.handlers.put(codes.LOCATOR_GET_INFO_BY_ID, () -> locators.send(session,
            locators.get(session.readUnit().readInt())));
        session.handlers.put(codes.LOCATOR_ALTER, () -> locators.alter(session));
        session.handlers.put(codes.LOCATOR_DELETE, () -> locators.delete(session));
        session.handlers.put(codes.GET_LOCATORS, () -> locators.getList(session));
        session.handlers.put(codes.ADD_LOCATOR,
            () -> locators.create(session, session.readUnit().readString()));
        session.handlers.put(codes.GET_LOCATOR_IDS, () -> locators.getIds(session));
        session.handlers.put(codes.DELETE_LOCATOR, () -> locators.detach(session));
        session.handlers.put(codes.SSA_BIND, () -> locators.bind(session));
        session.handlers.put(codes.SSA_FETCH, () -> locators.fetch(session));
        session.handlers.put(codes.SSA_EXECUTE, () ->
        {
            session.readUnit();  // the stream
            String function = session.readUnit().readString();
            session.readUnit();  // its inputs
            throw new StandInSession.Refused(SeError.SE_ERROR_LOADING_SSA, function);
        });
    }

    /**
     * The locator sent as SeRequest.writeObjects sends one: a unit with the count and the locator.
     */
    static Locator readLocator(StandInSession session) throws IOException
    {
        ByteArrayReader unit = session.readUnit();
        unit.readInt();
        return new Locator(unit);
    }

    /**
     * The locator of a name (owner.name, or name of the session's user), or null.
     */
    synchronized Locator find(StandInSession session, String name)
    {
        int dot = name.lastIndexOf('.');
        String owner = dot < 0 ? session.user : name.substring(0, dot);
        for (Locator locator : locators.values())
            if (locator.owner.equalsIgnoreCase(owner)
                && locator.name.equalsIgnoreCase(name.substring(dot + 1)))
                return locator;
        return null;
    }

    synchronized Locator get(int id)
    {
        return locators.get(id);
    }

    /**
     * Stores a new locator with a new id (SeLocator.create), attached to the table named
     * (SeTable.addLocator).
     */
    void create(StandInSession session, String tableName) throws IOException, StandInSession.Refused
    {
        Locator locator = readLocator(session);
        StandInCatalogue.Table table = null;
        if (tableName != null)
            synchronized (session.server.catalogue)
            {
                table = session.table(tableName);
            }
        synchronized (this)
        {
            if (locator.owner.isEmpty())
                locator.owner = session.user.toUpperCase();
            if (find(session, locator.owner + "." + locator.name) != null)
                throw new StandInSession.Refused(SeError.SE_LOCATOR_EXISTS, locator.name);
            locator.id = ++lastId;
            locator.table = table;
            locators.put(locator.id, locator);
        }
        session.send(0);
    }

    /**
     * Status, then one unit with a 1 (the one locator) and the locator, as SeLocator.read reads
     * a locator it asked for.
     */
    synchronized void send(StandInSession session, Locator locator) throws IOException, StandInSession.Refused
    {
        if (locator == null)
            throw new StandInSession.Refused(SeError.SE_LOCATOR_NOEXIST, "");
        session.send(0);
        session.reply.writeInt(1);
        locator.write(session.reply);
        session.reply.startPacket();
    }

    /**
     * Gives the stored locator of the id sent the fields sent; its id, table, and (when none is
     * sent) owner stay.
     */
    void alter(StandInSession session) throws IOException, StandInSession.Refused
    {
        Locator sent = readLocator(session);
        synchronized (this)
        {
            Locator locator = locators.get(sent.id);
            if (locator == null)
                throw new StandInSession.Refused(SeError.SE_LOCATOR_NOEXIST, sent.name);
            String owner = sent.owner.isEmpty() ? locator.owner : sent.owner;
            Locator named = find(session, owner + "." + sent.name);
            if (named != null && named != locator)
                throw new StandInSession.Refused(SeError.SE_LOCATOR_EXISTS, sent.name);
            sent.owner = owner;
            sent.table = locator.table;
            locators.put(sent.id, sent);
        }
        session.send(0);
    }

    void delete(StandInSession session) throws IOException, StandInSession.Refused
    {
        int id = session.readUnit().readInt();
        synchronized (this)
        {
            if (locators.remove(id) == null)
                throw new StandInSession.Refused(SeError.SE_LOCATOR_NOEXIST, "id " + id);
        }
        session.send(0);
    }

    /**
     * Status, count, and (when there are any) one unit with the count and the locators the filter
     * selects. The filter is a where clause over the columns ID, NAME, OWNER, CATEGORY, TYPE and
     * DESCRIPTION, which H2 evaluates over the locators' values.
     */
    void getList(StandInSession session) throws IOException, SQLException
    {
        String filter = session.readUnit().readString();
        List<Locator> selected;
        synchronized (this)
        {
            selected = new ArrayList<>(locators.values());
        }
        if (!filter.isBlank() && !selected.isEmpty())
        {
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < selected.size(); i++)
                rows.append(i == 0 ? "" : ", ").append("(CAST(? AS INT), CAST(? AS VARCHAR), "
                    + "CAST(? AS VARCHAR), CAST(? AS VARCHAR), CAST(? AS INT), CAST(? AS VARCHAR))");
            Set<Integer> ids = new HashSet<>();
            try (PreparedStatement query = session.sql.prepareStatement("SELECT ID FROM (VALUES " + rows
                + ") AS L(ID, NAME, OWNER, CATEGORY, TYPE, DESCRIPTION) WHERE " + filter))
            {
                int parameter = 1;
                for (Locator locator : selected)
                    for (Object value : new Object[] { locator.id, locator.name, locator.owner,
                        locator.category, locator.type, locator.description })
                        query.setObject(parameter++, value);
                try (ResultSet found = query.executeQuery())
                {
                    while (found.next())
                        ids.add(found.getInt(1));
                }
            }
            selected.removeIf(locator -> !ids.contains(locator.id));
        }
        session.send(0, selected.size());
        if (selected.isEmpty())
            return;
        session.reply.writeInt(selected.size());
        for (Locator locator : selected)
            locator.write(session.reply);
        session.reply.startPacket();
    }

    /**
     * Status, count, and one unit with the count and the ids of the locators attached to the
     * table; SE_TABLE_HAS_NO_LOCATOR when there are none.
     */
    void getIds(StandInSession session) throws IOException, StandInSession.Refused
    {
        StandInCatalogue.Table table = table(session, session.readUnit().readString());
        List<Integer> ids = new ArrayList<>();
        synchronized (this)
        {
            for (Locator locator : locators.values())
                if (locator.table == table)
                    ids.add(locator.id);
        }
        if (ids.isEmpty())
            throw new StandInSession.Refused(SeError.SE_TABLE_HAS_NO_LOCATOR, table.name);
        session.send(0, ids.size());
        session.reply.writeInt(ids.size());
        for (int id : ids)
            session.reply.writeInt(id);
        session.reply.startPacket();
    }

    /**
     * Table, locator id: the locator is no longer attached to the table; it stays stored.
     */
    void detach(StandInSession session) throws IOException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        int id = session.readUnit().readInt();
        StandInCatalogue.Table table = table(session, name);
        synchronized (this)
        {
            Locator locator = locators.get(id);
            if (locator == null || locator.table != table)
                throw new StandInSession.Refused(SeError.SE_TABLE_HAS_NO_LOCATOR, table.name);
            locator.table = null;
        }
        session.send(0);
    }

    static StandInCatalogue.Table table(StandInSession session, String name) throws StandInSession.Refused
    {
        synchronized (session.server.catalogue)
        {
            return session.table(name);
        }
    }

    /**
     * Stream id, mode (1: the inputs come with the bind), input count, one unit with the type and
     * size of each input, a unit per input value (none for types 6 and 7; a shape is preceded by
     * a 0 that is answered with a status), the function's name, and a coordinate reference for
     * each shape, each answered with a status. A bind the server can run is answered with the
     * function's output columns (none for command 1) and a coordinate reference.
     */
    void bind(StandInSession session) throws IOException, StandInSession.Refused
    {
        int id = session.readUnit().readInt();
        int mode = session.readUnit().readInt();
        int count = session.readUnit().readInt();
        byte[] descriptions = session.readUnitBytes();
        ByteArrayReader reader = new ByteArrayReader(descriptions);
        int[] types = new int[descriptions.length / 8];
        for (int i = 0; i < types.length; i++)
        {
            types[i] = reader.readInt();
            reader.readInt();  // size
        }
        ByteArrayReader[] inputs = new ByteArrayReader[count];
        for (int i = 0; i < count; i++)
        {
            if (types[i] == 8)
            {
                session.readUnit();
                session.send(0);
                session.reply.flushTo(session.out);
            }
            if (types[i] != 6 && types[i] != 7)
                inputs[i] = session.readUnit();
        }
        String function = session.readUnit().readString();
        for (int i = 0; i < count; i++)
            if (types[i] == 8)
            {
                session.readUnit();  // the shape's coordinate reference
                session.send(0);
                session.reply.flushTo(session.out);
            }
        StandInSession.Stream stream = session.stream(id);
        if (!function.equals("locssa"))
            throw new StandInSession.Refused(SeError.SE_ERROR_LOADING_SSA, function);
        if (mode != 1 || count != 4 || types[0] != 2 || types[2] != 2 || types[3] != 5
            || inputs[0].readInt() != 5 || inputs[2].readInt() != 1)
            throw new StandInSession.Refused(SeError.SE_SSA_FUNCTION_ERROR, "the server has no geocoder");
        String name = inputs[3].readString();
        synchronized (this)
        {
            locators.values().remove(find(session, name));
            bound.add(stream);
        }
        SeCoordinateReference coordRef = new SeCoordinateReference();
        coordRef.setRefId(StandInServer.RELEASE);  // the client reads it with a precision
        session.send(0);
        session.reply.writeInt(0);
        session.reply.startPacket();
        session.send(coordRef);
    }

    /**
     * Runs a function bound with its inputs: command 1 did its work when bound.
     */
    synchronized void fetch(StandInSession session) throws IOException, StandInSession.Refused
    {
        if (!bound.contains(session.stream(session.readUnit().readInt())))
            throw new StandInSession.Refused(SeError.SE_FUNCTION_SEQUENCE_ERROR, "");
        session.send(0);
    }
}
