/*
 * Exercises raster bands on a raster column. rasterColumn creates IMAGES with one raster column
 * and reads it back from the connection. band builds an unsaved band for that column with fixed
 * size, tiles, pixel type and extent. The tests create, list, alter, read and delete bands and
 * check refusal codes. Alters are made on bands returned by getInfoList, not on the built band.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.DataBufferByte;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Raster bands (create, list, alter with statistics, color map and transforms, delete)
 * against the stand-in server, and the refusals it rests on.
 */
class SeRasterBandTest extends ServerTest
{
    /**
     * The raster column of a new table IMAGES, created with a spatial column RASTER.
     */
    SeRasterColumn rasterColumn() throws SeException
    {
        // Only the second column is reported by the raster column list, so exactly one entry is
        // expected.
        new SeTable(conn, "IMAGES").create(new SeColumnDefinition[] {
            new SeColumnDefinition("ID", 2, 10, 0, false), new SeColumnDefinition("RASTER", 20, 0, 0, true) });
        Vector columns = conn.getRasterColumns();
        assertEquals(1, columns.size());
        // The list is untyped, so the entry is cast.
        return (SeRasterColumn) columns.get(0);
    }

    SeRasterBand band(SeObjectId columnId) throws SeException
    {
        // Band number 1, named red, 100 by 50 with 64 by 64 tiles; nothing is sent until create.
        SeRasterBand band = new SeRasterBand(conn);
        band.setRasterColumnId(columnId);
        band.setBandNumber(1);
        band.setBandName("red");
        band.setBandSize(100, 50);
        band.setTileSize(64, 64);
        band.setPixelType(128);
        band.setExtent(new SeExtent(0, 0, 100, 50));
        return band;
    }

    @Test
    void createListAlterDelete() throws Exception
    {
        SeRasterColumn column = rasterColumn();
        // The table name comes back with the GIS prefix.
        assertEquals("GIS.IMAGES", column.getTableName());
        assertEquals("RASTER", column.getRasterColumnName());

        SeRasterBand band = band(column.getID());
        // Three rows of four entries each; the 4 passed with them is the entry count read back
        // later, and getData(1)[2] picks 21 from the second row.
        byte[][] colors = { { 0, 10, 20, 30 }, { 1, 11, 21, 31 }, { 2, 12, 22, 32 } };
        band.setColorMap(1, new DataBufferByte(colors, 4));
        SeObjectId id = band.create();
        assertTrue(id.longValue() > 0);

        SeRasterBand[] bands = SeRasterBand.getInfoList(conn, column.getID());
        assertEquals(1, bands.length);
        assertEquals("red", bands[0].getBandName());
        assertEquals(100, bands[0].getBandWidth());
        assertEquals(128, bands[0].getPixelType());
        assertEquals(4, bands[0].getColorMapNumEntries());
        assertEquals(21, ((DataBufferByte) bands[0].getColorMapData()).getData(1)[2]);
        // A new band has no statistics until a bin function is set and altered.
        assertFalse(bands[0].hasStats());

        // Bin type 5 with 3 bins and a two-value bin table; the two custom transforms are read
        // back by name.
        bands[0].setStatsBinFunction(5, 3, new double[] { 0.5, 10 });
        bands[0].setTransformList(new SeTransform[] { new SeTransformCustom(7, new byte[] { 1, 2, 3 }, "forward"),
            new SeTransformCustom(7, new byte[] { 3, 2, 1 }, "inverse") });
        // One alter sends both the statistics settings and the transforms.
        bands[0].alter();

        SeRasterBand read = new SeRasterBand(conn);
        read.setRasterColumnId(column.getID());
        read.getInfoById(id);
        assertTrue(read.hasStats());
        // With no tiles, the maximum is 0, but the bin count and bin table are the ones that were
        // set.
        assertEquals(0, read.getStatsMax());
        assertEquals(3, read.getStatsNumBins());
        assertArrayEquals(new double[] { 0, 0, 0 }, read.getStatsHistogram());  // the band holds no tiles
        assertArrayEquals(new double[] { 0.5, 10 }, read.getStatsBinTable());
        assertEquals("inverse", read.getTransformList()[1].getName());
        // The color map survives the alter unchanged.
        assertEquals(4, read.getColorMapNumEntries());

        read.delete();
        // Once the only band is deleted, the list is null rather than empty.
        assertNull(SeRasterBand.getInfoList(conn, column.getID()));
    }

    @Test
    void refusals() throws Exception
    {
        SeRasterColumn column = rasterColumn();
        // A column id one past the real one names no raster column, so create fails with
        // SE_RASTERCOLUMN_NOEXIST.
        SeException e = assertThrows(SeException.class, () -> band(new SeObjectId(column.getID().longValue() + 1)).create());
        assertEquals(SeError.SE_RASTERCOLUMN_NOEXIST, e.getSeError().getSdeError());

        SeRasterBand band = band(column.getID());
        // No band has been created yet, so deleting id 7 is refused.
        band.setId(new SeObjectId(7));
        e = assertThrows(SeException.class, band::delete);
        assertEquals(SeError.SE_RASTERBAND_NOEXIST, e.getSeError().getSdeError());

        band.create();
        SeRasterBand listed = SeRasterBand.getInfoList(conn, column.getID())[0];
        // A freshly created band has no statistics, so getStats is refused with
        // SE_RASTERBAND_NO_STATS.
        e = assertThrows(SeException.class, listed::getStats);
        assertEquals(SeError.SE_RASTERBAND_NO_STATS, e.getSeError().getSdeError());

        // bin type 5 is refused for a pixel type of 8 bits or less before anything is sent
        listed.setPixelType(64);
        listed.setStatsBinFunction(5, 3, new double[] { 0.5, 10 });
        e = assertThrows(SeException.class, listed::alter);
        assertEquals(-310, e.getSeError().getSdeError());
    }

    /** A band id the server does not know is refused, not read as an empty band. */
    @Test
    void unknownBandById() throws Exception
    {
        SeRasterColumn column = rasterColumn();
        SeRasterBand read = new SeRasterBand(conn);
        read.setRasterColumnId(column.getID());
        SeException e = assertThrows(SeException.class, () -> read.getInfoById(new SeObjectId(7)));
        assertEquals(SeError.SE_RASTERBAND_NOEXIST, e.getSeError().getSdeError());
    }

    /**
     * Under the try-lock policy a call that leaves the connection locked makes the next one fail
     * with -111: a refused alter, setting a bin function and reading a transform list free it.
     */
    @Test
    void callsReleaseTheConnection() throws Exception
    {
        SeRasterColumn column = rasterColumn();
        SeRasterBand band = band(column.getID());
        band.create();
        // The policy is set after the band is created, so only the calls below are checked for
        // releasing the connection.
        conn.setConcurrency(SeConnection.SE_TRYLOCK_POLICY);
        SeRasterBand listed = SeRasterBand.getInfoList(conn, column.getID())[0];
        listed.setTransformList(new SeTransform[] { new SeTransformCustom(7, new byte[] { 1, 2, 3 }, "forward"),
            new SeTransformCustom(7, new byte[] { 3, 2, 1 }, "inverse") });
        // A successful alter with transforms; later calls pass only if it freed the connection.
        listed.alter();
        listed.setPixelType(64);
        listed.setStatsBinFunction(5, 3, new double[] { 0.5, 10 });
        assertEquals(-310, assertThrows(SeException.class, listed::alter).getSeError().getSdeError());

        // Reading the transform list, then listing once more, each succeed only if every earlier
        // call freed the connection.
        SeRasterBand read = SeRasterBand.getInfoList(conn, column.getID())[0];
        assertEquals("forward", read.getTransformList()[0].getName());
        assertEquals(1, SeRasterBand.getInfoList(conn, column.getID()).length);
    }
}
