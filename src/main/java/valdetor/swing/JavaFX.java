/*
 * Probes for JavaFX by loading one class without initializing it, so the toolkit is not started
 * and callers can fall back to Swing.
 */
package valdetor.swing;

public class JavaFX {

    // Whether JavaFX can be loaded: false when its Swing bridge is not on the classpath
    public static boolean hasJavaFX()
    {
        try {
            Class.forName("javafx.embed.swing.JFXPanel", false, JavaFX.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ex) {
            return false;
        }
    }
}
