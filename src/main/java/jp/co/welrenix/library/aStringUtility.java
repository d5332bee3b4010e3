/*
 * Strips from the last dot onward: "archive.tar.gz" gives "archive.tar"; input without a dot
 * returns unchanged.
 */
package jp.co.welrenix.library;

public class aStringUtility 
{
	public static String getFileNameWithoutExtension(String filename)
	{
		int point = filename.lastIndexOf(".");
		
		if(point != -1)
		{
			return filename.substring(0, point);
		}
		
		return filename;
	}
}
