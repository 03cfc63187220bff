/*
 * Float rectangle kept as origin plus size, converted to and from Android's edge-based RectF for
 * intersection tests. The mutators change the fields in place.
 */
package com.eldator.model;

import android.graphics.RectF;

public class Rect {

	// a rect and a rectf, basically, kept in float form.

	//open up the code to the outside world.
	public float m_x, m_y, m_width, m_height;
	
	/**
	 * Example: a RectF with left 10, top 20, right 40 and bottom 60 becomes origin (10,20) and
	 * size 30×40.
	 */
	public static Rect rectF2Rect(RectF rect)
	{ return new Rect(rect.left,rect.top, rect.right-rect.left, rect.bottom-rect.top); }
	
	public Rect() {
		m_x = 0.0f;
		m_y = 0.0f;
		m_width = 0.0f;
		m_height = 0.0f;
	}

	public Rect(float x, float y, float w, float h) {
		m_x = x;
		m_y = y;
		m_width = w;
		m_height = h;
	}

	public Rect(Rect r) {
		m_x = r.getX();
		m_y = r.getY();
		m_width = r.getWidth();
		m_height = r.getHeight();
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

	public float getWidth() {
		return m_width;
	}

	public void setWidth(float w) {
		this.m_width = w;
	}

	public float getHeight() {
		return m_height;
	}

	public void setHeight(float h) {
		this.m_height = h;
	}

	public Point getOrigin() {
		return new Point(m_x, m_y);
	}

	public void setOrigin(Point point) {
		this.m_x = point.getX();
		this.m_y = point.getY();
	}
	public void setOrigin(float x, float y) {
		this.m_x = x;
		this.m_y = y;
	}
	public Size getSize() {
		return new Size(m_width, m_height);
	}

	public void setSize(Size size) {
		this.m_width = size.getWidth();
		this.m_height = size.getHeight();
	}
	public void setSize(float w, float h) {
		this.m_width = w;
		this.m_height = h;
	}

	public void update(float x, float y, float w, float h) {
		m_x = x;
		m_y = y;
		m_width = w;
		m_height = h;
	}
	
	public void update(Rect r) {
		m_x = r.getX();
		m_y = r.getY();
		m_width = r.getWidth();
		m_height = r.getHeight();
	}

	public RectF getRectF() {
		return new RectF(m_x, m_y, m_x + m_width, m_y + m_height);
	}
	public boolean intersects(Rect r) {
		// RectF.intersects uses strict comparisons, so rectangles that only share an edge do not
		// count as intersecting.
		return RectF.intersects(getRectF(),r.getRectF());
	}
	public boolean intersects(float x, float y, float w, float h) {
		return getRectF().intersects(x, y, x+w, y+h);
	}

	/**
	 * Scales about (0,0), so the origin moves too: (10,20,30,40) times 2 gives (20,40,60,80).
	 */
	public void scale(float factor) {
		m_x *= factor;
		m_y *= factor;
		m_width *= factor;
		m_height *= factor;
	}
	
	public void translate(float dx, float dy) {
		m_x += dx;
		m_y += dy;
	}
	
	public void round()
	{
		// Adding 0.5 and then truncating toward zero rounds half up for positive values, but -1.7
		// becomes -1.
		m_x = (int)(m_x+0.5f);
		m_y =(int)(m_y+0.5f);
		m_width = (int)(m_width+0.5f);
		m_height= (int)(m_height+0.5f);
	}
}
