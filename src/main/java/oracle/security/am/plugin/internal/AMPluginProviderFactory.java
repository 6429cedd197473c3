/*
 * Creates and caches one AMPluginProvider per provider type. On a cache miss, getPluginProvider
 * calls initializeAndCacheProvider, which maps the type to a class name. That method then
 * re-checks the map under a lock and calls initializeProvider to load and instantiate the class by
 * reflection. Any load, instantiation or type failure surfaces as an AmRuntimeException and
 * nothing is cached, so the next call tries again.
 */
package oracle.security.am.plugin.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.am.common.utilities.constant.Component;
import oracle.security.am.common.utilities.exception.AmRuntimeException;
import oracle.security.am.common.utilities.log.OAMLogger;

/**
 * This class loads and caches the plugin service provider for a provider type.
 */

public class AMPluginProviderFactory {
    private static Logger LOGGER = OAMLogger.getLogger(Component.PLGN);
    private static String CLASS_NAME = AMPluginProviderFactory.class.getName();
    /**
     * The ConcurrentHashMap lets callers read a cached provider without locking. Writes happen
     * only inside the synchronized block in initializeAndCacheProvider.
     */
    private static Map<AMPluginProvider.Type, AMPluginProvider> s_providerMap = new ConcurrentHashMap<AMPluginProvider.Type, AMPluginProvider>();

    /**
     * Returns null only for a null type. A type with no known class name, or a class that cannot
     * become a provider, throws AmRuntimeException instead.
     */
    public static AMPluginProvider getPluginProvider(AMPluginProvider.Type type) {
        String methodName = "getPluginProvider";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName, type);
        }
        AMPluginProvider provider = null;
        if (type != null) {
            // This unlocked check can race with another thread. The synchronized re-check in
            // initializeAndCacheProvider still limits creation to one provider per type.
            boolean providerInitialized = s_providerMap.containsKey(type);
            if (LOGGER.isLoggable(Level.FINER)) {
                String message = "Provider {0} already initialized {1}";
                Object[] params = { type, providerInitialized };
                LOGGER.logp(Level.FINER, CLASS_NAME, methodName, message, params);
            }
            if (!providerInitialized) {
                initializeAndCacheProvider(type);
            }
            // Reached only when initialization returned normally; if it threw, the exception has
            // already left this method.
            provider = s_providerMap.get(type);
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName, provider);
        }

        return provider;
    }

    private static void initializeAndCacheProvider(AMPluginProvider.Type type) {
        String methodName = "initializeAndCacheProvider";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName, type);
        }
        String providerClassName = null;
        // Only FELIX maps to a class name. Any other type leaves the name null, which makes
        // initializeProvider throw.
        switch (type) {
        case FELIX:
            providerClassName = "oracle.security.am.plugin.felix.FelixPluginProviderImpl";
            break;
        default:
            break;
        }

        // Double-checked under the map's lock, so a thread that lost the race finds the key
        // present and does not build a second provider.
        synchronized (s_providerMap) {
            if (!s_providerMap.containsKey(type)) {
                AMPluginProvider provider = initializeProvider(providerClassName);
                // The put runs only after initializeProvider returned a non-null provider, so a
                // failed attempt never leaves an entry behind.
                s_providerMap.put(type, provider);
            }
        }

        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Always asks for the FELIX provider, which is the one GenericPluginFactory falls back to.
     */
    public static AMPluginProvider getDefaultPluginProvider() {
        return getPluginProvider(AMPluginProvider.Type.FELIX);
    }

    private static AMPluginProvider initializeProvider(String providerClassName) {
        String methodName = "initializeProvider";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName, providerClassName);
        }

        AMPluginProvider pluginProvider = null;
        if (providerClassName != null) {
            try {
                // Single-argument Class.forName uses this class's loader, and newInstance needs an
                // accessible no-argument constructor.
                Class<?> pluginServiceClass = Class.forName(providerClassName);
                Object pluginFactoryObject = pluginServiceClass.newInstance();
                if (LOGGER.isLoggable(Level.FINER)) {
                    String message = "Instanciated: {0}";
                    LOGGER.logp(Level.FINER, CLASS_NAME, methodName, message, pluginFactoryObject);
                }
                // An object of any other type leaves pluginProvider null, so the check below
                // rejects it.
                if (pluginFactoryObject instanceof AMPluginProvider) {
                    pluginProvider = (AMPluginProvider) pluginFactoryObject;
                }
            } catch (Exception e) {
                String message = "Exception while initializing plugin factory";
                // Wraps every reflection failure with its cause attached and rethrows it, so the
                // null check below is skipped on that path.
                AmRuntimeException ex = new AmRuntimeException(message, e);
                LOGGER.throwing(CLASS_NAME, methodName, ex);
                throw ex;
            }
        }

        if (pluginProvider == null) {
            String message = "Cannot instantiate plugin factory instance: " + providerClassName;
            AmRuntimeException ex = new AmRuntimeException(message);
            LOGGER.throwing(CLASS_NAME, methodName, ex);
            throw ex;
        }

        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName, pluginProvider);
        }

        return pluginProvider;

    }
}
