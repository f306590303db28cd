package com.esri.sde.sdk.client;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * A SeRasterScanLineGenerator will generate RGB scan line data
 * for multi-spectral SDE/SDC rasters that originated from some
 * external source other than SDE/SDC.
 */
public class SeRasterScanLineGenerator
{	
	private int numBands;
	private int bandWidth;
	private int bandHeight;
	private int tileWidth;
	private int tileHeight;
	private int pixelDepth;
	private boolean maskMode;

	private int tilesAcross;

    private int bytesPerLine;
    private byte[] lineBuffer;
    private int bandIndex;
    private int linesRead; 
    private int linesPerChunk;
    private int lineCount;
    private byte[] scanLineData;
    private int scanLineDataLength;
    private byte[] bitMaskData;
    private int bitMaskLength;
    private BitMaskWriter maskWriter;
    
    private Image image;
    private int imageWidth;
    private int imageHeight;    
    private int bufferedRowEnd;
    private int grabX; 
    private int grabY; 
    private int grabWidth; 
    private int grabHeight;
    private PixelGrabber pixelGrabber;
    private ColorModel colorModel;
    private int rowWidth; 
    private int rowsPerBuffer; 
    private int bufferRow;
    private int[]  pixels;
    private int channelMasks[]; // 3 channels: RGB
    private int channelShifts[]; // 3 channels: RGB
    private String tempFilePrefix = "tmp_rbg_buf";
    private int tempFileCount = 0;
    private Vector tempFiles = null;

	private int bitMaskType = 1;
	private boolean boundaryMaskOff = true;
	private boolean maskBitOn = true;
	private int boundaryWidth = 3; // default boundary width in pixels
	
	/**
	 * Bitmask type: all bits on (foreground)
	 */	
	public final static int MASK_ALL_ON = 1;
	/**
	 * Bitmask type: all bits off (background)
	 */	
	public final static int MASK_ALL_OFF = 2;
	/**
	 * Bitmask type: tile boundary with all bits off.
	 * <br> A default boundary width of three
	 * <br>pixels is used.
	 */	
	public final static int MASK_TILE_BOUNDARY = 3;


	/**
	 * SeRasterScanLineGenerator constructor.
	 * @param attributes - SeRasterAttr which describes the properties 
	 * of the raster to be loaded.
	 * @param image - java.awt.Image to harvest RGB pixels from.
	 * @param linesPerChunk - integer.
	 * @throws IllegalArgumentException - if linesPerChunk is not positive
	 * or the attributes cannot be read.
	 * @throws NullPointerException - if attributes or image is null.
	 */
	public SeRasterScanLineGenerator( SeRasterAttr attributes, Image image,
		int linesPerChunk )
	{
		if( (linesPerChunk <= 0) )
		{
			throw( new IllegalArgumentException() );
		}
		
        this.linesPerChunk = linesPerChunk;
		loadAttributes( attributes );		
		loadImage( image );
		initBuffers();						
	}

	private void initBuffers()
	{
        // Ceiling division. For example, bandWidth 1000 with tileWidth 256 gives 4 tile columns.
        tilesAcross = ( bandWidth + tileWidth - 1 ) / tileWidth;
        
        if( pixelDepth != 8 )
        {
            System.out.println( "SeRasterScanLineGenerator: pixelDepth=" +
            	pixelDepth + " is not supported (8-Bit only)" );
        }
        
        // Bits rounded up to whole bytes. For example, 1000 pixels at depth 8 give 1000 bytes.
        bytesPerLine = ( bandWidth * pixelDepth + 7 ) >> 3;
        lineBuffer = new byte[bytesPerLine];
        bandIndex = 0;
        linesRead = 0;
        lineCount = 0;
        scanLineData = null;
        scanLineDataLength = 0;
        bitMaskData = null;
        bitMaskLength = 0;
	}
	
	private void loadAttributes( SeRasterAttr attributes )
	{
		if( attributes == null )
		{
			throw( new NullPointerException() );
		}

		try
		{
			numBands = attributes.getNumBands();
			bandWidth = attributes.getBandWidth();			
			bandHeight = attributes.getBandHeight();	
			tileWidth = attributes.getTileWidth();
			tileHeight = attributes.getTileHeight();
			pixelDepth = attributes.getPixelDepth();			
			maskMode = attributes.isMaskMode();
		}
		catch( SeException se )
		{
			System.out.println( se.getSeError().getSdeError() );
			throw( new IllegalArgumentException() );
		}
	}
	
	private void loadImage( Image image )
	{
		if( image == null )
		{
			throw( new NullPointerException() );
		}
		
		this.image = image;	
		
		// Setup pixel buffer management
		while( (imageWidth = this.image.getWidth( null )) == -1 );
		while( (imageHeight = this.image.getHeight( null )) == -1 );
		
		int bufSize = 500000; // pixel count above which the image is grabbed in blocks
		int BLOCK_SIZE = 27000;
		
		rowWidth = imageWidth;
		int bs = imageWidth * imageHeight;
		if( bs < bufSize )
		{
			rowsPerBuffer = imageHeight;
		}
		else
		{
			// For example, imageWidth 1000 gives 27 rows. With tileHeight 16 this is rounded down
			// to 16.
			rowsPerBuffer = BLOCK_SIZE / rowWidth;		
			
			// align with a multiple of the tile height
			if( rowsPerBuffer > tileHeight )
			{
				rowsPerBuffer = (rowsPerBuffer / tileHeight) * tileHeight;
			}
			
			if( rowsPerBuffer > imageHeight )
			{
				rowsPerBuffer = imageHeight;
			}
			else // buffer to temp file(s), if necessary
			{
				// Ceiling division. For example, imageHeight 1000 with 16 rows per buffer gives 63
				// buffers.
				int nbufs = (imageHeight + rowsPerBuffer - 1) / rowsPerBuffer;
				tempFiles = new Vector( nbufs );
			}
		}			

		// Capped so that a chunk never spans two pixel buffers.
		if( this.linesPerChunk > this.rowsPerBuffer )
		{
			this.linesPerChunk = this.rowsPerBuffer;
		}
		
		pixels = new int[rowWidth * rowsPerBuffer];
		colorModel = ColorModel.getRGBdefault();		
		grabX = 0; grabY = 0;
		grabWidth = rowWidth; grabHeight = rowsPerBuffer;
		
		grabPixels( grabX, grabY, grabWidth, grabHeight );
		bufferedRowEnd = grabHeight;
		bufferRow = 0;
		
		// get the color masks
		int brc = 3; // RGB channels
		DirectColorModel cm = (DirectColorModel)pixelGrabber.getColorModel();
		channelMasks = new int[ brc ];
		channelMasks[0] = cm.getRedMask();
		channelMasks[1] = cm.getGreenMask();
		channelMasks[2] = cm.getBlueMask();
		
		channelShifts = new int[ brc ];
		// Shifts match the default ARGB layout set as the grabber's color model.
		channelShifts[0] = 16;
		channelShifts[1] = 8;
		channelShifts[2] = 0;				
	}
	
	private void grabPixels( int x, int y, int w, int h )
	{
		// Scansize is imageWidth, so each grabbed row starts at a multiple of imageWidth in
		// pixels.
		pixelGrabber = new PixelGrabber( image, x, y, w, h, pixels, 0, imageWidth );
		pixelGrabber.setColorModel( colorModel );
		try
		{
			pixelGrabber.grabPixels();
		}
		catch( InterruptedException e )
		{
			System.out.println( " Interrupted waiting for pixels." );
		}

		if( (pixelGrabber.getStatus() & ImageObserver.ABORT) != 0 )
		{
			System.out.println( " Image fetch aborted or error." );
		}	
	}
	
	private void extractScanLines( int nLines )
	{	
		int rv = 0; // result value

		// bandIndex picks channel 0, 1 or 2 (R, G, B). Each band is built from the same ARGB
		// pixels.
		int channelMask = channelMasks[bandIndex];
		int channelShift = channelShifts[bandIndex];
		int bufRow = bufferRow * bandWidth;
		int index = 0;

		for( int lineNum=0; lineNum < nLines; lineNum++ )
		{
			for( int i=0; i < bandWidth; i++ )
			{
				rv  = pixels[bufRow + i];
				rv &= channelMask;
				// Unsigned shift after masking. For example, pixel 0xFF336699 with green mask
				// 0x0000FF00 gives 0x6600, and shifting by 8 gives 0x66.
				rv >>>= channelShift;
				scanLineData[index++] = (byte)rv;
			}	

			bufferRow++;
			bufRow += bandWidth;
		}	
	}
	
	private void writeTempFile( String fname, int bufferNum )
		throws Exception
	{
		try
		{
			File bufferFile = File.createTempFile( fname + bufferNum, null );
			bufferFile.deleteOnExit();

			int pixelCount = rowWidth * grabHeight;
			
			// Four bytes per int. readTempFile reads them back with readInt in the same order.
			ByteArrayOutputStream bos =
				new ByteArrayOutputStream( pixelCount << 2 );

			DataOutputStream dos = new DataOutputStream( bos );

			for( int ind=0; ind < pixelCount; ind++ )
			{
				dos.writeInt( pixels[ind] );
			}

			FileOutputStream fos = new FileOutputStream( bufferFile );
			fos.write( bos.toByteArray() );
			fos.close();
			dos.close();

			// save a reference to the tempFile Vector
			tempFiles.addElement( bufferFile );
			tempFileCount++;
		}
		catch( Exception e )
		{
			System.out.println( " writeRGBtmpFile exception: " +
				e.toString() + ": " + e.getMessage() );
			throw( e );
		}
	}
	
	private void readTempFile( int bufferNum )
		throws Exception
	{
		try
		{
			File tempFile = (File)tempFiles.elementAt( bufferNum );
			int nbytes = (int)tempFile.length();	
		
			FileInputStream fis = new FileInputStream( tempFile );
			byte[] buf = new byte[nbytes];
			fis.read( buf );
			fis.close();

			ByteArrayInputStream bis = new ByteArrayInputStream( buf );
			DataInputStream dis = new DataInputStream( bis );

			for( int ind=0; ind < (nbytes >> 2); ind++ )
			{
				pixels[ind] = dis.readInt();
			}

			dis.close();
			tempFileCount++;
		}
		catch( Exception e )
		{
			System.out.println( " readRGBtmpFile exception: " + e.toString() +
				": " + e.getMessage() );
			throw( e );
		}
	}
	
	/**
	 * Does this ScanLine contain bit mask data?
	 * @return a boolean
	 */
	public boolean hasBitMask()
	{
        return( bitMaskData != null );
	}
  /**
	 * Get the bitMask data as a byte[]
	 * @return a byte[].
	 */
	public byte[] getBitMaskData()
	{
		return( bitMaskData );
	}
	/**
	 * Get the scan line data as a byte[]
	 * @return a byte[].
	 */
	public byte[] getScanLineData()
	{
		return( scanLineData );
	} 
	
    /** getNumLines is called repetitively to generate scan lines to
     *	the point where it returns 0 lines meaning it is done.	
     * @return an int indicating if scan lines should be regenerated (> 0)
     * or the generation sequence is done (==0)
     * @throws Exception
     */	
	public int getNumLines() throws Exception
	{
		// Single-buffer mode: the whole image is held in pixels, so each new band restarts at
		// buffer row 0 without reloading.
		if( rowsPerBuffer == bandHeight )
		{
			// single-buffer mode
			lineCount = (linesRead + linesPerChunk < bandHeight)
				? linesPerChunk : (bandHeight - linesRead);
			
			if( lineCount == 0 )
			{			
				bandIndex++;
				
				if( bandIndex < numBands )
				{
					// more bands remain
					linesRead = 0;
					bufferRow = 0;
					lineCount = (linesPerChunk < bandHeight) ? linesPerChunk : bandHeight;
				}
				else // done
				{
					// Nulled so that hasBitMask returns false once every band is done.
					scanLineData = null;
					bitMaskData = null;
					return( lineCount );
				}
			}			
		}
		else // not single-buffer mode, must handle all the buffers
		{
			// get a row count (for this buffer)
			lineCount = (linesRead + linesPerChunk < bufferedRowEnd)
				? linesPerChunk : (bufferedRowEnd - linesRead);
			
			if( lineCount == 0 )
			{
				// Only the first band grabs pixels from the image, saving each buffer to a temp
				// file. Later bands read those files back in the same order, with tempFileCount
				// used as the file index and reset at each new band.
				if( bandIndex == 0 && numBands > 1 )
				{				
					writeTempFile( tempFilePrefix, tempFileCount ); // save this image buffer
				}
				
				if( bufferedRowEnd == bandHeight ) // EOF
				{
					// outer-most loop increment (end-of-band)
					bandIndex++;
					
					if( bandIndex < numBands )
					{
						// reset for new band 
						linesRead = 0;
						lineCount = linesPerChunk;
						
						grabY = 0; grabHeight = rowsPerBuffer;	
						// Set to 0 because the reload below adds grabHeight, leaving it at
						// rowsPerBuffer for the new band.
						bufferedRowEnd = 0;
						
						tempFileCount = 0; // reset for new band
					} 
					else // done
					{
						scanLineData = null;
						bitMaskData = null;
						return( lineCount );
					}
				}
				else
				{
					grabY = bufferedRowEnd;
					// The last buffer is shortened. For example, imageHeight 100, rowsPerBuffer 16
					// and grabY 96 give grabHeight 4.
					if( grabY + rowsPerBuffer >= imageHeight )
					{
						grabHeight = imageHeight - grabY;
					}
				}
				
				if( bandIndex == 0 )
				{
					grabPixels( grabX, grabY, grabWidth, grabHeight );
				}
				else
				{
					readTempFile( tempFileCount );
				}
				
				bufferRow = 0;
				bufferedRowEnd +=  grabHeight;
			
				// get a row count (for this buffer)
				lineCount = (linesRead + linesPerChunk < bufferedRowEnd)
					? linesPerChunk : (bufferedRowEnd - linesRead);			
			}
		}
		
		int nBytesRequired = bytesPerLine * lineCount;		
		// reallocate the pixel buffer ?
		if( nBytesRequired != scanLineDataLength )
		{
			scanLineData = new byte[ nBytesRequired ];
			scanLineDataLength = scanLineData.length;
		}
				
		// create the bit mask ?
		if( this.maskMode )
		{		
			// One bit per pixel. For example, 1000 pixels times 16 lines is 16000 bits, which is
			// 2000 bytes.
			int bitMaskLengthInBytes = ( bandWidth * lineCount + 7 ) >> 3;
			
			// re-allocate the bit mask?
			if( bitMaskLengthInBytes != bitMaskLength )
			{
				bitMaskData = new byte[bitMaskLengthInBytes];
				bitMaskLength = bitMaskData.length;					
				maskWriter = new BitMaskWriter( bandWidth, lineCount, bitMaskData, 0, true, maskBitOn );
			}
			else
			{
				// Refilled so that boundary bits cleared for the previous chunk do not carry over.
				maskWriter.fill( maskBitOn );
			}
		}		
		
		try
		{	    
			extractScanLines( lineCount );
			
			if( (boundaryMaskOff == false) && (bitMaskType == MASK_TILE_BOUNDARY) )
			{
				// Runs before linesRead advances, so firstRow is the chunk's first row in the
				// band.
				markTileBoundaries( linesRead, lineCount, boundaryWidth ); 
			}
			linesRead += lineCount;
		}
		catch( Exception e )
		{
			System.out.println( " SeRasterScanLineGenerator.getNumLines(): "
				+ e.toString() + ": " + e.getMessage() );
			throw( e );
		}
		
		return( lineCount );
	}	

	private void markTileBoundaries( int firstRow, int nLines, int boundaryWidth )
	{
		if( bitMaskType != MASK_TILE_BOUNDARY )
		{
			return;
		}

		if( (nLines <= 0) || (boundaryWidth <= 0) )
		{
			return;
		}

		int inner1 = -1;
		int inner2 = -1;
		int outer1 = -1;
		int outer2 = -1;
		int lastRow = firstRow + nLines;
		// First row of the bottom boundary strip inside each tile. For example, tileHeight 16 with
		// width 3 gives rows 13 to 15.
		int rowLimit = tileHeight - boundaryWidth;
		int rowNum = firstRow;
		int xOff = 0;
		int tileLimit;
		
		// Foreground mask: clears a right-hand strip in each tile column and a full-width strip at
		// each tile's bottom rows.
		if( maskBitOn ) // tile boundary only background
		{
			tileLimit = tileWidth - boundaryWidth;
			
			while( rowNum < lastRow )
			{
				int rr = rowNum % tileHeight;
				
				if( rr == rowLimit || (rowNum == firstRow && rr > rowLimit) )
				{
					if( inner1 != -1 )
					{
						for( int tc=0; tc < tilesAcross; tc++ )
						{
							xOff = tileLimit + (tc * tileWidth);
							if( xOff >= bandWidth )
							{
							    xOff = bandWidth - 1;
							}
							
							outer1 = xOff + boundaryWidth - 1;
							
							if( outer1 >= bandWidth )
							{
							    outer1 = bandWidth - 1;
							}
							maskWriter.fillRect( xOff, inner1, outer1, inner2, false);
						}
					}
					// top/bottom row separation 
					inner1 = 0;
					outer1 = bandWidth - 1;
					// Mask rows are relative to the current chunk, not to the band.
					inner2 = rowNum - firstRow;
					outer2 = inner2 + (tileHeight - rr) - 1;
					
					if( outer2 >= nLines )
					{
					   outer2 = nLines - 1;
					}
										
					maskWriter.fillRect( inner1, inner2, outer1, outer2, false );
					
					if( outer2 == nLines - 1 )
					{
					   rowNum = lastRow; // break out of the intersection loop
					}
					else 
					{
					   rowNum += (outer2 - inner2) + 1;
					}
					
					inner1 = -1; // reset for the next loop
					continue;
				}
			
				if( inner1 == -1 )
				{
					inner1 = rowNum - firstRow; // Start of the next rect
					inner2 = inner1;					
				}
				else if( rr < rowLimit )
				{
					inner2 = rowNum - firstRow;
				} 
				
				if( rowNum == (lastRow - 1) ) // last row
				{
					for( int tc=0; tc < tilesAcross; tc++ )
					{
						xOff = tileLimit + (tc * tileWidth);
						if( xOff >= bandWidth )
						{
						    xOff = bandWidth - 1;
						}
						
						outer1 = xOff + boundaryWidth - 1;
						
						if( outer1 >= bandWidth )
						{
						    outer1 = bandWidth - 1;
						}
						
						maskWriter.fillRect( xOff, inner1, outer1, inner2, false );
					}
					inner1 = -1;
				}
				rowNum++;
			}
		}
		else // tile areas background
		{
			rowNum = firstRow;
			
			while( rowNum < lastRow )
			{
				int rr = rowNum % tileHeight;
				
				if( inner1 == -1 )
				{
					if( rr < rowLimit )
					{
						inner1 = rowNum - firstRow;
					}
				}
				else if( (inner2 == -1) && (rr == rowLimit || rowNum == (lastRow - 1)) )
				{
					outer1 = rowNum - firstRow;
					
					if( outer1 >= nLines )
					{
					    outer1 = nLines - 1;
					}
					
					for( int tc=0; tc < tilesAcross; tc++ )
					{
						xOff = tc * tileWidth;
						outer2 = xOff + tileWidth - boundaryWidth;
						
						if( outer2 >= bandWidth )
						{
						    outer2 = bandWidth - 1;
						}
											
						maskWriter.fillRect( xOff, inner1, outer2, outer1, true );
					}
										
					rowNum += boundaryWidth;
					inner1 = -1;
					inner2 = -1;
					continue;
				}
				rowNum++;
			}
		}
	}

	/** 
	 *  Sets the type of bit mask for this ScanLine.
	 *  <br> The types are:
	 *  <br>	MASK_ALL_ON (the default)
	 * <br>	MASK_ALL_OFF
	 * <br>	MASK_TILE_BOUNDARY	
	 * @param bitMaskType
	 */	
	public void setBitMaskType( int bitMaskType )
	{	
		setMaskType( bitMaskType, true );
	}
	
	private void setMaskType( int bitMaskType, boolean maskBitOn )
	{
	   // Without mask mode the type is forced to MASK_ALL_ON, whatever was requested.
	   if( this.maskMode == false )
	   {
		  this.bitMaskType = MASK_ALL_ON;
		  this.maskBitOn = true;
		  this.boundaryMaskOff = true;
		  
		  return;		
	   }	

	   if( bitMaskType >= MASK_ALL_ON && bitMaskType <= MASK_TILE_BOUNDARY )
	   {
		  this.bitMaskType = bitMaskType;
	   }
	   else
	   {
		  // Out-of-range types fall back to MASK_ALL_ON.
		  this.bitMaskType = MASK_ALL_ON;
	   }
	
	   this.boundaryMaskOff = true;
	
	   if( this.bitMaskType == MASK_ALL_ON )
	   {
		  this.maskBitOn = true;
		  return;
	   }
	
	   if( this.bitMaskType == MASK_ALL_OFF )
	   {
		  this.maskBitOn = false;
		  return;
	   }
	
	   // Only MASK_TILE_BOUNDARY reaches here. setBitMaskType always passes true, giving a
	   // foreground mask with cleared boundaries.
	   this.maskBitOn = maskBitOn;
	   this.boundaryMaskOff = false;
    }	
}
