/*
 * Holds the parameters that map plane coordinates to integer storage and forwards each derived
 * operation to CoordRefUtils, turning its nonzero codes into SgException. The usual order is
 * create, which initializes through initRef, then setXY, setZ and setM, which derive the rounding
 * fields. The plain field getters and setters bypass CoordRefUtils, so values written through them
 * are stored without derivation or checks. assign copies field by field, while duplicate and clone
 * go through CoordRefUtils.assignRef.
 */
package com.esri.sde.sdk.sg;

import com.esri.sde.sdk.pe.PeCoordinateSystem;

/**
 * Coordinate reference of a shape: the false origins, units and rounding that map plane
 * coordinates to integer storage, plus the coordinate system. CoordRefUtils does the work; the
 * methods here hand on to it and raise its nonzero return codes as SgException.
 */
public class SgCoordRef
{
    /** "CrS" while the ref is valid (see CoordRefUtils.isValidRef). */
    String signature = "";
    /**
     * The false, units, CRound and HalfSU fields come in xy, z and m sets. setXY, setZ and setM
     * fill each set's rounding pair through CoordRefUtils.
     */
    double falseX;
    double falseY;
    double falseZ;
    double falseM;
    double xyUnits;
    double zUnits;
    double mUnits;
    double xyCRound;
    double xyHalfSU;
    double zCRound;
    double zHalfSU;
    double mCRound;
    double mHalfSU;
    int objectFlags;
    int localFlags;
    int coordRefId;
    /**
     * getDescription and setByDescription work through CoordRefUtils rather than reading or
     * writing these fields here.
     */
    PeCoordinateSystem coordSys;
    String coordSysText;

    public static SgCoordRef create() {
        // A ref made with new SgCoordRef() skips initRef and keeps only the Java field defaults.
        // Use create to get an initialized ref.
        SgCoordRef ref = new SgCoordRef();
        CoordRefUtils.initRef(ref);
        return ref;
    }

    /**
     * Copies every field of from into to, sharing the coordinate system object.
     */
    static void assign(SgCoordRef from, SgCoordRef to) {
        // Fields are copied in declaration order. A field added to the class must also be added
        // here, or assign will leave it stale in the target.
        to.signature = from.signature;
        to.falseX = from.falseX;
        to.falseY = from.falseY;
        to.falseZ = from.falseZ;
        to.falseM = from.falseM;
        to.xyUnits = from.xyUnits;
        to.zUnits = from.zUnits;
        to.mUnits = from.mUnits;
        to.xyCRound = from.xyCRound;
        to.xyHalfSU = from.xyHalfSU;
        to.zCRound = from.zCRound;
        to.zHalfSU = from.zHalfSU;
        to.mCRound = from.mCRound;
        to.mHalfSU = from.mHalfSU;
        to.objectFlags = from.objectFlags;
        to.localFlags = from.localFlags;
        to.coordRefId = from.coordRefId;
        // After this, a change made through one ref's coordinate system object is seen by the
        // other ref.
        to.coordSys = from.coordSys;
        to.coordSysText = from.coordSysText;
    }

    /**
     * A new ref equal to this one, with its own copy of the coordinate system.
     */
    public SgCoordRef duplicate() {
        SgCoordRef ref = new SgCoordRef();
        // assignRef takes the target first and the source second, the reverse of assign's argument
        // order.
        CoordRefUtils.assignRef(ref, this);
        return ref;
    }

    protected Object clone() {
        // Returns duplicate's result, so Object.clone is never called and the class needs no
        // Cloneable.
        return duplicate();
    }

    public boolean isEqual(SgCoordRef ref) {
        // CoordRefUtils.isSameRef decides equality. equals is not overridden, so collections and
        // equals still compare by identity.
        return CoordRefUtils.isSameRef(this, ref);
    }

    /**
     * The coordinate system as text, or "UNKNOWN" when there is none.
     */
    public String getDescription() throws SgException {
        StringBuffer description = new StringBuffer();
        // The name is appended to a fresh buffer, so a failed call returns no partial text and the
        // exception takes its place.
        int rc = CoordRefUtils.appendCoordSystemName(this, description);
        if (rc != 0)
            throw new SgException(rc);
        return description.toString();
    }

    public void setByDescription(String description) throws SgException {
        // The exception carries the CoordRefUtils code. Whether a failed call leaves the ref
        // partly changed depends on setCoordSystemName.
        int rc = CoordRefUtils.setCoordSystemName(this, description);
        if (rc != 0)
            throw new SgException(rc);
    }

    /**
     * The caller's catch of CloneNotSupportedException (SeCoordinateReference.setCoordSysByID)
     * needs the clause; nothing here throws it.
     */
    public void setById(int code) throws SgException {
        int rc = CoordRefUtils.setCoordSystemByCode(this, code);
        if (rc != 0)
            throw new SgException(rc);
    }

    public PeCoordinateSystem getCoordSys() {
        // Returns the held reference, not a copy.
        return coordSys;
    }

    public int getSrId() throws SgException {
        IntHolder id = new IntHolder();
        // The id comes back through an IntHolder. rc is checked before id.value is read, so a
        // failed call never returns a stale value.
        int rc = CoordRefUtils.getCoordRefId(this, id);
        if (rc != 0)
            throw new SgException(rc);
        return id.value;
    }

    public void setSrId(int id) throws SgException {
        int rc = CoordRefUtils.setCoordRefId(this, id);
        if (rc != 0)
            throw new SgException(rc);
    }

    /**
     * The storage type: 0 double, 32 int32, 64 stored int32.
     */
    public int getPrecision() throws SgException {
        IntHolder precision = new IntHolder();
        // The storage type comes back through an IntHolder. Any nonzero code is thrown before the
        // value is read.
        int rc = CoordRefUtils.getStorageType(this, precision);
        if (rc != 0)
            throw new SgException(rc);
        return precision.value;
    }

    public void setPrecision(int precision) throws SgException {
        // The int is passed to setStorageFlags unchanged. Any check of its value happens there,
        // and a nonzero result is thrown.
        int rc = CoordRefUtils.setStorageFlags(this, precision);
        if (rc != 0)
            throw new SgException(rc);
    }

    /**
     * Sets the false origin and units and derives the rounding from them; likewise setZ and setM.
     */
    public void setXY(double falseX, double falseY, double xyUnits) throws SgException {
        // Any rejection of the values happens inside CoordRefUtils and surfaces as an SgException
        // carrying its code.
        int rc = CoordRefUtils.setXYResolution(this, falseX, falseY, xyUnits);
        if (rc != 0)
            throw new SgException(rc);
    }

    public void setZ(double falseZ, double zUnits) throws SgException {
        int rc = CoordRefUtils.setZResolution(this, falseZ, zUnits);
        if (rc != 0)
            throw new SgException(rc);
    }

    public void setM(double falseM, double mUnits) throws SgException {
        int rc = CoordRefUtils.setMeasureFrame(this, falseM, mUnits);
        if (rc != 0)
            throw new SgException(rc);
    }

    public double getFalseX() throws SgException {
        DoubleHolder falseX = new DoubleHolder();
        // getXYParams fills three holders at once. Each single getter passes throwaway holders for
        // the two values it does not return, so reading all three costs three calls.
        int rc = CoordRefUtils.getXYParams(this, falseX, new DoubleHolder(), new DoubleHolder());
        if (rc != 0)
            throw new SgException(rc);
        return falseX.value;
    }

    public double getFalseY() throws SgException {
        DoubleHolder falseY = new DoubleHolder();
        int rc = CoordRefUtils.getXYParams(this, new DoubleHolder(), falseY, new DoubleHolder());
        if (rc != 0)
            throw new SgException(rc);
        return falseY.value;
    }

    public double getXYUnits() throws SgException {
        DoubleHolder xyUnits = new DoubleHolder();
        int rc = CoordRefUtils.getXYParams(this, new DoubleHolder(), new DoubleHolder(), xyUnits);
        if (rc != 0)
            throw new SgException(rc);
        return xyUnits.value;
    }

    public double getFalseZ() throws SgException {
        DoubleHolder falseZ = new DoubleHolder();
        // getZParams fills the offset and the units together, and the unwanted one is discarded.
        int rc = CoordRefUtils.getZParams(this, falseZ, new DoubleHolder());
        if (rc != 0)
            throw new SgException(rc);
        return falseZ.value;
    }

    public double getZUnits() throws SgException {
        DoubleHolder zUnits = new DoubleHolder();
        int rc = CoordRefUtils.getZParams(this, new DoubleHolder(), zUnits);
        if (rc != 0)
            throw new SgException(rc);
        return zUnits.value;
    }

    public double getFalseM() throws SgException {
        DoubleHolder falseM = new DoubleHolder();
        // getMeasureParams fills both measure values, and only falseM is kept.
        int rc = CoordRefUtils.getMeasureParams(this, falseM, new DoubleHolder());
        if (rc != 0)
            throw new SgException(rc);
        return falseM.value;
    }

    public double getMUnits() throws SgException {
        DoubleHolder mUnits = new DoubleHolder();
        int rc = CoordRefUtils.getMeasureParams(this, new DoubleHolder(), mUnits);
        if (rc != 0)
            throw new SgException(rc);
        return mUnits.value;
    }

    /**
     * The rounding getters read the fields directly, with no CoordRefUtils call and no validity
     * check, so they cannot throw.
     */
    public double getXYCRound() {
        return xyCRound;
    }

    public double getXYHalfSU() {
        return xyHalfSU;
    }

    public double getZCRound() {
        return zCRound;
    }

    public double getZHalfSU() {
        return zHalfSU;
    }

    public double getMCRound() {
        return mCRound;
    }

    public double getMHalfSU() {
        return mHalfSU;
    }

    // The plain setters below let a stored ref be read back field by field
    // (SeCoordinateReference.read); they derive nothing.
    public void setFalseX(double falseX) {
        this.falseX = falseX;
    }

    public void setFalseY(double falseY) {
        this.falseY = falseY;
    }

    public void setFalseZ(double falseZ) {
        this.falseZ = falseZ;
    }

    public void setFalseM(double falseM) {
        this.falseM = falseM;
    }

    public void setXYUnits(double xyUnits) {
        this.xyUnits = xyUnits;
    }

    public void setZUnits(double zUnits) {
        this.zUnits = zUnits;
    }

    public void setMUnits(double mUnits) {
        this.mUnits = mUnits;
    }

    /**
     * Writing a rounding field directly can leave it out of step with the units. setXY instead
     * derives it through CoordRefUtils.
     */
    public void setXYCRound(double xyCRound) {
        this.xyCRound = xyCRound;
    }

    public void setXYHalfSU(double xyHalfSU) {
        this.xyHalfSU = xyHalfSU;
    }

    public void setZCRound(double zCRound) {
        this.zCRound = zCRound;
    }

    public void setZHalfSU(double zHalfSU) {
        this.zHalfSU = zHalfSU;
    }

    public void setMCRound(double mCRound) {
        this.mCRound = mCRound;
    }

    public void setMHalfSU(double mHalfSU) {
        this.mHalfSU = mHalfSU;
    }
}
