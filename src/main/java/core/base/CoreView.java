package core.base;

/** A view inside a CoreWnd; modules register for its events by its view type. */
public interface CoreView {

  String getViewType();
}
