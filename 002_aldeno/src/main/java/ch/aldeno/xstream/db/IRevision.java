package ch.aldeno.xstream.db;

/**
 * An item kept in revisions; revision 1 is saved under the plain name.
 */
public interface IRevision {

    int getRevision();
}
