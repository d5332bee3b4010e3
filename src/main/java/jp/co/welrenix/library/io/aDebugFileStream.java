/*
 * Sends a binary stream of typed values to an HTTP server instead of a local file, reusing
 * aFileStream's encoders. openWrite opens a POST connection whose query string carries the device
 * ID from TelephonyManager, the given user and the file name. It then sets the wrapped
 * aFileStream's output stream to the request body. The write overloads delegate to that stream, so
 * values arrive in the same big-endian layout aFileStream writes to disk. close flushes the body,
 * reads the response to finish the exchange and disconnects, and openWrite has to succeed before
 * writes go anywhere.
 */
package jp.co.welrenix.library.io;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.welrenix.library.aGlobal;

//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public class aDebugFileStream {
	HttpURLConnection _hc;
	aFileStream _fs;
	//-----------------------------------------------------------------------------
	public aDebugFileStream() {
		_fs = new aFileStream();
	}
	//-----------------------------------------------------------------------------
    public boolean openWrite( String filename , String user ) {
    	boolean ret = false;
    	try {
    		// The global context is cast to Activity; if it is not one, the ClassCastException is
    		// caught and openWrite returns false.
    		TelephonyManager tm = (TelephonyManager)((Activity)aGlobal.getInstance().getContext()).getSystemService( Context.TELEPHONY_SERVICE );
	  		URL url = new URL( "http://data.example/iphone/php/data.php?id=" + tm.getDeviceId() + "&user=" + user + "&mode=write&filename=" + filename );
	        _hc = (HttpURLConnection)url.openConnection();
	        _hc.setRequestMethod( "POST" );
	        _hc.setRequestProperty( "Content-Type" , "application/octet-stream");
	        _hc.setDoOutput( true );
	        _hc.setDoInput( true );
	        _hc.setUseCaches( false );
	        _hc.connect();
	        // The request body is placed straight into the package-visible field of _fs, so its
	        // writers target the network without its own openWrite being called.
	        _fs._dos = new DataOutputStream( _hc.getOutputStream() );
	        ret = true;
        } catch( Exception ex ) {
        }
        return ret;
    }
    //-----------------------------------------------------------------------------
    public void write( byte data ) {
    	// Before a successful openWrite, _fs._dos is null and aFileStream swallows the resulting
    	// exception, so the value is dropped.
    	_fs.write( data );
    }
    public void write( boolean data ) {
    	_fs.write( data );
    }
    public void write( short data ) {
    	_fs.write( data );
    }
    public void write( int data ) {
    	_fs.write( data );
    }
    public void write( float data ) {
    	_fs.write( data );
    }
    //-----------------------------------------------------------------------------
    public void close() {
    	try {
	        if ( _fs._dos != null ) {
	        	_fs._dos.flush();
	        	_fs._dos.close();
	   			_fs._dos = null;
	   			// Fetching the response stream is what makes HttpURLConnection complete the POST;
	   			// the reply itself is discarded.
	   			InputStream is = _hc.getInputStream();
	   			is.close();
	        }
    	} catch( Exception e ) {
    	} finally {
    		// Runs even when flushing fails, so an opened connection is released in every case.
    		if ( _hc != null ) {
    			_hc.disconnect();
    		}
    	}
    }
    //-----------------------------------------------------------------------------
}
