package valdetor.swing;

import java.awt.Component;
import java.awt.Image;
import java.io.File;

/**
 * Implemented by hosts' viewers of one kind of file.
 */
public interface IFileViewer {
    /**
     * A component showing the file.
     */
    public Component getViewer(File file) throws Exception;

    /**
     * A preview of the file in the given size.
     */
    public Image getImage(File file, int w, int h) throws Exception;
}
