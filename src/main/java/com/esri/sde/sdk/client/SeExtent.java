/*
 * Keeps x and y in an SgShapeEnvelope and z as two plain doubles; read, write and estimateSize
 * agree on six doubles, 48 bytes, in a fixed order. The coordinate reference is stored but neither
 * written nor read, so it does not travel with the extent.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.SgShapeEnvelope;

/**
 * A rectangle, with an optional z range. On the wire: minx, miny, maxx, maxy, minz, maxz as
 * doubles.
 */
public class SeExtent extends SeBaseObject
{
    /**
     * The x/y rectangle. A shape's extent is put here directly.
     */
    SgShapeEnvelope envelope;
    private double minZ;
    private double maxZ;
    private SgCoordRef coordRef;

    public SeExtent()
    {
        // All zero, so isEmpty is true for a new extent.
        this(0.0, 0.0, 0.0, 0.0);
    }

    public SeExtent(double minX, double minY, double maxX, double maxY)
    {
        this.envelope = new SgShapeEnvelope(minX, minY, maxX, maxY);
    }

    public SeExtent(double minX, double minY, double maxX, double maxY, double minZ, double maxZ)
    {
        // The four-argument form leaves both z values at 0, and write sends those zeros.
        this(minX, minY, maxX, maxY);
        this.minZ = minZ;
        this.maxZ = maxZ;
    }

    public double getMinX()
    {
        return this.envelope.getMinX();
    }

    public double getMinY()
    {
        return this.envelope.getMinY();
    }

    public double getMaxX()
    {
        return this.envelope.getMaxX();
    }

    public double getMaxY()
    {
        return this.envelope.getMaxY();
    }

    public void setMinX(double minX)
    {
        // Each setter builds a new envelope from the old corners and the new value, so an envelope
        // obtained earlier is left unchanged.
        this.envelope = new SgShapeEnvelope(minX, getMinY(), getMaxX(), getMaxY());
    }

    public void setMinY(double minY)
    {
        this.envelope = new SgShapeEnvelope(getMinX(), minY, getMaxX(), getMaxY());
    }

    public void setMaxX(double maxX)
    {
        this.envelope = new SgShapeEnvelope(getMinX(), getMinY(), maxX, getMaxY());
    }

    public void setMaxY(double maxY)
    {
        this.envelope = new SgShapeEnvelope(getMinX(), getMinY(), getMaxX(), maxY);
    }

    public void setMinZ(double minZ)
    {
        this.minZ = minZ;
    }

    public void setMaxZ(double maxZ)
    {
        this.maxZ = maxZ;
    }

    /**
     * True when the rectangle covers no area, as a new extent does.
     */
    public boolean isEmpty()
    {
        // Example: (0, 0, 5, 0) has zero height and is empty, and so is any extent whose max lies
        // below its min; z is not considered.
        return getMaxX() <= getMinX() || getMaxY() <= getMinY();
    }

    void setCoordRef(SgCoordRef coordRef)
    {
        this.coordRef = coordRef;
    }

    /**
     * Bytes that write() sends: six doubles.
     */
    int estimateSize(int version)
    {
        return 48;
    }

    void read(SeDataInput in, int version) throws IOException
    {
        // Java evaluates the arguments left to right, so the four reads fill minx, miny, maxx and
        // maxy in wire order.
        this.envelope = new SgShapeEnvelope(in.readDouble(), in.readDouble(), in.readDouble(),
            in.readDouble());
        this.minZ = in.readDouble();
        this.maxZ = in.readDouble();
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        out.writeDouble(getMinX());
        out.writeDouble(getMinY());
        out.writeDouble(getMaxX());
        out.writeDouble(getMaxY());
        out.writeDouble(this.minZ);
        out.writeDouble(this.maxZ);
    }
}
