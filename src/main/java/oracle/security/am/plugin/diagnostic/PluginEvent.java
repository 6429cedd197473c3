/*
 * Wraps one EventCollector so it can be passed where an EventCollectorID is expected. The
 * collector is set once in the constructor and getCollector returns it as given.
 */
package oracle.security.am.plugin.diagnostic;

import oracle.security.am.common.diagnostic.EventCollector;
import oracle.security.am.common.diagnostic.EventCollectorID;

public class PluginEvent implements EventCollectorID
{
    private EventCollector collector;

    /**
     * Constructor
     * @param aCollector Collector associated with this Event
     */
    public PluginEvent(EventCollector aCollector)
    {
        collector = aCollector;
    }

    public EventCollector getCollector()
    {
        return collector;
    }
}
