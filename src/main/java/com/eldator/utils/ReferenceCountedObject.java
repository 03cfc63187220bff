/*
 * Base class for objects whose lifetime is tracked by a thread-safe counter, with subclasses
 * implementing onZeroReferenceCount to run when the count reaches zero. The count starts at one,
 * so the creator holds the first reference and must release it like any other.
 */
package com.eldator.utils;

import java.util.concurrent.atomic.AtomicInteger;

//****************************************************************************
// ReferenceCountedObject
//****************************************************************************
public abstract class ReferenceCountedObject {
	
	//************************************************************************
	// ReferenceCountedObject::ReferenceCountedObject() [constructor]
	//************************************************************************
	protected ReferenceCountedObject() {
		m_refCount = new AtomicInteger(1);
	}
	
	//************************************************************************
	// ReferenceCountedObject::addReference()
	//************************************************************************
	public int addReference() {
		int curcnt = m_refCount.incrementAndGet();
		if (curcnt == 0) {
			onZeroReferenceCount();
		}
		return curcnt;
	}	
	
	//************************************************************************
	// ReferenceCountedObject::releaseReference()
	//************************************************************************
	public int releaseReference() {
		// decrementAndGet is atomic, so when several threads release at once only the one that
		// moves the count from 1 to 0 sees zero and runs the callback, on its own thread.
		int curcnt = m_refCount.decrementAndGet();
		if (curcnt == 0) {
			onZeroReferenceCount();
		}
		return curcnt;
	}
	
	//************************************************************************
	// ReferenceCountedObject::getReferenceCount()
	//************************************************************************
	public int getReferenceCount() {
		return m_refCount.get();
	}
	
	abstract protected void onZeroReferenceCount();
	
	private AtomicInteger m_refCount;
};
