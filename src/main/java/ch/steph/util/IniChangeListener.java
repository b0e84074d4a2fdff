package ch.steph.util;

/** 
 * basic notion of a listener - who likes to send messages in case of changes to other places.
 */
public interface IniChangeListener
{

  /**
   * notification - a Item in the Ini-list is changed
   * @param Indentifier the Identifier changed
   */
  public void IniItemChanged(String Indentifier);
}
