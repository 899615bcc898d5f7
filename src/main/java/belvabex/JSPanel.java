/*
 * Padded panel that wraps a scrollable monospaced text area with tab size 4 and exposes only its
 * text through getText and setText.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel to edit Javascript in
 */

public class JSPanel
       extends JPanel
{
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;

    public JSPanel()
    {
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The minimum and preferred sizes are both 800 by 480.
        setMinimumSize(new Dimension(800, 480));
        setPreferredSize(new Dimension(800, 480));
        setLayout(new BorderLayout());

        jTextArea1.setColumns(20);
        jTextArea1.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        jTextArea1.setRows(5);
        jTextArea1.setTabSize(4);
        jScrollPane1.setViewportView(jTextArea1);

        add(jScrollPane1, BorderLayout.CENTER);

        // The context-menu listener is attached to the text area itself rather than to the panel,
        // so it reacts to clicks inside the editing area.
        jTextArea1.addMouseListener( new ContextMenuMouseListener() );
    }

    public final String getText()
    {
        return jTextArea1.getText();
    }

    public final void setText(String s)
    {
        jTextArea1.setText(s);
    }
}
