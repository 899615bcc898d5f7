/*
 * Click handler that forwards each action event to edit() on the filter entry given at
 * construction.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FilterEditListener
        implements ActionListener
{
    private FilterEntry entry;

    FilterEditListener(FilterEntry entry)
    {
        this.entry = entry;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        entry.edit();
    }
}
