/*
 * Reads and writes typed binary values in the app's private files through DataInputStream and
 * DataOutputStream, with an optional MD5 trailer. An instance is used in one direction at a time:
 * openRead then read calls, or openWrite then write calls, then close. If enableMD5 is called
 * before writing, every value is also copied into an in-memory buffer seeded with a key, and close
 * appends the hash string of that buffer to the file. On the read side, calling enableMD5 and then
 * verifyMD5 after openRead loads the remaining bytes into memory, compares their last 32 bytes to
 * the hash of key plus the rest, and swaps the input to that memory copy. Failures are swallowed:
 * reads give 0, false or null, and opens give false.
 */
package jp.co.welrenix.library.io;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.welrenix.library.aGlobal;
import jp.co.welrenix.library.aSettings;
import jp.co.welrenix.library.aUtility;

//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public class aFileStream {
	//-----------------------------------------------------------------------------
 	// files
  	DataInputStream _dis = null;
  	/**
  	 * Package-visible so aDebugFileStream can point it at an HTTP request body.
  	 */
  	DataOutputStream _dos = null;
  	//-----------------------------------------------------------------------------
  	// md5
  	ByteArrayOutputStream _mbos;
  	/**
  	 * Non-null only after enableMD5; every write method tests it to decide whether to feed the
  	 * hash buffer _mbos.
  	 */
  	DataOutputStream _mdos;
  	ByteArrayInputStream _mbis;
  	//-----------------------------------------------------------------------------
  	public float getTotalSize() { return -1.0f; }
  	public float getFreeSize() { return -1.0f; }
  	public String getPath() { return null; }
  	
   	//-----------------------------------------------------------------------------
    public boolean openRead( String filename ) {
    	boolean ret = false;
    	try {
    		// A missing file makes openFileInput throw, which turns into a false result.
    		_dis = new DataInputStream( aGlobal.getInstance().getContext().openFileInput( filename ) );
    		ret = true;
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public byte readByte() {
    	byte ret = 0;
    	try {
    		// End of file or an unopened stream yields 0 instead of an exception; the other
    		// primitive readers behave the same way with their own defaults.
    		ret = _dis.readByte();
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public boolean readBoolean() {
    	boolean ret = false;
    	try {
    		ret = _dis.readBoolean();
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public short readShort() {
    	short ret = 0;
    	try {
    		ret = _dis.readShort();
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public int readInt() {
    	int ret = 0;
    	try {
    		ret = _dis.readInt();
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public float readFloat() {
    	float ret = 0;
    	try {
    		ret = _dis.readFloat();
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public String readString() {
    	String ret = null;
    	try {
	    	// Strings are stored as a 4-byte big-endian length followed by the raw bytes, as
	    	// write(String) produces, so "abc" becomes 00 00 00 03 61 62 63. A negative length
	    	// throws and the result is null.
	    	int l = _dis.readInt();
			byte[] d = new byte[l];
			_dis.read( d , 0 , l );
			// Decoded with the platform default charset, matching getBytes() in write(String).
			ret = new String( d );
		} catch( Exception e ) {
		}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public boolean openWrite( String filename ) {
    	boolean ret = false;
    	try {
    		// MODE_PRIVATE replaces an existing file.
    		_dos = new DataOutputStream( aGlobal.getInstance().getContext().openFileOutput( filename , Context.MODE_PRIVATE ) );
			ret = true;
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public void write( byte data ) {
    	try {
    		_dos.writeByte( data );
    		// Mirroring the exact bytes keeps the hash in step with the file contents.
    		if ( _mdos != null ) {
    			_mdos.writeByte( data );
    		}
    	} catch( Exception e ) {
    	}
    }
    //-----------------------------------------------------------------------------
    public void write( boolean data ) {
    	try {
    		_dos.writeBoolean( data );
    		if ( _mdos != null ) {
    			_mdos.writeBoolean( data );
    		}
    	} catch( Exception e ) {
    	}
    }
    //-----------------------------------------------------------------------------
    public void write( short data ) {
    	try {
    		_dos.writeShort( data );
    		if ( _mdos != null ) {
    			_mdos.writeShort( data );
    		}
    	} catch( Exception e ) {
    	}
    }
    //-----------------------------------------------------------------------------
    public void write( int data ) {
    	try {
    		_dos.writeInt( data );
    		if ( _mdos != null ) {
    			_mdos.writeInt( data );
    		}
    	} catch( Exception e ) {
    	}
    }
    //-----------------------------------------------------------------------------
    public void write( float data ) {
    	try {
    		_dos.writeFloat( data );
    		if ( _mdos != null ) {
    			_mdos.writeFloat( data );
    		}
    	} catch( Exception e ) {
    	}
    }
    //-----------------------------------------------------------------------------
    public void write( String data )  {
    	try {
    		byte[] d = data.getBytes();
    		// The length goes through write(int), so it reaches both the file and the hash buffer
    		// before the bytes do.
    		write( d.length );
    		_dos.write( d );
    		if ( _mdos != null ) {
    			_mdos.write( d );
    		}
    	} catch( Exception e ) {
    	}
    }
    //-----------------------------------------------------------------------------
    public void close() {
    	try {
	        // The MD5 trailer is added only on the write side, and only when hashing was enabled.
	        if ( _dis != null ) {
	            _dis.close();
	            _dis = null;
	        } else if ( _dos != null ) {
	        	if ( _mdos != null ) {
	        		byte[] data = _mbos.toByteArray();
	        		// The hash covers the key and all written values but not itself; verifyMD5
	        		// expects it to fill the file's last 32 bytes.
	        		_dos.write( aUtility.md5( data , 0 , data.length ).getBytes() );
	        	}
	        	_dos.close();
	   			_dos = null;
	        }
	        if ( _mdos != null ) {
	        	_mdos.close();
	        	_mdos = null;
	        }
	        if ( _mbos != null ) {
	        	_mbos.close();
	        	_mbos = null;
	        }
	        if ( _mbis != null ) {
	        	_mbis.close();
	        	_mbis = null;
	        }
        } catch( Exception e ) {
        }
    }
    //-----------------------------------------------------------------------------
    public void enableMD5() {
    	enableMD5( aSettings.getInstance().PROJECT_NAME );
    }
    /**
     * Call before the first write or before verifyMD5; calling it again starts a fresh buffer
     * holding only the key.
     */
    public void enableMD5( String key ) {
    	try {
    		_mbos = new ByteArrayOutputStream();
    		_mdos = new DataOutputStream( _mbos );
    		// A null key falls back to PROJECT_NAME, the same key the no-argument overload uses.
    		if ( key == null ) {
    			_mdos.write( aSettings.getInstance().PROJECT_NAME.getBytes() );
    		} else {
    			_mdos.write( key.getBytes() );
    		}
    	} catch( Exception e ) {
    	}
    }
    //-----------------------------------------------------------------------------
    public boolean verifyMD5() {
    	boolean ret = false;
    	try {
    		// Fewer than 32 remaining bytes cannot hold a trailer, so the result is false and _dis
    		// stays on the file.
    		if ( _dis.available() >= 32 ) {
    			byte[] bb = new byte[_dis.available()];
    			_dis.read( bb , 0 , bb.length );
				// For example, with 100 bytes remaining, the key plus bytes 0..67 are hashed and
				// bytes 68..99 hold the expected hash. Without enableMD5 first, _mdos is null, the
				// exception is caught, and the result is false after the bytes were already
				// consumed.
				_mdos.write( bb , 0 , bb.length - 32 );
		    	byte[] data = _mbos.toByteArray();
    			// The memory copy includes the trailer, so reads after verification start at the
    			// first remaining byte and the 32 hash bytes sit at its end.
    			_mbis = new ByteArrayInputStream( bb );
    			_dis.close();
    			_dis = new DataInputStream( _mbis );
        		ret = ( aUtility.md5( data , 0 , data.length ).equals( new String( bb , bb.length - 32 , 32 ) ) );
       		}
        } catch( Exception e ) {
        }
        return ret;
    }
    //-----------------------------------------------------------------------------
}
