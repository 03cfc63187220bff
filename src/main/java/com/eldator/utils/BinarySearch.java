package com.eldator.utils;

//****************************************************************************
// BinarySearch
//
// Run a generalized binary search over a float range
//****************************************************************************
public class BinarySearch {
	//************************************************************************
	// Delegate
	//************************************************************************
	public interface Delegate {
		public static enum TestResult {
			Abort,
			Unknown,
			Equal,
			LessThan,
			LessThanOrEqual,
			GreaterThan,
			GreaterThanOrEqual
		};
		
		// Test a searched value - should return:
		// Abort - if the search somehow needs to be aborted
		// Unknown - can't determine a binary result (i.e. can just probe random values)
		// Equal - the value being searched for
		// LessThan - value is less than value being searched for
		// LessThanOrEqual - value is less than or equal value being searched for
		// GreaterThan - value is greater than value being searched for
		// GreaterThanOrEqual - value is greater than or equal value being searched for
		// If a Unknown, LessThan/GreaterThan or LessThanOrEqual/GreaterThanOrEqual values
		// are tested in a progression over the search range, the search may not return
		// accurate results
		public TestResult test(BinarySearch search, float testValue, Object context);
	};
	
	// Members
	private float m_rangeMin, m_rangeMax;
	private Delegate m_delegate;
	private float m_granularity;
	
	//************************************************************************
	// BinarySearch::BinarySearch() [constructor]
	//************************************************************************
	public BinarySearch(float rangeMin, float rangeMax, Delegate delegate, float granularity) {
		// Only a zero granularity is rejected; search() divides the range by it and steps in
		// multiples of it.
		if (rangeMax < rangeMin || granularity == 0) {
			throw new IllegalArgumentException("BinarySearch range max may not be less than the min, and granularity must be non-zero.");
		}
		m_rangeMin = rangeMin;
		m_rangeMax = rangeMax;
		m_delegate = delegate;
		m_granularity	= granularity;
	}
	
	//************************************************************************
	// BinarySearch::BinarySearch() [constructor]
	//************************************************************************
	public BinarySearch(float rangeMin, float rangeMax, Delegate delegate) {
		// A granularity of 1 makes every probe land on a whole-number offset from rangeMin.
		this(rangeMin, rangeMax, delegate, 1);
	}

	//************************************************************************
	// BinarySearch::getRangeMin()
	//************************************************************************
	public float getRangeMin() {
		return m_rangeMin;
	}
	
	//************************************************************************
	// BinarySearch::setRangeMin()
	//************************************************************************
	public void setRangeMin(float rangeMin) {
		m_rangeMin = rangeMin;
	}
	
	//************************************************************************
	// BinarySearch::getRangeMax()
	//************************************************************************
	public float getRangeMax() {
		return m_rangeMax;
	}
	
	//************************************************************************
	// BinarySearch::setRangeMax()
	//************************************************************************
	public void setRangeMax(float rangeMax) {
		m_rangeMax = rangeMax;
	}
	
	//************************************************************************
	// BinarySearch::getDelegate()
	//************************************************************************
	public Delegate getDelegate() {
		return m_delegate;
	}
	
	//************************************************************************
	// BinarySearch::setDelegate()
	//************************************************************************
	public void setDelegate(Delegate delegate) {
		m_delegate = delegate;
	}
	
	//************************************************************************
	// BinarySearch::getGranularity()
	//************************************************************************
	public float getGranularity() {
		return m_granularity;		
	}
	
	//************************************************************************
	// BinarySearch::setGranularity()
	//************************************************************************
	public void setGranularity(float granularity) {
		if (granularity == 0) {
			throw new IllegalArgumentException("BinarySearch granularity must be non-zero.");
		}
		m_granularity = granularity;
	}

	//************************************************************************
	// BinarySearch::search()
	//************************************************************************
	public float search(Object context) {
		float curValue = m_rangeMin;
		float lastEqualValue = curValue;
		// We need to start by iterating over the range logarithmically until we find
		// an interval that is above the searched value, or we detemine a abort/unknown case
		int curStep = Math.max(0, (int)(Math.log((m_rangeMax - m_rangeMin) / m_granularity) / Math.log(2) + 0.01f));
		
		// Step -1 is one extra pass that probes curValue itself, not curValue plus an offset.
		while (curStep >= -1) {
			float testValue = (curStep >= 0 ? curValue + (1 << curStep) * m_granularity : curValue);
			--curStep;
			// Probes past rangeMax are skipped without calling the delegate, but the step still
			// shrinks.
			if (testValue > m_rangeMax) {
				continue;
			}

			Delegate.TestResult tres = m_delegate.test(this, testValue, context);
			switch (tres) {
				case Equal:
					lastEqualValue = testValue;
					return lastEqualValue;
				case Abort:
					// Falls through to Unknown on purpose, so Abort returns rangeMin - 1, a value
					// outside the range.
					lastEqualValue = m_rangeMin - 1;  // Do this to give an invalid result to return (i.e. tests in the loop would also have to not call abort)
				case Unknown:	
					return lastEqualValue;
				// Target lies above this probe, so later, smaller steps are added on top of it.
				case LessThan:
					curValue = testValue;
					continue;
				// Probe may be the answer and the target is not below it. Keep it as a candidate
				// and keep searching upward.
				case LessThanOrEqual:
					lastEqualValue = curValue = testValue;
					continue;
				// Base stays put, so the next, smaller step probes between curValue and this
				// value.
				case GreaterThan:
					continue;
				// Candidate is kept, but the base does not move, so later probes stay below this
				// value.
				case GreaterThanOrEqual:
					lastEqualValue = testValue;
					continue;
				default:
					return lastEqualValue;
			}
		};
		return lastEqualValue;
	}
};
