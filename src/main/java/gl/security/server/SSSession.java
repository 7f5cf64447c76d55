package gl.security.server;

/** A session and the id the server gave it. */
public class SSSession {
  private String id;

  public void setId(String id) { this.id = id;  }
  public String getId()        { return id;     }
}
