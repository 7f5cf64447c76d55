package gl.control.dynamicJTree;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Loads a node's children from its factory the first time the node is expanded. A node that has
 * children already keeps them: DynamicTreePanel clears them first to reload them.
 */
public class DynamicTreeExpansionListener implements TreeExpansionListener
{
  private DynamicTree tree;
  private TreeNodeFactory factory;
  
  public DynamicTreeExpansionListener(DynamicTree tree)
  {
    this.tree = tree;
  }
  
  public void setFactory(TreeNodeFactory factory)
  {
    this.factory = factory;
  }
  
  public void treeExpanded(TreeExpansionEvent event)
  {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
    if (node.getChildCount() > 0)
      return;
    try
    {
      DefaultMutableTreeNode[] children = factory.getChildNodes(node);
      for (int i = 0; i < children.length; i++)
        node.add(children[i]);
      System.out.println("treeExpanded: " + children.length + " children loaded in " + node);
    }
    catch (Exception e)
    {
      System.out.println("treeExpanded: can not load the children of " + node + ":" + e.getMessage());
    }
    ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
  }
  
  public void treeCollapsed(TreeExpansionEvent event)
  {
    System.out.println("treeCollapsed: " + event.getPath().getLastPathComponent());
  }
}
