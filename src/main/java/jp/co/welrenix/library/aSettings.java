/*
 * Project-wide settings, reached through getInstance from the object held by aGlobal.
 */
package jp.co.welrenix.library;

public abstract class aSettings
{
	public static aSettings getInstance()
	{
		return aGlobal._global._settings;
	}

	public String PROJECT_NAME;

	public int FPS;

	public boolean DEBUG_TEST_URL;
}
