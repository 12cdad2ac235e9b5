/*
 * Centres a window over the window that holds a component, finding that window through Locate.
 */
package valdetor.swing;

import java.awt.Component;
import java.awt.Window;

public class Position {

    // Centres w on the window holding c, or on the screen when c is in no window
    public static void centerWindowOnWindow(Window w, Component c)
    {
        w.setLocationRelativeTo(c == null ? null : Locate.locateWindow(c));
    }
}
