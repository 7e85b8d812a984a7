/*
 * Reads game resources from ResourceArchive: static helpers pass images, bytes, strings and the
 * language setting straight through, while an instance wraps one resource's bytes in a
 * DataInputStream for sequential reads.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.jalvirel.mad.ResourceArchive;

import multime.MultiME;

public final class ResourceReader
{
	private DataInputStream   stream = null;
	
	/**
	 *  Opens the resource of the specified index for reading.
	 * 
	 *  @param id Index of the resource to read.
	 */
	ResourceReader(int id)
	{
		byte[]              data;
		ByteArrayInputStream rstream;
		
		// The whole resource is loaded into memory up front; each read method then consumes it in
		// order from the start.
		data    = ResourceArchive.loadBytes(id);
		rstream = new ByteArrayInputStream(data);

		stream = new DataInputStream(rstream);
	}
	
	static final Image loadImage(int index)
	{ 
		return ResourceArchive.loadImage(index);
	}
	static final byte[] loadBytes(int index)
	{
		return ResourceArchive.loadBytes(index);
	}
	static final String loadString(int index)
	{
		return ResourceArchive.loadString(index);
	}
	static final void setLanguage(int languageID)
	{
		ResourceArchive.setLanguage(languageID);
	}
	static final int getLanguage()
	{
		return ResourceArchive.getLanguage();
	}
	
	
	
	public final int read(byte[] data) throws IOException
	{
		return stream.read(data);
	}
	public final byte readByte() throws IOException
	{
		return stream.readByte();
	}
	public final int readUnsignedByte() throws IOException
	{
		return stream.readUnsignedByte();
	}
	/**
	 * Combines two bytes big-endian into a signed value; e.g. bytes 0x01, 0x02 give 258.
	 */
	public final short readShort() throws IOException
	{
		return stream.readShort();
	}

	
	static { MultiME.classLoaded("Game.k"); }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Game.k");
	}

	public static void staticSuperCleaningRoutine() {}
}
