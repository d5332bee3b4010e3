/*
 * A 2D cut-out model: load parses a text resource into parts (parent, texture, image cut, draw
 * order, position, anchor, scale, angle, alpha, blend) and optional collision entries, and
 * setAction poses it for one frame. setAction resets each part's per-frame changes, samples each
 * animation track by keyframe interpolation, writes the result into the matching part, then calls
 * render on each part in index order and sorts indices by draw order. render reads _textures, so
 * setTextureArray must come before setAction. A part reads its parent's results from this pass
 * only when the parent has a lower index.
 */
package jp.co.welrenix.library;

import jp.co.welrenix.library.io.aResourceTextFileStream;

/*
	モデル
*/
public class aModel{
	aTexture[]									_textures;

	aModelData[]								_model;
	int											_model_n;

	aModelCollisionData[]						_colli;
	int											_colli_n;

	/**
	 * Full-scale values: a scale equal to _scale_unit is 1x, an angle of _angle_unit is one full
	 * turn, and alpha equal to _alpha_unit maps to 255 in aModelData.flush.
	 */
	int											_scale_unit;
	int											_angle_unit;
	int											_alpha_unit;

	/**
	 * After setAction, _sort_index lists part indices by ascending show value and _sort_show holds
	 * the matching show values.
	 */
	int[]	_sort_index;
	int[]	_sort_show;

	/*
		ロード
	*/
	public boolean load(String filename){

		aResourceTextFileStream		fs;

		fs	= new aResourceTextFileStream();

		// Drops the previous arrays, so a failed open leaves no part data behind.
		release();


		if( fs.openRead(filename)==false ){
			return false;
		}


		// The first line is skipped as a header.
		fs.readLine();

		// The version picks the optional data: version 1 and up adds a unit line, 2 and up a blend
		// column, 3 and up a collision section.
		fs.readCSVLine();
		int ver	= fs.getInt(0);

		fs.readCSVLine();
		_model_n	= fs.getInt(0);

		_model		= new aModelData[ _model_n ];

		_sort_index	= new int[ _model_n ];
		_sort_show	= new int[ _model_n ];


		for(int i=0;i<_model_n;i++){
			fs.readCSVLine();

			_model[i]	= new aModelData();

			_model[i]._parent	= fs.getInt(0);
			_model[i]._texture	= fs.getInt(1);
			_model[i]._imgcut	= fs.getInt(2);

			_model[i]._show		= fs.getInt(3);
			_model[i]._x		= fs.getInt(4);
			_model[i]._y		= fs.getInt(5);

			_model[i]._anchor_x	= fs.getInt(6);
			_model[i]._anchor_y	= fs.getInt(7);

			_model[i]._scale_x	= fs.getInt(8);
			_model[i]._scale_y	= fs.getInt(9);

			_model[i]._angle	= fs.getInt(10);

			_model[i]._alpha	= fs.getInt(11);

			if( ver>=2 ){
				_model[i]._blend	= fs.getInt(12);
			}else{
				_model[i]._blend	= 0;
			}
		}

		if(ver>=1){
			fs.readCSVLine();
			_scale_unit	= fs.getInt(0);
			_angle_unit	= fs.getInt(1);
			_alpha_unit	= fs.getInt(2);
		}else{
			// Files older than version 1 get fixed units of 100, 360 and 255.
			_scale_unit	= 100;
			_angle_unit	= 360;
			_alpha_unit	= 255;
		}

		if( ver>=3 ){
			fs.readCSVLine();
			_colli_n	= fs.getInt(0);

			_colli		= new aModelCollisionData[ _colli_n ];

			for(int i=0;i<_colli_n;i++){
				fs.readCSVLine();
				_colli[i]			= new aModelCollisionData();
				_colli[i]._model	= fs.getInt(0);
				_colli[i]._group	= fs.getInt(1);
				_colli[i]._x		= fs.getInt(2);
				_colli[i]._y		= fs.getInt(3);
				_colli[i]._r		= fs.getInt(4);
				_colli[i]._type		= fs.getInt(5);
			}
		}else{
			_colli_n	= 0;
		}


		fs.close();

		return true;
	}

	/*
		解放
	*/
	public void release(){
		_model	= null;

		_sort_index	= null;
		_sort_show	= null;

		_colli	= null;
	}

	/*
		テクスチャ指定
	*/
	public void setTextureArray(aTexture[] textures){
		_textures	= textures;
	}

	/*
		アクション設定
	*/
	public void setAction(){
		// With no action, every part is drawn at its loaded pose.
		setAction(null, 0, 0, 1);
	}
	public void setAction(aModelAnimation action, int frame){
		setAction(action, frame, 0, 1);
	}
	/**
	 * Poses the model at frame. sec_offset and sec_div give sub-frame precision in linear spans,
	 * where the fraction is ((fr-f0)*sec_div+sec_offset)/((f1-f0)*sec_div); sec_div 1 with offset
	 * 0 gives whole frames.
	 */
	public void setAction(aModelAnimation action, int frame, int sec_offset, int sec_div){
		// フレーム設定
		for(int i=0;i<_model_n;i++){
			// Resets changes to neutral: additive fields to 0, and the multiplied scale and alpha
			// to their unit (1x). A part with no track in the action therefore keeps its loaded
			// pose.
			_model[i]._parent2	= 0;
			_model[i]._texture2	= 0;
			_model[i]._imgcut2	= 0;
			_model[i]._show2	= 0;
			_model[i]._x2		=
			_model[i]._y2		= 0;
			_model[i]._anchor_x2=
			_model[i]._anchor_y2= 0;
			_model[i]._scale_x2=
			_model[i]._scale_y2	= _scale_unit;
			_model[i]._angle2	= 0;
			_model[i]._alpha2	= _alpha_unit;
		}

		if( action!=null ){
			for(int i=0;i<action._data_n;i++){
				int	fr			= -1;
				// Reading the first and last keyframes requires every track to have at least one.
				int	fr_min		= action._data[i]._keyframe[0]._frame;
				int	fr_max		= action._data[i]._keyframe[ action._data[i]._keyframe_n-1 ]._frame;


				// Before the first keyframe fr stays -1, so the track is skipped and the part
				// keeps its reset values.
				if( frame>=fr_min ){
					if( frame<fr_max ){
						fr	= frame;
					}else{
						// Loop -1 repeats forever: with keyframes from frame 0 to 10, frame 23
						// becomes 0+23%10 = 3.
						if( action._data[i]._loop==-1&&fr_max>fr_min ){
							fr	= fr_min+(frame-fr_min)%(fr_max-fr_min);
						}else{
							// Loop n plays n cycles, then holds the end: with loop 2 over 0..10,
							// frame 15 gives 5, while frame 20 gives 20/10 = 2, not below 2, and
							// holds 10.
							if( action._data[i]._loop>=1&&fr_max>fr_min ){
								if( (frame-fr_min)/(fr_max-fr_min)<action._data[i]._loop ){
									fr	= fr_min+(frame-fr_min)%(fr_max-fr_min);
								}else{
									fr	= fr_max;
								}
							}else{
								// Loop 0, or a track whose keyframes share one frame, holds the
								// last keyframe's value.
								fr	= fr_max;
							}
						}
					}
				}

				if(fr>=0){
					// Past the last keyframe the value holds at the last keyframe's.
					int	val	= action._data[i]._keyframe[ action._data[i]._keyframe_n-1 ]._value;
					for(int j=0;j<action._data[i]._keyframe_n-1;j++){
						int	f0	= action._data[i]._keyframe[j]._frame;
						int	f1	= action._data[i]._keyframe[j+1]._frame;

						// Finds the span with f0 <= fr < f1; keyframes must be in ascending frame
						// order.
						if( (fr>=f0)&&(fr<f1) ){
							// Type 0 interpolates linearly with integer division: values 0 to 100
							// over frames 10 to 20 give 0+100*5/10 = 50 at frame 15.
							if( action._data[i]._keyframe[j]._type==0 ){
								val	= 	action._data[i]._keyframe[j]._value+
										(action._data[i]._keyframe[j+1]._value-
										 action._data[i]._keyframe[j]._value)*
										((fr-f0)*sec_div+sec_offset)/
										((f1-f0)*sec_div);

							}else
							if( action._data[i]._keyframe[j]._type==1 ){
								// Type 1 holds the span's start value until the next keyframe.
								val	= action._data[i]._keyframe[j]._value;
							}

							break;
						}
					}

					// Types 0 to 3 are stored as offsets from the loaded value, so base plus
					// change equals the track value. Position, anchor and angle (4 to 7, 11) are
					// added to the base in render. Scale and alpha (8 to 10, 12) are multiplied by
					// it there; type 8 sets both axes.
					switch( action._data[i]._type ){
					case	0:	_model[action._data[i]._model]._parent2		= val-_model[action._data[i]._model]._parent;			break;
					case	1:	_model[action._data[i]._model]._texture2	= val-_model[action._data[i]._model]._texture;			break;
					case	2:	_model[action._data[i]._model]._imgcut2		= val-_model[action._data[i]._model]._imgcut;			break;
					case	3:	_model[action._data[i]._model]._show2		= val-_model[action._data[i]._model]._show;			break;
					case	4:	_model[action._data[i]._model]._x2			= val;													break;
					case	5:	_model[action._data[i]._model]._y2			= val;													break;
					case	6:	_model[action._data[i]._model]._anchor_x2	= val;													break;
					case	7:	_model[action._data[i]._model]._anchor_y2	= val;													break;
					case	8:	_model[action._data[i]._model]._scale_x2	=
								_model[action._data[i]._model]._scale_y2	= val;													break;
					case	9:	_model[action._data[i]._model]._scale_x2	= val;													break;
					case	10:	_model[action._data[i]._model]._scale_y2	= val;													break;
					case	11:	_model[action._data[i]._model]._angle2		= val;													break;
					case	12:	_model[action._data[i]._model]._alpha2		= val;													break;
					}
				}
			}
		}

		// Index order matters: each part reads its parent's _matrix and multipliers computed
		// earlier in this loop.
		for(int i=0;i<_model_n;i++){
			_model[i].render(this);
		}
		for(int i=0;i<_model_n;i++){
			_sort_index[i]	= i;
			_sort_show[i]	= _model[i]._show+_model[i]._show2;
		}
		// 表示順で挿入ソート
		for(int i=1;i<_model_n;i++){
			int	p	= _sort_index[i];
			int	i2	= _sort_show[i];
			int j=i-1;
			while(j>=0&&_sort_show[j]>i2){
				_sort_index[j+1]	= _sort_index[j];
				_sort_show[j+1]		= _sort_show[j];
				j--;
			}
			_sort_index[j+1]	= p;
			_sort_show[j+1]		= i2;
		}
	}
}
