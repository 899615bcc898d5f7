/*
 * Reloads ExifTool tag definitions and values behind a busy dialog with no Cancel button, clearing
 * the known tag names first so the load starts from empty.
 */
package belvabex;

import java.io.IOException;

import javax.swing.JFrame;

final class ExifToolLoadTask
extends BackgroundTask2
{
    ExifToolLoadTask(final JFrame ... frames)
    {
        super(false, frames);
    }

    @Override
    protected final Object doInBackground()
                     throws IOException
    {
        this.showStatus("Loading ExifTool Tags");
        BelvaBex.tagNames.clear();
        BelvaBex.loadTagDefinitions();
        BelvaBex.loadTagValues();
        return null;
    }
}
