/*
 * Highlights words that are missing from a system word list in Swing text components. addChecker
 * loads the list once into a set shared by every checker, then attaches a Checker that listens to
 * the component's document and to document swaps. An edit only queues a rescan. The rescan runs
 * later on the Swing event queue, drops the highlights this checker made last time and marks every
 * unknown word in the whole text again.
 */
package valdetor.swing.spell;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import valdetor.util.Debug;

/**
 * Spell checking for text components: words missing from the word list are highlighted, and the
 * highlights follow the text as it changes.
 */
public class HighlighterFactory {

    static HighlighterFactory instance = new HighlighterFactory();

    public static HighlighterFactory getInstance()
    {
        return instance;
    }

    /**
     * Read as one word per line; each whole line, with its case kept, becomes a member of the set.
     */
    static final String WORDS = "/usr/share/dict/words";
    // Letters, with apostrophes inside a word as in "isn't"
    static final Pattern WORD = Pattern.compile("\\p{L}+('\\p{L}+)*");

    Highlighter.HighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 170, 170));
    // Read on the first addChecker; null while unread or unreadable
    Set<String> setWords = null;

    /**
     * Checks tc now and after each change of its text. A word list that cannot be read is logged
     * and leaves tc unchecked.
     */
    public void addChecker(JTextComponent tc)
    {
        // A failed read leaves setWords null, so every later addChecker tries the file again.
        if ( setWords == null ) {
            try {
                setWords = new HashSet<String>(Files.readAllLines(new File(WORDS).toPath(), StandardCharsets.UTF_8));
            } catch (Exception ex) {
                Debug.getInstance().log(ex);
                return;
            }
        }
        new Checker(tc);
    }

    // A word passes as written or in lower case, so a capital opening a sentence passes
    boolean known(String strWord)
    {
        return setWords.contains(strWord) || setWords.contains(strWord.toLowerCase());
    }

    class Checker implements DocumentListener, Runnable {
        JTextComponent tc;
        // Only these highlights are removed: the selection is drawn through the same Highlighter
        List<Object> tags = new ArrayList<Object>();
        /**
         * True from queue until run starts, so a burst of edits schedules only one rescan.
         */
        boolean bQueued = false;

        Checker(JTextComponent tc)
        {
            this.tc = tc;
            tc.getDocument().addDocumentListener(this);
            // A new document, as from setPage or setEditorKit, is checked too
            tc.addPropertyChangeListener("document", e -> {
                // The listener moves from the old document to the new one, so edits to a replaced
                // document stop triggering rescans.
                if ( e.getOldValue() != null )
                    ((Document) e.getOldValue()).removeDocumentListener(this);
                ((Document) e.getNewValue()).addDocumentListener(this);
                queue();
            });
            queue();
        }

        // The whole text is checked once the change is done, and several changes are checked once
        void queue()
        {
            if ( !bQueued ) {
                bQueued = true;
                SwingUtilities.invokeLater(this);
            }
        }

        @Override
        public void run()
        {
            // Cleared first, so an edit made during the scan queues a fresh one.
            bQueued = false;
            Highlighter hl = tc.getHighlighter();
            // Old highlights are removed first because a word may now be spelled right; only this
            // checker's tags are touched.
            for ( Object tag : tags )
                hl.removeHighlight(tag);
            tags.clear();
            try {
                Document doc = tc.getDocument();
                Matcher m = WORD.matcher(doc.getText(0, doc.getLength()));
                // With a list holding hello and world, "Hello wrold" gets one highlight from
                // offset 6 to 11, since Hello passes in lower case.
                while ( m.find() )
                    if ( !known(m.group()) )
                        tags.add(hl.addHighlight(m.start(), m.end(), painter));
            } catch (Exception ex) {
                // A failure part way keeps the highlights already added and leaves the rest of the
                // text unmarked until the next edit.
                Debug.getInstance().log(ex);
            }
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
            queue();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            queue();
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
        }
    }
}
