package oracle.security.am.plugin;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.am.common.utilities.constant.Component;
import oracle.security.am.common.utilities.exception.AmRuntimeException;
import oracle.security.am.common.utilities.log.OAMLogger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * This is an implementation of AbstractAMPlugin to be inherited by AuthnPlugins
 *
 */
public abstract class AbstractAMPlugin extends OAMAbstractAMPlugin implements BundleActivator
{
  /** The Logger instance for logging all statements */
  protected final static Logger LOGGER = OAMLogger.getLogger(Component.PLGN);

  private static final String CLASS_NAME = AbstractAMPlugin.class.getName();

  private PluginConfig config;
  
  /**
   * Starts the bundle: registers the plugin class as a service and then calls {@link #startPlugin(BundleContext)}.
   */
  @Override
  public final void start(BundleContext context) throws Exception
  {
    String methodName = "start(BundleContext context)";

    if (LOGGER.isLoggable(Level.FINER))
    {
      LOGGER.entering(CLASS_NAME, methodName, context);
    }

    final Bundle bundle = context.getBundle();

    if (LOGGER.isLoggable(Level.FINE))
    {
      String message = "Bundle Properties - SymbolicName: {0}, Version: {1}, Bundle Location: {2}";
      Object[] params = { bundle.getSymbolicName(), bundle.getVersion(), bundle.getLocation() };
      LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message, params);
    }

    // plugin parameters
    final String customPluginVersion = bundle.getVersion().toString();
    final String customPluginName = bundle.getSymbolicName();
    final String customPluginLocation = bundle.getLocation();
    // The runtime class is used, so the registered name and service object belong to the concrete
    // subclass, not to this base class.
    Class<?> clazz = this.getClass();
    String customPluginClassName = clazz.getName();

    if (LOGGER.isLoggable(Level.FINE))
    {
      final String message = "Plugin Properties - Name: {0}, Version: {1}, ClassName: {2}, Plugin Load Location: {3}";
      final Object[] params =
      { customPluginName, customPluginVersion, customPluginClassName, customPluginLocation };
      LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message, params);
    }
    
    // A bundle without a symbolic name cannot be registered. Start fails with AmRuntimeException,
    // and startPlugin is never reached.
    if (null != customPluginName && customPluginName.length() != 0)
    {
      // register a service for the plugin
      final Dictionary<String, String> props = new Hashtable<String, String>();
      props.put(GenericPluginService.QueryKey.PLUGIN_CLASSNAME.name(), customPluginClassName);
      props.put(GenericPluginService.QueryKey.PLUGIN_NAME.name(), customPluginName);
      props.put(GenericPluginService.QueryKey.PLUGIN_VERSION.name(), customPluginVersion);
      // The plugin class itself is the service object, registered under the java.lang.Class name.
      // Lookups filter on the three properties above. The framework unregisters it when the bundle
      // stops.
      context.registerService(Class.class.getName(), clazz, props);
    }
    else
    {
      String message = "Invalid name for plugin: " + customPluginClassName;
      AmRuntimeException ex = new AmRuntimeException(message);
      LOGGER.throwing(CLASS_NAME, methodName, ex);
      throw ex;
    }

    // This runs only after registration has succeeded, so the plugin class is already discoverable
    // when the subclass hook executes.
    startPlugin(context);

    if (LOGGER.isLoggable(Level.FINER))
    {
      LOGGER.exiting(CLASS_NAME, methodName);
    }
  }

  /**
   * Final, like start, so subclasses hook in only through shutdownPlugin.
   */
  @Override
  public final void stop(BundleContext context) throws Exception
  {
    String methodName = "stop(BundleContext context)";
    if (LOGGER.isLoggable(Level.FINER))
    {
      LOGGER.entering(CLASS_NAME, methodName, context);
    }

    shutdownPlugin(context);

    if (LOGGER.isLoggable(Level.FINER))
    {
      LOGGER.exiting(CLASS_NAME, methodName);
    }
  }

  /**
   * This is an hook that can be overridden to do anything on start of the bundle
   * 
   * @param bundleContext
   *          the OSGi bundle context
   */
  public void startPlugin(BundleContext bundleContext)
  {

  }

  /**
   * This is an hook that can be overridden to do anything on shutdown of the bundle
   * 
   * @param bundleContext
   *          the OSGi bundle context
   */
  public void shutdownPlugin(BundleContext bundleContext)
  {

  }

}
