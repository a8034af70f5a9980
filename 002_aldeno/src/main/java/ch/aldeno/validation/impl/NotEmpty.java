/*
 * Kept at run time so that validation code can read it from a field by reflection; both attributes
 * may be omitted, in which case they default to an empty message and Error.
 */
package ch.aldeno.validation.impl;

import ch.aldeno.validation.Severity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field's value must not be empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotEmpty {

    String message() default "";

    Severity severity() default Severity.Error;
}
