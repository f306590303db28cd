package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.Vector;

/**
 * A change log: a list of object ids kept on the server under a name.
 * A log is either persistent or temporary, targets a table or a layer,
 * and can be combined with other logs by set operations.
 */
public class
SeLog
  extends SeBaseObject
  implements Cloneable
{
  SeConnection         connection;
  /**
   * Only meaningful after openLog; close, addId, addIds, deleteIds and getRowIds send it.
   */
  int                  handle;

  String               name;
  String               tableName;
  String               spatialColumn;
  SeObjectId           startId;
  SeObjectId           id;
  SeObjectId           endId;
  // bit 1: persistent, bit 2: table target, bit 4: layer target
  int                  flags;
  int                  state;
  SeObjectId           sortId;
  SeRegistration       registration;

  /**
   * -1 means no mode was set through openLog, so the first addId, addIds or deleteIds always
   * closes and reopens the log.
   */
  int                  openMode = -1;

  public static final int SE_READ_MODE             = 0;
  public static final int SE_OVERWRITE_MODE        = 1;
  public static final int SE_MODIFY_MODE           = 2;
  public static final int SE_CREATE_AND_WRITE_MODE = 3;

  /**
   * In flags a temporary log is one with bit 1 clear; setPersistence(false) clears that bit and
   * sets no other.
   */
  public static final int SE_LOG_PERSISTENT        = 0x00000001;
  public static final int SE_LOG_TEMPORARY         = 0x00000002;

  /**
   * Operation codes for combine; any other value is rejected before a request is built.
   */
  public static final int SE_LOG_INTERSECT         = 1;
  public static final int SE_LOG_UNION             = 2;
  public static final int SE_LOG_DIFFERENCE        = 3;
  public static final int SE_LOG_SYMDIFF           = 4;
  /**
   * These are the values reported in SeLogTargetInfo.type, not the bits kept in flags, where a
   * table target is 2 and a layer target is 4.
   */
  public static final int SE_LOG_FOR_TABLE         = 0x00000001;
  public static final int SE_LOG_FOR_LAYER         = 0x00000002;

  /**
   * Loaded on the first getRowIds call that receives identifiers, then reused.
   */
  static java.lang.Class objectIdClass;

  /**
   * All other fields stay null, so a name must be set through setName or makeName before
   * name-based calls. clone needs the fields the server fills in, as after fetch or openLog.
   */
  public
  SeLog(SeConnection connection)
  {
    this.connection = connection;
  }

  /**
   * Construct an SeLog that has been previously defined by name.
   * A request is sent to the server and the SeLog's members are initialized
   * with the server values.
   * @param connection a valid connection.
   * @param name the name of the log to fetch.
   * @exception SeException if the connection or the name is <tt>null</tt>,
   * or on a server or network error.
   */
  public
  SeLog(SeConnection connection,
        String       name)
    throws SeException
  {
    // Both checks raise before any field is stored or the server is contacted.
    if (connection == null)
    {
      SeExceptionFactory.raise(connection, -66, "", -100);
    }
    if (name == null)
    {
      SeExceptionFactory.raise(connection, -43, "", -100);
    }
    this.connection = connection;
    this.name       = name;
    fetch();
  }

  /**
   * Replaces this log's fields with the server's values for the log called name.
   */
  private SeLog
  fetch()
    throws SeException
  {
    if (this.name == null)
    {
      SeExceptionFactory.raise(this.connection, -43,
        "SE_LOG_NOEXIST", -100);
    }
    try
    {
      this.connection.lock();
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.cZ);
      rq.writeString(this.name);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      rq.readObject(this);
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      // Server errors are rethrown unchanged so their codes survive; any other exception becomes
      // code -10 carrying its message. The other server calls in this class follow the same rule.
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10,
        ex.getMessage(), -100);
    }
    return this;
  }

  /**
   * Add a row identifier to the change log. Unless the log was opened in
   * <tt>SeLog.SE_MODIFY_MODE</tt>, it is closed and reopened in that mode first.
   * @param id the identifier to add; must be positive.
   * @exception SeException if the identifier is not positive, or on a server
   * or network error.
   */
  public void
  addId(SeObjectId id)
    throws SeException
  {
    // Any other mode, including the initial -1, causes a close and a reopen, so the handle sent
    // below is the one from the modify-mode open.
    if (this.openMode != SE_MODIFY_MODE)
    {
      close();
      openLog(SE_MODIFY_MODE);
    }
    try
    {
      this.connection.lock();
      // A null id throws NullPointerException here, which the catch below turns into code -66; a
      // zero or negative id raises -22.
      if (id.longValue() <= 0L)
        SeExceptionFactory.raise(
          this.connection,
          -22,
          "SE_FID_NOEXIST", -100);

      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.u);
      rq.writeInt(this.handle);
      rq.writeObject(id);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (NullPointerException ex)
    {
      SeExceptionFactory.raise(this.connection,
        -66, ex.getMessage(), -100);
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection,
        -10, ex.getMessage(), -100);
    }
  }

  /**
   * Add several row identifiers to the change log. Unless the log was opened in
   * <tt>SeLog.SE_MODIFY_MODE</tt>, it is closed and reopened in that mode first.
   * @param oids the identifiers to add.
   * @exception SeException if the array is <tt>null</tt>, or on a server
   * or network error.
   * @see #getRowIds
   */
  public void
  addIds(SeObjectId[] oids)
    throws SeException
  {
    if (this.openMode != SE_MODIFY_MODE)
    {
      close();
      openLog(SE_MODIFY_MODE);
    }
    try
    {
      this.connection.lock();
      if (oids == null)
        SeExceptionFactory.raise(this.connection, -65,
          "SE_INVALID_POINTER", -100);

      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.v);
      rq.writeInt(this.handle);
      // The count goes before the identifiers; an empty array is sent with count 0.
      rq.writeInt(oids.length);
      rq.writeObjectsNoCount(oids);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (NullPointerException ex)
    {
      SeExceptionFactory.raise(this.connection,
        -66, ex.getMessage(), -100);
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10,
                                             ex.getMessage(), -100);
    }
  }

  /**
   * Send this log's attributes to the server to alter the stored log.
   */
  public void
  alter()
    throws SeException
  {
    try
    {
      this.connection.lock();
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.de);
      rq.writeObject(this);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10,
        ex.getMessage(), -100);
    }
  }

  /**
   * Ask the server for the extent of the rows in this change log.
   * @param sql the query constraint; when <tt>null</tt>, one on the log's
   * table is used.
   */
  public SeExtent
  calculateExtent(SeSqlConstruct sql)
    throws SeException
  {
    this.connection.lock();

    SeSqlConstruct sqlentity = ((sql != null) ? sql : new SeSqlConstruct(this.tableName));

    if (this.name == null)
      SeExceptionFactory.raise(this.connection, -43,
        "SE_LOG_NOEXIST", -100);

    try
    {
      SeExtent bbox = null;
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.O);
      rq.writeString(this.name);
      rq.writeObject(sqlentity);
      int n = rq.readStatus();
      if (n != 0)
        SeExceptionFactory.raise(this.connection, n, "", 1);

      // The six values are read in reply order and passed by position; reordering these reads
      // changes the extent.
      bbox = new SeExtent(rq.readDouble(), rq.readDouble(),
                          rq.readDouble(), rq.readDouble(),
                          rq.readDouble(), rq.readDouble());
      this.connection.unlock();
	return bbox;

    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (IOException ex)
    {
      SeExceptionFactory.raise(this.connection, -10, "", -100);
      return null;
    }
  }

  public Object
  clone()
    throws CloneNotSupportedException
  {
    // The copy starts unopened: handle and openMode are not copied, so it has handle 0 and
    // openMode -1. Strings and ids are new instances, so no SeObjectId is shared.
    SeLog newLog = new SeLog(this.connection);
    newLog.registration = (SeRegistration)this.registration.clone();

    newLog.name          = new String(this.name);
    newLog.tableName     = new String(this.tableName);
    newLog.spatialColumn = new String(this.spatialColumn);
    newLog.startId       = new SeObjectId(this.startId.longValue());
    newLog.id            = new SeObjectId(this.id.longValue());
    newLog.endId         = new SeObjectId(this.endId.longValue());
    newLog.flags         = this.flags;
    newLog.state         = this.state;
    newLog.sortId        = new SeObjectId(this.sortId.longValue());
    return newLog;
  }

  /**
   * Close a previously opened SeLog.
   * The handle to the SeLog is closed.
   */
  public void
  close()
    throws SeException
  {
    try
    {
      this.connection.lock();
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.s);
      rq.writeInt(this.handle);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10,
        ex.getMessage(), -100);
    }
  }

  /**
   * Combine this change log with other logs by a set operation on the server.
   * @param nameA the first log name sent to the server.
   * @param nameB the second log name sent to the server; the returned log has this name.
   * @param how <tt>SE_LOG_INTERSECT</tt>, <tt>SE_LOG_UNION</tt>, <tt>SE_LOG_DIFFERENCE</tt>
   * or <tt>SE_LOG_SYMDIFF</tt>.
   * @return the log named <tt>nameB</tt>, fetched from the server.
   */
  public SeLog
  combine(String nameA,
          String nameB, int how)
    throws SeException
  {
    // This log's name is sent along with both names, so all three must be set.
    if ((this.name == null) || (nameA == null) || (nameB == null))
    {
      SeExceptionFactory.raise(this.connection, -43,
        "SE_LOG_NOEXIST", -100);
    }
    if ((how != SE_LOG_INTERSECT)
        && (how != SE_LOG_UNION)
        && (how != SE_LOG_DIFFERENCE)
        && (how != SE_LOG_SYMDIFF))
    {
      SeExceptionFactory.raise(this.connection, -66,
        "SE_INVALID_PARAM_VALUE", -100);
    }
    try
    {
      this.connection.lock();
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.R);
      rq.writeString(this.name);
      rq.writeString(nameA);
      rq.writeString(nameB);
      rq.writeInt(how);
      int err = rq.readStatus();
      // Only a negative result is an error here; a positive one is accepted, unlike the other
      // calls in this class.
      if (err < 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10,
        ex.getMessage(), -100);
    }
    // A second request reads the resulting log, so a failure there surfaces after the server has
    // already accepted the combine.
    return new SeLog(this.connection, nameB);
  }

  /**
   * Copy this change log to a log with the given name on the server.
   * @param name name of the copy.
   * @return the copy, or this log if the name is its own.
   * @exception SeException if this log has no name or the name parameter is null,
   * or on a server or network error.
   */
  public SeLog
  copy(String name)
    throws SeException
  {
    if ((this.name == null) || (name == null))
    {
      SeExceptionFactory.raise(this.connection, -43,
        "SE_LOG_NOEXIST", -100);
    }
    // same name: nothing to copy
    if (this.name.compareTo(name) == 0)
    {
      return this;
    }
    try
    {
      this.connection.lock();
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.S);
      rq.writeString(this.name);
      rq.writeString(name);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
    }
    // The copy is read back from the server by a separate request.
    return new SeLog(this.connection, name);
  }

  /**
   * Count the number of object identifiers in the change log.
   * The count is requested from the server.
   * @see #getRowIds
   */
  public int
  count()
    throws SeException
  {
    int n       = 0;
    try
    {
      this.connection.lock();
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.df);
      // This log's attributes are sent, not its handle.
      rq.writeObject(this);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      n = rq.readInt();
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10,
        ex.getMessage(), -100);
    }
    return n;
  }

  /**
   * Create this change log on the server and read the server's values
   * back into it.
   */
  public void
  create()
    throws SeException
  {
    try
    {
      this.connection.lock();
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.dd);
      // The whole log is written, including flags and registration; a missing registration is
      // created during the write.
      rq.writeObject(this);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      // read the server's values back into this log
      rq.readObject(this);
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
    }
  }

  /**
   * Delete the Log, by name, on the server.
   */
  public void
  delete()
    throws SeException
  {
    try
    {
      this.connection.lock();
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.t);
      rq.writeString(this.name);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
    }
  }

  /**
   * Delete several identifiers from the change log. Unless the log was opened in
   * <tt>SeLog.SE_MODIFY_MODE</tt>, it is closed and reopened in that mode first.
   * @param idArray the identifiers to delete.
   * @exception SeException if the array is <tt>null</tt>, or on a server
   * or network error.
   */
  public void
  deleteIds(SeObjectId[] idArray)
    throws SeException
  {
    // Same close-and-reopen rule as addIds.
    if (this.openMode != SE_MODIFY_MODE)
    {
      close();
      openLog(SE_MODIFY_MODE);
    }
    try
    {
      this.connection.lock();
      if (idArray == null)
        SeExceptionFactory.raise(this.connection, -65,
          "SE_INVALID_POINTER", -100);

      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.dh);
      rq.writeInt(this.handle);
      rq.writeInt(idArray.length);
      rq.writeObjectsNoCount(idArray);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (NullPointerException ex)
    {
      SeExceptionFactory.raise(this.connection, -66,
        ex.getMessage(), -100);
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10,
        ex.getMessage(), -100);
    }
  }

  /**
   * Grant a user access on the server.
   * @param connection a valid connection.
   * @param name the name that access is granted on.
   * @param user the name of the user to grant access to.
   */
  public static void
  grantAccess(SeConnection connection,
              String name,
              String user)
    throws SeException
  {
    try
    {
      connection.lock();
      // A null name or user raises -65, which the catch below rethrows unchanged.
      if ((name == null) || (user == null))
      {
        SeExceptionFactory.raise(connection, -65,
          "SE_INVALID_POINTER", -100);
      }
      SeRequest rq = connection.getProtocol();
      rq.begin(rq.dP);
      rq.writeString  (name);
      rq.writeString  (user);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(connection, err, "", 1);
      }
      connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(connection, -10, ex.getMessage(), -100);
    }
  }

  /**
   * Open the change log in the given mode. The server's values are read back
   * into this log and the handle of the open log is kept.
   * @param openMode one of <tt>SE_READ_MODE</tt>, <tt>SE_OVERWRITE_MODE</tt>, <tt>SE_MODIFY_MODE</tt>,
   * or <tt>SE_CREATE_AND_WRITE_MODE</tt>.
   */
  public void
  openLog(int openMode)
    throws SeException
  {
    // An unknown mode raises -66 before openMode is changed or the server is contacted.
    switch (openMode)
    {
      case SE_READ_MODE:
      case SE_OVERWRITE_MODE:
      case SE_MODIFY_MODE:
      case SE_CREATE_AND_WRITE_MODE:
        if (SeException.b != 0)
          SeExceptionFactory.raise(this.connection, -66, "", -100);
    break;
      default:
        SeExceptionFactory.raise(this.connection, -66, "", -100);
    }
    // openMode is recorded before the request, so it holds the requested mode even when the open
    // fails.
    this.openMode = openMode;
    try
    {
      this.connection.lock();
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.cY);
      rq.writeObject(this);
      rq.writeInt(openMode);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      // The reply holds the log's values first and the handle after them; these reads must keep
      // that order.
      rq.readObject(this);
      this.handle = rq.readInt();
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
    }
  }

  /**
   * Ask the server for a new Log name and use it as this log's name.
   */
  public void
  makeName()
    throws SeException
  {
    try
    {
      this.connection.lock();
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.T);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      // Only the name changes; the log itself is not created here.
      this.name = rq.readString();
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
    }
  }

  /**
   * Revoke a user's access on the server.
   * @param connection a valid connection.
   * @param name the name that access is revoked on.
   * @param user the name of the user to revoke access from.
   */
  public static void
  revokeAccess(SeConnection connection,
               String       name,
               String       user)
    throws SeException
  {
    try
    {
      connection.lock();
      if ((name == null) || (user == null))
      {
        SeExceptionFactory.raise(connection, -65,
          "SE_INVALID_POINTER", -100);
      }
      SeRequest rq = connection.getProtocol();
      rq.begin(rq.dQ);
      rq.writeString  (name);
      rq.writeString  (user);
      int err = rq.readStatus();
      if (err != 0)
      {
      SeExceptionFactory.raise(connection, err, "", 1);
      }
      connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(connection, -10, ex.getMessage(), -100);
     }
  }

  /**
   * Sort the row identifiers of the change log on the server.
   */
  public void
  sort()
    throws SeException
  {
    try
    {
      this.connection.lock();
      if (this.name == null)
      {
        SeExceptionFactory.raise(this.connection, -43,
          "SE_LOG_NOEXIST", -100);
      }
      SeRequest rq = this.connection.getProtocol();
      rq.begin(rq.L);
      rq.writeString(this.name);
      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      rq.readInt();
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
    }
  }

  //
  // Non-API-ish methods, utility methods, and property accessors.
  //

  /**
   * @return the id of the change log
   */
  public SeObjectId
  getId()
  {
    // Returns a fresh SeObjectId, so callers cannot change this log's id through it.
    return new SeObjectId(this.id.longValue());
  }

  /**
   * Read up to <tt>maxCount</tt> row identifiers from the Log. The log is
   * closed and reopened in <tt>SE_READ_MODE</tt> first.
   * @param maxCount the maximum number of identifiers to return; must be positive.
   * @return an array of SeObjectId.
   * @see #addIds
   * @see #combine
   */
  public SeObjectId[]
  getRowIds(int maxCount)
    throws SeException
  {
    SeObjectId local[] = null;
    // Every call closes and reopens in SE_READ_MODE, whatever mode the log was in, even when
    // maxCount is then rejected.
    close();
    openLog(SE_READ_MODE);
    try
    {
      this.connection.lock();
      if (maxCount <= 0)
      {
        // Bail.
        SeExceptionFactory.raise(this.connection, -66,
          "SE_INVALID_PARAM_VALUE", -100);
      }
      int remaining  = 0;
      int localcount = 0;
      SeRequest rq = this.connection.getProtocol();
      Vector v = new Vector(maxCount);
      if (maxCount > 0)
      {
        remaining = maxCount;
      }
      // -4: the server has no more identifiers
      int status = 0;
      fetching:
      while (remaining > 0
             && status != -4)
      {
        // Each round asks only for the remaining count. Example: maxCount 100, a first reply of 60
        // ids with status 0, then 25 with status -4, gives 85 ids and stops.
        rq.begin(rq.dg);
        rq.writeInt  (this.handle);
        rq.writeInt  (remaining);
        status = rq.readStatus();
        if (status != 0
            && status != -4)
        {
          SeExceptionFactory.raise(this.connection, status, "", -100);
        }
        localcount = rq.readInt();
        remaining -= localcount;
        if (localcount > 0)
        {
          Vector tmp;

          if (objectIdClass == null)
          {
            objectIdClass = classForName("com.esri.sde.sdk.client.SeObjectId");
          }
          tmp = rq.readObjectVector(this.connection, objectIdClass);
          for (int i = 0; i < tmp.size(); i++)
          {
            v.addElement(tmp.elementAt(i));
            if (SeException.b != 0)
              {
                break fetching;
              }
          }
        }
      }
      // The array holds exactly what was received, which can be fewer than maxCount.
      local = new SeObjectId[v.size()];
      v.copyInto(local);
      this.connection.unlock();
    }
    catch (SeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
    }
    return local;
  }

  /**
   * @return the Name
   */
  public String
  getName()
  {
    return new String(this.name);
  }

  /**
   * @return true if persisted
   */
  public boolean
  isPersistent()
  {
    if ((this.flags & SE_LOG_PERSISTENT) > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * @return the target table, spatial column and type of this SeLog.
   */
  public SeLogTargetInfo
  getTargetInfo()
  {
    SeLogTargetInfo info = new SeLogTargetInfo();
    info.tableName       = this.tableName;
    info.spatialColumn   = this.spatialColumn;
    // The layer bit decides; any other flags, including none, report a table.
    if ((this.flags & 4) > 0)
    {
      info.type = SE_LOG_FOR_LAYER;
        if (SeException.b == 0)
          return info;
    }
    info.type = SE_LOG_FOR_TABLE;
    return info;
  }

  /**
   * Set the name of the Log; a <tt>null</tt> name is ignored.
   */
  public void
  setName(String name)
    throws SeException
  {
    if (name != null)
    {
      this.name = new String(name);
    }
  }

  /**
   * Make an SeLog persistent or temporary.
   */
  public void
  setPersistence(boolean doit)
  {
    if (doit)
    {
      this.flags |= SE_LOG_PERSISTENT;
      if (SeException.b == 0)
        return;
    }
    // clear the persistent bit, keep the target bits
    this.flags &= 6;
  }

  /**
   * Target the SeLog at a layer, given by table name and spatial column.
   */
  public void
  setTargetAsLayer(String tableName,
                   String spatialColumn)
  {
    // Only the persistent bit survives, so these setters never leave the table and layer bits both
    // set. Null arguments throw NullPointerException from the String copies.
    this.flags  &= SE_LOG_PERSISTENT;
    this.flags |= 4;
    this.spatialColumn   = new String(spatialColumn);
    this.tableName       = new String(tableName);
  }

  int
  getHandle()
  {
    return this.handle;
  }

  /**
   * Target the SeLog at a table (non-layer).
   */
  public void
  setTargetAsTable(String tableName)
  {
    // Same bit rule as setTargetAsLayer; spatialColumn is cleared because a table log has none.
    this.flags  &= SE_LOG_PERSISTENT;
    this.flags |= 2;
    this.spatialColumn   = null;
    this.tableName       = new String(tableName);
  }

  void
  read(SeDataInput si, int byteOrder)
    throws IOException
  {
    // Field order must match write: name, tableName, spatialColumn, id, endId, flags, state,
    // sortId, startId, then the registration. startId comes last, not first.
    this.name         = si.readString();
    this.tableName    = si.readString();
    this.spatialColumn = si.readString();
    this.id           = new SeObjectId(si.readInt());
    this.endId        = new SeObjectId(si.readInt());
    this.flags        = si.readInt();
    this.state        = si.readInt();
    this.sortId       = new SeObjectId(si.readInt());
    this.startId      = new SeObjectId(si.readInt());
    try
    {
      // An existing registration is reused and filled in place; a failure creating one becomes a
      // plain IOException.
      if (this.registration == null)
      {
        this.registration = new SeRegistration(this.connection);
      }
    }
    catch (Exception e)
    {
      throw new IOException();
    }
    si.readObject(this.registration, byteOrder);
  }

  void
  write(SeDataOutput so, int byteOrder)
    throws IOException
  {
    // A null string is written as "" and a null id as 0, so every field is always written and the
    // layout stays fixed.
    if (this.name != null)
    {
      so.writeString(this.name);
      if (SeException.b != 0)
      {
        so.writeString("");
      }
    }
    else
    {
      so.writeString("");
    }
    if (this.tableName != null)
    {
      so.writeString(this.tableName);
      if (SeException.b != 0)
      {
         so.writeString("");
      }
    }
    else
    {
      so.writeString("");
    }
    if (this.spatialColumn != null)
    {
      so.writeString(this.spatialColumn);
      if (SeException.b != 0)
      {
        so.writeString("");
      }
    }
    else
    {
      so.writeString("");
    }
    if (this.id != null)
    {
      so.writeInt(id.intValue());
      if (SeException.b != 0)
      {
      so.writeInt(0);
      }
    }
    else
    {
      so.writeInt(0);
    }
    if (this.endId != null)
    {
      so.writeInt(this.endId.intValue());
      if (SeException.b != 0)
      {
      so.writeInt(0);
      }
    }
    else
    {
      so.writeInt(0);
    }
    so.writeInt(this.flags);
    so.writeInt(this.state);
    if (this.sortId != null)
    {
      so.writeInt(this.sortId.intValue());
      if (SeException.b != 0)
      {
      so.writeInt(0);
      }
    }
    else
    {
      so.writeInt(0);
    }
    if (this.startId != null)
    {
      so.writeInt(this.startId.intValue());
      if (SeException.b != 0)
      {
      so.writeInt(0);
      }
    }
    else
    {
      so.writeInt(0);
    }
    try
    {
      if (this.registration == null)
      {
        this.registration = new SeRegistration(this.connection);
      }
    }
    catch (Exception e)
    {
      throw new IOException();
    }
    so.writeObject(this.registration, byteOrder);
  }

  /**
   * A missing class becomes NoClassDefFoundError, an Error, so the catch of Exception in getRowIds
   * does not see it.
   */
  static Class
  classForName(String clazz)
  {
    try
    {
      return Class.forName(clazz);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   *  Target table, spatial column and type of a log.
   */
  public class
  SeLogTargetInfo
  {
    /**
     * <tt>SE_LOG_FOR_TABLE</tt> or <tt>SE_LOG_FOR_LAYER</tt>.
     */
    public int type;

    /**
     * Table's name if the log is a table log, or layer's name
     * if the log is for a layer.
     */
    public String tableName;

    /**
     * Spatial column's name on the layer, if the log is in
     * the spatial context of a layer. Will be <i>null</i> if the
     * type is <tt>SE_LOG_FOR_TABLE</tt>.
     */
    public String spatialColumn;
  }
}
