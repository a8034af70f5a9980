package ch.aldeno.validation;

/**
 * How grave a failed validation is.
 */
public enum Severity {
    Error, Warning
}
