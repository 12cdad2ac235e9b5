/*
 * Wires a dialog's keyboard so that Enter and Esc act through its own buttons; call it once the
 * buttons exist.
 */
package valdetor.swing;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class Dialog {

    // Enter presses ok and Esc presses cancel, wherever the focus is in the dialog
    public static void setDefaultAndESCButtons(JDialog dlg, JButton ok, final JButton cancel)
    {
        dlg.getRootPane().setDefaultButton(ok);
        dlg.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        // Esc clicks the cancel button instead of closing the dialog itself, so the button's
        // listeners run exactly as they would on a mouse click.
        dlg.getRootPane().getActionMap().put("cancel", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancel.doClick();
            }
        });
    }
}
