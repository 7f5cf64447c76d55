package gl.security.server;

import java.util.HashMap;

/** The sessions a secure peer keeps: a new one, one by its id, all of them by id. */
public interface SSInterface {
  public SSSession getNewSession();
  public SSSession getSession(String id) throws Exception;
  public HashMap getSessionMap();
}
