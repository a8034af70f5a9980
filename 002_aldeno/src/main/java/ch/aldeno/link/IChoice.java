package ch.aldeno.link;

/**
 * A set of choices that offers a stand-in for a choice it does not know.
 */
public interface IChoice<T> {

    T getUnknown();
}
