package ch.aldeno.validation.impl;

import ch.aldeno.validation.Severity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The length of the field's text must not lie between from and to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotInsideLength {

    int from();

    int to();

    String message();

    Severity severity();
}
