/*
 * Registers the plugin component with the shared diagnostic framework. The constructor hands the
 * base mediator four things: the id "Plugin", the two collector enums, a bundle of collector
 * descriptions, and the trace-field enum with its own bundle.
 */
package oracle.security.am.plugin.diagnostic;

import oracle.security.am.common.diagnostic.DiagnosticConfigMediator;
import oracle.security.am.common.diagnostic.DiagnosticException;
import oracle.security.am.plugin.diagnostic.resource.PluginCollectorResourceBundle;
import oracle.security.am.plugin.diagnostic.resource.PluginTraceFieldResourceBundle;

public class PluginDiagnosticConfigMediator extends DiagnosticConfigMediator
{
    public static final String     Plugin_ID          = "Plugin";
    /** array of all collectors associated with plugin*/
    private static final Class<?>[]    collectorClasses =
        {
            PluginEventCollector.class,
            PluginPhaseEventCollector.class
        };

    /**
     * Any DiagnosticException from the base constructor propagates to the caller. AMPluginLocator
     * catches it and then runs its lookups without timing.
     */
    public PluginDiagnosticConfigMediator() throws DiagnosticException
    {
        super(Plugin_ID, collectorClasses, new PluginCollectorResourceBundle(), PluginTraceField.class,
                new PluginTraceFieldResourceBundle());
    }
}
