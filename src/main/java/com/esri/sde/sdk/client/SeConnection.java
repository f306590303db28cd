package com.esri.sde.sdk.client;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * <P>Defines a connection to an ArcSDE server instance.</p>
 *
 * <P>The connection is opened by the constructor and released by
 * <code>close()</code>. Access from several threads is governed by the
 * concurrency policy set with <code>setConcurrency()</code>.
 */
@SuppressWarnings("rawtypes")
public class SeConnection
{
  private SeRequest protocol;

  /** the database connection concurrency policy */
  private int concurrencyPolicy;
  /**
   * True while a thread holds the connection under the try-lock or lock policy.
   */
  private boolean inUse;
  /**
   * Set at the end of connect() and cleared by close(). lock() rejects calls with -92 while it is
   * false.
   */
  private boolean connected;
  /**
   * -1 means the DBMS type is not known yet.
   */
  private int dbmsType = -1;
  private int dbmsFlags;

  /** the name of the database for this instance */
  private String databaseName;

  /** Information about the current database's SQL. */
  private String[] sqlInfos;

  /** list of Keywords */
  private String keywords[];

  /** padding used for qualified names */
  private String padding;

  /** the instance (port) that this connection represents */
  private int instance;

  /** the locale object for this connection            */
  private SeLocale locale;

  /** the thread using this connection                 */
  private Thread lockThread;

  /** the protocol level for this connection           */
  private int protocolLevel;

  /** width of sql name                                */
  private int nameWidth;

  /** server release information                       */
  private SeRelease release;

  /** indicates if the options have been loaded        */
  private boolean optionsLoaded;

  /** set when the connection was made by the handshake retry */
  private boolean descAvailable;

  /** the name of the server                           */
  private String server;

  /** list of option names                             */
  private String[] optionNames;

  /** indicates if options are enabled                 */
  private boolean optionEnabled;

  private int sessionId;

  private Socket socket;

  private Vector statements;

  private String user;

  private String password;

  /**
   * The server's stream specification, read on first use by the pool and blob limits.
   */
  private SeStreamSpec serverSpec;

  /**
   * Static, so it is shared by all connections, and every handshake overwrites it with its own
   * value.
   */
  private static int initialCapacity;

  /**
  * SeConnection concurrency policy - unprotected access (default)                       
  **/   
  public static final int SE_UNPROTECTED_POLICY = 0;

  /**
  * SeConnection concurrency policy - only the thread that set the policy
  * may use the connection.
  **/         
  public static final int SE_ONE_THREAD_POLICY  = 1;

  /**
  * SeConnection concurrency policy - try-lock, does not block, instead throws
  * an exception.                          
  **/         
  public static final int SE_TRYLOCK_POLICY     = 2;

  /**
  * SeConnection concurrency policy - lock, will block until connection is free.
  **/  
  public static final int SE_LOCK_POLICY        = 3;

  /**
   * Table and column names for the gcd rules table; buildGcdruleWhere, fetchGcdruleRow and
   * importGcdruleFile build their SQL from them.
   */
  private final String GCD_RULES_TABLE = "GCDRULES";
  private final String ID_COLUMN = "ID";
  private final String STYLE_COLUMN = "STYLE";
  private final String TYPE_COLUMN = "TYPE";
  private final String DATA_COLUMN = "DATA";

  /**
  * Holds the stream specification exchanged with the server by
  * <code>getStreamSpec()</code> and <code>setStreamSpec()</code>.
  */
  public static class SeStreamSpec
  {
    /**
     * Plain holder with no checks; the values go to the server as given.
     */
    private int minBufSize;
    private int maxBufSize;
    private int minObjects;
    private int maxArraySize;
    private int attributeArraySize;
    private int shapePointArraySize;
    private int blobArraySize;
    private int maxSizePerBlob;
    private int streamPoolSize;
    private int rasterBufSize;


    /**
    * Gets the minimum buffer size.
    * 
    * @return minimum buffer size
    **/
    public int getMinBufSize()
    {
        return minBufSize;
    }


    /**
    * Gets the maximum buffer size.
    * 
    *@return max buffer size
    **/
    public int getMaxBufSize()
    {
        return maxBufSize;
    }


    /**
    * Gets the minimum number of objects.
    * 
    *@return minimum number of objects
    **/
    public int getMinObjects()
    {
        return minObjects;
    }


    /**
    * Gets the maximum array size.
    *
    *@return max array size
    **/
    public int getMaxArraySize()
    {
        return maxArraySize;
    }


    /**
    * Gets the attribute array size.
    * 
    *@return attribute array size
    **/
    public int getAttributeArraySize()
    {
        return attributeArraySize;
    }


    /**
    * Gets the shape point array size.
    * 
    * @return shape point array size
    **/
    public int getShapePointArraySize()
    {
        return shapePointArraySize;
    }


    /**
    * Gets the blob array size.
    *
    *@return blob array size
    **/
    public int getBlobArraySize()
    {
        return blobArraySize;
    }


    /**
    * Gets the maximum size of each blob.
    * 
    *@return maximum blob size
    **/
    public int getMaxSizePerBlob()
    {
        return maxSizePerBlob;
    }


    /**
    * Gets the stream pool size.
    *
    *@return stream pool size
    **/
    public int getStreamPoolSize()
    {
        return streamPoolSize;
    }


    /**
    * Gets the raster buffer size.
    * 
    *@return raster buffer size
    **/
    public int getRasterBufSize()
    {
        return rasterBufSize;
    }


    /**
    * Sets the minimum buffer size.
    * 
    *@param value of the minBufSize
    **/
    public void setMinBufSize(int value)
    {
        this.minBufSize = value;
    }


    /**
    * Sets the maximum buffer size.
    * 
    *@param value of the maximum buffer size 
    **/
    public void setMaxBufSize(int value)
    {
        this.maxBufSize = value;
    }


    /**
    * Sets the minimum number of objects.
    * 
    *@param value minimum number of objects
    **/
    public void setMinObjects(int value)
    {
        this.minObjects = value;
    }


    /**
    * Sets the maximum array size.
    * 
    *@param value max array size
    **/
    public void setMaxArraySize(int value)
    {
        this.maxArraySize = value;
    }


    /**
    * Sets the attribute array size.
    * 
    *@param value attribute array size
    **/
    public void setAttributeArraySize(int value)
    {
        this.attributeArraySize = value;
    }


    /**
    * Sets the shape point array size.
    * 
    *@param value shape point array size
    **/
    public void setShapePointArraySize(int value)
    {
        this.shapePointArraySize = value;
    }


    /**
    * Sets the blob array size.
    * 
    *@param value blob array size
    **/
    public void setBlobArraySize(int value)
    {
        this.blobArraySize = value;
    }


    /**
    * Sets the maximum size of each blob.
    * 
    *@param value maximum blob size
    **/
    public void setMaxSizePerBlob(int value)
    {
        this.maxSizePerBlob = value;
    }


    /**
    * Sets the stream pool size.
    * 
    *@param value stream pool size
    **/
    public void setStreamPoolSize(int value)
    {
        this.streamPoolSize = value;
    }


    /**
    * Sets the raster buffer size.
    * 
    *@param value raster buffer size
    **/
    public void setRasterBufSize(int value)
    {
        this.rasterBufSize = value;
    }
  }


  /**
   * Opens a new server connection using the default locale.
   *
   * @param server the server name            
   * @param instance the instance (port), 1 to 65535
   * @param databaseName the name of the database, may be null
   * @param user the server user name   
   * @param password the server password       
   * 
   * @exception SeException if a parameter is invalid or the connection fails
   * 
   **/
  public SeConnection(String server, int instance, String databaseName,
          String user, String password)
          throws SeException
  {
    // The locale is set first because the -66 below is built from it.
    this.locale = new SeLocale(Locale.getDefault());

    // Invalid arguments give -66 before any socket is opened. The password may be empty but not
    // null.
    if (server == null || server.length() == 0 || instance == 0 ||
        instance > 0xffff || user == null || user.length() == 0 ||
        password == null)
    {
      throw new SeException(this.locale, -66, "");
    }
    
    this.server = server;
    this.instance = instance;
    this.user = user;
    
    if (databaseName == null)
    {
      this.databaseName = "";
      
      if(SeException.exFlag != 0)
      {
        this.databaseName = databaseName;
      }
    }
    else
    {
      this.databaseName = databaseName;
    }
    
    this.password = password;
    connect();
  }


  /**
   * Opens a new server connection with the given locale.
   *
   * @param server   the server name
   * @param instance the instance (port), 1 to 65535
   * @param databaseName the name of the database, may be null
   * @param user the server user name   
   * @param password the server password
   * @param locale the locale of the connection    
   *     
   * @exception SeException if a parameter is invalid or the connection fails
   * 
   **/
  public SeConnection(String server, int instance, String databaseName,
          String user, String password, Locale locale)
          throws SeException
  {
    this.locale = new SeLocale(locale);
    if (server == null || server.length() == 0 || instance == 0 ||
        instance > 0xffff || user == null || user.length() == 0 ||
        password == null)
    {
      throw new SeException(this.locale, -66, "");
    }
    
    this.server = server;
    this.instance = instance;
    this.user = user;
    
    if (databaseName == null)
    {
      this.databaseName = "";
      
      if(SeException.exFlag != 0)
      {
        this.databaseName = databaseName;
      }
    }
    else
    {
      this.databaseName = databaseName;
    }
    
    this.password = password;
    connect();
  }


  /**
   * Frees all locks on the server.
   *
   * @exception SeException if the server reports an error or communication fails
   *
   **/
  public void freeAllLocks()
          throws SeException
  {
    int response = 0;
    try
    {
      lock();
      protocol.sendCommand(protocol.FREE_ALL_LOCKS);
      if (isDescAvailable())
      {
        unlock();
        return;
      }

      response = protocol.readStatus();
      if (response != 0)
      {
        throw new SeException(this, response, "");
      }
      unlock();              
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
  }


  protected String getCachedDatabase()
  {
    // Returns the cached name without asking the server. It holds the constructor's value or the
    // one stored by databaseUse, and "" after close().
    return (databaseName != null ? databaseName : null);
  }


  /**
   * Returns the current database name of the connection.
   * 
   * @return the current database
   *
   * @exception SeException if communication fails
   **/
  public String getDatabaseName()
          throws SeException
  {
    String dbName = null;
    lock();
    // 2 selects the current database; getAdminDatabaseName passes 1.
    dbName = getDatabaseNameAt(2);
    unlock();
    return dbName;
  }


  /**
   * Returns a database name: 1 for the admin database, 2 for the current
   * database. For Oracle an empty string is returned.
   *
   * @param index which database name is wanted
   * @return the database name
   **/
  private String getDatabaseNameAt(int index)
          throws SeException
  {
    int exFlag = SeException.exFlag;
    String dbName = "";
    SeDBMSInfo dbmsInfo = new SeDBMSInfo();
    loadDbmsInfo(dbmsInfo);

    switch(dbmsInfo.dbmsId)
    {
      case 1:  // Oracle: empty string
      {
        break;
      }
      case 5:  // SQL Server
      {
        // Release numbers are compared as plain integers. A release of 80000 takes this branch,
        // where index 1 gives "sde" and index 2 is asked of the server with db_name(). A release
        // of 81000 or later falls through to the default case and uses the server's database list.
        if (release.getRelease() < 81000)
        {
          if (index == 1)
          {
            dbName = "sde";
            if(exFlag == 0)
            {
              break;
            }
          }
          
          if (index != 2)
          {
            break;
          }

          dbName = queryCurrentDatabase();
          if(exFlag == 0)
          {
            break;
          }
        }
      } // fall-through
      
      default:
      {
        // The list keeps the order the server sent. The current database is the first entry and
        // the admin database the last. With no names, or any index other than 1 or 2, the result
        // is an empty string.
        String[] names = fetchDatabaseNames();
        int namesLength = (names != null) ? names.length : 0;
    
        if (namesLength > 0)
        {
          if (index == 2)
          {
            dbName = names[0];
            if(exFlag == 0)
            {
              break;
            }
          }
          
          if (index == 1)
          {
            dbName = names[namesLength - 1];
            if(exFlag == 0)
            {
              break;
            }
          }
        }
    
        dbName = "";
      }
    }
    
    return dbName;
  }


  private String queryCurrentDatabase()
          throws SeException
  {
    SeQuery curDb = new SeQuery (this);
    curDb.prepareSql("SELECT db_name()");
    curDb.execute ();

    SeRow row = curDb.fetch();
    String dbName = row.getString(0);

    curDb.close();
    return dbName;
  }


  /**
   * Returns information about the DBMS.
   *
   * @return information about the DBMS
   * @exception SeException if problem with connection
   */
  public SeDBMSInfo getDBMSInfo()
          throws SeException
  {
    SeDBMSInfo dbmsInfo = new SeDBMSInfo();
    lock();
    loadDbmsInfo(dbmsInfo);
    unlock();
    return dbmsInfo;
  }


  /**
   * Fills in the DBMS information, fetching it from the server once.
   *
   *@param dbmsInfo an object to contain the DBMS information
   **/
  void loadDbmsInfo(SeDBMSInfo dbmsInfo)
          throws SeException
  {
    // Takes no lock of its own. getDBMSInfo, getUser, getSdeDbaName and the database name lookups
    // call it with the lock held.
    int response = 0;
    try
    {
      // dbmsType -1 means not known yet. The first call fetches the type and flags from the
      // server, and later calls reuse them without a request. If loadDbmsPadding has already set
      // dbmsType from the release description, no request is sent and dbmsFlags keeps its default
      // of 0, so every capability stays false.
      if(dbmsType == -1)
      {
        protocol.sendCommand(protocol.GET_DBMS_INFO);
        response = protocol.readStatus();
        if (response == 0)
        {
          dbmsType = protocol.readInt();
          dbmsFlags = protocol.readInt();
        }
        else
        {
          throw new SeException(this, response, "");
        }
      }

      // Each set bit of dbmsFlags turns on one capability, and clear bits leave the field
      // untouched. For example, flags 0x11 set only canRename and isCaseSensitive. Callers pass a
      // fresh SeDBMSInfo, so nothing is left over from earlier calls.
      dbmsInfo.dbmsId = dbmsType;
      if ((dbmsFlags & 0x01) != 0)
      {
        dbmsInfo.canRename = true;
      }

      if ((dbmsFlags & 0x02) != 0)
      {
        dbmsInfo.canAddColumn = true;
      }

      if ((dbmsFlags & 0x04) != 0)
      {
        dbmsInfo.canDropColumn = true;
      }

      if ((dbmsFlags & 0x08) != 0)
      {
        dbmsInfo.canOwnerPrefixTable = true;
      }

      if ((dbmsFlags & 0x10) != 0)
      {
        dbmsInfo.isCaseSensitive = true;
      }

      if ((dbmsFlags & 0x20) != 0)
      {
        dbmsInfo.supportDelimitedIdentifier = true;
      }

      if ((dbmsFlags & 0x40) != 0)
      {
        dbmsInfo.isCaseSensitiveInComparison = true;
      }

      if ((dbmsFlags & 0x80) != 0)
      {
        dbmsInfo.isUserCaseSensitive = true;
      }

      if ((dbmsFlags & 0x100) != 0)
      {
        dbmsInfo.isPasswordCaseSensitive = true;
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
  }


  /**
  * Returns the keywords known to the server. The list is cached after the
  * first call.
  * 
  * @return array of keywords
  *
  **/
  public String[] getKeywordInfo()
          throws SeException
  {
    int exFlag = SeException.exFlag;
    String[] keywordInfo = null;

    int i =0;
    int response = 0;
    lock();
   
    try
    {
      // Only the first call sends GET_KEYWORDS. Later calls return a copy of the cached list, so
      // callers cannot change the cache.
      if (keywords != null)
      {
        int pxSize = keywords.length;
        keywordInfo = new String [pxSize];
        for (i = 0; i < pxSize; i++)
        {
          keywordInfo[i] = keywords[i];
          if(exFlag != 0)
          {
            break;
          }
        }
        unlock();
        return keywordInfo;
      }

      protocol.sendCommand(protocol.GET_KEYWORDS);
      response = protocol.readStatus();

      if (response == 0)
      {
        int keyListSize = protocol.readInt();
        keywordInfo = new String [keyListSize];
        for (i = 0; i < keyListSize; i++)
        {
          keywordInfo[i] = protocol.readString();
          if(exFlag != 0)
          {
            break;
          }
        }

        // The cache gets its own array, separate from the one handed back to the caller.
        keywords = new String [keyListSize];
        for (i = 0; i < keyListSize; i++)
        {
          keywords[i] = keywordInfo[i];

          if(exFlag != 0)
          {
            break;
          }
        }

        unlock();
        return keywordInfo;
      }
      else
      {
        throw new SeException (this, response, "");
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    return keywordInfo;
  }


  /**
  * Used to return the SeLocale object.
  *
  * @return locale object of the current connection
  **/
  public SeLocale getLocale()
  {
    return locale;
  }


  /**
  * Returns a list of objects of the given class. The class can be
  * SeLayer, SeRasterColumn, SeTable, SeRegistration or SeSpatialReference.
  *
  * @param type class type of the requested objects
  *      
  * @return vector containing the objects
  *      
  * @exception SeException -66 for any other class
  *
  **/
  @SuppressWarnings("rawtypes")
public Vector getList(Class type)
          throws SeException
  {
    Vector objects = null;
    // Class.getName() is compared with both the simple name and the fully qualified name of each
    // supported class.
    if (type.getName().compareTo("SeLayer") == 0 ||
        type.getName().compareTo("com.esri.sde.sdk.client.SeLayer") == 0)
    {
      objects = getLayers();
    }
    else if (type.getName().compareTo("SeRasterColumn") == 0 ||
             type.getName().compareTo("com.esri.sde.sdk.client.SeRasterColumn") == 0)
    {
      objects = getRasterColumns();
    }
    else if (type.getName().compareTo("SeTable") == 0 ||
             type.getName().compareTo("com.esri.sde.sdk.client.SeTable") == 0)
    {
      // Tables are listed with mask 2.
      objects = getTables(2);
    }
    else if (type.getName().compareTo("SeRegistration") == 0 ||
             type.getName().compareTo("com.esri.sde.sdk.client.SeRegistration") == 0)
    {
      objects = getRegisteredTables();
    }
    else if (type.getName().compareTo("SeSpatialReference") == 0 ||
             type.getName().compareTo("com.esri.sde.sdk.client.SeSpatialReference") == 0)
    {
      objects = getSpatialRefList();
    }
    else
    {
      throwError(-66, "INVALID_OBJECT_TYPE", -100);
    }

    return objects;
  }


  /**
  * Returns the tables of the database whose types match the given mask.
  *
  * @param mask the table type mask; at least one of the bits 0x1e must be set
  * @return vector of table objects for the requested type           
  *  
  * @exception SeException -66 for an invalid mask, or a server error
  *
  * @see SeTable
  **/

  public Vector getTables(int mask)
          throws SeException
  {
    int i, size, response = 0;
    Vector tables = new Vector(5);

    lock();
    // The mask must set at least one of the bits 0x02, 0x04, 0x08 or 0x10. For example, 0x01 alone
    // gives -66, while 0x03 is accepted.
    if ((mask & 0x1e) == 0)
    {    
      throwError(-66, "", -100);
    }

    try
    {
      // Loads the name width and padding first. That load may send its own request, which must
      // finish before GET_TABLES is sent so the two do not interleave on the stream.
      getNameWidth();
      protocol.sendCommand(protocol.GET_TABLES);
      protocol.writeInt(mask);
      response = protocol.readStatus();

      if (response == 0)
      {
        size = protocol.readInt();
        for(i = 0; i < size; i++)
        {
          tables.addElement(new SeTable(this, protocol.readString()));
          if(SeException.exFlag != 0)
          {
            break;
          }
        }
      }
      else
      {
        throw new  SeException(this, response, "TAB_GET_ERR");
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }

    unlock();
    return tables;
  }


  /**
   * Returns the registered tables of the connected database.
   * 
   * @return Vector of registration objects  
   *
   * @exception SeException if the server reports an error
   *
   * @see SeRegistration
   **/
  public Vector getRegisteredTables()
          throws SeException
  {
    int i, size, response = 0;
    Vector tables = new Vector();

    lock();
    try
    {
      // Same reason as in getTables: the padding request must finish before this request is sent.
      getNameWidth();
      protocol.sendCommand(protocol.GET_REGISTRATIONS);
      response = protocol.readStatus();
      if (response == 0)
      {
        size = protocol.readInt();
        // The count only decides whether anything is read. readObjects reads the entries and
        // replaces the empty vector.
        if (size > 0)
        {
          if (registrationClass == null)
            registrationClass = loadClass("com.esri.sde.sdk.client.SeRegistration");

          tables = protocol.readObjects(this, registrationClass);
        }
      }
      else
      {
        throw new  SeException(this, response, "TAB_GET_ERR");
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    unlock();
    return tables;
  }


  /**
   * Returns the versions matching the filter.
   *
   * @param filter filter to apply to the version query, null for none
   * @return the versions, or null if there are none
   *
   * @exception SeException if the server reports an error
   *
   * @see SeVersion
   **/
  public SeVersion[] getVersionList(String filter)
          throws SeException
  {
    int i=0, response = 0;
    SeVersion[] versionList =null;
    Vector vector = null;
    // A null filter is sent as an empty string.
    if (filter == null)
    {
      filter = new String();
      if(SeException.exFlag != 0)
      {
        filter = "";
      }
    }
                    
    lock();
    try
    {
      // Same reason as in getTables: the padding request must finish before this request is sent.
      getNameWidth();
      protocol.sendCommand(protocol.GET_VERSIONS);
      protocol.writeString(filter);
      response = protocol.readStatus();

      if (response != 0)
      {
        throw new  SeException(this, response, "");
      }

      i = protocol.readInt();

      // With a count of 0 the result stays null rather than an empty array.
      if (i> 0)
      {
        versionList = new SeVersion[i];
        if (versionClass == null)
          versionClass = loadClass("com.esri.sde.sdk.client.SeVersion");

        vector = protocol.readObjects(this, versionClass);
        for(i = 0; i < vector.size(); i++)
        {
          versionList[i] = (SeVersion)vector.elementAt(i);
        }
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    unlock();
    return versionList;
  }


  /**
   * Returns the states matching the filter.
   *
   * @param filter filter to apply to the state query, null for none
   * 
   * @return the states, or null if there are none
   *
   * @exception SeException if the server reports an error
   *
   * @see SeState
   **/
  public SeState[] getStateList(String filter)
          throws SeException
  {
    int i=0, response = 0;
    SeState[] stateList = null;
    Vector vector = null;
    if (filter == null)
    {
      filter = new String();
      if(SeException.exFlag != 0)
      {
        filter = "";
      }
    }

    lock();
    try
    {
      // Same reason as in getTables: the padding request must finish before this request is sent.
      getNameWidth();
      protocol.sendCommand(protocol.GET_STATES);
      protocol.writeString(filter);
      response = protocol.readStatus();
      if (response != 0)
      {
        throw new  SeException(this, response, "");
      }

      i = protocol.readInt();
      if (i > 0)
      {
        stateList = new SeState[i];
        if (stateClass == null)
          stateClass = loadClass("com.esri.sde.sdk.client.SeState");

        vector = protocol.readObjects(this, stateClass);
        for(i = 0; i < vector.size(); i++)
        {
          stateList[i] = (SeState)vector.elementAt(i);
        }
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }

    unlock();
    return stateList;
  }


  public SeStreamSpec getStreamSpec()
          throws SeException
  {
    lock();
    SeStreamSpec streamSpec = readStreamSpec();
    unlock();
    return streamSpec;
  }


  /**
   * Reads the stream specification from the server, under the caller's lock.
   */
  private SeStreamSpec readStreamSpec()
          throws SeException
  {
    SeStreamSpec streamSpec = new SeStreamSpec();
    try 
    {
        // Ten values are read in this fixed order, with no status before them. The order is the
        // one setStreamSpec writes.
        protocol.sendCommand(protocol.GET_STREAM_SPEC);
        streamSpec.setMinBufSize(protocol.readInt());
        streamSpec.setMaxBufSize(protocol.readInt());
        streamSpec.setMinObjects(protocol.readInt());
        streamSpec.setMaxArraySize(protocol.readInt());
        streamSpec.setAttributeArraySize(protocol.readInt());
        streamSpec.setShapePointArraySize(protocol.readInt());
        streamSpec.setBlobArraySize(protocol.readInt());
        streamSpec.setMaxSizePerBlob(protocol.readInt());
        streamSpec.setStreamPoolSize(protocol.readInt());
        streamSpec.setRasterBufSize(protocol.readInt());
    }
    catch (IOException e) 
    {
        throwError(-10, e.getMessage(), -100);
    }
    return streamSpec;
  }


  public void setStreamSpec(SeStreamSpec spec)
          throws SeException
  {
    int i, response = 0;
    lock();
    serverSpec = null;

    try
    {
      protocol.sendCommand(protocol.SET_STREAM_SPEC);
      protocol.writeInt(spec.getMinBufSize());
      protocol.writeInt(spec.getMaxBufSize());
      protocol.writeInt(spec.getMinObjects());
      protocol.writeInt(spec.getMaxArraySize());
      protocol.writeInt(spec.getAttributeArraySize());
      protocol.writeInt(spec.getShapePointArraySize());
      protocol.writeInt(spec.getBlobArraySize());
      protocol.writeInt(spec.getMaxSizePerBlob());
    
      // At protocol level 3020 only the first eight values are sent. The stream pool size and
      // raster buffer size go out at any other level.
      if (protocol.getProtocolLevel() != 3020)
      {
        protocol.writeInt(spec.getStreamPoolSize());
        protocol.writeInt(spec.getRasterBufSize());
        response = protocol.readStatus();
    
        // statements in lifecycle state 0 are dropped, the others are set
        // to state 2
        if (statements != null)
        {
          Enumeration e = ((Vector) statements.clone()).elements();
    
          while (e.hasMoreElements())
          {
            SeStreamCore stream = (SeStreamCore)e.nextElement();
    
            if (stream.getLifecycle() == 0)
            {
              statements.remove(stream);
              stream = null;
            }
            else
            {
              stream.setLifecycle(2);
            }
    
            if(SeException.exFlag != 0)
            {
              break;
            }
          }
        }
      }
      else
      {
        response = protocol.readStatus();
      }

      if (response != 0)
      {
        throw new SeException(this, response, "");
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    unlock();
  }


  /**
   * Returns the spatial references known to the server.
   * 
   * @return the spatial references
   *      
   * @exception SeException if the server reports an error
   *
   * @see SeSpatialReference
   **/
  public Vector getSpatialRefList()
          throws SeException
  {
    int i, size, response = 0;
    Vector spatialRefs = new Vector();

    lock();
    try
    {
      protocol.sendCommand(protocol.GET_SPATIAL_REFS);
      response = protocol.readStatus();
      if (response == 0)
      {
        size = protocol.readInt();
        if (size > 0)
        {
          if (spatialReferenceClass == null)
            spatialReferenceClass = loadClass("com.esri.sde.sdk.client.SeSpatialReference");

          spatialRefs = protocol.readObjects(this, spatialReferenceClass);
        }
      }
      else
      {
        throw new SeException(this, response, "");
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    unlock();
    return spatialRefs;
  }


  /**
   * Returns the locators matching the filter.
   * 
   * @param filter restricts which locators are returned, null for none
   *     
   * @return the locator objects, or null if there are none
   *      
   * @exception SeException if the server reports an error
   *
   * @see SeLocator
   **/
  public SeLocator[] getLocatorList(String filter)
          throws SeException
  {
    int exFlag = SeException.exFlag;
    int i, response = 0;
    SeLocator[] locatorList =null; 
    Vector vector;

    if (filter == null)
    {
      filter = new String();
      if(exFlag != 0)
      {
        filter = "";
      }
    }

    try
    {
      lock();
      protocol.sendCommand(protocol.GET_LOCATORS);
      protocol.writeString(filter);
      response = protocol.readStatus();

      if (response != 0)
      {
        throw new SeException(this, response, "");
      }

      i = protocol.readInt();
      if (i > 0)
      {
        locatorList = new SeLocator[i];
        if (locatorClass == null)
          locatorClass = loadClass("com.esri.sde.sdk.client.SeLocator");

        vector = protocol.readObjects(this, locatorClass);
        for(i = 0; i < vector.size(); i++)
        {
          locatorList[i] = (SeLocator)vector.elementAt(i);
          if(exFlag != 0)
          {
            break;
          }
        }
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    unlock();
    return locatorList;
  }


  /**
   * Returns the logfiles matching the filter.
   * 
   * @param filter restricts which logfiles are returned, null for none
   * @return an array of SeLog objects, or null if there are none
   *
   * @see com.esri.sde.sdk.client.SeLog
   **/
  public SeLog[] getLogfileList(String filter)
          throws SeException
  {
    int exFlag = SeException.exFlag;
    int i, response = 0;
    SeLog[] logfileList = null;
    Vector vector;

    if (filter == null)
    {
      filter = new String();
      if(exFlag != 0)
      {
        filter = "";
      }
    }
                    
    try
    {
      lock();
      protocol.sendCommand(protocol.GET_LOGFILES);
      protocol.writeName(filter);
      response = protocol.readStatus();

      if (response != 0)
      {
        throw new SeException(this, response, "");
      }

      i = protocol.readInt();
      if (i > 0)
      {
        logfileList = new SeLog[i];
        if (logClass == null)
          logClass = loadClass("com.esri.sde.sdk.client.SeLog");

        vector = protocol.readObjects(this, logClass);
        for(i = 0; i < vector.size(); i++)
        {
          logfileList[i] = (SeLog)vector.elementAt(i);
          if(exFlag != 0)
          {
            break;
          }
        }
      }
    }
    catch (IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    unlock();
    return logfileList;
  }


  /**
   * Returns the logfiles of one owner matching the filter.
   * 
   * @param filter restricts which logfiles are returned, null for none
   * @param owner the owner of the logfile(s), must not be null
   *     
   * @return an array of SeLog objects, or null if there are none
   *
   * @see com.esri.sde.sdk.client.SeLog
   **/
  public SeLog[] getLogfileList(String filter, String owner)
          throws SeException
  {
    int exFlag = SeException.exFlag;
    int i, response = 0;
    SeLog[] logfileList = null;
    Vector vector;
    if (filter == null)
    {
      filter = new String();
      if(exFlag != 0)
      {
        filter = "";
      }
    }

    if (owner == null)
    {
      throwError(-66, "INVALID_OBJECT_TYPE", -100);
    }

    try
    {
      lock();
      protocol.sendCommand(protocol.GET_USER_LOGFILES);
      protocol.writeName(filter);
      protocol.writeName(owner);
      response = protocol.readStatus();

      if (response != 0)
      {
        throw new  SeException(this, response, "");
      }

      i = protocol.readInt();
      if (i > 0)
      {
        logfileList = new SeLog[i];

        if (logClass == null)
          logClass = loadClass("com.esri.sde.sdk.client.SeLog");

        vector = protocol.readObjects(this, logClass);
        for(i = 0; i < vector.size(); i++)
        {
          logfileList[i] = (SeLog) vector.elementAt(i);
          if(exFlag != 0)
          {
            break;
          }
        }
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);

    }
    unlock();
    return logfileList;
  }


  /**
  * Returns the metadata matching the filter.
  * 
  * @param filter restricts which metadata is returned, null for none
  *  
  * @return array of SeMetaData objects, or null if there are none
  **/
  public SeMetaData[] getMetaDataList(String filter)
          throws SeException
  {
    int exFlag = SeException.exFlag;
    int i, response = 0;
    SeMetaData[] metaDataList = null;
    Vector vector;

    if (filter == null)
    {
      filter = new String();
      if(exFlag != 0)
      {
        filter = "";
      }
    }

    try
    {
      lock();
      protocol.sendCommand(protocol.GET_METADATA);
      protocol.writeString(filter);
      response = protocol.readStatus();

      if (response != 0)
      {
        throw new SeException(this, response, "");
      }

      i = protocol.readInt();
      if (i > 0)
      {
        metaDataList = new SeMetaData[i];
        if (metaDataClass == null)
          metaDataClass = loadClass("com.esri.sde.sdk.client.SeMetaData");

        vector = protocol.readObjects(this, metaDataClass);
        for (i = 0; i < vector.size(); i++)
        {
          metaDataList[i] = (SeMetaData)vector.elementAt(i);
          if(exFlag != 0)
          {
            break;
          }
        }
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    unlock();
    return metaDataList;
  }


  /**
   * Returns the layers of the connected database.
   *
   * @return vector of layer objects
   *
   * @exception SeException if the server reports an error or communication fails
   *
   **/
  public Vector getLayers()
          throws SeException
  {
    Vector list = new Vector();
    int size, response = 0;
    
    try
    {
      lock();
      protocol.sendCommand(protocol.GET_LAYERS);
      response = protocol.readStatus();
    
      if (response == 0)
      {
        size = protocol.readInt();
    
        // A count of 0 skips reading and returns an empty vector. Otherwise readLayers reads the
        // entries itself.
        if (size > 0)
        {
          protocol.readLayers(this, list);
        }
      }
      else
      {
        throw new SeException(this, response, "Error getting layers");
      }    
    }
    catch (IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    unlock();
    return list;
  }
    
    
  /**
   * Returns the raster columns of the connected database.
   *
   * @see SeRasterColumn
   *
   * @return vector of SeRasterColumn objects  
   *          
   * @exception SeException -10 for any error
   **/    
  public Vector getRasterColumns()
          throws SeException
  {
    Vector list = new Vector();
    int size, response = 0;
    
    try
    {
      lock();
      protocol.sendCommand(protocol.GET_RASTER_COLUMNS);
      response = protocol.readStatus();
    
      if (response == 0)
      {
        size = protocol.readInt();
    
        if (size > 0)
        {
          protocol.readRasterColumns(this, list);
        }
      }
      else
      {
        throw new SeException(this, response, "Error getting raster layers");
      }    
    }
    catch (Exception e)
    {
      // Exception is caught here, so the server error thrown above also reaches the caller as -10,
      // with its message.
      throwError(-10, e.getMessage(), -100);
    }
   
    unlock();
    return list;
  }


  /**
   * Returns the instance (port) of the connection.
   *
   * @return the instance of the connection
   *
   **/
  public int getInstance()
  {
    return instance;
  }


  protected String getUserName()
  {
    return user;
  }


  /**
  * Returns the user of the connection. For Oracle, SQL Server and extended
  * DB2 servers from release 81000 on, the server is asked for it.
  *
  * @return the server user                                 
  * @exception SeException if no user is specified  
  **/
  public String getUser()
          throws SeException
  {
    String actuser = "";
    lock();
    if (user == null)
    {
      throwError(-1004, "Invalid User Name", -100);
      if(SeException.exFlag == 0)
      {
        return actuser;
      }
    }

    SeDBMSInfo dbmsInfo = new SeDBMSInfo();

    loadDbmsInfo(dbmsInfo);
    // For dbmsId 8, 1 and 5 at release 81000 or later, the server is asked with GET_USER. Every
    // other case returns the name given to the constructor. The GET_USER reply has no status, only
    // the string.
    switch(dbmsInfo.dbmsId)
    {
      case 8:  // extended DB2
      case 1:  // Oracle
      case 5:  // SQL Server
      {
        if (release.getRelease() < 81000)
        {
          unlock();
          return user;
        }
        break;
      }
      
      default:
      {
        unlock();
        return user;
      }
    }

    try
    {
      protocol.sendCommand(protocol.GET_USER);
      actuser = protocol.readString();
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    
    unlock();
    return actuser;
  }


  /**
   * Returns a copy of the server release information.
   * 
   * @return object containing software release information, or null
   *
   * @see SeRelease
   **/
  public SeRelease getRelease()
  {
    SeRelease release = null;
    if (this.release != null)
    {
      try
      {
        // A clone is handed out, so changes made by the caller do not reach the connection's
        // release. Returns null after close().
        release = (SeRelease) this.release.clone();
      }
      catch(CloneNotSupportedException e)
      {
        e.printStackTrace();
      }
    }
    return release;
  }


  /**
   * Returns the name of the admin database.
   * 
   * @return the database name
   *
   * @exception SeException if communication fails
   *
   * @see #getDatabaseName
   **/
  public String getAdminDatabaseName()
          throws SeException
  {
    String dbName = null;
    lock();
    dbName = getDatabaseNameAt(1);
    unlock();
    return dbName;
  }


  /**
   * Returns the name of the SDE DBA. Before release 81000 it is "sde" for
   * SQL Server and Informix and "SDE" otherwise; later it is asked from the
   * server.
   * 
   *@return DBA name 
   *
   * @exception SeException any type of communication error to the server
   **/
  public String getSdeDbaName()
          throws SeException
  {
    int exFlag = SeException.exFlag;
    String dboName = "";
    lock();

    // Before release 81000 the name is fixed per DBMS: "sde" for dbmsId 5, 2 and 7, and "SDE"
    // otherwise. From 81000 on it is read from the server, again with no status.
    if (release.getRelease() < 81000)
    {
      SeDBMSInfo dbmsInfo = new SeDBMSInfo();
      loadDbmsInfo(dbmsInfo);
      
      switch(dbmsInfo.dbmsId)
      {
      case 5:  // SQL Server
      case 2:  // Informix
      case 7:  // Informix UDO
      {
        dboName = "sde";
        
        if(exFlag == 0)
        {
          unlock();
          return dboName;
        }
      }// fall-through
      
      default:
      {
        dboName = "SDE";
      
        if(exFlag == 0)
        {
          unlock();
          return dboName;
        }
      }
      }
    }
    
    try
    {
      protocol.sendCommand(protocol.GET_DBA_NAME);
      dboName = protocol.readString();
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    
    unlock();
    return dboName;
  }


  /**
   * Gets the name of the server.
   *
   * @return the name of the server 
   * 
   **/
  public String getServer()
  {
    return server;
  }


  /**
   * Returns the database server time.
   *
   * @return server date and time information
   * 
   * @exception SeException if the server reports an error
   **/
  public Date getServerTime()
          throws SeException
  {
    long time = 0L;
    int response = 0;
    Date serverTime = null;

    lock();
    try
    {
      protocol.sendCommand(protocol.GET_SERVER_TIME);
      // The status slot carries the server time in seconds since 1970, and a value of 0 or less is
      // used as the error code instead. For example, 1,000,000,000 becomes a Date of
      // 1,000,000,000,000 ms.
      time = protocol.readStatus();
      if (time > 0)
      {
        serverTime = new Date(time * 1000L);
        unlock();
      }
      else
      {
        throw new SeException(this, (int)time, "Error getting server time");
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    return serverTime;
  }


  /**
  * Returns an entry of the server's SQL information. The list is cached after
  * the first call.
  *  
  * @param infoType the index of the desired SQL information
  * @return a string containing the SQL information
  *
  * @exception SeException -1009 for a negative index, -1008 if the entry is "NONE"
  *   
  **/
  public String getSQLInfo(int infoType)
          throws SeException
  {
    int response = 0;
    String sqlInfo = null;

    // Checked before the lock is taken; a negative index gives -1009.
    if(infoType < 0)
    {
      throwError(-1009, "Invalid SQL id", -100);
    }

    lock();
    
    try
    {
      // The list is fetched once. Entries that read "NONE" are reported as -1008 instead of being
      // returned.
      if (sqlInfos != null)
      {
        int infoLength = sqlInfos.length;
        sqlInfo = sqlInfos[infoType];
        if (sqlInfo.compareTo("NONE") == 0)
        {
          throwError(-1008, "", -100);
        }

        unlock();
        return sqlInfo;
      }

      protocol.sendCommand(protocol.GET_SQL_INFO);
      response = protocol.readStatus();
      if (response == 0)
      {
        int listSize = protocol.readInt();
        sqlInfos = new String[listSize];

        int i;
        for(i = 0; i < listSize; i++)
        {
          sqlInfos[i] = protocol.readString();
          if(SeException.exFlag != 0)
          {
            break;
          }
        }

        sqlInfo = sqlInfos[infoType];
        if (sqlInfo.compareTo("NONE") == 0)
        {
          throwError(-1008, "", -100);
        }

        unlock();
        return sqlInfo;
      }
      else
      {
        throw new SeException(this, response, "Error Querying SQL info");
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    return sqlInfo;
  }


  /**
   * Sets the concurrency policy of the connection.
   *
   *<UL>
   *<LI>SE_UNPROTECTED_POLICY - no checks are made.
   *<LI>SE_ONE_THREAD_POLICY - only the calling thread may use the connection;
   *    other threads get error -110.
   *<LI>SE_TRYLOCK_POLICY - one thread at a time; a busy connection gives
   *    error -111 at once.
   *<LI>SE_LOCK_POLICY - one thread at a time; a busy connection blocks
   *    until it is free.
   *</UL>
   *
   * @param policy the policy to apply
   *
   * @exception SeException -66 for an unknown policy
   * 
   **/
  public synchronized void setConcurrency(int policy)
          throws SeException
  {
    int exFlag = SeException.exFlag;
    lock(); //locks the current connection with the old concurrency
    // The lock is taken under the old policy first. Under the lock policy, a connection held by
    // another thread makes this call wait; under the try-lock policy it fails with -111. Either
    // happens before the policy changes. Setting the current policy again does nothing.
    if (policy == concurrencyPolicy)
    {
      unlock(); //render it as a no-op
      return;
    }

    unlock(); //release the old lock

    // A thread that sets a protecting policy becomes lockThread. Under the one-thread policy it
    // stays the only thread lock() accepts. Going back to the unprotected policy clears the owner,
    // and any other value gives -66.
    switch (policy)
    {
    case SE_LOCK_POLICY:
    case SE_TRYLOCK_POLICY:
    case SE_ONE_THREAD_POLICY:
    {
      lockThread = Thread.currentThread(); // the calling thread owns the connection
      if(exFlag != 0)
      {
        throwError(-66, "", -100);
      }
      concurrencyPolicy = policy;
      break;
    }
    
    case SE_UNPROTECTED_POLICY:
    {
      lockThread = null;
      concurrencyPolicy = policy;
      break;
    }
    default:
    {
      throwError(-66, "", -100);

      break;
    }
    } 
  }


  /**
   * Starts a transaction.
   * 
   * @see #commitTransaction
   * @see #rollbackTransaction
   * @exception SeException when error occur.
   **/
   public void startTransaction() 
           throws SeException
  {
    int response = 0;
    try
    {
      lock();
      protocol.sendCommand(protocol.START_TRANSACTION);
      response = protocol.readStatus();
      if (response != 0)
      {
        throw new SeException(this, response, "");
      }
      unlock();
    }  
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }   
  }


  /**
   * Throws an SeException. With -100 the connection is unlocked first and
   * the exception is made from the locale.
   **/ 
  private void throwError(int errorCode, String message, int unlock)
          throws SeException
  {
    // Every caller passes -100. The connection is unlocked before the exception is raised, so a
    // failed call does not leave it held, and the exception is built from the locale rather than
    // from the connection.
    if (unlock == -100)
    {
      unlock();
      throw new SeException(getLocale(), errorCode, message);
    }
    throw new SeException(this, errorCode, message);
  }


  /**
   * Switches the connection to the given database.
   *
   * @param database the database that will be used on the connection
   *
   * @exception SeException if the argument is null or empty, or the server
   *     reports an error
   *
   * @see #getDatabaseName
   **/
  public void databaseUse(String database)
          throws SeException
  {
    int response = 0;
    if (database == null || database.length() == 0)
    {
      throwError(-66, "", -100);
    }

    try
    {
      lock();
      protocol.sendCommand(protocol.DATABASE_USE);
      protocol.writeName(database);
      response = protocol.readStatus();

      if (response != 0)
      {
        throw new SeException (this, response, "");
      }

      // Re-reads the current name from the server, so getCachedDatabase reflects the database the
      // server switched to.
      this.databaseName = getDatabaseNameAt(2);
      unlock();
    }
    catch (IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
  }


  /**
   * Lists the databases reported by the server.
   * 
   * @return the database names, or null if there are none
   *
   * @exception SeException if the server reports an error
   **/
  public String[] getDatabaseList()
          throws SeException
  {
    String[] databaseList = null;
    lock();
    databaseList = fetchDatabaseNames();
    unlock();
    return (databaseList);
  }


  /**
   * Takes no lock of its own; getDatabaseList and getDatabaseNameAt call it with the lock held.
   * Returns null when the server reports no databases.
   */
  private String[] fetchDatabaseNames()
          throws SeException
  {
    String[] databaseList = null;
    int response = 0;

    try
    {
      protocol.sendCommand(protocol.GET_DATABASES);
      response = protocol.readStatus();

      if (response != 0)
      {
        throw new SeException(this, response, "");
      }

      int listSize = protocol.readInt();
      if (listSize > 0)
      {
        databaseList = new String [listSize];
        int i, j;
        // j only counts down the listSize entries; names are stored in the order they are read.
        for (i = 0, j = listSize -1; j >= 0; i++, j--)
        {
          databaseList[i] = protocol.readString();
          if(SeException.exFlag != 0)
          {
            break;
          }
        }
      }
    }
    catch (IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }

    return databaseList;
  }


  /**
   * Exports the dbtune definitions to a file on the server.
   * Needs release 81000 or later.
   * 
   * @param directory the file location, at most 511 characters
   * @exception SeException -88 for an older release, -66 for a bad path,
   *   or a server error
   **/             
  public void exportDbtune(String directory)
          throws SeException
  {
    int response = 0;
    try
    {
      lock();
      if (release.getRelease() < 81000)
      {
        throwError(-88, "", -100);
      }

      if ((directory == null) || (directory.length() == 0))
      {
        throwError(-66, "", -100);
      }

      // The path is limited to 511 characters; a path of 512 characters gives -66.
      if(directory.length() > 511)
      {
        throwError(-66, "", -100);
      }                     

      protocol.sendCommand(protocol.EXPORT_DBTUNE);
      protocol.writeName(directory);
      response = protocol.readStatus();
      if (response != 0)
      {
        throw new SeException(this, response, "");
      }
      unlock();
    }
    catch (IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
  }


  /**
   * Imports the dbtune definitions from a file on the server.
   * Needs release 81000 or later.
   *
   * @param directory the file location, at most 511 characters
   * 
   * @exception SeException -88 for an older release, -66 for a bad path,
   *   or a server error
   **/      
  public void importDbtune(String directory)
          throws SeException
  {
    int response = 0;
    String str1, str2, str3 = null;

    ArrayList errorStack = null;
    try
    {
      lock();
      if (release.getRelease() < 81000)
      {
        throwError(-88, "", -100);
      }

      if ((directory == null) ||
          (directory.length() == 0))
      {
        throwError(-66, "", -100);
      }

      if(directory.length() > 511)
      {
        throwError(-66, "", -100);
      }                     

      protocol.sendCommand(protocol.IMPORT_DBTUNE);
      protocol.writeName(directory);
      response = protocol.readStatus();
      if (response != 0)
      {
        errorStack = new ArrayList(3);
        // The error reply carries three strings after the status. They are read off before the
        // exception is thrown.
        str1 = protocol.readString();
        errorStack.add(0, str1);
        str2 = protocol.readString();
        errorStack.add(1, str2);
        str3 = protocol.readString();
        errorStack.add(2, str3);
        throw new SeException (this, response, "");
      }
      unlock();
    }
    catch (IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
  }


  /**
   * Commits the current transaction.
   *    
   * @exception SeException any error returned from the server 
   *
   * @see #startTransaction
   * @see #rollbackTransaction
   **/
  public void commitTransaction()
          throws SeException
  {
    int response = 0;
    try
    {
      lock();

      // flush pending insert and update streams before the commit
      closeStatements(true, false);

      // closeStatements was called with throwException set, so a failed flush stops the commit
      // here, before COMMIT_TRANSACTION is sent.
      protocol.sendCommand(protocol.COMMIT_TRANSACTION);
      response = protocol.readStatus();
      if (response != 0)
      {
        throw new SeException(this, response, "");
      }
      unlock();
    }  
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }   
  }


  /**
   * Rolls back the current transaction.
   *
   * @see #startTransaction 
   *
   **/
    public void rollbackTransaction()
            throws SeException
    {
      int response = 0;
    try
    {
      lock();

      // Pending insert and update streams drop their buffers instead of being flushed before the
      // server rolls back.
      rollbackPendingStatements();

      protocol.sendCommand(protocol.ROLLBACK_TRANSACTION);
      response = protocol.readStatus();
      if (response != 0)
      {
        throw new SeException(this, response, "");
      }
      unlock();
    }  
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }   
    }


  /**
   * Sets the autocommit interval of transactions.
   *
   * @param autocommit the autocommit value, not negative
   * @return the value returned by the server
   *
   * @exception SeException -66 for a negative value, or a server error
   **/
  public int setTransactionAutoCommit(int autocommit)
          throws SeException
  {
    int response = -1;
    try
    {
      lock();
      if (autocommit < 0)
      {
        throwError(-66, "", -100);
      }

      protocol.sendCommand(protocol.SET_AUTOCOMMIT);
      protocol.writeInt(autocommit);
      response = protocol.readStatus();

      // Any value of 0 or more is a success and is returned to the caller; only negative values
      // are errors.
      if (response < 0)
      {
        throw new SeException(this, response, "");
      }
      unlock();
    }  
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    return response;
  }


  /**
   * Closes the connection and releases the row ids of its statements.
   *
   * @exception SeException if the connection is not open or closing fails
   *
   * @see SeConnection#SeConnection
   **/
  public void close()
          throws SeException
  {
    try
    {
      lock();
      // Pending streams are flushed and all row ids released. Errors from this step are ignored,
      // so the close request is still sent.
      closeStatements(false, true);
      protocol.sendCommand(protocol.CLOSE_CONNECTION);
      protocol.flush();
      protocol.endCommand();
      unlock();
    }
    catch (IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
    try
    {
      if (protocol != null)
      {
        protocol.close();
      }
      
      if (socket != null)
      {
        socket.close();
      }
    }
    catch (IOException e)
    {
      throwError(-10, 
                 "Error closing connection: " + e.getMessage(), -100);
    }
    
    // Clearing protocol makes isClosed() return true. Setting connected to false makes every later
    // lock() fail with -92.
    release = null;
    server = "";
    databaseName = "";
    instance = 0;
    user = "";
    password = "";
    socket = null;
    protocol = null;
    connected = false;
  }


  /**
   * Returns whether the connection is closed.
   *
   * @return true if the connection is closed, otherwise false  
   *
   **/
  public boolean isClosed()
  {
    return (protocol == null);
  }


  void addStatement(SeStreamCore stream)
  {
    if (statements == null)
    {
      // The vector is created on first use with the capacity reported at handshake, which is 0
      // after the retry. The vector grows as needed.
      statements = new Vector(initialCapacity);
    }

    statements.addElement(stream);
  }


  void removeStatement(SeStreamCore stream)
          throws SeException
  {
    if (statements != null)
    {
      Enumeration elements = statements.elements();

      while (elements.hasMoreElements())
      {
        SeStreamCore tmp = (SeStreamCore) elements.nextElement();

        // Matching uses equals(), so a stream equal to the argument is removed even when it is a
        // different object.
        if (tmp.equals(stream))
        {
          statements.removeElement(tmp);
          if(SeException.exFlag != 0)
          {
            break;
          }
        }
      }
    }
  }


  void rollbackPendingStatements()
          throws SeException
  {
    if (statements != null)
    {
      Enumeration elements = statements.elements();
      SeStreamCore stream;

      while (elements.hasMoreElements())
      {
        stream = (SeStreamCore)elements.nextElement();

        // Only transactional streams of type 2 or 10 in state 3 are affected. This is the same set
        // that commitTransaction flushes.
        if ((stream.getStreamType() == 2 ||
             stream.getStreamType() == 10) &&
            stream.isTransactional())
        {
          if (stream.getStreamState() == 3)
          {
            stream.releaseBuffers();
            if(SeException.exFlag != 0)
            {
              break;
            }
          }
        }
      }
    }
  }


  /**
   * Flushes pending insert and update streams and optionally releases the
   * row ids of all statements. Errors are only passed on when
   * <code>throwException</code> is set.
   *
   **/
  void closeStatements(boolean throwException, boolean releaseRowIds)
          throws SeException
  {
    SeStreamCore stream;
    try
    {
      if (statements != null)
      {
        Enumeration elements = statements.elements();
      
        while (elements.hasMoreElements())
        {
          stream = (SeStreamCore)elements.nextElement();
          
          
          // Flushing applies to transactional streams of type 2 or 10 in state 3. Releasing row
          // ids, when asked for, applies to every statement.
          if ((stream.getStreamType() == 2 ||
               stream.getStreamType() == 10) &&
              stream.isTransactional())
          {
            if (stream.getStreamState() == 3)
            {
              stream.flush();
            }
          }
          
          if (releaseRowIds)
          {       
            stream.releaseRowIds();
            if(SeException.exFlag != 0)
            {
              break;
            }                
          }
        }
      }
    }
    catch (SeException e)
    {
      // With throwException false, the first error ends the loop without being reported.
      if (throwException)
      {
        throw e;
      }

    }
  }


  /** 
   * For internal use only.
   */
  boolean containsStatement(SeStreamCore stream)
          throws SeException
  {
    boolean found = false;

    if (statements != null)
    {
      Enumeration elements = statements.elements();

      while (elements.hasMoreElements())
      {
        if (((SeStreamCore) elements.nextElement()).equals(stream))
        {
          found = true;
          break;
        }
      }
    }

    return found;
  }


  /** 
  * For internal use only.
  **/
  int getInitialCapacity()
  {
    return initialCapacity;
  }


  /** 
  * For internal use only.
  **/
  String getPassword()
  {
    return password;
  }


  /** 
  * For internal use only.
  **/
  SeRequest getProtocol()
  {
    return protocol;
  }


  SeRequest getRequest()
  {
    return getProtocol();
  }


  void beginRequest()
          throws SeException
  {
    lock();
  }


  void endRequest()
          throws SeException
  {
    unlock();
  }


  /**
   * The flags that say which parts of a qualified name are used.
   */
  int getFlags()
          throws SeException
  {
    loadDbmsInfo(new SeDBMSInfo());
    return dbmsFlags;
  }


  /**
   * The stream pool size of the server's stream specification.
   */
  int getMaxStreams()
          throws SeException
  {
    return getServerSpec().getStreamPoolSize();
  }


  int getMaxBlobSize()
          throws SeException
  {
    return getServerSpec().getMaxSizePerBlob();
  }


  private SeStreamSpec getServerSpec()
          throws SeException
  {
    if (serverSpec == null)
    {
      serverSpec = readStreamSpec();
    }
    return serverSpec;
  }


  /**
   * Shape attribute names are never qualified by the spatial column here.
   */
  boolean usesQualifiedShapeAttributeNames()
  {
    return false;
  }


  /**
   * One empty name per shape attribute: SeLayer asks the server for each name.
   */
  String[] getShapeAttributeNames()
  {
    String[] names = new String[14];
    Arrays.fill(names, "");
    return names;
  }


  int countActiveStatements()
  {
    int activeCount = 0;
    
    if (statements != null)
    {
      Enumeration elements = statements.elements();
    
      while (elements.hasMoreElements())
      {
        SeStreamCore stream = (SeStreamCore)elements.nextElement();
    
        // Lifecycle 0 and 1 count as active. Streams in lifecycle 2, which setStreamSpec assigns,
        // are not counted.
        if (stream.getLifecycle() == 0 ||
            stream.getLifecycle() == 1)
        {
          activeCount++;
          
          if(SeException.exFlag != 0)
          {
            break;
          }                
        }
      }
    }
    
    return activeCount;
  }


  /** 
  * For internal use only.
  **/
  synchronized void lock()
          throws SeException
  {
    if (!connected)
    {
      throwError(-92, "", -100);
    }

    // lock() and unlock() are synchronized on this connection, so wait() and notify() use its
    // monitor, and wait() releases that monitor while it blocks.
    switch (concurrencyPolicy)
    {
      case SE_LOCK_POLICY:
      {
        try
        {
          // Blocks while another thread holds the connection. unlock() wakes one waiter with
          // notify(), and that waiter loops to test inUse again.
          while (inUse)
          {
            wait();
            if(SeException.exFlag != 0)
            {
              break;
            }
          }
        }
        catch (InterruptedException e)
        {
          throw new SeException(this, -1, e.getMessage());
        }
      }// fall-through
      
      // The lock policy falls through to here once the connection is free, so both policies share
      // this claim step. It marks the connection in use and records the owner thread that unlock()
      // must match.
      case SE_TRYLOCK_POLICY:
      {
        if (inUse)
        {
          throw new SeException(locale, -111, "");
        }
        
        inUse = true;
        lockThread = Thread.currentThread();
        
        return;
      }
      case SE_ONE_THREAD_POLICY:
      {
        // Under the one-thread policy nothing is claimed. Only the thread recorded by
        // setConcurrency may pass; any other thread gets -110 and the connection state is left
        // alone.
        if (lockThread != Thread.currentThread())
        {
          throw new SeException(locale, -110, "");
        }
      }
      default:
      {
        return;
      }
    } // end switch
  }


  /** 
  * For internal use only.
  **/
  synchronized void unlock()
          throws SeException
  {        
    // Only the owner thread releases the lock. A call from any other thread does nothing, except
    // under the unprotected policy. throwError calls unlock() before it throws, so this check
    // decides whether a failing call frees the connection.
    if((concurrencyPolicy == SE_UNPROTECTED_POLICY) ||
       (Thread.currentThread() == lockThread))
    {
      switch (concurrencyPolicy)
      {
        case SE_TRYLOCK_POLICY:
        {
          inUse = false;
          lockThread = null;
          break;
        }
        case SE_LOCK_POLICY:
        {
          inUse = false;
          notify();
          lockThread = null;
          break;
        }
        default:
        {
          // the one-thread policy keeps its owner thread
          break;
        }
      } 
    }
  }


  /** 
  * For internal use only.
  **/
  void setDescAvailable(boolean descAvailable)
  {
    this.descAvailable = descAvailable;
  }


  /** 
  * For internal use only.
  **/
  boolean isDescAvailable()
  {
    return descAvailable;
  }


  /** 
  * For internal use only.
  **/
  SeStreamCore acquireIdleStatement()
  {
    if (statements != null)
    {
      Enumeration elements = statements.elements();
      
      while (elements.hasMoreElements())
      {
        SeStreamCore stream = (SeStreamCore)elements.nextElement();

        // Hands out the first statement in lifecycle 0 and moves it to 1, so it is not handed out
        // twice. Returns null when no statement is idle.
        if (stream.getLifecycle() == 0)
        {
          stream.setLifecycle(1);
          return stream;
        }
      }
    }
    return null;
  }


  /** 
  * For internal use only.
  **/
  void setRelease(SeRelease release)
  {
      this.release = release;
  }


  /** 
  * For internal use only.
  **/
  void setProtocolLevel(int protocolLevel)
  {
      this.protocolLevel = protocolLevel;
  }


  /** 
  * For internal use only.
  **/
  void setInitialCapacity(int initialCapacity)
  {
      // Writes the static field, so the value applies to every connection in the process.
      SeConnection.initialCapacity = initialCapacity;
  }


  /** 
  * For internal use only.
  **/
  int getProtocolLevel()
  {
    return protocolLevel;
  }


  /** 
  * Loads the name width and padding. When descAvailable is set they are
  * derived from the DBMS type, which is guessed from the release
  * description if not known yet; otherwise they are asked from the server.
  **/
  private void loadDbmsPadding()
          throws SeException
  {
    int response = 0;

    try
    {
      // descAvailable is only set by the handshake retry. On such a connection the width and
      // padding are worked out here, and no GET_NAME_PADDING request is sent.
      if(descAvailable)
      {
        if(dbmsType == -1)
        {
          // The tests run in this order because the descriptions overlap. "INFORMIX/UDO" must be
          // tested before "INFORMIX", and the extended DB2 forms before plain "DB2". A description
          // that matches nothing leaves dbmsType at -1.
          String upper = release.getDesc().toUpperCase();
          if (upper.indexOf("ORACLE") != -1)
          {
            dbmsType = 1;
          }
          else if (upper.indexOf("INFORMIX/UDO") != -1)
          {
            dbmsType = 7;
          }
          else if (upper.indexOf("INFORMIX") != -1)
          {
            dbmsType = 2;
          }
          else if (upper.indexOf("SYBASE") != -1)
          {
            dbmsType = 3;
          }
          else if ((upper.indexOf("SQL SERVER") != -1) ||
                   (upper.indexOf("SQLSERVER") != -1)) 
          {
            dbmsType = 5;
          }
          else if ((upper.indexOf("DB2/6000 EXTENDED") != -1) ||
                   (upper.indexOf("DB2/NT EXTENDED") != -1) ||
                   (upper.indexOf("DB2/EXTENDED") != -1))
          {
            dbmsType = 8;
          }
          else if (upper.indexOf("INGRES") != -1)
          {
            dbmsType = -1;
          }
          else if (upper.indexOf("DB2") != -1)
          {
            if (upper.indexOf("EXTENDED") != -1)
            {
              dbmsType = 8;
            }
            else
            {
              dbmsType = 4;
            }
          }
          else if (upper.indexOf("ARCINFO") != -1)
          {
            dbmsType = 6;
          }
          else
          {
            dbmsType = -1;
          }
        }

        // Width and padding per DBMS type. An unknown type gives width 0, which getNameWidth
        // treats as not loaded, so the next call runs this again.
        switch (dbmsType)
        {
        case 1:
        {
          nameWidth = 53;
          padding = new String (" ..");
          break;
        }
        case 2:
        case 7:
        {
          nameWidth = 63;
          padding = new String (":..");
          break;
        }
        case 3:
        {
          nameWidth = 63;
          padding = new String ("...");
          break;
        }
        case 4:
        case 8:
        {
          nameWidth = 63;
          padding = new String (" ..");
          break;
        }
        case 5:
        {
          nameWidth = 63;
          padding = new String ("...");
          break;
        }
        case 6:
        case 9:
        {
          nameWidth = 33;
          padding = new String ("  .");
          break;
        }
        case 10:
        {
          nameWidth = 33;
          padding = new String ("  .");
          break;
        }
        default:
        {
          nameWidth = 0;
          padding = new String ("   ");
          break;
        }
        }
        return;
      }

      protocol.sendCommand(protocol.GET_NAME_PADDING);
      response = protocol.readStatus();
      nameWidth = protocol.readInt();
      padding = protocol.readString();

      if (response != 0)
      {
        throw new SeException(this, response, "");
      }
    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
  }


  /** 
  * For internal use only.
  **/
  String getPadding()
          throws SeException
  {
      if (padding == null)
      {
        loadDbmsPadding();
      }

      return new String (padding);
  }


  /** 
  * For internal use only.
  **/
  int getNameWidth()
          throws SeException
  {
      // A width of 0 means not loaded yet.
      if (nameWidth == 0)
      {
        loadDbmsPadding();
      }

      return nameWidth;
  }


  /** 
  * For internal use only.
  **/
  boolean isOptionEnabled()
          throws SeException
  {
    if (!optionsLoaded)
    {
      loadOptions();
    }

    return optionEnabled;
  }


  /** 
  * For internal use only.
  **/
  String[] getOptionNames()
          throws SeException
  {
    if (!optionsLoaded)
    {
      loadOptions();
    }

    return optionNames;
  }


  private void loadOptions()
          throws SeException
  {
    int i;

    try
    {
      lock();
      protocol.sendCommand(protocol.GET_OPTIONS);
      // the status is read but not checked
      protocol.readStatus();

      optionEnabled = (protocol.readInt() != 0);

      // When the flag is set, no name list is read.
      if (optionEnabled)
      {
        unlock();
        return;
      }

      int listSize = protocol.readInt();
      optionNames = new String [listSize];

      for (i = 0; i < listSize; i++)
      {
        optionNames[i] = protocol.readString();
        if(SeException.exFlag != 0)
        {
          break;
        }
      }
      unlock();

    }
    catch(IOException e)
    {
      throwError(-10, e.getMessage(), -100);
    }
  }


/**
 * Opens the socket to the server and performs the handshake.
 *
 * @exception SeException when the host is unknown, the port cannot be
 *  reached, or the handshake fails
 *
 * @see SeConnection
 * 
 */  
  private void connect()
          throws SeException 
  {
    SeSession session = null;
    HandshakeResponse info = null;
  	
    try 
    {
      socket = new Socket(server, instance);
      session = new SeSession(socket);
    } 
    catch (UnknownHostException e) 
    {
      throw new SeException(locale, -100,
              "Unknown Host - " + e.getMessage());
    } 
    catch (IOException e) 
    {
      throw new SeException(locale, -121, e.getMessage());
    }

    // On a -88 handshake error, reconnect and retry with descAvailable set.
    setDescAvailable(false);
    // The first handshake runs with descAvailable false. If the server rejects it with -88, the
    // handshake is repeated with descAvailable true; any other handshake error is passed on
    // unchanged. The flag changes later behaviour: SeRequest is built with it, the initial
    // capacity is not read, freeAllLocks reads no status, and the name padding is worked out
    // locally.
    try 
    {
      session.sendHandshake(this);
    }
    catch (IOException e) 
    {
      throw new SeException(locale, -10, e.getMessage());
    } 
    catch (SeException e) 
    {
      if (e.getSeError().getSdeError() != -88) 
      {	
        throw e;
      }

      // The rejected session and socket are closed, and the handshake starts over on a new socket
      // to the same server and instance.
      try 
      {    		
        if (session != null)
        {
          session.close();
        }
        socket.close();
        socket = new Socket(server, instance);
        session = new SeSession(socket); 
        setDescAvailable(true);
        session.sendHandshake(this);
      } 
      catch (Exception e1) 
      {
        System.out.println("connection error Occurred " + e1);
        
        // If the retry fails too, both are closed and the failure is reported as -10.
        try 
        {
          if (session != null)
          {
            session.close();
          }
          socket.close();
        } 
        catch (IOException e2) 
        {
          System.out.println("\n\nSocket close failed\n\n");
        }
        
        throw new SeException(this, -10, e1.getMessage());    		
      }
    }

    try 
    {
      info = session.readHandshakeResponse(this);
    } 
    catch (IOException e) 
    {
      throw new SeException(this, -10, e.getMessage());
    }    
    
    if (info.isSuccessful()) 
    {
      // successful
      sessionId = info.getSessionId();

      // Connection type 3 means the server named another port. The handshake socket is closed and
      // a new one is opened to the same host at info.getPort(), and all later requests use that
      // socket.
      if (info.getConnectionType() == 3)
      {
        // reconnect to the port given in the handshake response
        try 
        { 
          socket.close();
            
          InetAddress serverAddress = InetAddress.getByName(server); 
          socket = new Socket(serverAddress, info.getPort());
        } 
        catch (Exception e) 
        {
          throw new SeException(locale, -10,
          e.getMessage());
        } 
      }    
            
      try 
      {
        protocol = new SeRequest(isDescAvailable(), socket);
        SeRelease release = new SeRelease();
        protocol.readObject(release);
        protocol.setRelease(release.getRelease());
        setRelease(release);  
              
        // The client level is only sent to release 81200 or later. For an older release, for
        // example 81100, the next value read is the protocol level.
        if (release.getRelease() >= 81200) 
        {
          protocol.sendCommand(protocol.SET_CLIENT_LEVEL);
          protocol.writeInt(89002);
        }
      
        int level = protocol.readInt();
        setProtocolLevel(level);
        protocol.setProtocolLevel(level);
              
        int initialCapacity = 0;
      
        // The reply carries the initial statement capacity only after a normal handshake. After
        // the -88 retry the capacity stays 0.
        if (isDescAvailable() == false) 
        {
          initialCapacity = protocol.readInt();
        }
      
        setInitialCapacity(initialCapacity);
        // These are set last, so lock() keeps failing with -92 until the release, protocol level
        // and capacity have all been read. Every new connection starts with the unprotected
        // policy.
        connected = true;
        concurrencyPolicy = SE_UNPROTECTED_POLICY;
      } 
      catch (IOException e) 
      {
        throw new SeException(locale, -10,
        e.getMessage());
      } 
    } 
    else
    {
      SeError err = info.getError();
      // A failed handshake carries its own error code, which is thrown as it is.
      throw new SeException(locale, err.getSdeError(), "");
    }
  }


  /**
   * Fetches the row of the named file from the gcd rules table.
   * @throws SeException -362 when the file is not found.
   */
  private SeRow fetchGcdruleRow(String fileName)
          throws SeException
  {
    // Selects the DATA column of the GCDRULES row whose STYLE is the file's base name and whose
    // TYPE is its extension. No such row gives -362.
    String whereClause = buildGcdruleWhere(fileName);
    String adminTabName = getGcdruleTableName();
    final SeSqlConstruct constructor = new SeSqlConstruct(adminTabName,
            whereClause);
    final String[] queryColumns = { DATA_COLUMN };
    
    SeQuery query = new SeQuery(this, queryColumns, constructor);
    query.prepareQuery();
    query.execute();
    SeRow row = query.fetch();
    
    if (row == null) 
    {
      throw new SeException(locale, -362, "");
    }
    
    return row;
  }


  private static String getFileBaseName(String fileName)
  {
    String separator = File.separatorChar + "";
    // Only File.separatorChar counts as a separator, and the name is cut at the last dot. With '/'
    // as separator, "rules/default.gcd" gives "default" and "archive.tar.gz" gives "archive.tar".
    int lastIndex = fileName.lastIndexOf(separator.charAt(0));
    
    if (lastIndex >= 0) 
    {
      fileName = fileName.substring(lastIndex + 1, fileName.length());
    }
    
    lastIndex = fileName.lastIndexOf('.');
    
    if (lastIndex >= 0) 
    {
      fileName = fileName.substring(0, lastIndex);
    }
    
    return fileName;
  }


  private static String getFileExtension(String fileName)
  {
    // Returns everything after the last dot, or "" when there is no dot. "archive.tar.gz" gives
    // "gz", and "README" gives "".
    int lastIndex = fileName.lastIndexOf('.');
    
    if (lastIndex < 0) 
    {
      return "";
    }
    
    return fileName.substring(lastIndex + 1, fileName.length());
  }


  private String getGcdruleTableName()
          throws SeException
  {
    // The table name is qualified with the admin database and the DBA name, and getting either one
    // may send a request to the server.
    String dbName = getAdminDatabaseName();
    String dbaName = getSdeDbaName();
    String adminTabName = new SeTable(this, dbName, dbaName, GCD_RULES_TABLE)
    .getQualifiedName();
    return adminTabName;
  }


  private String buildGcdruleWhere(String fileName)
  {
    // quotes are doubled so that the names stay SQL string literals
    String style = getFileBaseName(fileName).replace("'", "''");
    // For example, "a'b.gcd" gives STYLE = 'a''b' AND TYPE = 'gcd'.
    String type = getFileExtension(fileName).replace("'", "''");
    return new StringBuffer().append(STYLE_COLUMN).append(" = '").append(
            style).append("'").append(" AND ").append(TYPE_COLUMN).append(
            " = '").append(type).append("'").toString();
  }


  /**
   * Writes a gcd rules file stored in the gcdrules table to a local file.
   *
   * @param fileName the name of the gcd rules file
   * @param directoryName the directory the file is written to
   * @param replaceFlag whether an existing file may be overwritten
   * @exception SeException -269 for an empty name, -360 if the file exists
   *              and may not be replaced, -79 for an I/O error
   **/
  public void exportGcdruleFile(String fileName, String directoryName,
          boolean replaceFlag)
          throws SeException
  {
    if (fileName == null || fileName.length() == 0)
    {
      throw new SeException(locale, -269, "");
    }

    File newFile = new File(directoryName, fileName);
    
    // The file is written when none exists, or when a regular file exists and replaceFlag is set.
    // An existing directory of that name, or an existing file without replaceFlag, gives -360.
    if (!newFile.exists() || newFile.isFile() && replaceFlag) 
    {
      try 
      {
        SeRow row = fetchGcdruleRow(fileName);
        // open the user's file stream
        FileOutputStream fileOutput = new FileOutputStream(newFile);
        // The row is fetched before the output file is created, so a missing entry (-362) leaves
        // no empty file behind.
        ByteArrayInputStream gcdruleBlob = row.getBlob(0);
        
        // copy the blob to the file byte by byte
        int byteRead = 0;
        while ((byteRead = gcdruleBlob.read ()) >= 0) 
        {
          fileOutput.write (byteRead);
          if(SeException.exFlag != 0)
          {
            break;
          }
        }
        
        fileOutput.close();
      } 
      catch (IOException e) 
      {
        throw new SeException(locale, -79, "");
      }
    } 
    else 
    {
      throw new SeException(locale, -360, "");
    }
  }


  /**
   * Stores a local gcd rules file as a blob in the gcdrules table.
   * 
   * @param fileName the path of the gcd rules file
   * @param replaceFlag whether an existing entry is replaced
   * 
   * @throws SeException -269 for an empty name, -363 if the entry exists and
   *              may not be replaced, -361 for an I/O error
   *
   **/
	public void importGcdruleFile(String fileName,
            boolean replaceFlag) 
          throws SeException 
  {    
    if (fileName == null || fileName.length() == 0) 
    {
      throw new SeException(locale, -269, "");
    }
    
    try 
    {
      // open the user's gcd rules file for inserting it into a blob
      File gcdruleFile = new File(fileName);
      // The local file is opened first, so an unreadable path gives -361 before the table is
      // queried.
      FileInputStream fileInput = new FileInputStream(gcdruleFile);
      boolean exists = true;
      
      // does gcdrule file exist in the gcdrules table?
      try
      {
        // Any SeException from the lookup, not only -362, counts as "not stored yet".
        fetchGcdruleRow(fileName);
      }
      catch (SeException se) 
      {
        exists = false;
      }
      
      // replace existing file or throw an SeException.
      if (exists) 
      {
        if (replaceFlag) 
        {
          // deleteGcdruleFile commits, so the old row is gone even if the insert below fails.
          deleteGcdruleFile(fileName);
        } 
        else 
        {
          throw new SeException(locale, -363, "");
        }
      }
      
      // get the name and extension of the gcdrules file
      String style = getFileBaseName(fileName);
      // Style and type go in as row values, so quotes are not doubled here as they are in the
      // where clause.
      String type = getFileExtension(fileName);
      String adminTabName = getGcdruleTableName();
      final String[] columnNames = { STYLE_COLUMN, TYPE_COLUMN, DATA_COLUMN };
      
      // setup insertion work for the gcdrules file
      SeInsert insert = new SeInsert(this);
      insert.intoTable(adminTabName, columnNames);
      byte[] bytes = new byte[fileInput.available()];
      // ByteArrayInputStream keeps a reference to the array, so the read below fills the bytes the
      // blob stream will deliver.
      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      fileInput.read(bytes);
      
      // fill the row and insert it into the database
      SeRow row = insert.getRowToSet();
      row.setString(0, style);
      row.setString(1, type);
      row.setBlob(2, bis);
      insert.execute();
      fileInput.close();
    } 
    catch (IOException e) 
    {
      throw new SeException(locale, -361, "");
    }
  }


  /**
   * Deletes a gcd rules file from the gcdrules table and commits.
   * 
   * @param fileName the name of the gcd rules file
   *
   * @exception SeException -269 for an empty name, -362 if the file is not
   *        found, or any other error of the delete
   *
   **/
  public void deleteGcdruleFile(String fileName)
          throws SeException
  {
    if (fileName == null || fileName.length() == 0)
    {
      throw new SeException(locale, -269, "");
    }

    try 
    {
      // get the table name and the where clause of the gcdrules file
      String adminTabName = getGcdruleTableName();
      String whereClause = buildGcdruleWhere( fileName );
      new SeDelete(this).fromTable( adminTabName, whereClause );
      // The delete is committed at once through commitTransaction, which also flushes pending
      // streams.
      commitTransaction();
    } 
    catch (SeException se) 
    {
      // if the row is not found throw a different SeException.
      if( se.getSeError().getSdeError() == -1002 )
      {
        // The server's -1002 for a missing row is reported as -362, the same code fetchGcdruleRow
        // uses.
        throw new SeException(locale, -362, "");
      }
      else
      {
        throw se;
      }
    }
  }


  // Loads a class by name, turning a missing class into an error.
  static Class loadClass(String className)
  {
    Class clazz;
    
    try
    {
      // Loads with this class's loader. A missing class becomes NoClassDefFoundError, an unchecked
      // error, so the list methods need no extra catch.
      clazz = Class.forName (className);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
    
    return clazz;
  }


  // classes loaded on demand by the list methods

    static Class registrationClass;
    /**
     * Static fields shared by all connections, filled on first use by the list methods.
     */
    static Class versionClass;
    static Class stateClass;
    static Class spatialReferenceClass;
    static Class locatorClass;
    static Class logClass;
    static Class metaDataClass;
}
