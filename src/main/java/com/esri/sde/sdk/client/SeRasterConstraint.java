/*
 * Holds a tile query's envelope, pyramid level, interleave and band list, with package-private
 * getters for the query code and public setters for callers. envelopeSet records whether
 * setEnvelope was called, and updateEnvelope moves the bounds without touching that flag. read and
 * write carry the flag, the four bounds, the level, the interleave, the band count and then the
 * band numbers, in that order.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * Which tiles a raster tile query returns: an envelope of tile columns and rows, a pyramid level,
 * the interleave order of the bands and the band numbers (none means every band).
 */
public class SeRasterConstraint extends SeBaseObject
{
    private boolean envelopeSet;
    private int minColumn;
    private int minRow;
    private int maxColumn;
    private int maxRow;
    private int level;
    private int interleave;
    /**
     * Empty means every band. The field is never null: setBands clones a non-null array, and
     * selectAllBands and read assign new ones.
     */
    private int[] bands = new int[0];

    int minColumn()
    {
        return minColumn;
    }

    int minRow()
    {
        return minRow;
    }

    int maxColumn()
    {
        return maxColumn;
    }

    int maxRow()
    {
        return maxRow;
    }

    int pyramidLevel()
    {
        return level;
    }

    int interleave()
    {
        return interleave;
    }

    int[] bandNumbers()
    {
        return bands;
    }

    boolean hasEnvelope()
    {
        return envelopeSet;
    }

    void selectAllBands()
    {
        bands = new int[0];
    }

    /**
     * The band numbers of the raster whose tiles the query returns.
     */
    public void setBands(int[] bands)
    {
        // The array is cloned, so later changes to the caller's array do not alter the query. A
        // null argument throws NullPointerException.
        this.bands = bands.clone();
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    /**
     * 0: at each tile the bands in turn; 2: each band's tiles in turn.
     */
    public void setInterleave(int interleave)
    {
        this.interleave = interleave;
    }

    /**
     * The first and last tile column and row, counted from the band's first tile.
     */
    public void setEnvelope(int minColumn, int minRow, int maxColumn, int maxRow)
    {
        updateEnvelope(minColumn, minRow, maxColumn, maxRow);
        this.envelopeSet = true;
    }

    /**
     * Moves the envelope (the query counts it from the grid's first tile); a constraint without
     * one keeps none.
     */
    void updateEnvelope(int minColumn, int minRow, int maxColumn, int maxRow)
    {
        // setEnvelope calls this, and it is also used on its own to shift the bounds. It leaves
        // envelopeSet alone, so bounds moved on a constraint without an envelope are still written
        // but flagged as unset.
        this.minColumn = minColumn;
        this.minRow = minRow;
        this.maxColumn = maxColumn;
        this.maxRow = maxRow;
    }

    void read(SeDataInput in, int version) throws IOException
    {
        // Any nonzero int counts as set.
        envelopeSet = in.readInt() != 0;
        minColumn = in.readInt();
        minRow = in.readInt();
        maxColumn = in.readInt();
        maxRow = in.readInt();
        level = in.readInt();
        interleave = in.readInt();
        bands = new int[in.readInt()];

        for (int i = 0; i < bands.length; i++)
            bands[i] = in.readInt();
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        out.writeInt(envelopeSet ? 1 : 0);
        out.writeInt(minColumn);
        out.writeInt(minRow);
        out.writeInt(maxColumn);
        out.writeInt(maxRow);
        out.writeInt(level);
        out.writeInt(interleave);
        out.writeInt(bands.length);

        for (int i = 0; i < bands.length; i++)
            out.writeInt(bands[i]);
    }
}
