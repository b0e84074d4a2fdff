package ch.steph.servrep;

import java.util.Vector;

/**
 * Data for output: 1. isUtf8 = true: charset: UTF-8 
 *                              false:               ISO-8859-1 
 *                  2. formLines 
 */
public class OutForm {
  /**
   * Defaults to UTF-8; an empty formLines means nothing was read.
   */
  boolean isUtf8;
  Vector<String> formLines;
  public OutForm() {
    isUtf8 = true;
    formLines = new Vector<>();
  }
}
