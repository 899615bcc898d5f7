/*
 * Loads a page into the browser's engine by wrapping its URL in an iframe that fills the whole
 * view without a border.
 */
package belvabex;

final class IframeLoader
implements Runnable
{
	private Browser browser;
	private String url;

	IframeLoader(final Browser browser, final String url)
	{
		super();
		this.browser = browser;
		this.url = url;
	}

	@Override
	public final void run()
	{
		final String html = "<html><body><iframe src=\"" + this.url +
			"\" seamless style=\"position:absolute;top:0;left:0;width:100%;height:100%;border:none;\"></iframe></body></html>";
		this.browser.eng.loadContent(html);
	}
}
