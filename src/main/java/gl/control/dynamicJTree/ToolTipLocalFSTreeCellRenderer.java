package gl.control.dynamicJTree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes as the default renderer does, with the node's path as tooltip.
 */
public class ToolTipLocalFSTreeCellRenderer extends DefaultTreeCellRenderer
{
  
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                boolean leaf, int row, boolean hasFocus)
  {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    setToolTipText(DynamicTree.getPathString((DefaultMutableTreeNode) value));
    return this;
  }
}
