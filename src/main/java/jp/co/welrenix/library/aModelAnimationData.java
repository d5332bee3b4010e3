/*
 * One track as read by aModel.setAction: target part, property type, loop count, keyframes.
 */
package jp.co.welrenix.library;

/*
	アニメーションデータ
*/
class aModelAnimationData{
	int							_model;
	int							_type;
	int							_loop;
	aModelKeyframe[]			_keyframe;
	int							_keyframe_n;
};
