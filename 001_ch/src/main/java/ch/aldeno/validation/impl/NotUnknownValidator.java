package ch.aldeno.validation.impl;

import ch.aldeno.util.Tool;
import ch.aldeno.validation.Constraint;

/**
 * A {@link Constraint} for the {@link NotUnknown} annotation. Fails if the passed candidate is
 * {@link Tool#isUnknown(Object) unknown}.
 *
 */
public class NotUnknownValidator implements Constraint<NotUnknown, Object> {
  /**
   * Nothing is read from the annotation; the check depends only on the candidate.
   */
  @Override
  public void initialize(NotUnknown constraintAnnotation) {}

  @Override
  public boolean isValid(Object selection) {
    return !Tool.isUnknown(selection);
  }
}
