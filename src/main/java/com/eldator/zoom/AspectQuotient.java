package com.eldator.zoom;

import java.util.Observable;

/**
 * Observable value that keeps track of the aspect quotient,
 * i.e. the ratio between the aspect ratios of the content and the view.
 */
public class AspectQuotient extends Observable {

	/**
	 * setChanged only marks the change. Observers hear of it only on a later notifyObservers call,
	 * which this class never makes.
	 */
	private float mAspectQuotient = 1f;

	public float get() {
		return mAspectQuotient;
	}

	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
		float aspectRatioView = (float) viewWidth / viewHeight;
		float aspectRatioSlide = (float) contentWidth / contentHeight;
		// Example: a 2:1 view showing 1:1 content gives 1 / 2 = 0.5.
		float newAspectQuotient = aspectRatioSlide / aspectRatioView;
		if (newAspectQuotient != mAspectQuotient) {
			mAspectQuotient = newAspectQuotient;
			setChanged();
		}
	}
}
