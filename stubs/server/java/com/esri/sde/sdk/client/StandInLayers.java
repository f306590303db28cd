// Stands in for the spatial data server's layer administration; it is not that server: it
// keeps layer changes, grants, locks and index statistics for real for the stand-in's sessions.
package com.esri.sde.sdk.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
import java.util.WeakHashMap;

/**
 * The handlers of the stand-in server for layer administration: alter, grants, layer and
 * area locks, shape attribute names, and spatial index statistics computed from the envelopes of the stored shapes. The
 * grants and locks of each layer are kept here, per server, under the catalogue's lock; a layer
 * that is deleted leaves the maps, which hold it weakly.
 */
class StandInLayers
{
    /**
     * What the server keeps of a layer beyond the catalogue.
     */
    static final class Extra
    {
        /**
         * The privileges granted, by upper-case user name.
         */
        final Map<String, Integer> grants = new HashMap<>();

        /**
         * Each session's lock: its type and locked area (null for the whole layer).
         */
        final Map<StandInSession, Lock> locks = new LinkedHashMap<>();
    }

    /**
     * A layer lock: SeLayer.SE_WRITE_LOCK (exclusive) or SE_READ_LOCK (shared), on an area or (null) the whole layer.
     */
    static final class Lock
    {
        final int type;
        final SeExtent area;

        Lock(int type, SeExtent area)
        {
            this.type = type;
            this.area = area;
        }
    }

    private static final Map<StandInServer, Map<StandInCatalogue.Layer, Extra>> EXTRAS = new WeakHashMap<>();

    /**
     * The suffixes of the envelope columns, in the order of SE_SHAPE_ATTRIBUTE_XMIN to YMAX.
     */
    private static final String[] ENVELOPE = { "$MINX", "$MAXX", "$MINY", "$MAXY" };

    private final StandInSession session;
    private final StandInCatalogue catalogue;

    StandInLayers(StandInSession session)
    {
        this.session = session;
        this.catalogue = session.server.catalogue;
    }

    static void serve(StandInSession session, SeRequest codes)
    {
        StandInLayers layers = new StandInLayers(session);
        session.handlers.put(codes.ALTER_LAYER, layers::alter);
        session.handlers.put(codes.GRANT_LAYER_ACCESS, () -> layers.grant(true));
        session.handlers.put(codes.REVOKE_LAYER_ACCESS, () -> layers.grant(false));
        session.handlers.put(codes.LOCK_LAYER, () -> layers.lock(false, false));
        session.handlers.put(codes.LOCK_LAYER_AREA, () -> layers.lock(true, false));
        session.handlers.put(codes.MODIFY_LAYER_LOCK, () -> layers.lock(true, true));
        session.handlers.put(codes.FREE_LAYER_LOCK, layers::freeLock);
        session.handlers.put(codes.GET_LAYER_LOCKS, layers::getLocks);
        session.handlers.put(codes.GET_SPATIAL_INDEX_STATS, layers::getSpatialIndexStats);
        session.handlers.put(codes.GET_SHAPE_ATTRIBUTE_NAME, layers::getShapeAttributeName);
    }

    /**
     * Status, count, and (when there are any) one unit with the count and the spatial references the
     * layers use: each distinct coordinate reference once, with the id the catalogue gave it when
     * first listed.
     */
    void getSpatialRefs() throws IOException
    {
        List<SeSpatialReference> found = new ArrayList<>();
        synchronized (catalogue)
        {
            Set<Integer> ids = new HashSet<>();
            for (StandInCatalogue.Layer layer : catalogue.layers)
            {
                GrowableWriter written = new GrowableWriter(256);
                written.writeObject(layer.coordRef, session.version);
                String key = new String(written.toByteArray(), StandardCharsets.ISO_8859_1);
                if (!catalogue.spatialRefs.contains(key))
                    catalogue.spatialRefs.add(key);
                SeSpatialReference reference = new SeSpatialReference(null);
                reference.id = catalogue.spatialRefs.indexOf(key) + 1;
                reference.coordRef = layer.coordRef;
                if (ids.add(reference.id))
                    found.add(reference);
            }
        }
        session.send(0, found.size());
        if (found.isEmpty())
            return;
        session.reply.writeInt(found.size());
        for (SeSpatialReference reference : found)
            session.reply.writeObject(reference, session.version);
        session.reply.startPacket();
    }

    /**
     * Table, shape column and shape attribute (SeLayer.SE_SHAPE_ATTRIBUTE_*): answered with the name
     * of the column holding it, for where clauses. Beside a shape the stand-in keeps its envelope
     * (column$MINX ...); the feature id is the table's registered row id column.
     */
    void getShapeAttributeName() throws IOException, StandInSession.Refused
    {
        String table = session.readUnit().readString();
        String column = session.readUnit().readString();
        int attribute = session.readUnit().readInt();
        String name = "";
        synchronized (catalogue)
        {
            StandInCatalogue.Layer layer = layer(table, column);
            if (attribute >= SeLayer.SE_SHAPE_ATTRIBUTE_XMIN && attribute <= SeLayer.SE_SHAPE_ATTRIBUTE_YMAX)
                name = layer.column + ENVELOPE[attribute - SeLayer.SE_SHAPE_ATTRIBUTE_XMIN];
            else if (attribute == SeLayer.SE_SHAPE_ATTRIBUTE_FID)
                name = StandInRegistry.rowIdColumn(session, layer.table);
        }
        if (name.isEmpty())
            throw new StandInSession.Refused(SeError.SE_INVALID_PARAM_VALUE, "no column holds shape attribute " + attribute);
        session.send(0, name);
    }

    /**
     * The extra state of a layer; the caller holds the catalogue's lock.
     */
    Extra extra(StandInCatalogue.Layer layer)
    {
        synchronized (EXTRAS)
        {
            return EXTRAS.computeIfAbsent(session.server, server -> new WeakHashMap<>())
                .computeIfAbsent(layer, l -> new Extra());
        }
    }

    /**
     * Frees the session's locks on every layer; the caller holds the catalogue's lock.
     */
    void freeAllLocks()
    {
        synchronized (EXTRAS)
        {
            for (Extra extra : EXTRAS.getOrDefault(session.server, Map.of()).values())
                extra.locks.remove(session);
        }
    }

    /**
     * The layer of a table and column a request names, or a refusal; the caller holds the catalogue's lock.
     */
    StandInCatalogue.Layer layer(String table, String column) throws StandInSession.Refused
    {
        StandInCatalogue.Layer layer = catalogue.layer(session.table(table), column);
        if (layer == null)
            throw new StandInSession.Refused(SeError.SE_LAYER_NOEXIST, table + "." + column);
        return layer;
    }

    /**
     * The layer if the session's user owns its table, or a refusal.
     */
    StandInCatalogue.Layer owned(String table, String column) throws StandInSession.Refused
    {
        StandInCatalogue.Layer layer = layer(table, column);
        if (!layer.table.owner.equalsIgnoreCase(session.user))
            throw new StandInSession.Refused(SeError.SE_NOT_TABLE_OWNER, layer.table.name);
        return layer;
    }

    /**
     * Takes the description, grid sizes, extent, flags and z/m ranges of the layer the client sends;
     * its id, table, column, keyword and coordinate reference stay. Only the table's owner may alter it.
     */
    void alter() throws IOException, StandInSession.Refused
    {
        StandInCatalogue.Layer changed = session.readLayer(session.readUnit());
        synchronized (catalogue)
        {
            StandInCatalogue.Layer layer = owned(changed.table.name, changed.column);
            layer.description = changed.description;
            layer.gridSizes = changed.gridSizes;
            layer.extent = changed.extent;
            layer.flags = changed.flags;
            layer.layerFlags = changed.layerFlags;
            layer.zmRange = changed.zmRange;
        }
        session.send(0);
    }

    /**
     * Grants (adds) or revokes (removes) privileges of a user on a layer; only the table's owner may.
     */
    void grant(boolean grant) throws IOException, StandInSession.Refused
    {
        String table = session.readUnit().readString();
        String column = session.readUnit().readString();
        int privileges = session.readUnit().readInt();
        if (grant)
            session.readUnit();  // auto grant: the user may not pass the privileges on
        String user = session.readUnit().readString().trim().toUpperCase();
        synchronized (catalogue)
        {
            Map<String, Integer> grants = extra(owned(table, column)).grants;
            int held = grants.getOrDefault(user, 0);
            grants.put(user, grant ? held | privileges : held & ~privileges);
        }
        session.send(0);
    }

    /**
     * The locks of sessions that are still open.
     */
    Map<StandInSession, Lock> locks(StandInCatalogue.Layer layer)
    {
        Map<StandInSession, Lock> locks = extra(layer).locks;
        locks.keySet().retainAll(session.server.sessions);
        return locks;
    }

    /**
     * Locks the whole layer or an area of it (four doubles: minimum x and y, maximum x and y), or
     * changes the lock the session holds (an area whose minimum exceeds its maximum then stands for
     * the whole layer). A lock conflicts with another session's lock on an overlapping area when
     * either is a write lock.
     */
    void lock(boolean area, boolean modify) throws IOException, StandInSession.Refused
    {
        String table = session.readUnit().readString();
        String column = session.readUnit().readString();
        int type = session.readUnit().readInt();
        SeExtent extent = null;
        if (area)
        {
            double[] corners = new double[4];
            for (int i = 0; i < 4; i++)
                corners[i] = session.readUnit().readDouble();
            if (corners[0] <= corners[2] && corners[1] <= corners[3])
                extent = new SeExtent(corners[0], corners[1], corners[2], corners[3]);
            else if (!modify)
                throw new StandInSession.Refused(SeError.SE_INVALID_PARAM_VALUE, "empty lock area");
        }
        if (type != SeLayer.SE_READ_LOCK && type != SeLayer.SE_WRITE_LOCK)
            throw new StandInSession.Refused(SeError.SE_INVALID_PARAM_VALUE, "lock type " + type);
        synchronized (catalogue)
        {
            Map<StandInSession, Lock> locks = locks(layer(table, column));
            if (modify && !locks.containsKey(session))
                throw new StandInSession.Refused(SeError.SE_NO_LOCKS, table + "." + column);
            for (Map.Entry<StandInSession, Lock> lock : locks.entrySet())
                if (lock.getKey() != session && (type == SeLayer.SE_WRITE_LOCK
                    || lock.getValue().type == SeLayer.SE_WRITE_LOCK) && overlap(extent, lock.getValue().area))
                    throw new StandInSession.Refused(SeError.SE_LOCK_CONFLICT, "layer locked by " + lock.getKey().user);
            locks.put(session, new Lock(type, extent));
        }
        session.send(0);
    }

    /**
     * Whether two locked areas overlap; null is the whole layer.
     */
    static boolean overlap(SeExtent a, SeExtent b)
    {
        return a == null || b == null || a.getMinX() <= b.getMaxX() && b.getMinX() <= a.getMaxX()
            && a.getMinY() <= b.getMaxY() && b.getMinY() <= a.getMaxY();
    }

    void freeLock() throws IOException, StandInSession.Refused
    {
        String table = session.readUnit().readString();
        String column = session.readUnit().readString();
        synchronized (catalogue)
        {
            if (locks(layer(table, column)).remove(session) == null)
                throw new StandInSession.Refused(SeError.SE_NO_LOCKS, table + "." + column);
        }
        session.send(0);
    }

    /**
     * Status, count, and when there are locks one unit with the count and each lock (user, type,
     * extent: the layer's own for a lock on the whole layer).
     */
    void getLocks() throws IOException, StandInSession.Refused
    {
        String table = session.readUnit().readString();
        String column = session.readUnit().readString();
        Map<StandInSession, Lock> locks;
        SeExtent whole;
        synchronized (catalogue)
        {
            StandInCatalogue.Layer layer = layer(table, column);
            locks = new LinkedHashMap<>(locks(layer));
            whole = layer.extent;
        }
        session.send(0, locks.size());
        if (locks.isEmpty())
            return;
        session.reply.writeInt(locks.size());
        for (Map.Entry<StandInSession, Lock> lock : locks.entrySet())
        {
            session.reply.writeString(lock.getKey().user);
            session.reply.writeInt(lock.getValue().type);
            session.reply.writeObject(lock.getValue().area == null ? whole : lock.getValue().area, session.version);
        }
        session.reply.startPacket();
    }

    /**
     * Status, then the statistics of the grid index of each grid size above 0 (three records, the
     * unused ones zero), computed from the envelope columns of the layer's rows: per level the
     * layer id, the index records (one per feature and cell its envelope touches), a histogram of
     * the features by cells touched (1, 2-3, 4-7 ... 64-127, 128 or more), the most features in one
     * cell, the cells holding features, and the features inside a single cell.
     */
    void getSpatialIndexStats() throws IOException, SQLException, StandInSession.Refused
    {
        String name = session.readUnit().readString();
        String column = session.readUnit().readString();
        StandInCatalogue.Layer layer;
        double[] sizes;
        synchronized (catalogue)
        {
            layer = layer(name, column);
            sizes = layer.gridSizes.clone();
        }
        int grids = 0;
        int[][] stats = new int[3][12];
        for (int level = 0; level < 3 && sizes[level] > 0; level++, grids++)
        {
            double size = sizes[level];
            Map<Long, Integer> cells = new HashMap<>();
            String c = "\"" + layer.column;
            try (Statement statement = session.sql.createStatement();
                ResultSet rows = statement.executeQuery("SELECT " + c + "$MINX\", " + c + "$MINY\", " + c
                    + "$MAXX\", " + c + "$MAXY\" FROM \"" + layer.table.name + "\" WHERE " + c + "$MINX\" IS NOT NULL"))
            {
                while (rows.next())
                {
                    long x0 = (long) Math.floor(rows.getDouble(1) / size);
                    long y0 = (long) Math.floor(rows.getDouble(2) / size);
                    long x1 = (long) Math.floor(rows.getDouble(3) / size);
                    long y1 = (long) Math.floor(rows.getDouble(4) / size);
                    for (long x = x0; x <= x1; x++)
                        for (long y = y0; y <= y1; y++)
                            cells.merge(x << 32 ^ y & 0xffffffffL, 1, Integer::sum);
                    long touched = (x1 - x0 + 1) * (y1 - y0 + 1);
                    stats[level][0] += touched;
                    stats[level][1 + Math.min(7, 63 - Long.numberOfLeadingZeros(touched))]++;
                    if (touched == 1)
                        stats[level][11]++;
                }
            }
            stats[level][9] = cells.values().stream().mapToInt(Integer::intValue).max().orElse(0);
            stats[level][10] = cells.size();
        }
        session.send(0);
        session.reply.writeString(layer.table.name);
        session.reply.writeString(layer.column);
        session.reply.writeInt(grids);
        for (int[] level : stats)
        {
            session.reply.writeObject(new SeObjectId(layer.id), session.version);
            for (int i = 0; i < 12; i++)
                session.reply.writeInt(level[i]);
        }
        session.reply.startPacket();
    }
}
