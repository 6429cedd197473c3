/*
 * Starts and stops a plugin provider for every AMPluginProvider.Type, then installs plugin jars as
 * OSGi bundles. start builds one ordered map from plugin name to a file: location for each jar
 * found under the domain's plugins directory. It passes that map to each provider's initialize and
 * then start, and only after all providers are running does it install and start a bundle for each
 * plugin whose stored status is activated. Bundle installation goes through the default provider's
 * bundle context. A plugin whose install or start throws BundleException gets exactly one more
 * attempt after the first pass over all plugins.
 */
package oracle.security.am.plugin.internal;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.am.common.utilities.constant.Component;
import oracle.security.am.common.utilities.log.OAMLogger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * This is the OSGI Plugin Service.
 */
public class OSGIPluginService {

    private static final Logger LOGGER = OAMLogger.getLogger(Component.PLGN);
    private static final String CLASS_NAME = OSGIPluginService.class.getName();

    /**
     * Eagerly created single instance; the private constructor means getInstance always returns
     * this same object.
     */
    private static final OSGIPluginService s_service = new OSGIPluginService();

    private OSGIPluginService() { }
    public static OSGIPluginService getInstance() {
        return s_service;
    }

    public void start() throws BundleException {
        final String methodName = "start";
        LOGGER.entering(CLASS_NAME, methodName);


        // Computed once and shared by every provider and by bundle loading, so all of them work
        // from the same set of jars.
        Map<String, String> pluginJarPaths = getPluginJarPaths();

        for (AMPluginProvider.Type type: AMPluginProvider.Type.values()) {
            AMPluginProvider pluginProvider = AMPluginProviderFactory.getPluginProvider(type);

            if (LOGGER.isLoggable(Level.FINER)) {
            	String message = "Starting plugin-provider: {0}";
                LOGGER.logp(Level.FINER, CLASS_NAME, methodName, message, type);
            }

            // For each type, initialize runs before start, and types are handled one at a time in
            // enum declaration order.
            pluginProvider.initialize(pluginJarPaths);
            pluginProvider.start();
        }
        // Reached only if no provider threw; an exception from any provider ends the loop and
        // skips bundle loading.
        loadActivatedBundles(pluginJarPaths);
        LOGGER.exiting(CLASS_NAME, methodName);
    }

    public void stop() throws BundleException {
        final String methodName = "stop";
        LOGGER.entering(CLASS_NAME, methodName);

        // Providers are stopped in the same order they were started. Bundles installed by
        // loadActivatedBundles are not uninstalled here.
        for (AMPluginProvider.Type type: AMPluginProvider.Type.values()) {
            AMPluginProvider pluginProvider = AMPluginProviderFactory.getPluginProvider(type);
            if (LOGGER.isLoggable(Level.FINER)) {
                String message = "Stopping plugin-provider: {0}";
                LOGGER.logp(Level.FINER, CLASS_NAME, methodName, message, type);
            }
            pluginProvider.stop();
        }

        LOGGER.exiting(CLASS_NAME, methodName);
    }

    public BundleContext getBundleContext() {
        return AMPluginProviderFactory.getDefaultPluginProvider().getBundleContext();
    }

    private void loadActivatedBundles(final Map<String, String> pluginJarPaths) throws BundleException {
        final String methodName = "loadActivatedBundles";
        LOGGER.entering(CLASS_NAME, methodName);
        // the plugins first time starts failed, and will try again after all plugins are installed.
        Map<String, String> firstTimeFailedPlugins = new HashMap<String, String>();

        for (Map.Entry<String, String> entry : pluginJarPaths.entrySet()) {
            String pluginName = entry.getKey();
            String pluginJarPath = entry.getValue();
            try {
            	RuntimePluginConfig config = new RuntimePluginConfig(pluginName);
                // Plugins whose status is not activated are skipped without a log entry and get no
                // bundle.
                if (config.isPluginValid()) {
                    // Only BundleException is caught. Per the OSGi spec, installing a location
                    // that is already installed returns the existing bundle, so a bundle that
                    // installed but failed to start can be started again on retry.
                    Bundle bundle = getBundleContext().installBundle(pluginJarPath);
                    bundle.start();
                }
            } catch (BundleException e) {
                final String message = "Failed to start the bundle for plugin." + "Will try loading again after all plugins are loaded.:  " + pluginName;
                LOGGER.logp(Level.SEVERE, CLASS_NAME, methodName, message, e);
                // A plugin that fails because something it needs is installed later in the loop
                // can succeed on the second pass.
                firstTimeFailedPlugins.put(pluginName, pluginJarPath);
            }
        }
        if (!firstTimeFailedPlugins.isEmpty()) {
            reloadFailedPlugins(firstTimeFailedPlugins);
        }
        LOGGER.exiting(CLASS_NAME, methodName);
    }

    // @return Map of plugin name to jar URL for plugins whose jar exists under the domain's plugins directory.
    private Map<String, String> getPluginJarPaths() {
        // Example: with domain.home "/d" on Unix, plugin "Foo" maps to
        // "file:/d/config/fmwconfig/oam/plugins/Foo.jar". If domain.home is unset, the path starts
        // at the file-system root.
        final String methodName = "getPluginJarPaths";
        String[] pluginNames = RuntimePluginConfig.getAllPluginNames();
        // Insertion order follows the names from configuration, which sets the first-pass install
        // order.
        Map<String, String> pluginJarPaths = new LinkedHashMap<String, String>();

        if (LOGGER.isLoggable(Level.FINE)) {
            final String message = "Number of registered plugins: {0}";
            LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message, pluginNames.length);
        }

        String domainHomePath = System.getProperty("domain.home", "");

        for (String pluginName : pluginNames) {
        	String jarName = domainHomePath + File.separator 
        			+ "config" + File.separator + "fmwconfig" + File.separator + "oam" 
        			+ File.separator + "plugins" + File.separator + pluginName + ".jar";
            File file = new File(jarName);
            // Plugins without a jar are left out of the map, so no provider sees them and no
            // bundle is installed for them.
            if (file.exists()) {
            	String pluginJarPath = "file:" + jarName;
                pluginJarPaths.put(pluginName, pluginJarPath);
                
                if (LOGGER.isLoggable(Level.FINE)) {
                	final String message = "Plugin: {0} - installing bundle: {1}";
                    LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message, 
                    		new Object[] {pluginName, pluginJarPath});
                }
            } else {
                if (LOGGER.isLoggable(Level.FINE)) {
                    final String message = "Plugin: {0} - bundle: {1} does not exist. Assuming system plugin.";
                    LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message,
                    		 new Object[] {pluginName, jarName});
                }
            }
        }

        return pluginJarPaths;
    }

    private void reloadFailedPlugins(final Map<String, String> firstTimeFailedPlugins) {
        final String methodName = "reloadFailedPlugins";
        LOGGER.entering(CLASS_NAME, methodName);
        // This is the last attempt: failures are only logged, not rethrown, so start still
        // finishes normally.
        for (Map.Entry<String, String> entry : firstTimeFailedPlugins.entrySet()) {
            String pluginName = entry.getKey();
            String pluginJarPath = entry.getValue();
            try {
            	RuntimePluginConfig config = new RuntimePluginConfig(pluginName);
                if (config.isPluginValid()) {
                    Bundle bundle = getBundleContext().installBundle(pluginJarPath);
                    bundle.start();
                }
            } catch (BundleException e) {
                final String message = "Failed to start the bundle for plugin again.  " + pluginName;
                LOGGER.logp(Level.SEVERE, CLASS_NAME, methodName, message, e);
            }
        }
        LOGGER.exiting(CLASS_NAME, methodName);
    }
}
