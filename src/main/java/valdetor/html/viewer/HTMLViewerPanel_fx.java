package valdetor.html.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class HTMLViewerPanel_fx extends javax.swing.JPanel implements IHTMLViewer {
    JFXPanel fxPanel;
    WebView view;
    WebEngine webEngine;
	String strHTML;

    public Component getComponent() {
	    return this;
    }

    public synchronized void setHTML(String html) {
        // The engine exists only after initFX has run on the JavaFX thread. Until then the latest
        // html is kept in strHTML, and each later call overwrites it. Once it exists, html is
        // loaded on the JavaFX thread, the only one the engine takes calls from. The lock keeps
        // html stored here from slipping past the JavaFX thread's check of strHTML.
        if (webEngine!=null) {
        	Platform.runLater(() -> webEngine.loadContent(html));
	        strHTML=null;
        }
        else {
        	strHTML=html;
        }
    }
	public void commitChanges() throws java.lang.Exception {

	}

    public HTMLViewerPanel_fx() {
        initComponents();

        // Keep the JavaFX runtime alive when its last window is closed
        Platform.setImplicitExit(false);

		fxPanel = new JFXPanel();
		setLayout(new java.awt.BorderLayout());
        add(fxPanel, BorderLayout.CENTER);

        // The WebView must be created on the JavaFX application thread. The view==null check keeps
        // initFX from running twice.
        Platform.runLater(new Runnable() {
            public void run() {
		        if (view==null) {
			        initFX();
			        // Loads html that arrived before the engine existed, then clears it so it is
			        // not loaded again.
			        synchronized (HTMLViewerPanel_fx.this) {
			        if (strHTML!=null) {
        				webEngine.loadContent(strHTML);
                        strHTML=null;
			        }
			        }
		        }

            }
        });
    }


    public void initFX() {
       view=new WebView();
       webEngine=view.getEngine();
	
       StackPane root=new StackPane();
	   root.getChildren().add(view);
       Scene scene=new Scene(root, 300, 250);
	
       fxPanel.setScene(scene);

        // Re-post typed line feeds as carriage returns so Enter reaches the web view
        fxPanel.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                if (e.getKeyChar() == '\n') {
                    e.setKeyChar('\r');
                    // The re-posted event now carries '\r', so it no longer matches '\n' and is
                    // not re-posted again.
                    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
                }
            }
            public void keyPressed(KeyEvent e) {}
            public void keyReleased(KeyEvent e) {}
        });

    }

        private void initComponents()//GEN-BEGIN:initComponents
        {

                setLayout(new java.awt.BorderLayout());

        }//GEN-END:initComponents


}
