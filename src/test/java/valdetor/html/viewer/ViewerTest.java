/*
 * Tests the HTML viewer panel, which shows pages through JavaFX by default, together with its
 * Swing version. FX pages are checked by running a script in the web engine on the FX thread.
 * Swing pages are checked by reading the editor pane's document or by painting the pane into an
 * image. Pages are written to temporary files deleted at exit, and close disposes every frame
 * after each test.
 */
package valdetor.html.viewer;

import static org.junit.jupiter.api.Assertions.*;
import static valdetor.UI.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import valdetor.html.swing.HTMLViewerFactory;

public class ViewerTest {

    @AfterEach
    public void close() throws Exception
    {
        edt(() -> {
            for ( Frame f : Frame.getFrames() )
                f.dispose();
            return null;
        });
    }

    // Waits until the FX viewer's page holds the text
    static void waitForText(HTMLViewerPanel pnl, String str) throws Exception
    {
        HTMLViewerPanel_fx fx = (HTMLViewerPanel_fx) pnl.viewer;
        // 200 tries 100 ms apart give the text 20 seconds to appear.
        for ( int n = 0; n < 200; n++ ) {
            // webEngine is null until the FX viewer is built, and the script returns an empty
            // string while the page has no body.
            if ( fx.webEngine != null && fx(() -> fx.webEngine.executeScript("document.body ? document.body.textContent : ''")).toString().contains(str) )
                return;
            Thread.sleep(100);
        }
        fail("no " + str);
    }

    // A Swing viewer in a window
    static JEditorPane swingViewer(HTMLViewerPanel_swing sw) throws Exception
    {
        edt(() -> {
            JFrame f = new JFrame();
            f.add(sw);
            f.setSize(300, 200);
            f.setVisible(true);
            return null;
        });
        // The pane is looked up after the frame is shown, so it has a size for painting and for
        // mapping offsets to points.
        return find(sw, JEditorPane.class, 0);
    }

    static File page(String strHTML) throws Exception
    {
        File f = File.createTempFile("page", ".html");
        f.deleteOnExit();
        Files.writeString(f.toPath(), strHTML);
        return f;
    }

    @Test
    public void viewerWindowStartsWithSupportHtml() throws Exception
    {
        HTMLViewerPanel.main(new String[0]);
        Frame f = frameWith(HTMLViewerPanel.class);
        assertEquals(640, f.getWidth());
        assertEquals(480, f.getHeight());
        waitForText(find(f, HTMLViewerPanel.class, 0), "shown by the HTML viewer");
    }

    @Test
    public void setHTMLShowsTheMarkup() throws Exception
    {
        HTMLViewerPanel pnl = edt(() -> new HTMLViewerPanel());
        edt(() -> { pnl.setHTML("<p>shown in FX</p>"); return null; });
        waitForText(pnl, "shown in FX");
        edt(() -> { pnl.setHTML("<p>then this</p>"); return null; });
        // A second setHTML must replace the first page in the same FX viewer.
        waitForText(pnl, "then this");
        // The Swing viewer is checked without waiting: its document is expected to hold the text
        // as soon as setHTML returns.
        HTMLViewerPanel_swing sw = edt(() -> new HTMLViewerPanel_swing());
        edt(() -> { sw.setHTML("<p>shown in Swing</p>"); return null; });
        JEditorPane ta = find(sw, JEditorPane.class, 0);
        assertTrue(edt(() -> ta.getDocument().getText(0, ta.getDocument().getLength())).contains("shown in Swing"));
    }

    @Test
    public void swingViewerFollowsClickedLinks() throws Exception
    {
        File f = page("<p>the linked page, café</p>");
        HTMLViewerPanel_swing sw = edt(() -> new HTMLViewerPanel_swing());
        JEditorPane ta = swingViewer(sw);
        // The second link points at a file name that does not exist.
        String strStart = "<p><a href=\"" + f.toURI() + "\">go</a> <a href=\"" + f.toURI() + ".gone\">gone</a></p>";
        edt(() -> { sw.setHTML(strStart); return null; });
        // A link that cannot be read is logged, and the page stays
        clickText(ta, "gone");
        assertTrue(text(ta).contains("go gone"));
        clickText(ta, "go");
        // The accented character checks that the linked file, written by Files.writeString as
        // UTF-8, is decoded the same way.
        assertTrue(text(ta).contains("the linked page, café"), text(ta));
    }

    static String text(JEditorPane ta) throws Exception
    {
        return edt(() -> ta.getDocument().getText(0, ta.getDocument().getLength()));
    }

    static void clickText(JEditorPane ta, String str) throws Exception
    {
        // Adding one moves into the word's first character, so the point clicked lies inside the
        // link rather than on the boundary before it.
        int nPos = text(ta).indexOf(str) + 1;
        edt(() -> {
            Rectangle r = ta.modelToView2D(nPos).getBounds();
            // A synthetic single click at the character's vertical middle, sent straight to the
            // pane, so no real mouse is needed.
            ta.dispatchEvent(new MouseEvent(ta, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    @Test
    public void inlineImagesWithoutSizeShow() throws Exception
    {
        // A 20 by 10 image whose tag gives no width or height.
        String strData = Base64.encodeBase64String(Files.readAllBytes(redPNG(20, 10).toPath()));
        HTMLViewerPanel_swing sw = edt(() -> new HTMLViewerPanel_swing());
        JEditorPane ta = swingViewer(sw);
        edt(() -> { sw.setHTML("<p><img src=\"data:image/png;base64," + strData + "\"></p>"); return null; });
        // Painting is retried because the image may load after setHTML; exactly 200 red pixels
        // means it is drawn once, at its own 20 by 10 size.
        waitFor(() -> {
            BufferedImage img = new BufferedImage(ta.getWidth(), ta.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            ta.paint(g);
            g.dispose();
            int nRed = 0;
            for ( int x = 0; x < img.getWidth(); x++ )
                for ( int y = 0; y < img.getHeight(); y++ )
                    if ( img.getRGB(x, y) == Color.RED.getRGB() )
                        nRed++;
            return nRed == 20 * 10;
        });
    }

    @Test
    public void factoryGivesAViewerOfTheFile() throws Exception
    {
        File f = page("<p>a file for hosts</p>");
        HTMLViewerFactory factory = new HTMLViewerFactory();
        // getViewer runs on the Swing thread, and the Component it returns is expected to be an
        // HTMLViewerPanel.
        HTMLViewerPanel pnl = (HTMLViewerPanel) edt(() -> factory.getViewer(f));
        waitForText(pnl, "a file for hosts");
        assertThrows(UnsupportedOperationException.class, () -> factory.getImage(f, 16, 16));
    }
}
