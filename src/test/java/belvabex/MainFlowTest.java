package belvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

class MainFlowTest extends AppTest {

	@Test
	void startOpensTheMainWindowWithExifToolsTags() throws Exception {
		assertTrue(BelvaBex.mainFrame.isShowing());
		assertEquals("File", BelvaBex.mainFrame.getJMenuBar().getMenu(0).getText());
		assertTrue(BelvaBex.tagNames.contains("Make"));
		assertTrue(BelvaBex.supportedTypes.contains("JPG"));
		assertTrue(javax.swing.UIManager.getLookAndFeel().getName().contains("Graphite"));
	}

	@Test
	void buildTreeGroupsTheFilesByFileType() throws Exception {
		AppPrefs.getInstance().setTag("FileType");
		buildTree();
		assertEquals("FileType[JPEG[canon.jpg, nikon.jpg], PNG[plain.png]]", shape(root()));
	}

	@Test
	void aFileNodeShowsItsImageAndTags() throws Exception {
		buildTree();
		EventQueue.invokeAndWait(() -> ImageTree.selectNode(node("canon.jpg")));
		idle();
		assertEquals("canon.jpg", ImagePanel.getInstance().getSelectedRecord().name);
		assertEquals("Canon", ExifPane.getInstance().getTagValue("Make"));
	}
}
