/*
 * Transparent glass pane that blocks input to its window while visible. The constructor sets a
 * wait cursor and attaches belvabex mouse and key listeners and an input verifier. setVisible adds
 * or removes a toolkit-wide key listener, and eventDispatched consumes key events whose source
 * sits in the cached parent window.
 */
package lorbefen;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import belvabex.PassiveMouseAdapter;
import belvabex.PassiveKeyAdapter;
import belvabex.RejectingInputVerifier;
import belvabex.BusyPanel;

public class BlockingGlassPane extends JComponent implements AWTEventListener {
  private BusyPanel painter;
  private Window parentWindow;

  public BlockingGlassPane() {
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    this.setOpaque(false);

    this.addMouseListener(new PassiveMouseAdapter());

    this.addKeyListener(new PassiveKeyAdapter());

    this.setInputVerifier(new RejectingInputVerifier());
  }

  public final void setPainter(BusyPanel painter) {
    this.painter = painter;
  }

  @Override
  public void paint(Graphics g) {
    if (painter != null) {
      getSize();
    }
  }

  @Override
  public void setVisible(boolean show) {
    if (show) {
      // The window is looked up only on a show where none is cached yet; if the pane is not yet in
      // a window, it stays null and is looked up again on the next show.
      if (parentWindow==null)
        parentWindow=SwingUtilities.windowForComponent(this);
      // Swallow key events aimed at the parent window while the pane is shown
      Toolkit.getDefaultToolkit().addAWTEventListener( this, AWTEvent.KEY_EVENT_MASK);
      requestFocus();
      super.setVisible(show);
    } else {
      // Unregistering on hide stops keys for the parent window from being consumed after the pane
      // disappears.
      Toolkit.getDefaultToolkit().removeAWTEventListener(this);
      super.setVisible(show);
    }
  }

  public void eventDispatched(AWTEvent e){
    if(e instanceof KeyEvent && e.getSource() instanceof Component){
      if(SwingUtilities.windowForComponent((Component)e.getSource())==parentWindow)
        ((KeyEvent)e).consume();
    }
  }
}
