package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * This class describes the characteristics of a registered column, such as its
 * name and data type. The class also contains the signature, database, owner,
 * and table name for the instance of the class.
 * <p>
 * Use methods of this class to query or modify registered column information.
 */
public class SeRegisteredColumn extends SeBaseObject implements Cloneable
{

    /**
     * Create a descriptive <CODE>String</CODE>.
     * 
     * @return a <CODE>String</CODE> containing info about the object.
     */
    public String toString()
    {
        // Null fields print as "null", so a freed or unread column shows as
        // (null,null,null,null,0,0,0).
        StringBuffer b = new StringBuffer (256);
        b.append("(")
            .append(database)
            .append(",")
            .append(owner)
            .append(",")
            .append(table)
            .append(",")
            .append(name)
            .append(",")
            .append(type)
            .append(",")
            .append(size)
            .append(",")
            .append(decimalDigits)
            .append(")");
        return new String (b);
    }

    /**
     * Creates a copy of the registered column object. The column name is not copied.
     * 
     * @return a copy of this object.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Built through the constructor rather than super.clone(), so name stays null in the copy,
        // and no validity check is made. The connection and objectId references are shared with
        // this object, not copied.
        SeRegisteredColumn column = null;
        column = new SeRegisteredColumn(connection);
        column.signature = this.signature;
        column.database = this.database;
        column.owner = this.owner;
        column.table = this.table;
        column.type = this.type;
        column.size = this.size;
        column.decimalDigits = this.decimalDigits;
        column.flags = this.flags;
        column.objectId = this.objectId;
        column.description = this.description;
        return column;
    }

    /**
     * @param conn a connection to an ArcSDE server.
     */
    public SeRegisteredColumn (SeConnection conn)
    {
        connection = conn;
        initDefaults();
    }

    /**
     * Duplicate the structure of a registered column. The column name is not copied.
     * 
     * @return a copy of the registered column.
     */
    public SeRegisteredColumn duplicate() throws SeException
    {
        // Unlike clone(), this requires the connection lock and a valid object before copying. The
        // name is again left null.
        ensureConnected();
        checkValid();
        SeRegisteredColumn dupColumn = new SeRegisteredColumn(connection);
        dupColumn.signature = signature;
        dupColumn.database = database;
        dupColumn.owner = owner;
        dupColumn.table = table;
        dupColumn.type = type;
        dupColumn.size = size;
        dupColumn.decimalDigits = decimalDigits;
        dupColumn.flags = flags;
        dupColumn.objectId = objectId;
        dupColumn.description = description;
        return dupColumn;
    }

    /**
     * Free a registered column object.
     */
    public void free()
    {
        // Resetting the signature to a value other than "Col" makes every later checkValid() call
        // throw -347. The cleared connection means methods that call ensureConnected() cannot be
        // used after free().
        initDefaults();
        signature = "lOc";
        connection = null;
    }

    /**
     * Check whether null values are allowed in the column.
     * 
     * @return <CODE>true</CODE> or <CODE>false</CODE>.
     */
    public boolean allowsNulls() throws SeException
    {
        // Bit 4 of flags is the nulls-allowed bit. This reads it without touching the connection.
        checkValid();
        return ((flags&4) != 0);
    }
    /**
     * Get the number of digits after the decimal point.
     * 
     * @return the number of decimal digits of the column. 
     * @exception SeException thrown when column information doesn't exist.
     */
    public int getDecimalDigits() throws SeException
    {
        ensureConnected();
        checkValid();
        return decimalDigits;
    }

    /**
     * Get the description of the column.
     * 
     * @return the description of an existing column. <CODE>null</CODE> is
     *         returned if the column has no description.
     * @exception SeException thrown when column information doesn't exist.
     */
    public String getDescription() throws SeException
    {
        ensureConnected();
        checkValid();
        return description;
    }
    /**
     * Get the name of the column.
     * 
     * @return the name of the column. 
     * @exception SeException thrown when column information doesn't exist.
     */
    public String getName() throws SeException
    {
        ensureConnected();
        checkValid();
        return name;
    }

    /**
     * Get the object id of the column.
     * 
     * @return the object id of the column. 
     * @exception SeException thrown when column information doesn't exist.
     */
    public SeObjectId getObjectId() throws SeException
    {
        ensureConnected();
        checkValid();
        return objectId;
    }

    /**
     * Get the ROWID attribute of the column.
     * 
     * @return an integer representing the type of ROWID for the column.
     * @exception SeException thrown when column information doesn't exist.
     */
    public int getRowIdType() throws SeException
    {
        // Bit 1 means a row id column exists and bit 2 means it is SDE-managed. Bit 2 without bit
        // 1 still reports NONE.
        int rowIdType = SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_NONE;
        ensureConnected();
        checkValid();
        if ((flags&1) != 0)
        {
            if ((flags&2) != 0)
            {
                rowIdType = SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_SDE;
            }
            else
            {
                rowIdType = SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER;
            }
        }

        return rowIdType;
    }

    /**
     * Get the size of the column.
     * 
     * @return the size of the column. 
     * @exception SeException thrown when column information doesn't exist.
     */
    public int getSize() throws SeException
    {
        ensureConnected();
        checkValid();
        return size;
    }

    /**
     * Get the name of tabel that has the column.
     * 
     * @return the table name that owns this column.
     */
    public String getTableName() throws SeException
    {
        ensureConnected();
        checkValid();
        String             tableName = null;
        // A null database throws NullPointerException here, so read() must have filled the fields
        // first.
        if (database.length() > 0)
        {
            if (database.substring(0).compareTo("") == 0)
                tableName = database + ":" + owner + "." + table;
            else
                tableName = database + "." + owner + "." + table;
        }
        else
        {
            if (owner.substring(0).compareTo("") != 0)
                tableName = owner + "." + table;
            else
                tableName = table;
        }
        return tableName;
    }

    /**
     * Get the data type of the column.
     * 
     * @return the data type of the column.
     * @exception SeException thrown when column information doesn't exist.
     */
    public int getType() throws SeException
    {
        ensureConnected();
        checkValid();
        return type;
    }

    /**
     * Set whether null values are allowed in the column.
     * 
     * @param allow <CODE>true</CODE> if null values are allwed in the column; 
     *              otherwise, <CODE>false</CODE>.
     * @exception SeException thrown when column information doesn't exist.
     */
    public void setAllowsNulls(boolean allow) throws SeException
    {
        ensureConnected();
        checkValid();
        // Only bit 4 changes; the row id bits 1 and 2 are kept.
        if (allow)
            flags |= 4;
        else
            flags &= ~4;
    }

    /**
     * Set the number of digits after the decimal point.
     * 
     * @param digits the number of decimal digits of the column.
     * @exception SeException thrown when column information doesn't exist.
     */
    public void setDecimalDigits(int digits) throws SeException
    {
        ensureConnected();
        checkValid();
        // No range check; negative values are stored as given.
        decimalDigits = digits;
    }

    /**
     * Set the description of the column.
     * 
     * @param desc the description of the column.
     * @exception SeException thrown when column information doesn't exist.
     */
    public void setDescription(String desc) throws SeException
    {
        ensureConnected();
        checkValid();
        description = desc;
    }

    /**
     * Set the size of the column.
     * 
     * @param size the new size.
     * @exception SeException thrown when column information doesn't exist.
     */
    public void setSize(int size) throws SeException
    {
        ensureConnected();
        checkValid();
        this.size = size;
    }

    /**
     * Set the data type for the column.
     * 
     * @param type the new data type; 1 to 15 and 20 to 31 are allowed.
     * @exception SeException thrown when column information doesn't exist
     *            or the data type is not allowed.
     */
    public void setType(int type) throws SeException
    {
        ensureConnected();
        checkValid();
        // Accepted codes are 1-15 and 20-31. Everything else, including 0 (the initDefaults value)
        // and 16-19, is rejected with -66 and leaves type unchanged.
        switch (type)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                this.type = type;
                break;
            default:
                throw new SeException(-66, "SE_INVALID_PARAM_VALUE");
        }
    }
 
    // //////////////////
    // Package local methods
    // //////////////////
    void read (SeDataInput in, int version) throws IOException
    {
        // Field order must match write() exactly, since the stream carries no field tags.
        database = in.readString();
        owner = in.readString();
        table = in.readString();
        name = in.readString();
        type = in.readInt();
        size = in.readInt();
        decimalDigits = in.readInt();
        flags = in.readInt();
        objectId = new SeObjectId(in.readInt());
        description = in.readString();
    }

    void write (SeDataOutput out, int version) throws IOException
    {
        StringBuffer sb = null;
        sb = new StringBuffer (database);
        sb.setLength(32);
        out.writeString(sb.toString());
        sb = new StringBuffer (owner);
        sb.setLength(32);
        out.writeString(sb.toString());
        sb = new StringBuffer (table);
        sb.setLength(160);
        out.writeString(sb.toString());
        sb = new StringBuffer (name);
        sb.setLength(32);
        out.writeString(sb.toString());
        out.writeInt(type);
        out.writeInt(size);
        out.writeInt(decimalDigits);
        out.writeInt(flags);
        out.writeInt(objectId.intValue());
        sb = new StringBuffer (description == null ? "" : description);
        sb.setLength(64);
        out.writeString(sb.toString());
    }

    /**
     * name is deliberately not reset here, so clone() and duplicate() leave it null.
     */
    private void initDefaults()
    {
        signature = "Col";
        database = null;
        owner = null;
        table = null;
        type = 0;
        size = 0;
        decimalDigits = 0;
        flags = 0;
        objectId = null;
        description = null;
    }
    /**
     * "Col" is the live-object marker set by initDefaults(); free() replaces it.
     */
    void checkValid() throws SeException
    {
        if (signature.compareTo("Col") != 0)
            throw new SeException(-347, "SE_INVALID_COLUMNINFO_OBJECT");
    }

    /**
     * Taking and releasing the connection lock makes the caller wait for any operation already
     * holding it. It throws NullPointerException once free() has cleared the connection.
     */
    private void ensureConnected () throws SeException
    {
        connection.lock();
        connection.unlock();
    }

    /**
     * Package-visible so clone() and duplicate() can assign fields directly on the new instance.
     */
    String       signature;
    SeConnection connection;

    String     database;
    String     owner;
    String     table;
    String     name;
    int        type;
    int        size;
    int        decimalDigits;
    int        flags;
    SeObjectId objectId;
    String     description;
}
