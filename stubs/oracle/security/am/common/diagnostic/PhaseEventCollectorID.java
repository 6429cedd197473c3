package oracle.security.am.common.diagnostic;

/**
 * Stand-in for the access server's phase event collector id.
 */
public interface PhaseEventCollectorID
{
  public PhaseEventCollector getCollector();
}
