/*
 * Declares the single tracing field that plugin diagnostics record: the plugin name.
 */
package oracle.security.am.plugin.diagnostic;

import oracle.security.am.common.diagnostic.TracingFieldID;

public enum PluginTraceField implements TracingFieldID
{
    /**
     * Name of the plugin
     */
    PLUGIN_NAME,
    
}
