package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
<p>    
A <code>SeVersion</code> object can be used to create and maintain a version.
Changes made to a <code>SeVersion</code> object are stored in the repository
by calling the <code>alter()</code> method.
</p>
<p>
The <code>lock()</code>, <code>freeLock()</code> and <code>getLocks()</code> methods
allow you to control access to the version.
</p>    
*/
public class SeVersion extends SeBaseObject implements Cloneable
{
    private SeConnection connection;
    /**
     * When true, read() discards a leading int and write() emits a leading 1 before the fields.
     * Every server request sets it just before readObject/writeObject, and read/write reset it to
     * false.
     */
    private boolean dirty = false;

    private String owner;
    private String versionName;
    private String qualifiedName;
    private String description;
    private int access;
    private SeObjectId objectId;
    private SeObjectId stateId;
    private SeObjectId parentId;
    private String parentName;
    private String parentOwner;
    /**
     * This is in seconds. getCreationTime converts it to milliseconds.
     */
    private int creationTime;


    // version access bit mappings
    /**
    This mask is used with getAccess().
    */
    public final static int SE_VERSION_PUBLIC_MASK = 0x00000002;

    /**
    This mask is used with getAccess().
    */
    public final static int SE_VERSION_PROTECTED_MASK = 0x00000001;

    /**
    Public access value.
    Please see {@link #getAccess()} and {@link #setAccess(int)}.
    */
    public final static int SE_VERSION_ACCESS_PUBLIC = 0;

    /**
    Protected access value.
    Please see {@link #getAccess()} and {@link #setAccess(int)}.
    */
    public final static int SE_VERSION_ACCESS_PROTECTED = 1;

    /**
    Private access value.
    Please see {@link #getAccess()} and {@link #setAccess(int)}.
    */
    public final static int SE_VERSION_ACCESS_PRIVATE = 2;

    /**
    The name of the database default version. The value is <code>DEFAULT</code>.    
    */
    public final static String SE_DEFAULT_VERSION_NAME = "DEFAULT";
    
    /**
    The fully-qualified name of the database default version.  
    */
    public final static String SE_QUALIFIED_DEFAULT_VERSION_NAME = "sde." + SE_DEFAULT_VERSION_NAME;
    
    /**
    Lock type for a shared lock.
    Please see {@link #lock(int)}.
    */
    public final static int SE_VERSION_SHARED_LOCK = 0;

    /**
    Lock type for an exclusive lock.
    Please see {@link #lock(int)}.
    */
    public final static int SE_VERSION_EXCLUSIVE_LOCK = 1;

    /**
    Lock type for an exclusive autolock.
    Please see {@link #lock(int)}.
    */
    public final static int SE_VERSION_EXCLUSIVE_AUTOLOCK = 2;

    /**
    Create a new, uninitialized version object.
    @param connection     An existing, connected <code>SeConnection</code> object. 
    @exception SeException thrown if the connection is invalid   
    */
    public SeVersion(final SeConnection connection)
            throws SeException
    {

        if(connection == null)
            SeExceptionFactory.raise(connection, -66, "", -100);

        // String fields start out empty so getters, getName and write never see null. The three
        // ids stay null here, and write() sends 0 for any null id.
        description = new String("");
        owner = new String("");
        parentName = new String("");
        parentOwner = new String("");

        this.versionName = new String("");
        this.connection = connection;
    }

    /**
    Initialize a new version object with the given version name.
    <code>getInfo()</code> is internally called with the given information.
    @param connection     An existing, connected <code>SeConnection</code> object. 
    @param name           A string containing the version name. If no owner name is given, 
    the connection user is assumed.
    @exception SeException thrown if the name is invalid or some other error occurs. 
    */
    public SeVersion(final SeConnection connection,
                     final String name)
            throws SeException
    {
        if((name == null) || (name.length() == 0))
        {
            // A missing or empty name is rejected with -171 before anything else is set.
            SeExceptionFactory.raise(connection, -171, "", -100);
        }

        // The connection must be assigned before setName, because setName reads its delimiters and
        // user.
        this.connection = connection;
        this.description = new String("");
        this.parentName = new String("");
        this.parentOwner = new String("");

        this.setName(name);
        // This is a placeholder id. getInfo below replaces every field with the server's record.
        this.objectId = new SeObjectId(0L);

        this.getInfo();
    }

    /**
    Initialize a new version object with the version of the given object ID.
    @param connection     An existing, connected <code>SeConnection</code> object. 
    @param objectId       The version ID.
    @exception SeException thrown if the connection is invalid or some other error occurs  
    */
    public SeVersion(final SeConnection connection,
                     final SeObjectId objectId)
            throws SeException
    {

        SeRequest request = null;
        int error = 0;

        // Ids below 1 are rejected. objectId itself must not be null, since intValue() is called
        // on it.
        if((connection == null) || (objectId.intValue() < 1))
            SeExceptionFactory.raise(connection, -66, "", -100);

        try
        {
            description = new String("");
            owner = new String("");
            parentName = new String("");
            parentOwner = new String("");

            // The caller's id is copied so the two objects are not shared.
            this.objectId = new SeObjectId(objectId.longValue());
            this.connection = connection;

            this.connection.beginRequest();
            request = this.connection.getRequest();
            request.setCommand(request.VERSION_GET_INFO_BY_ID);
            request.writeInt(objectId.intValue());
            error = request.execute();

            if(error != 0)
            {
                SeExceptionFactory.raise(this.connection, error, "", 1);
            }

            // Setting dirty makes read() consume the leading int that precedes the version fields
            // in the reply.
            dirty = true;
            request.readObject(this);

            // The character at index 1 of the delimiters separates owner from version name. The
            // qualified name is owner, separator, name, or just the name when the owner is empty.
            String colon = connection.getPadding();

            if(owner.length() > 0)
                qualifiedName = new StringBuffer().append(owner)
                        .append(colon.charAt(1))
                        .append(versionName)
                        .toString();
            else
                qualifiedName = new String(versionName);

            this.connection.endRequest();
        }
        catch(SeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            // Any non-SeException failure, including IOException, is wrapped as -10 with its
            // message.
            SeExceptionFactory.raise(this.connection, -10, e.getMessage(), -100);
        }
    }

    /**
    Alter the version attributes stored in the SeVersion object in the
    repository.
    @exception SeException Thrown if the version <code>stateId</code> is invalid or some other error occurs.
    */
    public void alter()
            throws SeException
    {

        SeRequest request = null;
        int error = 0;

        // stateId must already be set. Negative values are rejected with -181 before the name
        // check.
        if(stateId.longValue() < 0)
        {
            SeExceptionFactory.raise(connection, -181, "", -100);
        }
        checkName();

        try
        {
            connection.beginRequest();
            request = connection.getRequest();
            request.setCommand(request.VERSION_ALTER);

            // Setting dirty before writeObject makes write() emit the leading 1 in front of the
            // version fields.
            dirty = true;

            request.writeObject(this);

            error = request.execute();

            if(error != 0)
            {
                SeExceptionFactory.raise(connection, error, "", 1);
            }

            connection.endRequest();
        }
        catch(SeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            SeExceptionFactory.raise(connection, -10, e.getMessage(), -100);
        }
    }

    /**
    Changes the state of this version.
    @param stateId         The new state ID.
    @exception SeException Thrown if the <code>stateId</code> is invalid or some other error occurs.
    */
    public void changeState(final SeObjectId stateId)
            throws SeException
    {
        int error = 0;
        SeRequest request = null;

        if(stateId.longValue() < 0)
        {
            SeExceptionFactory.raise(connection, -181, "", -100);
        }
        checkName();

        try
        {
            connection.beginRequest();
            request = connection.getRequest();

            request.setCommand(request.VERSION_CHANGE_STATE);

            dirty = true;

            request.writeObject(this);

            // The new state id follows the version record in the request.
            request.writeObjectId(stateId);

            error = request.execute();
            if(error != 0)
            {
                SeExceptionFactory.raise(connection, error, "", 1);
            }

            // The local state id changes only after the server accepts the request, and it is
            // stored as a copy.
            this.stateId = new SeObjectId(stateId.longValue());
            connection.endRequest();
        }
        catch(SeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            SeExceptionFactory.raise(connection, -10, e.getMessage(), -100);
        }
    }

    /**
    Creates a version from the given version object. The information of the
    created version is loaded into this object.
    @param sharedState        Flag passed to the server with the request.
    @param version            This object should have all the required version information. It must contain a 
    valid state ID and name.
    @exception SeException thrown if the version is invalid or 
    some other error occurs 
    */
    public void create(final boolean sharedState,
                       final SeVersion version)
            throws SeException
    {

        SeRequest request = null;
        int error = 0;

        // The argument is validated, not this object: its name must be non-empty and its state id
        // non-negative.
        if(version == null)
            SeExceptionFactory.raise(connection, -66, "", -100);
        version.checkName();

        if(version.getStateId().longValue() < 0)
            SeExceptionFactory.raise(connection, -181, "", -100);

        try
        {
            connection.beginRequest();
            request = connection.getRequest();
            request.setCommand(request.VERSION_CREATE);
            // The flag is set on the argument, since it is the object being written.
            version.dirty = true;
            request.writeObject(version);
            // The boolean is sent as a short, 1 or 0.
            request.writeShort((short) (sharedState ? 1 : 0));

            error = request.execute();

            if(error != 0)
            {
                SeExceptionFactory.raise(connection, error, "", 1);
            }

            // The server's description of the created version is loaded into this object, not into
            // the argument.
            dirty = true;
            request.readObject(this);

            String colon = connection.getPadding();

            if(owner.length() > 0)
                qualifiedName = new StringBuffer().append(owner)
                        .append(colon.charAt(1))
                        .append(versionName)
                        .toString();
            else
                qualifiedName = new String(versionName);


            connection.endRequest();
        }
        catch(SeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            SeExceptionFactory.raise(connection, -10, e.getMessage(), -100);
        }
    }

    /**
    Deletes the version.
    @exception SeException Thrown if the version is invalid, or some other error occurs.
    */
    public void delete()
            throws SeException
    {
        SeRequest request = null;
        int error = 0;

        checkName();

        try
        {
            connection.beginRequest();
            request = connection.getRequest();

            request.setCommand(request.VERSION_DELETE);

            // Deletion sends the bare version name, not the qualified name.
            request.writeString(versionName);

            error = request.execute();

            if(error != 0)
            {
                SeExceptionFactory.raise(connection, error, "", 1);
            }

            connection.endRequest();
        }
        catch(SeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            SeExceptionFactory.raise(connection, -10, e.getMessage(), -100);
        }
    }

    /**
    Used to clone a <code>SeVersion</code> object.
    @return clone of object.
    @exception CloneNotSupportedException thrown if the object cannot be cloned
    */
    public Object clone()
            throws CloneNotSupportedException
    {
        SeVersion version = null;
        try
        {
            // The copy starts from the connection-only constructor and then takes copies of every
            // field. qualifiedName is not copied; the copy rebuilds it from owner and name when a
            // request needs it. Ids that are not set stay null in the copy.
            version = new SeVersion(connection);
        }
        catch(SeException ex)
        {
            throw new CloneNotSupportedException();
        }
        version.versionName = new String(this.versionName);
        version.description = new String(this.description);
        version.owner = new String(this.owner);
        version.parentName = new String(this.parentName);
        version.parentOwner = new String(this.parentOwner);
        version.objectId = (this.objectId == null) ? null : new SeObjectId(this.objectId.longValue());
        version.stateId = (this.stateId == null) ? null : new SeObjectId(this.stateId.longValue());
        version.parentId = (this.parentId == null) ? null : new SeObjectId(this.parentId.longValue());
        version.access = this.access;
        version.creationTime = this.creationTime;
        return version;
    }

    /**
    Gets information on the existing version with this object's name and
    loads it into this object.
    @exception SeException thrown if the name is invalid or some other error occurs
    */
    public void getInfo()
            throws SeException
    {
        SeRequest request = null;
        int error = 0;
        connection.beginRequest();
        checkName();
        try
        {
            request = connection.getRequest();
            request.setCommand(request.VERSION_GET_INFO);

            // The qualified name is built lazily from owner and name when absent. lock, freeLock,
            // getLocks and rename use the same rule.
            if(this.qualifiedName == null)
            {
                String colon = connection.getPadding();
                if(owner.length() > 0)
                    this.qualifiedName = new StringBuffer().append(owner)
                            .append(colon.charAt(1))
                            .append(versionName)
                            .toString();
                else
                    this.qualifiedName = new String(versionName);
            }
            request.writeString(this.qualifiedName);

            error = request.execute();
            if(error != 0)
            {
                // A server error, and an IOException as -10, release the connection as they throw.
                SeExceptionFactory.raise(connection, error, "", 1);
            }

            dirty = true;
            request.readObject(this);
            connection.endRequest();

        }
        catch(IOException ioe)
        {
            SeExceptionFactory.raise(connection, -10, ioe.getMessage(), -100);
        }
    }

    //---------------------- Version Locking APIs ------------------------------
    /**
    Attempts to lock the version.
    @param lockType        An integer value representing the type of lock needed. 
    Valid values are:<br> 
    <code>SE_VERSION_SHARED_LOCK</code><br> 
    <code>SE_VERSION_EXCLUSIVE_LOCK</code><br> 
    <code>SE_VERSION_EXCLUSIVE_AUTOLOCK</code>
    
    @exception SeException Thrown if the lock type is invalid or the lock cannot be obtained.
    */
    public void lock(final int lockType)
            throws SeException
    {
        int error = 0;
        SeRequest request = null;

        // Lock types outside 0..2 are rejected with -66.
        if((lockType < SE_VERSION_SHARED_LOCK) || (lockType > SE_VERSION_EXCLUSIVE_AUTOLOCK))
            SeExceptionFactory.raise(connection, -66, "", -100);

        checkName();

        try
        {
            connection.beginRequest();
            request = connection.getRequest();
            request.setCommand(request.VERSION_LOCK);

            if(qualifiedName == null)
            {
                String colon = connection.getPadding();
                if(owner.length() > 0)
                    this.qualifiedName = new StringBuffer().append(owner)
                            .append(colon.charAt(1))
                            .append(versionName)
                            .toString();
                else
                    this.qualifiedName = new String(versionName);
            }

            request.writeString(this.qualifiedName);
            // The lock type follows the qualified name in the request.
            request.writeInt(lockType);

            error = request.execute();

            if(error != 0)
            {
                SeExceptionFactory.raise(connection, error, "", 1);
            }

            connection.endRequest();
        }
        catch(SeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            SeExceptionFactory.raise(connection, -10, e.getMessage(), -100);
        }
    }

    /**
    Attempts to free the lock on this version.
    @exception SeException Thrown if the SeVersion instance is invalid.
    */
    public void freeLock()
            throws SeException
    {
        SeRequest request = null;
        int error = 0;

        checkName();

        try
        {
            connection.beginRequest();
            request = connection.getRequest();
            request.setCommand(request.VERSION_FREE_LOCK);

            if(qualifiedName == null)
            {
                String colon = connection.getPadding();
                if(owner.length() > 0)
                    qualifiedName = new StringBuffer().append(owner)
                            .append(colon.charAt(1))
                            .append(versionName)
                            .toString();
                else
                    qualifiedName = new String(versionName);
            }
            request.writeString(qualifiedName);

            error = request.execute();

            if(error != 0)
            {
                SeExceptionFactory.raise(connection, error, "", 1);
            }

            connection.endRequest();
        }
        catch(SeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            SeExceptionFactory.raise(connection, -10, e.getMessage(), -100);
        }
    }

    /**
    <code>getLocks()</code> fetches the locks on this version.
    @return                An <code>SeVersionLock</code> array of version locks. A <code>null</code> value is returned 
    if there are no locks.
    @exception SeException Thrown if some error occurs.
    */
    public SeVersionLock[] getLocks()
            throws SeException
    {
        SeVersionLock[] versionLocks = null;

        connection.beginRequest();
        checkName();

        try
        {
            SeRequest request = connection.getRequest();

            request.setCommand(request.VERSION_GET_LOCKS);

            if(qualifiedName == null)
            {
                String colon = connection.getPadding();
                if(owner.length() > 0)
                    qualifiedName = new StringBuffer().append(owner)
                            .append(colon.charAt(1))
                            .append(versionName)
                            .toString();
                else
                    qualifiedName = new String(versionName);
            }
            request.writeString(this.qualifiedName);

            int error = request.execute();

            if(error == 0)
            {
                // A count of zero leaves the result null rather than an empty array.
                if(request.readCount() > 0)
                {
                    Vector vector = request.readObjects(connection, SeVersionLock.class);
                    versionLocks = new SeVersionLock[vector.size()];
                    for(int i = 0; i < vector.size(); i++)
                    {
                        versionLocks[i] = (SeVersionLock) vector.elementAt(i);
                    }
                }
            }
            else
                SeExceptionFactory.raise(connection, error, "", 1);

            connection.endRequest();
        }
        catch(SeException e)
        {
            throw e;
        }
        catch(IOException e)
        {
            // The IOException message is not passed on; only code -10 is reported.
            SeExceptionFactory.raise(connection, -10, "", -100);
        }
        return versionLocks;
    }

    /**
    Rename an existing version.
    @param newName         A string containing the new version name. If no owner name is given, 
    the current owner is kept.
    @exception SeException thrown if the version name is invalid or some other error occurs.
    */
    public void rename(final String newName)
            throws SeException
    {
        int error = 0;
        SeRequest request = null;

        // A missing or empty new name is rejected with -171.
        if((newName == null) || (newName.length() == 0))
            SeExceptionFactory.raise(connection, -171, "", -100);

        checkName();

        try
        {
            connection.beginRequest();
            request = connection.getRequest();
            request.setCommand(request.VERSION_RENAME);

            if(qualifiedName == null)
            {
                String colon = connection.getPadding();
                if(owner.length() > 0)
                    qualifiedName = new StringBuffer().append(owner)
                            .append(colon.charAt(1))
                            .append(versionName)
                            .toString();
                else
                    qualifiedName = new String(versionName);
            }
            // The request carries the current qualified name first, then the new name as given.
            request.writeString(qualifiedName);
            request.writeString(newName);

            error = request.execute();
            if(error != 0)
            {
                SeExceptionFactory.raise(connection, error, "", 1);
            }

            //-----------------------------------------------------------------------
            // reset version name and qualified name based on the new name
            //-----------------------------------------------------------------------
            String colon = connection.getPadding();

            // A new name without the separator keeps the current owner. For example, owner "u" and
            // new name "b" give "u", separator, "b". With a separator, versionName takes the text
            // after it and qualifiedName takes the whole new name.
            int index = newName.indexOf(colon.charAt(1));
            if(index == -1)
            {
                versionName = new String(newName);
                qualifiedName = new StringBuffer().append(owner)
                        .append(colon.charAt(1))
                        .append(versionName)
                        .toString();
            }
            else
            {
                versionName = newName.substring(index + 1);
                qualifiedName = new String(newName);
            }
            connection.endRequest();
        }
        catch(SeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            SeExceptionFactory.raise(connection, -10, e.getMessage(), -100);
        }
    }

    //------------------------ Accessor methods -------------------------------
    /**
    Returns the access value of this version: public, protected, or private.  
    @return                The access value.
    */
    public int getAccess()
    {
        if((access & SE_VERSION_PUBLIC_MASK) != 0)
            return SE_VERSION_ACCESS_PUBLIC;
        else if((access & SE_VERSION_PROTECTED_MASK) != 0)
            return SE_VERSION_ACCESS_PROTECTED;
        else
            return SE_VERSION_ACCESS_PRIVATE;
    }

    /**
    Sets access for version.
    @param accessMask  One of SE_VERSION_ACCESS_PUBLIC, SE_VERSION_ACCESS_PROTECTED
    and SE_VERSION_ACCESS_PRIVATE.
    @exception SeException thrown if the access value is invalid
    */
    public void setAccess(final int accessMask)
            throws SeException
    {
        switch(accessMask)
        {
            case SE_VERSION_ACCESS_PUBLIC:
                access |= SE_VERSION_PUBLIC_MASK;
                access &= ~SE_VERSION_PROTECTED_MASK;
                break;
            case SE_VERSION_ACCESS_PROTECTED:
                access |= SE_VERSION_PROTECTED_MASK;
                access &= ~SE_VERSION_PUBLIC_MASK;
                break;
            case SE_VERSION_ACCESS_PRIVATE:
                access &= ~(SE_VERSION_PROTECTED_MASK | SE_VERSION_PUBLIC_MASK);
                break;
            // Any value other than 0, 1 or 2 is rejected with -66.
            default:
                SeExceptionFactory.raise(connection, -66, "", -100);
        }
    }

    /**
    Returns the creation time.
    @return The creation time for version.
    */
    public Date getCreationTime()
    {
        // The long multiply avoids int overflow. For example, 3,000,000 s times 1000 is
        // 3,000,000,000 ms, which exceeds the int maximum of 2,147,483,647.
        long msecs = creationTime * 1000L;
        return new Date(msecs);
    }

    /**
    Returns the description of the version. 
    @return The description.
    */
    public String getDescription()
    {
        // A copy is returned so the stored string is not shared.
        return new String(description);
    }

    /**
    Sets the version description. Null or empty values are ignored.
    @param description A new description.
    */
    public void setDescription(final String description)
    {
        // Null or empty input is ignored, so this setter cannot clear the description.
        if((description != null) && (description.length() > 0))
            this.description = new String(description);
    }

    /**
    Returns the unique ID for this version.
    @return The version ID.
    */
    public SeObjectId getId()
    {
        return new SeObjectId(objectId.longValue());
    }

    /**
    Sets the version ID. Overwrites the existing ID.
    @param objectId      The new version ID.
    */
    public void setId(final SeObjectId objectId)
    {
        // objectId must not be null. Its value is copied rather than shared.
        this.objectId = new SeObjectId(objectId.longValue());
    }

    /**
    Returns the owner of this version. 
    @return A String containing the owner name.
    */
    public String getOwner()
    {
        return new String(owner);
    }

    /**
    Returns the name of this version, qualified with the owner if there is one. 
    @return A String containing the version name.
    */
    public String getName()
    {
        // Joins with '.' regardless of the connection's separator. For example, owner "u" and name
        // "v" give "u.v".
        if((owner != null) && (owner.length() > 0))
            return new String(new StringBuffer(owner)
                              .append(".")
                              .append(versionName)
                              .toString());
        else
            return new String(versionName);
    }

    /**
    Sets the owner of the version.
    @param owner            The new owner name.
    */
    public void setOwner(final String owner)
            throws SeException
    {
        // The owner changes and qualifiedName is cleared, so the next request rebuilds it.
        this.owner = new String(owner);
        this.qualifiedName = null;
    }

    /**
    Sets the version name. If no owner is given in the name, the connection
    user becomes the owner.
    @param versionName     New version name. 
    */
    public void setName(final String versionName)
            throws SeException
    {
        // A name without the separator makes the connection user the owner and trims the name. A
        // name with the separator is split at its first occurrence: owner before it, version name
        // after it.
        String colon = connection.getPadding();

        int semiIndex = versionName.indexOf(colon.charAt(1));
        if((versionName != null) && (versionName.length() > 0) && (semiIndex == -1))
        {
            // only set simple version name with no owner and owner name.
            owner = new String(connection.getUser());
            this.versionName = new String(versionName.trim());
            this.qualifiedName = new StringBuffer(owner)
                    .append(colon.charAt(1))
                    .append(this.versionName)
                    .toString();
        }
        else
        {
            // qualified version name
            owner = versionName.substring(0, semiIndex);
            this.versionName = versionName.substring(semiIndex + 1);
            qualifiedName = new String(versionName.trim());
        }
    }

    /**
    Returns the unique ID for this version's parent.
    @return A <code>SeObjectId</code> containing the parent version ID. 
    */
    public SeObjectId getParentId()
    {
        return new SeObjectId(parentId.longValue());
    }

    /**
    Returns the parent version name.
    @return A string containing the parent version name.
    */
    public String getParentName()
    {
        if((this.parentOwner != null) && (this.parentOwner.length() > 0))
            return new String(new StringBuffer(parentOwner)
                              .append(".")
                              .append(parentName)
                              .toString());
        else
            return new String(parentName);
    }

    /**
    Sets the parent version name. Null or empty values are ignored.
    @param parentName      A string containing the version name, optionally
    qualified with the owner name and a period.
    */
    public void setParentName(final String parentName)
    {
        if((parentName != null) && (parentName.length() > 0))
        {
            // The name is split at the first '.'. For example, "a.b.c" gives parentOwner "a" and
            // parentName "b.c".
            int index = parentName.indexOf('.');
            if(index != -1)
            {
                this.parentOwner = parentName.substring(0, index);
                this.parentName = parentName.substring(index + 1);
            }
            else
            {
                this.parentOwner = new String("");
                this.parentName = new String(parentName);
            }
        }
    }

    /**
    Returns the state ID of the version.
    @return The version's state ID.
    */
    public SeObjectId getStateId()
    {
        return new SeObjectId(stateId.longValue());
    }

    /**
    Sets the parent version ID.
    @param parentId         The parent version ID.
    @exception SeException thrown if the parent version ID is invalid
    */
    public void setParentId(final SeObjectId parentId)
            throws SeException
    {
        // Negative parent ids are rejected with -181.
        if(parentId.intValue() < 0)
            SeExceptionFactory.raise(connection, -181, "", -100);

        this.parentId = new SeObjectId(parentId.longValue());
    }

    //------------------------ Loads and Stores ----------------------------

    private void checkName()
            throws SeException
    {
        // Every server request calls this first. A null or empty version name is rejected with
        // -171.
        if((versionName == null) || (versionName.length() == 0))
            SeExceptionFactory.raise(connection, -171, "", -100);
    }

    void read(SeDataInput input, int version)
            throws java.io.IOException
    {
        // The field order below must match the server's record and the order in write(). The
        // leading int is present only in replies read with dirty set, and it is discarded.
        if(dirty)
        {
            input.readInt();
        }

        this.versionName = input.readString();
        this.owner = input.readString();
        this.objectId = new SeObjectId(input.readInt());
        this.access = input.readInt();
        this.stateId = new SeObjectId(input.readInt());
        this.description = input.readString();
        this.parentName = input.readString();
        this.parentOwner = input.readString();
        this.parentId = new SeObjectId(input.readInt());
        this.creationTime = input.readInt();
        dirty = false;
    }

    void write(SeDataOutput output, int version)
            throws java.io.IOException
    {
        // Fields go out in the same order read() expects. Null ids are sent as 0.
        if(dirty)
        {
            output.writeInt(1);
        }

        output.writeString(versionName);
        output.writeString(owner);
        if (objectId != null) {
            output.writeObject(objectId, version);
        } else {
            output.writeObject(new SeObjectId(0L), version);
        }

        output.writeInt(access);

        if (stateId != null) {
            output.writeObject(stateId, version);
        } else {
            output.writeObject(new SeObjectId(0L), version);
        }
        output.writeString(description);
        output.writeString(parentName);
        output.writeString(parentOwner);
        if (parentId != null) {
            output.writeObject(parentId, version);
        } else {
            output.writeObject(new SeObjectId(0L), version);
        }

        output.writeInt(creationTime);

        dirty = false;
    }

    /**
     * One lock entry holding a user name and a lock mode. getLocks fills these entries from the
     * server reply in the order read() consumes them.
     */
    public static class SeVersionLock extends SeBaseObject
    {
        private String userName;
        private int lockMode;

        SeVersionLock()
        {
        }


        public String getUserName()
        {
            return userName;
        }

        public int getLockMode()
        {
            return lockMode;
        }


        void read(SeDataInput input, int version)
                throws java.io.IOException
        {
            userName = input.readString();
            lockMode = input.readInt();
        }

        void write(SeDataOutput output, int version)
                throws java.io.IOException
        {
            output.writeString(userName);
            output.writeInt(lockMode);
        }
    }

}
