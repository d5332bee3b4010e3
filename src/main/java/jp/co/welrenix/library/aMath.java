/*
 * Integer and float math helpers: random numbers drawn from the generator held in
 * aGlobal._global._rand, and trigonometry in two angle systems. The integer functions take a
 * circle of 4096 steps and return results scaled by 4096; the float functions take degrees. Both
 * atan2 variants add one full turn to negative-y results, so answers fall in 0..4096 or 0..360.
 */
package jp.co.welrenix.library;

/**************************************************/
/*! 汎用算術
	@ingroup system
*/
/**************************************************/
public class aMath{
	/*! 整数の乱数を返す */
	static public int rand(){
		return Math.abs(aGlobal._global._rand.nextInt());
	}
	/*! 指定された範囲の整数の乱数を返す */
	static public int rand(int pon_num){
		return aGlobal._global._rand.nextInt(pon_num);
	}
	/*! 乱数の種を決める */
	static public void srand(int pon_seed){
		aGlobal._global._rand.setSeed(pon_seed);
	}

	/*! 整数のSIN (一周4096、結果は4096倍) */
	static public int sini(int pon_angle){
		// Maps 4096 steps onto 2π, so angle 1024 becomes π/2 and sini(1024) returns 4096; the cast
		// truncates toward zero.
		double	pon_a	= Math.PI*pon_angle/2048.0;
		return (int)(Math.sin(pon_a)*4096.0);
	}
	/*! 整数のCOS (一周4096、結果は4096倍) */
	static public int cosi(int pon_angle){
		double	pon_a	= Math.PI*pon_angle/2048.0;
		return (int)(Math.cos(pon_a)*4096.0);
	}
	/*! 整数のTAN (一周4096、結果は4096倍) */
	static public int tani(int pon_angle){
		double	pon_a	= Math.PI*pon_angle/2048.0;
		return (int)(Math.tan(pon_a)*4096.0);
	}
	/*! 整数のAtan (0～4096) */
	static public int atan2i(int pon_y, int pon_x){
		if(pon_y>=0){
			// Upper half-plane maps straight across, e.g. (y=1, x=0) gives π/2, which becomes
			// 1024.
			return (int)(Math.atan2(pon_y,pon_x)*2048.0/Math.PI);
		}else{
			// Negative y gives a negative angle, moved up one turn: (y=-1, x=0) gives -1024+4096 =
			// 3072.
			return (int)(Math.atan2(pon_y,pon_x)*2048.0/Math.PI+4096.0);
		}
	}

	/*! 小数のSIN */
	static public float sin(float pon_angle){
		double	pon_a	= Math.PI*pon_angle/180.0;
		return (float)Math.sin(pon_a);
	}
	/*! 小数のCOS */
	static public float cos(float pon_angle){
		double	pon_a	= Math.PI*pon_angle/180.0;
		return (float)Math.cos(pon_a);
	}
	/*! 小数のTAN */
	static public float tan(float pon_angle){
		double	pon_a	= Math.PI*pon_angle/180.0;
		return (float)Math.tan(pon_a);
	}
	/*! 小数のAtan */
	static public float atan2(float pon_y, float pon_x){
		if(pon_y>=0){
			return (float)(Math.atan2(pon_y,pon_x)*180.0f/Math.PI);
		}else{
			// Same shift in degrees: (y=-1, x=0) gives -90+360 = 270.
			return (float)(Math.atan2(pon_y,pon_x)*180.0f/Math.PI+360);
		}
	}
}
