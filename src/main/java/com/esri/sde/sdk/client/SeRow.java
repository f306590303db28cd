/*
 * Holds one row of a stream and moves it to and from a request, with column definitions,
 * per-column indicators, values, spatial masks, per-column shape masks and a LOB byte buffer as
 * shared state. readRow fills indicators, spatial masks and then the values list in column order.
 * writeRow writes them back in that same order, and getRowSize estimates how many bytes that write
 * takes. The public setters pass each value and a type code to the stream core instead of storing
 * it here. LOB getters ask the core to refresh a column, while readBlob and growBlob collect the
 * bytes into blobBuffer; every error goes through throwError.
 */
package com.esri.sde.sdk.client;

import com.esri.sde.sdk.geom.GeometryFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Holds one row of a stream: column definitions, one indicator per column (SE_IS_NULL_VALUE,
 * SE_IS_NOT_NULL_VALUE, SE_IS_REPEATED_FEATURE, SE_IS_ALREADY_FETCHED), column values, spatial
 * masks and a buffer for LOB data. Values are added by column index, so the list has to be filled
 * from column 0 upward after reset or clearValues.
 */
public class SeRow
{
  // Indicator values
  public static final int SE_IS_REPEATED_FEATURE = 3;
  public static final int SE_IS_ALREADY_FETCHED = 4;

  public static final int SE_IS_NULL_VALUE = 1;
  public static final int SE_IS_NOT_NULL_VALUE = 2;
  /**
   * Size of each fresh segment array that readBlob allocates; readFlaggedBytes fills one such
   * array per loop pass.
   */
  public static final int BLOB_SEG_SIZE = 60000;

  /**
   * Stream core used for setters, LOB refreshes, raster lookups, stream state checks and the
   * connection that throwError unlocks.
   */
  private SeStreamCore handle;

  private SeColumnDefinition columnDefs[];

  private short numColumns;

  /**
   * Rebuilt by clearValues with every entry set to SE_IS_NULL_VALUE, then overwritten by readRow
   * from the request.
   */
  private short indicators[]; //[numColumns]
  private Vector columnVector;
  /**
   * Indexed by column; the add methods insert at idx, so after clearValues they must be called for
   * columns 0, 1, 2 … in order to keep each value at its column's index.
   */
  private ArrayList values;

  private short spatialMaskCount;

  private int spatialMasks[]; //[spatialMaskCount]

  /**
   * Per-column mask bits set through setShapeTypes; bit 0x00200000 is tested by setShape and
   * readRow, and bit 0x400000 by readRow.
   */
  private int masks[];

  private byte[] blobBuffer;
  /**
   * Position in blobBuffer where readBlob copies its next segment; growBlob moves it to the old
   * end of the buffer.
   */
  private int blobOffset;
  /**
   * -1 means none; setColumnDefs sets it to the last column with type code 9, and getRasterColumn
   * returns it.
   */
  private int rowIdIndex = -1;
  /**
   * Last shape stored through addShape, which addCurrentShape adds again as the same object.
   */
  private SeShape lastShape;

  SeRow(SeStreamCore core)
  {
    blobOffset = 0;
    handle = core;
  }

  public short getNumColumns()
  {
    return numColumns;
  }

  public SeColumnDefinition[]
    getColumns()
  {
    return columnDefs;
  }

  /**
   * Returns a clone, so a caller cannot change the stored definition; readRow calls this once per
   * column, so each read clones every definition. A failed clone raises error -56.
   */
  public SeColumnDefinition getColumnDef(int idx)
    throws SeException
  {
    SeColumnDefinition temp = null;
    try
    {
      temp = (SeColumnDefinition) columnDefs[idx].clone();
    }
    catch (CloneNotSupportedException ex)
    {
      throwError(handle, -56, "", -100);
    }
    return temp;
  }

  /**
   * An empty array returns early and keeps the earlier definitions and rowIdIndex. Otherwise each
   * definition is cloned, and the count is cast to short, so more than 32767 columns would wrap.
   */
  public void setColumnDefs(SeColumnDefinition column[])
    throws SeException
  {
    if(column.length == 0)
      return;

    numColumns = (short)column.length;

    columnDefs = new SeColumnDefinition[numColumns];

    rowIdIndex = -1;
    for(int i = 0; i < numColumns; i++)
    {
      SeColumnDefinition temp = column[i];
      try
      {
        columnDefs[i] = (SeColumnDefinition)temp.clone();
        if (columnDefs[i].getType() == 9)
          rowIdIndex = i;
      }
      catch (CloneNotSupportedException ex)
      {
        throwError(handle, -56, "", -100);
      }
    }
  }

  /**
   * Same as the array overload; a null or empty Vector leaves the current definitions as they are,
   * and a clone failure stops the loop at that column with error -56.
   */
  public void setColumnDefs(Vector columns)
    throws SeException
  {
    if(columns == null || columns.size() == 0)
      return;

    numColumns = (short)columns.size();
    columnDefs = new SeColumnDefinition[numColumns];

    rowIdIndex = -1;

    try
    {
      for(int i = 0; i < numColumns; i++)
      {
        SeColumnDefinition column = (SeColumnDefinition)columns.elementAt(i);
        columnDefs[i] = (SeColumnDefinition)column.clone();

        if (columnDefs[i].getType() == 9)
          rowIdIndex = i;
      }
    }
    catch (CloneNotSupportedException ex)
    {
      throwError(handle, -56, "", -100);
    }
  }

  public boolean hasColumns()
  {
    if(numColumns > 0)
      return true;

    return false;
  }

  //return a constant access flags describing the contents of this column index.
  public int getIndicator(int column)
  {
    // Throws NullPointerException until clearValues or readRow has created the array.
    return indicators[column];
  }

  /**
   * Getters of this kind cast the stored object; a value of another type gives ClassCastException,
   * and an index past the values added so far gives IndexOutOfBoundsException.
   */
  public Short getShort(int idx) {
    Short temp = (Short)values.get(idx);
    return temp;
  }

  public void setShort(int idx, Short value)
  throws SeException
  {
    // Type code 1 matches the case readRow and writeRow use for this value.
    setValue(idx, 1, value);
  }

  public Integer getInteger(int idx) {
    Integer temp = (Integer)values.get(idx);
    return temp;
  }

  public Long getLong(int idx)
  {
    return (Long)values.get(idx);
  }

   public void setInteger(int idx, Integer value)
  throws SeException
  {
      setValue(idx, 2, value);
  }

    public void setLong(int idx, Long value)
  throws SeException
  {
    setValue(idx, 11, value);
  }

   public Float getFloat(int idx) {
    Float temp = (Float)values.get(idx);
    return temp;
  }

  public void setFloat(int idx, Float value)
  throws SeException
  {
    setValue(idx, 3, value);
  }

  public Date getDate(int idx)
  {
    // Sets GMT on the stored Calendar itself, so a later getTime call returns that object with its
    // zone changed; the instant it holds is unchanged.
    Calendar c = (Calendar)values.get(idx);
    if(c == null)
    {
      return null;
    }
    c.setTimeZone(TimeZone.getTimeZone("GMT"));
    return c.getTime();
  }

   public Calendar getTime(int idx)
    {
    return (Calendar) values.get(idx);
  }

  public void setDate(int idx, Date dateTime) throws SeException {

    if(dateTime == null)
    {
      setValue(idx, 7, null);
      return;
    }

    // Wraps the Date in a GMT Calendar so that writeRow, which converts the Calendar into an
    // SeDate, sees a fixed zone; a null Date is passed on as null with type 7.
    Calendar c = Calendar.getInstance();
    c.setTimeZone(TimeZone.getTimeZone("GMT"));
    c.setTime(dateTime);

    setValue(idx, 7, c);
  }

  public void setTime(int idx, Calendar dateTime) throws SeException
  {
    // The Calendar is passed on unchanged, zone included, unlike setDate, which forces GMT.
    setValue(idx, 7, dateTime);
  }

  public Double getDouble(int idx)
  {
    Double temp = (Double)values.get(idx);
    return temp;
  }

  public void setDouble(int idx, Double value)
  throws SeException
 {
   setValue(idx, 4, value);
 }

  public String getString(int idx)
  {
    String temp = (String)values.get(idx);
    return temp;
  }

  public void setString(int idx, String value)
  throws SeException
  {
    setValue(idx, 5, value);
  }

  public String getNString(int idx)
  {
    String temp = (String)values.get(idx);
    return temp;
  }

  public void setNString(int idx, String value)
          throws SeException
  {
    setValue(idx, 14, value);
  }

  public SeShape getShape(int index)
    throws SeException
  {
    // A null value raises -1004. The clone is decoded, not the stored object, and any failure to
    // clone or decode raises -134.
    SeShape s = null;
    try
    {
      Object rawObj = values.get(index);
      if(rawObj == null)
        throwError(handle, -1004, "", -100);

      s = (SeShape)((SeShape)rawObj).clone();
    }
    catch(CloneNotSupportedException e)
    {
      throwError(handle, -134, "", -100);
    }

    try
    {
      s.decode(false);
    }
    catch(Exception e)
    {
      throwError(handle, -134, "", -100);
    }

    return s;
  }

  public Object getGeometry(GeometryFactory aGeometryFactory, int index)
          throws SeException
  {
    // Decodes the stored shape itself, not a clone; an IOException from decode becomes error -10
    // carrying its message.
    SeShape shape = (SeShape)values.get(index);
    ArrayList buffer = null;
    SDEPoint[] coords;
    int[] partStartOffsets;
    int[] subPartStartOffsets;
    int shapeType;
    int numParts;
    int numCoordinates;

    try {
      shape.decode(true);
    }
    catch (java.io.IOException e) {
      throwError(handle, -10, e.getMessage(), -100);
    }

    // Element 0 is the coordinate array, element 1 holds each part's first index into the subpart
    // array, and element 2 holds each subpart's first index into the coordinates.
    buffer = shape.getAllPoints(0, true);
    coords = (SDEPoint[])buffer.get(0);
    partStartOffsets = (int[])buffer.get(1);
    subPartStartOffsets = (int[])buffer.get(2);
    shapeType = shape.getType();
    numParts = partStartOffsets.length;
    numCoordinates = coords.length;

    // The factory sees init, envelope and partOffsets first, then one newPart per part, one
    // newSubPart per subpart and one newPoint per coordinate, nested in that order.
    aGeometryFactory.init(shapeType, numParts, numCoordinates);
    aGeometryFactory.envelope(shape.getExtent().getMinX(),
                              shape.getExtent().getMinY(),
                              shape.getExtent().getMaxX(),
                              shape.getExtent().getMaxY());
    aGeometryFactory.partOffsets(partStartOffsets);

    int ai_parts, ai_coords, ai_element = 0, ai_subparts = 0;

    for (ai_parts = 0; ai_parts < numParts; ai_parts++) {
      
        int numSubparts;
        
       // The last part runs to the end of the subpart array. For example, with partStartOffsets
       // {0,2} and three subparts, part 0 has 2 subparts and part 1 has 3 - 2 = 1.
       if (ai_parts == numParts - 1) 
       {
           numSubparts =  subPartStartOffsets.length - partStartOffsets[ai_parts];
      }
     else
     {
          numSubparts = partStartOffsets[ai_parts + 1] - partStartOffsets[ai_parts];
     }
      
      aGeometryFactory.newPart(numSubparts);

      for (int ai_subpart = 0; ai_subpart < numSubparts; ai_subpart++) 
      {
        
        int numSubPartCoords;

        // The last subpart runs to the end of the coordinates. For example, with
        // subPartStartOffsets {0,4,9} and 12 coordinates, the subparts hold 4, 5 and 3 points.
        if (ai_subparts == subPartStartOffsets.length - 1) 
        {
          
          numSubPartCoords = numCoordinates - subPartStartOffsets[ai_subparts];
        }
        else
        {
          numSubPartCoords = subPartStartOffsets[ai_subparts + 1] - subPartStartOffsets[ai_subparts];
        }

        aGeometryFactory.newSubPart(numSubPartCoords);

        for (ai_coords = 0; ai_coords < numSubPartCoords; ai_coords++, ai_element++) {
          
          // The four-argument newPoint takes x, y, m, z; a 3D point without a measure passes NaN
          // in the m slot.
          if (coords[ai_element].is3D() && coords[ai_element].isMeasured()) {
            aGeometryFactory.newPoint(coords[ai_element].getX(),
                    coords[ai_element].getY(),
                    coords[ai_element].getM(),
                    coords[ai_element].getZ());
          } 
          else if (coords[ai_element].is3D()) 
          {
              aGeometryFactory.newPoint(coords[ai_element].getX(),
                      coords[ai_element].getY(),
                      Double.NaN,
                      coords[ai_element].getZ());
          } 
          else if (coords[ai_element].isMeasured()) 
          {
            aGeometryFactory.newPoint(coords[ai_element].getX(),
                    coords[ai_element].getY(),
                    coords[ai_element].getM());
          } 
          else             
          {
            aGeometryFactory.newPoint(coords[ai_element].getX(),
                    coords[ai_element].getY());
          }
        } // next ai_coords
                
        // ai_subparts and ai_element are never reset per part, because both offset arrays index
        // the whole shape.
        ai_subparts++;
      } // next ai_subparts
    } //next ai_parts

    return aGeometryFactory.getGeometry();
  }

  public void setShape(int idx, SeShape value)
  throws SeException
  {
    int mask = getMask(idx);
    // When mask bit 0x00200000 is set for the column and the shape has no annotation, ensureText
    // runs before the value is stored. allocate must have been called first.
    if ((mask & 0x00200000) > 0 && !value.hasAnno())
    {
      value.ensureText();
    }
    setValue(idx, 8, value);
  }

  public ByteArrayInputStream getBlob(int index)
    throws SeException
  {
    // Requires stream state 4 and a column of type code 6 (checkColumn). A column already marked
    // SE_IS_ALREADY_FETCHED raises -113, so each LOB column can be read only once per row.
    handle.beginCall();

    ByteArrayInputStream is = null;
    checkColumn(index, 6);
    //does the row contain a blob for this column?
    if(indicators[index] == SE_IS_ALREADY_FETCHED)
      throwError(handle, -113, "", -100);

    blobBuffer = null;  // a LOB read before in this row is not part of this one
    // Returns null when nothing refills blobBuffer during refreshRow.
    handle.refreshRow(index);

    if(blobBuffer != null)
      is = new ByteArrayInputStream(blobBuffer);

    handle.endCall();

    indicators[index] = SE_IS_ALREADY_FETCHED;
    return is;
  }

  public void setBlob(int idx, ByteArrayInputStream value)
  throws SeException
  {
    setValue(idx, 6, value);
  }

 public ByteArrayInputStream getClob(int index)
    throws SeException
  {
    // Same steps as getBlob, for a column of type code 13.
    handle.beginCall();

    ByteArrayInputStream is = null;
    checkColumn(index, 13);
    //does the row contain a clob for this column?
    if(indicators[index] == SE_IS_ALREADY_FETCHED)
      throwError(handle, -113, "", -100);

    blobBuffer = null;  // a LOB read before in this row is not part of this one
    handle.refreshRow(index);

    if(blobBuffer != null)
      is = new ByteArrayInputStream(blobBuffer);

    handle.endCall();

    indicators[index] = SE_IS_ALREADY_FETCHED;
    return is;
  }

  public void setClob(int idx, ByteArrayInputStream value)
    throws SeException
  {
    setValue(idx, 13, value);
  }

 public ByteArrayInputStream getNClob(int index)
    throws SeException
  {
    // Same steps as getBlob, for a column of type code 15.
    handle.beginCall();

    ByteArrayInputStream is = null;
    checkColumn(index, 15);
    //does the row contain a nclob for this column?
    if(indicators[index] == SE_IS_ALREADY_FETCHED)
      throwError(handle, -113, "", -100);

    blobBuffer = null;  // a LOB read before in this row is not part of this one
    handle.refreshRow(index);

    if(blobBuffer != null)
      is = new ByteArrayInputStream(blobBuffer);
    handle.endCall();

    indicators[index] = SE_IS_ALREADY_FETCHED;
    return is;
  }

  public void setNClob(int idx, ByteArrayInputStream value)
    throws SeException
  {
    setValue(idx, 15, value);
  }

  public Object getObject(int idx)
  throws SeException
  {
    // A shape is decoded in place and returned as the stored object itself, unlike getShape, which
    // decodes and returns a clone; decode failures raise -134.
    Object aObj = values.get(idx);
    if (aObj instanceof SeShape) {

      SeShape  aShape = (SeShape)aObj;

      try
      {
        aShape.decode(false);
      }
      catch(Exception e)
      {
        throwError(handle, -134, "", -100);
      }
      return aShape;
    }
    return aObj;
  }

  public void reset() {
    // Removing from the end avoids shifting the remaining entries. Indicators, definitions and
    // masks stay as they are, and values must not be null here.
    for(int idx = values.size()-1; idx >= 0; idx--)
      values.remove(idx);

    blobBuffer = null;
    blobOffset = 0;
  }

  void clearValues() throws SeException
  {
    // Every column starts as null, and the new list has capacity numColumns but size 0, so the add
    // methods must then run in column order.
    indicators = new short[numColumns];

    for(int ai = 0; ai < numColumns; ai++)
      indicators[ai] = SE_IS_NULL_VALUE;

    columnVector = new Vector(numColumns);
    values = new ArrayList(numColumns);
    blobBuffer = null;
    blobOffset = 0;
  }

  void growBlob(int incr)
  {
    // The first call allocates exactly incr bytes (none when incr is 0 or less) and writes from
    // offset 0.
    if(blobBuffer == null)
    {
      if(incr > 0)
        blobBuffer = new byte[incr];

      blobOffset = 0;
      return;
    }

    // Later calls keep the existing bytes and put blobOffset at their end; for example, 100 bytes
    // and then growBlob(50) give 150 bytes with blobOffset 100.
    int oldsize = blobBuffer.length;

    byte temp[] = new byte[oldsize];

    System.arraycopy(blobBuffer, 0, temp, 0, oldsize);

    blobBuffer = new byte[oldsize + incr];

    System.arraycopy(temp,0,blobBuffer, 0, oldsize);

    blobOffset = oldsize;
  }

  byte[] getBlobBuffer()
  {
    return blobBuffer;
  }

  void allocate(int numMasks)
  {
    // Must run before setShapeTypes or getMask, both of which index this array.
    masks = new int[numMasks];
  }

  void setShapeTypes(int maskID, int maskValue)
  {
    masks[maskID]=maskValue;
  }

  int getMask(int idx)
  {
    if(masks != null && (idx >= 0) && (idx > masks.length));

    return masks[idx];
  }

  /**
   * Unlike reset, this drops definitions as well as values. setColumnDefs and clearValues are
   * needed before the row is used again.
   */
  void discard()
  {
    indicators = null;
    columnVector = null;
    values = null;
    columnDefs = null;
    numColumns = 0;
    masks = null;
    spatialMasks = null;
  }

  void setValue(int idx, int type, Object rawData)
  throws SeException
  {
    // Passes the value to the stream core; the values list is not changed here.
    handle.setValue(idx, type, rawData);
  }

  void setValue(int idx, Object value)
  {
    // Inserts rather than replaces, so entries after idx shift up; readRow uses this for type code
    // 10.
    values.add(idx, value);
  }

  Object getValue(int idx)
  {
    return values.get(idx);
  }

  void addNull(int idx)
  {
    values.add(idx, null);
  }

  void addShort(int idx, Short val)
  {
    values.add(idx, val);
   }

  void addInteger(int idx, Integer val)
  {
    values.add(idx, val);
}

  void addLong(int idx, Long val)
  {
    values.add(idx, val);
  }

  void addFloat(int idx, Float val)
  {
    values.add(idx, val);
  }

  void addTime(int idx, Calendar val)
  {
    values.add(idx, val);
  }

  void addDouble(int idx, Double val)
  {
    values.add(idx, val);
  }

  void addString(int idx, String val)
  {
    values.add(idx, val);
  }

  void addBlob(int idx, ByteArrayInputStream val)
  {
    values.add(idx, val);
  }

  void addObject(int idx, SeBaseObject object)
  {
    values.add(idx, object);
  }

  void addCurrentShape(int idx)
  {
    // Stores the same SeShape instance as the last addShape call, or null if there was none since
    // construction.
    values.add(idx, lastShape);
  }

  void addShape(int idx, SeShape val)
  {
    values.add(idx, val);
    lastShape = val;
  }

  void setIndicator(int idx, int value)
  {
    indicators[idx] = (short)value;
  }

  void setSpatialMask(int index, int mask)
  {
    spatialMasks[index] = mask;
  }

  void setSpatialFilterCount(short numMasks)
  {
    spatialMaskCount = numMasks;
    // Allocates a new array, dropping any masks set earlier; readRow then reads exactly this many
    // masks.
    spatialMasks = new int[spatialMaskCount];
  }

  short getSpatialMaskCount()
  {
    return spatialMaskCount;
  }

  int getSpatialMask(int maskIndex)
  {
    // Returns 0 when setSpatialFilterCount has not been called.
    if(spatialMasks != null)
      return spatialMasks[maskIndex];
    else
      return 0;
  }

  public int[] getSpatialMasks()
  throws SeException
  {
    // Requires stream state 4 (-113), a stream type of 4, 5 or 1 (-128) and at least one mask
    // (-130); it returns a copy, so callers cannot change the row's masks.
    if(handle.getStreamState() != 4)
    {
      throwError(handle, -113, "", -100);
    }
    if(handle.getStreamType() != 4
            && handle.getStreamType() != 5
            && handle.getStreamType() != 1)
    {
      throwError(handle, -128, "", -100);
    }
    if(spatialMaskCount < 1)
    {
      throwError(handle, -130, "", -100);
    }

    return (int[])spatialMasks.clone();
  }

  int getRowSize() throws SeException
  {
    int estSize = 0;

    // account for indicators and spatial masks
    estSize = numColumns * 4 + spatialMaskCount * 4;

    // get the protocol of the connection to check its version (for bands)
    SeRequest req = handle.getConnection().getProtocol();
    int clientVer = req.getProtocolLevel();

    // for each column
    for(int i = 0; i < numColumns; i++)
    {
      // if there IS a value to write
      if((SeRow.SE_IS_NOT_NULL_VALUE) == indicators[i])
      {
        switch(columnDefs[i].getType())
        {
          // smallint, integer - 4 bytes always
          case 1:
          case 2:
            estSize += 4;
            break;

          // float - 4 bytes always
          case 3:
            estSize += 4;
            break;

          // date - always the same
          case 7:
            estSize += 36;
            break;

          // double - always 8 bytes
          case 4:
            estSize += 8;
            break;

          // string
          case 5:
            estSize += 4;
            // - get column value
            String val = (String)getValue(i);
            // For a null value, continue skips the length part; this ends the column like break
            // does.
            if (val != null)
              estSize += val.length() + 4 + 4;
            else
              continue;
            break;

          // blob, clob, nclob - no bytes counted here
          case 6:
          case 13:
          case 15:
            break;

          // bigint - always 8 bytes
          case 11:
            estSize += 8;
            break;

          // shape
          case 8:
            estSize += ((SeShape) getValue(i)).computeSize();
            break;

          // raster
        case 9 :
          // At protocol level 89001 or above, each band's own estimate is added plus 4; below that
          // level only 4 is counted.
          if(clientVer >= 89001)
          {
            SeRasterBand[] aBandArray;
            aBandArray = ((SeRasterAttr)getValue(i)).getBands();
            for(int j = 0; j < aBandArray.length; j++)
              //add up estimated sizes of each band
              estSize += aBandArray[j].estimateSize(req.getProtocolLevel());

            estSize += 4;
          }
          else
          {
            estSize += 4;
          }
          break;

          // xml
          case 10:
            estSize += 4;
            SeXmlDoc value = (SeXmlDoc)getValue(i);
            if (value == null)
              continue;
            estSize += value.getSize() + 4 + 4;
            break;

          // uuid
          case 12:
            estSize += 38;
            break;

          // nstring
          case 14:
            estSize += 4;
            // - get column value
            String nval = (String)getValue(i);
            // The length part counts (length + 1) * 2 + 8; for example, "ab" adds 4 + 6 + 8 = 18
            // bytes in all.
            if (nval == null)
              continue;
            else
            {
              estSize += (nval.length() + 1) * 2 + 4 + 4;
              break;
            }

          default:
            // Any type code not listed raises -107.
            throwError(handle, -107, "", -100);
        }
      }
    }
    return estSize;
  }

  void readRow(SeRequest req) throws SeException
  {
    // get client version from the protocol
    int clientVer = req.getProtocolLevel();
    try
    {
      // get the indicators array
      short[] inds = req.readShortArray();
      // Reads the indicators first, then getSpatialMaskCount ints, then one value for each column
      // whose indicator is not SE_IS_NULL_VALUE; writeRow writes in the same order.
      short numCols = getNumColumns();

      for (int i=0; i < numCols; i++)
        setIndicator(i, inds[i]);

      // get the spatialMasks array
      short numMasks = getSpatialMaskCount();

      for (int i = 0; i < numMasks; i++)
        setSpatialMask(i, req.readInt());

      // for each column
      for (int colIndex = 0; colIndex < numCols; colIndex++)
      {
        int sqlType = getColumnDef(colIndex).getType();

        // if there IS a value to read
        if((SeRow.SE_IS_NULL_VALUE) != getIndicator(colIndex))
        {
          switch(sqlType)
          {
            // smallint
            case 1:
              addShort(colIndex, new Short(req.readShort()));
            break;

            case 2:
              addInteger(colIndex, new Integer(req.readInt()));
            break;

            case 11:
              addLong(
                      colIndex,
                      new Long(req.readLong()));
            break;

            // float
            case 3:
              addFloat(colIndex, new Float(req.readFloat()));
            break;

            // date
            case 7: {
              // read into temp date
              SeDate val = new SeDate();
              req.readObject(val);
              //convert temp date to Calendar
              addTime(colIndex, val.toCalendar());
            }
            break;

            // double
            case 4:
              addDouble(colIndex, new Double(req.readDouble()));
            break;

            // string
            case 5:
              addString(colIndex, req.readString());
            break;

            // blob, clob, nclob - fetched separately
            case 6:
            case 13:
            case 15:
              addNull(colIndex);
            break;

            // shape
            case 8:
              // The annotation and CAD marks come from this column's mask bits and are set before
              // readShape reads the shape.
              SeShape shape = new SeShape(handle.getCoordRef2(colIndex));
 
              if ((getMask(colIndex)&0x200000) > 0)
              {
                shape.markAnnoSet();
              }
              if ((getMask(colIndex)&0x400000) > 0)
              {
                shape.markCadSet();
              }
              req.readShape(shape);
              addObject(colIndex, shape);
            break;

            // raster, returned as a SeRasterAttr object
            case 9:
              // At protocol level 89001 or above, a negative band count raises -107, and a count
              // of 0 leaves the attribute with no bands set; below that level nothing is read and
              // null is added.
              if(clientVer >= 89001)
              {
                 SeRasterAttr aSdeRA = new SeRasterAttr(true);
                 //get the bands from the columns
                 int aBandCount = req.readInt();
                 if(aBandCount < 0)
                 {
                   throwError(handle, -107, "", -100);
                 }

                 if(aBandCount > 0)
                 {
                   Vector aBandVector = req.readObjectVector(handle.getConnection(), SeRasterBand.class);
                   SeRasterBand[] aBands = new SeRasterBand[aBandVector.size()];
                   for(int i = 0; i < aBandVector.size(); i++)
                   {
                     aBands[i] = (SeRasterBand)aBandVector.elementAt(i);
                   }
                    aSdeRA.setBands(aBands);
                 }

                 addObject(colIndex, aSdeRA);
               }
               else
               {
                 // set to null
                 addNull(colIndex);
               }
               break;

            // xml, as RowBuffer reads it: its length, then its bytes
            case 10:
              // Keeps the raw length and bytes; getXml expands them later through readXml.
              SeXmlDoc xml = new SeXmlDoc();
              xml.length = req.readInt();
              xml.data = req.readBytes(xml.length);
              setValue(colIndex, xml);
            break;

            // uuid, in 38 bytes
            case 12:
              // The 38 bytes are turned into a String with the platform's default charset.
              addString(colIndex, new String(req.readBytes(38)));
            break;

            // nstring
            case 14:
              addString(
                      colIndex,
                      req.readUnicodeString());
            break;

            default:
              throwError(handle, -107, "", -100);
          }
        }
        else
        {
          // A null placeholder keeps the list index equal to the column index for the columns that
          // follow.
          addNull(colIndex);
        }
      }
    }
    catch(Exception e)
    {
      // Every exception inside the try becomes -107, including an SeException raised for one
      // column.
      throwError(handle, -107, "", -100);
    }
  }

  // Returns -3004 if the row holds a LOB value, otherwise 0
  int writeRow(SeRequest req) throws SeException
  {
    // Set when any non-null column has type code 6, 13 or 15; those columns write no bytes here,
    // and the method then returns -3004.
    int canOnlyUpdateRow = 0;
    // get the client version
    int clientVer = req.getProtocolLevel();
    try
    {
      // write the indicators
      req.writeShortArray(indicators);

      // spatial masks
      if(spatialMasks != null)
      {
        // Writes every mask in the array that setSpatialFilterCount sized, with no count in front.
        for(int i = 0; i < spatialMasks.length; i++)
        {
          req.writeInt(spatialMasks[i]);
        }
      }

      for(short colIndex = 0; colIndex < columnDefs.length; colIndex++)
      {
        if(indicators[colIndex] == SE_IS_NOT_NULL_VALUE)
        {
          int sqlType = columnDefs[colIndex].getType();
          switch(sqlType)
          {
            case 1:
                req.writeShort( ((Short)getValue(colIndex)).shortValue());
              break;

            case 2:
               req.writeInt( ((Integer)getValue(colIndex)).intValue());
            break;

            case 11:
               req.writeLong( ((Long)getValue(colIndex)).longValue());
            break;

            // float
            case 3:
              req.writeFloat(
                      ((Float)getValue(colIndex)).floatValue());
            break;

            // date
            case 7:
              final Calendar cal = (Calendar)getValue(colIndex);
              req.writeObject(new SeDate(cal));
            break;

            // double
            case 4:
              req.writeDouble(
                      ((Double)getValue(colIndex)).doubleValue());
            break;

            // nstring
            case 14:
              req.writeUnicodeString((String) getValue(colIndex));
            break;

            // string
            case 5:
              req.writeString((String) getValue(colIndex));
            break;


            // blob, clob, nclob
            case 6:
            case 13:
            case 15:
              canOnlyUpdateRow = 1;
              break;

            // xml
          case 10:
            req.writeXmlDoc((SeXmlDoc) getValue(colIndex));
            break;

            // shape
          case 8:
              req.writeShape((SeShape)getValue(colIndex));
            break;

            // raster
          case 9:
            // Below protocol level 89001 nothing is written for this column, which matches readRow
            // reading nothing for it at that level.
            if(clientVer >= 89001)
            {
              SeRasterBand[] aBands = ((SeRasterAttr)getValue(colIndex)).getBands();
              req.writeInt(aBands.length);

              if (aBands.length > 0)
              {
                req.writeObjectsNoCount(aBands);
              }
            }
            break;

            // uuid
            case 12:
              req.writeFixedString( (String) getValue(colIndex));
            break;

            default:
              throwError(handle, -107, "", -100);
          }
        }
      }
    }
    catch(Exception e)
    {
      // The partly built request is discarded before the error is raised.
      req.getChannel().discardRequest();
      throwError(handle, -107, "", -100);
    }
    if (canOnlyUpdateRow != 0)
      return -3004;
    return 0;
  }

  // checks if there are any registered row id type columns
  boolean hasRowIdColumn()
  {
    if(columnDefs == null || columnDefs.length == 0 )
      return false;

    for(int j = 0; j < columnDefs.length; j++)
    {
        // Checks getRowIdType equal to 1, not the type code 9 that setColumnDefs uses for
        // rowIdIndex.
        if(1 == columnDefs[j].getRowIdType())
          return true;
    }
    return false;
  }

  void  readBlob(SeRequest req)
          throws IOException{

    // Holds entries in pairs: even slots hold a segment array and odd slots hold the number of
    // bytes used in it.
    ArrayList temp = new ArrayList(5); //to hold Byte arrays and their corresponding lengths
    byte[] nextInput = null;
    boolean gotAllData = false;
    int totalLength = 0;
    int index = 0;
    while (!gotAllData) {
      nextInput = new byte[BLOB_SEG_SIZE];
      ArrayList result = req.readFlaggedBytes(nextInput);
      // Element 0 of the result tells whether this was the last segment; element 1 is the byte
      // count filled in nextInput.
      gotAllData = ((Boolean) result.get(0)).booleanValue();
      Integer nextLength = ((Integer) result.get(1));
      totalLength += nextLength.intValue();
      temp.add(index, nextInput);  //in below for loop, we skip i
      //by two to retrieve a byte array, index, byte array, etc
      index++;  //add to locate the spot where we'll put length or byte array
      temp.add(index, nextLength);
      index++;
    }

    //put the data into blobBuffer
    growBlob(totalLength); //creates the blobBuffer with a new size
    for (int i = 0; totalLength > 0 && i < temp.size(); i += 2)
    {
      System.arraycopy( temp.get(i), 0, blobBuffer, blobOffset, ((Integer)temp.get(i + 1)).intValue() );
      blobOffset += ((Integer)temp.get(i + 1)).intValue();  //takes blob offset's index to the end of the current blob buffer
    }
    // Padding is skipped only after all segments are read, using the total length.
    req.skipPadding(totalLength,true);
  }


  boolean isBlobEmpty() {
    if (blobBuffer == null || blobBuffer.length == 0) {
      return true;
    }
    return false;
  }

  void checkColumn(int index, int type)
    throws SeException
  {
    // Requires stream state 4 (-113), an index from 0 to numColumns - 1 (-66) and a definition of
    // the given type code (-114), checked in that order.
    if(handle.getStreamState() != 4)
    {
      throwError(handle, -113, "", -100);
    }
    else if(index < 0 || index >= numColumns)
    {
      throwError(handle, -66, "", -100);
    }

    if(type != columnDefs[index].getType())
    {
      throwError(handle, -114, "", -100);
    }

    // a NULL column value is allowed here
    if (SeRow.SE_IS_NULL_VALUE == indicators[index]) {
      ;
    }
  }

 /*
  * Gets the raster attribute of the given column.
  */
  public SeRasterAttr getRaster(int columnIndex)
  throws SeException
  {
    // Starts a call but does not end it here; the result comes from the stream core without
    // fetching BLOB data.
    handle.beginCall();
    checkColumn(columnIndex, 9);
    return handle.getRasterAttr(columnIndex, false);
  }

 /*
  * Gets the raster attribute of the given column.
  * @fetchBlobs boolean indicating the calling function wants the BLOB data fetched.
  */
   public SeRasterAttr getRaster(int columnIndex, boolean fetchBlobs)
  throws SeException
 {
   handle.beginCall();
   checkColumn(columnIndex, 9);
   return handle.getRasterAttr(columnIndex, fetchBlobs);
 }

   int getRasterColumn()
   {
        // Returns the index set by setColumnDefs or setRowIdIndex, or -1.
        return rowIdIndex;
   }

   /* Returns the next tile in the stream.
    */
   public SeRasterTile getRasterTile()
    throws SeException
    {
      return handle.getNextRasterTile();
    }

   // returns true if there is a raster value in the row
   boolean hasRasterColumn()
   {
     // True only for a column with type code 9 whose indicator is SE_IS_NOT_NULL_VALUE.
     for(int i=0 ; i < numColumns ; i++ )
     {
       if ( columnDefs[ i ].getType() == 9
       &&
       indicators[ i ] == SE_IS_NOT_NULL_VALUE )
     return true;
     }
     return false;
   }

  void setRowIdIndex(int rowIdIndex) {
    // An index outside 0 to numColumns - 1 clears the stored index to -1.
    if (rowIdIndex < 0 || rowIdIndex >= numColumns) {
      this.rowIdIndex = -1;
    }
    else {
      this.rowIdIndex = rowIdIndex;
    }
  }

  public void setRaster
    (int columnIndex,
     SeRasterAttr rasterAttr)
    throws SeException
  {
      handle.setValue( columnIndex, 9, rasterAttr );
  }

  public void setRaster
    (int columnIndex,
     SeRasterAttr rasterAttr,
     boolean importMode)
    throws SeException
  {
      // The import mode is set on the caller's object before the stream core receives it.
      rasterAttr.setImportMode( importMode );
      handle.setValue( columnIndex, 9, rasterAttr );
  }

  public void setXml
    (int columnIndex,
     SeXmlDoc xmlDoc)
    throws SeException
  {
      handle.setValue( columnIndex, 10, xmlDoc );
  }

  public void setUuid
    (int columnIndex,
     String guidData)
    throws SeException
  {
      handle.setValue( columnIndex, 12, guidData );
  }

   public SeXmlDoc getXml
   (int columnIndex)
   throws SeException
 {
     handle.beginCall();
     checkColumn(columnIndex,10);
     SeXmlDoc doc = null;
     // A null indicator returns null without expanding anything; otherwise readXml builds a new
     // document.
     if (indicators[columnIndex] != SE_IS_NULL_VALUE)
       doc = readXml(columnIndex);
     handle.endCall();
     return doc;
 }

  public String getUuid
   (int columnIndex)
   throws SeException
 {
     handle.beginCall();
     checkColumn(columnIndex, 12);
     handle.endCall();
     // The value is read only after the stream state and type checks pass.
     return (String)values.get(columnIndex);
 }

  // expands the stored xml value into a new document
  private SeXmlDoc readXml(int colIndex) throws SeException
  {

    int xmllen = 0;
    SeNGStreamTileTableCallback cb = null;
    SeXmlDoc doc = new SeXmlDoc();
    SeXmlDoc xfield = (SeXmlDoc) values.get(colIndex);

   // The length of the expanded document is read as a varint from the start of the stored bytes.
   xmllen = VarIntDecoder.readVarInt(xfield.data);
   // Allocates data only when the new document's capacity is smaller than the expanded length.
   if (doc.capacity < xmllen)
    {
      doc.data = new byte[xmllen];
      if (doc.data  == null)
      {
        throwError( handle, -13, "SE_OUT_OF_CLMEM", -100 );
      }
      doc.capacity = xmllen;
    }

    doc.length = xmllen;

    // The callback is created and initialized once, then kept on the stream so later calls reuse
    // it.
    cb = (SeNGStreamTileTableCallback) handle.getTileCacheLayer();
    if (null == cb)
    {
      cb = new SeNGStreamTileTableCallback();
      cb.init();
      handle.setTileCacheLayer(cb);
    }

    // The compressed payload is read from offset 8 of the stored bytes, for xfield.length - 8
    // bytes.
    cb.uncompress(doc.data, xmllen, xfield.data, 8, xfield.length - 8);
    return doc;
  }

  /**
   * Always throws. With flag -100 it unlocks the connection, if there is one, and uses its locale,
   * or else the default locale; any other flag passes the connection, possibly null, without
   * unlocking.
   */
  private void throwError(SeStreamCore core, int theErrorCode, String theErrorMessage, int theUnlockFlag)
          throws SeException {

    SeConnection conn = null;

    if (core != null)
      conn = core.getConnection();

    if (theUnlockFlag == -100) {
      if (conn != null) {
        conn.unlock();
        throw new SeException(conn.getLocale(), theErrorCode, theErrorMessage);
      }
      final Locale locale = Locale.getDefault();
      throw new SeException(new SeLocale(locale), theErrorCode, theErrorMessage);
    }
    else
      throw new SeException(conn, theErrorCode, theErrorMessage);
  }

  
}
