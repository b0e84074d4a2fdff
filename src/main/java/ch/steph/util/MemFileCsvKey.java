package ch.steph.util;

import java.io.ByteArrayOutputStream;

public class MemFileCsvKey extends FileCsvKey 
{
	private static final long serialVersionUID = -8174997873439624661L;

	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
	public MemFileCsvKey() 
	{
		super();
	}

	public boolean openRead() 
	{
		// Reading works on a snapshot of the bytes written so far; later writes are not seen by
		// this reader.
		if (baos!=null)
		{
			openReadWithInputBytes(baos.toByteArray());
			return true;
		}
		else
		{
			Log.write(Log.SEV_DEBUG, this.getClass().getName(), "File open read: "+ this.getFileName());
			return this.isOpenRead();
		}
	}

	/**
	 * Open the in-memory buffer for writing.
	 * @param p_bAppend		true: append to the existing buffer; false: start a new buffer
	 */
	public boolean openWrite(boolean p_bAppend)
	{
		// Without append, a fresh buffer replaces the old one and discards its content; with
		// append, writing continues in the same buffer.
		if (!p_bAppend || baos==null)
		{
			this.setFileName("tempFile.csv");
			baos = new ByteArrayOutputStream();
		}
		Log.write(Log.SEV_DEBUG, this.getClass().getName(), "File open write: "+ this.getFileName());
		return super.openWrite(baos);
	}

	@Override
	public void close()
	{
		super.close();
	}
}
