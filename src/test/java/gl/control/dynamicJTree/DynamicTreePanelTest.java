/*
 * Tests DynamicTreePanel with a local file system source and an FTP source. It covers the root's
 * children, loading children on expansion, a name filter, clicks reaching action listeners, the
 * popup's expand, reload and collapse commands, and a refused FTP login. All Swing work runs on
 * the event dispatch thread through onEdt, and disposeWindows afterwards closes every frame and
 * any open popup.
 */
package gl.control.dynamicJTree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gl.network.LocalFtpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs under Xvfb: the popup needs a tree on screen */
public class DynamicTreePanelTest
{
  /**
   * A fresh temporary folder for each test holds the file trees and is deleted afterwards.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private DynamicTreePanel panel;
  private DynamicTree tree;
  /**
   * Collects the action command of each event the panel fires, in firing order.
   */
  private final List<String> events = new ArrayList<String>();

  interface EdtCall
  {
    void run() throws Exception;
  }

  private static void onEdt(final EdtCall call) throws Exception
  {
    // invokeAndWait takes a Runnable, which cannot throw checked exceptions, so the lambda stores
    // any exception here and it is rethrown with its own type once the call returns.
    final Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        call.run();
      }
      catch (Exception e)
      {
        failure[0] = e;
      }
    });
    if (failure[0] != null)
      throw failure[0];
  }

  @After
  public void disposeWindows() throws Exception
  {
    onEdt(() -> {
      // Clearing the selected path closes a popup a test left open, so it does not carry into the
      // next test.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      for (Frame frame : Frame.getFrames())
        frame.dispose();
    });
  }

  /**
   * Depth-first search returning the first match, or null when nothing matches; the expansion test
   * relies on that null to skip frames without a tree.
   */
  private static <T> T find(Container container, Class<T> type)
  {
    for (Component c : container.getComponents())
    {
      if (type.isInstance(c))
        return type.cast(c);
      T found = c instanceof Container ? find((Container) c, type) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  private static String[] children(DefaultMutableTreeNode node)
  {
    String[] names = new String[node.getChildCount()];
    for (int i = 0; i < names.length; i++)
      names[i] = node.getChildAt(i).toString();
    // Sorted so the assertions do not depend on the order in which the source lists its entries.
    Arrays.sort(names);
    return names;
  }

  private DefaultMutableTreeNode root()
  {
    return (DefaultMutableTreeNode) tree.getModel().getRoot();
  }

  /** the panel over folder r: a/ (a1/, x.txt), b/, c.txt and _skip.pre, in a frame on screen */
  private File showLocalTree() throws Exception
  {
    final File r = folder.getRoot();
    new File(r, "a/a1").mkdirs();
    new File(r, "a/x.txt").createNewFile();
    new File(r, "b").mkdir();
    new File(r, "c.txt").createNewFile();
    new File(r, "_skip.pre").createNewFile();
    onEdt(() -> {
      panel = new DynamicTreePanel();
      LocalFSNodeFactory factory = new LocalFSNodeFactory(r.getPath(), "localfs://");
      // The lookahead fails for a name that starts with an underscore and later contains .pre,
      // which is how _skip.pre is left out.
      factory.setNameFilter("^(?!^_.*\\.pre).*\\b");
      panel.setTreeSource(factory);
      panel.addActionListener(e -> events.add(e.getActionCommand()));
      tree = find(panel, DynamicTree.class);
      JFrame frame = new JFrame();
      frame.add(panel);
      frame.pack();
      frame.setVisible(true);
    });
    return r;
  }

  private void click(int row, int button, int count)
  {
    Rectangle r = tree.getRowBounds(row);
    // The event is dispatched straight to the tree at the centre of the row's bounds, so no real
    // mouse is needed; a count of 2 makes it a double click.
    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
        r.x + r.width / 2, r.y + r.height / 2, count, false, button));
  }

  /** right click on row, then the popup's item named command */
  private void popup(int row, String command)
  {
    click(row, MouseEvent.BUTTON3, 1);
    // The open popup is the first element of the menu selection path; if the right click opened
    // none, this line throws instead of passing silently.
    JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    for (Component c : popup.getComponents())
      if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(command))
        ((JMenuItem) c).doClick(0);
    MenuSelectionManager.defaultManager().clearSelectedPath();
  }

  @Test
  public void mainShowsTheWorkingFolderAndLoadsChildrenOnExpansion() throws Exception
  {
    // main runs on the test thread; its tree is then looked up among the frames that are showing.
    DynamicTreePanel.main(new String[0]);
    onEdt(() -> {
      for (Frame frame : Frame.getFrames())
        if (frame.isShowing() && find(frame, DynamicTree.class) != null)
          tree = find(frame, DynamicTree.class);
      assertEquals("localfs://" + System.getProperty("user.dir"), root().toString());
      // the tests run in target/
      assertTrue(Arrays.asList(children(root())).containsAll(Arrays.asList("classes", "test-classes")));
      DefaultMutableTreeNode src = tree.getNodeFromPathString(root() + "/classes");
      // classes has no children before it is expanded, so expandPath is what loads them.
      assertEquals(0, src.getChildCount());
      tree.expandPath(new TreePath(src.getPath()));
      assertTrue(Arrays.asList(children(src)).contains("gl"));
      assertTrue(tree.isVisible(new TreePath(((DefaultMutableTreeNode) src.getChildAt(0)).getPath())));
    });
  }

  @Test
  public void clicksReachListenersAndSelectionNamesTheNode() throws Exception
  {
    final File r = showLocalTree();
    onEdt(() -> {
      // the name filter leaves _skip.pre out
      assertArrayEquals(new String[] {"a", "b", "c.txt"}, children(root()));
      // Row 1 is a, the root's first child; a single click then a double click must yield one
      // event each.
      click(1, MouseEvent.BUTTON1, 1);
      click(1, MouseEvent.BUTTON1, 2);
      assertEquals(Arrays.asList("NODE_CLICKED", "NODE_DOUBLE_CLICKED"), events);
      // Left clicks are expected not to select the node, so the selected path is still empty.
      assertEquals("", panel.getSelectedPath());

      // a right click selects the node and opens the popup
      click(3, MouseEvent.BUTTON3, 1);
      assertTrue(MenuSelectionManager.defaultManager().getSelectedPath()[0] instanceof JPopupMenu);
      assertEquals("NODE_CLICKED", events.get(2));
      // Row 3 is c.txt, because with nothing expanded the rows are the root, a, b and c.txt.
      assertEquals("localfs://" + r.getPath() + "/c.txt", panel.getSelectedPath());
      // The selected path string must map back to the very same node object.
      assertSame(panel.getSelectedNode(), panel.getNodeFromPathString(panel.getSelectedPath()));
    });
  }

  @Test
  public void popupExpandsCollapsesAndReloads() throws Exception
  {
    final File r = showLocalTree();
    onEdt(() -> {
      // Row 0 is the root, so expanding one level opens a and b but not a1.
      popup(0, panel.EXPAND_ONE_LEVEL);
      // root, a, a1, x.txt, b, c.txt: a and b expanded one level, a1 not
      assertEquals(6, tree.getRowCount());
      assertEquals("a1", tree.getPathForRow(2).getLastPathComponent().toString());

      new File(r, "a/y.txt").createNewFile();
      // Row 1 is a; reloading it reads the folder again, which picks up y.txt and adds one row.
      popup(1, panel.RELOAD_SELECTED);
      assertArrayEquals(new String[] {"a1", "x.txt", "y.txt"}, children(panel.getSelectedNode()));
      assertEquals(7, tree.getRowCount());

      popup(1, panel.COLLAPSE_ALL);
      // Collapsing all leaves only the root row.
      assertEquals(1, tree.getRowCount());
    });
  }

  @Test
  public void ftpSourceShowsTheServerFolders() throws Exception
  {
    File home = folder.newFolder("home");
    new File(home, "pub/deep").mkdirs();
    new File(home, "pub/f.txt").createNewFile();
    new File(home, "g.txt").createNewFile();
    // The server serves home; its port is passed to the factory, and the server is stopped in
    // finally even when an assertion fails.
    final LocalFtpServer server = new LocalFtpServer(home);
    try
    {
      onEdt(() -> {
        panel = new DynamicTreePanel();
        panel.setTreeSource(new FtpNodeFactory("localhost", server.port, LocalFtpServer.USER,
                                               LocalFtpServer.PASSWORD, ".", "ftp://"));
        tree = find(panel, DynamicTree.class);
        assertArrayEquals(new String[] {"g.txt", "pub"}, children(root()));
        // Node paths are the prefix, then the starting folder ".", then the names.
        DefaultMutableTreeNode pub = tree.getNodeFromPathString("ftp://./pub");
        tree.expandPath(new TreePath(pub.getPath()));
        assertArrayEquals(new String[] {"deep", "f.txt"}, children(pub));
        // Files are leaves and folders are not, even though deep has not been loaded yet.
        assertTrue(tree.getModel().isLeaf(tree.getNodeFromPathString("ftp://./pub/f.txt")));
        assertTrue(!tree.getModel().isLeaf(tree.getNodeFromPathString("ftp://./pub/deep")));

        // a refused login leaves the root empty
        panel.setTreeSource(new FtpNodeFactory("localhost", server.port, LocalFtpServer.USER, "wrong", ".",
                                               "ftp://"));
        assertEquals(0, root().getChildCount());
      });
    }
    finally
    {
      server.stop();
    }
  }
}
