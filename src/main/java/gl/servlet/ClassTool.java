package gl.servlet;

/**
 * Tool put in the template context as CLASSTOOLS by BaseTemplateServlet.
 * No template nor class calls any member of it yet.
 */
public class ClassTool {

  public ClassTool() {
    super();
  }

} // ClassTool
