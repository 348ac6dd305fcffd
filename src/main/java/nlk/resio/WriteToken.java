package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;

/** Names a write the server has begun, for the client's writePart and done* calls. */
public class WriteToken implements Serializable {

    private final ObjectId _id = new ObjectId();

    public boolean equals(Object o) {
        return o instanceof WriteToken && _id.equals(((WriteToken) o)._id);
    }

    public int hashCode() {
        return _id.hashCode();
    }

    public String toString() {
        return "WriteToken " + _id;
    }

    private static final long serialVersionUID = 1L;
}
