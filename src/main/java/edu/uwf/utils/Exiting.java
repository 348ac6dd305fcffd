package edu.uwf.utils;

/** Ends the program, saying why. */
public class Exiting {

  public static void exitWithMessage(String message) {
    System.out.println(message);
    System.exit(0);
  }
}
