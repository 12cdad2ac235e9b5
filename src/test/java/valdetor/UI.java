/*
 * Lets tests drive Swing and JavaFX from their own thread. edt and fx run a callable on the UI
 * thread and hand back its result or its exception. waitFor polls through edt, and frameWith,
 * dialog and chooseFile use it to wait for windows that open later. click moves the real mouse, so
 * tests that use it need a display.
 */
package valdetor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Test helpers: runs code on the Swing and JavaFX threads, waits, and finds the components of a
 * window as a user sees them.
 */
public class UI {

    public static <T> T edt(Callable<T> c) throws Exception
    {
        // One-element arrays carry the result and the exception out of the lambda, which can only
        // capture effectively final variables.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        // invokeAndWait blocks until the callable has run, and must not itself be called on the
        // Swing thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        // The callable's own exception is rethrown here on the calling thread, not wrapped as
        // invokeAndWait would wrap one that escaped.
        if ( failure[0] != null )
            throw failure[0];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    public static <T> T fx(Callable<T> c) throws Exception
    {
        // The JavaFX toolkit must already be running, or runLater refuses the task.
        CompletableFuture<T> f = new CompletableFuture<T>();
        Platform.runLater(() -> {
            try {
                f.complete(c.call());
            } catch (Exception ex) {
                f.completeExceptionally(ex);
            }
        });
        // A task not done within 20 seconds gives a TimeoutException; an exception from the
        // callable arrives wrapped in an ExecutionException.
        return f.get(20, TimeUnit.SECONDS);
    }

    // Polls the condition on the Swing thread for up to 20 seconds
    public static void waitFor(BooleanSupplier cond) throws Exception
    {
        for ( int n = 0; n < 200; n++ ) {
            if ( edt(() -> cond.getAsBoolean()) )
                return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    // The showing frame holding a component of that class, once it is open
    public static Frame frameWith(Class<? extends Component> cls) throws Exception
    {
        Frame[] af = new Frame[1];
        waitFor(() -> {
            // Every poll scans all frames, so when several match, the last one listed is kept.
            for ( Frame f : Frame.getFrames() )
                if ( f.isShowing() && find(f, cls, 0) != null )
                    af[0] = f;
            return af[0] != null;
        });
        return af[0];
    }

    // The showing dialog with this title, once it is open
    public static JDialog dialog(String strTitle) throws Exception
    {
        JDialog[] dlg = new JDialog[1];
        waitFor(() -> {
            for ( Window w : Window.getWindows() )
                if ( w instanceof JDialog && w.isShowing() && strTitle.equals(((JDialog) w).getTitle()) )
                    dlg[0] = (JDialog) w;
            return dlg[0] != null;
        });
        return dlg[0];
    }

    // Answers the open image chooser with the file, or cancels it when f is null
    public static void chooseFile(File f) throws Exception
    {
        // The chooser is looked up inside the dialog titled "Select image", so this answers only
        // choosers opened with that title.
        JFileChooser fc = find(dialog("Select image"), JFileChooser.class, 0);
        edt(() -> {
            if ( f == null ) {
                fc.cancelSelection();
            } else {
                fc.setSelectedFile(f);
                fc.approveSelection();
            }
            return null;
        });
    }

    // A red PNG file of that size
    public static File redPNG(int w, int h) throws Exception
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for ( int x = 0; x < w; x++ )
            for ( int y = 0; y < h; y++ )
                img.setRGB(x, y, Color.RED.getRGB());
        File f = File.createTempFile("red", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f;
    }

    // Clicks the middle of c with the mouse, as a user would
    public static void click(Component c) throws Exception
    {
        Point p = edt(() -> {
            // The screen position is read on the Swing thread; a 200 by 100 component at the
            // screen origin is clicked at (100, 50).
            Point pt = c.getLocationOnScreen();
            pt.translate(c.getWidth() / 2, c.getHeight() / 2);
            return pt;
        });
        Robot r = new Robot();
        r.mouseMove(p.x, p.y);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // waitForIdle and the pause let the click's events be handled before the caller looks at
        // the result.
        r.waitForIdle();
        Thread.sleep(300);
    }

    // The nIndex-th component of that class under c, depth first
    public static <T extends Component> T find(Container c, Class<T> cls, int nIndex)
    {
        // The index sits in a one-element array, so every level of the recursion counts down the
        // same number.
        int[] n = { nIndex };
        return find(c, cls, n);
    }

    static <T extends Component> T find(Container c, Class<T> cls, int[] n)
    {
        for ( Component child : c.getComponents() ) {
            // The post-decrement means index 0 returns the first match: with nIndex 1, the first
            // match drops the count to 0 and the second match is returned. A matching container is
            // counted before its children.
            if ( cls.isInstance(child) && n[0]-- == 0 )
                return cls.cast(child);
            if ( child instanceof Container ) {
                T t = find((Container) child, cls, n);
                if ( t != null )
                    return t;
            }
        }
        return null;
    }
}
