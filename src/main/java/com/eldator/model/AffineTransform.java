package com.eldator.model;

//This is what we should have to apply a transform
//
//|x'|   | m_a   m_b   0 |   |x|
//|y'| = | m_c   m_d   0 | * |y|
//|1 |   | m_tx  m_ty  1 |   |1|

public class AffineTransform {
	
	/**
	 * Six coefficients of a 2D affine transform; the fixed column (0, 0, 1) is not stored. The
	 * fields are package-private.
	 */
	float m_a, m_b, m_c, m_d, m_tx, m_ty;

	public float getA() {
		return m_a;
	}

	public void setA(float m_a) {
		this.m_a = m_a;
	}

	public float getB() {
		return m_b;
	}

	public void setB(float m_b) {
		this.m_b = m_b;
	}

	public float getC() {
		return m_c;
	}

	public void setC(float m_c) {
		this.m_c = m_c;
	}

	public float getD() {
		return m_d;
	}

	public void setD(float m_d) {
		this.m_d = m_d;
	}

	public float getTx() {
		return m_tx;
	}

	public void setTx(float m_tx) {
		this.m_tx = m_tx;
	}

	public float getTy() {
		return m_ty;
	}

	public void setTy(float m_ty) {
		this.m_ty = m_ty;
	}
}
