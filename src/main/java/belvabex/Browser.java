/*
 * A Swing panel that hosts a JavaFX web view inside a JFXPanel. The constructor adds the JFXPanel
 * and queues BrowserInitTask on the JavaFX thread. initScene creates the engine and loads a page
 * whose full-window iframe shows the url, and loadUrl queues an IframeLoader on the same thread.
 */
package belvabex;

import java.awt.BorderLayout;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JPanel;

public class Browser extends JPanel
{
    final String   url;
    final JFXPanel browserFxPanel;
    Pane           browser;
    WebEngine      eng;

    public Browser(final String url)
    {
        super();

        this.url = url;

        setLayout(new BorderLayout());

        browserFxPanel = new JFXPanel();

        add(browserFxPanel, BorderLayout.CENTER);

        Platform.runLater(new BrowserInitTask(this));
    }
    
    public final void loadUrl(String str)
    {
        Platform.runLater(new IframeLoader(this, str));
    }

    // Builds the web view scene that shows the url in a full-size iframe.
    static void initScene(Browser browser)
    {
        // WebView has to be created on the JavaFX application thread, so this method must be
        // called there and not from Swing code.
        WebView view = new WebView();

        browser.eng = view.getEngine();

        Label label = new Label("Do you need to specify web proxy information?");

        String html = "<html><body><iframe src=\"" + browser.url
                + "\" seamless style=\"position:absolute;top:0;left:0;width:100%;height:100%;border:none;\"></iframe></body></html>";

        browser.eng.loadContent(html);

        ProgressListener listener = new ProgressListener(label);

        // The listener gets the label and is notified of each change in load progress.
        browser.eng.getLoadWorker().progressProperty().addListener(listener);

        GridPane pane = new GridPane();

        pane.setPadding(new Insets(5.0));
        pane.setVgap(5.0);
        pane.setHgap(5.0);

        // Cell 0,0, growing both ways, so the view fills the pane.
        GridPane.setConstraints(view, 0, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);

        pane.getChildren().addAll(new Node[] { view });

        browser.browser = pane;

        browser.browserFxPanel.setScene(new Scene(browser.browser));
    }
}
