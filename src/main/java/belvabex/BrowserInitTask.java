package belvabex;

/** Builds the browser's JavaFX scene on the JavaFX thread. */
final class BrowserInitTask implements Runnable
{
    private Browser browser;

    BrowserInitTask(Browser browser)
    {
        this.browser = browser;
    }

    @Override
    public final void run()
    {
        Browser.initScene(browser);
    }
}
