/*
 * Holds an integer state that both getters return unchanged.
 */
package jp.co.welrenix.library;

public class aState
{
	int _state = 0;

	public int getState()
	{
		return _state;
	}

	public int getSelectedIndex()
	{
		return _state;
	}
}
