/*
 * Click handler that forwards each action event to delete() on the filter entry given at
 * construction.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FilterDeleteListener
        implements ActionListener
{
    private FilterEntry entry;

    FilterDeleteListener(FilterEntry entry)
    {
        this.entry = entry;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        entry.delete();
    }
}
