/*
 * Reads text from an Android raw resource instead of a private file: openRead strips the extension
 * from filename, asks the global resource manager for the raw id and wraps openRawResource in a
 * BufferedReader. Line reading, CSV reading and close come from aTextFileStream unchanged.
 */
package jp.co.welrenix.library.io;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import jp.co.welrenix.library.aGlobal;
import jp.co.welrenix.library.aStringUtility;

//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public class aResourceTextFileStream extends aTextFileStream {
    //-----------------------------------------------------------------------------
    @Override
    public boolean openRead( String filename ) {
    	boolean ret = false;
    	try {
    		_br = new BufferedReader( new InputStreamReader( aGlobal.getInstance().getContext().getResources().openRawResource( aGlobal.getInstance().getResourceManager().getRaw( aStringUtility.getFileNameWithoutExtension( filename ) ) ) ) );
    		ret = true;
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
}
