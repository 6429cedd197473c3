package oracle.security.am.plugin.diagnostic;

import oracle.security.am.common.diagnostic.PhaseEventCollector;
import oracle.security.am.common.diagnostic.PhaseEventCollectorID;
import oracle.security.am.common.utilities.constant.Component;

/**
 * One shared PhaseEventCollector per phase, created at class initialization. Paths are the plugin
 * metrics path plus a suffix that need not match the constant name: LOCATE_INSTANCE maps to
 * ".../PluginLocate". Every constant passes the same value, 511, as the second argument.
 */
public enum PluginPhaseEventCollector implements PhaseEventCollectorID
{
    /** For collecting Statistics of Plugin upload*/
    UPLOAD(new PhaseEventCollector(Component.PLGN.m_metricsPath + "/" + "Upload",
            511)),

    /** For collecting Statistics of Plugin distribution*/
    DISTRIBUTION(new PhaseEventCollector(Component.PLGN.m_metricsPath + "/" + "Distribution",
            511)),

    /** For collecting Statistics of Plugin activation*/
    ACTIVATION(new PhaseEventCollector(Component.PLGN.m_metricsPath + "/" + "Activation",
            511)),

    /** For collecting Statistics of Plugin removed*/
    REMOVED(new PhaseEventCollector(Component.PLGN.m_metricsPath + "/" + "Removed",
            511)),

    /** For collecting Statistics of Plugin executed*/
    EXECUTION_PROCESS(new PhaseEventCollector(Component.PLGN.m_metricsPath + "/" + "ExecutionProcess",
            511)),
    /** For collecting plugin instance locating stats */
    LOCATE_INSTANCE(new PhaseEventCollector(Component.PLGN.m_metricsPath + "/" + "PluginLocate", 511)),
    /** For collecting plugin Initialization stats */
    PLUGIN_INIT(new PhaseEventCollector(Component.PLGN.m_metricsPath + "/" + "PLUGIN_INIT", 511));
    
    private PhaseEventCollector m_collector;

    private PluginPhaseEventCollector(PhaseEventCollector collector)
    {
        m_collector = collector;
    }

    public PhaseEventCollector getCollector()
    {
        return m_collector;
    }

}
