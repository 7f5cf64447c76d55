package gl.control.dynamicJTree;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The folders and files under a root folder. The root node's text is the prefix followed by the
 * root, e.g. "localfs:///home/me"; the other nodes hold their file name.
 */
public class LocalFSNodeFactory implements TreeNodeFactory
{
  protected String root;
  protected String prefix;
  private Pattern nameFilter;
  
  public LocalFSNodeFactory(String root, String prefix)
  {
    this.root = root;
    this.prefix = prefix;
  }
  
  /**
   * Only the names in which the regular expression is found are kept, e.g. "^(?!^_.*\\.pre).*\\b"
   * keeps all names but those of type _*.pre.
   */
  public void setNameFilter(String regex)
  {
    nameFilter = Pattern.compile(regex);
  }
  
  public DefaultMutableTreeNode getRootNode()
  {
    return new DefaultMutableTreeNode(prefix + root, true);
  }
  
  public DefaultMutableTreeNode[] getChildNodes(DefaultMutableTreeNode node) throws Exception
  {
    String path = getNodePath(node);
    File[] files = new File(path).listFiles();
    if (files == null)
      throw new Exception("can not list the folder:" + path);
    Arrays.sort(files);
    Vector children = new Vector();
    for (int i = 0; i < files.length; i++)
      addChild(children, files[i].getName(), files[i].isDirectory());
    return (DefaultMutableTreeNode[]) children.toArray(new DefaultMutableTreeNode[children.size()]);
  }
  
  /** Adds a node for name to children unless the name filter rejects it */
  protected void addChild(Vector children, String name, boolean folder)
  {
    if (nameFilter == null || nameFilter.matcher(name).find())
      children.add(new DefaultMutableTreeNode(name, folder));
  }
  
  /** The root followed by the names of the nodes under the root node down to node */
  protected String getNodePath(DefaultMutableTreeNode node)
  {
    Object[] names = node.getUserObjectPath();
    String path = root;
    for (int i = 1; i < names.length; i++)
      path += (path.endsWith("/") ? "" : "/") + names[i];
    return path;
  }
}
