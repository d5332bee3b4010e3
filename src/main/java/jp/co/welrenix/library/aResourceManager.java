/*
 * Maps a resource name to an integer ID for drawables, strings and raw files.
 */
package jp.co.welrenix.library;

public abstract class aResourceManager 
{
	public abstract int getDrawable(String name);
	public abstract int getString(String name);
	public abstract int getRaw(String name);
}
