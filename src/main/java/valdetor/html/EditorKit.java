/*
 * Extends Swing's HTML editor kit so that img elements whose source is an inline ";base64," string
 * are drawn from the decoded bytes, while every other element goes to the default view factory.
 * The factory creates one LIImage per img element. Each LIImage reads its src attribute when
 * built. It decodes the payload at most once and then serves the same bytes three ways: as the
 * image, as a URL that ImageView can open, and as the loading icon.
 */
package valdetor.html;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

import org.apache.commons.codec.binary.Base64;

import valdetor.util.Debug;

public class EditorKit extends HTMLEditorKit {

	/**
	 * The one factory instance is created with the kit, so every getViewFactory call returns the
	 * same object.
	 */
	LIFactory lif = new LIFactory();

	@Override
    public ViewFactory getViewFactory()
    {
        return lif; 
    }

    public class LIFactory extends HTMLFactory
    {
      @Override
      public View create(Element element) 
      {
         // The tag name is compared case-insensitively. Any element other than img gets the
         // standard HTMLFactory view.
         if ( element.getName().equalsIgnoreCase("img") )
            return new LIImage( element );  
         else 
           return super.create(element);
      }
    }

    public class LIImage extends ImageView
    {
      String strSRC = null;
      ImageIcon icon;
        
      public LIImage( Element element )
      {
        super( element );
        
        // Scans the attribute names for one whose text equals "src" in any case. If several match,
        // the last non-null value wins, and strSRC stays null when there is none.
        AttributeSet sas = element.getAttributes();
        Enumeration e = sas.getAttributeNames();
        while (e.hasMoreElements()){
          Object o = e.nextElement();
          if ( o.toString().compareToIgnoreCase("src") == 0 ){
            Object ov = sas.getAttribute(o);
            if ( ov != null )
              strSRC = ov.toString();
          }
        }
      }
      
      Image image = null;
      byte[] bytesDecoded = null;

      // The decoded payload of an inline source, or null for other sources; decoded once per view.
      byte[] getInlineBytes()
      {
    	// Requiring nPos > 0 means the marker cannot be at the very start. For
    	// "data:image/png;base64,AAAA" the marker is at 14, and the payload starts at 14+8 = 22,
    	// the marker's length being 8. Sources without the marker return null and are checked
    	// again on each call.
    	int nPos = strSRC == null ? -1 : strSRC.indexOf(";base64,");
    	if ( bytesDecoded == null && nPos > 0 ){
          String strT = strSRC.substring(nPos+8);
           bytesDecoded = Base64.decodeBase64(strT); 
        }
        return bytesDecoded;
      }
      
      // Decodes inline "data:...;base64," sources, otherwise falls back to the default loading
      @Override
      public Image getImage()
      {
        // The image built from inline bytes is kept, so later calls skip decoding and icon
        // creation.
        if ( image != null )
          return image;
        
    	byte[] bytes = getInlineBytes();
    	if ( bytes != null ){
           // The icon is kept as well, so getLoadingImageIcon can hand back the same decoded
           // image.
           icon = new ImageIcon( bytes );
           image = icon.getImage();
           return image;
         } else
           return super.getImage();
      }

      // ImageView sizes the image from its own loading, so inline sources are served to it through
      // a URL whose handler reads the decoded bytes; other sources keep the default URL.
      @Override
      public URL getImageURL()
      {
        final byte[] bytes = getInlineBytes();
        if ( bytes != null ){
          try {
            return new URL(null, strSRC, new URLStreamHandler() {
              @Override
              protected URLConnection openConnection(URL u)
              {
                return new URLConnection(u) {
                  @Override
                  public void connect() {}

                  @Override
                  public InputStream getInputStream()
                  {
                    return new ByteArrayInputStream(bytes);
                  }
                };
              }
            });
          } catch (Exception ex) {
            // If building the URL fails, the exception is logged and control falls through to the
            // default URL.
            Debug.getInstance().log(ex);
          }
        }
        return super.getImageURL();
      }

      @Override
      public Icon getLoadingImageIcon()
      {
        // Calling getImage first ensures that for inline sources icon is filled before it is
        // tested.
        getImage();
        if ( icon != null )
          return icon;
        else
          return super.getLoadingImageIcon();
      }
    }	
}
