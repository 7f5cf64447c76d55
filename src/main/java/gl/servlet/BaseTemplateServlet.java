package gl.servlet;

import java.io.CharArrayWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.Runtime;
import org.apache.velocity.servlet.VelocityServlet;

  public class BaseTemplateServlet extends VelocityServlet {
    private final static Logger _log = Logger.getLogger (BaseTemplateServlet.class.getName());
    protected static Context applicationContext = null;
    protected static final String APPLICATION_CONTEXT_TEMPLATE = "application.setupcontext.init.template";
    protected static final String APPLICATION_REQUEST_TEMPLATE = "application.setupcontext.request.template";
    protected static final String APPLICATION_DEFAULT_TEMPLATE = "application.setupcontext.default.screen.template";
    protected static final String APPLICATION_ERROR_TEMPLATE   = "application.setupcontext.error.screen.template";
    protected static final String APPLICATION_LAYOUT_TEMPLATE  = "application.setupcontext.default.layout.template";


    public static final String TEMPLATE_KEY = "template";
    public static final String LAYOUT_KEY = "layout";
    public static final String SCREENDATA_KEY = "screen_placeholder";
    public static final String DEFAULT_PAGE = "index.vm";
    private static transient BaseTemplateServlet instance = null;
    protected Properties myProps;
    public BaseTemplateServlet() throws Exception {
      super();
      if (instance != null) throw new Exception("TemplateServlet may not be re-initialized");
      instance = this;
      _log.info("TemplateServlet constructor done.");
    }

    public static BaseTemplateServlet getInstance() {
      _log.info ("TemplateServlet.getInstance()");
      return instance;
    }

    // constructor stuff
    protected Properties loadConfiguration(ServletConfig config) throws IOException, FileNotFoundException {
      _log.info("############ loadConfiguration");

      // Get the init params from web.xml
      myProps = new Properties();
      for (Enumeration e = config.getInitParameterNames(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        myProps.put(key,config.getInitParameter(key));
        _log.debug(" setting "+key+"="+config.getInitParameter(key));
      }

      // transform some path in real path on the server
      // path begining with "./" are replaced in real path according to Servlet.getRealPath()
      // first, check FILE_RESOURCE_LOADER_PATH
      ServletContext context=this.getServletContext();
      String path = myProps.getProperty(Velocity.FILE_RESOURCE_LOADER_PATH);
      _log.info(" Velocity.FILE_RESOURCE_LOADER_PATH="+path);

      if (path != null && path.startsWith("./")) {
        context = this.getServletContext();
        String realPath = context.getRealPath(path);
        _log.info(" Translated Velocity.FILE_RESOURCE_LOADER_PATH="+realPath);
        if (realPath != null) myProps.setProperty(Velocity.FILE_RESOURCE_LOADER_PATH,realPath);
      }

      // then check runtine log path
      path = myProps.getProperty(Velocity.RUNTIME_LOG);
      _log.info(" Velocity.RUNTIME_LOG="+path);
      if (path != null && path.startsWith("./")) {
        String realPath = context.getRealPath(path);
        _log.info(" Translated Velocity.RUNTIME_LOG="+realPath);
        if (realPath != null) myProps.setProperty(Velocity.RUNTIME_LOG,realPath);
      }

      CharArrayWriter charArrayWriter = new CharArrayWriter();
      PrintWriter printWriter = new PrintWriter(charArrayWriter);
      myProps.list(printWriter);
      _log.info("loadConfiguration done:\n"+charArrayWriter.toString());
      return myProps;
    }



    protected void loadTemplateContext(String templateName,Context context) {
      _log.info("loadTemplateContext:" + templateName);
      context.put("context",context);
      try {
        Template template = getTemplate(templateName);

        if (template == null) throw new Exception("Cannot find the initialization template!");

        StringWriter output =  new StringWriter();

        template.merge(context, output);

        // There should be NO output from this template! Make sure to throw it out!
        if (output.toString().trim().length() >0)
          _log.warn("Extra output from template '" + templateName + "' ignored: " + output);

      }  catch (Exception e) {
        _log.error("Error in template '" + templateName + "': " + e.getMessage());
      }
    }

    protected Context createContext(HttpServletRequest request, HttpServletResponse response) {
      _log.info("(\"############ createContext");
      Context context = null;
      String templateName = null;

      // retreive default context
      templateName=Runtime.getString(APPLICATION_CONTEXT_TEMPLATE);
      _log.info("createContext: APPLICATION_CONTEXT_TEMPLATE="+templateName);
      synchronized (BaseTemplateServlet.class) { // the first request builds it, the others wait for it
      if (applicationContext==null) {
        _log.info("createContext: applicationContext==null");
        applicationContext = new VelocityContext();
        _log.info("createContext: applicationContext created.");

        try {
          applicationContext.put("RUNTIME",java.lang.Runtime.getRuntime()); // put Runtime object in context
          applicationContext.put("ROOTLOGGER",LogManager.getRootLogger()); // put logger object in order to get current logger and manipulate it
          applicationContext.put("LOG4JHELPER",new Log4jHelper());
          applicationContext.put("SYSTEM_PROPERTIES",System.getProperties());
          applicationContext.put("TEMPLATETOOLS", new BaseTemplateTools());
          applicationContext.put("CLASSTOOLS", new ClassTool());
        } catch (Exception e) {
          _log.warn("createContext: can not set pool into applicationContext:"+e.toString());
        }
        _log.info("createContext: base context populated."); 
        loadTemplateContext(templateName, applicationContext);
        _log.info("createContext: base context loaded.");
      }
      }

      context =  new VelocityContext(applicationContext);
      context.put("req", request);
      context.put("res", response);
      context.put("properties", myProps);

      // retrieve default template name from properties or request. This can be changed in the init template.
      templateName=Runtime.getString(APPLICATION_DEFAULT_TEMPLATE);
      _log.info("createContext: APPLICATION_DEFAULT_TEMPLATE="+templateName);
      if (templateName==null || templateName.length()==0) {
        _log.info("createContext: templateNameis is empty:"+templateName);
        templateName = request.getPathInfo();
        	_log.debug("createContext: request.getPathInfo()='"+templateName+"'");
        if (templateName==null) 
          templateName=DEFAULT_PAGE;
      } else {
        _log.info("createContext: templateNameis not empty:"+templateName);
      }
      if (templateName!=null && templateName!="") 
        context.put(TEMPLATE_KEY,templateName); // default screen template
     
      // retrieve layout from properties
      templateName = Runtime.getString(APPLICATION_LAYOUT_TEMPLATE);
      _log.info("createContext: APPLICATION_LAYOUT_TEMPLATE="+templateName);
      if (templateName!=null && templateName!="") 
        context.put(LAYOUT_KEY, templateName); // default layout

      // execute request template
      templateName = Runtime.getString(APPLICATION_REQUEST_TEMPLATE);
      _log.info("createContext: APPLICATION_REQUEST_TEMPLATE="+templateName);
      if (templateName != null   && templateName !="") loadTemplateContext(templateName,context);

      return context;
    } // createContext

    /**
     * Handle the request.<br>
     * run screen template, then layout template.
     *
     * @param context
     * @return the template to merge
     * @throws Exception
     */
    protected Template handleRequest(Context context) throws Exception {
    	_log.info("############ handleRequest");
    	Template template;
    	String screenTemplate = (String)(context.get(TEMPLATE_KEY));

    	//something is wrong if screen template is empty or null
    	if (screenTemplate == null || screenTemplate=="" ) throw new Exception("No screen template specified!") ;
    	// render screen template
    	_log.info("### screenTemplate="+screenTemplate);
    	template = getTemplate(screenTemplate);
    	if (template == null) throw new Exception("Error loading the screen template '" + screenTemplate + "'");
    	
    	_log.info("### template="+template);

    	// return screen template if no layout
    	String layoutTemplate = (String) context.get(LAYOUT_KEY);
    	if (layoutTemplate != null && layoutTemplate!="") {

    		try { // Velocity does not throw exceptions when things go wrong, so we have to 
    			//try to generate the screen, before writing it to the output stream!
    			StringWriter output =  new StringWriter();

    			template.merge(context, output);
    			context.put(SCREENDATA_KEY, output.toString());
    		} catch (Exception e) {

    			// Something went wrong. Start to use the error template and insert the stack trace in the context
    			StringWriter output =  new StringWriter();
    			e.printStackTrace(new PrintWriter(output)); 
    			context.put("stacktrace",output.toString());
    			// Render the error template as the screen data
    			screenTemplate = Runtime.getString(APPLICATION_ERROR_TEMPLATE);
    			if (screenTemplate == null || screenTemplate=="") {
    				_log.error("can not find APPLICATION_ERROR_TEMPLATE");
    				throw e;
    			} else {
    				layoutTemplate = screenTemplate;
    				_log.info("found APPLICATION_ERROR_TEMPLATE");
    			}
    		}

    		// Render the layout template
        	template = getTemplate(layoutTemplate);
    	}
    	// Render the layout template or error template
    	return template;

    } // handleRequest


    /**
     * Main method exposed for template processing
     *
     * @param request
     * @param response
     * @param out
     * @param map additional objects put in the context
     * @throws Exception
     */
    public static void process( HttpServletRequest request, HttpServletResponse response,Writer out, Map map) throws Exception {
    	
    	_log.info("process");
      // setup default context (tools, properties, etc), run init template
      // reuse application init context if already created
      BaseTemplateServlet templateEngine = BaseTemplateServlet.getInstance();
      Context context = templateEngine.createContext(request, response);
      // add other Objects in the defaut context.
      for(Iterator i = map.keySet().iterator(); i.hasNext(); ){
        String key = (String)i.next();
        context.put(key, map.get(key));
      }
      
    	// retrieve template representing parsed data
    	Template template = templateEngine.handleRequest(context);
    	
      // Inititalize the contentType
      // Check to see if we have a content type
      String contentType = (String)context.get("default.contentType");

      // if contentType is still null... get it from the Runtime
      if (contentType == null) {
        contentType = Runtime.getString("default.contentType",
                                        "text/html");
      }
      response.setContentType(contentType);

      // merge the context with the template
      template.merge(context, out);
    	
    } // process

} // BaseTemplateServlet
