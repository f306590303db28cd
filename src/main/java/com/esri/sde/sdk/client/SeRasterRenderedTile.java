/*
 * Hands tile arrays from a producer thread to a consumer thread one batch at a time, using this
 * object's monitor. The producer calls setRasterTiles, which blocks until the consumer takes the
 * batch with awaitTiles and releases it with reset. rasterComplete sets state bits that end the
 * exchange. Each awaitTiles call that returns tiles must be followed by reset, or the producer
 * stays blocked.
 */
package com.esri.sde.sdk.client;

import java.util.Hashtable;

/**
 * RenderedTile is the consumer for rasters produced by SeRasterProducer. 
 */
public class SeRasterRenderedTile implements SeRasterConsumer
{
	private SeRasterProducer producer;
	private Thread thread;
	private boolean producing;
	private boolean tilesReady;
	private int state; 
	private SeStreamCore settings;
	protected SeRasterTile[] tiles;

	SeRasterRenderedTile( SeRasterProducer producer,
		SeStreamCore settings )
	{
		this.thread = Thread.currentThread();
		this.producer = producer;
		this.producer.addConsumer( this );
		this.settings = settings;
		this.producing = false;
		this.tilesReady = false;
		this.state = 0;
		this.tiles = null;
	}

	public void setHints( int hints )
	{
	}

	public void setProperties( Hashtable props )
	{
	}

	synchronized void requestProduction()
	{
		// If any of bits 32, 64 or 128 (mask 224) is set, production has ended, so it is not
		// started again.
		if( (this.state & 224) != 0 )
		{
			return;
		}

		if( !this.producing )
		{	  
			this.producing = true;
			state &= ~128;
			producer.startProduction( this );
		}
	}

	public void setScanLines( int nLines, byte[] data, byte[] mask )
	{
	}

	public synchronized void setRasterTiles( SeRasterTile[] src )
	{
		if( src == null )
			return;
		else if( src.length < 1 )
			return;

		try
		{
			while( tilesReady )
			{
				wait();
			}

			tiles = src;
			state |= 512;
			tilesReady = true;
			notifyAll();

			// Keeps the producer blocked until reset clears tilesReady, so the array is not
			// replaced while the consumer is using it.
			while( tilesReady )
			{
				wait();
			}
		}
		catch( Exception e )
		{
			System.out.println( "RenderedTile.setRasterTiles " + "exception: " +
				e.getMessage() );
		}
	}

	synchronized SeRasterTile[] awaitTiles() throws InterruptedException
	{
		if( ( state & 224) != 0 )
		{
			return( null );
		}

		// Re-checks the end bits after each wake-up because rasterComplete notifies without
		// setting tilesReady; null then tells the caller that production has ended.
		while( ! tilesReady )
		{
			wait();

			if( ( state & 224) != 0 )
			{
				return( null );
			}
		}

		return( tiles );
	}

	synchronized void reset() throws InterruptedException
	{
		tilesReady = false;
		state &= ~(512 | 16);
		tiles = null;	  
		notifyAll();
	}

	synchronized int getState()
	{
		return( state );
	}
	
	public synchronized void rasterComplete( int type )
	{
		if( type == 2 )
		{
			state |= 16;
			notifyAll();
		}
		else if( type == 3 )
		{
			try
			{
				// Waits for the last batch to be consumed before marking completion.
				while( tilesReady )
				{
					wait();
				}

				state |= 32;
				producing = false;
				producer.removeConsumer( this );
				notifyAll();
			}
			catch( Exception e )
			{
				System.out.println( "RenderedTile.rasterComplete " +
					"exception: " + e.getMessage() );
			}
		}
		else
		{
			producing = false;

			switch( type )
			{
				case 4:
					state |= 128;
					break;

				default:
					state |= 192;
			}

			producer.removeConsumer( this );
			notifyAll();
		}
	}
}
