/*
 * Keyframe: frame, value and interpolation type (0 linear, 1 step).
 */
package jp.co.welrenix.library;

/*
	キーフレーム
*/
class aModelKeyframe{
	int							_frame;
	int							_value;
	int							_type;
};
