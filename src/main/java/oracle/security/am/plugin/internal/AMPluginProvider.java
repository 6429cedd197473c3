/*
 * Defines the contract for a plugin provider. AMPluginProviderFactory creates the provider by
 * reflection, and GenericPluginFactory calls its getPlugin to resolve plugins by name. The
 * contract also covers listing and querying plugins, per-plugin stop, restart and unload, provider
 * start and stop, configuration, status and log level.
 */
package oracle.security.am.plugin.internal;

import java.util.Map;
import java.util.logging.Level;

import oracle.security.am.plugin.GenericPluginService;

import org.osgi.framework.BundleContext;

public interface AMPluginProvider {
    /**
     * Lists the provider kinds known to AMPluginProviderFactory, which maps each constant to one
     * implementation class name.
     */
    public static enum Type {
        FELIX;
    }

    public Map<String, GenericPluginService> getAllPlugins();

    public GenericPluginService[] getPlugins(Map<GenericPluginService.QueryKey, String> queryParams);

    public GenericPluginService getPlugin(String pluginID);

    public boolean isPlugInEnabled();

    public void stopPlugin(String pluginID);

    public void restartPlugin(String pluginID);

    public void unloadPlugin(String pluginID);

    public void setLogLevel(Level logLevel);

    public void setStatus(boolean status);

    public void stop();

    public void start();

    public void initialize(Map<String, String> properties);

    public BundleContext getBundleContext();
}
