package nlk.presentation;

import nlk.base.ObjectId;

/** One slide of a presentation: a name and the ids of the graphical entities it shows. */
public class Slide extends StorableList {

    private ObjectId _id = new ObjectId();
    private String _name;

    public ObjectId getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    private static final long serialVersionUID = 1L;
}
