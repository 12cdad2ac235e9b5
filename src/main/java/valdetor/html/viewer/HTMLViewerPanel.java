/*
 * Shows HTML in one panel that picks its renderer when it is constructed: a JavaFX web view when
 * JavaFX is available, otherwise a Swing editor pane. Both renderers implement IHTMLViewer, so
 * setHTML forwards to whichever one was chosen. The main method opens a demo window that loads a
 * local page.
 */
package valdetor.html.viewer;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFrame;

import valdetor.io.RWFile;
import valdetor.swing.JavaFX;
import valdetor.util.Debug;

public class HTMLViewerPanel extends javax.swing.JPanel implements IHTMLViewer {
    IHTMLViewer viewer;
    /** Creates new form HTMLViewerPanel */
    public HTMLViewerPanel() {
        initComponents();
        // The renderer is chosen once here and is never switched afterwards.
        if (JavaFX.hasJavaFX()) {
	        HTMLViewerPanel_fx fxViewer=new HTMLViewerPanel_fx();
	        add(fxViewer, BorderLayout.CENTER);
	        viewer=fxViewer;
        }
        else {
	        HTMLViewerPanel_swing swingViewer=new HTMLViewerPanel_swing();
	        add(swingViewer, BorderLayout.CENTER);
	        viewer=swingViewer;
        }
    }

    /**
     * viewer is assigned in every constructor branch, so it is never null here.
     */
    public void setHTML(String html) {
        viewer.setHTML(html);
    }

    public static void main(String[] args) {
        try {
            JFrame frame=new JFrame();
            final HTMLViewerPanel panel=new HTMLViewerPanel();
            frame.getContentPane().add(panel, BorderLayout.CENTER);

            String html=RWFile.readString(new File("Support.html"));
            panel.setHTML(html);

            frame.setSize(640, 480);
            frame.setVisible(true);
        }
        catch(Exception ex) {
            Debug.getInstance().log(ex);
        }
    }

        private void initComponents()//GEN-BEGIN:initComponents
        {

                // BorderLayout must be set before the constructor adds the renderer at CENTER.
                setLayout(new java.awt.BorderLayout());

        }//GEN-END:initComponents


}
