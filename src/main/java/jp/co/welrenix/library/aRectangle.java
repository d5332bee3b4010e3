/*
 * Mutable integer rectangle: position x, y plus width and height.
 */
package jp.co.welrenix.library;

public class aRectangle
{
	public int x;
	public int y;
	public int width;
	public int height;
}
