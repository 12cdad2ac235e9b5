/*
 * Builds an HTML editor: a toolbar above a scrolling JEditorPane that uses a custom HTMLEditorKit.
 * Each toolbar button's listener calls a private handler, which calls a public action. Character
 * actions read the formatting of the character at the selection start through
 * getSelectedAttribute. They then build a SimpleAttributeSet holding only the change and merge it
 * over the selection through setSelectedAttribute; alignment goes through
 * setSelectedParagraphAttribute instead. Lists and images are built as markup strings and passed
 * to insertHTML at the caret, and document errors are logged through Debug rather than thrown.
 */
package valdetor.html.editor;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import valdetor.html.EditorKit;
import valdetor.io.RWFile;
import valdetor.swing.FileDialog;
import valdetor.swing.spell.HighlighterFactory;
import valdetor.util.Debug;

import org.apache.commons.codec.binary.Base64;

/**
 * Swing HTMLEditor
 * 
 * 
 */
public class HTMLEditorPanel_swing extends javax.swing.JPanel implements IHTMLEditor {

    /**
     * Set once in the constructor; insertHTML reaches it through getKit to parse and insert markup
     * into the pane's document.
     */
    HTMLEditorKit kit;

    /** Creates new form HTMLEditorPanel_swing */
    public HTMLEditorPanel_swing() {
        // Must run first: it creates ep, which the next lines dereference.
        initComponents();

        kit = new EditorKit();
        // Installing the kit gives the pane a new document created by that kit; the casts to
        // HTMLDocument and StyledDocument elsewhere in this class rely on that document type.
        ep.setEditorKit(kit);

        HighlighterFactory.getInstance().addChecker(ep);
    }

    public void setHTML(String html) {
        // Replaces the whole document by parsing the string through the installed kit, so any
        // earlier edits are discarded.
        ep.setText(html);
    }

    public String getHTML() {
        // Serializes the current document through the kit, so the returned markup may be laid out
        // differently from what setHTML was given.
        return ep.getText();
    }

    public void insertText(String text) {
        // The inserted text takes on the formatting of the character at the selection start. It
        // goes in at that offset, and any selected text stays in place instead of being replaced.
        AttributeSet aas = getSelectedAttribute();
        int nStart = ep.getSelectionStart();
        try {
            ep.getDocument().insertString(nStart, text, aas);
        } catch (Exception ex) {
            // A failed insert, such as one at an invalid offset, is only logged, and the document
            // is left unchanged.
            Debug.getInstance().log(ex);
        }
    }

    public void toggleBold() {
        AttributeSet aas = getSelectedAttribute();
        if (aas != null) {
            // The new state comes from the first selected character only. Only that one
            // attribute is set on the selection; each character keeps its other formatting.
            boolean b = StyleConstants.isBold(aas);
            SimpleAttributeSet sas = new SimpleAttributeSet();
            StyleConstants.setBold(sas, !b);
            setSelectedAttribute(sas);
        }
    }

    public void toggleItalic() {
        AttributeSet aas = getSelectedAttribute();
        // Same scheme as toggleBold: the first selected character decides the new state for the
        // whole selection.
        if (aas != null) {
            boolean b = StyleConstants.isItalic(aas);
            SimpleAttributeSet sas = new SimpleAttributeSet();
            StyleConstants.setItalic(sas, !b);
            setSelectedAttribute(sas);
        }
    }

    public void toggleUnderline() {
        AttributeSet aas = getSelectedAttribute();
        // Same scheme as toggleBold: the first selected character decides the new state for the
        // whole selection.
        if (aas != null) {
            boolean b = StyleConstants.isUnderline(aas);
            SimpleAttributeSet sas = new SimpleAttributeSet();
            StyleConstants.setUnderline(sas, !b);
            setSelectedAttribute(sas);
        }
    }

    public void bumpFontSize(int nAdder) {
        AttributeSet aas = getSelectedAttribute();
        if (aas != null) {
            // Size in points of the first selected character. StyleConstants.getFontSize falls
            // back to 12 when none is found, so an unstyled run of text steps from 12 to 13 or to
            // 11.
            int n = StyleConstants.getFontSize(aas);
            SimpleAttributeSet sas = new SimpleAttributeSet();
            n += nAdder;
            // Results of 1 or less are dropped, so sizes never step below 2: a size of 2 with
            // nAdder -1 gives 1, and nothing is set.
            if (n > 1) {
                // Set in points through the style sheet: StyleConstants.setFontSize would round it
                // up to the next of HTML's seven sizes, so a step down would never leave its size.
                ((HTMLDocument) ep.getDocument()).getStyleSheet().addCSSAttribute(sas, CSS.Attribute.FONT_SIZE, n + "pt");
                // With no selection, setSelectedAttribute does nothing, so the size only changes
                // over selected text.
                setSelectedAttribute(sas);
            }
        }
    }

    public void alignLeft() {
        // aas is only checked for null here; the new alignment does not depend on the current one.
        AttributeSet aas = getSelectedAttribute();
        if (aas != null) {
            // Only the alignment is set; setSelectedParagraphAttribute merges it into each
            // paragraph, which keeps its own name and other attributes.
            SimpleAttributeSet sas = new SimpleAttributeSet();
            StyleConstants.setAlignment(sas, StyleConstants.ALIGN_LEFT);
            setSelectedParagraphAttribute(sas);
        }
    }

    public void alignRight() {
        // Same as alignLeft, but with right alignment.
        AttributeSet aas = getSelectedAttribute();
        if (aas != null) {
            SimpleAttributeSet sas = new SimpleAttributeSet();
            StyleConstants.setAlignment(sas, StyleConstants.ALIGN_RIGHT);
            setSelectedParagraphAttribute(sas);
        }
    }

    public void alignCenter() {
        // Same as alignLeft, but with centred alignment.
        AttributeSet aas = getSelectedAttribute();
        if (aas != null) {
            SimpleAttributeSet sas = new SimpleAttributeSet();
            StyleConstants.setAlignment(sas, StyleConstants.ALIGN_CENTER);
            setSelectedParagraphAttribute(sas);
        }
    }

    public void alignJustified() {
        // Same as alignLeft, but with justified alignment.
        AttributeSet aas = getSelectedAttribute();
        if (aas != null) {
            SimpleAttributeSet sas = new SimpleAttributeSet();
            StyleConstants.setAlignment(sas, StyleConstants.ALIGN_JUSTIFIED);
            setSelectedParagraphAttribute(sas);
        }
    }

    /**
     * Accessor for subclasses and classes in this package; insertHTML goes through it rather than
     * the field.
     */
    protected JEditorPane getEditorPane() {
        return ep;
    }

    /**
     * Accessor for subclasses and classes in this package; insertHTML goes through it to reach the
     * kit.
     */
    protected HTMLEditorKit getKit() {
        return kit;
    }

    public void addLink() {
        // we are going to use AddLink Dialog - activator
        AddLink.activate(this);
    }

    public void addBullets() {
        // A one-item unordered list with placeholder text. Because UL is a block tag, insertHTML
        // passes no insert tag and the list opens its own block at the caret.
        String strHTML = "<UL><LI>...</LI></UL>";
        insertHTML(strHTML);
    }

    public void addImage() {
        // Shows a file chooser anchored on the pane and limited to three extensions; if nothing is
        // chosen, f is null and the method does nothing.
        File f = FileDialog.selectFileWithExtension(ep, "Select image", "Image File", new String[] { ".png", ".gif", ".jpg" });
        if (f != null) {
            try {
                // The whole file is read into memory. ImageIcon decodes the same bytes only so the
                // tag can carry the image's pixel width and height.
                byte[] bytes = RWFile.readBytes(f);
                ImageIcon ii = new ImageIcon(bytes);

                // The plain encodeBase64 call does not insert line breaks, so the data URI stays
                // on one line. The result is ASCII, so converting it to a String with the default
                // charset is lossless.
                bytes = Base64.encodeBase64(bytes);
                String strBytes = new String(bytes);

                // Upper-casing makes the match ignore case, so "logo.Gif" gives "gif". A name
                // matching none of the three falls back to "png": "photo.JPEG" becomes
                // "PHOTO.JPEG", which does not end with ".JPG".
                String strName = f.getName().toUpperCase();
                String strType;
                if (strName.endsWith(".JPG")) {
                    strType = "jpg";
                } else if (strName.endsWith(".GIF")) {
                    strType = "gif";
                } else if (strName.endsWith(".PNG")) {
                    strType = "png";
                } else {
                    strType = "png";
                }

                // embed the image inline as a base64 data URI
                String strHTML = "<IMG WIDTH=\"" + ii.getIconWidth() + "\" HEIGHT=\"" + ii.getIconHeight() + "\" "
                        + "SRC=\"data:image/" + strType + ";base64," + strBytes + "\">";

                // IMG is not a block tag, so insertHTML places the image inline at the caret.
                insertHTML(strHTML);

            } catch (Exception ex) {
                // A read, decode or insert failure is logged, and the document is left without the
                // image.
                Debug.getInstance().log(ex);
            }

        }

    }

    public void insertHTML(String strHTML) {
        try {
            // Insertion goes at the caret, which is the dot of any selection and not necessarily
            // its start. Selected content is not replaced.
            HTMLDocument doc = (HTMLDocument) getEditorPane().getDocument();
            int nPosition = getEditorPane().getCaretPosition();
            // Zero pop and push depth, starting at inline markup's own first tag, means the markup
            // goes in at the caret without closing or opening any surrounding element; a block
            // such as a list, with no insert tag, opens its own. This cast and call rely on the
            // kit having created an HTMLDocument.
            HTML.Tag tag = HTML.getTag(strHTML.replaceFirst("(?s)^\\s*<\\s*(\\w+).*", "$1").toLowerCase());
            // The regex reduces the markup to its first tag name, and (?s) lets it match markup
            // spanning several lines. "<IMG WIDTH=..." gives "img", which is not a block tag, so
            // IMG becomes the insert tag; "<UL><LI>" gives "ul", which is a block tag, so null is
            // passed. Markup not starting with a tag is left unchanged by replaceFirst, so "hello"
            // is looked up whole, HTML.getTag returns null, and null is passed.
            getKit().insertHTML(doc, nPosition, strHTML, 0, 0, tag == null || tag.isBlock() ? null : tag);

        } catch (Exception ex) {
            // Parse and location failures are logged and not rethrown, so callers cannot tell
            // whether anything was inserted.
            Debug.getInstance().log(ex);
        }

    }

    void setSelectedAttribute(SimpleAttributeSet sas) {
        // getSelectionStart is the lower end of the selection, so nEnd is never below nStart. They
        // are equal when only a caret is shown, and then nothing changes.
        int nStart = ep.getSelectionStart();
        int nEnd = ep.getSelectionEnd();
        if (nEnd > nStart) {
            StyledDocument doc = (StyledDocument) ep.getDocument();
            // replace=false merges sas into each character's own attributes.
            doc.setCharacterAttributes(nStart, nEnd - nStart, sas, false);
        }
    }

    void setSelectedParagraphAttribute(SimpleAttributeSet sas) {
        int nStart = ep.getSelectionStart();
        int nEnd = ep.getSelectionEnd();
        if (nEnd > nStart) {
            StyledDocument doc = (StyledDocument) ep.getDocument();
            // Every paragraph touched by the range gets the attribute, even if only part of it is
            // selected. With an empty selection nothing happens, so alignment needs at least one
            // selected character.
            doc.setParagraphAttributes(nStart, nEnd - nStart, sas, false);
        }
    }

    AttributeSet getSelectedAttribute() {
        int nStart = ep.getSelectionStart();
        StyledDocument doc = (StyledDocument) ep.getDocument();
        // Attributes of the character element containing the selection start. With a selection,
        // that is the first selected character; with only a caret, it is the character just after
        // the caret.
        return doc.getCharacterElement(nStart).getAttributes();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() { // <editor-fold defaultstate="collapsed" desc=" Generated Code ">                          
        // Lays out the pane in a scroll pane at the centre and the toolbar at the top. Each button
        // loads its icon as a classpath resource and forwards clicks to its private handler.
        jScrollPane1 = new javax.swing.JScrollPane();
        ep = new javax.swing.JEditorPane();
        jToolBar1 = new javax.swing.JToolBar();
        cmdBold = new javax.swing.JButton();
        cmdItalic = new javax.swing.JButton();
        cmdUnderline = new javax.swing.JButton();
        cmdAlignLeft = new javax.swing.JButton();
        cmdAlignCenter = new javax.swing.JButton();
        cmdAlignJustified = new javax.swing.JButton();
        cmdAlignRight = new javax.swing.JButton();
        cmdFontDecrease = new javax.swing.JButton();
        cmdFontIncrease = new javax.swing.JButton();
        cmdAddLink = new javax.swing.JButton();
        cmdAddList = new javax.swing.JButton();
        cmdInsertImage = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jScrollPane1.setViewportView(ep);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Rollover lets the look and feel draw a button's border only while the mouse is over it.
        jToolBar1.setRollover(true);

        cmdBold.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valdetor/swing/images/rv/text_bold_24.png"))); // NOI18N
        // A zero margin makes the button no larger than its icon plus border.
        cmdBold.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdBold.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdBoldActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdBold);

        cmdItalic.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valdetor/swing/images/rv/text_italic_24.png"))); // NOI18N
        cmdItalic.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdItalic.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdItalicActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdItalic);

        cmdUnderline.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valdetor/swing/images/rv/text_underline_24.png"))); // NOI18N
        cmdUnderline.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdUnderline.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdUnderlineActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdUnderline);

        cmdAlignLeft.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valdetor/swing/images/rv/text_align_left_24.png"))); // NOI18N
        cmdAlignLeft.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdAlignLeft.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAlignLeftActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdAlignLeft);

        cmdAlignCenter.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valdetor/swing/images/rv/text_align_center_24.png"))); // NOI18N
        cmdAlignCenter.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdAlignCenter.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAlignCenterActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdAlignCenter);

        cmdAlignJustified.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valdetor/swing/images/rv/text_align_justify_24.png"))); // NOI18N
        cmdAlignJustified.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdAlignJustified.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAlignJustifiedActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdAlignJustified);

        cmdAlignRight.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valdetor/swing/images/rv/text_align_right_24.png"))); // NOI18N
        cmdAlignRight.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdAlignRight.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAlignRightActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdAlignRight);

        cmdFontDecrease.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valdetor/swing/images/rv/text_font_size_decrease_24.png"))); // NOI18N
        // Not focusable, so clicking this button leaves keyboard focus, and with it the visible
        // caret and selection, in the editor pane.
        cmdFontDecrease.setFocusable(false);
        cmdFontDecrease.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cmdFontDecrease.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdFontDecrease.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cmdFontDecrease.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdFontDecreaseActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdFontDecrease);

        cmdFontIncrease.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valdetor/swing/images/rv/text_font_size_increase_24.png"))); // NOI18N
        cmdFontIncrease.setFocusable(false);
        cmdFontIncrease.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cmdFontIncrease.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdFontIncrease.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cmdFontIncrease.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdFontIncreaseActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdFontIncrease);

        // Unlike the other buttons, this icon comes from the project's Icon lookup instead of a
        // classpath resource path.
        cmdAddLink.setIcon(valdetor.swing.images.Icon.getIcon(24, "o5:text_insert_hyperlink"));
        cmdAddLink.setFocusable(false);
        cmdAddLink.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cmdAddLink.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdAddLink.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cmdAddLink.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAddLinkActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdAddLink);

        cmdAddList.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valdetor/swing/images/rv/text_bullets_24.png"))); // NOI18N
        cmdAddList.setFocusable(false);
        cmdAddList.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cmdAddList.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdAddList.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cmdAddList.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAddListActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdAddList);

        cmdInsertImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valdetor/swing/images/rv/text_insert_graphic_24.png"))); // NOI18N
        cmdInsertImage.setFocusable(false);
        cmdInsertImage.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cmdInsertImage.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cmdInsertImage.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cmdInsertImage.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdInsertImageActionPerformed(evt);
            }
        });
        jToolBar1.add(cmdInsertImage);

        // The toolbar sits above the scrolling editor.
        add(jToolBar1, java.awt.BorderLayout.NORTH);
    }

    // </editor-fold>                        

    private void cmdBoldActionPerformed(java.awt.event.ActionEvent evt) {
        // Each toolbar handler forwards to the matching public action, so code outside the panel
        // can trigger the same behaviour without a button.
        toggleBold();
    }

    private void cmdItalicActionPerformed(java.awt.event.ActionEvent evt) {
        toggleItalic();
    }

    private void cmdUnderlineActionPerformed(java.awt.event.ActionEvent evt) {
        toggleUnderline();
    }

    private void cmdAlignLeftActionPerformed(java.awt.event.ActionEvent evt) {
        alignLeft();
    }

    private void cmdAlignCenterActionPerformed(java.awt.event.ActionEvent evt) {
        alignCenter();
    }

    private void cmdAlignJustifiedActionPerformed(java.awt.event.ActionEvent evt) {
        alignJustified();
    }

    private void cmdAlignRightActionPerformed(java.awt.event.ActionEvent evt) {
        alignRight();
    }

    private void cmdFontDecreaseActionPerformed(java.awt.event.ActionEvent evt) {
        // Each click changes the selection's size by one point; see bumpFontSize for the lower
        // limit.
        bumpFontSize(-1);
    }

    private void cmdFontIncreaseActionPerformed(java.awt.event.ActionEvent evt) {
        bumpFontSize(1);
    }

    private void cmdAddLinkActionPerformed(java.awt.event.ActionEvent evt) {
        addLink();
    }

    private void cmdAddListActionPerformed(java.awt.event.ActionEvent evt) {
        addBullets();
    }

    private void cmdInsertImageActionPerformed(java.awt.event.ActionEvent evt) {
        addImage();
    }
    // Variables declaration

    private javax.swing.JButton cmdAddLink;

    private javax.swing.JButton cmdAddList;

    private javax.swing.JButton cmdAlignCenter;

    private javax.swing.JButton cmdAlignJustified;

    private javax.swing.JButton cmdAlignLeft;

    private javax.swing.JButton cmdAlignRight;

    private javax.swing.JButton cmdBold;

    private javax.swing.JButton cmdFontDecrease;

    private javax.swing.JButton cmdFontIncrease;

    private javax.swing.JButton cmdInsertImage;

    private javax.swing.JButton cmdItalic;

    private javax.swing.JButton cmdUnderline;

    /**
     * The single editing component: every action reads or changes this pane's document, selection
     * or caret.
     */
    private javax.swing.JEditorPane ep;

    private javax.swing.JScrollPane jScrollPane1;

    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration
}
