/*
 * Checks that NotUnknownValidator, once initialized, rejects null and unknown words even with
 * surrounding spaces, and accepts an ordinary place name.
 */
package ch.aldeno.validation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.validation.impl.NotUnknownValidator;

import org.junit.jupiter.api.Test;

class NotUnknownValidatorTest {

    @Test
    void unknownWordsAreInvalid() {
        NotUnknownValidator validator = new NotUnknownValidator();
        validator.initialize(null);
        assertFalse(validator.isValid(" Missing "));
        assertFalse(validator.isValid(null));
        assertTrue(validator.isValid("Zurich"));
    }
}
