/*
 * Mutable float width and height whose public fields can also be set directly; the copy
 * constructor and update(Size) copy field by field, and scale multiplies both by one factor, so
 * scale(2) turns 3 by 4 into 6 by 8.
 */
package com.eldator.model;

/**
 * Represents a width and a height.
 */
public class Size {

	public float m_width;
	public float m_height;
	
	public Size() {
		m_width = 0;
		m_height = 0;
	}
	
	public Size( Size sz ) {
		m_width = sz.m_width;
		m_height = sz.m_height;
	}
	
	public Size( float width, float height ) {
		m_width = width;
		m_height = height;
	}
	
	public float getWidth() {
		return m_width;
	}

	public void setWidth(float width) {
		m_width = width;
	}

	public float getHeight() {
		return m_height;
	}

	public void setHeight(float height) {
		m_height = height;
	}

	public void update( float width, float height ) {
		m_width = width;
		m_height = height;
	}
	
	public void update( Size sz ) {
		m_width = sz.m_width ;
		m_height = sz.m_height;
	}
	
	public void scale( float scale ) {
		m_width = m_width * scale;
		m_height = m_height * scale;
	}
}
