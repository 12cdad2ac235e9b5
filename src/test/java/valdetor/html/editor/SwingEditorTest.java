/*
 * Tests HTMLEditorPanel_swing through its toolbar and editor pane, with every step run on the
 * Swing thread through edt. select and caret find text by its offset in the document's plain text,
 * where paragraphs are separated by newlines. html collapses white space so that markup can be
 * compared on one line. Buttons that open a modal window go through clickLater, and the test
 * answers the window.
 */
package valdetor.html.editor;

import static org.junit.jupiter.api.Assertions.*;
import static valdetor.UI.*;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class SwingEditorTest {

    // The toolbar's buttons, in the order initComponents adds them
    static final int BOLD = 0, ITALIC = 1, UNDERLINE = 2, LEFT = 3, CENTER = 4, JUSTIFY = 5, RIGHT = 6,
            SMALLER = 7, BIGGER = 8, LINK = 9, BULLETS = 10, IMAGE = 11;

    HTMLEditorPanel_swing ed;
    JEditorPane ep;
    JFrame frm;

    void open(String strHTML) throws Exception
    {
        // open builds a fresh editor without a window; ep is the pane that the helpers read and
        // select in.
        ed = edt(() -> new HTMLEditorPanel_swing());
        ep = ed.getEditorPane();
        edt(() -> {
            ed.setHTML(strHTML);
            return null;
        });
    }

    @AfterEach
    public void close() throws Exception
    {
        if ( frm != null )
            edt(() -> { frm.dispose(); return null; });
    }

    // Selects the first occurrence of str in the document's text
    void select(String str) throws Exception
    {
        edt(() -> {
            // indexOf gives -1 for absent text, so the strings passed in must occur in the plain
            // text.
            int n = ep.getDocument().getText(0, ep.getDocument().getLength()).indexOf(str);
            ep.select(n, n + str.length());
            return null;
        });
    }

    // Puts the caret in front of the first occurrence of str
    void caret(String str) throws Exception
    {
        select(str);
        // Collapsing the selection to its start leaves the caret just before str, with nothing
        // selected.
        edt(() -> { ep.setCaretPosition(ep.getSelectionStart()); return null; });
    }

    JButton button(int n) throws Exception
    {
        // The toolbar's children are taken by position, in the order of the constants above, so a
        // reordered toolbar shifts every button.
        return edt(() -> (JButton) find(ed, JToolBar.class, 0).getComponent(n));
    }

    void click(int n) throws Exception
    {
        JButton cmd = button(n);
        edt(() -> { cmd.doClick(); return null; });
    }

    // For the buttons that open a modal window: the click goes in later, and the test answers it
    void clickLater(int n) throws Exception
    {
        JButton cmd = button(n);
        // A direct click would block edt until the modal window closed, and only the test thread
        // can close it.
        SwingUtilities.invokeLater(() -> cmd.doClick());
    }

    String html() throws Exception
    {
        return edt(() -> ed.getHTML().replaceAll("\\s+", " "));
    }

    int fontSize(String str) throws Exception
    {
        return edt(() -> {
            int n = ep.getDocument().getText(0, ep.getDocument().getLength()).indexOf(str);
            return StyleConstants.getFontSize(((StyledDocument) ep.getDocument()).getCharacterElement(n).getAttributes());
        });
    }

    @Test
    public void setHTMLAndGetHTML() throws Exception
    {
        open("<p>Hello <b>world</b></p>");
        // The writer's line breaks become single spaces, hence the spaces inside p.
        assertTrue(html().contains("<p> Hello <b>world</b> </p>"), html());
    }

    @Test
    public void insertTextGoesInAtTheSelectionStart() throws Exception
    {
        open("<p>Hello world</p>");
        select("world");
        edt(() -> { ed.insertText("big "); return null; });
        assertTrue(html().contains("Hello big world"), html());
    }

    @Test
    public void boldItalicUnderlineToggleTheSelection() throws Exception
    {
        open("<p>Hello world</p>");
        select("world");
        click(BOLD);
        click(ITALIC);
        click(UNDERLINE);
        assertTrue(html().matches(".*Hello (<[biu]>){3}world(</[biu]>){3}.*"), html());
        click(BOLD);
        assertFalse(html().contains("<b>"), html());
        // Only bold changes; the other characters' formatting stays
        edt(() -> { ed.setHTML("<p><b>a</b><i>b</i>c</p>"); return null; });
        // The expected markup has bold gone from all three letters, while b keeps its italic.
        select("abc");
        click(BOLD);
        assertTrue(html().contains("<p> a<i>b</i>c </p>"), html());
    }

    @Test
    public void fontSizeStepsByOnePointAboveOne() throws Exception
    {
        open("<p>Hello world</p>");
        select("world");
        // Worked numbers with a 12-point start: bigger gives 13, two smaller steps give 11,
        // bumping by 3 - 12 = -9 gives 2, and one more smaller step would give the refused size 1.
        int nSize = fontSize("world");
        click(BIGGER);
        assertEquals(nSize + 1, fontSize("world"));
        click(SMALLER);
        click(SMALLER);
        assertEquals(nSize - 1, fontSize("world"));
        edt(() -> { ed.bumpFontSize(3 - nSize); return null; });
        assertEquals(2, fontSize("world"));
        click(SMALLER);
        assertEquals(2, fontSize("world"), "size 1 is refused");
        // With only a caret nothing changes
        caret("world");
        // BIGGER and CENTER are both expected to leave the markup unchanged, so alignment, like
        // size, needs a selection.
        String strBefore = html();
        click(BIGGER);
        click(CENTER);
        assertEquals(strBefore, html());
    }

    @Test
    public void alignmentChangesOnlyTheParagraphsAlignment() throws Exception
    {
        open("<p>Hello world</p><p>Second part</p><p>Third</p>");
        // Selecting "ell" inside the first paragraph aligns that paragraph alone; the third
        // paragraph keeps no align attribute.
        select("ell");
        click(CENTER);
        select("Second");
        click(RIGHT);
        assertTrue(html().contains("<p align=\"center\"> Hello world </p> <p align=\"right\"> Second part </p> <p> Third"), html());
        // In the plain text the paragraph break is a newline, so this selects from "part" across
        // into "Third", covering two paragraphs.
        select("part</p>Third".replace("</p>", "\n"));
        click(JUSTIFY);
        click(LEFT);
        assertTrue(html().contains("<p align=\"left\"> Second part </p> <p align=\"left\"> Third"), html());
        assertFalse(html().contains("content"), html());
    }

    @Test
    public void addLinkAsksForURLAndTextAndInsertsInsideTheParagraph() throws Exception
    {
        open("<p>Hello world</p>");
        // The frame gives the dialog a window to be centred on; the checks allow two pixels for
        // rounding.
        frm = edt(() -> {
            JFrame f = new JFrame();
            f.add(ed);
            f.setBounds(20, 20, 400, 300);
            f.setVisible(true);
            return f;
        });
        caret("world");
        // With the caret before "world", the link is expected between "Hello " and "world", inside
        // the same paragraph.
        clickLater(LINK);
        JDialog dlg = dialog("Add link ...");
        Rectangle rDlg = dlg.getBounds(), rFrm = frm.getBounds();
        assertEquals(rFrm.getCenterX(), rDlg.getCenterX(), 2);
        assertEquals(rFrm.getCenterY(), rDlg.getCenterY(), 2);
        // Blank text falls back to the URL; Enter presses Ok
        JTextField tfURL = find(dlg, JTextField.class, 0);
        edt(() -> {
            tfURL.setText("http://x.org/");
            find(dlg, JTextField.class, 1).setText("  ");
            // key dispatches the press straight to the URL field rather than through the keyboard
            // focus.
            key(tfURL, KeyEvent.VK_ENTER);
            return null;
        });
        waitFor(() -> !dlg.isShowing());
        String strHTML = html();
        assertTrue(strHTML.contains("<p> Hello <a href=\"http://x.org/\">http://x.org/</a>world </p>"), strHTML);
        // Esc cancels and inserts nothing
        clickLater(LINK);
        JDialog dlg2 = dialog("Add link ...");
        edt(() -> {
            find(dlg2, JTextField.class, 0).setText("http://y.org/");
            key(find(dlg2, JTextField.class, 0), KeyEvent.VK_ESCAPE);
            return null;
        });
        waitFor(() -> !dlg2.isShowing());
        // Esc closes the dialog and leaves the markup unchanged, even though a URL had been typed.
        assertEquals(strHTML, html());
    }

    static void key(JTextField tf, int nKey)
    {
        tf.dispatchEvent(new KeyEvent(tf, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, nKey, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void addBulletsInsertsAOneItemList() throws Exception
    {
        open("<p>Hello world</p>");
        caret("world");
        click(BULLETS);
        assertTrue(html().contains("<ul> <li> ... </li> </ul>"), html());
    }

    @Test
    public void addImageInsertsTheChosenPictureInsideTheParagraph() throws Exception
    {
        File f = redPNG(3, 2);
        open("<p>Hello world</p>");
        caret("world");
        clickLater(IMAGE);
        chooseFile(f);
        String strData = Base64.encodeBase64String(Files.readAllBytes(f.toPath()));
        // The image can arrive after the chooser closes, so the test polls for its data before
        // comparing.
        waitFor(() -> ed.getHTML().contains(strData));
        String strHTML = html();
        // The 3 by 2 image's size is expected as width and height attributes, with the img before
        // "world" inside the paragraph.
        assertTrue(strHTML.contains("<p> Hello <img width=\"3\" height=\"2\" src=\"data:image/png;base64," + strData + "\">world </p>"), strHTML);
        // A cancelled chooser inserts nothing
        clickLater(IMAGE);
        chooseFile(null);
        assertEquals(strHTML, html());
    }

    @Test
    public void misspelledWordsAreHighlightedAsTheTextChanges() throws Exception
    {
        open("<p>Hello wrold</p>");
        String strText = edt(() -> ep.getDocument().getText(0, ep.getDocument().getLength()));
        // open's setHTML queued a check with invokeLater, and this invokeAndWait is queued behind
        // it, so the highlights are already there.
        Highlighter.Highlight[] ah = edt(() -> ep.getHighlighter().getHighlights());
        assertEquals(1, ah.length);
        assertEquals("wrold", strText.substring(ah[0].getStartOffset(), ah[0].getEndOffset()));
        select("wrold");
        edt(() -> { ep.replaceSelection("world"); return null; });
        // Replacing the word queues a recheck, which drops the old highlight and finds nothing
        // unknown.
        assertEquals(0, (int) edt(() -> ep.getHighlighter().getHighlights().length));
        // The selection, drawn through the same Highlighter, stays when the text is checked again
        select("Hello");
        edt(() -> { ep.getCaret().setSelectionVisible(true); return null; });
        edt(() -> { ep.getDocument().insertString(ep.getDocument().getLength(), " wrold", null); return null; });
        // The two highlights are the visible selection over Hello and the newly appended "wrold".
        assertEquals(2, (int) edt(() -> ep.getHighlighter().getHighlights().length));
    }
}
