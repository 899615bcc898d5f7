/*
 * Shows a right-click popup of Undo, Cut, Copy, Paste and Select All for whichever text component
 * was clicked, so one listener can serve several components. Each qualifying click retargets
 * textComponent, then enables each action from that component's state and the clipboard before
 * showing the menu. Cut and Paste first save the full text in undoText, and Undo puts that
 * snapshot back. undoText and lastAction belong to the listener, not to a component.
 */
package belvabex;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public final class ContextMenuMouseListener extends MouseAdapter {
	enum Actions { UNDO, CUT, COPY, PASTE, SELECT_ALL; }
	
	private JPopupMenu menu = new JPopupMenu();
	
	private Action cutAction, copyAction, pasteAction, undoAction, selectAllAction;

	JTextComponent textComponent;
	String undoText = "";
	Actions lastAction;

	public ContextMenuMouseListener() {
		// Clearing leaves the caret at 0, so replaceSelection inserts the snapshot as the whole
		// text; setting lastAction to UNDO disables Undo on the next menu.
		undoAction = new AbstractAction("Undo") { 
			public void actionPerformed(ActionEvent e) { 
				textComponent.setText(""); 
				textComponent.replaceSelection(undoText); 
				lastAction = Actions.UNDO;
			} 
		};
		menu.add(undoAction);
		menu.addSeparator();
		cutAction = new AbstractAction("Cut") { 
			public void actionPerformed(ActionEvent e) { 
				lastAction = Actions.CUT; 
				undoText = textComponent.getText(); 
				textComponent.cut(); 
			} 
		};
		menu.add(cutAction);
		copyAction = new AbstractAction("Copy") {
			public void actionPerformed(ActionEvent e) { 
				lastAction = Actions.COPY;  
				textComponent.copy(); 
			} 
		};
		menu.add(copyAction);
		pasteAction = new AbstractAction("Paste") { 
			public void actionPerformed(ActionEvent e) { 
				lastAction = Actions.PASTE;
				undoText = textComponent.getText(); 
				textComponent.paste(); 
			} 
		};
		menu.add(pasteAction);
		menu.addSeparator();
		selectAllAction = new AbstractAction("Select All") { 
			public void actionPerformed(ActionEvent e) { 
				lastAction = Actions.SELECT_ALL; 
				textComponent.selectAll(); 
			} 
		};
		menu.add(selectAllAction);
	}

	public final void mouseClicked(MouseEvent e) {
		// This tests for equality, not for a bit: a right-click with Shift or Ctrl held carries
		// extra modifier bits and shows no menu.
		if (e.getModifiers()==InputEvent.BUTTON3_MASK){

			if (!(e.getSource() instanceof JTextComponent))
				return;

			textComponent = (JTextComponent) e.getSource();
			textComponent.requestFocus();

			boolean enabled = textComponent.isEnabled();
			boolean editable = textComponent.isEditable();
			boolean nonempty= (textComponent.getText() != null) && (!textComponent.getText().equals(""));
			boolean marked= (textComponent.getSelectedText() != null);
			boolean pasteAvailable=Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).isDataFlavorSupported(DataFlavor.stringFlavor);

			// Undo is offered only when this listener's last action was Cut or Paste, the two
			// actions that saved a snapshot.
			undoAction.setEnabled(enabled && editable && ((lastAction == Actions.CUT || (lastAction == Actions.PASTE))));
			cutAction.setEnabled(enabled && editable && marked);
			copyAction.setEnabled(enabled && marked);
			pasteAction.setEnabled(enabled && editable && pasteAvailable); 
			selectAllAction.setEnabled(enabled && nonempty);

			int x;
			// Clicks right of x=500 open the menu to the left of the pointer: with x=620 and a
			// 120-wide menu it shows at 500. Subtracting the height always places the menu above
			// the click.
			if ((x= e.getX())>500) x-=menu.getSize().width;
			menu.show(e.getComponent(), x, e.getY() - menu.getSize().height);
		}
	}
}
