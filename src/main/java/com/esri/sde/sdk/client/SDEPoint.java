package com.esri.sde.sdk.client;

import com.esri.sde.sdk.sg.SgSimpleIntPoint;
import com.esri.sde.sdk.sg.SgSimpleShapePoint;

/**
 * SDEPoint defines a point with <b>X</b> and <b>Y</b> in the plane.
 * Optionally, <b>Z</b> and <b>M</b> may be specified as well, thus defining 
 * a point in 3D space and optionally carrying a measure along with that point.
 */
public class SDEPoint
{
	/**
	 * X and Y live in shape; Z and M are kept in the separate fields below, each with its own
	 * presence flag.
	 */
	protected SgSimpleShapePoint shape;
	/**
	 * Only the package-private no-argument constructor creates intPoint. The integer X and Y
	 * accessors depend on it.
	 */
	protected SgSimpleIntPoint intPoint;
	protected double z;
	protected double m;
	protected long intZ;
	protected long intM;
	/**
	 * has3D and hasM gate getZ and getM. The double and long forms of Z and M share these flags,
	 * and nothing in this class ever clears them.
	 */
	protected boolean has3D = false;
	protected boolean hasM = false;

	/**
	 * Class Constructor for SDEPoint.
	 */
	SDEPoint()
	{
		shape = new SgSimpleShapePoint();
		intPoint = new SgSimpleIntPoint();
	}

	/**
	 * Construct a new SDEPoint with X and Y set.  A new SDEPoint that does 
	 * not have M does not have Z set either.
	 */
	public SDEPoint(double X, double Y)
	{
		this.shape = new SgSimpleShapePoint(X, Y);
	}

	/**
	 * Construct a new SDEPoint with X, Y and Z set.  The M attribute is not
	 * set by this constructor.  The SDEPoint created by this constructor 
	 * has 3 dimensions.
	 */
	public SDEPoint(double X, double Y, double Z)
	{
		this.shape = new SgSimpleShapePoint(X, Y);
		this.z = Z;
		this.has3D = true;
	}

	/**
	 * Construct a new SDEPoint and set X, Y, (and optionally Z) and M.
	 * A Z of 0 is not stored.
	 */
	public SDEPoint(double X, double Y, double Z, double M)
	{
		this.shape = new SgSimpleShapePoint(X, Y);
		// When Z is 0 the field keeps its default 0.0, so getZ still answers 0 and the point is 3D
		// either way. A -0.0 argument ends up as 0.0.
		if (Z != 0)
			this.z = Z;
		this.m = M;
		this.has3D = true;
		this.hasM = true;
	}

	/**
	 * Answer the question "Does this point have Z?".
	 */
	public boolean is3D()
	{
		return has3D;
	}

	/**
	 * Answer the question "Does this point have M?".
	 */
	public boolean isMeasured()
	{
		return hasM;
	}

	/**
	 * Answer the value for X.
	 */
	public double getX()
	{
		return shape.getX();
	}

	/**
	 * Answer the value for Y.
	 */
	public double getY()
	{
		return shape.getY();
	}

	/**
	 * Answer the value for Z. Use is3D() to test whether Z is set.
	 * 
	 * @throws SeException if this point does not have Z set.
	 */
	public double getZ() throws SeException
	{    
		// The flag decides here, not the stored value, so a default 0.0 is never returned for a
		// point without Z.
		if (!is3D())
			throw new SeException(-199, "");

		return this.z;
	}

	/**
	 * Answer the value for M. Use isMeasured() to test whether M is set.
	 * 
	 * @throws SeException if this point does not have M set.
	 */
	public double getM() throws SeException
	{
		if (!isMeasured())
			throw new SeException(-199, "");

		return this.m;
	}

	/**
	 * Set the value for X.
	 */
	public void setX(double X)
	{
		this.shape.setX(X);
	}

	/**
	 * Set the value for Y.
	 */
	public void setY(double Y)
	{
		this.shape.setY(Y);
	}

	/**
	 * Set the value for Z.  The point becomes 3D.
	 */
	public void setZ(double Z)
	{
		this.has3D = true;
		this.z = Z;
	}

	/**
	 * Set the value for M.  The point becomes measured.
	 */
	public void setM(double M)
	{
		this.hasM = true;
		this.m = M;
	}

	/**
	 * Set the integer value for X.
	 * @param X The new value for X.
	 */
	protected void setIntX(long X)
	{
		intPoint.setX(X);
	}

	/**
	 * Set the integer value for Y.
	 * @param Y The new value for Y.
	 */
	protected void setIntY(long Y)
	{
		intPoint.setY(Y);
	}

	/**
	 * Set the integer value for Z.  The point becomes 3D.
	 * @param Z The new value for Z.
	 */
	protected void setIntZ(long Z)
	{
		// Setting intZ marks the point 3D but leaves z untouched, so getZ may then answer 0.0.
		this.has3D = true;
		this.intZ = Z;
	}

	/**
	 * Set the integer value for M.  The point becomes measured.
	 * @param M The new value for M.
	 */
	protected void setIntM(long M)
	{
		this.hasM = true;
		this.intM = M;
	}

	/**
	 * Answer the integer value for X.
	 */
	protected long getIntX()
	{
		return intPoint.getX();
	}

	/**
	 * Answer the integer value for Y.
	 */
	protected long getIntY()
	{
		return intPoint.getY();
	}

	/**
	 * Answer the integer value for Z.
	 */
	protected long getIntZ()
	{
		return this.intZ;
	}

	/**
	 * Answer the integer value for M.
	 */
	protected long getIntM()
	{
		return this.intM;
	}

	/**
	 * Get the point in integer format.
	 */
	protected SgSimpleIntPoint getIntPoint()
	{
		return this.intPoint;
	}
}
