/*
 * Wraps one of two HTML editor implementations in a panel and forwards setHTML, getHTML and
 * insertText to it. The choice is made once, in the constructor: the JavaFX editor is used unless
 * the static opt-out flag is set or JavaFX is unavailable. The flag therefore has to be set before
 * a panel is created, and it has no effect on panels that already exist.
 */
package valdetor.html.editor;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

import valdetor.swing.JavaFX;

public class HTMLEditorPanel extends JPanel implements IHTMLEditor
{
    IHTMLEditor ed;
    /**
     * The flag is shared by every panel and is read only in the constructor.
     */
    static boolean bNoFX = false;
    
    public static void setNoJavaFX(boolean b)      
    {
        bNoFX = b;
    }
    
    public static boolean getNoJavaFX()
    {
        return bNoFX;
    }
    
    // Uses the JavaFX editor when available and allowed, otherwise the Swing one
    public HTMLEditorPanel()
    {
        // Setting BorderLayout first is what lets the chosen editor be added with the CENTER
        // constraint.
        initComponents();
        if ( !bNoFX && JavaFX.hasJavaFX() ) {
            HTMLEditorPanel_fx fxEditor = new HTMLEditorPanel_fx();
            add(fxEditor,BorderLayout.CENTER);
            ed = fxEditor;
        } else {
            HTMLEditorPanel_swing swingEditor = new HTMLEditorPanel_swing();
            add(swingEditor,BorderLayout.CENTER);
            ed = swingEditor;
        }
    }

    @Override
    public void setHTML(String str)
    {
        ed.setHTML(str);
    }

    @Override
    public String getHTML()
    {
        return ed.getHTML();
    }
    
    @Override
    public void insertText(String str)
    {
        ed.insertText(str);
    }
    
    /**
     * Opens a 640 by 480 frame holding a single editor panel.
     */
    public static void main(String[] args) 
    {
        JFrame frm = new JFrame();
        frm.getContentPane().add(new HTMLEditorPanel(), BorderLayout.CENTER);
        frm.setSize(640,480);
        frm.setVisible(true);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }
}
