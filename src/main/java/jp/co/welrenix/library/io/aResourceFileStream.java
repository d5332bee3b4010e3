/*
 * Reads typed binary data from an Android raw resource rather than a private file: openRead strips
 * the extension, maps the base name to a resource id through the global resource manager and opens
 * it, while reading, MD5 checks and closing are inherited.
 */
package jp.co.welrenix.library.io;

import java.io.DataInputStream;

import jp.co.welrenix.library.aGlobal;
import jp.co.welrenix.library.aStringUtility;

// android resource file stream class.
public class aResourceFileStream extends aFileStream {
    //-----------------------------------------------------------------------------
    @Override
    public boolean openRead( String filename ) {
    	boolean ret = false;
    	try {
    		_dis = new DataInputStream( aGlobal.getInstance().getContext().getResources().openRawResource( aGlobal.getInstance().getResourceManager().getRaw( aStringUtility.getFileNameWithoutExtension( filename ) ) ) );
    		ret = true;
    	} catch( Exception e ) {
    	}
    	return ret;
    }
    //-----------------------------------------------------------------------------
}
