/*
 * Renders HTML in a read-only Swing editor pane inside a scroll pane, using a custom editor kit.
 * setHTML replaces the pane's text. An inner listener follows activated links by reading the
 * target page and passing it back through setHTML, so the new page replaces the shown content in
 * place.
 */
package valdetor.html.viewer;

import java.awt.Component;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import valdetor.html.EditorKit;
import valdetor.util.Debug;

public class HTMLViewerPanel_swing extends javax.swing.JPanel implements IHTMLViewer {

    public Component getComponent() {
	    return this;
    }

    public void setHTML(String html) {
        ta.setText(html);
    }
	
    public HTMLViewerPanel_swing() {
        // ta is created in initComponents, so that call must come before the kit and listener are
        // attached.
        initComponents();
        try {
            HTMLEditorKit kit=new EditorKit();
            // Installing the kit before any setHTML call makes later text be parsed by this kit.
            ta.setEditorKit(kit);

            ta.addHyperlinkListener(new OASISLink());

            ta.setCaretPosition(0);
        }
        catch(Exception e) {
            Debug.getInstance().log(e);
        }

    }



    // Loads the content of an activated link into this viewer
    public class OASISLink implements HyperlinkListener {
        
        public OASISLink() {
        }
        public void hyperlinkUpdate(HyperlinkEvent e) {
            // Entered and exited events are ignored, so only activating a link loads a page.
            if(e.getEventType()==HyperlinkEvent.EventType.ACTIVATED) {
                try (Reader input=new InputStreamReader(e.getURL().openStream(), StandardCharsets.UTF_8)) {
                    StringBuilder sb=new StringBuilder();
                    // The page is read as UTF-8, one char at a time.
                    int b=input.read();
                    while(b>=0) {
                        char ch=(char) b;
                        sb.append(ch);
                        b=input.read();
                    }
                    setHTML(sb.toString());
                }
                catch(Exception ex) {
                    // If opening or reading the link fails, the error is logged and the current
                    // page stays shown.
                    Debug.getInstance().log(ex);
                }
            }
        }
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JEditorPane ta;

    private void initComponents()//GEN-BEGIN:initComponents
    {

        jScrollPane1=new javax.swing.JScrollPane();
	ta=new javax.swing.JEditorPane();

        setLayout(new java.awt.BorderLayout());

        // The pane is read-only because HTML editor panes deliver link activations only when they
        // are not editable.
        ta.setEditable(false);
        jScrollPane1.setViewportView(ta);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);
    }//GEN-END:initComponents

}
