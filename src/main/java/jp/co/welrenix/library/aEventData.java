/*
 * A queued unit of work: aGlobal.eventController calls controller once, then removes it from the
 * queue.
 */
package jp.co.welrenix.library;

public abstract class aEventData {

	/*==================
		Abstract
	===================*/

	public abstract void controller();
}
