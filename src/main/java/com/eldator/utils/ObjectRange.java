/*
 * Holds a start and an end of any Comparable type and tests membership by comparing a value
 * against both bounds. The bounds are set in the constructor and are only read back through the
 * getters.
 */
package com.eldator.utils;

//****************************************************************************
// ObjectRange
//
// Keep track of a range of comparable objects.
//****************************************************************************
public class ObjectRange<T extends Comparable<T>> {
	private T m_start;
	private T m_end;
		
	//************************************************************************
	// ObjectRange::ObjectRange() [constructor]
	//************************************************************************
	public ObjectRange(T start, T end) {
		m_start	= null;
		m_end	= null;
		
		m_start = start;
		m_end = end;
	}
	
	//************************************************************************
	// ObjectRange::contains()
	//************************************************************************
	public boolean contains(T value) {
		// Both ends are inclusive: for start 3 and end 7, both 3 and 7 match. A null start or end
		// throws NullPointerException here.
		return (m_start.compareTo(value) <= 0) && (m_end.compareTo(value) >= 0);
	}
	
	// Getters and setters	
	//************************************************************************
	// ObjectRange::getStart()
	//************************************************************************
	public T 		getStart() 		{ return m_start;		}
	
	//************************************************************************
	// ObjectRange::getEnd()
	//************************************************************************
	public T 		getEnd() 		{ return m_end;			}
};
