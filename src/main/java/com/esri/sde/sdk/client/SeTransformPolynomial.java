package com.esri.sde.sdk.client;

/**
Defines a polynomial transformation.
*/
public final class SeTransformPolynomial extends SeTransform
        implements Cloneable
{
    int polynomialType;
    double[] coefficients;

    /**
    SeTransformPolynomial constructor. Constructs a Polynomial 
    transform with the given parameters.
    @param polynomialType    polynomial type (0, 1 or 2 for 1st, 2nd or 3rd order)
    @param polynomial      array of polynomial coefficients
    @param name      transform name    
    @exception SeException thrown if any argument is invalid
    */
    public SeTransformPolynomial(final int polynomialType,
                                 final double[] polynomial,
                                 final String name)
            throws SeException
    {
        super(3, name);

        // Only 0, 1 and 2 are accepted because the type is used as an index into coefficientCounts
        // and typeNames. Checking it first keeps the lookup below in bounds.
        if((polynomialType != 0)
                && (polynomialType != 1)
                && (polynomialType != 2))
            throw new SeException(-66, "SE_INVALID_PARAM_VALUE");
        if(polynomial == null)
            throw new SeException(-65, "SE_INVALID_POINTER");

        // Types 0, 1 and 2 need 6, 12 and 20 coefficients. For example, type 1 requires at least
        // 12 values.
        final int reqCoeffs = coefficientCounts[polynomialType];

        // Longer arrays are accepted, and only the first reqCoeffs values are kept. For example,
        // 15 values for type 1 keep the first 12.
        if(polynomial.length < reqCoeffs)
            throw new SeException(-66, "SE_INVALID_PARAM_VALUE");

        this.polynomialType = polynomialType;
        // The transform holds its own copy, so later changes to the caller's array do not reach
        // it.
        this.coefficients = new double[reqCoeffs];
        System.arraycopy(polynomial, 0, this.coefficients, 0, reqCoeffs);
    }

    //-----------------Private SeTransformPolynomial Members---------------------

    private static final int[] coefficientCounts = new int[]{6, 12, 20};
    /**
     * This array is indexed by polynomialType in parallel with coefficientCounts.
     */
    private static final String[] typeNames = new String[]{
        "1st", "2nd", "3rd"};

    //---------------------------------------------------------------------------
    // creates a double array of zeros with length of number of coefficients in
    // the type.
    //---------------------------------------------------------------------------
    static double[] createZeroCoefficients(int coordSysType)
    {
        // coordSysType is used as an index, so it must be 0, 1 or 2. For example, type 2 gives an
        // array of 20 zeros.
        double[] coeff = new double[coefficientCounts[coordSysType]];
        for(int i = 0; i < coeff.length; i++)
        {
            coeff[i] = 0;
        }
        return coeff;
    }

    /**
    This method clones this object.
    @return clone of this object
    */
    public Object clone()
            throws CloneNotSupportedException
    {
        Object msg = null;
        SeTransformPolynomial poly;
        try
        {
            // Cloning goes through the constructor, so the copy gets its own coefficient array and
            // the same argument checks. Errors -65 and -66 surface as NullPointerException. Any
            // other error surfaces as CloneNotSupportedException.
            poly = new SeTransformPolynomial(this.polynomialType,
                                             this.coefficients,
                                             super.getName());
            return poly;
        }
        catch(SeException e)
        {
            if((e.getSeError().getSdeError() == -65)
                    || (e.getSeError().getSdeError() == -66))
            {
                throw new NullPointerException();
            }
            else
            {
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
    }

    /**
    This method returns a copy of the polynomial coefficient array.
    @return a copy of the polynomial coefficient array
    @exception SeException thrown if any error occurs while accessing the polynomial
    */
    public double[] getPolynomial()
            throws SeException
    {
        // returns clone of polynomial.
        final int reqCoeffs = coefficientCounts[this.polynomialType];
        // A fresh array is returned so callers cannot modify the stored coefficients.
        double[] ret = new double[reqCoeffs];
        System.arraycopy(this.coefficients, 0, ret, 0, reqCoeffs);
        return ret;
    }

    /**
    This method returns the polynomial type.
    @return the polynomial type
    @exception SeException thrown if any error occurs while accessing the polynomial
    */
    public int getPolynomialType()
            throws SeException
    {
        return this.polynomialType;
    }

    /**
    This method returns a string-based representation of the polynomial transformation.
    @return a string-based representation of this object
    */
    public String toString()
    {
        StringBuffer coeffs = new StringBuffer(256);

        // Every value is followed by a comma, and the last one is dropped below. The array always
        // holds at least 6 values, so the buffer is never empty when it is trimmed.
        for(int i = 0; i < coefficients.length; i++)
            coeffs.append("" + coefficients[i] + ",");
        coeffs.setLength(coeffs.length() - 1);

        // For type 0 this gives "PolynomialTransformation: Polynomial_1st_Order[6]=c0,...,c5
        // name=...".
        return "PolynomialTransformation: "
                + "Polynomial_" + typeNames[polynomialType]
                + "_Order[" + coefficients.length + "]="
                + coeffs
                + " name=" + super.getName();
    }
}
