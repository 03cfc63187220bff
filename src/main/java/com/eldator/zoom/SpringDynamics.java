package com.eldator.zoom;

/**
 * Moves one value (a pan position) after a fling. Friction slows it down; outside the min/max
 * positions a damped spring also pulls it back to the nearest limit. Times are uptime
 * milliseconds, velocities are position units per second, and the mass is 1.
 */
public class SpringDynamics {

	/**
	 * Longest integration step, in seconds. Longer updates are split into steps of at most this
	 * size, which keeps a stiff spring stable.
	 */
	private static final float MAX_STEP = 1.0f / 120.0f;

	private float mPosition;
	private float mVelocity;
	private long mLastTime;

	private float mFriction;
	private float mStiffness;
	private float mDamping;

	// Unlimited until a limit is set.
	private float mMinPosition = -Float.MAX_VALUE;
	private float mMaxPosition = Float.MAX_VALUE;

	public void setFriction(float friction) {
		mFriction = friction;
	}

	/**
	 * A damping ratio of 1 is critical damping: the spring returns to the limit without
	 * overshooting it.
	 */
	public void setSpring(float stiffness, float dampingRatio) {
		mStiffness = stiffness;
		mDamping = dampingRatio * 2.0f * (float) Math.sqrt(stiffness);
	}

	public void setState(float position, float velocity, long uptimeMillis) {
		mPosition = position;
		mVelocity = velocity;
		mLastTime = uptimeMillis;
	}

	public void setMinPosition(float minPosition) {
		mMinPosition = minPosition;
	}

	public void setMaxPosition(float maxPosition) {
		mMaxPosition = maxPosition;
	}

	/**
	 * Advances the state from the time of the last setState or update to the given time.
	 */
	public void update(long uptimeMillis) {
		float dt = (uptimeMillis - mLastTime) / 1000.0f;
		mLastTime = uptimeMillis;

		while (dt > 0.0f) {
			float step = Math.min(dt, MAX_STEP);
			float acceleration = -mFriction * mVelocity;
			if (mPosition > mMaxPosition) {
				acceleration -= mStiffness * (mPosition - mMaxPosition) + mDamping * mVelocity;
			} else if (mPosition < mMinPosition) {
				acceleration -= mStiffness * (mPosition - mMinPosition) + mDamping * mVelocity;
			}
			// Semi-implicit Euler: the new velocity moves the position.
			mVelocity += acceleration * step;
			mPosition += mVelocity * step;
			dt -= step;
		}
	}

	/**
	 * At rest means slower than the velocity tolerance and no further outside the limits than the
	 * position tolerance.
	 */
	public boolean isAtRest(float velocityTolerance, float positionTolerance) {
		boolean standingStill = Math.abs(mVelocity) < velocityTolerance;
		boolean withinLimits = mPosition >= mMinPosition - positionTolerance
				&& mPosition <= mMaxPosition + positionTolerance;
		return standingStill && withinLimits;
	}

	public float getPosition() {
		return mPosition;
	}

	public float getVelocity() {
		return mVelocity;
	}
}
