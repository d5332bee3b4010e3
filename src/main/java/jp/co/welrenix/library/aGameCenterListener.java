/*
 * Callback base for aGameCenter results, with empty default methods so subclasses override only
 * the events they need. state is one of aGameCenter's STATE_ constants, and every score report
 * calls both reportScoreCompleted overloads.
 */
package jp.co.welrenix.library;

public abstract class aGameCenterListener {

	/*==================
		リスナー
	===================*/

	/** authenticate() が完了した */
	public void authenticateCompleted(int state) {}

	/** reportScore() が完了した */
	public void reportScoreCompleted(String category, int value, int state) {}

	/** reportScore() が完了した */
	public void reportScoreCompleted(String category, int[] value, int[] param, int state) {}

	public void reportAchievementCompleted(String identifier, float percent, int state) {}

	public void resetAchievementsCompleted(int state) {}

	public void loadAchievementsCompleted(int state) {}
}
