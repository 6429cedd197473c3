/*
 * Runs a small Jetty server that plays the access server's part for authentication plugins. Each
 * request to /login/<module> loads that module's configuration and builds a context from request
 * parameters, a Negotiate header and any client certificate. It then alternates between the
 * module's strategy plugin and its step plugins until the strategy ends the login or a step
 * pauses. A paused context is stored as a string in the HTTP session and resumed on the next
 * request. The subject of a successful login is kept in the session and copied into later logins,
 * and answer writes a plain-text summary of the outcome.
 */
package oracle.security.am.example;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.KeyStore;
import java.security.cert.CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.security.am.admin.config.ConfigurationStoreFactory;
import oracle.security.am.common.utilities.constant.ErrorCode;
import oracle.security.am.plugin.AbstractPluginExecutionStrategy;
import oracle.security.am.plugin.Advice;
import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.GenericTransportContext;
import oracle.security.am.plugin.ModuleAdvice;
import oracle.security.am.plugin.PluginAttributeContextType;
import oracle.security.am.plugin.PluginResponse;
import oracle.security.am.plugin.authn.AbstractAuthenticationPlugIn;
import oracle.security.am.plugin.authn.AuthenticationException;
import oracle.security.am.plugin.authn.AuthnModuleConfig;
import oracle.security.am.plugin.authn.Credential;
import oracle.security.am.plugin.authn.CredentialParam;
import oracle.security.am.plugin.authn.PluginAuthnScheme;
import oracle.security.am.plugin.impl.AuthnContext;
import oracle.security.am.plugin.impl.UserAction;
import oracle.security.am.plugin.impl.UserContextData;
import oracle.security.am.plugin.internal.AMPluginLocator;
import oracle.security.am.plugin.internal.OSGIPluginService;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Example host: does the access server's part. It starts the plugin service and serves logins at
 * /login/&lt;module&gt; on localhost, running the module's steps through its strategy plugin.
 * Settings: example.port (HTTP, default 8080); example.tls.port, example.keystore.file and
 * example.keystore.password for TLS, which asks for (does not require) a client certificate.
 */
public class ExampleHost extends HttpServlet
{
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(ExampleHost.class.getName());
  /**
   * Configuration path prefix; the module name from the URL is appended, so /login/x looks up
   * "/AuthenticationModules/x".
   */
  private static final String MODULES = "/AuthenticationModules/";
  /**
   * Session attribute prefix for a paused context. The module name is appended, so pauses in
   * different modules of one session do not overwrite each other.
   */
  private static final String PAUSED = "paused.";
  /**
   * Session attribute holding the Subject of the last successful login, shared by every module of
   * the session.
   */
  private static final String SUBJECT = "subject";

  public static void main(String[] args) throws Exception
  {
    // Integer.getInteger falls back to 8080 when example.port is unset or is not a valid integer.
    Server server = start(Integer.getInteger("example.port", 8080));
    // Jetty is stopped before the plugin service, so requests stop arriving before the plugins go
    // away; a failure of either is only logged.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try
      {
        server.stop();
        OSGIPluginService.getInstance().stop();
      }
      catch (Exception e)
      {
        LOGGER.log(Level.WARNING, "Stop failed", e);
      }
    }));
    // Blocks the main thread until the server stops.
    server.join();
  }

  public static Server start(int port) throws Exception
  {
    // The plugin service is started before any connector opens, so the first request can already
    // find plugins through AMPluginLocator.
    OSGIPluginService.getInstance().start();
    Server server = new Server();
    ServerConnector http = new ServerConnector(server);
    // Both connectors bind to localhost, so the endpoints answer only on the local machine.
    http.setHost("localhost");
    http.setPort(port);
    server.addConnector(http);
    // The TLS connector is added only when example.tls.port is set; its keystore path and password
    // come from two further properties.
    if (System.getProperty("example.tls.port") != null)
    {
      // The client certificate is checked by the plugins, not by the handshake.
      SslContextFactory.Server tls = new SslContextFactory.Server()
      {
        @Override
        protected TrustManager[] getTrustManagers(KeyStore trustStore, Collection<? extends CRL> crls)
        {
          // Overrides the trust managers that would be built from trustStore and crls with
          // TRUST_ALL_CERTS, so those two arguments are not used.
          return TRUST_ALL_CERTS;
        }
      };
      tls.setKeyStorePath(System.getProperty("example.keystore.file"));
      tls.setKeyStorePassword(System.getProperty("example.keystore.password"));
      // Want rather than need: a client that sends no certificate still connects, and
      // requestCredential then adds no KEY_CERTIFICATE.
      tls.setWantClientAuth(true);
      ServerConnector https = new ServerConnector(server, tls);
      https.setHost("localhost");
      // If example.tls.port is not a valid integer, getInteger returns null and unboxing it fails
      // during startup.
      https.setPort(Integer.getInteger("example.tls.port"));
      server.addConnector(https);
    }
    // The SESSIONS option gives the servlet the HttpSession that paused logins and the last
    // subject depend on.
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    // One servlet instance serves every path under /login/, and getPathInfo yields the part after
    // /login.
    context.addServlet(new ServletHolder(new ExampleHost()), "/login/*");
    server.setHandler(context);
    server.start();
    return server;
  }

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    // GET is handled exactly like POST, so a login can be driven by a link as well as by a form.
    doPost(request, response);
  }

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    // Path info "/x" gives module "x". A bare /login has no path info and gives "", which looks up
    // "/AuthenticationModules/".
    String moduleName = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
    Map<String, Object> module = ConfigurationStoreFactory.getSingletonInstance().getConfiguration(MODULES + moduleName);
    response.setContentType("text/plain");
    if (module == null)
    {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No authentication module " + moduleName);
      return;
    }
    AuthnModuleConfig config = new AuthnModuleConfig(moduleName, module);
    HttpSession session = request.getSession();
    // The paused token is removed as soon as it is read, so it resumes only once; a new pause in
    // this request stores a fresh token through answer.
    String paused = (String) session.getAttribute(PAUSED + moduleName);
    session.removeAttribute(PAUSED + moduleName);

    AuthnContext context;
    if (paused != null)
    {
      AuthnContext restored = new AuthnContext();
      restored.fromString(paused);
      // The restored state is combined with this request's transport and credentials, so values
      // the user just sent reach the resumed step.
      context = new AuthnContext(restored, new GenericTransportContext(request), null, requestCredential(request));
    }
    else
    {
      context = new AuthnContext(new GenericTransportContext(request), null, requestCredential(request));
    }
    // Set on both paths from the current configuration, with the scheme's level taken from the
    // module (0 when it has none).
    context.setAuthnModuleConfig(config);
    context.setAuthnScheme(new PluginAuthnScheme(config.getLevel()));
    Subject last = (Subject) session.getAttribute(SUBJECT);
    // Plugins get a new, writable Subject holding the last login's principals and credentials. The
    // session's subject changes only when answer stores a successful one.
    context.setSubject(last == null ? new Subject() : new Subject(false, last.getPrincipals(), last.getPublicCredentials(),
        last.getPrivateCredentials()));

    // A null status and null step tell the strategy that nothing has run yet, so its first advice
    // names the first step.
    ExecutionStatus status = null;
    String step = null;
    String message = null;
    try
    {
      // When resuming, the step whose name runStep saved under StepName runs again with this
      // request's data, and its status is handed to the strategy.
      if (paused != null)
      {
        step = context.getStringAttribute("StepName");
        status = runStep(context, config, step);
      }
      AbstractPluginExecutionStrategy strategy = AMPluginLocator.getPluginExecutionStrategy(config.getAuthnModuleStrategy().getPluginName());
      // Names of the steps run in this request, in order. On a resumed login the list starts
      // empty, so steps run before the pause are not in it.
      List<String> steps = new ArrayList<String>();
      // A pause ends the loop; if the resumed step pauses again, the loop body never runs.
      while (status != ExecutionStatus.PAUSE)
      {
        ModuleAdvice advice = strategy.processExecutionStrategy(context, step, status, steps);
        // Any advice other than CONTINUE, or a CONTINUE that names no step, ends the login.
        if (advice.getAdvice() != Advice.CONTINUE || advice.getModuleName() == null)
        {
          // STOP becomes SUCCESS. Otherwise an ABORT from the last step stays ABORT and anything
          // else becomes FAILURE; for example, advice ABORT after a step that returned SUCCESS
          // gives FAILURE.
          status = advice.getAdvice() == Advice.STOP ? ExecutionStatus.SUCCESS
              : status == ExecutionStatus.ABORT ? status : ExecutionStatus.FAILURE;
          break;
        }
        step = advice.getModuleName();
        steps.add(step);
        status = runStep(context, config, step);
      }
    }
    catch (AuthenticationException e)
    {
      // An exception from the strategy or a step aborts the login; step still names the last step
      // started, and the message is shown by answer.
      status = ExecutionStatus.ABORT;
      message = e.getMessage();
    }
    answer(response, session, context, status, step, message);
  }

  private static ExecutionStatus runStep(AuthnContext context, AuthnModuleConfig config, String step)
  {
    // The step's plugin name comes from the module's steps map, which holds null for a step that
    // is not configured.
    AbstractAuthenticationPlugIn plugin = AMPluginLocator.getAuthenticationPlugin(config.getStepPluginName(step));
    if (plugin == null)
    {
      // A missing plugin is reported as ABORT, which the strategy then receives like any other
      // step result.
      return ExecutionStatus.ABORT;
    }
    // Recorded before process runs, so a pause inside this step can be resumed at this step.
    context.setStringAttribute("StepName", step);
    ExecutionStatus status = plugin.process(context);
    // The guard avoids building the full context string unless FINE logging is on.
    if (LOGGER.isLoggable(Level.FINE))
    {
      LOGGER.fine("Step " + step + ": " + status + ", context " + context.toStringForm(true));
    }
    return status;
  }

  private static void answer(HttpServletResponse response, HttpSession session, AuthnContext context, ExecutionStatus status,
      String step, String message) throws IOException
  {
    // A SUCCESS whose context has no subject falls through to the last branch and is reported as
    // FAILURE.
    if (status == ExecutionStatus.SUCCESS && context.getSubject() != null)
    {
      session.setAttribute(SUBJECT, context.getSubject());
    }
    else if (status == ExecutionStatus.PAUSE)
    {
      // The serialized context is stored under the module's own key; the response keeps status 200
      // so the client can show the requested action.
      session.setAttribute(PAUSED + context.getAuthnModuleConfig().getName(), context.toStringForm());
    }
    else
    {
      status = status == ExecutionStatus.ABORT ? status : ExecutionStatus.FAILURE;
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      // Asks the client for a SPNEGO token, which requestCredential picks up on the next request
      // as KEY_SPNEGO_TOKEN.
      response.setHeader("WWW-Authenticate", "Negotiate");
    }
    PrintWriter out = response.getWriter();
    // First line is the status and the last step, for example "SUCCESS s2".
    out.println(status + " " + step);
    if (status == ExecutionStatus.SUCCESS)
    {
      // The subject cannot be null here, because a SUCCESS without a subject was turned into
      // FAILURE above.
      context.getSubject().getPrincipals().forEach(principal -> out.println("principal " + principal));
      out.println("authentication class " + context.getAuthenticationClass());
      for (CredentialParam param : context.getCredential().getParamMap().values())
      {
        // Only the String-valued parameters in getParamMap are listed, so a certificate chain held
        // in the generic map is not printed. KEY_SPNEGO_TOKEN is masked because its name contains
        // TOKEN.
        out.println("credential " + param.getName() + " = " + ("password".equals(param.getType()) || param.getName().contains("PASSWORD") || param.getName().contains("TOKEN") ? "******" : param.getValue()));
      }
    }
    // The action is read from the PAUSE constant and is printed only when a step has set one.
    if (status == ExecutionStatus.PAUSE && status.getAction() != null)
    {
      UserAction action = status.getAction();
      out.println("action " + action.getMetaData());
      for (UserContextData data : action.getContext().getContextData())
      {
        // An entry without a name is printed as a URL; a named entry is printed as a field with
        // its display name, type and order.
        out.println(data.getName() == null ? "url " + data.getValue()
            : "field " + data.getName() + " \"" + data.getDisplayName() + "\" " + data.getMetaData().getType() + " " + data.getOrder());
      }
    }
    // Error codes are printed for every outcome, including success and pause.
    for (ErrorCode code : context.getErrorCodes())
    {
      out.println("error code " + code + " " + code.getSecondaryErrorMessage());
    }
    for (PluginResponse pluginResponse : context.getAllResponses())
    {
      // On success every plugin response is printed; otherwise only ERROR-type responses are.
      if (status == ExecutionStatus.SUCCESS || pluginResponse.getType() == PluginAttributeContextType.ERROR)
      {
        Object value = pluginResponse.getValue();
        // Array values are printed element by element instead of as an array reference.
        out.println("response " + pluginResponse.getName() + " = " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
      }
    }
    if (message != null)
    {
      out.println("message " + message);
    }
  }

  /**
   * Builds the credential from three sources in order: request parameters, then the Negotiate
   * token, then the client certificate chain.
   */
  private static Credential requestCredential(HttpServletRequest request)
  {
    Credential credential = new Credential();
    // Each request parameter keeps only its first value, so ?a=1&a=2 gives a = "1".
    for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet())
    {
      credential.addCredentialParam(parameter.getKey(), param(parameter.getKey(), parameter.getValue()[0]));
    }
    String authorization = request.getHeader("Authorization");
    if (authorization != null && authorization.startsWith("Negotiate "))
    {
      // "Negotiate " is ten characters, so the rest of the header, trimmed, is the token. Because
      // it is added after the parameters, it replaces any request parameter of the same name.
      credential.addCredentialParam("KEY_SPNEGO_TOKEN", param("KEY_SPNEGO_TOKEN", authorization.substring(10).trim()));
    }
    // The servlet container puts the client's certificate chain under this attribute when a TLS
    // client presented one.
    Object certificates = request.getAttribute("javax.servlet.request.X509Certificate");
    if (certificates instanceof X509Certificate[])
    {
      // The chain is not a String, so Credential keeps it in its generic map; it is never written
      // into a paused token.
      credential.addCredentialParam("KEY_CERTIFICATE", param("KEY_CERTIFICATE", certificates));
    }
    return credential;
  }

  private static CredentialParam param(String name, Object value)
  {
    CredentialParam param = new CredentialParam();
    param.setName(name);
    param.setKeyName(name);
    // The type is "string" even for the certificate chain; Credential decides where a parameter is
    // kept from its value, not from this type.
    param.setType("string");
    param.setValue(value);
    return param;
  }
}
