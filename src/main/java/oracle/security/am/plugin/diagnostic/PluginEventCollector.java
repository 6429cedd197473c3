package oracle.security.am.plugin.diagnostic;

import oracle.security.am.common.diagnostic.EventCollector;
import oracle.security.am.common.diagnostic.EventCollectorID;
import oracle.security.am.common.utilities.constant.Component;

/**
 * Each constant owns one EventCollector built at class initialization and shared by every caller.
 * Its path is the plugin metrics path plus a suffix, e.g. ".../InstanceCount".
 */
public enum PluginEventCollector implements EventCollectorID
{
    /** Collects total number of invocation made to Plugin*/
    INVOCATION_COUNT(new EventCollector(Component.PLGN.m_metricsPath+"/"+"InvocationCount")),

    /** Collects total number of instance creation of Plugin*/
    INSTANCE_COUNT(new EventCollector(Component.PLGN.m_metricsPath + "/" + "InstanceCount"));

    private EventCollector m_collector;

    private PluginEventCollector(EventCollector collector)
    {
        m_collector = collector;
    }

    public EventCollector getCollector()
    {
        return m_collector;
    }

}
