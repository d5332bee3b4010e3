/*
 * Mutable pair of integer x and y coordinates, with no behavior.
 */
package jp.co.welrenix.library;

public class aPoint
{
	public int x;
	public int y;
}
