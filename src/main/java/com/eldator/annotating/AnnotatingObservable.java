package com.eldator.annotating;

/**
 * Interface which defines the behavior of an annotating observable
 *   which will notify Observers in response to annotation changes
 */
public interface AnnotatingObservable {
  /**
   * Implementations notify registered observers whenever annotations change.
   */
  void addObserver(AnnotatingObserver observer);
  void removeObserver(AnnotatingObserver observer);
}
