/*
 * Substance tab callbacks for the filter tabs. A click on the tab titled "+" inserts a new
 * closable filter tab in its place. Closing a tab renumbers the titles after it, and when only one
 * filter would remain, that filter loses its close button and is reset.
 */
package belvabex;

import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

import org.pushingpixels.substance.api.SubstanceConstants;
import org.pushingpixels.substance.api.SubstanceConstants.TabCloseKind;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.tabbed.TabCloseCallback;

final class TabCloseHandler
implements TabCloseCallback
{
	private MainFilterPanel mainPanel;

	TabCloseHandler(final MainFilterPanel panel)
	{
		super();
		this.mainPanel = panel;
	}

	@Override
	public final TabCloseKind onAreaClick(final JTabbedPane tabbedPane, final int index,
			final  MouseEvent event)
	{
		// The "+" check uses the selected tab's title, while the new tab goes at the clicked
		// index. Example: with Filter 1 and "+" at index 1, Filter 2 is inserted at 1 and "+"
		// moves to 2.
		final String key = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
		if (key.equals("+"))
		{
			final FilterPanel filterPanel = new FilterPanel(true);
			filterPanel.putClientProperty(SubstanceLookAndFeel.TABBED_PANE_CLOSE_BUTTONS_PROPERTY,
				Boolean.TRUE);
			tabbedPane.insertTab("Filter " + (index + 1), null, filterPanel, null, index);
			// The first filter gets its close button back, since closing down to one filter turns
			// it off.
			tabbedPane.setSelectedIndex(index);
			((FilterPanel)this.mainPanel.tabPane.getComponentAt(0)).putClientProperty(
				SubstanceLookAndFeel.TABBED_PANE_CLOSE_BUTTONS_PROPERTY, Boolean.TRUE);
		}
		return TabCloseKind.NONE;
	}

	@Override
	public final SubstanceConstants.TabCloseKind onCloseButtonClick(final JTabbedPane tabbedPane,
			final int index, final MouseEvent event)
	{
		// Titles are set before Substance removes the tab, so each tab from the closed one up to
		// the last before "+" takes its future title. Example: closing tab 0 of Filter 1, Filter
		// 2, "+" leaves the survivor titled Filter 1.
		for (int i = index; i < tabbedPane.getTabCount() - 1; i++)
		{
			tabbedPane.setTitleAt(i, "Filter " + i);
		}
		// Three tabs means two filters plus "+": the filter that is not being closed stays as the
		// only one.
		if (tabbedPane.getTabCount() == 3)
		{
			//disable close on single filter
			final FilterPanel filterPanel = (FilterPanel)this.mainPanel.tabPane.getComponentAt(
				index == 1 ? 0 : 1);
			filterPanel.putClientProperty(SubstanceLookAndFeel.TABBED_PANE_CLOSE_BUTTONS_PROPERTY,
				Boolean.FALSE);
			filterPanel.reset();
		}
		// Closing the first tab also resets the filter that moves into first place.
		if (index == 0)
		{
			((FilterPanel)this.mainPanel.tabPane.getComponentAt(1)).reset();
		}
		// THIS tells Substance to remove the clicked tab.
		return SubstanceConstants.TabCloseKind.THIS;
	}

	@Override
	public final String getAreaTooltip(final JTabbedPane tabbedPane, final int index)
	{
		return "Tab";
	}

	@Override
	public final String getCloseButtonTooltip(final JTabbedPane tabbedPane, final int index)
	{
		return "Close Filter";
	}
}
