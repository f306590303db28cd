/*
 * Keeps a client-side copy of one server versioning state and runs state operations over the
 * shared SeConnection. Each operation locks the connection, puts an operation code and its
 * arguments into the connection's SeRequest, sends it, passes a nonzero server code to
 * SeExceptionFactory (deleteRange throws it itself), and then unlocks. The id constructor, create
 * and merge set hasPendingWrite before handing this object to req.readObject. That flag makes read
 * and write also carry a leading flag int and the lineage bytes, and both methods clear it when
 * they finish. The lineage stays packed in lineageBytes, and getParentId and getLineage decode it
 * on demand with the readPosition cursor.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.Date;

public class SeState
    extends SeBaseObject
    implements Cloneable
{

    public static final int SE_BASE_STATE_ID = 0;

    public static final int SE_NULL_STATE_ID = -1;

    public static final int SE_DEFAULT_STATE_ID = -2;

    public static final int SE_VERSION_ACCESS_PUBLIC = 0;

    public static final int SE_VERSION_ACCESS_PROTECTED = 1;

    public static final int SE_VERSION_ACCESS_PRIVATE = 2;

    public static final int SE_STATE_DIFF_NOCHECK = 0;

    public static final int SE_STATE_DIFF_NOCHANGE_UPDATE = 1;

    public static final int SE_STATE_DIFF_NOCHANGE_DELETE = 2;

    public static final int SE_STATE_DIFF_UPDATE_NOCHANGE = 3;

    public static final int SE_STATE_DIFF_UPDATE_UPDATE = 4;

    public static final int SE_STATE_DIFF_UPDATE_DELETE = 5;

    public static final int SE_STATE_DIFF_INSERT = 6;

    /**
     * The server id of this state. It stays null until setId, the id constructor or a server reply
     * fills it, and getId and setId pass new SeObjectId objects in both directions.
     */
    private SeObjectId stateId;

    /**
     * Goes over the wire only when the server release is 81200 or higher. Otherwise it keeps
     * whatever value it already had.
     */
    private SeObjectId parentId;

    private String owner;

    /**
     * Seconds since the epoch, which is why getCreationTime multiplies it by 1000 to build a Date.
     */
    private int creationTime;

    /**
     * Uses the same seconds unit as creationTime. A value of zero makes isOpen report the state as
     * open.
     */
    private int closingTime;

    /**
     * The number of lineage entries decoded after the one leading varint that is skipped. Zero
     * means there is no lineage to decode.
     */
    private int parentCount;

    /**
     * Packed varint lineage in the format that readVarint decodes. It is filled only by a read
     * that runs with hasPendingWrite set, or by readLineage.
     */
    private byte[] lineageBytes;

    /**
     * Every server call dereferences this, so both constructors reject a null connection before
     * any work is done.
     */
    private SeConnection connection;

    private boolean hasPendingWrite; //when set, read/write also exchange a flag and the lineage bytes

    /**
     * Cursor into lineageBytes that readVarint advances. getParentId and getLineage set it back to
     * zero before they decode.
     */
    private int readPosition = 0;

    //
    // API public methods
    //

    /**
     * Describes a version's state, such as owner, creation time, and connection
     */
    public SeState(SeConnection conn) throws SeException
    {
        // A null connection is rejected here. The owner starts empty and stateId stays null until
        // setId or a server read gives it a value.
        if (conn == null)
            throw new SeException(-66,
            "");

        owner = new String("");
        connection = conn;
    }

    public SeState(SeConnection conn, SeObjectId stateId) throws SeException
    {
        // Rejects a null connection or a negative id. The null case is tested first because the
        // other exception needs conn.getLocale().
        if (conn == null || stateId.intValue() < 0)
        {
            if (conn == null)
                throw new SeException(-66, "");
            throw new SeException(conn.getLocale(), -66,
                    "");
        }
        try
        {
            owner = new String("");
            // Builds a new id object from the long value, so later changes to the caller's object
            // do not reach this state.
            this.stateId = new SeObjectId(stateId.longValue());
            connection = conn;
            // The lock covers the whole request and reply exchange. The IOException path also
            // unlocks before it rethrows.
            connection.lock();
            com.esri.sde.sdk.client.SeRequest req = connection.getRequest();
            req.setOperation(req.stateInfoOp);
            req.writeInt(stateId.intValue());
            int err = req.sendRequest();
            if (err != 0)
            {
                SeExceptionFactory.raise(connection, err, "", 1);
            }

            // Set just before the reply is read, so read expects the dirty flag and the lineage
            // bytes along with the normal fields.
            hasPendingWrite = true;

            req.readObject(this);

            connection.unlock();

        }
        catch (IOException ioe)
        {
            connection.unlock();
            throw new SeException(connection.getLocale(), -10, ioe.getMessage());
        }
    }

    public void close() throws SeException
    {
        // Ids below 1 are refused, so neither SE_BASE_STATE_ID (0) nor a negative id is ever sent
        // for closing.
        if (this.stateId.longValue() < 1L)
            throw new SeException(connection.getLocale(), -181, "");
        try
        {
            connection.lock();
            com.esri.sde.sdk.client.SeRequest req = connection.getRequest();
            req.setOperation(req.stateCloseOp);
            req.writeInt(this.stateId.intValue());
            int err = req.sendRequest();
            if (err != 0)
            {
                SeExceptionFactory.raise(connection, err, "", 1);
            }

            connection.unlock();

        }
        catch (IOException ioe)
        {
            connection.unlock();
            throw new SeException(connection.getLocale(), -10,
                    ioe.getMessage());
        }
    }

    public void compressTree() throws SeException
    {
        try
        {
            connection.lock();
            com.esri.sde.sdk.client.SeRequest req = connection.getRequest();
            // The compress request carries no arguments, so the operation does not depend on this
            // object's id.
            req.setOperation(req.stateCompressTreeOp);
            int err = req.sendRequest();
            if (err != 0)
            {
                SeExceptionFactory.raise(connection, err, "", 1);
            }

            connection.unlock();
        }
        catch (IOException ioe)
        {
            connection.unlock();
            throw new SeException(connection.getLocale(), -10,
                    ioe.getMessage());
        }
    }

    public void create(SeObjectId parent) throws SeException
    {
        // A parent id of 0 is accepted here, although close requires an id of at least 1.
        if (parent.longValue() < 0L)
        {
            throw new SeException(connection.getLocale(), -181, "");
        }
        try
        {
            connection.lock();
            com.esri.sde.sdk.client.SeRequest req = connection.getRequest();
            req.setOperation(req.stateCreateOp);
            req.writeObjectId(parent);
            // Setting the flag before writing makes write send the flag value 1 and the lineage
            // bytes. write clears the flag again, so it must be set a second time before the reply
            // is read.
            hasPendingWrite = true;
            req.writeObject(this);
            int err = req.sendRequest();
            if (err != 0)
            {
                SeExceptionFactory.raise(connection, err, "", 1);
            }

            hasPendingWrite = true;
            req.readObject(this);
            connection.unlock();
        }
        catch (IOException ioe)
        {
            connection.unlock();
            throw new SeException(connection.getLocale(), -10, ioe.getMessage());
        }
    }

    //
    // Cloneable
    //

    public Object clone() throws CloneNotSupportedException
    {
        SeState retVal = null;
        try
        {
            // Creates a fresh state on the same connection. An SeException from that constructor
            // is reported as CloneNotSupportedException.
            retVal = new SeState(this.connection);
        }
        catch (SeException e)
        {
            throw new CloneNotSupportedException();
        }

        retVal.closingTime = this.closingTime;
        retVal.creationTime = this.creationTime;
        // The lineage array is copied so the clone decodes on its own. hasPendingWrite and
        // readPosition keep their default values in the new object.
        retVal.lineageBytes = (byte[])lineageBytes.clone();
        retVal.parentId = (SeObjectId)parentId.clone();
        retVal.parentCount = this.parentCount;
        retVal.owner = new String(this.owner);
        retVal.stateId = new SeObjectId(this.stateId.longValue());
        return retVal;

    }

    public void delete() throws SeException
    {
        try
        {
            connection.lock();
            com.esri.sde.sdk.client.SeRequest req = connection.getRequest();
            req.setOperation(req.stateDeleteOp);
            req.writeInt(stateId.intValue());
            int err = req.sendRequest();
            if (err != 0)
            {
                SeExceptionFactory.raise(connection, err, "", 1);
            }

            connection.unlock();
        }
        catch (IOException ioe)
        {
            connection.unlock();
            throw new SeException(connection.getLocale(), -10, ioe.getMessage());
        }
    }

    public void deleteRange(SeObjectId rangeStart, SeObjectId rangeEnd) throws SeException
    {
        try
        {
            connection.lock();
            com.esri.sde.sdk.client.SeRequest req = connection.getRequest();
            req.setOperation(req.stateDeleteRangeOp);
            req.writeInt(rangeStart.intValue());
            req.writeInt(rangeEnd.intValue());
            int err = req.sendRequest();
            if (err != 0)
            {
                // Unlike the other calls, this branch unlocks and throws SeException with the raw
                // server code itself rather than going through SeExceptionFactory.
                connection.unlock();
                throw new SeException(connection.getLocale(), err, "");
            }
            connection.unlock();
        }
        catch (IOException ioe)
        {
            connection.unlock();
            throw new SeException(connection.getLocale(), -10, ioe.getMessage());
        }
    }

    public void lock() throws SeException
    {
        try
        {
            connection.lock();
            com.esri.sde.sdk.client.SeRequest req = connection.getRequest();
            req.setOperation(req.stateLockOp);
            req.writeInt(stateId.intValue());
            // The second argument is always 2, so callers cannot ask this method for any other
            // value.
            req.writeInt(2);
            int err = req.sendRequest();
            if (err != 0)
            {
                SeExceptionFactory.raise(connection, err, "", 1);
            }
            connection.unlock();
        }
        catch (IOException ioe)
        {
            connection.unlock();
            throw new SeException(connection.getLocale(), -10, ioe.getMessage());
        }
    }

    public void freeLock() throws SeException
    {
        try
        {
            connection.lock();
            com.esri.sde.sdk.client.SeRequest req = connection.getRequest();
            req.setOperation(req.stateFreeLockOp);
            req.writeInt(stateId.intValue());
            int err = req.sendRequest();
            if (err != 0)
            {
                SeExceptionFactory.raise(connection, err, "", 1);
            }
            connection.unlock();
        }
        catch (IOException ioe)
        {
            connection.unlock();
            throw new SeException(connection.getLocale(), -10, ioe.getMessage());
        }
    }

    public void merge(SeObjectId conflictStateId, SeObjectId mergedStateId) throws SeException
    {
        // Both ids must be non-negative. The reply then overwrites this object's fields, lineage
        // included, with the merged state.
        if (mergedStateId.longValue() < 0L || conflictStateId.longValue() < 0L)
        {
            throw new SeException(connection.getLocale(), -181, "");
        }
        try
        {
            connection.lock();
            com.esri.sde.sdk.client.SeRequest req = connection.getRequest();
            req.setOperation(req.stateMergeOp);
            req.writeObjectId(conflictStateId);
            req.writeObjectId(mergedStateId);
            int err = req.sendRequest();
            if (err != 0)
            {
                SeExceptionFactory.raise(connection, err, "", 1);
            }
            hasPendingWrite = true;
            req.readObject(this);
            connection.unlock();
        }
        catch (IOException ioe)
        {
            connection.unlock();
            throw new SeException(connection.getLocale(), -10, ioe.getMessage());
        }
    }

    public void open() throws SeException
    {
        try
        {
            connection.lock();
            com.esri.sde.sdk.client.SeRequest req = connection.getRequest();
            req.setOperation(req.stateOpenOp);
            // Sends the whole id through writeObjectId, while close and delete send only its
            // intValue().
            req.writeObjectId(this.stateId);
            int err = req.sendRequest();
            if (err != 0)
            {
                SeExceptionFactory.raise(connection, err, "", 1);
            }
            connection.unlock();
        }
        catch (IOException ioe)
        {
            connection.unlock();
            throw new SeException(connection.getLocale(), -10, ioe.getMessage());
        }
    }

    public void trimTree(SeObjectId start, SeObjectId finish) throws SeException
    {
        try
        {
            connection.lock();
            com.esri.sde.sdk.client.SeRequest req = connection.getRequest();
            req.setOperation(req.stateTrimTreeOp);
            req.writeInt(start.intValue());
            req.writeInt(finish.intValue());
            int err = req.sendRequest();
            if (err != 0)
            {
                SeExceptionFactory.raise(connection, err, "", 1);
            }
            connection.unlock();
        }
        catch (IOException ioe)
        {
            connection.unlock();
            throw new SeException(connection.getLocale(), -10,
                    ioe.getMessage());
        }
    }

    //
    // Getters
    //

    public Date getClosingTime()
    {
        // Converts seconds to milliseconds. A stored 1000 becomes Date(1000000L), one thousand
        // seconds after the epoch, and the long literal keeps the product from overflowing int.
        return new Date(closingTime * 1000L);
    }

    public Date getCreationTime()
    {
        return new Date(creationTime * 1000L);
    }

    public SeObjectId getId()
    {
        // Returns a new object, so callers cannot change this state's id through the result.
        return new SeObjectId(stateId.longValue());
    }

    public void setId(SeObjectId stateId) throws SeException
    {
        // Negative ids are refused. An id of 0 passes this check even though close later refuses
        // it.
        if (stateId.intValue() < 0)
        {
            throw new SeException(connection.getLocale(), -181, "");
        }
        this.stateId = new SeObjectId(stateId.longValue());
    }

    // Sign-magnitude varint: 6 value bits and a sign bit in the first byte, 7 value bits in each following byte.
    private int readVarint()
    {
        // Worked example with bytes 0xC5 then 0x02. The first byte gives 0x05 from its low six
        // bits and has both the continuation bit 0x80 and the sign bit 0x40 set. The next byte
        // adds 0x02 << 6 = 128, making 133, and no continuation bit follows, so the result is
        // -133.
        int shift = 6;
        // Remembers the index of the first byte, because the sign bit is taken from that byte only
        // after all the value bits have been summed.
        int i = readPosition;
        int ret = lineageBytes[readPosition] & 0x3F;
        while ((lineageBytes[readPosition] & 0x80) != 0)
        {
            readPosition += 1;
            ret += ((lineageBytes[readPosition] & 0x7F) << shift);
            if (SeException.flowCheck != 0)
                break;
            shift += 7;

        }

        if ((lineageBytes[i] & 0x40) != 0)
        {
            ret = -ret;
        }
        // Moves the cursor past the last byte consumed, ready for the next varint.
        readPosition += 1;
        return ret;
    }

    public SeObjectId getParentId()
    {
        // Decodes the whole lineage and returns the last entry, or id 0 when parentCount is zero.
        // For example, with parentCount 2 and varints 7, 5, 3, it skips 7, reads 5 and then 3, and
        // returns 3.
        int childId = 0;
        int i1 = 0;
        readPosition = i1;
        if (parentCount > i1)
        {
            // Skips the leading varint in the same way getLineage does, so both methods read the
            // same entries.
            readVarint();
            for (i1 = 0; i1 < parentCount; i1++)
            {
                childId = readVarint();
                if (SeException.flowCheck != 0)
                    break;
            }
            return new SeObjectId(childId);
        }
        else
        {
            return new SeObjectId(0L);
        }
    }

    /**
     * @return the lineage array
     */
    public SeObjectId[] getLineage()
    {
        // Returns null rather than an empty array when parentCount is zero or negative.
        SeObjectId[] lineage = null;
        int i1 = 0;
        readPosition = i1;
        if (parentCount > i1)
        {
            lineage = new SeObjectId[parentCount];
            readVarint(); //skip the first entry
            i1 = 0;
            do
            {
                if (i1 >= parentCount)
                    break;
                // Entries keep their byte order. The sequence 7, 5, 3 with parentCount 2 gives [5,
                // 3], whose last element matches what getParentId returns.
                lineage[i1] = new SeObjectId(readVarint());
                i1++;
            }
            while (SeException.flowCheck == 0);
        }
        return lineage;
    }

    void readLineage(SeDataInput in, int optimizedStateRetrieval) throws IOException
    {

        // Replaces lineageBytes without changing parentCount. Decoding lines up only if the two
        // values came from the same reply.
        lineageBytes = in.readBytes();

    }

    public String getOwner()
    {
        return new String(owner);
    }

    /**
     * Is the version described by this state still in edit mode?
     *
     * @return true if the state is open for editing/modification.
     */
    public boolean isOpen()
    {
        // The value comes from a server read or a clone; a state built only with the connection
        // constructor has closingTime 0 and so reports open.
        return 0 == closingTime;
    }

    //
    // Package private methods
    //

    void read(SeDataInput in, int optimizedStateRetrieval) throws IOException
    {
        // The field order must mirror write exactly: the optional flag, id, parent id on release
        // 81200 or higher, owner, both times, parent count, then the optional lineage.
        if (hasPendingWrite)
        {
            in.readInt(); //dirty flag
        }

        stateId = new SeObjectId(in.readInt());

        // The parent id is on the wire only for release 81200 and above, so this check must match
        // the one in write.
        if (connection.getRelease().getRelease() >= 81200)
        {
            parentId = new SeObjectId(in.readInt());
        }

        owner = in.readString();

        creationTime = in.readInt();

        closingTime = in.readInt();

        parentCount = in.readInt();

        if (hasPendingWrite)
        {
            lineageBytes = in.readBytes();
        }
        // Cleared here so that a later read of the same object does not expect the flag or the
        // lineage.
        hasPendingWrite = false;
    }

    void write(SeDataOutput out, int optimizedStateRetrieval) throws IOException
    {

        if (hasPendingWrite)
        {
            out.writeInt(1); //write dirty flag
        }

        // A missing id is sent as id 0, so the slot is always filled. The parent id below follows
        // the same rule.
        if (stateId != null)
        {
            out.writeObject(stateId, optimizedStateRetrieval);
            if (SeException.flowCheck != 0)
                out.writeObject(new SeObjectId(0L), optimizedStateRetrieval);
        }
        else
        {
            out.writeObject(new SeObjectId(0L), optimizedStateRetrieval);
        }
        if (connection.getRelease().getRelease() >= 81200)
        {
            if (parentId != null)
            {
                out.writeObject(parentId, optimizedStateRetrieval);
                if (SeException.flowCheck != 0)
                    out.writeObject(new SeObjectId(0L), optimizedStateRetrieval);
            }
            else
            {
                out.writeObject(new SeObjectId(0L), optimizedStateRetrieval);
            }
        }
        out.writeString(owner);
        out.writeInt(creationTime);
        out.writeInt(closingTime);
        out.writeInt(parentCount);
        if (hasPendingWrite)
        {
            // When there is no lineage, a one-byte zero array is sent in its place.
            if (lineageBytes != null)
            {
                out.writeBytes(lineageBytes);
                if (SeException.flowCheck != 0)
                    out.writeBytes(new byte[1]);
            }
            else
            {
                out.writeBytes(new byte[1]);
            }
        }
        // Cleared after every write, so each exchange that needs the extra fields must set the
        // flag again.
        hasPendingWrite = false;
    }

}
