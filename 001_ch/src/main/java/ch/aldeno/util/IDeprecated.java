/*
 * Lets a type report whether it is deprecated through one boolean query.
 */
package ch.aldeno.util;

public interface IDeprecated {

    public boolean isDeprecated();
}
