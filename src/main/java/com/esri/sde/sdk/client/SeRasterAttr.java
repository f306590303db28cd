/*
 * Describes a raster value for transfer: its band list, its ids, its mode flags and the import
 * source, either a callback or a producer. The size, tile and pixel getters all go through
 * firstBand, which throws when there are no bands, while getNumBands, getBands and getExtent fall
 * back to zero or empty values. For an import, prepareImport replaces the bands with those the
 * server returned and computes the tile geometry into the stream's render state. read and write
 * carry the ids, the import mode, a packed flag word and the bands, in that order.
 * computeTileEnvelope turns an extent into tile column and row bounds.
 */
package com.esri.sde.sdk.client;

import com.esri.sde.sdk.sg.ENVELOPE;

import java.io.IOException;
import java.util.Arrays;

/**
 * The value of a raster column: the raster's id, its bands and how it is imported. Its size,
 * tiling and pixel type are those of its first band.
 */
public class SeRasterAttr extends SeBaseObject
{
    private SeConnection connection;
    private SeRasterBand[] bands;
    /**
     * Both ids start at 0, so an attribute whose ids were never set writes 0 for each.
     */
    private SeObjectId rasterId = new SeObjectId(0L);
    private SeObjectId rasterColumnId = new SeObjectId(0L);
    private boolean isNew;
    private boolean tileMode;
    private boolean maskMode;
    private boolean changed;
    private boolean cached;
    private int importMode;
    private byte[] auxData;
    private Object userData;
    private SeRasterCallBack callBack;
    private SeRasterProducer producer;

    /**
     * A raster to describe through its bands; a new one (true) makes a raster of its own when it
     * is inserted.
     */
    public SeRasterAttr(boolean isNew)
    {
        this.isNew = isNew;
    }

    /**
     * Error -65 is raised both for a null array and an empty one, and every geometry getter
     * depends on this check.
     */
    private SeRasterBand firstBand() throws SeException
    {
        if (bands == null || bands.length == 0)
            throw new SeException(-65, "raster has no bands");

        return bands[0];
    }

    public int getNumBands()
    {
        return bands == null ? 0 : bands.length;
    }

    public SeRasterBand[] getBands()
    {
        // When bands is unset this returns a new empty array; otherwise it returns the live array,
        // so changes made through the result change this attribute's bands.
        return bands == null ? new SeRasterBand[0] : bands;
    }

    public void setBands(SeRasterBand[] bands)
    {
        this.bands = bands;
    }

    public int getBandWidth() throws SeException
    {
        return firstBand().getBandWidth();
    }

    public int getBandHeight() throws SeException
    {
        return firstBand().getBandHeight();
    }

    public int getTileWidth() throws SeException
    {
        return firstBand().getTileWidth();
    }

    public int getTileHeight() throws SeException
    {
        return firstBand().getTileHeight();
    }

    public int getPixelDepth() throws SeException
    {
        return firstBand().getPixelDepth();
    }

    public int getPixelType() throws SeException
    {
        return firstBand().getPixelType();
    }

    public int getCompressionType() throws SeException
    {
        return firstBand().getCompressionType();
    }

    /**
     * The first band's extent; an empty one without bands.
     */
    public SeExtent getExtent()
    {
        return getNumBands() == 0 ? new SeExtent() : bands[0].getExtent();
    }

    public SeObjectId getRasterId()
    {
        return rasterId;
    }

    void setRasterId(SeObjectId rasterId)
    {
        this.rasterId = rasterId;
    }

    void setRasterColumnId(SeObjectId rasterColumnId)
    {
        this.rasterColumnId = rasterColumnId;
    }

    void setConnection(SeConnection connection)
    {
        this.connection = connection;
    }

    public boolean isMaskMode() throws SeException
    {
        return maskMode;
    }

    /**
     * Whether the pixels handed in carry a bit mask of the pixels that hold data.
     */
    public void setMaskMode(boolean maskMode)
    {
        this.maskMode = maskMode;
    }

    boolean isNew()
    {
        return isNew;
    }

    /**
     * True when the raster moves tile by tile, as stored, and not as scan lines.
     */
    boolean isTileImport()
    {
        return tileMode;
    }

    public void setTileMode(boolean tileMode)
    {
        this.tileMode = tileMode;
    }

    /**
     * 2 when the import updates existing tiles, 0 when it makes new ones.
     */
    int getImportMode()
    {
        return importMode;
    }

    void setImportMode(boolean update)
    {
        // Only 0 and 2 are produced here, though read may load any int from the wire.
        importMode = update ? 2 : 0;
    }

    void setCached(boolean cached)
    {
        this.cached = cached;
    }

    void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    byte[] getAuxData()
    {
        return auxData;
    }

    Object getUserData()
    {
        return userData;
    }

    /**
     * The source of the scan lines of an import: it is called with the user data for each block of
     * lines, the lines of each band in turn.
     */
    public void setRasterCallBack(SeRasterCallBack callBack, Object userData)
    {
        this.callBack = callBack;
        this.userData = userData;
    }

    /**
     * The source of the scan lines of an import, or of its tiles in tile mode.
     */
    public void setRasterProducer(SeRasterProducer producer)
    {
        this.producer = producer;
    }

    SeRasterCallBack getRasterCallBack()
    {
        return callBack;
    }

    SeRasterProducer getRasterProducer()
    {
        return producer;
    }

    /**
     * 0 when the attribute can be written by a stream of the given type.
     */
    int validate(int streamType)
    {
        // The stream type is ignored. The only check is that at least one band is set; -297 is
        // returned otherwise.
        return getNumBands() == 0 ? -297 : 0;
    }

    /**
     * Called once the attribute has been sent: it then holds no unsent change.
     */
    void prepare()
    {
        changed = false;
    }

    /**
     * Lays out the tile buffer of an import into the bands the server made: one row of tiles, each
     * its pixel bytes followed by its mask bits.
     */
    int prepareImport(SeStreamCore stream, SeRasterBand[] bands, SeStreamCore.RenderState rs,
        boolean updating) throws SeException
    {
        // The server's bands replace any set before, so later getters and write see these.
        this.bands = bands;

        SeRasterBand band = firstBand();
        int tilePixels = band.getTileWidth() * band.getTileHeight();

        rs.bands = bands;
        rs.pixelDepth = band.getPixelDepth();
        rs.tileWidth = band.getTileWidth();
        rs.tileHeight = band.getTileHeight();
        rs.lineWidth = band.getBandWidth();
        // Bytes per scan line, rounded up: 100 pixels at depth 1 give (100 + 7) >> 3 = 13 bytes.
        rs.lineSize = (rs.lineWidth * rs.pixelDepth + 7) >> 3;
        rs.imageHeight = band.getBandHeight();
        // Ceiling division: a band 1000 pixels wide with tiles 256 wide needs 4 tiles per row.
        // lastTileWidth is then 1000 % 256 = 232; it is 0 when the width divides evenly.
        rs.tilesPerRow = (rs.lineWidth + rs.tileWidth - 1) / rs.tileWidth;
        rs.tileRows = (rs.imageHeight + rs.tileHeight - 1) / rs.tileHeight;
        rs.lastTileWidth = rs.lineWidth % rs.tileWidth;
        rs.lastTileHeight = rs.imageHeight % rs.tileHeight;
        rs.tilesPerBand = rs.tilesPerRow * rs.tileRows;
        // Mask bits start right after a tile's pixel bytes. A 256 x 256 tile at depth 8 has 65536
        // pixel bytes, then (65536 + 7) >> 3 = 8192 mask bytes, so tileSize is 73728. The buffer
        // holds one row of tiles: 4 x 73728 = 294912 bytes for the band above.
        rs.maskOffset = (tilePixels * rs.pixelDepth + 7) >> 3;
        rs.tileSize = rs.maskOffset + ((tilePixels + 7) >> 3);
        rs.tileBufferLength = rs.tilesPerRow * rs.tileSize;
        rs.tileBuffer = new byte[rs.tileBufferLength];
        // The mask writer writes into the same buffer, starting at maskOffset.
        rs.maskWriter = new BitMaskWriter(rs.tileWidth, rs.tileHeight, rs.tileBuffer, rs.maskOffset,
            false, true);
        rs.hasMask = maskMode;
        rs.userObject = userData;

        // When existing tiles are updated, every byte starts as 0xFF, so pixels and mask bits that
        // are never written keep that value. A new import leaves the buffer zeroed.
        if (updating && importMode == 2)
            Arrays.fill(rs.tileBuffer, (byte) -1);

        return 0;
    }

    /**
     * The columns (x) and rows (y) of the tiles that cover the extent, for tiles counted from the
     * origin (the top left corner) rightwards and downwards.
     */
    static ENVELOPE computeTileEnvelope(SeExtent extent, double originX, double originY,
        double cellWidth, double cellHeight, int tileWidth, int tileHeight)
    {
        // Columns grow rightwards from originX and rows grow downwards from originY, so maxY gives
        // the first row and minY the last. With origin (0, 1000), 1 x 1 cells and 100-pixel tiles,
        // an extent with x from 150 to 420 and y from 700 to 950 gives columns 1 to 4 and rows 0
        // to 3. floor makes an extent left of or above the origin give negative indexes.
        double tileSpanX = cellWidth * tileWidth;
        double tileSpanY = cellHeight * tileHeight;

        return new ENVELOPE((long) Math.floor((extent.getMinX() - originX) / tileSpanX),
            (long) Math.floor((originY - extent.getMaxY()) / tileSpanY),
            (long) Math.floor((extent.getMaxX() - originX) / tileSpanX),
            (long) Math.floor((originY - extent.getMinY()) / tileSpanY));
    }

    void read(SeDataInput in, int version) throws IOException
    {
        rasterId = new SeObjectId(in.readInt());
        rasterColumnId = new SeObjectId(in.readInt());
        importMode = in.readInt();

        // The flag bits are 1 for tile mode, 2 for mask mode, 4 for changed and 8 for cached.
        // Higher bits are dropped, and write rebuilds the word from these four alone.
        int flags = in.readInt();
        tileMode = (flags & 1) != 0;
        maskMode = (flags & 2) != 0;
        changed = (flags & 4) != 0;
        cached = (flags & 8) != 0;

        bands = new SeRasterBand[in.readInt()];

        for (int i = 0; i < bands.length; i++)
        {
            // Each band gets whatever connection setConnection stored, which is null if it was
            // never called before read.
            bands[i] = new SeRasterBand(connection);
            in.readObject(bands[i], version);
        }
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        // Ids go out through intValue, which drops any high bits of the long.
        out.writeInt(rasterId.intValue());
        out.writeInt(rasterColumnId.intValue());
        out.writeInt(importMode);
        out.writeInt((tileMode ? 1 : 0) | (maskMode ? 2 : 0) | (changed ? 4 : 0) | (cached ? 8 : 0));
        out.writeInt(getNumBands());

        for (int i = 0; i < getNumBands(); i++)
            out.writeObject(bands[i], version);
    }
}
