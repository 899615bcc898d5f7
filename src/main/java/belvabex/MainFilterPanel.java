/*
 * Tabbed holder of FilterPanel instances whose last tab is an empty panel titled "+". setFilters
 * rebuilds the tabs from a list of filter lists, getFilters reads them back in tab order without
 * that last tab, and reset returns to a single empty filter tab. Tab closing goes to a
 * TabCloseHandler set through a Substance look-and-feel client property.
 */
package belvabex;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.pushingpixels.substance.api.SubstanceConstants.TabContentPaneBorderKind;

public class MainFilterPanel
       extends JPanel
{
    JTabbedPane tabPane;

    public MainFilterPanel()
    {
        setLayout(new BorderLayout());

        tabPane = new JTabbedPane();
        tabPane.putClientProperty("substancelaf.tabbedPaneContentBorderKind", TabContentPaneBorderKind.SINGLE_FULL);

        FilterPanel f = new FilterPanel(false);
        tabPane.add("Filter 1", f);

        add(tabPane, BorderLayout.CENTER);

        JPanel addTab = new JPanel();
        tabPane.add("+", addTab);

        tabPane.putClientProperty( "substancelaf.tabbedpanecloseCallback", new TabCloseHandler(this) );
    }

    public final void setFilters(ArrayList list)
    {
        // Null or empty input leaves the current tabs untouched. Each element is a list of Filter
        // objects, and its first Filter supplies matchAll and andWithPrevFilter for the whole tab.
        if( list != null
        &&  list.size() > 0 )
        {
            tabPane.removeAll();
            int i = 0;
            int size = list.size();
            FilterPanel f;
            for( Object obj : list )
            {
                ArrayList subList = (ArrayList)obj;
                // Only the first panel gets false and every later one gets true. Close buttons are
                // added only when there are two or more tabs.
                f = new FilterPanel(i>0);
                Filter filt = (Filter)subList.get(0);
                f.setFilters(filt.matchAll, filt.andWithPrevFilter, subList);
                if( size > 1 )
                {
                    f.putClientProperty( "substancelaf.tabbedpanehasclosebuttons", Boolean.TRUE );
                }
                tabPane.add("Filter " + (++i), f);
            }
            JPanel addTab = new JPanel();
            tabPane.add("+", addTab);
        }
    }

    public final ArrayList getFilters()
    {
        ArrayList outerList = new ArrayList();
        FilterPanel f;
        ArrayList subList;
        // Stopping at tabCount-1 avoids casting the plain "+" panel to FilterPanel, which would
        // throw.
        for(int i=0; i<tabPane.getTabCount()-1; i++) // "+" component excluded
        {
            f = (FilterPanel)tabPane.getComponentAt(i);
            if( (subList = f.getFilters()) != null )
            {
                outerList.add(subList);
            }
        }
        // Panels whose getFilters is null are dropped, and if none remain the result is null
        // rather than an empty list.
        return outerList.size() > 0 ? outerList : null;
    }

    public final void reset()
    {
        tabPane.removeAll();
        FilterPanel f = new FilterPanel(false);
        tabPane.add("Filter 1", f);
        JPanel addTab = new JPanel();
        tabPane.add("+", addTab);
    }
}
