/*
 * Lazily created singleton panel: the image tree sits on the left, a card area and the EXIF pane
 * sit on the right, and the status bar runs along the bottom. The card area switches between
 * image, thumbnail, chart and browser cards, and its CardLayout records each shown name in
 * currentPanelName. The chart methods rebuild the chart card on every call, while the browser card
 * creates its Browser once and reuses it. ImageTree, ImagePanel, ThumbnailPanel, ExifPane and
 * StatusBar instances are placed inside during construction, so they must be obtainable when
 * getInstance first runs.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PieLabelLinkStyle;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.util.Rotation;

/**
 * Main content pane holding the image tree, the card panels and the status bar.
 */

public class MainPane
       extends JPanel
{
    private JPanel chartPanel, browserPanel;
    /**
     * Name of the card last shown through the card layout; it stays null until the first show
     * call.
     */
    String currentPanelName;
    private Browser browser;
    private static MainPane instance;
    private JPanel cardPanel;
    private JSplitPane imagePane;
    private JSplitPane splitPane2;
    private int dividerLoc;

    private MainPane()
    {
        setLayout(new BorderLayout() );
        setOpaque(false);

        // Setup image tree
        JScrollPane treeScrollPane = new JScrollPane( ImageTree.getInstance() )
        {
            @Override
            public Dimension getPreferredSize()
            {
                // A fixed preferred size of 250 by 200 sets the tree's starting width, since the
                // split pane places its divider from preferred sizes.
                return new Dimension(250, 200);
            }
        };

        // Main card pane
        cardPanel = new JPanel( new CardLayout()
        {
            @Override
            public void show(Container parent, String name)
            {
                super.show(parent, name);
                currentPanelName = name;
            }
        });

        cardPanel.add("Image", ImagePanel.getInstance() );
        cardPanel.add("Thumb", ThumbnailPanel.getInstance() );
        chartPanel = new JPanel( new BorderLayout() );
        cardPanel.add("Chart", chartPanel);
        browserPanel = new JPanel( new BorderLayout() );
        cardPanel.add("Browser", browserPanel);
        chartPanel.setBorder( BorderFactory.createLineBorder( UIManager.getColor("Panel.background").darker() ) );

        imagePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, cardPanel, ExifPane.getInstance() );
        imagePane.setOneTouchExpandable(true);
        // Resize weight 1.0 gives all extra width to the card area, so the EXIF pane keeps its
        // size. The outer pane's 0.05 gives the tree only 5 percent of any extra width.
        imagePane.setResizeWeight(1.0);

        // Image tree and card pane
        splitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, treeScrollPane, imagePane );
        splitPane2.setResizeWeight(0.05);
        splitPane2.setOneTouchExpandable(true);
        add(splitPane2, BorderLayout.CENTER);

        // Remove substance's mouse listeners from the split pane dividers
        removeSubstanceDividerListeners(imagePane);
        removeSubstanceDividerListeners(splitPane2);

        // Add status bar
        add( StatusBar.getInstance(), BorderLayout.SOUTH);
        StatusBar.getInstance().showMessage("Welcome to BelvaBex", 5000, false);
    }

    public final String getCurrentPanelName()
    {
        return currentPanelName;
    }

    /**
     * The split pane's UI must be a BasicSplitPaneUI or the cast throws ClassCastException.
     */
    private static void removeSubstanceDividerListeners(JSplitPane p)
    {
        BasicSplitPaneDivider div = ( (BasicSplitPaneUI)p.getUI() ).getDivider();
        MouseListener[] mcl = div.getMouseListeners();
        for(MouseListener m : mcl)
        {
            // Listeners are matched by a class name that contains "substance", so listeners from
            // any other source stay attached.
            if( m.getClass().getName().indexOf("substance") != -1 )
            {
                div.removeMouseListener(m);
            }
        }
    }

    /**
     * @param on display main panel in "thumbnail"/"image" mode?
     * this method also resets the state of the image and displays nothing if on is true
     */
    public final void setThumbnailMode(boolean on)
    {
        // Thumbnail loading is stopped on both branches. Thumbnail mode also empties the EXIF
        // pane, the image panel and the chart card, while image mode returns focus to the tree.
        ThumbnailPanel.getInstance().setActive(false);
        if(on)
        {
            CardLayout cl = (CardLayout)cardPanel.getLayout();
            cl.show(cardPanel, "Thumb");
            ExifPane.getInstance().setLoadedTag( null );
            ExifPane.getInstance().showTags( Collections.EMPTY_LIST, null );
            ImagePanel.getInstance().showImage(null, false, false, null, true);
            MainPane.getInstance().clearChart();
        }
        else
        {
            CardLayout cl = (CardLayout)cardPanel.getLayout();
            cl.show(cardPanel, "Image");
            ImageTree.getInstance().requestFocus();
        }
    }

    public final void clearChart()
    {
        // revalidate and repaint make the emptied chart card update at once.
        chartPanel.removeAll();
        chartPanel.revalidate();
        chartPanel.repaint();
    }

    /**
     * stops loading the thumbnails of the folder left
     */
    public final void stopTransfer()
    {
        ThumbnailPanel.getInstance().setActive(false);
    }

    public static void doNothing()
    {
    }

    /**
     * @param s url address to navigate to
     */
    public final void showBrowser(String s)
    {
            // The Browser is built only on first use. If its construction throws any Exception or
            // Error, a label takes its place and browser stays null, so the next call tries to
            // build it again.
            if( browser == null )
            {
                browserPanel.removeAll();
                try
                {
                    browserPanel.add( browser = new Browser(s), BorderLayout.CENTER );
                }
                catch(Exception | Error e)
                {
                    browserPanel.add( new JLabel("Maps not supported in this version of Java", JLabel.CENTER), BorderLayout.CENTER);
                }
                browserPanel.revalidate();
            }
            else
            {
                browser.loadUrl(s);
            }

        CardLayout cl = (CardLayout)cardPanel.getLayout();
        cl.show(cardPanel, "Browser");
    }

    /**
     * @param data dataset to display as a chart
     * @param title name of the chart
     */
    public final void showBarChart(DefaultCategoryDataset data, String title)
    {
        chartPanel.removeAll();
        // The trailing booleans turn off the legend, turn on tooltips and turn off URLs. The title
        // is set separately so it can be coloured with the look-and-feel foreground.
        JFreeChart chart = ChartFactory.createBarChart3D(null, null, null, data, PlotOrientation.VERTICAL, false, true, false);
        TextTitle tt = new TextTitle(title);
        Color c = UIManager.getColor("Panel.foreground");
        tt.setPaint(c);
        chart.setTitle(tt);
        CategoryPlot plot = (CategoryPlot)chart.getPlot();
        plot.getRangeAxis().setTickLabelPaint(c);
        CategoryAxis axis = plot.getDomainAxis();
        // Category labels are tilted upward by pi/6, which is 30 degrees.
        axis.setCategoryLabelPositions( CategoryLabelPositions.createUpRotationLabelPositions(Math.PI/6.0) );
        axis.setLabelPaint(c);
        axis.setLabelPaint(c);
        axis.setTickLabelPaint(c);
        chart.setBackgroundPaint( getBackground() );
        plot.setBackgroundPaint( getBackground() );

        // Tooltips show the category key and its value in the locale's number format, for example
        // "JPEG: 1,234".
        plot.getRenderer().setBaseToolTipGenerator( new StandardCategoryToolTipGenerator("{1}: {2}", NumberFormat.getInstance()) );
        ChartPanel panel = new ChartPanel(chart);
        chartPanel.add(panel, BorderLayout.CENTER);
        chartPanel.revalidate();
        CardLayout cl = (CardLayout)cardPanel.getLayout();
        cl.show(cardPanel, "Chart");
    }

    /**
     * @param data dataset to display as pie chart
     * @param title name of chart
     */
    public final void showPieChart(PieDataset data, String title)
    {
        chartPanel.removeAll();
        // Same colouring as the bar chart: the 3D pie starts at 290 degrees and runs clockwise,
        // with labels linked by curved lines.
        JFreeChart chart = ChartFactory.createPieChart3D(null, data, false, true, false);
        TextTitle tt = new TextTitle(title);
        Color c = UIManager.getColor("Panel.foreground");
        tt.setPaint(c);
        chart.setTitle(tt);
        PiePlot3D plot = (PiePlot3D)chart.getPlot();
        plot.setStartAngle(290);
        plot.setCircular(true);
        plot.setDirection(Rotation.CLOCKWISE);
        plot.setLabelLinkPaint(Color.BLACK);
        plot.setOutlineStroke(null);
        plot.setLabelLinkStyle(PieLabelLinkStyle.QUAD_CURVE);
        plot.setLabelBackgroundPaint( getBackground() );
        plot.setLabelOutlineStroke(null);
        plot.setLabelShadowPaint( getBackground() );
        plot.setLabelPaint(c);
        plot.setSectionOutlinePaint(Color.DARK_GRAY);
        chart.setBackgroundPaint( getBackground() );
        plot.setBackgroundPaint( getBackground() );

        ChartPanel panel = new ChartPanel(chart);
        chartPanel.add(panel, BorderLayout.CENTER);
        chartPanel.revalidate();
        CardLayout cl = (CardLayout)cardPanel.getLayout();
        cl.show(cardPanel, "Chart");
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized MainPane getInstance()
    {
        if(instance == null)
        {
            instance = new MainPane();
        }
        return instance;
    }
}
