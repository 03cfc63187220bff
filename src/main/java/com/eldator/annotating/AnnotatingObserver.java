package com.eldator.annotating;

import com.eldator.model.APA.Annotation;

/**
 * Interface that defines how to respond to annotation changes
 */
public interface AnnotatingObserver {
  /**
   * Each callback receives the one annotation that was added, removed or updated.
   */
  public void onAnnotationAdded(Annotation annotation);
  public void onAnnotationRemoved(Annotation annotation);
  public void onAnnotationUpdated(Annotation annotation);
}
