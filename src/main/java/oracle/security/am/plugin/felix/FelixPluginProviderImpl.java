/*
 * Hosts plugins on an embedded Apache Felix framework and hands out a fresh plugin object on each
 * lookup. initialize copies the properties. start creates the framework with a new temporary cache
 * and extra system packages. stop halts the framework and drops the reference. Lookups build an
 * LDAP filter from query keys, find services registered under the name java.lang.Class, and turn
 * each Class found into a new instance. A false enabled flag or a null framework makes every
 * lookup return nothing. stopPlugin, restartPlugin and unloadPlugin act on the bundle whose
 * symbolic name equals the plugin ID, and need a started framework.
 */
package oracle.security.am.plugin.felix;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.am.common.utilities.constant.Component;
import oracle.security.am.common.utilities.exception.AmRuntimeException;
import oracle.security.am.common.utilities.log.OAMLogger;
import oracle.security.am.plugin.GenericPluginService;
import oracle.security.am.plugin.internal.AMPluginProvider;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Plugin provider on an Apache Felix framework. The system bundle exports the plugin API packages,
 * so a plugin bundle sees the same plugin classes as the host. A plugin bundle registers its plugin
 * class (see AbstractAMPlugin.start); lookups find that service and give a new instance of the
 * class.
 */
public class FelixPluginProviderImpl implements AMPluginProvider {
    private static final Logger LOGGER = OAMLogger.getLogger(Component.PLGN);
    private static final String CLASS_NAME = FelixPluginProviderImpl.class.getName();
    /**
     * The system bundle exports these packages, so a plugin bundle importing them gets the host's
     * classes. That is what lets the instanceof GenericPluginService check in newInstance succeed
     * for a plugin's class.
     */
    private static final String EXPORTED_PACKAGES = "oracle.security.am.plugin,oracle.security.am.plugin.authn,"
            + "oracle.security.am.plugin.impl,oracle.security.am.plugin.internal,"
            + "oracle.security.am.common.utilities.constant,oracle.security.am.common.utilities.log,"
            + "oracle.security.am.common.utilities.exception,oracle.security.am.common.policy.runtime";

    /**
     * Replaced by a copy in initialize and shown in the start log.
     */
    private Map<String, String> pluginJarPaths = new HashMap<String, String>();
    private Felix framework;
    /**
     * When false, findServices returns no references, so getAllPlugins, getPlugins and getPlugin
     * come back empty. The bundle operations do not check this flag.
     */
    private boolean enabled = true;

    @Override
    public void initialize(Map<String, String> properties) {
        // Copies the map, so later changes to the caller's map do not reach this provider.
        pluginJarPaths = new HashMap<String, String>(properties);
    }

    @Override
    public void start() {
        final String methodName = "start";
        try {
            // Each start gets a new temporary directory for the bundle cache, and the
            // clean-on-first-init setting makes Felix empty that storage when it first
            // initializes.
            File storage = Files.createTempDirectory("felix-cache").toFile();
            Map<String, Object> config = new HashMap<String, Object>();
            config.put(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath());
            config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
            config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, EXPORTED_PACKAGES);
            framework = new Felix(config);
            framework.start();
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLASS_NAME, methodName, "Felix started, storage {0}, plugins {1}",
                        new Object[] { storage, pluginJarPaths });
            }
        } catch (Exception e) {
            // Any checked failure, including creating the temporary directory, is wrapped in an
            // unchecked exception.
            throw new AmRuntimeException("Cannot start the plugin framework", e);
        }
    }

    @Override
    public void stop() {
        if (framework != null) {
            try {
                framework.stop();
                // A timeout of 0 waits until the framework has fully stopped. The field is cleared
                // only after that, and an exception leaves it set.
                framework.waitForStop(0);
            } catch (Exception e) {
                throw new AmRuntimeException("Cannot stop the plugin framework", e);
            }
            framework = null;
        }
    }

    @Override
    public BundleContext getBundleContext() {
        // Null before start and after stop. findServices checks the framework first, but
        // findBundle and newInstance call methods on this result directly.
        return framework == null ? null : framework.getBundleContext();
    }

    @Override
    public Map<String, GenericPluginService> getAllPlugins() {
        // Keeps the order in which the framework returned the references. If a later plugin has
        // the same PLUGIN_NAME property, it replaces the value but keeps the first one's position.
        Map<String, GenericPluginService> plugins = new LinkedHashMap<String, GenericPluginService>();
        for (ServiceReference<?> reference : findServices(null)) {
            GenericPluginService plugin = newInstance(reference);
            if (plugin != null) {
                plugins.put((String) reference.getProperty(GenericPluginService.QueryKey.PLUGIN_NAME.name()), plugin);
            }
        }
        return plugins;
    }

    @Override
    public GenericPluginService[] getPlugins(Map<GenericPluginService.QueryKey, String> queryParams) {
        // Builds an AND of one equality item per query entry. For example, {PLUGIN_NAME=Foo}
        // becomes (&(PLUGIN_NAME=Foo)), with the closing parenthesis added below.
        StringBuilder filter = new StringBuilder("(&");
        for (Map.Entry<GenericPluginService.QueryKey, String> entry : queryParams.entrySet()) {
            filter.append('(').append(entry.getKey().name()).append('=').append(escape(entry.getValue())).append(')');
        }
        List<GenericPluginService> plugins = new ArrayList<GenericPluginService>();
        for (ServiceReference<?> reference : findServices(filter.append(')').toString())) {
            GenericPluginService plugin = newInstance(reference);
            if (plugin != null) {
                plugins.add(plugin);
            }
        }
        return plugins.toArray(new GenericPluginService[0]);
    }

    @Override
    public GenericPluginService getPlugin(String pluginID) {
        Map<GenericPluginService.QueryKey, String> query = new HashMap<GenericPluginService.QueryKey, String>();
        query.put(GenericPluginService.QueryKey.PLUGIN_NAME, pluginID);
        GenericPluginService[] plugins = getPlugins(query);
        // Returns the first match in the framework's order, or null when nothing matches the
        // PLUGIN_NAME property.
        return plugins.length == 0 ? null : plugins[0];
    }

    @Override
    public boolean isPlugInEnabled() {
        return enabled;
    }

    @Override
    public void setStatus(boolean status) {
        enabled = status;
    }

    @Override
    public void stopPlugin(String pluginID) {
        try {
            Bundle bundle = findBundle(pluginID);
            if (bundle != null) {
                bundle.stop();
            }
        } catch (BundleException e) {
            throw new AmRuntimeException("Cannot stop plugin " + pluginID, e);
        }
    }

    @Override
    public void restartPlugin(String pluginID) {
        try {
            Bundle bundle = findBundle(pluginID);
            if (bundle != null) {
                // If stop throws, start is skipped and the exception is wrapped.
                bundle.stop();
                bundle.start();
            }
        } catch (BundleException e) {
            throw new AmRuntimeException("Cannot restart plugin " + pluginID, e);
        }
    }

    @Override
    public void unloadPlugin(String pluginID) {
        try {
            Bundle bundle = findBundle(pluginID);
            if (bundle != null) {
                // Uninstalling removes the bundle from the framework, so later lookups no longer
                // find the services it registered.
                bundle.uninstall();
            }
        } catch (BundleException e) {
            throw new AmRuntimeException("Cannot unload plugin " + pluginID, e);
        }
    }

    @Override
    public void setLogLevel(Level logLevel) {
        LOGGER.setLevel(logLevel);
    }

    private Bundle findBundle(String pluginID) {
        for (Bundle bundle : getBundleContext().getBundles()) {
            // Matches the bundle's symbolic name, not the PLUGIN_NAME service property that
            // lookups use. The first bundle with that name wins. A null result makes the callers
            // do nothing.
            if (pluginID.equals(bundle.getSymbolicName())) {
                return bundle;
            }
        }
        return null;
    }

    private ServiceReference<?>[] findServices(String filter) {
        // A disabled provider, or one that has not started, reports no services instead of
        // failing.
        if (!enabled || framework == null) {
            return new ServiceReference<?>[0];
        }
        try {
            // The service object is the plugin's Class. A null filter matches every such service.
            // getServiceReferences returns null rather than an empty array when nothing matches.
            ServiceReference<?>[] references = getBundleContext().getServiceReferences(Class.class.getName(), filter);
            return references == null ? new ServiceReference<?>[0] : references;
        } catch (InvalidSyntaxException e) {
            throw new AmRuntimeException("Invalid plugin query " + filter, e);
        }
    }

    private GenericPluginService newInstance(ServiceReference<?> reference) {
        final String methodName = "newInstance";
        Object service = getBundleContext().getService(reference);
        try {
            // Calls the no-argument constructor, so every caller gets its own object. It returns
            // null if the service is not a Class, or if the instance is not a
            // GenericPluginService, and callers skip null.
            Object plugin = service instanceof Class ? ((Class<?>) service).getDeclaredConstructor().newInstance() : null;
            return plugin instanceof GenericPluginService ? (GenericPluginService) plugin : null;
        } catch (Exception e) {
            LOGGER.logp(Level.WARNING, CLASS_NAME, methodName, "Cannot instantiate plugin " + service, e);
            return null;
        } finally {
            // The service was only needed to get the class. Its use count is released in every
            // case, including after a constructor failure.
            getBundleContext().ungetService(reference);
        }
    }

    private static String escape(String value) {
        // Backslash is escaped first so that the backslashes added for *, ( and ) are not doubled.
        // For example, a(b* becomes a\(b\*.
        return value.replace("\\", "\\\\").replace("*", "\\*").replace("(", "\\(").replace(")", "\\)");
    }
}
