/*
 * Wraps one Vector behind a small add, insert, contains and remove API; Presentation and Slide
 * inherit it together with Serializable, so serializing either writes the whole list with its
 * items.
 */
package nlk.presentation;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** An ordered list of serializable items, kept with the map: the base of Presentation and Slide. */
public class StorableList implements Serializable {

    /**
     * Starts with room for 11 items and grows as needed; Vector methods are synchronized.
     */
    protected Vector _items = new Vector(11);

    public Enumeration elements() {
        return _items.elements();
    }

    public int size() {
        return _items.size();
    }

    public void add(Serializable item) {
        _items.addElement(item);
    }

    /**
     * index must lie in 0..size(), else Vector throws ArrayIndexOutOfBoundsException.
     */
    public void insertAt(Serializable item, int index) {
        _items.insertElementAt(item, index);
    }

    public boolean contains(Serializable item) {
        return _items.contains(item);
    }

    /**
     * Matches by equals and drops only the first equal item; it does nothing when none matches.
     */
    public void remove(Serializable item) {
        _items.removeElement(item);
    }

    public void removeAll() {
        _items.removeAllElements();
    }

    private static final long serialVersionUID = 1L;
}
