package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.Date;

/**
 * Encapsulate manipulation and use of metadata objects and storage mechanisms.
 * A metadata is a set of properties with values associated with any
 * SDE name class object such as SDE table/layer, raster column, etc.
 * Metadata can keep owner, date, description, class name, time stamp
 * and other properties.
 */
public class
SeMetaData
  extends SeBaseObject
  implements Cloneable
{
  // ------------
  // persisted as
  // ------------
  private SeObjectId   id;                  // object id of the metadata record
  private String       objectName;          // object name for the metadata
  private String       database;            // database name
  private String       owner;               // owner of the object
  private String       className;           // metadata class name
  private int          objectType;          // type of the object for which the metadata is being added
  private String       property;            // metadata property
  private String       value;               // metadata value for the property
  private String       description;         // metadata description
  private SeConnection connection;
  private int          date;                // server date, in seconds

  /**
   *  <tt>SE_METADATA_OBJECT_TYPE_TABLE</tt> is the only object type
   *  accepted by the named constructor.
   */
  public static int SE_METADATA_OBJECT_TYPE_TABLE = 1;

  /**
   * Creates an empty SeMetaData Object.
   * @param connection a valid DBMS connection object
   * @exception SeException if parameter exceptions occur.
   */
  public
  SeMetaData(SeConnection connection)
    throws SeException
  {
    // A null connection raises -66 before the connection is used. objectType and date stay 0 in
    // metadata made this way.
    int invalid = ((connection == null) ? -1 : 0);
    if (invalid < 0)
    {
      SeExceptionFactory.raise(connection, -66, "", -100);
    }
    this.objectName    = "";
    this.className     = "";
    this.property      = "";
    this.value         = "";
    this.description   = "";
    this.id            = new SeObjectId(0L);
    this.owner         = "";
    this.connection    = connection;
    this.database      = connection.getDatabaseName();
  }

  /**
   * Creates an SeMetaData Object.
   * @param connection a valid DBMS connection
   * @param name the name of the object 
   * @param type the type of the object; must be SE_METADATA_OBJECT_TYPE_TABLE
   * @exception SeException if parameter exceptions occur.
   */
  public
  SeMetaData(SeConnection connection,
             String name,
             int type)
       throws SeException
  {
    // The name must be non-empty and the type must be SE_METADATA_OBJECT_TYPE_TABLE; clone goes
    // through this constructor and inherits the same checks.
    if (connection == null ||
        name == null || name.length() == 0 ||
        type != SE_METADATA_OBJECT_TYPE_TABLE)
    {
      SeExceptionFactory.raise(connection, -66,
                               "", -100);
    }
    this.objectName    = name;
    this.objectType    = type;
    this.className     = "";
    this.property      = "";
    this.value         = "";
    this.description   = "";
    this.id            = new SeObjectId(0L);
    this.owner         = "";
    this.connection    = connection;
    this.database      = connection.getDatabaseName();
  }

  /**
   * Fetches the metadata Object with the given id from the server.
   * @param connection ArcSDE connection object.
   * @param id an SeObjectId (the id of a metadata Object)
   * @see com.esri.sde.sdk.client.SeObjectId
   */
  public
  SeMetaData(SeConnection connection,
         SeObjectId id)
    throws SeException
  {
    // id is dereferenced before the connection check, so a null id throws NullPointerException
    // rather than SeException.
    if (id.intValue() < 0
        || connection == null)
    {
      SeExceptionFactory.raise(connection, -66, "", -100);
    }
    this.connection = connection;
    try
    {
        this.connection.lock();
      SeRequest rq = connection.getProtocol();
      rq.begin(rq.dB);
      rq.writeObject(id);

      int err = rq.readStatus();
      if (err != 0)
      {
        SeExceptionFactory.raise(this.connection, err, "", 1);
      }
      // database is set only by the reply; below release 81200 it stays null, so getObjectName
      // never qualifies by database.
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
   * @return the object name, qualified by database and owner where these are set
   */
  public String
  getObjectName()
  {
    String result = this.objectName;
    // Example: database "db", owner "u", name "t" gives "db.u.t". The separator after the database
    // is ":" instead when a NUL character sits at index 32 of the database.
    if(database != null && database.length() != 0)
    {
      if(database.indexOf('\0') == 32)
      {
        result = database + ":" + owner + "." + this.objectName;
        if(SeException.b == 0)
          return result;
      }
      result = database + "." + owner + "." + this.objectName;
      if(SeException.b == 0)
        return result;
    }
    // Without a database, a non-empty owner gives "u.t"; otherwise the bare name.
    if(owner != null && owner.length() != 0 && owner.indexOf('\0') != 32)
    {
      result = owner + "." + this.objectName;
      if(SeException.b == 0)
        return result;
    }
    result = this.objectName;
    return result;
  }

  /**
   * Set the objectName field.
   * @param objectName the object name.
   */
  public void
  setObjectName(String objectName)
  {
    this.objectName = objectName;
  }

  /**
   *
   * @return String the classname
   */
  public String
  getClassName()
  {
    return this.className;
  }

  /**
   * Set the className field.
   * @param className metadata class name
   */
  public void
  setClassName(String className)
  {
    this.className = className;
  }

  /**
   * @return String the description 
   */
  public String
  getDescription()
  {
    return this.description;
  }

  /**
   * Set the description field.
   * @param description is the new description for the object
   */
  public void
  setDescription(String description)
  {
    this.description = description;
  }

  /**
   * @return String the metadata property
   */
  public String
  getProperty()
  {
    return this.property;
  }

  /**
   * Set the property field.
   * @param property is the new property for the metadata object
   */
  public void
  setProperty(String property)
  {
    this.property = property;
  }

  /**
   * @return String value 
   */
  public String
  getValue()
  {
    return this.value;
  }

  /**
   * Set the value field.
   * @param value is the new value for the metadata object
   */
  public void
  setValue(String value)
  {
    this.value = value;
  }

  /**
   * @return int the type of the object
   */
  public int
  getObjectType()
  {
    return this.objectType;
  }

  /**
   * Set the object_type field.
   * @param type the type of the object
   */
  public void
  setObjectType(int type)
  {
    this.objectType = type;
  }

  /**
   * Get the object owner.
   */
  public String
  getObjectOwner()
  {
    return this.owner;
  }

  /**
   *
   * @return SeObjectId the id of this object
   */
  public SeObjectId
  getId()
  {
    return this.id;
  }

  /**
   *
   * @return Date the date
   */
  public Date
  getDate()
  {
    // The 1000L makes the product a long: 2,000,000,000 seconds gives 2,000,000,000,000 ms, which
    // would overflow an int.
    return new Date(this.date * 1000L);
  }

  public Object
  clone()
    throws CloneNotSupportedException
  {
    SeMetaData newMetaData = null;
    try
    {
      // An empty objectName or an objectType other than SE_METADATA_OBJECT_TYPE_TABLE makes clone
      // throw CloneNotSupportedException, as for metadata from the one-argument constructor.
      // database is taken from the connection again, not copied.
      newMetaData = new SeMetaData(this.connection, this.objectName, this.objectType);
    }
    catch (SeException ex)
    {
      throw new CloneNotSupportedException();
    }
    newMetaData.setClassName(this.className);
    newMetaData.setDescription(this.description);
    newMetaData.setProperty(this.property);
    newMetaData.setValue(this.value);
    newMetaData.id          = new SeObjectId(this.id.longValue());
    newMetaData.objectName  = new String(this.objectName);
    newMetaData.owner       = new String(this.owner);
    newMetaData.objectType  = this.objectType;
    newMetaData.date        = this.date;
    return newMetaData;
  }

  void
  read(SeDataInput sin, int byteOrder)
    throws IOException
  {
    // Field order must match write. The database field is present only from release 81200, checked
    // the same way on both sides.
    this.id          = new SeObjectId(sin.readInt());
    this.objectName  = sin.readString();
    if (this.connection.getRelease().getRelease() >= 81200)
    {
      this.database    = sin.readString();
    }
    this.owner       = sin.readString();
    this.objectType  = sin.readInt();
    this.className   = sin.readString();
    this.property    = sin.readString();
    this.value       = sin.readString();
    this.description = sin.readString();
    this.date        = sin.readInt();
  }

  void
  write(SeDataOutput sout, int byteOrder)
    throws IOException
  {
    sout.writeObject(this.id, byteOrder);
    sout.writeString(this.objectName);
    if (this.connection.getRelease().getRelease() >= 81200)
    {
      sout.writeString(this.database);
    }
    sout.writeString(this.owner);
    sout.writeInt(this.objectType);
    sout.writeString(this.className);
    sout.writeString(this.property);
    sout.writeString(this.value);
    sout.writeString(this.description);
    sout.writeInt(this.date);
  }
}
