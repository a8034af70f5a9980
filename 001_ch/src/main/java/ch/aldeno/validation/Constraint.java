package ch.aldeno.validation;

import java.lang.annotation.Annotation;

/**
 * Checks a candidate value against the rule of its annotation A.
 */
public interface Constraint<A extends Annotation, T> {

    void initialize(A constraintAnnotation);

    boolean isValid(T candidate);
}
