package lorbefen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * An animated busy indicator: a ring of dots with a bright one turning round while started.
 */
public class BusyIndicator extends JComponent implements ActionListener {
  private static final int DOTS = 12;
  /**
   * Swing timer, firing on the event thread every 80 ms, so the bright dot goes round the 12 dots
   * in 960 ms.
   */
  private Timer timer = new Timer(80, this);
  private int head;

  public BusyIndicator() {
    setOpaque(false);
  }

  public void start() {
    // Starting twice keeps the running timer as it is.
    if (!timer.isRunning()) {
      timer.start();
    }
  }

  public void stop() {
    timer.stop();
    // Repainted so the ring drops to its faint stopped look.
    repaint();
  }

  // the timer: the bright dot moves on
  public void actionPerformed(ActionEvent e) {
    head = (head + 1) % DOTS;
    repaint();
  }

  protected void paintComponent(Graphics g) {
    // A copy, so the antialiasing hint stays out of the caller's Graphics; disposed at the end.
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Color c = getForeground() != null ? getForeground() : Color.GRAY;
    // Scaled from the shorter side so the ring fits: at 40 px the ring radius is 14 and each dot
    // 4.8 across.
    double size = Math.min(getWidth(), getHeight());
    double radius = size * 0.35;
    double dot = size * 0.12;
    double cx = getWidth() / 2.0;
    double cy = getHeight() / 2.0;
    boolean running = timer.isRunning();
    for (int i = 0; i < DOTS; i++) {
      // Minus a quarter turn puts dot 0 at the top, the rest following clockwise.
      double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
      // the dots behind the bright one fade out; a stopped ring is faint
      int age = (head - i + DOTS) % DOTS;
      // With head 2 and i 5, age is (2 - 5 + 12) % 12 = 9 and alpha 1 - 9/12 = 0.25; the head
      // itself has age 0 and full alpha.
      float alpha = running ? 1f - (float) age / DOTS : 0.15f;
      g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(alpha * 255)));
      g2.fill(new Ellipse2D.Double(cx + radius * Math.cos(angle) - dot / 2,
          cy + radius * Math.sin(angle) - dot / 2, dot, dot));
    }
    g2.dispose();
  }
}
