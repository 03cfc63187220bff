/*
 * Records a run of consecutive ints as a start and a length, with an inclusive end derived from
 * the two. The main constructor and addToLength clamp a negative length to zero, so an empty range
 * contains nothing; setLength stores its argument unchanged. The copy constructor copies start and
 * length, and equals compares the same two fields.
 */
package com.eldator.utils;

//****************************************************************************
// IntRange
//
// Keep track of an used range of ints.
//****************************************************************************
public class IntRange {
	private int m_start;
	private int m_length;
	
	//************************************************************************
	// IntRange::IntRange() [constructor]
	//************************************************************************
	public IntRange(int start, int length) {
		assert length >= 0;
		m_start = start;
		// The assert only fires when assertions are enabled, so this clamp is what keeps a
		// negative length out of the field in a normal run.
		m_length = (length <= 0 ? 0 : length);
	}
	
	//************************************************************************
	// IntRange::IntRange() [constructor]
	//************************************************************************
	public IntRange() {
		this(0, 0);
	}
	
	//************************************************************************
	// IntRange::IntRange() [constructor]
	//************************************************************************
	public IntRange(IntRange rval) {
		this(rval.m_start, rval.m_length);
	}	
	
	//************************************************************************
	// IntRange::contains()
	//************************************************************************
	public boolean contains(int value) {
		// Half-open test: start 5 and length 3 cover 5, 6 and 7, so contains(8) is false and
		// getEnd gives 7; with length 0 nothing matches.
		return (m_start <= value) && (value < m_start + m_length);
	}
	
	// Getters and setters
	//************************************************************************
	// IntRange::getStart()
	//************************************************************************
	public int getStart() { return m_start; }
	//************************************************************************
	// IntRange::getEnd()
	//************************************************************************
	public int getEnd() { return m_start + m_length - 1; }
	//************************************************************************
	// IntRange::getLength()
	//************************************************************************
	public int getLength() { return m_length; }
	//************************************************************************
	// IntRange::setStart()
	//************************************************************************
	public void setStart(int start) { m_start = start; }
	//************************************************************************
	// IntRange::setLength()
	//************************************************************************
	public void setLength(int length) { m_length = length; }
	//************************************************************************
	// IntRange::addToLength()
	//************************************************************************
	public void addToLength(int delta) { 
		// Shrinking by more than the current length, e.g. length 2 with delta -5, gives -3, which
		// is reset to 0 below.
		m_length += delta; 
		if (m_length < 0) {
			m_length = 0;
		}
	}
	
	/**
	 * Two ranges match when their start and length are both equal; a null argument throws, because
	 * other is dereferenced.
	 */
	public boolean equals(IntRange other){
		return (other.getStart() == this.m_start && other.getLength() == this.m_length);
	}
};
