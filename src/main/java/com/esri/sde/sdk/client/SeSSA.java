package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.Vector;

/**
 * A stream operation built from a set of described query inputs. The resulting
 * rows are read with <CODE>fetch()</CODE>.
 */
public class SeSSA extends SeStreamOp
{
    /**
     * Class to describe an input stream.
     * 
     */
    public static class SeInputDesc extends SeBaseObject
    {
        /**
         * Get the type of input stream.
         * 
         * @return <CODE>type</CODE> the stream type.
         */
        public int getType()
        {
            return type;
        }

        /**
         * Set the stream type. See <code>getType()</code>.
         * 
         * 
         * @param type
         *            the stream type, from 1 to 9.
         */
        public void setType(int type) throws SeException
        {
            // Only types 1 through 9 are accepted; other values are rejected with -66 and the old
            // type is kept.
            if ((type > 9) || (type < 1))
            {
                SeExceptionFactory.throwException(null, -66, "");
            }
            this.type = type;
        }

        /**
         * Get the stream size.
         * 
         * @return <CODE>size</CODE> the stream size.
         */
        public int getSize()
        {
            return size;
        }

        /**
         * Set the stream size.
         * 
         * 
         * @param size
         *            stream size.
         */
        public void setSize(int size)
        {
            // No range check; any size, including 0 or negative, is stored.
            this.size = size;
        }

        /**
         * Order is type then size, matching write().
         */
        void read(SeDataInput in, int clientVersion) throws IOException
        {
            this.type = in.readInt();
            this.size = in.readInt();
        }

        void write(SeDataOutput out, int clientVersion) throws IOException
        {
           out.writeInt(this.type);
           out.writeInt(this.size);
        }

        private int type;
        private int size;
    }

    /**
     * Create the stream operation and bind its inputs.
     * 
     * 
     * @param conn
     *            a previously opened connection to a server
     * @param spatialInputPresent
     *            boolean flag indicating presence of spatial stream input.
     * @param numQueryInputs
     *            number of different objects in the query stream
     * @param queryInputDesc
     *            description of type of objects in the input stream.
     * @param queryInputs
     *            the query inputs, one for each described input.
     * @param propertyName
     *            the property name passed with the inputs; must not be
     *            <CODE>null</CODE>.
     * @exception SeException
     *                serious error.
     */
    public SeSSA(SeConnection conn, boolean spatialInputPresent, short numQueryInputs, SeInputDesc[] queryInputDesc, Vector queryInputs, String propertyName) throws SeException
    {
        if (conn == null)
        {
            SeExceptionFactory.throwException(null, -66, "SE_INVALID_PARAM_VALUE");
        }

        // check the number of inputs against queryInputDesc and queryInputs
        if ((propertyName == null) || ((numQueryInputs > 0) && ((queryInputDesc == null) || (queryInputDesc.length < numQueryInputs))) ||
            ((numQueryInputs > 0) && ((queryInputs == null) || (queryInputs.size() < numQueryInputs))))
        {
            SeExceptionFactory.raise(conn, -66, "SE_INVALID_PARAM_VALUE", -100);
        }

        this.connection = conn;
        // The stream handle must be acquired before the inputs can be bound to it.
        this.handle = SeStreamCore.acquire(this.connection);
        handle.bindSpatialInputs(spatialInputPresent, numQueryInputs, queryInputDesc, queryInputs, propertyName);
    }

    /**
     * populates the <CODE>columnNames</CODE> instance variable if required
     * 
     * @return the number of columns.
     * @exception SeException
     *                serious error.
     */
    public int getNumColumns() throws SeException
    {
        // Column names are cached on the first call, so later calls return the same count without
        // asking the handle again.
        if (this.columnNames == null)
        {
        	SeColumnDefinition[] features = handle.getColumnDefinitions();
            this.columnNames = new String[features.length];
            for (int j = 0; j < features.length; j++)
            {
                this.columnNames[j] = features[j].getName();
            }
        }
        return this.columnNames.length;
    }
    
    /** Fetch the next row of the result. */

    public SeRow fetch() throws SeException
    {
        return handle.fetchRow();
    }

    static short FLAG_FIRST = 1;
    static short FLAG_SECOND = 2;
    private String[] columnNames;
}
