/*
 * Turns a drop of one or more files into one ActionEvent per file, sent to this field's own
 * ActionListeners: the transfer handler reads the dropped file list and passes each path to
 * fireDropped, which packs it with this field into the event source.
 */
package gl.control.drop;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.TransferHandler;

/** A text field that takes dropped files. For each dropped file its ActionListeners get an
 * ActionEvent whose source is a Hashtable holding "source" (this field) and "path" (the file).
 */
public class DropJTextField extends JTextField {

  public DropJTextField(String text) {
    super(text);
    setTransferHandler(new TransferHandler() {
      // Only file lists are accepted, so dropped text is refused.
      public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
      }

      public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
          return false;
        }
        try {
          List files = (List) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
          // Files fire in list order; if one fails, the rest are skipped though earlier listeners
          // already ran, and the drop returns false.
          for (int i = 0; i < files.size(); i++) {
            fireDropped(((File) files.get(i)).getPath());
          }
          return true;
        } catch (Exception e) {
          System.err.println("drop error:" + e.toString());
          return false;
        }
      }
    });
  }

  private void fireDropped(String path) {
    Hashtable hash = new Hashtable();
    hash.put("source", this);
    hash.put("path", path);
    // Listeners must cast getSource() to Hashtable; the command is "drop".
    ActionEvent event = new ActionEvent(hash, ActionEvent.ACTION_PERFORMED, "drop");
    ActionListener[] listeners = getActionListeners();
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].actionPerformed(event);
    }
  }
}
