/*
 * Empty marker type that the annotation and outline-root callback interfaces extend, grouping
 * them.
 */
package com.eldator.document.callbacks;

public interface AnnotatableCallback{}
