package gl.control.dynamicJTree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The source of a DynamicTree: its root node and, when a node is expanded, the node's children.
 * A node that allows children is a folder, one that does not is a file.
 */
public interface TreeNodeFactory
{
  public DefaultMutableTreeNode getRootNode();
  
  public DefaultMutableTreeNode[] getChildNodes(DefaultMutableTreeNode node) throws Exception;
}
