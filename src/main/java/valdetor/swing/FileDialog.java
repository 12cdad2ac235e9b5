/*
 * Shows an open dialog limited to files with the given extensions, then checks the answer again,
 * because the chooser's filter alone does not hold back a typed name.
 */
package valdetor.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileDialog {

    /**
     * Asks for a file whose name ends in one of the extensions, such as ".png", ignoring case. Gives
     * null when the chooser is cancelled or another file is typed in.
     */
    public static File selectFileWithExtension(Component parent, String strTitle, final String strDescription, final String[] astrExtensions)
    {
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File f)
            {
                // Folders must pass the filter, or the user could not move between them.
                if ( f.isDirectory() )
                    return true;
                String strName = f.getName().toLowerCase();
                for ( String strExt : astrExtensions )
                    if ( strName.endsWith(strExt.toLowerCase()) )
                        return true;
                return false;
            }

            @Override
            public String getDescription()
            {
                return strDescription;
            }
        };
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(strTitle);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(filter);
        if ( fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION )
            return null;
        File f = fc.getSelectedFile();
        // A name typed into the chooser skips the filter, so it is checked again here: with
        // ".png", "photo.PNG" is returned, while a typed "notes.txt", a folder or a file that does
        // not exist gives null.
        return f != null && f.isFile() && filter.accept(f) ? f : null;
    }
}
