package ch.steph.apputil;

import ch.steph.util.IconUtil;
import ch.steph.util.Log;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Basis Class for all modal JInternalFrames
 *
 *
 */
public abstract class MdiModalFrame extends JInternalFrame {
  private static final long serialVersionUID = 1L;

  /**
   * Constructor with Window for Closing
   *
   * @param title Window Title
   */
  public MdiModalFrame(String title) {
    super(title, false, true, false, false);
    Log.write(4, getClass().getName(), "start");
    setFrameIcon(IconUtil.getImageIcon(this, "icon/jRepSmall.gif"));

    addFocusListener(new FocusListener() {

      @Override
      public void focusGained(FocusEvent e) {
        // not needed
      }

      @Override
      public void focusLost(FocusEvent e) {
        // focus must be kept
        requestFocus();
      }
    });

    addInternalFrameListener(new InternalFrameListener() {

      @Override
      public void internalFrameActivated(InternalFrameEvent e) {
        // Focus must be kept on this Frame whatever happens; for correct closing
        requestFocus();
      }

      @Override
      public void internalFrameClosed(InternalFrameEvent e) {
        closedAction();
      }

      @Override
      public void internalFrameClosing(InternalFrameEvent e) {
        // Closing and closed both call removeModal; the second call finds the slot already empty
        // and only stops the timer.
        closeAction();
      }

      @Override
      public void internalFrameDeactivated(InternalFrameEvent e) {
        // not needed
      }

      @Override
      public void internalFrameDeiconified(InternalFrameEvent e) {
        // not needed
      }

      @Override
      public void internalFrameIconified(InternalFrameEvent e) {
        // not needed
      }

      @Override
      public void internalFrameOpened(InternalFrameEvent e) {
        // not needed
      }
    });

    // get in Focus and keep it
    requestFocus();
  }

  /**
   * closes the Frame and removes it as modal Frame
   */
  public void closeAction() {
    // Disposed before removeModal so the focus shift that follows does not land back on this
    // frame.
    dispose();
    MdiMainFrame.getInstance().removeModal();
  }

  /**
   * called when Frame is closed
   */
  public void closedAction() {
    Log.write(4, getClass().getName(), "closed");
    MdiMainFrame.getInstance().removeModal();
  }
}
