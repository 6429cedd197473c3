/*
 * Supplies display text for the plugin collectors and is passed to the diagnostic mediator. Each
 * entry is keyed by an enum constant's name and paired with a human-readable description.
 */
package oracle.security.am.plugin.diagnostic.resource;

import java.util.ListResourceBundle;

import oracle.security.am.plugin.diagnostic.PluginEventCollector;
import oracle.security.am.plugin.diagnostic.PluginPhaseEventCollector;

public class PluginCollectorResourceBundle extends ListResourceBundle{
    /**
     * ListResourceBundle reads this array to build its key lookup, so the array must hold
     * key/value pairs with non-null entries.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * The enums shown do not override toString, so each key is the constant name itself; for
     * example PluginPhaseEventCollector.DISTRIBUTION gives the key "DISTRIBUTION".
     */
    private static final Object[][] contents = {
            {PluginPhaseEventCollector.DISTRIBUTION.toString(),"Distribution statistics of the plugin"},
            {PluginPhaseEventCollector.ACTIVATION.toString(),"Activation statistics of the plugin"},
            {PluginPhaseEventCollector.EXECUTION_PROCESS.toString(),"Execution statistics of the plugin"},
            {PluginPhaseEventCollector.PLUGIN_INIT.toString(),"Initialization statistics of the plugin"},
            {PluginEventCollector.INVOCATION_COUNT.toString(),"Count of requests to Plugin"},
            {PluginEventCollector.INSTANCE_COUNT.toString(),"Count of instances created for the plugin"},
    };    
}
