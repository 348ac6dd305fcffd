package nlk.base;

/** Marks the entities that act as buttons on the map (resource links): the pointer is a hand. */
public interface ButtonTypeEntity {
}
