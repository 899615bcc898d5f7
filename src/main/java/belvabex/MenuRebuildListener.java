/*
 * Rebuilds a menu from a fixed item list each time the menu closes. An item that is an Action
 * becomes a menu item, and any other item is added as a Component.
 */
package belvabex;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.ToolTipManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

final class MenuRebuildListener implements MenuListener {
	private JMenu menu;
	private Object[] items;

	MenuRebuildListener(JMenu menu, Object[] items) {
		this.menu = menu;
		this.items = items;
	}

	@Override
	public final void menuSelected(MenuEvent e) {
	}

	@Override
	public final void menuDeselected(MenuEvent e) {
		menu.removeAll();
		for (Object item : items) {
			if (item instanceof Action)
				menu.add((Action) item);
			else menu.add((Component) item);
			// After each item is added, every component now in the menu is removed from the shared
			// tooltip manager, so menu entries show no tooltips; the cast requires each component
			// to be a JComponent.
			for (Component comp : menu.getMenuComponents())
				ToolTipManager.sharedInstance()
						.unregisterComponent((JComponent) comp);
		}
	}

	@Override
	public final void menuCanceled(MenuEvent e) {
	}
}
