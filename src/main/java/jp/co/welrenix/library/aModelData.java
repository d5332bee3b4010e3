/*
 * One model part: the loaded pose (fields without a suffix), the changes set by aModel.setAction
 * (suffix 2), and what render derives from both. render chains scale and alpha through the parent,
 * builds a translate-and-rotate matrix on top of the parent's, and stores four transformed corners
 * in _v. flush draws those corners with the part's blend and alpha; transform and the
 * transformScale methods map local points and lengths the same way. render must run before the
 * others, and a parent's render before its child's.
 */
package jp.co.welrenix.library;

/*
	モデルデータ
*/
class aModelData{
	aModelMatrix					_matrix;
	int[]							_v;
	aPoint							_result;
	aModelMatrix					_rotate_matrix;
	aModelMatrix					_trans_matrix;
	boolean							_render_flag;

	// 定義パラメータ
	int								_parent;
	int								_texture;
	int								_imgcut;
	int								_show;
	int								_x;
	int								_y;
	int								_anchor_x;
	int								_anchor_y;
	int								_scale_x;
	int								_scale_y;
	int								_angle;
	int								_alpha;
	int								_blend;

	// 変化量
	int								_parent2;
	int								_texture2;
	int								_imgcut2;
	int								_show2;
	int								_x2;
	int								_y2;
	int								_anchor_x2;
	int								_anchor_y2;
	int								_scale_x2;
	int								_scale_y2;
	int								_angle2;
	int								_alpha2;

	int								_scale_x_mul;
	int								_scale_y_mul;
	int								_alpha_mul;
	/**
	 * Cumulative alpha in alpha units; render gives it the same value as _alpha_mul.
	 */
	int								_alpha_flush;


	/*
		構築
	*/
	aModelData(){
		_matrix			= new aModelMatrix();
		// Four corners as x,y pairs: top-left, bottom-left, bottom-right, top-right.
		_v				= new int[8];
		_result			= new aPoint();
		_rotate_matrix	= new aModelMatrix();
		_trans_matrix	= new aModelMatrix();
	}



	/*
		レンダリング
	*/
	void									render(aModel model){
		int			pon_sx, pon_sy;

		// The effective parent is _parent+_parent2, and -1 marks a root part.
		if( _parent+_parent2!=-1 ){
			// Scale chains through the parent in scale units: unit 100, own scale 50, change 100,
			// parent multiplier 200 gives 50*100*200/100/100 = 100, which is 1x.
			pon_sx			= _scale_x*_scale_x2*
							  model._model[_parent+_parent2]._scale_x_mul/
							  model._scale_unit/model._scale_unit;
			_scale_x_mul	= pon_sx;
			pon_sy			= _scale_y*_scale_y2*
							  model._model[_parent+_parent2]._scale_y_mul/
							  model._scale_unit/model._scale_unit;
			_scale_y_mul	= pon_sy;
			_alpha_flush	= _alpha*_alpha2*
							  model._model[_parent+_parent2]._alpha_mul/
							  model._alpha_unit/model._alpha_unit;
			_alpha_mul		= _alpha_flush;
		}else{
			// A root part uses only its own scale, e.g. 50*100/100 = 50.
			pon_sx			= _scale_x*_scale_x2/model._scale_unit;
			_scale_x_mul	= pon_sx;
			pon_sy			= _scale_y*_scale_y2/model._scale_unit;
			_scale_y_mul	= pon_sy;
			_alpha_mul		=
			_alpha_flush	= _alpha*_alpha2/model._alpha_unit;
		}

		// Corners are placed around the anchor, which becomes the origin: anchor 16 with scale
		// 200, unit 100 and width 32 gives a left edge of -32 and a right edge of -32+64 = 32.
		_v[0]	= _v[2]=  -(_anchor_x+_anchor_x2)*pon_sx/model._scale_unit;
		_v[4]	= _v[6]= _v[0]+
						 model._textures[_texture+_texture2]._rect[_imgcut+_imgcut2].width* pon_sx/model._scale_unit;
		_v[1]	= _v[7]=  -(_anchor_y+_anchor_y2)*pon_sy/model._scale_unit;
		_v[3]	= _v[5]= _v[1]+
						 model._textures[_texture+_texture2]._rect[_imgcut+_imgcut2].height*pon_sy/model._scale_unit;


		_rotate_matrix.setRotate( _angle+_angle2, model._angle_unit );

		if(_parent+_parent2!=-1){
			// Scale is baked into the corners, not the matrices, so a child's offset is scaled
			// here by the parent's cumulative multiplier.
			_trans_matrix.setTranslate(
				(_x+_x2)*model._model[_parent+_parent2]._scale_x_mul/model._scale_unit,
				(_y+_y2)*model._model[_parent+_parent2]._scale_y_mul/model._scale_unit
			);
		}else{
			_trans_matrix.setTranslate( _x+_x2, _y+_y2 );
		}

		// The result is parent × translate × rotate, so each corner is rotated about the anchor,
		// moved to the part's position, then carried by the parent.
		_matrix.setIdentity();
		if( _parent+_parent2!=-1 ){
			_matrix.mul( model._model[_parent+_parent2]._matrix );
		}
		_matrix.mul( _trans_matrix );
		_matrix.mul( _rotate_matrix );

		for(int ii=0;ii<4;ii++){
			_matrix.transform( _v[ii*2], _v[ii*2+1], _result );
			_v[ii*2]	= _result.x;
			_v[ii*2+1]	= _result.y;
		}
	}

	/*
		描画
	*/
	void									flush(aModel model, aGraphics g, int x, int y){
		// ブレンド種別を描画モードへ変換
		if(_blend==0){
			g.setRenderMode(aGraphics.OP_REPL);
		}else
		if(_blend==1){
			g.setRenderMode(aGraphics.OP_ADD);
		}else
		if(_blend==2){
			g.setRenderMode(aGraphics.OP_MUL);
		}else
		if(_blend==3){
			g.setRenderMode(aGraphics.OP_SCREEN);
		}

		// Maps alpha units onto 0..255, e.g. 50 with unit 100 gives 127.
		g.setImageAlpha(_alpha_flush*255/model._alpha_unit);
		aTexture	tex	= model._textures[_texture+_texture2];


		g.drawTransformedImage(	tex,
								_v[0]+x,	_v[1]+y,
								_v[2]+x,	_v[3]+y,
								_v[4]+x,	_v[5]+y,
								_v[6]+x,	_v[7]+y,
								_imgcut+_imgcut2 );
	}


	/*
		座標計算
	*/
	void									transform(aModel model, int in_x, int in_y, aPoint out){
		// Maps a point measured from the image's top-left corner through the part's anchor, scale
		// and matrix, matching how the corners were placed.
		_matrix.transform((in_x-_anchor_x-_anchor_x2)*_scale_x_mul/model._scale_unit, (in_y-_anchor_y-_anchor_y2)*_scale_y_mul/model._scale_unit, out);
	}


	/*
		スケール
	*/
	int										transformScaleX(aModel model, int pon_scale){
		// Scales a length by the cumulative multiplier: multiplier 200 with unit 100 turns 10 into
		// 20.
		return _scale_x_mul*pon_scale/model._scale_unit;
	}
	int										transformScaleY(aModel model, int pon_scale){
		return _scale_y_mul*pon_scale/model._scale_unit;
	}
};
