/*
 * Holds image bytes either as a direct NIO ByteBuffer or as a plain byte array, and mType records
 * which one is live, so every accessor branches on it. A null argument to either wrapping
 * constructor leaves mType UNKNOWN, so data() then returns null and size() returns 0. readFile and
 * setBuffer fill whichever storage kind is already chosen. data() rewinds the NIO buffer first
 * because channel reads and puts leave its position at the end.
 */
package morpho.rt.imageconvert;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class Buffer
{
	/*** Attributes ***/
	private BufferType mType = BufferType.UNKNOWN;
	
	private ByteBuffer mByteBuffer = null;
	private byte[]     mByteArray  = null;
	
	
	/*** Methods ***/
	public byte[] data()
	{
		if ( mType == BufferType.NIO_BYTE_BUFFER && mByteBuffer != null )
		{
			mByteBuffer.rewind();
			
			// Copies capacity bytes rather than stopping at the limit, so a 10-byte direct buffer
			// always yields a fresh 10-byte array, whereas the byte-array branch returns the
			// stored array itself.
			byte[] result = new byte[mByteBuffer.capacity()];
			mByteBuffer.get( result );
			return result;
		}
		else if ( mType == BufferType.BYTE_ARRAY )
		{
			return mByteArray;
		}
		
		/*** Default - Error ***/
		return null;
	}
	
	public int size()
	{
		if ( mType == BufferType.NIO_BYTE_BUFFER && mByteBuffer != null )
		{
			return mByteBuffer.capacity();
		}
		else if ( mType == BufferType.BYTE_ARRAY && mByteArray != null )
		{
			return mByteArray.length;
		}
		
		/*** Default - Error ***/
		return 0;
	}
	
	public void readFile( final String pFileName )
	{
		try
		{
			final FileInputStream inputStream = new FileInputStream( pFileName );	
			final FileChannel     channel     = inputStream.getChannel();
			final long            fileSize    = channel.size();
			
			if ( mType == BufferType.NIO_BYTE_BUFFER )
			{
				mByteBuffer = ByteBuffer.allocateDirect( (int) fileSize );						
				channel.read( mByteBuffer );
			}
			else if ( mType == BufferType.BYTE_ARRAY )
			{
				mByteArray = new byte[(int) fileSize];
				inputStream.read( mByteArray, 0, mByteArray.length );
			}
			
			channel.close();
			inputStream.close();
		}
		catch ( final IOException e )
		{
			// Any I/O failure drops both storages while leaving mType unchanged, so size() then
			// reports 0.
			mByteBuffer = null;
			mByteArray  = null;
		}
	}
	
	public void setBuffer( final byte[] pBuffer )
	{
		if ( mType == BufferType.NIO_BYTE_BUFFER && mByteBuffer != null )
		{
			mByteBuffer.rewind();
			mByteBuffer.put( pBuffer );
		}
		else if ( mType == BufferType.BYTE_ARRAY )
		{
			System.arraycopy( pBuffer, 0, mByteArray, 0, pBuffer.length );
		}
	}
	
	
	/*** Constructors ***/
	public Buffer( final ByteBuffer pBuffer )
	{	
		if ( pBuffer != null )
		{
			mType = BufferType.NIO_BYTE_BUFFER;
			mByteBuffer = pBuffer;
		}
	}
	
	public Buffer( final byte[] pBuffer )
	{		
		if ( pBuffer != null )
		{
			mType = BufferType.BYTE_ARRAY;
			mByteArray = pBuffer;
		}
	}
	
	public Buffer( final BufferType pBufferType, final int pSize )
	{
		mType = pBufferType;
		
		if ( pBufferType == BufferType.NIO_BYTE_BUFFER )
		{
			mByteBuffer = ByteBuffer.allocateDirect( pSize );
		}
		else if ( pBufferType == BufferType.BYTE_ARRAY )
		{
			mByteArray = new byte[pSize];
		}
	}
}
