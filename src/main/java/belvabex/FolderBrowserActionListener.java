/*
 * Forwards every action event to the static ImageFolderBrowserPanel.addChosenFolders, passing the
 * panel given to the constructor.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FolderBrowserActionListener
      implements ActionListener
{
    private ImageFolderBrowserPanel panel;

    FolderBrowserActionListener(ImageFolderBrowserPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        ImageFolderBrowserPanel.addChosenFolders(panel);
    }
}
