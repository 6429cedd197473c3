package oracle.security.am.plugin.diagnostic;

import oracle.security.am.common.diagnostic.PhaseEventCollector;
import oracle.security.am.common.diagnostic.PhaseEventCollectorID;

/**
 * Phase event that carries a PhaseEventCollector.
 */
public class PluginPhaseEvent implements PhaseEventCollectorID
{
    private PhaseEventCollector collector;

    /**
     * Constructor
     * @param aCollectorId Collector id associated with this Event
     */
    public PluginPhaseEvent(PluginPhaseEventCollector aCollectorId)
    {
        // Takes the collector owned by the enum constant, so every event built from the same
        // constant reports into one shared collector.
        collector = aCollectorId.getCollector();
    }

    /**
     * Constructor
     * @param aCollector Collector associated with this Event
     */
    public PluginPhaseEvent(PhaseEventCollector aCollector)
    {
        collector = aCollector;
    }

    public PhaseEventCollector getCollector()
    {
        return collector;
    }
}
