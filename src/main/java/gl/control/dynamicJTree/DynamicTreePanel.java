/*
 * Wraps a DynamicTree in a scroll pane, with a right-click popup menu for expanding, collapsing
 * and reloading. The tree's nodes come from a TreeNodeFactory set through setTreeSource, which
 * installs a DynamicTreeExpansionListener. expandNode, collapseNode and the reload methods call
 * that listener directly, so setTreeSource must run before any of them, or expansionListener is
 * still null. Mouse clicks on the tree are turned into NODE_CLICKED and NODE_DOUBLE_CLICKED
 * ActionEvents for listeners added with addActionListener. Popup commands that are not built in
 * are forwarded to those same listeners.
 */
package gl.control.dynamicJTree;

import gl.utilities.Util;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.BasicConfigurator;

/**
 * A popup Dynamic JTree
 * 
 */
public class DynamicTreePanel extends JPanel implements ActionListener
{
  // Popup menu events
  public final String EXPAND_ONE_LEVEL = "Expand-all one level";
  /**
   * These labels are also the commands actionPerformed compares against, since a JMenuItem's
   * action command defaults to its text.
   */
  public final String COLLAPSE_ALL = "Collapse-all";
  public final String RELOAD_SELECTED = "Reload selected";
  public final static String NODE_CLICKED = "NODE_CLICKED";
  public final static String NODE_DOUBLE_CLICKED = "NODE_DOUBLE_CLICKED";
  // GUI
  private JPopupMenu popup;
  private DynamicTree dynamicTree;
  private DynamicTreeExpansionListener expansionListener;  
  private ActionListener actionListener;
  /**
   * Holds only the items added by addJMenuItem, so removeJMenuItem can take them out and leave the
   * three built-in entries in place.
   */
  private Vector addedJMenuItem;
  
  
  /** Creates new form DynamicTreePanel */
  public DynamicTreePanel()
  {
    initComponents();
  }
  

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() 
  {
    dynamicTree = new DynamicTree();
    dynamicTree .setShowsRootHandles(true);    
    // JTree tooltips appear only for a component registered with the shared ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(dynamicTree);
    ToolTipLocalFSTreeCellRenderer renderer = new ToolTipLocalFSTreeCellRenderer();
    dynamicTree.setCellRenderer(renderer);
    
    // Listener A selected node
    dynamicTree.addTreeSelectionListener(new TreeSelectionListener()
    {
      
      public void valueChanged(TreeSelectionEvent evt)
      {
        jTreeValueChanged(evt);
      }
      
    });
    
    setLayout(new BorderLayout());
    JScrollPane scrollpane = new JScrollPane(dynamicTree);
    scrollpane.getViewport().setPreferredSize(new Dimension(400, 300));
    scrollpane.getViewport().setMinimumSize(new Dimension(400, 60));
    add(scrollpane, BorderLayout.CENTER);
    doLayout();
    addedJMenuItem = new Vector();
    popup = new JPopupMenu();
    JMenuItem menuItem = new JMenuItem(EXPAND_ONE_LEVEL);
    menuItem.addActionListener(this);
    popup.add(menuItem);
    popup.addSeparator();
    menuItem = new JMenuItem(COLLAPSE_ALL);
    menuItem.addActionListener(this);
    popup.add(menuItem);
    popup.addSeparator();
    menuItem = new JMenuItem(RELOAD_SELECTED);
    menuItem.addActionListener(this);
    popup.add(menuItem);
    popup.addSeparator();
    
    MouseAdapter jtreeMouseListener = new MouseAdapter()
    {
      public void mouseClicked(MouseEvent event)
      {
        // This checks the tree's enabled flag, which enableJTree sets. doRightClick and
        // doSingleClick also check the panel's own enabled flag.
        if (!dynamicTree.isEnabled())
        {
          System.out.println("DynamicTreePanel not enabled");
          return;
        }
        // Single click
        if (event.getClickCount()==1)
        {
          // Right clic
          if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
          {
            // getPathBounds gives null when the click is not on a node; the popup then opens at
            // the cursor instead.
            TreePath path = dynamicTree.getPathForLocation(event.getX(), event.getY());
            Rectangle rec = dynamicTree.getPathBounds(path);
            if (rec != null)
            {
              // Select the clicked node
              dynamicTree.setSelectionPath(path);
              // The popup is centred on the node's bounds; for bounds (10,20,80,16) it opens at
              // (50,28).
              doRightClick(rec);
            }
            else
              doRightClick(new Rectangle(event.getX(), event.getY(), 1, 1));
          }
          else
            // Left clic = select node
            if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
            {
              doSingleClick(new Rectangle(event.getX(), event.getY(), 1, 1));              
            }
        }
        else if (event.getClickCount()==2)
        {
          // Swing delivers a click-count-1 event before the count-2 one, so a left double click
          // fires NODE_CLICKED and then NODE_DOUBLE_CLICKED.
          if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
            doDoubleClick(new Rectangle(event.getX(), event.getY(), 1, 1));
        }
      }
    };
    dynamicTree .addMouseListener(jtreeMouseListener);
  } // JTree
  
  
  public void enableJTree(boolean enable)
  {
    dynamicTree .setEnabled(enable);
  }
  
  public boolean isEnableJTree()
  {
    return dynamicTree .isEnabled();
  }
  
  
  private void doRightClick(Rectangle rec)  
  {
    if (!this.isEnabled())
      return;
    System.out.println("doRightClick: rec=" + rec);
    // Listeners receive NODE_CLICKED for the newly selected node before the popup shows.
    doSingleClick(rec);
    popup.show(dynamicTree, rec.x + rec.width / 2, rec.y + rec.height / 2);
  }
  
  private void doSingleClick(Rectangle rec)
  {
    if (!this.isEnabled())
      return;
    System.out.println("doSingleClick: rec=" + rec);
    notifyActionEvent(NODE_CLICKED);
  }
  
  /**
   * Unlike the single-click path, this does not check the panel's enabled flag.
   */
  private void doDoubleClick(Rectangle rec)
  {
    System.out.println("doDoubleClick: rec=" + rec);
    notifyActionEvent(NODE_DOUBLE_CLICKED);
  }
  
  
  /**
   * Joins each path node's toString with "/", adding no separator after an element that already
   * ends in one. Nodes "a/", "b", "c" give "a/b/c". With no selection the result is "".
   */
  public String getSelectedPath()
  {
    TreePath path = dynamicTree.getSelectionPath();
    if (path == null)
      return "";
    Object[] node = path.getPath();
   
    String result = "";
    for (int i = 0; i < node.length; i++)
    {
      if(result.length() > 0 && !result.endsWith("/"))
          result += "/";
      result += node[i].toString();
    }
    return result;
  }
  
  public DefaultMutableTreeNode getNodeFromPathString(String path) throws Exception
  {
    return dynamicTree.getNodeFromPathString(path);
  }
  
  public DefaultMutableTreeNode getSelectedNode()
  {
    return dynamicTree.getSelectedNode();
  }
  
  public void setSelectedNode(DefaultMutableTreeNode node)
  {
    // The path is built from the node up to its root, so the node must belong to this tree's model
    // for the selection to take effect.
    TreeNode[] nodes = node.getPath();
    TreePath path = new TreePath(nodes);
    dynamicTree.setSelectionPath(path);        
  }
  
  
  public void reloadNode(DefaultMutableTreeNode node)
  {
    System.out.println("reload node:" + node);
    // Dropping the children and expanding again makes the expansion listener fetch them anew from
    // the factory.
    node.removeAllChildren();
    expandNode(node);
  }
  
  public void reloadSelectedNode()
  {
    if (dynamicTree .getSelectedNode() == null)
    {
      System.out.println("reloadSelectedNode: getSelectedNode() is null");
      return;
    }
    DefaultMutableTreeNode node = dynamicTree .getSelectedNode();
    // Leaves are skipped, since they have no children to reload.
    if (!node.isLeaf())
    {
      System.out.println("reloadSelectedNode:" + node);
      node.removeAllChildren();
      expandNode(node);
    }
    else
      System.out.println("reloadSelectedNode: isLeaf!!");
  }
  
  public void setTreeSource(TreeNodeFactory factory)
  {
    // Each time we change the factory, remove the expansion listener and the nodes
    if (expansionListener != null)
      dynamicTree.removeTreeExpansionListener(expansionListener);
    expansionListener = new DynamicTreeExpansionListener(dynamicTree );
    expansionListener.setFactory(factory);
    // Load rootNode
    dynamicTree .setRoot(factory.getRootNode());
    dynamicTree .addTreeExpansionListener(expansionListener);
    // At first, just the root is expanded
    expansionListener.treeExpanded(new TreeExpansionEvent(this, dynamicTree .getPathForRow(0)));
  }
  
  private final void removeAllExpansionListener()
  {
    TreeExpansionListener[] listeners = dynamicTree.getTreeExpansionListeners();
    for (int i = 0; i < listeners.length; i++)
      dynamicTree.removeTreeExpansionListener(listeners[i]);
  }
  
  public void setTreeNodeRenderer(TreeCellRenderer renderer)
  {
    // Registered again so the new renderer's tooltips show.
    ToolTipManager.sharedInstance().registerComponent(dynamicTree );
    dynamicTree.setCellRenderer(renderer);
  }
  
  public void expandNode(DefaultMutableTreeNode node)
  {
    // The cast assumes the tree's model is a DefaultTreeModel.
    DefaultTreeModel treeModel = (DefaultTreeModel ) dynamicTree .getModel();
    TreeNode[] treeNodes = treeModel.getPathToRoot(node);
    TreePath treePath = new TreePath(treeNodes);
    // The listener is called directly rather than through the JTree, so children are loaded even
    // if the tree does not fire an expansion event.
    expansionListener.treeExpanded(new TreeExpansionEvent(this, treePath));
  }
  
  public void collapseNode(DefaultMutableTreeNode node)
  {
    DefaultTreeModel treeModel = (DefaultTreeModel ) dynamicTree .getModel();
    TreeNode[] treeNodes = treeModel.getPathToRoot(node);
    TreePath treePath = new TreePath(treeNodes);
    expansionListener.treeCollapsed(new TreeExpansionEvent(this, treePath));
  }

  /** Print the node selected in the JTree */
  private void jTreeValueChanged(TreeSelectionEvent evt)
  {
    Object node = evt.getPath().getLastPathComponent();
    // Prints a blank line when the path was deselected rather than added.
    final String text = evt.isAddedPath()?"Selected "+node:"";     
    System.out.println(text);
  }
  
  /** Manage event from the JMenu based on the menu commands */
  public void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();
    String command = event.getActionCommand();
    System.out.println(getClass().getName() +".actionPerformed(): source="+source.getClass().getName()+"  command="+command);
    // Only menu items are handled; commands are matched by exact text, and "Expand-all one level"
    // is carried out by expandAll.
    if (source instanceof JMenuItem)
    {
      if (command.compareTo(COLLAPSE_ALL) == 0)
        dynamicTree .collapseAll();
      else
        if (command.compareTo(EXPAND_ONE_LEVEL) == 0)
          dynamicTree .expandAll();
        else
          if (command.compareTo(RELOAD_SELECTED) == 0)
            reloadSelectedNode();
          else
            notifyActionEvent(command);
    }
  }
  
  //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
  // Listen ActionEvent
  //
  public synchronized void addActionListener(ActionListener l)
  {
    // AWTEventMulticaster chains listeners, so several can be registered and each receives every
    // event.
    actionListener = AWTEventMulticaster.add(actionListener, l);
  }
  
  public synchronized void removeActionListener(ActionListener l)
  {
    actionListener = AWTEventMulticaster.remove(actionListener, l);
  }
  
  /** Notify an ActionEvent to the listener */
  public void notifyActionEvent(String command)
  {
    // The field is read once into a local, so a concurrent add or remove cannot change it between
    // the null check and the call.
    ActionListener thisListener = actionListener;
    if (thisListener != null)    
      thisListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command) );
  }

  
  /**
   * @param args the command line arguments
   */
  public static void main(String args[])
  {
    BasicConfigurator.configure();
    try
    {
      final DynamicTreePanel panel = new DynamicTreePanel();
      String root = System.getProperty("user.dir");
      final LocalFSNodeFactory nodeFactory = new LocalFSNodeFactory(root ,"localfs://");
      // "^(?!^_.*\\.pre).*\\b" = all except files of type _*.pre
      nodeFactory.setNameFilter("^(?!^_.*\\.pre).*\\b");
      panel.setTreeSource(nodeFactory);
      final ToolTipLocalFSTreeCellRenderer renderer = new ToolTipLocalFSTreeCellRenderer( );
      panel.setTreeNodeRenderer(renderer);
      
      // With the argument "ftp", this factory replaces the local file-system source that was set
      // just above.
      final FtpNodeFactory ftpNodeFactory  = new FtpNodeFactory("localhost", 21, "ftpuser", "", ".", "ftp://");
      if (args.length > 0 && args[0].equals("ftp"))
        panel.setTreeSource(ftpNodeFactory);

      final JFrame frame = new JFrame();
      frame.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent evt)
        {
          System.exit(0);
        }
      });
      Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
      
      frame.add(panel);
      frame.pack();
      Dimension dimWindow = frame.getSize();
      // Centres the window; a 1920x1080 screen and a 400x300 window give (760,390).
      frame.setLocation((dimScreen.width - dimWindow.width) / 2, (dimScreen.height - dimWindow.height) / 2);
      frame.show();
    }
    catch (Exception e)
    {
      System.out.println("Error:" + e.getMessage() + "\n" + Util.getStackTrace(e));
    }
  }
  
  public void removeJMenuItem()
  {
    for (int i = 0; i < addedJMenuItem.size(); i++)
    {
      JMenuItem item = (JMenuItem) addedJMenuItem.elementAt(i);
      item.removeActionListener(this);
      popup.remove(item);
    }
    addedJMenuItem.clear();
  }
  
  public void addJMenuItem(JMenuItem[] item)
  {
    // Each call replaces the previously added items instead of appending to them. The new items go
    // after the last built-in separator, and their commands reach listeners through
    // actionPerformed.
    removeJMenuItem();
    for (int i = 0; i < item.length; i++)
    {
      item[i].addActionListener(this);
      addedJMenuItem.add(item[i]);
      popup.add(item[i]);
    }
  }
  
}
