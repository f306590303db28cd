// Stands in for the spatial data server's raster columns, bands and tiles; it is not that server: it keeps them
// for real for the stand-in's sessions.
package com.esri.sde.sdk.client;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The handlers of the stand-in server for raster columns, bands and tiles, and the raster
 * columns and bands of one server. A raster column is a column of type 9 in the catalogue (a table
 * created with a spatial column type, 20 to 31, gets one); it takes its id when it is first looked
 * at. A band keeps its record, color map and transforms as the client sent them, and the
 * statistics computed for its bin function. A band belongs to the raster of its record's raster
 * id; one created with none starts a raster of its own, whose id is the band's. A row's raster
 * column holds a raster id (an INTEGER in H2) and carries that raster's bands. An insert or
 * update of a row makes or fills its raster; the bands' tiles are kept in the H2 table
 * RASTER$TILES as the client encoded them, and a band's statistics are computed from their pixels.
 */
class StandInRaster
{
    static final class Band
    {
        SeRasterBand record;
        byte[] colorMap;
        byte[] stats;
        byte[] transforms;
    }

    private static final Map<StandInServer, StandInRaster> OF_SERVER = new WeakHashMap<>();

    /**
     * The id of each raster column, by its catalogue column.
     */
    final Map<StandInCatalogue.Column, Integer> columnIds = new IdentityHashMap<>();
    final Map<Integer, Band> bands = new TreeMap<>();
    int lastColumnId;
    int lastBandId;
    boolean tileTable;

    /**
     * The tiles each stream's tile query answers.
     */
    final Map<StandInSession.Stream, List<SeRasterTile>> queries = new WeakHashMap<>();

    static void serve(StandInSession session, SeRequest codes)
    {
        StandInRaster raster = of(session.server);
        Map<Integer, StandInSession.Handler> handlers = session.handlers;
        handlers.put(codes.GET_RASTER_COLUMNS, () -> raster.getRasterColumns(session));
        handlers.put(codes.BAND_CREATE, () -> raster.createBand(session));
        handlers.put(codes.BAND_UPDATE, () -> raster.alterBand(session));
        handlers.put(codes.BAND_DELETE, () -> raster.deleteBand(session));
        handlers.put(codes.BAND_FETCH, () -> raster.fetchBands(session));
        handlers.put(codes.BAND_FETCH_BY_ID, () -> raster.fetchBandById(session));
        handlers.put(codes.RETRIEVE_RASTER_COLUMN_ATTRIBUTES,
            () -> raster.attribute(session, session.readUnit().readInt(), session.readUnit().readInt(),
                session.readUnit().readInt()));
        handlers.put(codes.FETCH_RASBANDSTATS,
            () -> raster.attribute(session, session.readUnit().readInt(), session.readUnit().readInt(), 2));
        handlers.put(codes.FETCH_RASBANDCOLORMAP,
            () -> raster.attribute(session, session.readUnit().readInt(), session.readUnit().readInt(), 3));
        handlers.put(codes.QUERY_RASTER_TILE, () -> raster.queryTiles(session));
        handlers.put(codes.FETCH_RASTER_TILES, () -> raster.fetchTiles(session));
    }

    /**
     * Stream id, raster id, the constraint, the first tile column and row of the band's grid and
     * the size of a tile buffer: the stream's next FETCH_RASTER_TILES answers the stored tiles of
     * the constraint's level, inside its envelope when it has one, of the raster's bands the
     * constraint names (all of them when it names none), each of which must be one of the
     * raster's. They come in the order the client's tile cursor walks: by row, column and band
     * number, or for interleave 2 by band number, row and column.
     */
    synchronized void queryTiles(StandInSession session) throws IOException, SQLException, StandInSession.Refused
    {
        int streamId = session.readUnit().readInt();
        int rasterId = session.readUnit().readInt();
        SeRasterConstraint constraint = new SeRasterConstraint();
        session.readUnit().readObject(constraint, session.version);
        session.readUnit();  // first tile column
        session.readUnit();  // first tile row
        session.readUnit();  // tile buffer size
        StandInSession.Stream stream = session.stream(streamId);
        columns(session.server.catalogue);
        List<SeRasterBand> raster = new ArrayList<>();
        for (Band band : bands.values())
            if (band.record.getRasterId().intValue() == rasterId)
                raster.add(band.record);
        if (raster.isEmpty())
            throw new StandInSession.Refused(SeError.SE_INVALID_RASTER_NUMBER, "raster " + rasterId);
        for (int number : constraint.bandNumbers())
            if (raster.stream().noneMatch(band -> band.getBandNumber() == number))
                throw new StandInSession.Refused(SeError.SE_INVALID_RASTERBAND_NUMBER, "band " + number);
        raster.sort(Comparator.comparingInt(SeRasterBand::getBandNumber));
        List<Integer> numbers = new ArrayList<>();
        for (int number : constraint.bandNumbers())
            numbers.add(number);
        List<SeRasterTile> tiles = new ArrayList<>();
        Comparator<SeRasterTile> byPosition = Comparator.comparingInt(SeRasterTile::getRowIndex)
            .thenComparingInt(SeRasterTile::getColumnIndex);
        for (SeRasterBand band : raster)
            if (numbers.isEmpty() || numbers.contains(band.getBandNumber()))
            {
                List<SeRasterTile> ofBand = tiles(session, band.getId().intValue(), constraint.pyramidLevel());
                ofBand.removeIf(tile -> constraint.hasEnvelope() && (tile.getColumnIndex() < constraint.minColumn()
                    || tile.getColumnIndex() > constraint.maxColumn() || tile.getRowIndex() < constraint.minRow()
                    || tile.getRowIndex() > constraint.maxRow()));
                ofBand.sort(byPosition);
                tiles.addAll(ofBand);
            }
        if (constraint.interleave() != 2)
            tiles.sort(byPosition);  // a stable sort: at each position the bands stay in order
        queries.put(stream, tiles);
        stream.tileQuery = true;
        session.send(0);
    }

    /**
     * Stream id: the tiles of the stream's tile query in one batch, as CodecContext.fill reads it
     * (status, 1: no more batches, count, tiles, batch status); the client makes each tile of the
     * query's grid that the batch lacks empty.
     */
    synchronized void fetchTiles(StandInSession session) throws IOException, StandInSession.Refused
    {
        StandInSession.Stream stream = session.stream(session.readUnit().readInt());
        if (!stream.tileQuery)
            throw new StandInSession.Refused(SeError.SE_FUNCTION_SEQUENCE_ERROR, "no tile query");
        stream.tileQuery = false;
        List<SeRasterTile> tiles = queries.remove(stream);
        session.send(0, 1, tiles.size());
        for (SeRasterTile tile : tiles)
            session.send(tile);
        session.send(0);
    }

    /**
     * Gives the raster columns of a row that an insert or update sends their rasters: each value
     * readRow read (the band count) becomes the id of the raster SeStreamCore.sendRasterAttr sends
     * after the row.
     */
    static void rasters(StandInSession session, StandInSession.Stream stream, Object[] values)
        throws IOException, SQLException, StandInSession.Refused
    {
        for (int i = 0; i < stream.columns.length; i++)
            if (stream.columns[i].type == 9 && values[i] != null)
                values[i] = of(session.server).importRaster(session, stream.columns[i]);
    }

    /**
     * The raster column's id and the raster attribute, answered with a status; then its bands (a
     * count, then the bands as one unit) and, batch by batch, its tiles (error code, last-batch
     * flag, new-tiles flag, count and the tiles), each batch answered with a status. An attribute
     * without a raster id makes a new raster of its bands, each taking the next band id (the first
     * is the raster's id); one with an id imports into that raster of the column. A tile replaces
     * the one of its band, level, row and column; a batch with an error ends the import. Answers
     * the raster id. A refusal is answered as the status of the step refused, and the caller
     * answers it again as the row's; the bands made are then dropped.
     */
    int importRaster(StandInSession session, StandInCatalogue.Column column)
        throws IOException, SQLException, StandInSession.Refused
    {
        int columnId = session.readUnit().readInt();
        SeRasterAttr attr = new SeRasterAttr(false);
        session.readUnit().readObject(attr, session.version);
        List<SeRasterBand> raster = new ArrayList<>();
        try
        {
            synchronized (this)
            {
                if (columnId != columnId(session.server.catalogue, column))
                    throw new StandInSession.Refused(SeError.SE_RASTERCOLUMN_NOEXIST, "raster column " + columnId);
                if (attr.getRasterId().intValue() > 0)
                    raster = raster(columnId, attr.getRasterId().intValue());
                else
                    for (SeRasterBand band : attr.getBands())
                        raster.add(newBand(band, columnId, raster.isEmpty() ? lastBandId + 1
                            : raster.get(0).getRasterId().intValue(), session.version));
            }
            session.send(0, raster.size());
            session.reply.writeInt(raster.size());
            for (SeRasterBand band : raster)
                session.reply.writeObject(band, session.version);
            session.reply.startPacket();
            session.reply.flushTo(session.out);
            boolean last = false;
            while (!last)
            {
                int error = session.readUnit().readInt();
                last = session.readUnit().readInt() != 0;
                session.readUnit();  // new tiles or replacements: a tile replaces its place's either way
                SeRasterTile[] tiles = new SeRasterTile[session.readUnit().readInt()];
                for (int i = 0; i < tiles.length; i++)
                    session.readUnit().readObject(tiles[i] = new SeRasterTile(), session.version);
                if (error != 0)
                    throw new StandInSession.Refused(error, "import ended");
                for (SeRasterTile tile : tiles)
                {
                    if (raster.stream().noneMatch(band -> band.getId().longValue() == tile.getBandId().longValue()))
                        throw new StandInSession.Refused(SeError.SE_RASTERBAND_NOEXIST, "band " + tile.getBandId().longValue());
                    storeTile(session, tile);
                }
                session.send(0);
                session.reply.flushTo(session.out);
            }
        }
        catch (StandInSession.Refused e)
        {
            synchronized (this)
            {
                if (attr.getRasterId().intValue() <= 0)
                    for (SeRasterBand band : raster)
                        bands.remove(band.getId().intValue());
            }
            session.send(e.code);
            throw e;
        }
        return raster.get(0).getRasterId().intValue();
    }

    /**
     * Keeps a band of a new raster of a raster column under the next band id.
     */
    SeRasterBand newBand(SeRasterBand record, int columnId, int rasterId, int version) throws IOException
    {
        Band band = new Band();
        try
        {
            record.setRasterColumnId(new SeObjectId(columnId));
            record.setId(new SeObjectId(++lastBandId));
        }
        catch (SeException e)
        {
            throw new IOException(e);
        }
        band.record = withRasterId(record, rasterId, version);
        bands.put(lastBandId, band);
        return band.record;
    }

    /**
     * The table of the tiles, made at the first use; its rows are committed as the session's
     * other changes.
     */
    synchronized void tileTable(StandInServer server) throws SQLException
    {
        if (tileTable)
            return;
        try (Connection sql = server.openSql())
        {
            sql.createStatement().execute("CREATE TABLE IF NOT EXISTS \"RASTER$TILES\" (\"BAND_ID\" INTEGER, "
                + "\"LEVEL\" INTEGER, \"ROW_INDEX\" INTEGER, \"COLUMN_INDEX\" INTEGER, \"TILE\" BLOB, "
                + "PRIMARY KEY (\"BAND_ID\", \"LEVEL\", \"ROW_INDEX\", \"COLUMN_INDEX\"))");
        }
        tileTable = true;
    }

    /**
     * Keeps a tile as the client sent it.
     */
    void storeTile(StandInSession session, SeRasterTile tile) throws IOException, SQLException
    {
        tileTable(session.server);
        GrowableWriter bytes = new GrowableWriter(256);
        bytes.writeObject(tile, session.version);
        try (PreparedStatement merge = session.sql.prepareStatement("MERGE INTO \"RASTER$TILES\" KEY (\"BAND_ID\", "
            + "\"LEVEL\", \"ROW_INDEX\", \"COLUMN_INDEX\") VALUES (?, ?, ?, ?, ?)"))
        {
            merge.setInt(1, tile.getBandId().intValue());
            merge.setInt(2, tile.getLevel());
            merge.setInt(3, tile.getRowIndex());
            merge.setInt(4, tile.getColumnIndex());
            merge.setBytes(5, bytes.toByteArray());
            merge.executeUpdate();
        }
    }

    /**
     * The stored tiles of a band at a level, as the client sent them.
     */
    List<SeRasterTile> tiles(StandInSession session, int bandId, int level) throws IOException, SQLException
    {
        tileTable(session.server);
        List<SeRasterTile> tiles = new ArrayList<>();
        try (PreparedStatement select = session.sql.prepareStatement("SELECT \"TILE\" FROM \"RASTER$TILES\" "
            + "WHERE \"BAND_ID\" = ? AND \"LEVEL\" = ?"))
        {
            select.setInt(1, bandId);
            select.setInt(2, level);
            ResultSet rows = select.executeQuery();
            while (rows.next())
            {
                SeRasterTile tile = new SeRasterTile();
                new ByteArrayReader(rows.getBytes(1)).readObject(tile, session.version);
                tiles.add(tile);
            }
        }
        return tiles;
    }

    /**
     * The raster columns and bands of a server.
     */
    static StandInRaster of(StandInServer server)
    {
        synchronized (OF_SERVER)
        {
            return OF_SERVER.computeIfAbsent(server, s -> new StandInRaster());
        }
    }

    /**
     * The id of a raster column of the catalogue.
     */
    synchronized int columnId(StandInCatalogue catalogue, StandInCatalogue.Column column)
    {
        columns(catalogue);
        return columnIds.get(column);
    }

    /**
     * The band records of a raster of a raster column, by band number; SE_INVALID_RASTER_NUMBER
     * when it has none.
     */
    synchronized List<SeRasterBand> raster(int column, int rasterId) throws StandInSession.Refused
    {
        List<SeRasterBand> found = new ArrayList<>();
        for (Band band : bands.values())
            if (band.record.getRasterColumnId().intValue() == column && band.record.getRasterId().intValue() == rasterId)
                found.add(band.record);
        if (found.isEmpty())
            throw new StandInSession.Refused(SeError.SE_INVALID_RASTER_NUMBER, "raster " + rasterId);
        found.sort(Comparator.comparingInt(SeRasterBand::getBandNumber));
        return found;
    }

    /**
     * The record with another raster id: its bytes as written, with the id in place of its own
     * (after ten ints and two doubles), read back. Its block origin (the two doubles) becomes the
     * top left corner of its extent, so that the tile grid starts at the band's first pixel as an
     * import puts it.
     */
    static SeRasterBand withRasterId(SeRasterBand record, int rasterId, int version) throws IOException
    {
        GrowableWriter bytes = new GrowableWriter(256);
        bytes.writeObject(record, version);
        SeRasterBand changed = new SeRasterBand(null);
        new ByteArrayReader(ByteBuffer.wrap(bytes.toByteArray()).putDouble(40, record.getExtent().getMinX())
            .putDouble(48, record.getExtent().getMaxY()).putInt(56, rasterId).array()).readObject(changed, version);
        return changed;
    }

    /**
     * The raster columns of the catalogue's tables, each with its table, by id; columns that are
     * gone lose their ids and their bands.
     */
    Map<Integer, String[]> columns(StandInCatalogue catalogue)
    {
        Map<Integer, String[]> found = new TreeMap<>();
        Map<StandInCatalogue.Column, Integer> kept = new IdentityHashMap<>();
        synchronized (catalogue)
        {
            for (StandInCatalogue.Table table : catalogue.tables.values())
                for (StandInCatalogue.Column column : table.columns)
                    if (column.type == 9)
                    {
                        Integer id = columnIds.get(column);
                        kept.put(column, id = id == null ? ++lastColumnId : id);
                        found.put(id, new String[] { table.owner + "." + table.name, column.name });
                    }
        }
        columnIds.keySet().retainAll(kept.keySet());
        columnIds.putAll(kept);
        bands.values().removeIf(band -> !found.containsKey(band.record.getRasterColumnId().intValue()));
        return found;
    }

    /**
     * Status, count, and (when there are any) one unit with the count, each column's id, table and
     * name, and for each a 0: the columns carry no coordinate reference.
     */
    synchronized void getRasterColumns(StandInSession session) throws IOException
    {
        Map<Integer, String[]> columns = columns(session.server.catalogue);
        session.send(0, columns.size());
        if (columns.isEmpty())
            return;
        GrowableWriter reply = session.reply;
        reply.writeInt(columns.size());
        for (Map.Entry<Integer, String[]> column : columns.entrySet())
        {
            reply.writeInt(column.getKey());
            reply.writeString(column.getValue()[0]);
            reply.writeString(column.getValue()[1]);
        }
        for (int i = 0; i < columns.size(); i++)
            reply.writeInt(0);
        reply.startPacket();
    }

    /**
     * The band record, and its color map when the record flags one; the band takes the next id.
     */
    synchronized void createBand(StandInSession session) throws IOException, StandInSession.Refused
    {
        Band band = new Band();
        band.record = readRecord(session);
        if (band.record.hasColorMap())
            band.colorMap = readBytes(session);
        column(session, band.record);
        try
        {
            band.record.setId(new SeObjectId(++lastBandId));
        }
        catch (SeException e)
        {
            throw new IOException(e);
        }
        if (band.record.getRasterId().intValue() <= 0)
            band.record = withRasterId(band.record, lastBandId, session.version);
        bands.put(lastBandId, band);
        session.send(0, lastBandId);
    }

    /**
     * The band record and the state flags, then the parts the flags announce, in the order
     * SeRasterBand.alter writes them: color map, bin function, transforms (serialized statistics
     * and raw bytes follow flags that no client call sets). A bin function has the statistics
     * computed; a part the record no longer flags is dropped.
     */
    synchronized void alterBand(StandInSession session) throws IOException, SQLException, StandInSession.Refused
    {
        SeRasterBand record = readRecord(session);
        int state = session.readUnit().readInt();
        byte[] colorMap = (state & 2) != 0 && record.hasColorMap() ? readBytes(session) : null;
        byte[] stats = null;
        if ((state & 1) != 0 && record.hasStats())
        {
            int binType = session.readUnit().readInt();
            int binCount = session.readUnit().readInt();
            double[] binTable = null;
            if (binType == 5 && binCount > 1)
            {
                ByteArrayReader unit = session.readUnit();
                binTable = new double[unit.readInt()];
                for (int i = 0; i < binTable.length; i++)
                    binTable[i] = unit.readDouble();
            }
            stats = stats(pixels(session, record), binType, binCount, binTable);
        }
        byte[] transforms = (state & 8) != 0 && record.hasTransformList() ? readBytes(session) : null;

        Band band = band(session, record.getRasterColumnId().intValue(), record.getId().intValue());
        if (transforms != null)
            try
            {
                SeTransform.deserialize(transforms);
            }
            catch (SeException e)
            {
                throw new StandInSession.Refused(SeError.SE_INVALID_RASTERBAND_XFORM_LIST, e.getMessage());
            }
        band.record = withRasterId(record, band.record.getRasterId().intValue(), session.version);
        band.colorMap = record.hasColorMap() ? (colorMap != null ? colorMap : band.colorMap) : null;
        band.stats = record.hasStats() ? (stats != null ? stats : band.stats) : null;
        band.transforms = record.hasTransformList() ? (transforms != null ? transforms : band.transforms) : null;
        session.send(0);
    }

    synchronized void deleteBand(StandInSession session) throws IOException, StandInSession.Refused
    {
        int column = session.readUnit().readInt();
        int id = session.readUnit().readInt();
        band(session, column, id);
        bands.remove(id);
        session.send(0);
    }

    /**
     * The bands of a raster column (band id -1) or one of them: status, count, and (when there
     * are any) the bands as one unit.
     */
    synchronized void fetchBands(StandInSession session) throws IOException, StandInSession.Refused
    {
        int column = session.readUnit().readInt();
        int id = session.readUnit().readInt();
        List<SeRasterBand> found = new ArrayList<>();
        if (id != -1)
            found.add(band(session, column, id).record);
        else if (columns(session.server.catalogue).containsKey(column))
        {
            for (Band band : bands.values())
                if (band.record.getRasterColumnId().intValue() == column)
                    found.add(band.record);
        }
        else
            throw new StandInSession.Refused(SeError.SE_RASTERCOLUMN_NOEXIST, "raster column " + column);
        session.send(0, found.size());
        if (found.isEmpty())
            return;
        session.reply.writeInt(found.size());
        for (SeRasterBand band : found)
            session.reply.writeObject(band, session.version);
        session.reply.startPacket();
    }

    synchronized void fetchBandById(StandInSession session) throws IOException, StandInSession.Refused
    {
        int column = session.readUnit().readInt();
        session.send(0, band(session, column, session.readUnit().readInt()).record);
    }

    /**
     * A band's statistics (2), color map (3) or transforms (4) as a length and the bytes; length
     * 0 when the band has none.
     */
    synchronized void attribute(StandInSession session, int column, int id, int selector)
        throws IOException, StandInSession.Refused
    {
        Band band = band(session, column, id);
        if (selector < 2 || selector > 4)
            throw new StandInSession.Refused(SeError.SE_INVALID_PARAM_VALUE, "selector " + selector);
        byte[] bytes = selector == 2 ? band.stats : selector == 3 ? band.colorMap : band.transforms;
        if (bytes == null)
        {
            session.send(0, 0);
            return;
        }
        session.send(0, bytes.length);
        session.reply.writeBytes(bytes, 0, bytes.length);
        session.reply.startPacket();
    }

    SeRasterBand readRecord(StandInSession session) throws IOException
    {
        SeRasterBand record = new SeRasterBand(null);
        session.readUnit().readObject(record, session.version);
        return record;
    }

    /**
     * A length unit, then a unit with that many bytes (padded).
     */
    static byte[] readBytes(StandInSession session) throws IOException
    {
        int length = session.readUnit().readInt();
        return Arrays.copyOf(session.readUnitBytes(), length);
    }

    /**
     * Checks that the band's raster column exists.
     */
    void column(StandInSession session, SeRasterBand record) throws StandInSession.Refused
    {
        int column = record.getRasterColumnId().intValue();
        if (!columns(session.server.catalogue).containsKey(column))
            throw new StandInSession.Refused(SeError.SE_RASTERCOLUMN_NOEXIST, "raster column " + column);
    }

    Band band(StandInSession session, int column, int id) throws StandInSession.Refused
    {
        columns(session.server.catalogue);
        Band band = bands.get(id);
        if (band == null || band.record.getRasterColumnId().intValue() != column)
            throw new StandInSession.Refused(SeError.SE_RASTERBAND_NOEXIST, "band " + id + " of raster column "
                + column);
        return band;
    }

    /**
     * The values of a band's pixels, each with its count: the pixels inside the band that its
     * stored tiles of level 0 hold, less those a tile's bit mask leaves out.
     */
    TreeMap<Double, Long> pixels(StandInSession session, SeRasterBand record)
        throws IOException, SQLException, StandInSession.Refused
    {
        TreeMap<Double, Long> counts = new TreeMap<>();
        SeTileReader reader = new SeTileReader();
        int width = record.getTileWidth();
        for (SeRasterTile tile : tiles(session, record.getId().intValue(), 0))
        {
            try
            {
                tile.decodeTile(reader);
            }
            catch (SeException e)
            {
                throw new StandInSession.Refused(e.getSeError().getSdeError(), e.getMessage());
            }
            byte[] data = tile.getPixelData();
            byte[] mask = tile.getBitMaskData();
            for (int i = 0; i < tile.getNumPixels() && data.length > 0; i++)
                if (tile.getColumnIndex() * width + i % width < record.getBandWidth()
                    && tile.getRowIndex() * record.getTileHeight() + i / width < record.getBandHeight()
                    && (mask.length == 0 || (mask[i >> 3] & (128 >> (i & 7))) != 0))
                    counts.merge(value(record.getPixelType(), data, i), 1L, Long::sum);
        }
        return counts;
    }

    /**
     * Pixel i of pixels of a pixel type, stored as SeRasterData reads them (bits and nibbles from
     * the high end of a byte, values of several bytes high byte first).
     */
    static double value(int pixelType, byte[] data, int i)
    {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        switch (pixelType)
        {
            case 8:
                return (data[i >> 3] >> (7 - (i & 7))) & 1;
            case 32:
                return (data[i >> 1] >> (i % 2 == 0 ? 4 : 0)) & 15;
            case 64:
                return data[i] & 0xff;
            case 65:
                return data[i];
            case 128:
                return buffer.getShort(2 * i) & 0xffff;
            case 129:
                return buffer.getShort(2 * i);
            case 256:
                return buffer.getInt(4 * i) & 0xffffffffL;
            case 257:
                return buffer.getInt(4 * i);
            case 258:
                return buffer.getFloat(4 * i);
            default:
                return buffer.getDouble(8 * i);
        }
    }

    /**
     * The statistics of a band's pixels (the values and the count of each) in the layout
     * SeRasterBandStats reads: the length, minimum, maximum, mean, standard deviation, bin type,
     * bin count, for type 5 the count - 1 breakpoints, and the histogram. Type 1 has 256 bins and
     * type 2 none; other types have the count of bins asked for, between the breakpoints (type 5)
     * or splitting the range from minimum to maximum evenly.
     */
    static byte[] stats(Map<Double, Long> found, int binType, int binCount, double[] binTable)
        throws IOException
    {
        double[] values = found.keySet().stream().mapToDouble(Double::doubleValue).toArray();
        long[] counts = found.values().stream().mapToLong(Long::longValue).toArray();
        long pixels = Arrays.stream(counts).sum();
        double min = pixels > 0 ? values[0] : 0;
        double max = min;
        double sum = 0;
        double squares = 0;
        for (int i = 0; i < values.length; i++)
        {
            min = Math.min(min, values[i]);
            max = Math.max(max, values[i]);
            sum += values[i] * counts[i];
            squares += values[i] * values[i] * counts[i];
        }
        double mean = pixels > 0 ? sum / pixels : 0;
        int bins = binType == 1 ? 256 : binType == 2 ? 0 : binCount;
        double[] histogram = new double[bins];
        for (int i = 0; i < values.length && bins > 0; i++)
        {
            int bin = 0;
            if (binType == 5)
                while (bin < bins - 1 && values[i] >= binTable[bin])
                    bin++;
            else if (max > min)
                bin = (int) Math.min(bins - 1, (values[i] - min) * bins / (max - min));
            histogram[bin] += counts[i];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(44 + 8 * (bins + (binType == 5 ? bins - 1 : 0)));
        for (double value : new double[] { min, max, mean,
            pixels > 0 ? Math.sqrt(Math.max(0, squares / pixels - mean * mean)) : 0 })
            out.writeDouble(value);
        out.writeInt(binType);
        out.writeInt(bins);
        for (int i = 0; binType == 5 && i < bins - 1; i++)
            out.writeDouble(binTable[i]);
        for (double count : histogram)
            out.writeDouble(count);
        return bytes.toByteArray();
    }
}
