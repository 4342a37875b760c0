/*
 * Reads a binary resource that holds an int entry count followed by entries. Each entry is an
 * unsigned-short name length, the name bytes, an int data length and the data bytes. Each public
 * reader opens the resource by path, wraps it in a DataInputStream, reads only as far as it needs
 * and closes it in finally, so every call starts again from the beginning.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 数据存储
 */
public final class DataFile {
	
	private String[] names;
	private byte[][] blobs;
	
	/**
	 * The entry count is the first int of the file.
	 */
	public static int readEntryCount(String filename) throws IOException {
		// The path is resolved through String's class, so a name with a leading slash is looked up
		// from the classpath root.
		return readEntryCount(filename.getClass().getResourceAsStream(filename));
	}
	
	private static int readEntryCount(InputStream in) throws IOException {
		DataInputStream dis = (in instanceof DataInputStream)
				? (DataInputStream) in
				: new DataInputStream(in);
		try {
			return dis.readInt();
		} finally {
			if ( dis != null ) {
				try {
					dis.close();
				} catch ( IOException ex ) {
					// swallow exception
				}
			}
		}
	}

	public static byte[] readChunk(String filename, int index) throws IOException {
		return readChunk(
				filename.getClass().getResourceAsStream(filename), 
				index);
	}

	private static byte[] readChunk(InputStream in, int index) throws IOException {
		DataInputStream dis = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);

		try  {
			int blobCount = dis.readInt();
			byte[] result = null;
			// Returns null when index is negative or not below the count; for index 2, entries 0
			// and 1 are read past first.
			for ( int i = 0; i < blobCount; i++ ) {
				if ( i == index ) {
					int nameLength = dis.readUnsignedShort();
					// The name is read and dropped so that the data length after it lines up.
					dis.readFully(new byte[nameLength]);
					result = new byte[dis.readInt()];
					dis.readFully(result);
					break;
				}
				// skip may pass fewer bytes than asked, so skipped bytes are read in full.
				dis.readFully(new byte[dis.readUnsignedShort()]);
				dis.readFully(new byte[dis.readInt()]);
			}
			return result;
		} finally {
			if ( dis != null ) {
				try {
					dis.close();
				} catch ( IOException ex ) {
					// swallow exception
				}
			}
		}
	}

	public final boolean equals(Object obj) {
		if ( obj instanceof DataFile == false ) { return false; }
		DataFile other = (DataFile) obj;
		if ( names.length != other.names.length ) { return false; }
		for ( int i = 0; i < names.length; i++ ) {
			if ( names[i].equals(other.names[i]) == false ) { return false; }
		}
		for ( int i = 0; i < blobs.length; i++ ) {
			if ( blobs[i].length != other.blobs[i].length ) { return false; }
			for ( int j = 0; j < blobs[i].length; j++ ) {
				if ( blobs[i][j] != other.blobs[i][j] ) { return false; }
			}
		}
		return true;
	}
	
}
