package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * This class contains information about a registered table in an ArcSDE
 * database. You can use an instance of this class to query or change
 * characteristics of a registered table.
 */
public class SeRegistration extends SeBaseObject implements Cloneable
{

    /**
     * Create a new <CODE>SeRegistration</CODE> instance with only a connection
     * to the server.
     * 
     * @param conn
     *            a connection to an ArcSDE server.
     * @exception SeException
     *                thrown when the connection is <CODE>null</CODE>.
     */
    public SeRegistration(SeConnection conn) throws SeException
    {
        // A null connection is reported through handleError with -66, the same code used for other
        // bad arguments.
        if (conn == null)
        {
            SeExceptionFactory.raise(conn, -66, "", -100);
        }
        // Strings start empty rather than null so clone() and the getters that copy with new
        // String(...) can run on an object not yet read from the server.
        this.description = new String("");
        this.databaseName = new String("");
        this.tableName = new String("");
        this.owner = new String("");
        this.rowIdColumnName = new String("");
        this.mvViewName = new String("");
        // The creation keyword defaults to "DEFAULTS", and setCreationKeyword() cannot set it back
        // to empty.
        this.creationKeyword = new String("DEFAULTS");
        // minimumId starts at 1, and setMinimumId() rejects 0. An id of 0 marks a registration not
        // yet stored, which alter() refuses.
        this.minimumId = new SeObjectId(1L);
        this.id = new SeObjectId(0L);
        this.connection = conn;
    }

    /**
     * Create a new <CODE>SeRegistration</CODE> instance with a active
     * connection and a reference to the table's registration object
     * 
     * @param conn
     *            a connection to an ArcSDE server.
     * @param id
     *            ArcSDE table's registration id.
     * @exception SeException
     *                thrown when referenced registered table was not found.
     */
    public SeRegistration(SeConnection conn, SeObjectId id) throws SeException
    {
        SeRequest request = null;
        int serverResponse = 0;

        if (conn == null)
        {
            SeExceptionFactory.raise(conn, -66, "", -100);
        }

        // Ids below 1 are rejected with -219 before any request is sent.
        if (id.intValue() < 1)
        {
            SeExceptionFactory.raise(conn, -219, "", -100);
        }

        try
        {

            this.connection = conn;
            // The lock is held from building the request until the response has been read into
            // this object.
            this.connection.lock();

            request = this.connection.getRequest();

            request.setOperation(request.REGISTRATION_GET_BY_ID);

            request.writeInt(id.intValue());

            // send the request
            serverResponse = request.execute();
            // handle a serious error
            if (serverResponse != 0)
            {
                SeExceptionFactory.raise(this.connection, serverResponse, "", 1);
            }
            // populate this object from the response
            request.readObject(this);

            this.connection.unlock();
        }
        catch (SeException se)
        {
            throw se;
        }
        catch (Exception e)
        {
            SeExceptionFactory.raise(this.connection, -10, e.getMessage(), -100);
        }

    }

    /**
     * Create a new <CODE>SeRegistration</CODE> instance with a active
     * connection and a table name.
     * 
     * @param conn
     *            a connection to an ArcSDE server.
     * @param layerName
     *            name of the registered table.
     * @exception SeException
     *                thrown when referenced table was not found.
     */
    public SeRegistration(SeConnection conn, String layerName)
            throws SeException
    {
        // The name must be 1-160 chars before trimming, the same limit checkTableName() applies
        // later.
        if ((conn == null) || (layerName == null) || (layerName.length() == 0)
                || (layerName.length() > 160))
        {
            SeExceptionFactory.raise(conn, -66, "", -100);
        }

        this.description = new String("");
        this.databaseName = new String("");
        this.owner = new String("");
        this.rowIdColumnName = new String("");
        this.mvViewName = new String("");
        this.creationKeyword = new String("DEFAULTS");
        this.minimumId = new SeObjectId(1L);
        this.id = new SeObjectId(0L);

        // The name is trimmed after the length check, so surrounding spaces count toward the 160
        // limit.
        this.tableName = layerName.trim();
        this.connection = conn;

        // Every field set above except tableName and connection is overwritten by the server
        // response.
        getInfo();
    }

    /**
     * Clone this object.
     * 
     * @return a copy of the object.
     */
    public Object clone() throws CloneNotSupportedException
    {
        SeRegistration outReg;
        try
        {
            // Going through the constructor reuses its null-connection check; an SeException
            // becomes CloneNotSupportedException.
            outReg = new SeRegistration(this.connection);
        }
        catch (SeException se)
        {
            throw new CloneNotSupportedException();
        }

        outReg.creationKeyword = new String(this.creationKeyword);
        outReg.tableName = new String(this.tableName);
        outReg.rowIdColumnName = new String(this.rowIdColumnName);
        outReg.owner = new String(this.owner);
        outReg.description = new String(this.description);
        // The ids are rebuilt from their values so the copy does not share SeObjectId instances
        // with this object.
        outReg.minimumId = new SeObjectId(this.minimumId.longValue());
        outReg.mvViewName = new String(this.mvViewName);
        outReg.flags = this.flags;
        outReg.access = this.access;
        outReg.databaseName = new String(this.databaseName);
        outReg.registrationTime = this.registrationTime;
        outReg.id = new SeObjectId(this.id.longValue());

        return outReg;
    }

    /**
     * Field order must match write(): id, database, table, owner, row id column, description,
     * keyword, flags, time, access, minimum id, view name.
     */
    void read(SeDataInput in, int clientVersion) throws IOException
    {
        this.id = new SeObjectId(in.readInt());
        this.databaseName = in.readString();
        this.tableName = in.readString();
        this.owner = in.readString();
        this.rowIdColumnName = in.readString();
        this.description = in.readString();
        this.creationKeyword = in.readString();
        this.flags = in.readInt();
        this.registrationTime = in.readInt();
        this.access = in.readInt();
        this.minimumId = new SeObjectId(in.readInt());
        this.mvViewName = in.readString();
    }
    
    void write(SeDataOutput out, int clientVersion) throws IOException
    {
       out.writeObject(id,clientVersion);
       out.writeString(databaseName);
       out.writeString(tableName);
       out.writeString(owner);
       out.writeString(rowIdColumnName);
       out.writeString(description);
       out.writeString(creationKeyword);
       out.writeInt(flags);
       out.writeInt(registrationTime);
       out.writeInt(access);
       out.writeObject(minimumId,clientVersion);
       out.writeString(mvViewName);
    }
    
    /**
     * Alter a registered table's registration.
     */
    public void alter() throws SeException
    {
        SeRequest request = null;
        int serverResponse = 0;

        // alter() needs a stored registration (id >= 1). If bit 1 (row id column present) is set,
        // a row id column name is also required.
        if ((id.intValue() < 1)
                || (((flags & 1) != 0) && ((rowIdColumnName == null) || (rowIdColumnName
                        .length() == 0))))
        {
            SeExceptionFactory.raise(this.connection, -66, "", -100);
        }

        // A table name of 1-160 chars is needed for every server operation; failure is reported as
        // -37.
        checkTableName();

        try
        {

            this.connection.lock();

            request = this.connection.getRequest();

            request.setOperation(request.REGISTRATION_ALTER);

            request.writeObject(this);

            // send the request
            serverResponse = request.execute();
            // handle a serious error
            if (serverResponse != 0)
            {
                SeExceptionFactory.raise(this.connection, serverResponse,
                        "", 1);
            }

            this.connection.unlock();
        }
        catch (SeException se)
        {
            throw se;
        }
        catch (Exception e)
        {
            SeExceptionFactory.raise(this.connection, -10, e.getMessage(), -100);
        }

    }

    /**
     * Create a registered table object.
     */
    public void create() throws SeException
    {
        SeRequest request = null;
        int serverResponse = 0;

        // Same row id rule as alter(), but no id check, since the registration is not yet stored.
        if (((flags & 1) != 0)
                && ((rowIdColumnName == null) || (rowIdColumnName.length() == 0)))
        {
            SeExceptionFactory.raise(this.connection, -66, "", -100);
        }

        checkTableName();

        try
        {

            this.connection.lock();

            request = this.connection.getRequest();

            request.setOperation(request.REGISTRATION_CREATE);
            request.writeObject(this);

            // send the request
            serverResponse = request.execute();// handle a serious error

            if (serverResponse != 0)
            {
                SeExceptionFactory.raise(this.connection, serverResponse,
                        "", 1);
            }

            this.connection.unlock();
        }
        catch (SeException se)
        {
            throw se;
        }
        catch (Exception e)
        {
            SeExceptionFactory.raise(this.connection, -10, e.getMessage(), -100);
        }

    }

    /**
     * Delete a registered table.
     */
    public void delete() throws SeException
    {
        SeRequest request = null;
        int serverResponse = 0;

        checkTableName();

        try
        {

            this.connection.lock();

            request = this.connection.getRequest();

            request.setOperation(request.REGISTRATION_DELETE);
            // Only the table name is sent; the other fields of this object do not affect the
            // delete.
            request.putString(this.tableName);

            // send the request
            serverResponse = request.execute();
            // handle a serious error

            if (serverResponse != 0)
            {
                SeExceptionFactory.raise(this.connection, serverResponse,
                        "", 1);
            }

            this.connection.unlock();
        }
        catch (SeException se)
        {
            throw se;
        }
        catch (Exception e)
        {
            SeExceptionFactory.raise(this.connection, -10, e.getMessage(), -100);
        }
    }

    /**
     * Get the registrations that differ between two states.
     * 
     * @param state1
     * @param state2
     * @return a SeRegistration[] array.
     * @exception SeException
     *                thrown when ArcSDE runtime error occurs.
     */
    public SeRegistration[] getDifferenceList(SeObjectId state1,
            SeObjectId state2) throws SeException
    {
        SeRequest request = null;
        int serverResponse = 0;
        SeRegistration outList[] = null;

        if ((state1.intValue() < 0) || (state2.intValue() < 0))
        {
            SeExceptionFactory.raise(this.connection, -181, "", -100);
        }

        try
        {
            this.connection.lock();

            request = this.connection.getRequest();

            request.setOperation(request.REGISTRATION_GET_DIFFERENCES);
            request.writeInt(state1.intValue());
            request.writeInt(state2.intValue());

            serverResponse = request.execute();
            // handle a serious error

            if (serverResponse != 0)
            {
                SeExceptionFactory.raise(this.connection, serverResponse, "", 1);
            }

            // A count of 0 or less leaves outList null, so callers must handle null as well as an
            // empty array.
            int count = request.readInt();
            
            if (count > 0)
            {
                // The array is sized by count. If fewer objects are read back than count, the
                // trailing slots stay null.
                outList = new SeRegistration[count];
                Vector v = request.readObjects(this.connection, SeRegistration.class);
                for (int jj = 0; jj < v.size(); jj++)
                {
                	outList[jj] =  (SeRegistration)v.elementAt(jj);
                }
            }
            
            this.connection.unlock();
        }
        catch (SeException se)
        {
            throw se;
        }
        catch (Exception e)
        {
            SeExceptionFactory.raise(this.connection, -10, e.getMessage(), -100);
        }
        return outList;
    }

    /**
     * Get information about a registered table.
     */
    public void getInfo() throws SeException
    {
        SeRequest request = null;
        int serverResponse = 0;

        checkTableName();

        try
        {

            this.connection.lock();

            request = this.connection.getRequest();

            request.setOperation(request.REGISTRATION_GET_INFO);

            request.putString(this.tableName);
            serverResponse = request.execute();
            // handle a serious error
            if (serverResponse != 0)
            {
                SeExceptionFactory.raise(this.connection, serverResponse,
                        "", 1);
            }
            // populate this object from the response
            request.readObject(this);
            this.connection.unlock();
        }
        catch (SeException se)
        {
            throw se;
        }
        catch (Exception e)
        {
            SeExceptionFactory.raise(this.connection, -10, e.getMessage(), -100);
        }

    }

    /**
     * Get a list of registered tables dependent on the tablename in the
     * Registration's object.
     * 
     * @return a <CODE>String[]</CODE> array of table names.
     * @exception SeException
     *                thrown when ArcSDE runtime error occurs.
     */
    public String[] getDependentTables() throws SeException
    {
        SeRequest request = null;
        int serverResponse = 0;
        String outList[] = null;

        checkTableName();

        try
        {
            this.connection.lock();

            request = this.connection.getRequest();

            request.setOperation(request.REGISTRATION_GET_DEPENDENT_TABLES);

            request.putString(this.tableName);
            serverResponse = request.execute();
            // handle a serious error

            if (serverResponse != 0)
            {
                SeExceptionFactory.raise(this.connection, serverResponse, "", 1);
            }

            // As in getDifferenceList(), no dependent tables gives null, not an empty array.
            int count = request.readInt();
            
            if (count > 0)
            {

                outList = new String[count];
                for (int jj = 0; jj < count; jj++)
                {
                    outList[jj] = request.readString();
                }
            }

            this.connection.unlock();
        }
        catch (SeException se)
        {
            throw se;
        }
        catch (Exception e)
        {
            SeExceptionFactory.raise(this.connection, -10, e.getMessage(), -100);
        }
        return outList;

    }

    /**
     * Get the access flags of the registered table.
     * 
     * @return an <CODE>int</CODE> containing the access flags.
     */
    public int getAccess()
    {
        return access;
    }

    /**
     * Get the creation keyword of the registered table or view.
     * 
     * @return a <CODE>String</CODE> containing the creation keyword.
     */
    public String getCreationKeyword()
    {
        // Returned as a new String so the caller holds its own copy.
        return new String(this.creationKeyword);
    }

    /**
     * Set the creation keyword of the registered table or view. A
     * <CODE>null</CODE> or empty value is ignored.
     * 
     * @param creationKeyword
     *            - a <CODE>String</CODE> containing the creation keyword.
     */
    public void setCreationKeyword(String creationKeyword)
    {
        // A null or empty value is ignored, so a keyword once set cannot be cleared through this
        // method.
        if ((creationKeyword != null) && (creationKeyword.length() > 0))
        {
            this.creationKeyword = new String(creationKeyword);
        }
    }

    /**
     * Get the registered table or view's description.
     * 
     * @return a <CODE>String</CODE> containing the dataset's description.
     */
    public String getDescription()
    {
        return new String(this.description);
    }

    /**
     * Set the registered table or view's description. A <CODE>null</CODE> or
     * empty value is ignored.
     * 
     * @param description
     *            a <CODE>String</CODE> containing the dataset's description.
     */
    public void setDescription(String description)
    {
        // A null or empty value is ignored, so a description once set cannot be cleared through
        // this method.
        if ((description != null) && (description.length() > 0))
        {
            this.description = new String(description);
        }
    }

    /**
     * Get the table's object id.
     * 
     * @return SeObjectId the id attribute of the registration.
     */
    public SeObjectId getId()
    {
        return new SeObjectId(this.id.longValue());
    }

    /**
     * The name of the materialized view used by this table.
     * 
     * @return a <CODE>String</CODE> containing the view name.
     */
    public String getMvViewName()
    {
        String outString = null;
        if (this.mvViewName != null)
        {
            outString = new String(this.mvViewName);
        }

        return outString;

    }

    /**
     * Get the minimum id.
     * 
     * @return a <CODE>SeObjectId</CODE> containing the minimum ID.
     */
    public SeObjectId getMinimumId()
    {
        return new SeObjectId(this.minimumId.longValue());
    }

    /**
     * Set the minimum id. This cannot be set to 0.
     * 
     * @exception SeException
     *                thrown when the id is <CODE>null</CODE> or 0.
     */
    public void setMinimumId(SeObjectId minId) throws SeException
    {
        // Only 0 and null are rejected; negative ids are accepted.
        if ((minId == null) || (minId.intValue() == 0))
        {
            SeExceptionFactory.raise(this.connection, -66, "", -100);
        }

        this.minimumId = new SeObjectId(minId.longValue());
    }

    /**
     * Get the date of registerd table or view's registration.
     * 
     * @return A <code>java.util.Date</code> object represeting the date-time
     *         of table registration.
     */
    public Date getRegistrationDate()
    {
        // The cast to long comes before the multiply, so seconds convert to milliseconds without
        // int overflow. For example, 1,500,000,000 s becomes 1,500,000,000,000 ms, far beyond
        // Integer.MAX_VALUE.
        return new Date((long) this.registrationTime * 1000L);
    }

    /**
     * Get the name of the column to use as the row identifier.
     * 
     * @return a <CODE>String</CODE> containing the name of the column, or
     *         <CODE>null</CODE> if none is set.
     */
    public String getRowIdColumnName()
    {
        String outString = null;

        if (this.rowIdColumnName != null)
        {
            outString = new String(this.rowIdColumnName);
        }

        return outString;

    }

    /**
     * Set the column to use as the row identifier.
     * 
     * @param rowIdColumnName
     *            a <CODE>String</CODE> containing the name to use for the
     *            rowid column.
     * @exception SeException
     *                thrown when the rowid column name is
     *                <CODE>null</CODE>, empty or exceeds the maximum lenght for the
     *                column.
     */
    public void setRowIdColumnName(String rowIdColumnName) throws SeException
    {

        // The limit of 1-32 chars matches the 32-char column name width written by
        // SeRegisteredColumn.write().
        if ((rowIdColumnName == null)
                || (rowIdColumnName.length() == 0)
                || (rowIdColumnName.length() > 32))
        {
            SeExceptionFactory.raise(this.connection, -66, "", -100);
        }

        this.rowIdColumnName = new String(rowIdColumnName);
    }

    /**
     * Get the object Id allocation method (SE_REGISTRATION_ROW_ID_ALLOCATION_*)
     * 
     * @return an <CODE>int</CODE> containing either SE_REGISTRATION_ROW_ID_ALLOCATION_SINGLE
     *   or SE_REGISTRATION_ROW_ID_ALLOCATION_MANY.
     */
    public int getRowIdAllocation()
    {
        // Bit 0x1000 set means SINGLE; any other state reads as MANY, whatever the row id type.
        int allocation = SeRegistration.SE_REGISTRATION_ROW_ID_ALLOCATION_MANY;

        if ((this.flags & 0x1000) != 0)
        {
            allocation = SeRegistration.SE_REGISTRATION_ROW_ID_ALLOCATION_SINGLE;
        }

        return allocation;
    }

    /**
     * Set the object Id allocation method.
     * 
     * @param allocation
     *            an <CODE>int</CODE> containing either
     *            SE_REGISTRATION_ROW_ID_ALLOCATION_SINGLE or
     *            SE_REGISTRATION_ROW_ID_ALLOCATION_MANY.
     * @exception SeException
     *                thrown when the value is invalid or the row ids are not
     *                managed by ArcSDE.
     */
    public void setRowIdAllocation(int allocation) throws SeException
    {
        // Only SINGLE (1) and MANY (2) pass; other values are reported with -66.
        switch (allocation)
        {
        	case SE_REGISTRATION_ROW_ID_ALLOCATION_SINGLE:
        	case SE_REGISTRATION_ROW_ID_ALLOCATION_MANY:
	        	break;
	        default:
	        	SeExceptionFactory.raise(this.connection, -66, "", -100);
        }

        // allocation applies only to ArcSDE-managed row ids
        if ((this.flags & 2) == 0)
        {
            SeExceptionFactory.raise(this.connection, -169, "", -100);
        }

        if (SE_REGISTRATION_ROW_ID_ALLOCATION_SINGLE == allocation)
        {
            this.flags |= 0x1000;
        }
        else
        {
            this.flags &= ~0x1000;
        }

    }

    /**
     * Get the object Id management type.
     * 
     * @return an <CODE>int</CODE> containing either
     *          SE_REGISTRATION_ROW_ID_COLUMN_TYPE_SDE,
     *          SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER or
     *          SE_REGISTRATION_ROW_ID_COLUMN_TYPE_NONE.
     */
    public int getRowIdColumnType()
    {
        // The mapping is: bits 1 and 2 give SDE, bit 1 alone gives USER, and no bit 1 gives NONE.
        // Bit 2 is ignored when bit 1 is clear.
        int rowIdColumnType = 0;
        if ((this.flags & 1) != 0)
        {
            if ((this.flags & 2) != 0)
            {
                rowIdColumnType = SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_SDE;
            }
            else
            {
                rowIdColumnType = SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER;
            }
        }
        else
        {
            rowIdColumnType = SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_NONE;
        }

        return rowIdColumnType;
    }

    /**
     * Set the object Id management type.
     * 
     * @param rowIdColumnType
     *            an <CODE>int</CODE> containing either
     *            SE_REGISTRATION_ROW_ID_COLUMN_TYPE_SDE or
     *            SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER or
     *            SE_REGISTRATION_ROW_ID_COLUMN_TYPE_NONE.
     * @exception SeException
     *                thrown when rowIdColumnType is none of these values.
     */
    public void setRowIdColumnType(int rowIdColumnType) throws SeException
    {
        // Only bits 1 and 2 change. Allocation bit 0x1000 is left as it was, even when switching
        // away from SDE.
        switch (rowIdColumnType)
        {
            case SE_REGISTRATION_ROW_ID_COLUMN_TYPE_SDE:
                this.flags |= 1;
                this.flags |= 2;
                break;

            case SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER:
                this.flags |= 1;
                this.flags &= ~2;
                break;

            case SE_REGISTRATION_ROW_ID_COLUMN_TYPE_NONE:
                this.flags &= ~1;
                this.flags &= ~2;
                break;

            default:
                SeExceptionFactory.raise(this.connection, -66, "", -100);
                break;
        }
    }

    /**
     * Get the table name.
     * 
     * @return a <CODE>String</CODE> containing the current name.
     */
    public String getTableName()
    {
        String outString = null;
        if (this.tableName != null)
        {
            outString = new String(this.tableName);
        }
        return outString;
    }

    /**
     * Set the table name.
     * 
     * @param tableName
     *            a <CODE>String</CODE> containing the how to identify the
     *            dataset, e.g., myuser.superdataset.
     * @exception SeException
     *                thrown when the input name is <CODE>null</CODE>.
     */
    public void setTableName(String tableName) throws SeException
    {
        // Only null is checked here. Length is enforced later by checkTableName(), so an all-space
        // name trims to empty and fails there.
        if (tableName == null)
        {
            SeExceptionFactory.raise(this.connection, -66, "", -100);
        }
        this.tableName = tableName.trim();
    }

    /**
     * Has spatial object.
     * 
     * @return true when spatial object.
     */
    public boolean hasLayer()
    {
        // Bit 4 marks a spatial layer. No setter here changes it, so it comes only from read().
        return (((this.flags & 4) != 0) ? true
                : false);

    }

    /**
     * Return whether the table is hidden.
     * 
     * @return a <code>boolean</code> containing 'true' if the dataset is
     *         hidden.
     */
    public boolean isHidden()
    {
        // Bit 0x800 is the hidden flag; setHidden() changes only this bit.
        return (((this.flags & 0x800) != 0) ? true
                : false);

    }

    /**
     * Set whether the table is hidden.
     * 
     * @param hidden
     *            a 'true' or 'false' value.
     */
    public void setHidden(boolean hidden)
    {
        if (hidden)
        {
            this.flags |= 0x800;
        }
        else
        {
            this.flags &= ~0x800;
        }
    }

    /**
     * Return whether the dataset is a view.
     * 
     * @return a <code>boolean</code> containing 'true' if the dataset is a
     *         view.
     */
    public boolean isView()
    {
        // Bit 0x80 is the view flag.
        return (((this.flags & 0x80) != 0) ? true
                : false);

    }

    /**
     * Indicate the table is a view.
     * 
     * @param isView
     *            a 'true' or 'false' value.
     */
    public void setView(boolean isView)
    {
        if (isView)
        {
            this.flags |= 0x80;
        }
        else
        {
            this.flags &= ~0x80;
        }
    }

    /**
     * Has registration object locator.
     * 
     * @return true when registration object has locator.
     */
    public boolean hasLocator()
    {
        // Bit 0x100 is the locator flag.
        return (((this.flags & 0x100) != 0) ? true
                : false);

    }

    /**
     * Has xml column
     * 
     * @return true if table is registered as xml type
     */
    public boolean hasXml()
    {
        // Bit 0x2000 is the xml flag. No setter here changes it, so it comes only from read().
        return (((this.flags & 0x2000) != 0) ? true
                : false);

    }

    /**
     * Set whether the spatial object has a locator.
     * 
     * @param hasLocator
     *            a 'true' or 'false' value.
     */

    public void setLocator(boolean hasLocator)
    {
        if (hasLocator)
        {
            this.flags |= 0x100;
        }
        else
        {
            this.flags &= ~0x100;
        }
    }

    /**
     * Return whether the table is registered for multiversioning.
     * 
     * @return boolean 'true' when the table is multiversioned.
     */
    public boolean isMultiVersion()
    {
        // Bit 8 is the multiversion flag.
        return (((this.flags & 8) != 0) ? true
                : false);

    }

    /**
     * Set whether a table is registered for multiversioning.
     * 
     * @param isMultiVersioned
     *            a 'true' or 'false' value.
     */

    public void setMultiVersion(boolean isMultiVersioned)
    {
        if (isMultiVersioned)
        {
            this.flags |= 8;
        }
        else
        {
            this.flags &= ~8;
        }
    }

    /**
     * Test whether row locking is enabled.
     * 
     * @return true when row locking is enabled, false otherwise.
     */
    public boolean allowRowlocks()
    {
        // Bit 0x20 is the row lock flag.
        return (((this.flags & 0x20) != 0) ? true
                : false);

    }

    /**
     * Set whether row locking is enabled.
     * 
     * @param implicitLocking
     *            a 'true' or 'false' value.
     */

    public void setRowlocks(boolean implicitLocking)
    {
        if (implicitLocking)
        {
            this.flags |= 0x20;
        }
        else
        {
            this.flags &= ~0x20;
        }
    }

    private void checkTableName() throws SeException
    {
        // The 160 limit matches the table name width written by SeRegisteredColumn.write().
        if ((this.tableName == null) || (this.tableName.length() == 0)
                || (this.tableName.length() > 160))
        {
        	SeExceptionFactory.raise(this.connection, -37, "", -100);
        }
    }

    private SeObjectId id;

    private String     databaseName;

    private String     tableName;

    private String     owner;

    private String     rowIdColumnName;

    private String     description;

    private int        flags;

    /**
     * Seconds, not milliseconds; getRegistrationDate() scales by 1000.
     */
    private int        registrationTime; // seconds formatted time.

    private int        access;

    private String     creationKeyword;

    private SeObjectId minimumId;

    private String     mvViewName;

    // the connection for this instance.
    private SeConnection connection;

    /** Identify rowids as either being user- or SDE-defined. */
    public static final int SE_REGISTRATION_ROW_ID_COLUMN_TYPE_SDE  = 1;
    /** Identify rowids as either being user- or SDE-defined. */
    public static final int SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER = 2;
    /** Identify that table does not provide rowids. */
    public static final int SE_REGISTRATION_ROW_ID_COLUMN_TYPE_NONE = 3;

    /** Allocates one rowid at a time. */
    public static final int SE_REGISTRATION_ROW_ID_ALLOCATION_SINGLE = 1;
    /** Allocates many rowids. */
    public static final int SE_REGISTRATION_ROW_ID_ALLOCATION_MANY   = 2;
}
