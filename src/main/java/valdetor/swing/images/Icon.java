/*
 * Loads a PNG icon from the classpath by a "set:name" key and a pixel size; the split keeps any
 * further colons in the name, and a key without a colon throws.
 */
package valdetor.swing.images;

import javax.swing.ImageIcon;

public class Icon {

    /**
     * Loads "set:name" in the given size from /valdetor/swing/images/set/name_size.png, as
     * getIcon(24, "o5:text_insert_hyperlink") loads o5/text_insert_hyperlink_24.png.
     */
    public static javax.swing.Icon getIcon(int nSize, String strName)
    {
        String[] astr = strName.split(":", 2);
        return new ImageIcon(Icon.class.getResource("/valdetor/swing/images/" + astr[0] + "/" + astr[1] + "_" + nSize + ".png"));
    }
}
