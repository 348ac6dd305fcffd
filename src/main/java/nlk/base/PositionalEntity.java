package nlk.base;

/** An entity placed on the map at a point. */
public interface PositionalEntity {

  int getX();

  int getY();
}
