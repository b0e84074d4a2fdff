package ch.steph.rep;

import java.awt.event.KeyEvent;

/**
 * KeyListener für RepPanel und Notify (Speziell beim Blaettern)
 * 
 */
public interface PanelKeyListener
{

	void mainKeyTyped(KeyEvent e);
	
	void mainKeyPressed(KeyEvent e);
	
	void setTitle(String sTitle);
	
	public void requestFocus();
	
	/**
	 * Passes the history object together with its number.
	 */
	public void historyChanged(Object objHis, int nrHis);
	
	public void copyToClipboard();
	
}
