/*
 * Holds one block of rows that is exchanged with the server, in one of two directions. Inbound,
 * readHeader copies a block into a fixed byte array; each readRow call then decodes one row into
 * an SeRow, moves offset past its values, counts the row off and records where each LOB value
 * starts, so that updateLobOffset can later seek back and copy it. Outbound, writeRow and
 * writeStream append values to a growable writer and keep header.length equal to the writer size;
 * writeHeader then sends the header and those bytes and empties the writer. A block must be read
 * with readHeader before readRow, and must be filled before writeHeader sends it.
 */
package com.esri.sde.sdk.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Buffers the row data exchanged with the server for a stream.
 * <p/>
 * A buffer is either inbound (type 1), from which rows are read into {@link SeRow}
 * objects, or outbound (type 2), into which rows and LOB streams are written.
 *
 * @see SeRow
 **/
class RowBuffer {

  /**
   * Soft limit in bytes: when limitReached is true, writeRow reports the buffer full once
   * header.length exceeds it.
   */
  private int minSize;
  /**
   * Row count at which writeRow reports the buffer full, again only when limitReached is true.
   */
  private int maxRows;

  /**
   * Size of the inbound array and the starting size of the outbound writer; writeRow and
   * writeStream compare header.length against it.
   */
  private int capacity;
  private int available;
  /**
   * Read position in byteBuffer; the marshalling methods move it forward by each value's stored
   * size, and updateLobOffset seeks the reader back to it.
   */
  private int offset;
  /**
   * End of the valid inbound data, set to the block length by readHeader; readRow stops recording
   * LOB offsets once offset reaches it.
   */
  private int limit;
  /**
   * Length prefix of the LOB most recently copied by updateLobOffset; it is 0 after reset or when
   * no LOB data are available.
   */
  private int lastOffset;
  private int firstOffset;

  /**
   * 1 means inbound and 2 means outbound; each public read or write checks this first and returns
   * or throws -3006 when it does not match.
   */
  private short bufferType;
  /**
   * Block header shared by both directions: readHeader fills it, while writeRow and writeStream
   * build it up.
   */
  private RowState header;

  private SeStreamCore pool;
  private SeDataInput reader;
  private SeDataOutput writer;

  /**
   * Inbound, this is the fixed array that the reader wraps. Outbound, it is only a short-lived
   * copy of the writer's bytes inside writeHeader and is null otherwise.
   */
  private byte[] byteBuffer;
  /**
   * Offset of each LOB column's data in byteBuffer, where Integer.MAX_VALUE means none; it has 256
   * slots, one per column index from 0 to 255.
   */
  private int[] columnOffsets;

  private SeCoordinateReference coordRef = null;

  /**
   * Passed to readObject, writeObject and the size estimates, so that values are laid out for this
   * release.
   */
  private int release;

  /**
   * readRow decodes column type 9 as a raster when this value is at least 89001, and as an int
   * otherwise.
   */
  private int serverVersion;


  /**
   * Creates a buffer of the given type and size.
   *
   * @param pool       the stream that owns the buffer
   * @param osr        the request supplying the release and the server version
   * @param buffType   1 for an inbound buffer, 2 for an outbound buffer
   * @param min        the minimum size in bytes
   * @param max        the capacity in bytes
   * @param maxNumRows the maximum number of rows
   * @throws IllegalArgumentException if a size is negative, <code>max</code> is below
   *                                  <code>min</code>, or the buffer type is invalid
   */
  RowBuffer(SeStreamCore pool, SeRequest osr, short buffType, int min, int max, int maxNumRows)
      throws IllegalArgumentException {
    // Rejects negative sizes and a max below min; min equal to max is allowed.
    if ((min < 0) || (max < 0) || (maxNumRows < 0) || (max < min))
      throw new IllegalArgumentException();
    if (1 != buffType && 2 != buffType)
      throw new IllegalArgumentException();
    this.header = new RowState();

    // Nothing is allocated here; ensureBuffer creates the array or the writer on the first read or
    // write.
    this.capacity = max;
    this.minSize = min;
    this.available = capacity;

    this.maxRows = maxNumRows;
    this.bufferType = buffType;

    this.release = osr.getRelease();
    this.serverVersion = osr.getRelease();

    this.lastOffset = 0;
    this.offset = 0;
    this.limit = 0;
    this.firstOffset = Integer.MAX_VALUE;

    this.pool = pool;
  }

  /*
   * Allocates the reader or the writer for the buffer type if needed and
   * initializes the offsets. An already allocated reader is only reset.
   */
  private void ensureBuffer()
      throws IOException, IllegalArgumentException {

    if (bufferType == 1) {
      // An inbound buffer that is already set up is only rewound; clearing its offsets and column
      // offsets is left to reset().
      if (byteBuffer != null && reader != null) {
        reader.reset();
        return;
      }
    } else {
      if (bufferType != 2)
        throw new IOException();
      // An outbound writer is kept between blocks, because writeHeader resets it after each send.
      if (writer != null)
        return;
    }

    // A capacity of 0 passes the constructor check but fails here, on first use.
    if (capacity < 1) {
      throw new IllegalArgumentException();
    }

    if (bufferType == 1) {
      byteBuffer = new byte[capacity];
      reader = new ByteArrayReader(byteBuffer);
    } else if (bufferType == 2) {
      // dynamically growable array is allocated for write
      writer = new GrowableWriter(capacity);
    }

    limit = 0;
    offset = 0;
    firstOffset = Integer.MAX_VALUE;

    if (bufferType == 1) {
      // Every slot starts as Integer.MAX_VALUE, the marker that updateLobOffset treats as "no LOB
      // data".
      columnOffsets = new int[256];
      // initialize all col offsets to invalid
      for (int i = 0; i < 256; i++) {
        columnOffsets[i] = Integer.MAX_VALUE;
      }
    }
  }

  /**
   * Writes the header portion of the row buffer over the specified output stream.
   * <p/>
   * Writes the block type and, for a block type of 0, the block size, the number of rows,
   * the current column, the complete flag and the out of band flag. Unless the row is out
   * of band or the block is empty, the data collected by the writer are written after the header.
   *
   * @param osr the request into which the row buffer is written.
   * @throws java.io.IOException if the <code>osr.writeInt()</code> or
   *                             <code>osr.writeBytes</code> call fails.
   */
  int writeHeader(SeRequest osr)
      throws IOException {
    // A nonzero type is sent alone; only type 0 carries the rest of the header and the data.
    osr.writeInt(header.type);
    if (header.type == 0) {
      osr.writeInt(header.length);
      osr.writeInt(header.rowCount);
      osr.writeShort(header.currentColumn);
      osr.writeInt((header.complete) ? 1 : 0);
      osr.writeInt((header.outOfBand) ? 1 : 0);

      // Out-of-band and empty blocks send only the header fields.
      if (header.outOfBand)
        return 0;

      if (header.length < 1)
        return 0;

      // Takes the writer's bytes and resets the writer, so the next block starts empty;
      // header.length matches the writer size because every write ends with syncLength.
      byteBuffer = writer.toByteArray();
      writer.reset();
      osr.writeBytes(byteBuffer, header.length);
    }

    // No outbound copy is kept, so after a send setMode sees the buffer as unallocated.
    byteBuffer = null;
    return 0;
  }

  /**
   * Reads the header portion of the row buffer from the specified input stream.
   * <p/>
   * Reads the block type, the block size, the number of rows, the current column and
   * whether or not the buffer is complete and the out of band condition exists. Unless the
   * row is out of band or the block is empty, the block data are then copied into this buffer.
   *
   * @param osr the request from which the row buffer is read.
   * @return the block type if it is not 0, else 0
   * @throws java.io.IOException if the <code>osr.readInt()</code> or
   *                             <code>osr.readBytes</code> call fails.
   */
  int readHeader(SeRequest osr)
      throws IOException {

    // reset must come before ensureBuffer, because ensureBuffer only rewinds an existing reader
    // and does not clear the offsets or the header.
    reset();
    ensureBuffer();

    // A nonzero leading int is returned at once, with the header cleared and no data read.
    int flushCode = osr.readInt();
    if (flushCode != 0)
      return flushCode;

    header.type = flushCode;
    header.length = osr.readInt();
    header.rowCount = osr.readInt();
    header.currentColumn = osr.readShort();
    // A flag is true only for exactly 1; any other value counts as false.
    header.complete = (osr.readInt() == 1) ? true : false;
    header.outOfBand = (osr.readInt() == 1) ? true : false;

    if (header.outOfBand)
      return 0;

    if (header.length < 1)
      return 0;

    // offset is 0 at this point, so the block length is compared with the whole array: a 5000-byte
    // block sent to a 4096-byte buffer throws instead of overrunning it.
    if (header.length > byteBuffer.length - this.offset)
      throw new IOException("Row block size " + header.length + " exceeds the buffer capacity");

    byte[] bytes = osr.readBytes(header.length);
    System.arraycopy(bytes, 0, byteBuffer, this.offset, header.length);

    bytes = null;
    // limit is what bounds LOB offset recording in readRow.
    limit = header.length;
    return 0;
  }

  /**
   * Resets the contents of this row buffer. Sets the header
   * to initial values and, once the buffer is allocated, clears the
   * offsets and, for inbound buffers, the column offsets.
   */
  void reset() {
    //clear the offsets for the last read row
    header.clear();
    lastOffset = 0;

    // Before the first ensureBuffer call, and for outbound buffers outside writeHeader, byteBuffer
    // is null, so only the header is cleared.
    if (byteBuffer != null) {
      //clear the offset pointers
      offset = 0;
      limit = 0;
      firstOffset = Integer.MAX_VALUE;
      if (bufferType == 1 && columnOffsets != null) {
        //and clear column offsets
        for (int i = 0; i < 256; i++) {
          columnOffsets[i] = Integer.MAX_VALUE;
        }
      }
    }
  }

  /**
   * Resets first, which discards any unread rows of the current block; the reference is stored as
   * given, while copyCoordRef stores a clone.
   */
  void setCoordRef(SeCoordinateReference spr) {
    reset();
    coordRef = spr;
  }

  /**
   * Updates the current offset to the buffer by the
   * specifed amount.
   *
   * @param nbytes the amount to advance the current offset
   */
  void advance(int nbytes) {
    // Moves only the bookkeeping offset, not the reader, so each read must pass the stored size of
    // its value to keep the two in step.
    offset += nbytes;
  }

  /**
   * Reads the next row of this buffer into the specified SeRow.
   * <p/>
   * LOB columns are set to null; their offsets are kept for <code>updateLobOffset()</code>.
   *
   * @param r the row into which the data are read.
   * @return -3006 if this is not an inbound buffer, -3003 if the row is out of band,
   * -3002 if the buffer is empty and not complete, -1 for an unknown column type, else 0.
   * @throws java.io.IOException                 if a read fails on the data input stream.
   * @throws com.esri.sde.sdk.client.SeException if a value cannot be read.
   */
  int readRow(SeRow r)
      throws SeException, IOException {

    if (bufferType != 1)
      return -3006;

    if (header.outOfBand)
      return -3003;

    // A block with no rows left means "done" if it is marked complete; otherwise the caller has to
    // fetch another block.
    if (header.rowCount == 0) {
      if (header.complete)
        return 0;
      else
        return -3002;
    }
    boolean hasLOB = false;
    int nCols = r.getNumColumns();

    // Row layout: one indicator per column, then the spatial masks, then the values in column
    // order.
    for (short col = 0; col < nCols; col++) {
      r.setIndicator(col, readShort().shortValue());
    }
    for (short col = 0; col < r.getSpatialMaskCount(); col++) {
      r.setSpatialMask(col, readInt().intValue());
    }

    int dataType;

    for (short col = 0; col < nCols; col++) {
      dataType = r.getColumnDef(col).getType();
      // Types 6, 13 and 15 are LOB columns; their bytes come after all the other values, so they
      // are set null here and located in the second pass below.
      if (6 == dataType ||
          13 == dataType ||
          15 == dataType) {
        hasLOB = true;
        r.addNull(col);  //we cannot read it in yet, so mark it null.
        continue;
      }

      // Indicator 1 means null: no value bytes are stored for the column, so nothing is read.
      if (r.getIndicator(col) == 1) {
        r.addNull(col);
        continue;
      }

      switch (dataType) {
        case 1:
          r.setValue(col, readShort());
          break;
        case 2:
          r.setValue(col, readInt());
          break;
        case 3:
          r.setValue(col, readFloat());
          break;
        case 4:
          r.setValue(col, readDouble());
          break;
        case 5:
          r.setValue(col, readString());
          break;
        case 7:
          r.setValue(col, readDate());
          break;
        case 8:
          // With indicator 3, no shape bytes are read and addCurrentShape is used instead.
          if (r.getIndicator(col) != 3) {
            r.addShape(col, readShape(r, col));
            break;
          }
          r.addCurrentShape(col);
          break;
        case 9:
          // The row id column index is recorded before the value is read, whatever its encoding.
          r.setRowIdIndex(col);
          if (serverVersion >= 89001) {
            r.setValue(col, readRaster(r, col));
            break;
          }
          r.setValue(col, readInt());
          break;
        case 10:
          r.setValue(col, readXmlDoc());
          break;
        case 11:
          r.setValue(col, readLong());
          break;
        case 12:
          r.setValue(col, readFixedText());
          break;
        case 14:
          r.setValue(col, readFixedString());
          break;
        // An unknown type returns -1 in the middle of a row, with rowCount unchanged and offset
        // left inside the row.
        default:
          return -1;
      }
    }

    //fixup the offsets for lobs
    if (hasLOB) {
      // Second pass: each LOB value is a 4-byte length, then the data, then padding up to a 4-byte
      // boundary, and the values follow one another in column order.
      for (short col = 0; col < nCols; col++) {
        dataType = r.getColumnDef(col).getType();
        if (6 == dataType || 13 == dataType || 15 == dataType) {
          if (r.getIndicator(col) == 1) {
            continue;
          }
          // When the block ends before this LOB, the column is marked as having no data, and
          // updateLobOffset will return -3005 for it.
          if (offset >= limit) { //not enough data
            columnOffsets[col] = Integer.MAX_VALUE;
          } else {
            columnOffsets[col] = offset;
            //read the length
            int len = reader.readInt();
            //add the padding
            int mod = len % 4;
            if (mod > 0) {
              mod = 4 - mod;
            }
            len = len + mod;
            //skip the lob data
            reader.seek(len);
            advance(4 + len);
          }
        }
      }
    }

    // One row is used up; isEmpty and the empty checks above read this count.
    header.rowCount--;
    return 0;
  }

  /**
   * Writes the specified row object's data to this buffer.
   * <p/>
   * Only columns whose indicator is 2 are written; LOB columns are skipped.
   *
   * @param row          the row object from which the data are read before they
   *                     are written into the buffer
   * @param limitReached if <code>true</code>, the buffer is also reported full once
   *                     the minimum size or the maximum number of rows is exceeded
   * @return -66 if the row is null, -3006 if this is not an outbound buffer,
   * -3003 if the row does not fit into an empty buffer, -3001 if the buffer is full,
   * -1 for an unknown column type, -3004 if the row has LOB columns, else 0.
   * @throws java.io.IOException                 if a write fails on this buffer's data output stream.
   * @throws com.esri.sde.sdk.client.SeException if a value cannot be written.
   **/
  int writeRow(SeRow row, boolean limitReached)
      throws SeException, IOException {

    if (null == row)
      return -66;

    if (bufferType != 2)
      return -3006;

    ensureBuffer();

    // This local shadows the field; it holds the room left, which is capacity minus the bytes
    // already written to this block.
    int available = capacity - header.length;

    // A row too big for an empty buffer is flagged out of band and reported as -3003; if the block
    // already holds data, -3001 tells the caller to send it and try again.
    if (row.getRowSize() > available) {
      if (0 == header.length) {
        header.outOfBand = true;
        return -3003;
      }
      return -3001;
    }

    // The soft limits apply only when the caller asks: with minSize 1000 and 1200 bytes written,
    // the result is -3001 even though capacity remains.
    if (limitReached &&
        (header.length > minSize || header.rowCount >= maxRows)) {
      return -3001;
    }

    int dataType;
    /*
     *  Indicates that the row object has a LOB column. The value of the column
     *  will be written later.
     */
    boolean hasLOBs = false;
    int nCols = row.getNumColumns();
    short col;

    // Indicators and masks are written for every column, in the order that readRow expects.
    for (col = 0; col < nCols; col++) {
      writeShort(new Short((short) row.getIndicator(col)));
    }

    for (col = 0; col < row.getSpatialMaskCount(); col++) {
      writeInt(new Integer(row.getSpatialMask(col)));
    }

    for (col = 0; col < nCols; col++) {
      dataType = row.getColumnDef(col).getType();

      // LOB values are not written here; -3004 tells the caller to append them with writeStream.
      if (dataType == 6 ||
          dataType == 13 ||
          dataType == 15) {
        hasLOBs = true;
        continue;
      }

      // Only columns with indicator 2 carry a value; the other columns contribute just their
      // indicator.
      if (row.getIndicator(col) != 2)
        continue;

      switch (dataType) {
        case 1:
          writeShort((Short) row.getValue(col));
          break;
        case 2:
        // Type 9 goes through the int path here, while readRow decodes it as a raster for server
        // versions from 89001 on.
        case 9:
          writeInt((Integer) row.getValue(col));
          break;
        case 3:
          writeFloat((Float) row.getValue(col));
          break;
        case 4:
          writeDouble((Double) row.getValue(col));
          break;
        case 5:
          writeString((String) row.getValue(col));
          break;
        case 7:
          writeDate((Calendar) row.getValue(col));
          break;
        case 8:
          writeShape((SeShape) row.getValue(col));
          break;
        case 10:
          writeXmlDoc((SeXmlDoc) row.getValue(col));
          break;
        case 11:
          writeLong((Long) row.getValue(col));
          break;
        case 12:
          writeShortString((String) row.getValue(col));
          break;
        case 14:
          writeLongString((String) row.getValue(col));
          break;
        default:
          return -1;
      }
    }

    // Keeps length equal to the writer size, so the next capacity check and writeHeader include
    // the bytes just added.
    header.syncLength();
    header.rowCount++;

    if (hasLOBs) {
      return -3004;
    } else {
      return 0;
    }
  }

  /**
   * Returns <code>true</code> if the out of band flag is set for this buffer.
   *
   * @return <code>true</code> if the out of band flag is set
   */
  boolean isOutOfBand() {
    return header.outOfBand;
  }

  /**
   * Returns <code>true</code> if no rows remain in this buffer.
   *
   * @return <code>true</code> if this buffer is empty
   */
  boolean isEmpty() {
    return !(0 < header.rowCount);
  }

  /**
   * Returns the complete flag of this buffer's header.
   *
   * @return <code>true</code> if this buffer is marked complete
   */
  boolean isComplete() {
    return header.complete;
  }

  /**
   * Sets the buffer type to the specified value.
   * A buffer can be either an outbound or an inbound buffer. An outbond buffer
   * is meant for write access while an inbound buffer is for read access.
   *
   * @return -1 if the buffer holds data, else 0
   */
  int setMode(short type) throws IllegalArgumentException {
    if (1 != type && 2 != type)
      throw new IllegalArgumentException();

    // Refuses while the header counts bytes, so that an unsent block is not lost.
    if (0 != header.length)
      return -1; // don't switch types if there's data in the buffer

    if (type == bufferType)
      return 0; // don't switch types to the same type

    reset();
    bufferType = type;

    // If nothing is allocated yet, ensureBuffer builds the matching reader or writer on first use.
    if (byteBuffer == null)
      return 0;

    if (2 == type) {
      columnOffsets = null; // don't need columns for out bound streams
    } else {
      // for read mode, include the column cached index
      columnOffsets = new int[256];

      // initialize all col offsets to invalid
      for (int i = 0; i < 256; i++) {
        columnOffsets[i] = Integer.MAX_VALUE;
      }
    }
    return 0;
  }

  /**
   * Writes the specified input stream to the end of the
   * buffer. For outbound buffers, the caller can supply a writeFlag = 3
   * which indicates that the stream is the last stream in the series for a row
   * and serves to complete the row.
   *
   * @param byteLength the number of bytes to be read from the stream
   * @param byteStream the input stream to be written
   * @param column     the column to which the stream is to be written
   * @param writeFlag  flag indicating whether it is the first stream for a row,
   *                   an intermediate stream in the series, or the last one
   * @return -66 if the byteStream is null where data are expected or the byteLength &lt; 0,
   * -3006 if this is not an outbound buffer, -3001 if the buffer is full, else 0
   * @throws com.esri.sde.sdk.client.SeException if writing the stream fails
   * @throws java.io.IOException                 if an error occurs
   */
  int writeStream(int byteLength, ByteArrayInputStream byteStream, int column, int writeFlag)
      throws SeException, IOException {
    // A null stream is accepted only with byteLength 0 or writeFlag 3.
    if (byteLength < 0 || (byteStream == null && byteLength != 0 && writeFlag != 3))
      return -66;

    if (2 != bufferType)
      return -3006;

    ensureBuffer();

    int available = capacity - header.length;

    // The 4-byte length prefix is written once, when the column changes; later chunks for the same
    // column add only data bytes.
    int columnHeader = 0;
    if (column != header.currentColumn) {
      columnHeader = 4; // room for the column header
    }

    // Example: with capacity 1000 and length 990, a new column with 8 bytes needs 12 and gets
    // -3001. For the current column, endRow runs first and the length is resynced.
    if ((byteLength + columnHeader) > available) {
      if (column == header.currentColumn) {
        endRow(); // Only call endRow() if this is the current column
      }
      return -3001; // buffer full
    }

    if (column != header.currentColumn) {
      header.currentColumn = (short) column;
      // The prefix holds byteLength, the size of this first chunk.
      writer.writeInt(byteLength);
    }

    if (byteLength > 0)
      writeStreamBytes(byteStream, byteLength);

    if (writeFlag == 3) { // last LOB for a row
      endRow();
      // -1 means no column is in progress, so the next stream writes a new length prefix even for
      // the same column number.
      header.currentColumn = -1;
    }

    header.syncLength();
    return 0;
  }

  /**
   * Given an instance of SeCoordinateReference,
   * sets an internal copy of it as the coordinate reference of this row buffer,
   * which is used for the shapes read from the buffer.
   *
   * @param crref the coordinate reference for this row buffer, or <code>null</code>.
   * @throws com.esri.sde.sdk.client.SeException if a clone() of the specified coordinate
   *                             reference fails.
   * @see SeCoordinateReference
   */
  void copyCoordRef(SeCoordinateReference crref)
      throws SeException {
    // A null argument clears the reference, and readShape then builds shapes with null; a failed
    // clone is reported as SeException -141 in the connection's locale.
    try {
      if (null == crref) {
        coordRef = null;
      } else {
        coordRef = (SeCoordinateReference) (crref.clone());
      }
    }
    catch (CloneNotSupportedException e) {
      throw new SeException(pool.getConnection().getLocale(), -141, "");
    }
  }

  /**
   * Reads a coordinate reference from the buffer.
   *
   * @return the coordinate reference read, or <code>null</code> if the row holds none
   * or the buffer is empty and complete
   * @throws com.esri.sde.sdk.client.SeException if this is not an inbound buffer, the row is
   * out of band, the buffer is empty, or the coordinate reference cannot be read.
   * @see SeCoordinateReference
   */
  SeCoordinateReference readCoordRef()
      throws SeException {

    // Same preconditions, in the same order, as readRow, but failures are thrown instead of
    // returned.
    if (1 != bufferType)
      SeExceptionFactory.throwException(null, -3006, "INVALID_BUFFER_TYPE");

    if (header.outOfBand)
      SeExceptionFactory.throwException(null, -3003, "OUT_OF_BAND_ROW");

    if (header.rowCount == 0) {
      if (header.complete)
        return null;
      else
        SeExceptionFactory.throwException(null, -3002, "BUFFER_EMPTY");
    }

    SeCoordinateReference spr = null;
    int flags;
    try {
      flags = readInt().intValue();
      // A reference follows only when flag bit 0x10000000 is set; otherwise only the 4-byte flag
      // is read and null is returned.
      if (0 != (flags & 0X10000000)) // bit 28 is set
      {
        spr = new SeCoordinateReference();
        spr.setRefId(pool.getConnection().getRelease().getRelease());
        reader.readObject(spr, release);

        // read coord system
        String coordSysDescription = readString();
        // A null or empty description leaves the coordinate system as readObject set it.
        if (null != coordSysDescription && coordSysDescription.length() != 0)
          spr.setCoordSysByDescription(coordSysDescription);
      }
    }
    catch (IOException ioe) {
      SeExceptionFactory.throwException(null, -10, "");
    }
    return spr;
  }

  /* List of marshalling methods to operate upon the buffer.
   * As values are read from the buffer, offset
   * is advanced by the size they take in the buffer.
   */

  private Short readShort()
      throws IOException {
    Short retVal;

    // offset moves 4 for a short, the same slot width as an int.
    retVal = new Short(reader.readShort());
    // advance offset
    advance(4);

    return retVal;
  }

  private void writeShort(Short value)
      throws IOException {
    writer.writeShort(value.shortValue());
  }

  private Integer readInt()
      throws IOException {
    Integer retVal;

    retVal = new Integer(reader.readInt());
    // advance offset
    advance(4);

    return retVal;
  }

  private void writeInt(Integer value)
      throws IOException {
    writer.writeInt(value.intValue());
  }

  private Long readLong()
      throws IOException {
    Long retVal;

    retVal = new Long(reader.readLong());
    // advance offset
    advance(8);

    return retVal;
  }

  private void writeLong(Long value)
      throws IOException {
    writer.writeLong(value.longValue());
  }

  private Float readFloat()
      throws IOException {
    Float retVal;

    retVal = new Float(reader.readFloat());
    // advance offset
    advance(4);

    return retVal;
  }

  private void writeFloat(Float value)
      throws IOException {
    writer.writeFloat(value.floatValue());
  }

  private Calendar readDate()
      throws SeException {
    SeDate retVal = new SeDate();

    try {
      // The stored width of a date depends on the release, so offset moves by
      // getStoredSize(release) rather than a constant; IOException becomes SeException -10.
      reader.readObject(retVal, release);
    }
    catch (IOException e) {
      throw new SeException(-10, e.getMessage());
    }
    // advance offset
    advance(retVal.getStoredSize(release));

    return retVal.toCalendar();
  }

  private void writeDate(Calendar value)
      throws SeException {
    SeDate d = new SeDate(value);
    try {
      writer.writeObject(d, release);
    }
    catch (IOException e) {
      throw new SeException(-10, e.getMessage());
    }
  }

  private Double readDouble()
      throws IOException {
    Double retVal;

    retVal = new Double(reader.readDouble());
    // advance offset
    advance(8);

    return retVal;
  }

  private void writeDouble(Double value)
      throws IOException {
    writer.writeDouble(value.doubleValue());
  }

  private String readString()
      throws IOException {

    // Skip the length of the string (4 bytes).
    reader.readInt();
    // The 4-byte length is read and counted here, and the value bytes and padding are counted
    // below.
    advance(4);

    String retVal;

    retVal = reader.readString();

    // advance offset
    int nJunk;
    // The byte length comes from getBytes() with the default charset; for "abcde" it is 5, which
    // gives 3 bytes of padding and a further advance of 4 + 5 + 3.
    int len = retVal.getBytes().length;
    nJunk = len;
    nJunk = nJunk % 4;
    if (nJunk > 0) {
      nJunk = 4 - nJunk;
      advance(4 + len + nJunk);
    } else {
      advance(4 + len);
    }

    return retVal;
  }

  private void writeString(String value)
      throws IOException {
    // null is written as a zero length with no bytes; otherwise the prefix is value.length(), the
    // number of chars.
    if (value == null) {
      writer.writeInt(0);
      return;
    }
    writer.writeInt(value.length());
    writer.writeRawString(value);
  }

  private String readFixedString()
      throws IOException {

    // Read the length of the string first (4 bytes).
    int len = reader.readInt();
    advance(4);

    String retVal;

    retVal = reader.readFixedString(len);
    // advance offset
    int nJunk;
    // The padding rounds up to a multiple of 4: len 6 gives 2, so offset moves 4 + 8 = 12 in all.
    nJunk = len;
    nJunk = nJunk % 4;
    if (nJunk > 0) {
      nJunk = 4 - nJunk;
      advance(len + nJunk);
    } else {
      advance(len);
    }

    return retVal;
  }

  private void writeLongString(String value)
      throws IOException {
    if (value == null) {
      writer.writeInt(0);
      return;
    }
    writer.writeLongString(value);
  }

  private void writeShortString(String value)
      throws IOException {
    if (value == null) {
      writer.writeInt(0);
      return;
    }
    writer.writeShortString(value);
  }

  private SeShape readShape(SeRow r, int column)
      throws SeException {
    SeShape sh = null;
    try {
      sh = new SeShape(coordRef);
      // The mask bits 0x200000 and 0x400000 mark the shape before readObject runs; offset then
      // moves by the shape's estimated size, and any failure becomes error -10.
      if ((r.getMask(column) & 0x200000) > 0)
        sh.markAnnoSet();
      if ((r.getMask(column) & 0x400000) > 0)
        sh.markCadSet();
      reader.readObject(sh, this.release);
      advance(sh.estimateSize(release));
    }
    catch (Exception e) {
      SeExceptionFactory.throwException(pool, -10, "", -100);
    }

    return sh;
  }

  private void writeShape(SeShape shape)
      throws SeException {
    try {
      writer.writeObject(shape, this.release);
    }
    catch (Exception e) {
      SeExceptionFactory.throwException(pool, -10, "", -100);
    }
  }

  private void writeStreamBytes(ByteArrayInputStream byteStream, int byteLength)
      throws SeException {
    try {
      writer.writeStream(byteStream, byteLength);
    }
    catch (Exception e) {
      SeExceptionFactory.throwException(pool, -10, "", -100);
    }
  }

  private void endRow()
      throws SeException {
    try {
      // syncLength follows, so that header.length includes whatever the writer adds to end the
      // row.
      writer.endRow();
      header.syncLength();
    }
    catch (Exception e) {
      SeExceptionFactory.throwException(pool, -10, "", -100);
    }
  }

  private SeRasterAttr readRaster(SeRow r, int column)
      throws SeException {
    SeRasterAttr ra = null;
    try {
      SeRasterBand[] bands;
      boolean pyramidFlag = true;

      ra = new SeRasterAttr(true);

      // Layout: a 4-byte band count, then each band in versioned form; offset moves 4 plus that
      // band's estimated size for each band.
      int numOfBands = reader.readInt();
      advance(4);

      SeConnection conn = pool.getConnection();

      bands = new SeRasterBand[numOfBands];
      for (int loop = 0; loop < numOfBands; loop++) {
        bands[loop] = new SeRasterBand(conn);
        bands[loop].readVersioned(reader, release, 2);
        advance(4 + bands[loop].estimateSize(release));
      }

      ra.setBands(bands);
      // The raster id comes from band 0, so a count of 0 throws, and the catch turns that into
      // error -10.
      ra.setRasterId(bands[0].getRasterId());
      ra.setConnection(conn);
      ra.setCached(false);
    }
    catch (Exception e) {
      SeExceptionFactory.throwException(pool, -10, "", -100);
    }

    return ra;
  }

  /**
   * Reads the LOB data of the specified column into the LOB buffer of the row,
   * using the offset kept for the column when the row was read.
   *
   * @param column the column number
   * @param row    the row fetched by the streaming process.
   * @return -3006 if this is not an inbound buffer, -1004 if the column is null,
   * -114 if the column is not a LOB column, -3005 if no LOB data are available for the
   * column or it is the current column of the last row, else 0
   * @throws com.esri.sde.sdk.client.SeException if reading the LOB data failed.
   * @throws java.io.IOException                 if a read over the data input stream failed.
   */
  int updateLobOffset(int column, SeRow row)
      throws SeException, IOException {
    if (bufferType != 1)
      return -3006;

    if (1 == row.getIndicator(column))
      return -1004;

    if (6 != row.getColumnDef(column).getType() &&
        13 != row.getColumnDef(column).getType() &&
        15 != row.getColumnDef(column).getType()
        )
      return -114;

    // An out-of-band block or a missing offset gives -3005, with lastOffset cleared.
    if (header.outOfBand || columnOffsets[column] == Integer.MAX_VALUE) {
      lastOffset = 0;
      return -3005;
    }

    //the lob is at the specified offset, advance the data stream to it, and read.
    try {
      // Rewinds, seeks to the saved offset, reads the 4-byte length into lastOffset, grows the
      // row's blob buffer to fit and copies that many bytes.
      reader.reset();
      reader.seek(columnOffsets[column]);
      lastOffset = reader.readInt();
      row.growBlob(lastOffset);
      if (lastOffset > 0)
        reader.readBytes(row.getBlobBuffer(), lastOffset);
    }
    catch (IOException e) {
      throw new SeException(pool, -10, e.getMessage());
    }
    finally {
      // Even when reading fails, the reader goes back to offset, so the next readRow continues
      // where the last row ended.
      reader.reset();
      reader.seek(offset);
    }

    // With no rows left and this column current, -3005 is returned even though the bytes have been
    // copied.
    if (header.rowCount == 0 && header.currentColumn == column)
      return -3005;
    else
      return 0;
  }

  /**
   * An inner class, so that syncLength can read the enclosing buffer's writer; syncLength may be
   * called only once the writer exists.
   */
  private class RowState {
    int type = 0;
    int length = 0;
    int rowCount = 0;
    /**
     * -1 means no LOB column is in progress.
     */
    short currentColumn = -1;
    boolean complete = false;
    boolean outOfBand = false;

    RowState() {
    }

    void clear() {
      this.type = 0;
      this.length = 0;
      this.rowCount = 0;
      this.currentColumn = -1;
      this.complete = false;
      this.outOfBand = false;
    }

    void syncLength() {
      length = writer.size();
    }
  }

  private String readFixedText()
      throws IOException {

    String retVal = null;

    // A fixed-width value: offset always moves 38 bytes, whatever the content.
    retVal = reader.readFixedText();
    // advance offset
    advance(38);

    return retVal;
  }

  private SeXmlDoc readXmlDoc()
      throws IOException {
    int size = reader.readInt();
    advance(4);

    // Rejects a negative size, or one larger than the whole buffer, before allocating.
    if (size < 0 || size > byteBuffer.length)
      throw new IOException("Invalid XML document size " + size);

    SeXmlDoc retVal = new SeXmlDoc();
    retVal.data = new byte[size];
    retVal.length = size;
    reader.readBytes(retVal.data, retVal.length);

    // offset moves by the size rounded up to a multiple of 4; the 4-byte length was already
    // counted above.
    int nJunk;
    nJunk = retVal.length;
    nJunk = nJunk % 4;
    if (nJunk > 0) {
      nJunk = 4 - nJunk;
      advance(retVal.length + nJunk);
    } else {
      advance(retVal.length);
    }
    return retVal;
  }

  private void writeXmlDoc(SeXmlDoc value)
      throws IOException {
    // null is written as a zero length with no data.
    if (value == null) {
      writer.writeInt(0);
      return;
    }
    writer.writeInt(value.length);
    writer.writeBytes(value.data, 0, value.length);

    int nJunk;
    nJunk = value.length;
    nJunk = nJunk % 4;
    if (nJunk > 0) {
      nJunk = 4 - nJunk;
      advance(4 + value.length + nJunk);
    } else {
      advance(4 + value.length);
    }
  }
}
