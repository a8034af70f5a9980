/*
 * Holds the tags in insertion order and finds them by linear search on type, key and optionally
 * id. Duplicates are allowed, and a lookup returns every match.
 */
package ch.aldeno.scanner;

import ch.aldeno.util.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * List with tags found in the source-code.
 */
public class TagList {

    private final List<TagData> list = new ArrayList<>();

    public void add(TagData tag) {
        this.list.add(tag);
    }

    public List<TagData> findAll(TagType type, String key) {
        // Capacity 1 fits the common case of a single match, and the list grows beyond it.
        List<TagData> l = new ArrayList<>(1);
        for (TagData t : this.list) {
            if (Tool.equals(t.getType(), type))
                if (Tool.equals(t.getKey(), key))
                    l.add(t);
        }
        return l;
    }

    /**
     * The id is compared with the decimal form of the int, so the stored id "007" does not match
     * 7.
     */
    public List<TagData> findAll(TagType type, String key, int id) {
        List<TagData> l = new ArrayList<>(1);
        for (TagData t : this.list) {
            if (Tool.equals(t.getType(), type))
                if (Tool.equals(t.getKey(), key))
                    if (Tool.equals(t.getId(), Integer.toString(id)))
                        l.add(t);
        }
        return l;
    }

    public boolean contains(TagType type, String key) {
        return !this.findAll(type, key).isEmpty();
    }

    /**
     * @return the list
     */
    public List<TagData> getList() {
        return list;
    }

}
