package gl.security.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One message over a socket: a command number and a content.
 * On the wire: the command (int), the content length (int), then the content bytes.
 */
public class Protocol {
  private int command = 0;
  private byte[] content = new byte[0];

  public void setCommand(int c)       { command = c;     }
  public int getCommand()             { return command;  }
  public void setContent(byte[] c)    { content = c;     }
  public byte[] getContent()          { return content;  }

  public void write(Socket socket) throws IOException {
    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
    out.writeInt(command);
    out.writeInt(content.length);
    out.write(content);
    out.flush();
  }
  public void read(Socket socket) throws IOException {
    DataInputStream in = new DataInputStream(socket.getInputStream());
    command = in.readInt();
    content = new byte[in.readInt()];
    in.readFully(content);
  }
}
