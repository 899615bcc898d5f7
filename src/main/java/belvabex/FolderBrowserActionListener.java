package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FolderBrowserActionListener
      implements ActionListener
{
    private ImageFolderBrowserPanel panel;

    FolderBrowserActionListener(ImageFolderBrowserPanel p)
    {
        panel = p;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        ImageFolderBrowserPanel.access$000(panel);
    }
}
