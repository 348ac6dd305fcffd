package nlk.history;

import java.util.Vector;

/** The maps shown, in the order they were shown; the last one is the current one. */
public class Context {

    public Object current() {
	return _objects.isEmpty() ? null : _objects.lastElement();
    }

    public void clearContext() {
	_objects.removeAllElements();
    }

    public void forwardIn(ContextObject co) {
	_objects.addElement(co);
    }

    private Vector _objects = new Vector(25);
}
