package gl.control.dynamicJTree;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The JTree driven by DynamicTreePanel. Its model asks the nodes whether they allow children, so
 * a folder whose children are not loaded yet still shows as a folder that can be expanded.
 */
public class DynamicTree extends JTree
{
  
  public DynamicTree()
  {
    super(new DefaultTreeModel(null, true));
  }
  
  public void setRoot(DefaultMutableTreeNode root)
  {
    setModel(new DefaultTreeModel(root, true));
  }
  
  /** The last node of the selection, null when nothing is selected */
  public DefaultMutableTreeNode getSelectedNode()
  {
    TreePath path = getSelectionPath();
    if (path == null)
      return null;
    return (DefaultMutableTreeNode) path.getLastPathComponent();
  }
  
  /**
   * The loaded node whose texts joined with "/" give path, as DynamicTreePanel.getSelectedPath
   * names it.
   */
  public DefaultMutableTreeNode getNodeFromPathString(String path) throws Exception
  {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
    if (root != null)
    {
      Enumeration nodes = root.breadthFirstEnumeration();
      while (nodes.hasMoreElements())
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
        if (getPathString(node).equals(path))
          return node;
      }
    }
    throw new Exception("no node at path:" + path);
  }
  
  /** Expands every row shown now by one level */
  public void expandAll()
  {
    TreePath[] paths = new TreePath[getRowCount()];
    for (int i = 0; i < paths.length; i++)
      paths[i] = getPathForRow(i);
    for (int i = 0; i < paths.length; i++)
      expandPath(paths[i]);
  }
  
  /** Collapses every row, the last first so the row numbers still to do stay the same */
  public void collapseAll()
  {
    for (int i = getRowCount() - 1; i >= 0; i--)
      collapseRow(i);
  }
  
  /** The texts of the nodes from the root to node, joined with "/" where none ends one already */
  static String getPathString(DefaultMutableTreeNode node)
  {
    Object[] names = node.getUserObjectPath();
    String result = "";
    for (int i = 0; i < names.length; i++)
    {
      if (result.length() > 0 && !result.endsWith("/"))
        result += "/";
      result += names[i];
    }
    return result;
  }
}
