/*
 * Finds the top-level window of a component; Position uses it to centre one window on another.
 */
package valdetor.swing;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class Locate {

    // The window holding the component (the component itself when it is a window), or null
    public static Window locateWindow(Component c)
    {
        if ( c instanceof Window )
            return (Window) c;
        return SwingUtilities.getWindowAncestor(c);
    }
}
