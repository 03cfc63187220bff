package com.eldator.model;

/**
 * Represents an x and a y location, kept in float form.
 */
public class Point {

	/**
	 * Both fields are public and are also read and written directly, bypassing the accessors.
	 */
	public float m_x, m_y;

	public Point() {
		m_x = 0.0f;
		m_y = 0.0f;
	}

	public Point(float x, float y) {
		m_x = x;
		m_y = y;
	}

	/**
	 * Copies the coordinates, so later changes to either point do not affect the other.
	 */
	public Point(Point p) {
		m_x = p.m_x;
		m_y = p.m_y;
	}

	public float getX() {
		return m_x;
	}

	public void setX(float x) {
		this.m_x = x;
	}

	public float getY() {
		return m_y;
	}

	public void setY(float y) {
		this.m_y = y;
	}

	public void update(float x, float y) {
		m_x = x;
		m_y = y;
	}

	public void translate(float dx, float dy) {
		m_x += dx;
		m_y += dy;
	}
}
