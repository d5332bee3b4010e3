/*
 * Holds a 4x4 float matrix and builds identity, rotation, scale and translation matrices in place;
 * each setter overwrites all sixteen entries. mul composes this matrix with another, so a
 * transform is built by setting one matrix and then multiplying others into it. Rotations are laid
 * out for row vectors, so after a.mul(b) a point is moved by a first and then by b.
 */
package jp.co.welrenix.library;

public class aTransform {
	/**
	 * Sixteen entries read row by row: 0-3, 4-7, 8-11, 12-15, with entries 12 to 14 holding the
	 * translation.
	 */
	float	_a[]		= new float[16];

	public aTransform() {
		setIdentity();
	}

	public void setIdentity() {
		_a[0] = 1.0f;
		_a[1] = 0.0f;
		_a[2] = 0.0f;
		_a[3] = 0.0f;
		_a[4] = 0.0f;
		_a[5] = 1.0f;
		_a[6] = 0.0f;
		_a[7] = 0.0f;
		_a[8] = 0.0f;
		_a[9] = 0.0f;
		_a[10] = 1.0f;
		_a[11] = 0.0f;
		_a[12] = 0.0f;
		_a[13] = 0.0f;
		_a[14] = 0.0f;
		_a[15] = 1.0f;
	}

	/**
	 * Builds the same matrix as setRotateZ, turning about the z axis; the angle uses whatever
	 * units aMath.cos and aMath.sin take.
	 */
	public void setRotate(float value) {
		_a[0] = aMath.cos(value);
		_a[1] = aMath.sin(value);
		_a[2] = 0.0f;
		_a[3] = 0.0f;
		_a[4] = -aMath.sin(value);
		_a[5] = aMath.cos(value);
		_a[6] = 0.0f;
		_a[7] = 0.0f;
		_a[8] = 0.0f;
		_a[9] = 0.0f;
		_a[10] = 1.0f;
		_a[11] = 0.0f;
		_a[12] = 0.0f;
		_a[13] = 0.0f;
		_a[14] = 0.0f;
		_a[15] = 1.0f;
	}

	/**
	 * Turns about the x axis and leaves x and w unchanged. The sine signs follow the row-vector
	 * layout, so the matrix is the transpose of the column-vector form, and the same holds for
	 * setRotateY.
	 */
	public void setRotateX(float value) {
		_a[0] = 1.0f;
		_a[1] = 0.0f;
		_a[2] = 0.0f;
		_a[3] = 0.0f;
		_a[4] = 0.0f;
		_a[5] = aMath.cos(value);
		_a[6] = aMath.sin(value);
		_a[7] = 0.0f;
		_a[8] = 0.0f;
		_a[9] = -aMath.sin(value);
		_a[10] = aMath.cos(value);
		_a[11] = 0.0f;
		_a[12] = 0.0f;
		_a[13] = 0.0f;
		_a[14] = 0.0f;
		_a[15] = 1.0f;
	}

	public void setRotateY(float value) {
		_a[0] = aMath.cos(value);
		_a[1] = 0.0f;
		_a[2] = -aMath.sin(value);
		_a[3] = 0.0f;
		_a[4] = 0.0f;
		_a[5] = 1.0f;
		_a[6] = 0.0f;
		_a[7] = 0.0f;
		_a[8] = aMath.sin(value);
		_a[9] = 0.0f;
		_a[10] = aMath.cos(value);
		_a[11] = 0.0f;
		_a[12] = 0.0f;
		_a[13] = 0.0f;
		_a[14] = 0.0f;
		_a[15] = 1.0f;
	}

	public void setRotateZ(float value) {
		_a[0] = aMath.cos(value);
		_a[1] = aMath.sin(value);
		_a[2] = 0.0f;
		_a[3] = 0.0f;
		_a[4] = -aMath.sin(value);
		_a[5] = aMath.cos(value);
		_a[6] = 0.0f;
		_a[7] = 0.0f;
		_a[8] = 0.0f;
		_a[9] = 0.0f;
		_a[10] = 1.0f;
		_a[11] = 0.0f;
		_a[12] = 0.0f;
		_a[13] = 0.0f;
		_a[14] = 0.0f;
		_a[15] = 1.0f;
	}

	/**
	 * Factors are percentages: an x of 150 gives 1.5 and 100 keeps the size. This form sets the z
	 * factor to 0, which flattens z, unlike the three-argument form.
	 */
	public void setScale(float x, float y) {
		_a[0] = x / 100.0f;
		_a[1] = 0.0f;
		_a[2] = 0.0f;
		_a[3] = 0.0f;
		_a[4] = 0.0f;
		_a[5] = y / 100.0f;
		_a[6] = 0.0f;
		_a[7] = 0.0f;
		_a[8] = 0.0f;
		_a[9] = 0.0f;
		_a[10] = 0.0f;
		_a[11] = 0.0f;
		_a[12] = 0.0f;
		_a[13] = 0.0f;
		_a[14] = 0.0f;
		_a[15] = 1.0f;
	}

	public void setScale(float x, float y, float z) {
		_a[0] = x / 100.0f;
		_a[1] = 0.0f;
		_a[2] = 0.0f;
		_a[3] = 0.0f;
		_a[4] = 0.0f;
		_a[5] = y / 100.0f;
		_a[6] = 0.0f;
		_a[7] = 0.0f;
		_a[8] = 0.0f;
		_a[9] = 0.0f;
		_a[10] = z / 100.0f;
		_a[11] = 0.0f;
		_a[12] = 0.0f;
		_a[13] = 0.0f;
		_a[14] = 0.0f;
		_a[15] = 1.0f;
	}

	public void setTranslate(float x, float y) {
		setTranslate(x, y, 0.0f);
	}

	/**
	 * The rotations are laid out for row vectors, so the translation is the bottom row.
	 */
	public void setTranslate(float x, float y, float z) {
		// setIdentity first clears any earlier rotation or scale, so this replaces the matrix
		// rather than adding to it.
		setIdentity();
		_a[12] = x;
		_a[13] = y;
		_a[14] = z;
	}

	/**
	 * Sets this to this × trans, where entry (r, c) is row r of this dotted with column c of
	 * trans. All sixteen results go into locals before any write-back, because writing early would
	 * feed changed values into later sums, and trans may be this same object. For example, a
	 * translate by (5, 0) times a scale of 200 maps the point (1, 0) to (12, 0).
	 */
	public void mul(aTransform trans) {
		float	n0, n1, n2, n3,
				n4, n5, n6, n7,
				n8, n9, n10, n11,
				n12, n13, n14, n15;

		n0	= _a[0] * trans._a[0] + _a[1] * trans._a[4] + _a[2] * trans._a[8] + _a[3] * trans._a[12];
		n1	= _a[0] * trans._a[1] + _a[1] * trans._a[5] + _a[2] * trans._a[9] + _a[3] * trans._a[13];
		n2	= _a[0] * trans._a[2] + _a[1] * trans._a[6] + _a[2] * trans._a[10] + _a[3] * trans._a[14];
		n3	= _a[0] * trans._a[3] + _a[1] * trans._a[7] + _a[2] * trans._a[11] + _a[3] * trans._a[15];

		n4	= _a[4] * trans._a[0] + _a[5] * trans._a[4] + _a[6] * trans._a[8] + _a[7] * trans._a[12];
		n5	= _a[4] * trans._a[1] + _a[5] * trans._a[5] + _a[6] * trans._a[9] + _a[7] * trans._a[13];
		n6	= _a[4] * trans._a[2] + _a[5] * trans._a[6] + _a[6] * trans._a[10] + _a[7] * trans._a[14];
		n7	= _a[4] * trans._a[3] + _a[5] * trans._a[7] + _a[6] * trans._a[11] + _a[7] * trans._a[15];

		n8	= _a[8] * trans._a[0] + _a[9] * trans._a[4] + _a[10] * trans._a[8] + _a[11] * trans._a[12];
		n9	= _a[8] * trans._a[1] + _a[9] * trans._a[5] + _a[10] * trans._a[9] + _a[11] * trans._a[13];
		n10	= _a[8] * trans._a[2] + _a[9] * trans._a[6] + _a[10] * trans._a[10] + _a[11] * trans._a[14];
		n11	= _a[8] * trans._a[3] + _a[9] * trans._a[7] + _a[10] * trans._a[11] + _a[11] * trans._a[15];

		n12	= _a[12] * trans._a[0] + _a[13] * trans._a[4] + _a[14] * trans._a[8] + _a[15] * trans._a[12];
		n13	= _a[12] * trans._a[1] + _a[13] * trans._a[5] + _a[14] * trans._a[9] + _a[15] * trans._a[13];
		n14	= _a[12] * trans._a[2] + _a[13] * trans._a[6] + _a[14] * trans._a[10] + _a[15] * trans._a[14];
		n15	= _a[12] * trans._a[3] + _a[13] * trans._a[7] + _a[14] * trans._a[11] + _a[15] * trans._a[15];

		_a[0] = n0;
		_a[1] = n1;
		_a[2] = n2;
		_a[3] = n3;
		_a[4] = n4;
		_a[5] = n5;
		_a[6] = n6;
		_a[7] = n7;
		_a[8] = n8;
		_a[9] = n9;
		_a[10] = n10;
		_a[11] = n11;
		_a[12] = n12;
		_a[13] = n13;
		_a[14] = n14;
		_a[15] = n15;
	}
}
