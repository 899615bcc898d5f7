/*
 * Busy panel that lays out a BusyIndicator and a message label side by side in one GridBagLayout
 * row. showMessage sets the label text, and start and stop pass straight to the indicator.
 */
package lorbefen;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import belvabex.BusyPanel;

public class BusyDialogPanel2 extends JPanel implements BusyPanel {
  private JLabel jLabel1;
  private BusyIndicator busyIndicator = new BusyIndicator();

  public BusyDialogPanel2() {
    componentInit();
  }

  private void componentInit() {
    jLabel1 = new JLabel();
    setLayout(new GridBagLayout());
    busyIndicator.setPreferredSize(new Dimension(80, 80));
    GridBagConstraints constraints = new GridBagConstraints();

    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.WEST;
    // The indicator fills its cell, and its 80x80 preferred size gets 80 pixels of internal
    // horizontal padding.
    constraints.ipadx = 80;
    // Only the indicator sets weighty, so any extra height goes to the single row.
    constraints.weighty = 1.0;
    add(busyIndicator, constraints);
    GridBagConstraints constraints1 = new GridBagConstraints();

    constraints1.gridx = 1;
    constraints1.gridy = 0;
    constraints1.ipadx = 300;
    constraints1.fill = GridBagConstraints.HORIZONTAL;
    // Only the label sets weightx, so it takes all extra width; the insets leave a 10 pixel gap
    // after the indicator.
    constraints1.weightx = 1.0d;
    constraints1.insets = new Insets(0, 10, 2, 5);
    add(jLabel1, constraints1);
  }

  public final void showMessage(String message) {
    jLabel1.setText(message);
  }

  public final void start() {
    busyIndicator.start();
  }

  public final void stop() {
    busyIndicator.stop();
  }
}
