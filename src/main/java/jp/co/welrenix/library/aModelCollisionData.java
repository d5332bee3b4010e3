/*
 * One collision entry from a version-3 model file, one field per column.
 */
package jp.co.welrenix.library;

class aModelCollisionData{
	int							_model;
	int							_group;
	int							_x;
	int							_y;
	int							_r;
	int							_type;
};
