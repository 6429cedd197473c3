/*
 * Builds a ready-to-use plugin instance from its runtime configuration. getPlugin reads the config
 * for the name and, when it is valid, first instantiates the configured class directly. If that
 * class is not found, or is not a GenericPluginService, it falls back to the default provider's
 * getPlugin. Whatever instance results is then initialized with a PluginConfig view over the
 * configured parameters. An invalid config, a null class name or an empty provider lookup yields
 * null.
 */
package oracle.security.am.plugin.internal;

import java.io.Serializable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.am.common.utilities.constant.Component;
import oracle.security.am.common.utilities.exception.AmRuntimeException;
import oracle.security.am.common.utilities.log.OAMLogger;
import oracle.security.am.plugin.GenericPluginService;
import oracle.security.am.plugin.PluginConfig;

public class GenericPluginFactory {
    private static Logger LOGGER = OAMLogger.getLogger(Component.PLGN);
    private static String CLASS_NAME = GenericPluginFactory.class.getName();

    /**
     * On the direct path each call creates a new object. On both paths the returned plugin has
     * already had initialize called on it.
     */
    public static GenericPluginService getPlugin(String pluginName) {
        String methodName = "getPlugin";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName, pluginName);
        }

        RuntimePluginConfig config = new RuntimePluginConfig(pluginName);
        if (LOGGER.isLoggable(Level.FINE)) {
            String message = "Plugin config: {0}";
            LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message, config);
        }

        GenericPluginService plugin = null;

        if (config.isPluginValid()) {
            String className = config.getImplementationClassName();
            if (LOGGER.isLoggable(Level.FINE)) {
                String message = "Plugin Name: {0}, Class name: {1}";
                Object[] params = { pluginName, className };
                LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message, params);
            }

            if (className != null) {
                // A null here means the class was absent or of the wrong type. Other reflection
                // errors throw and do not fall back to the provider.
                plugin = loadSystemPlugin(className);
                if (plugin == null) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        String message = "Loading class using plugin service: {0}";
                        LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message, className);
                    }
                    // The provider is asked by plugin name, not class name. If the provider itself
                    // cannot be built, AmRuntimeException propagates from here.
                    AMPluginProvider service = AMPluginProviderFactory.getDefaultPluginProvider();
                    plugin = service.getPlugin(pluginName);
                    if (LOGGER.isLoggable(Level.FINE)) {
                        String message = "Loaded class using plugin service: {0}";
                        LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message, plugin);
                    }
                }
            }

            if (plugin != null) {
                // Declared final so the anonymous PluginConfig can capture it. Both of that
                // config's methods read this same map object each time they are called.
                final Map<String, Serializable> initParams = config.getInitParamters();
                if (LOGGER.isLoggable(Level.FINE)) {
                    String message = "Plugin instance params: {0}";
                    LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message, initParams);
                }

                // initialize runs for every instance handed back, whether it came from direct
                // loading or from the provider.
                plugin.initialize(new PluginConfig() {
                    @Override
                    public Map<String, Serializable> getParameters() {
                        return initParams;
                    }

                    @Override
                    public Serializable getParameter(String parameterName) {
                        return initParams.get(parameterName);
                    }
                });
            }
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName, plugin);
        }
        return plugin;
    }

    /**
     * Returns null when the class cannot be found by this class's loader or is not a
     * GenericPluginService. Any other failure, such as a class without an accessible no-argument
     * constructor, throws AmRuntimeException.
     */
    private static GenericPluginService loadSystemPlugin(String className) {
        String methodName = "loadSystemPlugin";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName, className);
        }

        GenericPluginService plugin = null;

        try {
            Class<?> clazz = Class.forName(className);
            Object pluginInstance = clazz.newInstance();
            if (LOGGER.isLoggable(Level.FINER)) {
                String message = "Instanciated: {0}";
                LOGGER.logp(Level.FINER, CLASS_NAME, methodName, message, pluginInstance);
            }
            // A class that loads but is not a GenericPluginService leaves plugin null, so the
            // caller falls back to the provider.
            if (pluginInstance instanceof GenericPluginService) {
                plugin = (GenericPluginService) pluginInstance;
            }
        } catch (ClassNotFoundException e) {
            String message = "Class not found exception";
            // Logged at FINE without the exception. The caller treats the null result as its cue
            // to ask the provider instead.
            LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message);
        } catch (Exception e) {
            throw new AmRuntimeException("Exception while loading system plugin", e);
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName, plugin);
        }
        return plugin;

    }
}
