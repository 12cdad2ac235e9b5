/*
 * Shows a modal dialog that asks for a URL and a link text, builds an anchor tag from them and
 * inserts it into the editor that opened it. The activate method builds the dialog, wires the Ok
 * and Escape buttons, stores the target editor and then shows it. Ok inserts the link and closes
 * the dialog. Cancel, or closing the window, only disposes the dialog and inserts nothing.
 */
package valdetor.html.editor;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;

import valdetor.swing.Dialog;
import valdetor.swing.Locate;
import valdetor.swing.Position;
import valdetor.util.NString;

public class AddLink extends JDialog {

    // The HTMLEditorPanel_swing or HTMLEditorPanel_fx that the link goes into
    JComponent ed;
    
    public static void activate(JComponent ed)
    {
        // The window that Locate.locateWindow finds for ed becomes the dialog's owner.
        AddLink dlg = new AddLink(Locate.locateWindow(ed));
        dlg.pack();
        // Packing comes before the button wiring and centering, so the dialog has its final size
        // when it is positioned.
        Dialog.setDefaultAndESCButtons(dlg, dlg.cmdOk, dlg.cmdCancel);
        // The dialog is modal, so setVisible blocks until it is disposed and addLink runs during
        // that call. ed must therefore be set before the dialog is shown.
        dlg.ed = ed;
        Position.centerWindowOnWindow(dlg, ed);
        dlg.setVisible(true);
    }
    
    public AddLink(Window parent) 
    {
        super(parent);
        initComponents();
    }
    
    void addLink()
    {
        String strURL = tfURL.getText();
        String strText = tfText.getText();
        // When the text is blank, the URL doubles as the visible text. With URL "page.html" and no
        // text, the result is <a href="page.html">page.html</a>.
        if ( NString.blank(strText ))
            strText = strURL;
        
        String strHTML = "<a href=\"" + strURL + "\">" + strText + "</a>";
        // The JavaFX editor takes the markup through insertText. Any other ed is cast to the Swing
        // editor, so ed must be one of these two types.
        if ( ed instanceof HTMLEditorPanel_fx )
            ((HTMLEditorPanel_fx) ed).insertText(strHTML);
        else
            ((HTMLEditorPanel_swing) ed).insertHTML(strHTML);
    }

    /**
     * Lays out the Ok and Cancel buttons along the bottom. Above them, two right-aligned label and
     * field rows are stacked vertically in the center.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        cmdOk = new javax.swing.JButton();
        cmdCancel = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        tfURL = new javax.swing.JTextField();
        jPanel5 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        tfText = new javax.swing.JTextField();

        // Closing the window disposes the dialog without calling addLink.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Add link ...");
        // Modality is what makes activate wait until the user has finished.
        setModal(true);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        cmdOk.setText("Ok");
        cmdOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOkActionPerformed(evt);
            }
        });
        jPanel1.add(cmdOk);

        cmdCancel.setText("Cancel");
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });
        jPanel1.add(cmdCancel);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jPanel3.setLayout(new javax.swing.BoxLayout(jPanel3, javax.swing.BoxLayout.Y_AXIS));

        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        jLabel1.setText("URL:  ");
        jPanel4.add(jLabel1);

        tfURL.setColumns(25);
        jPanel4.add(tfURL);

        jPanel3.add(jPanel4);

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        jLabel2.setText("Text:  ");
        jPanel5.add(jLabel2);

        tfText.setColumns(25);
        jPanel5.add(tfText);

        jPanel3.add(jPanel5);

        jPanel2.add(jPanel3);

        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        pack();
    }
    
    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * The link is inserted before dispose, while the text fields still hold the user's input.
     */
    private void cmdOkActionPerformed(java.awt.event.ActionEvent evt) {
        addLink();
        dispose();
    }

    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOk;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JTextField tfText;
    private javax.swing.JTextField tfURL;
}
