package oracle.security.am.common.diagnostic;

/**
 * Stand-in for the access server's event collector id.
 */
public interface EventCollectorID
{
  public EventCollector getCollector();
}
