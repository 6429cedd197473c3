package oracle.security.am.common.diagnostic;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.am.common.utilities.constant.Component;
import oracle.security.am.common.utilities.log.OAMLogger;

/**
 * Stand-in for the access server's diagnostics: times a phase and logs its count and time per tag
 * at FINE.
 */
public class DiagnosticUtil
{
  private static final Logger LOGGER = OAMLogger.getLogger(Component.PLGN);
  private final DiagnosticConfigMediator mediator;

  private DiagnosticUtil(DiagnosticConfigMediator mediator)
  {
    this.mediator = mediator;
  }

  public static DiagnosticUtil getInstance(DiagnosticConfigMediator mediator)
  {
    return new DiagnosticUtil(mediator);
  }

  public long startEvent(PhaseEventCollectorID phase)
  {
    return System.nanoTime();
  }

  public void grabPhaseEvent(PhaseEventCollectorID event, String tag, long startTime)
  {
    long nanos = System.nanoTime() - startTime;
    PhaseEventCollector collector = event.getCollector();
    long[] countAndNanos = collector.record(tag, nanos);
    if (LOGGER.isLoggable(Level.FINE))
    {
      LOGGER.log(Level.FINE, "{0} {1} {2}: {3} us, count {4}, total {5} us", new Object[] { mediator.getId(),
          collector.getPath(), tag, nanos / 1000, countAndNanos[0], countAndNanos[1] / 1000 });
    }
  }
}
