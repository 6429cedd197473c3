/*
 * Looks up a named plugin through GenericPluginFactory and narrows it to either an authentication
 * plugin or an execution strategy. Each method returns null when the plugin is missing or is of
 * another type. A shared DiagnosticUtil, created once in the static block, times every lookup
 * under the LOCATE_INSTANCE phase collector. If that setup failed, s_digUtil stays null and both
 * methods skip timing entirely.
 */
package oracle.security.am.plugin.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.am.common.diagnostic.DiagnosticException;
import oracle.security.am.common.diagnostic.DiagnosticUtil;
import oracle.security.am.common.utilities.constant.Component;
import oracle.security.am.common.utilities.log.OAMLogger;
import oracle.security.am.plugin.AbstractPluginExecutionStrategy;
import oracle.security.am.plugin.GenericPluginService;
import oracle.security.am.plugin.authn.AbstractAuthenticationPlugIn;
import oracle.security.am.plugin.diagnostic.PluginDiagnosticConfigMediator;
import oracle.security.am.plugin.diagnostic.PluginPhaseEvent;
import oracle.security.am.plugin.diagnostic.PluginPhaseEventCollector;

public class AMPluginLocator {
    private static Logger LOGGER = OAMLogger.getLogger(Component.PLGN);
    private static String CLASS_NAME = AMPluginLocator.class.getName();
    /**
     * Stays null unless the static block succeeds, which is why every diagnostic call below checks
     * it first.
     */
    private static DiagnosticUtil s_digUtil = null;

    static {
        // Runs once when the class loads. A DiagnosticException from building the mediator is
        // logged at FINE and class loading continues; lookups then run untimed.
        try{
            // A DiagnosticException from building the mediator is only logged at FINE. Class
            // loading still completes, so the locator keeps working without metrics.
            s_digUtil = DiagnosticUtil.getInstance(new PluginDiagnosticConfigMediator());
        }catch(DiagnosticException e){
            LOGGER.log(Level.FINE,"Ignoring error while intilizing PluginDiagnostics",e);
        }
    }

    /**
     * Returns null for an unknown plugin or for one that is not an AbstractAuthenticationPlugIn.
     * The factory has already called initialize on any instance it returns.
     */
    public static AbstractAuthenticationPlugIn getAuthenticationPlugin(String pluginName) {
        String methodName = "getAuthenticationPlugin";
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.entering(CLASS_NAME, methodName, pluginName);
        }
        
      //################################Diagnostics start##################################
        long startTime = s_digUtil == null ? 0L : s_digUtil.startEvent(PluginPhaseEventCollector.LOCATE_INSTANCE);
      //################################Diagnostics start##################################
        GenericPluginService plugin = GenericPluginFactory.getPlugin(pluginName);
        AbstractAuthenticationPlugIn authnPlugin = null;
        // instanceof is false for null, so a plugin the factory could not find simply yields null
        // rather than a cast failure.
        if(plugin instanceof AbstractAuthenticationPlugIn){
            authnPlugin = (AbstractAuthenticationPlugIn)plugin;
        }
        
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName, authnPlugin);
        }
        
        // ################################Diagnostics end##################################
        if (s_digUtil != null) {
            // Records the time elapsed since startTime under LOCATE_INSTANCE. The key is "AUTHN:"
            // plus the plugin name, so a plugin named MyPlugin is recorded as "AUTHN:MyPlugin".
            s_digUtil.grabPhaseEvent(new PluginPhaseEvent(PluginPhaseEventCollector.LOCATE_INSTANCE),
                    "AUTHN:" + pluginName, startTime);
        }
        // ################################Diagnostics end##################################
        
        
        return authnPlugin;
    }

    /**
     * Performs the same lookup and timing as getAuthenticationPlugin but narrows to
     * AbstractPluginExecutionStrategy. Here the exit trace is logged after the diagnostic event
     * rather than before it.
     */
    public static AbstractPluginExecutionStrategy getPluginExecutionStrategy(String pluginName) {
        String methodName = "getPluginExecutionStrategy";
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.entering(CLASS_NAME, methodName, pluginName);
        }
        
      //################################Diagnostics start##################################
        long startTime = s_digUtil == null ? 0L : s_digUtil.startEvent(PluginPhaseEventCollector.LOCATE_INSTANCE);
      //################################Diagnostics start##################################
        GenericPluginService plugin = GenericPluginFactory.getPlugin(pluginName);
        AbstractPluginExecutionStrategy authStrategy = null;
        if(plugin instanceof AbstractPluginExecutionStrategy){
            authStrategy = (AbstractPluginExecutionStrategy)plugin;
        }
        
        // ################################Diagnostics end##################################
        if (s_digUtil != null) {
            // This uses the same "AUTHN:" prefix as the authentication lookup, so samples from
            // both methods for one plugin name fall under one key.
            s_digUtil.grabPhaseEvent(new PluginPhaseEvent(PluginPhaseEventCollector.LOCATE_INSTANCE),
                    "AUTHN:" + pluginName, startTime);
        }
        // ################################Diagnostics end##################################
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.exiting(CLASS_NAME, methodName, authStrategy);
        }
        return authStrategy;
    }
}
