/*
 * Base for coordinate transforms: it holds a type code and a name of at most 256 characters. It
 * also converts arrays of transforms to and from a big-endian byte buffer written with
 * DataOutputStream. serialize requires an array with an even number of entries, two or more. It
 * writes a 12-byte header (total size, version 0, half the entry count) and then one entry per
 * slot: a null-flag byte, a 4-byte tag, the type, a fixed 256-byte name and the type's own
 * payload. deserialize reads that layout back, allocating twice the stored count and rebuilding
 * SeTransformPolynomial, SeTransformCustom or SeTransformProjected objects.
 */
package com.esri.sde.sdk.client;

import com.esri.sde.sdk.pe.PeCoordinateSystem;
import com.esri.sde.sdk.pe.PeGeogTransformations;
import com.esri.sde.sdk.pe.PeProjectionException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SeTransform
    implements Cloneable
{

    /**
     * Holds one of the SE_TRANSFORM_* codes. clone, serialize and deserialize each switch on it to
     * choose the subclass and the payload.
     */
    protected int type;
    /**
     * Never null once constructed, because setName turns a null name into an empty string.
     */
    protected String name;

    //Unknown transform (basically dummy) type
    public static final int SE_TRANSFORM_UNKNOWN = 0;

    // Planar / Parametric Transformation Family.
    public static final int SE_TRANSFORM_PLANER = 1;

    // Projective Transformation Family.
    public static final int SE_TRANSFORM_PROJECTIVE = 2;

    // Polynomial Transformation Family.
    public static final int SE_TRANSFORM_POLYNOMIAL = 3;

    // Externally defined Transformation.
    public static final int SE_TRANSFORM_CUSTOM = 4;

    //constants for SE_TRANSFORM_POLYNOMIAL
    public static final int SE_POLYNOMIAL_1ST_ORDER = 0;

    public static final int SE_POLYNOMIAL_2ND_ORDER = 1;

    public static final int SE_POLYNOMIAL_3RD_ORDER = 2;

    protected SeTransform(int type, String name) throws SeException
    {
        this.type = type;
        // Routes the constructor's name through setName, so the 256-character limit applies here
        // too.
        this.setName(name);
    }

    public Object clone() throws CloneNotSupportedException
    {

        // Picks the subclass by type code. SE_TRANSFORM_UNKNOWN and any unlisted code produce null
        // rather than a copy.
        switch (type)
        {
            case SE_TRANSFORM_CUSTOM:
                return (SeTransformCustom)((SeTransformCustom)this).clone();
            case SE_TRANSFORM_PROJECTIVE:
                return (SeTransformProjected)((SeTransformProjected)this).clone();
            case SE_TRANSFORM_POLYNOMIAL:
                return (SeTransformPolynomial)((SeTransformPolynomial)this).clone();
            case SE_TRANSFORM_PLANER:
                //planar transforms are not cloned
                if (SeException.flowCheck == 0)
                    return null;
                return (SeTransformPolynomial)((SeTransformPolynomial)this).clone();
            default:
                return null;
        }

    }

    public String getName()
    {
        return new String(name);
    }

    public int getType() throws SeException
    {
        return type;
    }

    public void setName(String name) throws SeException
    {
        // Names longer than 256 characters are refused, which matches the fixed 256-byte name
        // field that serialize writes.
        if ((name != null) && (name.length() > 256))
        {
            throw new SeException(-66,
                    "SE_INVALID_PARAM_VALUE");
        }
        if (name == null)
        {
            this.name = new String("");
            if (SeException.flowCheck == 0)
                return;
        }
        this.name = new String(name);
    }


    static byte[] serialize(SeTransform[] xfArray) throws Exception
    {

        int maxStringLength = 256; //fixed length of string to read and write as tag
        int maxCoordSysStringLength = 1024; //fixed length of string to read and write as coord sys
        int geogTransformStringLength = 1024; //fixed length of string to read and write as tag
        // The header is three 4-byte ints: size, version and count.
        int headersize = 12;
        int expectedBytes = 0;

        // The stored count is half the array length. deserialize allocates twice that count, so
        // the array always round-trips with an even length.
        int half = xfArray.length >> 1; // get half of array count.

        //validate an even number of entries
        if ((xfArray.length > 1) && xfArray.length == (half << 1))
        {

            // This is only an initial capacity guess: the header, a byte per slot, a fixed 432 per
            // non-null entry, and the variable part for custom or projected entries.
            // ByteArrayOutputStream grows if the guess is too small.
            expectedBytes = headersize + xfArray.length;

            //estimate the buffer size, including custom data
            //and the intermediate projections
            for (int i = 0; i < xfArray.length; i++)
            {
                if (xfArray[i] != null)
                {
                    expectedBytes += 432;
                    switch (xfArray[i].getType())
                    {
                        case SeTransform.SE_TRANSFORM_CUSTOM:
                            expectedBytes += ((SeTransformCustom)xfArray[i]).getDataLength();
                            break;
                        case SeTransform.SE_TRANSFORM_PROJECTIVE:
                            expectedBytes += maxCoordSysStringLength;
                            if (((SeTransformProjected)xfArray[i]).hasGeogTran())
                            {
                                expectedBytes += geogTransformStringLength;
                                if (SeException.flowCheck != 0)
                                    expectedBytes += ((SeTransformCustom)xfArray[i]).getDataLength();
                            }
                            break;
                    }
                }
                if (SeException.flowCheck != 0)
                    break;
            }

            ByteArrayOutputStream baos = null;
            DataOutputStream dos = null;

            //Creates a new output stream to write data.
            baos = new ByteArrayOutputStream(expectedBytes);
            dos = new DataOutputStream(baos);
            dos.writeInt(0); //placeholder for the total size, filled in below.
            dos.writeInt(0); //assign version to 0.
            dos.writeInt(half); //this is the data array count.

            //determine if the transform exists or not
            for (int i = 0; i < xfArray.length; i++)
            {
                if (xfArray[i] == null)
                {

                    dos.writeByte(0); //this is the null flag
                    if (SeException.flowCheck == 0)
                        continue;
                }

                dos.writeByte(1); //this is the null flag

                String xStr = new String("XfM");
                StringBuffer mXfMStringBuff = new StringBuffer(xStr);
                // Pads the three-character tag with a NUL char, so the tag takes exactly 4 bytes.
                mXfMStringBuff.setLength(4);
                xStr = mXfMStringBuff.toString();
                dos.writeBytes(xStr); //4 byte tag

                int type = xfArray[i].getType();
                dos.writeInt(type); //type 4 bytes

                xStr = xfArray[i].getName();
                StringBuffer mNameStringBuff = new StringBuffer(xStr);
                // Pads the name with NULs, or cuts it, to exactly 256 chars. writeBytes keeps only
                // the low byte of each char, so the field is always 256 bytes.
                mNameStringBuff.setLength(maxStringLength);
                xStr = mNameStringBuff.toString();
                dos.writeBytes(xStr); //write serialized name as fixed length string

                switch (type)
                {
                    case SeTransform.SE_TRANSFORM_PROJECTIVE:
                        SeTransformProjected projTrans = (SeTransformProjected)xfArray[i];
                        // A projected transform without a coordinate system is written as 1024 NUL
                        // bytes.
                        String str = projTrans.coordSys == null ? "" : projTrans.coordSys.toString(); // coordsys
                        StringBuffer coordSysStringBuff = new StringBuffer(str);
                        coordSysStringBuff.setLength(maxCoordSysStringLength);
                        str = coordSysStringBuff.toString();
                        dos.writeBytes(str); //write coord sys. as fixed length string

                        PeGeogTransformations geogTran =
                            projTrans.getGeogTran();
                        if (geogTran != null)
                        {
                            // A flag byte of 1 tells deserialize that a 1024-byte geographic
                            // transform string follows.
                            dos.writeByte(1); //geog tran exists

                            str = geogTran.toString(); // geog tran
                            StringBuffer geogTranStringBuff = new StringBuffer(str);
                            geogTranStringBuff.setLength(geogTransformStringLength);
                            str = geogTranStringBuff.toString();
                            dos.writeBytes(str);
                            if (SeException.flowCheck == 0)
                                continue;
                        }
                        dos.writeByte(0); //no geog tran
                        if (SeException.flowCheck == 0)
                            break;
                    case SeTransform.SE_TRANSFORM_POLYNOMIAL:
                        SeTransformPolynomial polyTrans =
                            (SeTransformPolynomial)xfArray[i];
                        // The order code is written first, so the reader can size the coefficient
                        // array through createZeroCoefficients before reading the doubles.
                        int order = polyTrans.getPolynomialType();
                        dos.writeInt(order);
                        double[] array = polyTrans.getPolynomial();
                        int k = 0;
                        do
                        {
                            if (k >= array.length)
                                break;
                            dos.writeDouble(array[k]);
                            k++;
                        }
                        while (SeException.flowCheck == 0);
                        if (k >= array.length)
                            break;
                        //continues with the custom section only when the loop stopped early
                    case SeTransform.SE_TRANSFORM_CUSTOM:
                        SeTransformCustom customTrans = (SeTransformCustom)xfArray[i];
                        int customType = customTrans.getCustomType();
                        dos.writeInt(customType); // custom type

                        // Custom data has a variable length, so its length goes out as an int
                        // ahead of the bytes.
                        byte[] data = customTrans.getCustomData();
                        dos.writeInt(data.length); // data length
                        dos.write(data, 0, data.length); // data
                        break;
                }

                if (SeException.flowCheck != 0)
                    break;
            }

            byte[] buffer = baos.toByteArray();
            // The size counts the whole buffer, including the 4-byte size field itself. An array
            // of two nulls gives 12 header bytes plus 2 flag bytes, so the size is 14.
            int size = baos.size();

            dos.close();
            dos = null;
            baos.close();
            baos = null;

            //write the bytes of size.
            baos = new ByteArrayOutputStream(4);
            dos = new DataOutputStream(baos);
            dos.writeInt(size); //write total size (bytes 0-3)
            byte[] sizeBuffer = baos.toByteArray();
            dos.close();
            dos = null;
            baos.close();
            baos = null;

            // Overwrites the zero placeholder at the front of the buffer with the real size in
            // big-endian order.
            System.arraycopy(sizeBuffer, 0, buffer, 0, 4);

            return buffer;

        }
        else
        {
            // Arrays that are odd in length, or that hold fewer than two entries, are refused
            // here.
            throw new IllegalArgumentException("invalid transform list");
        }
    }


    static SeTransform[] deserialize(byte[] bytes) throws SeException
    {

        SeTransform[] xfArray = null;
        try
        {
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;

            bais = new ByteArrayInputStream(bytes);
            dis = new DataInputStream(bais);
            int size = dis.readInt(); // the total size

            // Only a size larger than the buffer is refused. A smaller size passes, and reading is
            // then bounded by the buffer rather than by the size.
            if (size > bytes.length)
            {
                throw new IllegalArgumentException("SeTransform.deserilize: "
                        + "invalid buff length");
            }

            int versionLength = dis.readInt(); //noop this is the version
            int numOfTransforms = dis.readInt(); //get the array length
            //each entry holds at least its null flag byte
            if (numOfTransforms < 0 || numOfTransforms > dis.available() / 2)
            {
                throw new IllegalArgumentException("SeTransform.deserilize: "
                        + "invalid transform count");
            }
            // This buffer is used for the tag and then the name. The name read overwrites the tag
            // bytes before the string is built.
            byte[] nameBuffer = new byte[256];
            byte[] coordSysStringBuffer = new byte[1024];

            // Doubles the stored count to undo serialize's halving. A stored count of 1 gives a
            // two-element array.
            xfArray = new SeTransform[numOfTransforms * 2];

            //LOOP through the transforms
            for (int k = 0; k < xfArray.length; k++)
            {
                //check for null
                if (dis.readByte() == 0)
                {
                    xfArray[k] = null;
                    if (SeException.flowCheck == 0)
                        continue;
                }

                //get the XfM
                dis.read(nameBuffer, 0, 4);

                //get type
                int type = dis.readInt();
                //get name
                dis.read(nameBuffer, 0, 256);

                // trim removes the NUL padding from serialize, because String.trim strips
                // characters at or below a space.
                String name = (new String(nameBuffer)).trim();

                switch (type)
                {
                    case SeTransform.SE_TRANSFORM_POLYNOMIAL:
                        // The order determines how many doubles follow, through
                        // createZeroCoefficients, so this must mirror what serialize wrote.
                        int transformOrder = dis.readInt();
                        double[] array =
                            SeTransformPolynomial.createZeroCoefficients(transformOrder);

                        int i = 0;
                        do
                        {
                            if (i >= array.length)
                                break;
                            array[i] = dis.readDouble();
                            i++;
                        }
                        while (SeException.flowCheck == 0);

                        xfArray[k] = new SeTransformPolynomial(transformOrder, array,
                                name);
                        if (SeException.flowCheck == 0)
                            break;
                    case SeTransform.SE_TRANSFORM_CUSTOM:
                        //Externally defined Transformation method.
                        int customType = dis.readInt();
                        //get the data length
                        int dataLen = dis.readInt();
                        // A negative or oversized length is refused before the buffer is
                        // allocated.
                        if (dataLen < 0 || dataLen > dis.available())
                        {
                            throw new IllegalArgumentException("SeTransform.deserilize: "
                                    + "invalid data length");
                        }

                        byte[] dataBuff = new byte[dataLen];
                        dis.read(dataBuff, 0, dataLen);

                        xfArray[k] = new SeTransformCustom(customType, dataBuff,
                                name);
                        break;
                    case SeTransform.SE_TRANSFORM_PROJECTIVE:
                        //get coord sys
                        String coord;
                        dis.read(coordSysStringBuffer, 0, 1024);
                        coord = (new String(coordSysStringBuffer)).trim();
                        PeCoordinateSystem cs =
                            PeCoordinateSystem.fromString(coord);

                        PeGeogTransformations gt = null;
                        // Any flag value other than 1 means no geographic transform string
                        // follows.
                        if (dis.readByte() == 1)
                        { //do we have a geog tran.
                            dis.read(coordSysStringBuffer, 0, 1024);
                            String geog =
                                (new String(coordSysStringBuffer)).trim();
                            gt = PeGeogTransformations.fromString(geog);
                        }
                        // If fromString yields no coordinate system, the constructor that takes
                        // only the geographic transform is used.
                        xfArray[k] = cs == null ? new SeTransformProjected(gt, name) : new SeTransformProjected(cs, gt, name);
                        break;
                    default:
                        // Other type codes leave the slot null after only the tag, type and name
                        // have been read.
                        break;
                }
                if (SeException.flowCheck != 0)
                    break;
            }

            dis.close();
            dis = null;
            bais.close();
            bais = null;

        }
        catch (IOException ioe)
        {
            // Stream failures, including EOFException when reading runs past the end of the bytes,
            // are wrapped in SeException.
            throw new SeException(-59,
                    ioe.getMessage());
        }
        catch (PeProjectionException pe)
        {
            // A coordinate system or geographic transform string that fails to parse is also
            // reported as SeException.
            throw new SeException(-145,
                    pe.getMessage());
        }
        return xfArray;
    }

}
