/*
 * Reads and writes line-based text in the app's private files, with a comma-splitting helper.
 * openRead wraps openFileInput in a BufferedReader. readLine returns raw lines, while readCSVLine
 * splits the next line into _array, which the indexed getters then read and parse. openWrite opens
 * a PrintWriter over a replaced file for write and writeLine, and close shuts whichever of reader
 * and writer is open.
 */
package jp.co.welrenix.library.io;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import jp.co.welrenix.library.aGlobal;

// text file stream class.
public class aTextFileStream {
	//-----------------------------------------------------------------------------
	// common
  	BufferedReader _br = null;
  	/**
  	 * Holds the last CSV split; getN and the getters read it, so readCSVLine must succeed first or
  	 * they throw NullPointerException.
  	 */
  	String[] _array;
 	//-----------------------------------------------------------------------------
  	// write
  	PrintWriter _pw = null;
 	//-----------------------------------------------------------------------------
    public boolean openRead( String filename ) {
    	boolean ret = false;
    	try {
    		_br = new BufferedReader( new InputStreamReader( aGlobal.getInstance().getContext().openFileInput( filename ) ) );
    		ret = true;
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public String readLine() {
    	String ret = null;
    	try {
    		// Null at end of file or when no file is open.
    		ret = _br.readLine();
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public String[] readCSVLine() {
    	String[] ret = null;
    	try {
    		// At end of file readLine gives null, the split throws and is caught, and null is
    		// returned while _array keeps the previous line. String.split drops trailing empty
    		// fields, so "1,,3" gives three fields but "1,2,," gives two.
    		_array = _br.readLine().split( "," );
    		ret = _array;
       	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public int getN() {
    	return _array.length;
    }
    //-----------------------------------------------------------------------------
    public byte getByte( int index ) {
    	// Parse and index errors are not caught here: "200" or "" throws NumberFormatException,
    	// and an index at or past getN() throws ArrayIndexOutOfBoundsException.
    	return Byte.parseByte( _array[index] );
    }
    //-----------------------------------------------------------------------------
    public short getShort( int index ) {
    	return Short.parseShort( _array[index] );
    }
    //-----------------------------------------------------------------------------
    public int getInt( int index ) {
    	return Integer.parseInt( _array[index] );
    }
    //-----------------------------------------------------------------------------
    public float getFloat( int index ) {
    	// Float.parseFloat trims surrounding whitespace but the integer parsers do not, so for the
    	// line "1, 2", getFloat(1) gives 2.0 while getInt(1) throws.
    	return Float.parseFloat( _array[index] );
    }
    //-----------------------------------------------------------------------------
    public String getString( int index ) {
    	return _array[index];
    }
	//-----------------------------------------------------------------------------
	public boolean openWrite( String filename ) {
    	boolean ret = false;
    	try {
    		// MODE_PRIVATE replaces an existing file. Output is buffered until close.
    		_pw = new PrintWriter( aGlobal.getInstance().getContext().openFileOutput( filename , Context.MODE_PRIVATE ) );
    		ret = true;
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
    public void write( String data ) {
    	try {
    		// Writing before openWrite hits a null _pw and is ignored; PrintWriter itself reports
    		// I/O errors only through checkError, not exceptions.
    		_pw.print( data );
    	} catch( Exception e ) {
    	}
    }
    //-----------------------------------------------------------------------------
    public void writeLine( String data ) {
    	try {
    		_pw.println( data );
    	} catch( Exception e ) {
    	}
    }
    //-----------------------------------------------------------------------------
    public void close() {
    	try {
	        if ( _br != null ) {
	            _br.close();
	            _br = null;
			}
			if ( _pw != null ) {
	   			_pw.close();
	   			_pw = null;
	        }
        } catch( Exception e ) {
        }
    }
    //-----------------------------------------------------------------------------
}
