package oracle.security.am.plugin.diagnostic;

/**
 * Outcomes of plugin lifecycle calls. Create, distribute, activate, deactivate and delete each
 * have a success and a failure constant. The two invocation constants have only one each.
 */
public enum PluginEventType
{
    /**
     * When create plugin method call succeded
     */
    CREATE_PLUGIN_SUCCESS,
    /**
     * When create plugin method call failed
     */
    CREATE_PLUGIN_FAILURE,
    /**
     * When distribute plugin method call succeded
     */
    DISTRIBUTE_PLUGIN_SUCCESS,
    /**
     * When distribute plugin method call failed
     */
    DISTRIBUTE_PLUGIN_FAILURE,
    /**
     * When activate plugin method call succeded
     */
    ACTIVATE_PLUGIN_SUCCESS,
    /**
     * When activate plugin method call failed
     */
    ACTIVATE_PLUGIN_FAILURE,
    /**
     * When deactivate plugin method call succeded
     */
    DEACTIVATE_PLUGIN_SUCCESS,
    /**
     * When deactivate plugin method call failed
     */
    DEACTIVATE_PLUGIN_FAILURE,
    /**
     * When delete plugin method call succeded
     */
    DELETE_PLUGIN_SUCCESS,
    /**
     * When delete plugin method call failed
     */
    DELETE_PLUGIN_FAILURE,
    /**
     * When start invocation plugin method call succeded
     */
    START_INVOCATION_PLUGIN,
    /**
     * When complete plugin method call succeded
     */
    COMPLETE_INVOCATIONPOLICY; 
}
