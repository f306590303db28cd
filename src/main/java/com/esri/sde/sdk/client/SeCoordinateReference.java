package com.esri.sde.sdk.client;

import com.esri.sde.sdk.pe.PeCoordinateSystem;
import com.esri.sde.sdk.pe.PeGeographicCS;
import com.esri.sde.sdk.pe.PeProjectedCS;
import com.esri.sde.sdk.pe.PeProjectionException;
import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.SgException;

import java.io.IOException;

/**
 * The SeCoordinateReference class defines a coordinate references
 * that may be used with a shape. It can be level 1 projection
 * style describing a spatial reference system, or it can
 * describe local coordinate systems using the false x, y, z and
 * m values and their corresponding units.  
 */
public class SeCoordinateReference extends SeRasterRecord implements Cloneable
{

	/**
	 * coordSys is parsed from the well-known text and is null whenever that text is not a PROJCS
	 * or GEOGCS definition.
	 */
	private PeCoordinateSystem coordSys;
	private SgCoordRef coordRef;

	/**
	 * The server release set by setRefId; from 89001 on the precision is in the stream.
	 */
	private int serverRelease;

	/**
	 * Construct a SeCoordinateReference out of thin air.
	 */
	public SeCoordinateReference()
	{
		try
		{
			// If creation fails, coordRef is left null. setCoordSysByDescription and cloneCoordSys
			// test for that case.
			this.coordRef = SgCoordRef.create();
		}
		catch (SgException e)
		{
			this.coordRef = null;
		}
	}

	/**
	 * Creates a clone of this SeCoordinateReference.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		SeCoordinateReference cr = new SeCoordinateReference();
		try
		{
			// This replaces the coordRef made by the constructor. coordSys is cloned only when
			// present; otherwise it stays null.
			cr.coordRef = this.coordRef.duplicate();
			if (this.coordSys != null)
				cr.coordSys = (PeCoordinateSystem)(this.coordSys.clone());
			return cr;
		}
		catch (SgException e)
		{
			throw new CloneNotSupportedException();
		}
	}

	/**
	 * Returns a String containing the coordinate system description and
	 * parameters.
	 * @return the coordinate system description
	 */
	public String getProjectionDescription()
	{
		// Answers null when the description cannot be read.
		String s = null;
		try
		{
			s = this.coordRef.getDescription();
		}
		catch (SgException e)
		{
		}
		return s;
	}    

	/**
	 * Returns the false m.
	 * @return the false m
	 */
	public double getFalseM()
	{
		return this.coordRef.getFalseM();
	}    

	/** 
	 * Returns the number of units per false m.
	 * @return the number of units per false m
	 */
	public double getMUnits()
	{
		return this.coordRef.getMUnits();
	}    

	/** 
	 * Returns the minimum m value.
	 * @return the minimum m value
	 */
	public double getMinMValue()
	{
		return this.coordRef.getFalseM();
	}

	/** 
	 * Returns the maximum m value.
	 * @return the maximum m value
	 */
	public double getMaxMValue()
	{
		return rangeEnd(getMinMValue(), getMUnits());
	}

	/** 
	 * Returns the SeObjectId of the coordinate system.
	 * @return the SeObjectId of the coordinate system
	 */
	public SeObjectId getSrid()
	{
		// Answers an SeObjectId of 0 when the srid cannot be read.
		int id = 0;
		try 
		{
			id = this.coordRef.getSrId();
		}
		catch (SgException e)
		{
		}
		return new SeObjectId(id);
	}    

	/** 
	 * Returns the x false offset.
	 * @return the x false offset
	 */
	public double getFalseX()
	{
		return this.coordRef.getFalseX();
	}    

	/** 
	 * Returns the y false offset.
	 * @return the y false offset
	 */
	public double getFalseY()
	{
		return this.coordRef.getFalseY();
	}

	/** 
	 * Returns the number of units per false x and y offsets.   
	 * @return the number of units per false x and y offsets
	 */
	public double getXYUnits()
	{
		return this.coordRef.getXYUnits();
	}    

	/** 
	 * Returns the false z. 
	 * @return the false z
	 */
	public double getFalseZ()
	{
		return this.coordRef.getFalseZ();
	}    

	/** 
	 * Returns the number of units per false z. 
	 * @return the number of units per false z
	 */
	public double getZUnits()
	{
		return this.coordRef.getZUnits();
	}

	/** 
	 * Returns the minimum z value.
	 * @return the minimum z value
	 */
	public double getMinZValue()
	{
		return this.coordRef.getFalseZ();
	}

	/** 
	 * Returns the maximum z value.
	 * @return the maximum z value
	 */
	public double getMaxZValue()
	{
		return rangeEnd(getMinZValue(), getZUnits());
	} 

	/**
	 * The usable span is Integer.MAX_VALUE - 2 = 2147483645 units. With base 100 and 1000 units
	 * per coordinate, the end is 100 + 2147483.645 = 2147583.645.
	 */
	private double rangeEnd(double base, double units)
	{
		return base + (Integer.MAX_VALUE - 2) / units;
	}

	/**
	 * This is the inverse of rangeEnd: a range of 1000 gives 2147483.645 units. The int numerator
	 * is divided as a double, so a zero range yields Infinity and a negative range gives negative
	 * units.
	 */
	private double unitsPerRange(double range)
	{
		return (Integer.MAX_VALUE - 2) / range;
	}

	/**
	 * Lowers the origin by one unit step, so a value equal to min lies exactly one unit above it.
	 * With 2147483.645 units the shift is about 4.66e-7.
	 */
	private double shiftMin(double min, double units)
	{
		return min - (1.0 / units);
	}

	/**
	 * Determines if this SeCoordinateReference is equal to another.
	 * @param coord - SeCoordinateReference to compare with this one.
	 * @return true if they are equal, otherwise false.
	 */
	public boolean isEqual(SeCoordinateReference coord) throws SeException
	{
		boolean b = false;
		try 
		{
			// Any SgException is reported as not equal rather than thrown. A null coord throws
			// NullPointerException.
			b = this.coordRef.isEqual(coord.getCoordRef());
		}
		catch (SgException e) 
		{
		}
		return b;
	}    

	/** 
	 * Sets the projection definition to the character string definition provided. 
	 * Supplying a description that is neither projected nor geographic clears
	 * the coordinate system silently.
	 * @param desc character string description of a coordinate system
	 */
	public void setCoordSysByDescription(String desc)
	{
		// desc must not be null. A parse failure happens before coordRef is touched and leaves
		// coordSys null. Unrecognised text also leaves coordRef unchanged.
		try 
		{
			// check if desc is a projected or geographic definition
			if (desc.startsWith("PROJCS[")) 
				this.coordSys = new PeProjectedCS(desc);
			else if (desc.startsWith("GEOGCS[")) 
				this.coordSys = new PeGeographicCS(desc);
			else
				this.coordSys = null;
			
			// if it was an understood coordinate system, then set it in the coordinate reference as well.
			if (this.coordSys != null && this.coordRef != null) 
				this.coordRef.setByDescription(desc);
		}
		catch (PeProjectionException projEx) 
		{
			this.coordSys = null;
		}
		catch (SgException sde) 
		{         
			this.coordSys = null;
		}    
	}

	/**
	 * Answers the description of the coordinate system property (as
	 * a <code>String</code> in OpenGIS well-known text form) of this coordinate reference object.
	 * If no coordinate system is known for this <code>SeCoordinateReference</code>
	 * it answers "UNKNOWN".
	 *
	 */
	public String getCoordSysDescription()
	{
		if (this.coordSys != null)
			return this.coordSys.toString();
		else
			return "UNKNOWN";
	}

	/** 
	 * Sets the projection and coordinate system definition using a
	 * predefined well-known id.
	 * @param id coordinate system id
	 */
	public void setCoordSysByID(SeObjectId id) throws SeException 
	{
		try 
		{
			// id must not be null. Failures are rethrown through SeShape.throwForErrorCode with the
			// library's error code.
			this.coordRef.setById(id.intValue());
			loadCoordSys();
		}
		catch (SgException sde) 
		{
			SeShape.throwForErrorCode(sde.getCode());
		}    
	}

	/**
	 * Sets the false m and the m units, which determine the storage precision.
	 * @param Mfalse the false m
	 * @param ScaleFactorM the number of units per false m
	 */
	public void setM(double Mfalse, double ScaleFactorM)
	{
		try 
		{
			// Failures are ignored, so the caller gets no signal. The same applies to setXY and
			// setZ.
			this.coordRef.setM(Mfalse, ScaleFactorM);
		}
		catch (SgException sde)
		{
		}
	}

	/** 
	 * Sets the minimum and maximum values for the M and sets the optimal m 
	 * units according to the number of units defined.
	 * @param mlow the minimum m value
	 * @param mhigh the maximum m value
	 */
	public void setMByRange(double mlow, double mhigh)
	{
		// mlow 0 and mhigh 1000 give 2147483.645 units and a false m about 4.66e-7 below 0.
		double units = unitsPerRange(mhigh - mlow);
		this.setM(shiftMin(mlow, units), units);
	}

	/**
	 * Sets the precision of the coordinate reference.
	 * 
	 * @param precision
	 * @throws SeException
	 */
	public void setPrecision(int precision) 
		throws SeException
	{
		try 
		{
			this.coordRef.setPrecision(precision);
		}
		catch (SgException sde) 
		{
			SeShape.throwForErrorCode(sde.getCode());
		}
	}

	/** 
	 * Answers the precision currently set for the coordinate reference.
	 */
	public int getPrecision() throws SeException 
	{
		int precision = 0;
		
		try 
		{
			precision = this.coordRef.getPrecision();
		}
		catch (SgException sde) 
		{
			SeShape.throwForErrorCode(sde.getCode());
		}
		return precision;
	}

	/**
	 * Sets the false x & y and the xy units, which determine the storage precision.  
	 * @param Xfalse the false x
	 * @param Yfalse the false y
	 * @param ScaleFactorXY the number of units per false x and y offsets
	 */    
	public void setXY(double Xfalse, double Yfalse, double ScaleFactorXY)
	{
		try 
		{
			this.coordRef.setXY(Xfalse, Yfalse, ScaleFactorXY);
		}
		catch (SgException sde)
		{
		}
	}

	/** 
	 * Gets the minimum x, minimum y, maximum x and maximum y values using the xy scale 
	 * and false x and y already defined for the coordinate reference.
	 * @return the minimum x, minimum y, maximum x and maximum y values 
	 */
	public SeExtent getXYEnvelope() throws SeException
	{
		// Each axis spans 2147483645 / xyunits from its false origin, so the x and y extents are
		// always equally wide.
		double scale = this.getXYUnits();
		double xmin = this.getFalseX();
		double xmax = rangeEnd(xmin, scale); 
		double ymin = this.getFalseY();
		double ymax = rangeEnd(ymin, scale); 
		return new SeExtent(xmin, ymin, xmax, ymax);
	}

	/** 
	 * Calculates and sets the false x and y and the xy scale, which determines the 
	 * storage precision,  according to the envelope entered by the user. The 
	 * optimal precision is calculated according to the size of the spatial extent 
	 * entered.
	 * @param extent the spatial extent that this coordinate reference defines 
	 *               the storage space and precision of
	 */
	public void setXYByEnvelope(SeExtent extent) throws SeException
	{
		// An empty or inverted extent is rejected before any division, so unitsPerRange never sees
		// a zero or negative width here.
		if ((extent.getMinX() >= extent.getMaxX())
			|| (extent.getMinY() >= extent.getMaxY()))
		{
			SeExceptionFactory.throwException(null, -58, "");
		}

		// calculate the scale factor.
		double width = Math.max(extent.getMaxX() - extent.getMinX(),
									    extent.getMaxY() - extent.getMinY());
		// The wider side sets one scale for both axes, so both fit. A 1000 by 500 extent gives
		// 2147483645 / 1000 = 2147483.645 units.
		double precise = unitsPerRange(width);
	    this.setXY(shiftMin(extent.getMinX(), precise),
			   shiftMin(extent.getMinY(), precise),
			   precise);
	}

	/** 
	 * Sets the false z and the z units, which determine the storage precision. <br><br>
	 * @param Zfalse the false z
	 * @param ScaleFactorZ the number of units per false z
	 */
	public void setZ(double Zfalse, double ScaleFactorZ)
	{
		try 
		{
			this.coordRef.setZ(Zfalse, ScaleFactorZ);
		}
		catch (SgException sde)
		{
		}
	}

	/** 
	 * Sets the minimum and maximum values for the z and sets the optimal z
	 * units according to the number of units defined.
	 * @param zlow the minimum z value
	 * @param zhigh the maximum z value
	 */
	public void setZByRange(double zlow, double zhigh)
	{
		// Same derivation as setMByRange, applied to z.
		double units = unitsPerRange(zhigh - zlow);
		
		this.setZ(shiftMin(zlow, units), units);
	}    

	/**
	 * Returns a string representation of this object.
	 * @return a string representation of this object
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(256);
		try 
		{
			sb.append("(SeCoordRef : ")
				.append("srid=").append(coordRef.getSrId())
				.append(",falsex=").append(coordRef.getFalseX())
				.append(",falsey=").append(coordRef.getFalseY())
				.append(",xyunits=").append(coordRef.getXYUnits())
				.append(",falsez=").append(coordRef.getFalseZ())
				.append(",zunits=").append(coordRef.getZUnits())
				.append(",falsem=").append(coordRef.getFalseM())
				.append(",munits=").append(coordRef.getMUnits())
				.append(",projstr=").append(coordRef.getDescription())
				.append(")");
		}
		catch (SgException sde) 
		{
			sb.append(")");
		}
		return new String(sb);
	}

	/**
	 * Reads the coordinate system from the coordinate reference.  If the
	 * description is neither projected nor geographic, or cannot be parsed,
	 * then coordSys is null.
	 * 
	 * @throws SeException
	 */
	void loadCoordSys() throws SeException
	{
		try 
		{
			// Text of any other form, including an empty one, leaves coordSys null. An SgException
			// is rethrown as SeException.
			String coordDesc = coordRef.getDescription();
			if (coordDesc.startsWith("PROJCS[")) 
				this.coordSys = new PeProjectedCS(coordDesc);
			else if (coordDesc.startsWith("GEOGCS[")) 
				this.coordSys = new PeGeographicCS(coordDesc);
			else
				this.coordSys = null;
		}
		catch (PeProjectionException projEx) 
		{
			this.coordSys = null;
		}
		catch (SgException sde) 
		{
			SeShape.throwForErrorCode(sde.getCode());
		}
	}

	/**
	 * Clones the coordinate system of the coordinate reference.
	 * 
	 * @throws SeException
	 */
	void cloneCoordSys() throws SeException
	{
		try 
		{
			if (this.coordRef != null) 
			{
				// An absent coordinate system keeps the previous coordSys rather than clearing it.
				PeCoordinateSystem pcs = this.coordRef.getCoordSys();
				if (pcs != null)
					this.coordSys = (PeCoordinateSystem)(pcs.clone());
			}
		}
		catch (SgException sde)
		{
			this.coordSys = null;
		}
		catch (CloneNotSupportedException i)
		{
			this.coordSys = null;
		}
	}

	void read(SeDataInput archive, int SDEServerVer) throws IOException
	{
		try
		{
			// The field order here must match write() exactly: thirteen doubles, the description
			// length and text, the srid, then the precision.
			this.coordRef.setFalseX(archive.readDouble());
			this.coordRef.setFalseY(archive.readDouble());
			this.coordRef.setFalseZ(archive.readDouble());
			this.coordRef.setFalseM(archive.readDouble());
			this.coordRef.setXYUnits(archive.readDouble());
			this.coordRef.setZUnits(archive.readDouble());
			this.coordRef.setMUnits(archive.readDouble());
			this.coordRef.setXYCRound(archive.readDouble());
			this.coordRef.setZCRound(archive.readDouble());
			this.coordRef.setMCRound(archive.readDouble());
			this.coordRef.setXYHalfSU(archive.readDouble());
			this.coordRef.setZHalfSU(archive.readDouble());
			this.coordRef.setMHalfSU(archive.readDouble());
		
			int descLen = archive.readInt();
			// The string is read only when a positive length precedes it, mirroring write().
			if (descLen > 0)
				this.coordRef.setByDescription(archive.readString());
				
			// Re-derives coordSys from the text now held by coordRef.
			this.setCoordSysByDescription(this.coordRef.getDescription());

			// The srid is in the stream only when SDEServerVer is above 3020, on both read and
			// write.
			if(SDEServerVer > 3020)
				this.coordRef.setSrId(archive.readInt());

			// If the server version can support it, then set the precision.
			if (this.serverRelease >= 89001)
			{
				// serverRelease comes from setRefId and must be set before read or write, because
				// it decides whether a precision int is in the stream.
				coordRef.setPrecision(archive.readInt());
			}
			else
			{
				// The stream carries no precision here, so the precision is set to 0 instead.
				coordRef.setPrecision(0);
			}
		}
		catch (SgException sde)
		{
			// The SgException code is dropped, so callers see only a bare IOException.
			throw new IOException();
		}
	}

	void write(SeDataOutput archive, int SDEServerVer) throws IOException
	{
		try
		{
			archive.writeDouble(this.coordRef.getFalseX());
			archive.writeDouble(this.coordRef.getFalseY());
			archive.writeDouble(this.coordRef.getFalseZ());
			archive.writeDouble(this.coordRef.getFalseM());
			archive.writeDouble(coordRef.getXYUnits());
			archive.writeDouble(coordRef.getZUnits());
			archive.writeDouble(coordRef.getMUnits());
			archive.writeDouble(coordRef.getXYCRound());
			archive.writeDouble(coordRef.getZCRound());
			archive.writeDouble(coordRef.getMCRound());
			archive.writeDouble(coordRef.getXYHalfSU());
			archive.writeDouble(coordRef.getZHalfSU());
			archive.writeDouble(coordRef.getMHalfSU());

			String desc = coordRef.getDescription();
			// An empty description is written as length 0 with no string, which read() then skips.
			int len = desc.length();
			archive.writeInt(len);
			if (len > 0)
				archive.writeString(desc);

			if(SDEServerVer > 3020)
				archive.writeInt(coordRef.getSrId());

			if (this.serverRelease >= 89001)
			{
				archive.writeInt(coordRef.getPrecision());
			}
		}
		catch (SgException sde)
		{
			throw new IOException();
		}
	}

	void setRefId(int id)
	{
		// serverRelease set here controls the precision field in read() and write().
		this.serverRelease = id;
	}

	SgCoordRef getCoordRef()
	{
		return this.coordRef;
	}

	void setCoordRef(SgCoordRef newCR)
	{
		// Replaces coordRef without touching coordSys. Call loadCoordSys or cloneCoordSys to
		// derive coordSys from the new reference.
		this.coordRef = newCR;
	}
}
