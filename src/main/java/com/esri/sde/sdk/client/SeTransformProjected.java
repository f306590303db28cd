package com.esri.sde.sdk.client;

import com.esri.sde.sdk.pe.PeCoordinateSystem;
import com.esri.sde.sdk.pe.PeGeogTransformations;
import com.esri.sde.sdk.pe.PeProjectionException;

/**
Defines a projected transformation. 
*/
public final class SeTransformProjected extends SeTransform
        implements Cloneable
{
    /**
     * Both fields hold private clones owned by this transform. The setters call delete() on the
     * previous object before replacing it.
     */
    PeCoordinateSystem coordSys;
    PeGeogTransformations geogTran;

    /**
    This constructor is for projected transformations with a
    coordinate system only.
    @param cs             source coordinate system
    @param name           transform name    
    @exception SeException thrown if any argument is invalid
    */
    public SeTransformProjected(final PeCoordinateSystem cs,
                                final String name)
            throws SeException
    {
        super(2, name);
        // The field starts out null so that setCoordSys has nothing to delete. setCoordSys rejects
        // a null cs with -65.
        this.geogTran = null;
        setCoordSys(cs);
    }

    /**
    This constructor is for geographic transformations without
    a coordinate system.
    @param gt             geographic transformation object
    @param name           transform name    
    @exception SeException thrown if any argument is invalid
    */
    public SeTransformProjected(PeGeogTransformations gt,
                                final String name)
            throws SeException
    {
        super(2, name);
        // setGeogTran rejects null, so this constructor requires gt. The coordinate system is left
        // null.
        setGeogTran(gt);
        coordSys = null;
    }

    /**
    This constructor is for projected transformations combined
    with geographic transformations.
    @param cs             coordinate system for the transformation
    @param gt             geographic transformation object, may be null
    @param name           transform name    
    @exception SeException thrown if any argument is invalid
    */
    public SeTransformProjected(PeCoordinateSystem cs,
                                PeGeogTransformations gt,
                                final String name)
            throws SeException
    {
        super(2, name);

        // The coordinate system is required here, while gt may be null.
        if (cs == null)
            throw new SeException(-65, "SE_INVALID_POINTER");

        // Both fields start out null so the setters below find no previous object to delete.
        this.geogTran = null;
        this.coordSys = null;

        if(gt != null)
            setGeogTran(gt);

        if (cs != null)
            setCoordSys(cs);
    }

    /**
    This method clones this object.
    @return a clone of this object
    */
    public Object clone()
            throws CloneNotSupportedException
    {
        Object msg = null;
        SeTransformProjected proj;
        try
        {
            // A transform built from a geographic transformation alone is copied through the
            // constructor for that form.
            proj = this.coordSys == null ? new SeTransformProjected(this.geogTran, super.getName())
                : new SeTransformProjected(this.coordSys,
                                            this.geogTran,
                                            super.getName());
            return proj;
        }
        catch(SeException e)
        {
            if((e.getSeError().getSdeError() == -65)
                    || (e.getSeError().getSdeError() == -66))
            {
                throw new NullPointerException();
            }
            else
                throw new CloneNotSupportedException(e.getMessage());
        }
    }

    /**
    This method returns a copy of the coordinate system.
    @return a copy of the coordinate system
    @exception SeException thrown if any error occurs while accessing the coordinate system
    */
    public PeCoordinateSystem getCoordSys()
            throws SeException
    {
        PeCoordinateSystem cs = null;

        try
        {
            // Returns an independent clone, or null when no coordinate system is set.
            if(coordSys != null)
                cs = (PeCoordinateSystem) coordSys.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // Clone failures are reported as SeException code -1.
            throw new SeException(-1, e.getMessage());
        }
        return cs;
    }

    /**
    This method returns a copy of the geographic transformation.
    @return a copy of the geographic transformation
    @exception SeException thrown if any error occurs while accessing the geographic
    transformation
    */
    public PeGeogTransformations getGeogTran()
            throws SeException
    {
        PeGeogTransformations gt = null;

        try
        {
            // Returns an independent clone, or null when no geographic transformation is set.
            if(geogTran != null)
                gt = (PeGeogTransformations) geogTran.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new SeException(-1, e.getMessage());
        }
        return gt;
    }

    /**
    This method checks if this object has a geographic transformation.
    @return true if this object has a geographic transformation
    */
    boolean hasGeogTran()
    {
        if(geogTran == null)
            return false;
        else
            return true;
    }

    /**
    This method sets the coordinate system.
    @param cs             coordinate system
    @exception SeException thrown if any error occurs while accessing the coordinate system
    */
    public void setCoordSys(PeCoordinateSystem cs)
            throws SeException
    {
        if(cs == null)
            throw new SeException(-65, "SE_INVALID_POINTER");
        try
        {
            // The old object is deleted before the clone is taken. If cloning then fails, the
            // field stays null rather than keeping the old value.
            if (this.coordSys != null) {
                this.coordSys.delete();
                this.coordSys = null;
            }
            // A clone is stored, so the caller keeps ownership of cs.
            this.coordSys = (PeCoordinateSystem) cs.clone();
        }
        catch(PeProjectionException e)
        {
            // Projection errors from delete or clone are reported as code -145.
            throw new SeException(-145, e.getMessage());
        }
        catch(CloneNotSupportedException e)
        {
            throw new SeException(-1, e.getMessage());
        }
    }

    /**
    This method sets the geographic transformation.
    @param gt             geographic transformation
    @exception SeException thrown if any error occurs while accessing the geographic
    transformation
    */
    public void setGeogTran(PeGeogTransformations gt)
            throws SeException
    {
        if (gt == null)
            throw new SeException(-65, "SE_INVALID_POINTER");
        try
        {
            // Same order as setCoordSys: delete the old object, clear the field, then store a
            // clone. On failure the field is left null.
            if (this.geogTran != null)
            {
                this.geogTran.delete();
                this.geogTran = null;
            }
            this.geogTran = (PeGeogTransformations) gt.clone();
        }
        catch(PeProjectionException e)
        {
            throw new SeException(-145, e.getMessage());
        }
        catch(CloneNotSupportedException e)
        {
            throw new SeException(-1, e.getMessage());
        }
    }

    /**
    This method returns a string-based representation of the projected transformation.
    @return a string-based representation of this object
    */
    public String toString()
    {
        return "ProjectedTransformation: "
                + "CoordSys=" + ((coordSys == null) ? "null" : coordSys.toString())
                + " GeogTran=" + ((geogTran == null) ? "null" : geogTran.toString())
                + " name=" + super.getName();
    }
}
