package core.util;

/** Something that shows the progress of a long task in two lines of text. */
public interface ProgressReporter {

  void updateUpperMessage(String message);

  void updateLowerMessage(String message);
}
