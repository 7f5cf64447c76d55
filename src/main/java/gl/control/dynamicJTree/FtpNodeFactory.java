package gl.control.dynamicJTree;

import gl.network.FtpConnection;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.net.ftp.FTPFile;

/**
 * The same tree as LocalFSNodeFactory over an FTP server: the root is a folder of the FTP user,
 * e.g. "." for its home. Each expansion lists the folder through its own FtpConnection session.
 */
public class FtpNodeFactory extends LocalFSNodeFactory
{
  private FtpConnection connection;
  
  public FtpNodeFactory(String host, int port, String user, String password, String root, String prefix)
  {
    super(root, prefix);
    connection = new FtpConnection(host, port, user, password);
  }
  
  public DefaultMutableTreeNode[] getChildNodes(DefaultMutableTreeNode node) throws Exception
  {
    FTPFile[] files = connection.listFiles(getNodePath(node));
    Vector children = new Vector();
    for (int i = 0; i < files.length; i++)
      addChild(children, files[i].getName(), files[i].isDirectory());
    return (DefaultMutableTreeNode[]) children.toArray(new DefaultMutableTreeNode[children.size()]);
  }
}
