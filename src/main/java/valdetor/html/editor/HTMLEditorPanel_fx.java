package valdetor.html.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.StackPane;
import javafx.scene.web.HTMLEditor;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import valdetor.io.RWFile;
import valdetor.swing.FileDialog;
import valdetor.util.Debug;

import org.apache.commons.codec.binary.Base64;

public class HTMLEditorPanel_fx extends JPanel  implements IHTMLEditor
{
  JFXPanel fxPanel;
  
  public Component getComponent()
  {
      return this;
  }
  
  // Holds HTML set before the FX editor exists
  String strTemp = null;
        
  @Override
  public synchronized void setHTML(final String str)
  {
      // Until initFX has run on the FX thread, view is null. The text is kept in strTemp and
      // applied once the editor exists, and later calls update it on the FX thread. The lock
      // keeps text stored here from slipping past initFX's check of strTemp.
      if ( view==null ) 
          strTemp = str;
      else
      Platform.runLater(new Runnable(){
              public void run() { view.setHtmlText(str);  } } );
  }

  @Override
  public String getHTML()
  {
      // Until the editor exists, the markup waiting in strTemp is the content
      if ( view==null )
          return strTemp;
      return  view.getHtmlText();
  }
  
  @Override
  public void insertText(final String str)
  {
      // Puts the string on the system clipboard as both plain text and HTML, then pastes it into
      // the editor at its caret with the editor's own paste button.
      Platform.runLater(new Runnable(){
              public void run() 
              { 
                  Clipboard clip = Clipboard.getSystemClipboard();
                  ClipboardContent cont = new ClipboardContent();
                  cont.putString(str);
                  cont.putHtml(str);
                  clip.setContent(cont);
                  ((Button) view.lookup(".html-editor-paste")).fire();
              } } );
      
  }

  public HTMLEditorPanel_fx() 
  {
      initComponents();
        // Keeps the JavaFX runtime running when its last window closes, so embedded panels can
        // still be used afterwards.
        Platform.setImplicitExit(false);
        // Creating a JFXPanel starts the JavaFX runtime, which must happen before
        // Platform.runLater is called.
        fxPanel = new JFXPanel();
        
        setLayout(new BorderLayout());
        add(fxPanel, BorderLayout.CENTER);

        Platform.runLater(new Runnable() {
            @Override
            public void run() 
            {
                // Guards against building the editor a second time.
                if ( view == null )
                    initFX();
            }
       });
  }
  
HTMLEditor view;

public void addLink()
{
    AddLink.activate(this);
}

public void addImage()
{
  File f = FileDialog.selectFileWithExtension(this, "Select image", "Image File",  new String[]{".png",".gif",".jpg"});
  if ( f != null ) {
      try {
          byte[] bytes = RWFile.readBytes(f);
          // Built from the raw bytes, before Base64 encoding, so the width and height come from
          // the image itself.
          ImageIcon ii = new ImageIcon( bytes );
          bytes = Base64.encodeBase64(bytes);
          String strBytes = new String(bytes);
          String strType;
          String strName=f.getName().toUpperCase();
          // The extension is compared in upper case. Any other extension is labelled png.
          if ( strName.endsWith(".JPG"))
              strType = "jpg";
          else if ( strName.endsWith(".GIF"))
              strType = "gif";
          else if ( strName.endsWith(".PNG"))
              strType = "png";
          else
              strType = "png";
          String tag = "<IMG WIDTH=\"" + ii.getIconWidth() + "\" HEIGHT=\"" + ii.getIconHeight() + "\" SRC=\"data:image/" + strType + ";base64," + strBytes + "\">";
          insertText(tag);
      } catch(Exception ex) { 
          Debug.getInstance().log(ex);
      }
  }
}   
    
public void initFX() 
{     
    view = new HTMLEditor();
    StackPane root = new StackPane();
    root.getChildren().add(view);
    
    Scene scene = new Scene(root,300,250);
    fxPanel.setScene(scene);
    synchronized (this) {
    if ( strTemp != null ){
        view.setHtmlText(strTemp);
        strTemp=null;
    }
    }
    
    // Re-posts typed newlines as carriage returns
    fxPanel.addKeyListener(new KeyListener(){
        @Override
        public void keyTyped(KeyEvent e) 
        {  
            // Only typed '\n' characters are changed. The reposted event carries '\r', so it
            // passes through unchanged and does not loop.
            if (e.getKeyChar() == '\n') {
                e.setKeyChar('\r');
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
            }
        }
        @Override
        public void keyPressed(KeyEvent e) {
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }
    
    });
  }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

}
