/*
 * A 3x3 row-major float matrix for 2D affine transforms, used by aModelData to chain parent,
 * translation and rotation. mul multiplies in place as this = this × m, so the matrix added last
 * acts on points first. transform applies the matrix to an integer point and truncates the result
 * to int.
 */
package jp.co.welrenix.library;

/*
	マトリックス
*/
class aModelMatrix{
	float							_a[];

	public aModelMatrix(){
		_a	= new float[9];
		setIdentity();
	}
	public void									setIdentity(){
		_a[0]	= 1.0f;
		_a[1]	= 0.0f;
		_a[2]	= 0.0f;
		_a[3]	= 0.0f;
		_a[4]	= 1.0f;
		_a[5]	= 0.0f;
		_a[6]	= 0.0f;
		_a[7]	= 0.0f;
		_a[8]	= 1.0f;
	}
	public void									setRotate(int pon_angle, int pon_unit){
		setIdentity();
		// The angle is converted to whole degrees with integer math first: unit 4096 and angle
		// 1024 give 90, and fractional degrees are dropped.
		_a[0]	= aMath.cos(pon_angle*360/pon_unit);
		_a[1]	= -aMath.sin(pon_angle*360/pon_unit);
		_a[3]	= aMath.sin(pon_angle*360/pon_unit);
		_a[4]	= aMath.cos(pon_angle*360/pon_unit);
	}
	public void									setTranslate(int x, int y){
		setIdentity();
		_a[2]	= x;
		_a[5]	= y;
	}
	public void									mul(aModelMatrix matrix){
		// The results go into temporaries because _a is read throughout the product and must not
		// change mid-way.
		float	n0	= _a[0]*matrix._a[0]+
					  _a[1]*matrix._a[3]+
					  _a[2]*matrix._a[6];
		float	n1	= _a[0]*matrix._a[1]+
					  _a[1]*matrix._a[4]+
					  _a[2]*matrix._a[7];
		float	n2	= _a[0]*matrix._a[2]+
					  _a[1]*matrix._a[5]+
					  _a[2]*matrix._a[8];
		float	n3	= _a[3]*matrix._a[0]+
					  _a[4]*matrix._a[3]+
					  _a[5]*matrix._a[6];
		float	n4	= _a[3]*matrix._a[1]+
					  _a[4]*matrix._a[4]+
					  _a[5]*matrix._a[7];
		float	n5	= _a[3]*matrix._a[2]+
					  _a[4]*matrix._a[5]+
					  _a[5]*matrix._a[8];
		float	n6	= _a[6]*matrix._a[0]+
					  _a[7]*matrix._a[3]+
					  _a[8]*matrix._a[6];
		float	n7	= _a[6]*matrix._a[1]+
					  _a[7]*matrix._a[4]+
					  _a[8]*matrix._a[7];
		float	n8	= _a[6]*matrix._a[2]+
					  _a[7]*matrix._a[5]+
					  _a[8]*matrix._a[8];

		_a[0]	= n0;		_a[1]	= n1;		_a[2]	= n2;
		_a[3]	= n3;		_a[4]	= n4;		_a[5]	= n5;
		_a[6]	= n6;		_a[7]	= n7;		_a[8]	= n8;
	}
	public void									transform(int x, int y, aPoint result){
		result.x	= (int)(_a[0]*x+_a[1]*y+_a[2]);
		result.y	= (int)(_a[3]*x+_a[4]*y+_a[5]);
	}
};
