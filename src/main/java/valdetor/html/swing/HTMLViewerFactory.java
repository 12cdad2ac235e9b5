/*
 * Shows a file as HTML by reading the whole file into a string and handing it to a new viewer
 * panel.
 */
package valdetor.html.swing;

import java.awt.Component;
import java.awt.Image;
import java.io.File;

import valdetor.html.viewer.HTMLViewerPanel;
import valdetor.io.RWFile;
import valdetor.swing.IFileViewer;

public class HTMLViewerFactory implements IFileViewer {
	@Override
	public Component getViewer(java.io.File file) throws Exception {
        final HTMLViewerPanel panel = new HTMLViewerPanel();
		// Any read failure propagates to the caller before a panel is filled.
		String html = RWFile.readString(file);
		panel.setHTML(html);
		return panel;
    }

	@Override
	public Image getImage(File file, int w, int h) throws Exception {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
