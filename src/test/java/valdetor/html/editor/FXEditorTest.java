/*
 * Tests the HTMLEditorPanel, which is expected to hold a JavaFX editor unless it is told not to or
 * cannot load JavaFX. open builds and shows the panel on the Swing thread, waits for the FX view
 * and the markup, then clicks into the panel so that later edits have a caret. close resets the
 * static no-JavaFX switch and disposes every frame, so no test sees another test's state.
 */
package valdetor.html.editor;

import static org.junit.jupiter.api.Assertions.*;
import static valdetor.UI.*;

import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import valdetor.swing.JavaFX;

public class FXEditorTest {

    @AfterEach
    public void close() throws Exception
    {
        HTMLEditorPanel.setNoJavaFX(false);
        edt(() -> {
            for ( Frame f : Frame.getFrames() )
                f.dispose();
            return null;
        });
    }

    // An FX editor in a window, ready, with the caret clicked into its text
    HTMLEditorPanel_fx open(String strHTML) throws Exception
    {
        HTMLEditorPanel pnl = edt(() -> new HTMLEditorPanel());
        HTMLEditorPanel_fx fx = (HTMLEditorPanel_fx) pnl.ed;
        edt(() -> {
            JFrame f = new JFrame();
            f.add(pnl);
            f.setSize(640, 480);
            f.setVisible(true);
            pnl.setHTML(strHTML);
            return null;
        });
        // The FX view appears later than the panel, so the test waits for it, and then for the
        // markup, before clicking.
        waitFor(() -> fx.view != null);
        waitFor(() -> pnl.getHTML().contains(strHTML));
        // A real mouse click focuses the FX panel and puts the caret in its text for insertText
        // and the add actions.
        click(fx.fxPanel);
        return fx;
    }

    @Test
    public void editorWindowStartsWithTheFXEditor() throws Exception
    {
        HTMLEditorPanel.main(new String[0]);
        Frame f = frameWith(HTMLEditorPanel.class);
        assertEquals(640, f.getWidth());
        assertEquals(480, f.getHeight());
        assertTrue(find(f, HTMLEditorPanel.class, 0).ed instanceof HTMLEditorPanel_fx);
    }

    @Test
    public void setHTMLAndGetHTMLBeforeAndAfterTheEditorExists() throws Exception
    {
        // While the FX thread is held, the editor cannot be built
        new JFXPanel();
        // Creating the JFXPanel just before this starts the JavaFX toolkit, which
        // Platform.runLater needs; the task below then parks the FX thread on this latch.
        CountDownLatch latch = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                latch.await();
            } catch (InterruptedException ex) {
            }
        });
        HTMLEditorPanel pnl = edt(() -> new HTMLEditorPanel());
        assertEquals("<p>early</p>", edt(() -> { pnl.setHTML("<p>early</p>"); return pnl.getHTML(); }));
        // Releasing the latch lets the FX thread build the view, which is expected to receive the
        // early markup inside an editable body.
        latch.countDown();
        waitFor(() -> ((HTMLEditorPanel_fx) pnl.ed).view != null);
        waitFor(() -> pnl.getHTML().contains("<body contenteditable=\"true\"><p>early</p></body>"));
        edt(() -> { pnl.setHTML("<p>later</p>"); return null; });
        waitFor(() -> pnl.getHTML().contains("<p>later</p>"));
    }

    @Test
    public void insertTextGoesInAtTheCaret() throws Exception
    {
        HTMLEditorPanel_fx fx = open("<p>Hello</p>");
        // open's click in the middle of the panel leaves the caret after Hello, which is where the
        // inserted text is expected.
        edt(() -> { fx.insertText(" inserted"); return null; });
        waitFor(() -> fx.getHTML().contains("<p>Hello inserted</p>"));
    }

    @Test
    public void choosingTheEditor() throws Exception
    {
        HTMLEditorPanel.setNoJavaFX(true);
        assertTrue(HTMLEditorPanel.getNoJavaFX());
        assertTrue(edt(() -> new HTMLEditorPanel()).ed instanceof HTMLEditorPanel_swing);
        HTMLEditorPanel.setNoJavaFX(false);
        assertTrue(edt(() -> new HTMLEditorPanel()).ed instanceof HTMLEditorPanel_fx);
        // Without JavaFX's classes the Swing editor is used
        URL[] aurl = { JavaFX.class.getProtectionDomain().getCodeSource().getLocation(),
            Base64.class.getProtectionDomain().getCodeSource().getLocation() };
        // With the platform class loader as parent, the application class path is left out, so
        // this loader sees only the two listed locations; hasJavaFX called through it is expected
        // to give false.
        try (URLClassLoader cl = new URLClassLoader(aurl, ClassLoader.getPlatformClassLoader())) {
            assertEquals(false, cl.loadClass(JavaFX.class.getName()).getMethod("hasJavaFX").invoke(null));
            // The panel's class is loaded again by this loader and so differs from HTMLEditorPanel
            // here; that is why its ed field is read by reflection and compared by simple name.
            Object pnl = edt(() -> cl.loadClass(HTMLEditorPanel.class.getName()).getConstructor().newInstance());
            java.lang.reflect.Field fld = pnl.getClass().getDeclaredField("ed");
            fld.setAccessible(true);
            assertEquals("HTMLEditorPanel_swing", fld.get(pnl).getClass().getSimpleName());
        }
    }

    @Test
    public void addImageHandsTheChosenPictureIntoTheEditor() throws Exception
    {
        File f = redPNG(3, 2);
        HTMLEditorPanel_fx fx = open("<p>Hello</p>");
        // invokeLater is used because addImage waits on a modal chooser, which chooseFile then
        // answers from the test thread.
        SwingUtilities.invokeLater(() -> fx.addImage());
        chooseFile(f);
        // The editor is expected to embed the file's bytes as a base64 data URL right after Hello.
        String strData = Base64.encodeBase64String(Files.readAllBytes(f.toPath()));
        waitFor(() -> fx.getHTML().matches(".*<p>Hello<img [^>]*src=\"data:image/png;base64," + strData + "\".*"));
    }

    @Test
    public void addLinkAsksForURLAndTextAndHandsTheLinkIntoTheEditor() throws Exception
    {
        HTMLEditorPanel_fx fx = open("<p>Hello</p>");
        // The link dialog is modal too, so it is opened later and filled in from the test thread;
        // its first button is taken as Ok.
        SwingUtilities.invokeLater(() -> fx.addLink());
        JDialog dlg = dialog("Add link ...");
        edt(() -> {
            find(dlg, JTextField.class, 0).setText("http://x.org/");
            find(dlg, JTextField.class, 1).setText("x");
            find(dlg, JButton.class, 0).doClick();
            return null;
        });
        waitFor(() -> fx.getHTML().contains("<p>Hello<a href=\"http://x.org/\">x</a></p>"));
    }
}
