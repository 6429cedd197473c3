package oracle.security.am.common.diagnostic;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the access server's phase event collector: counts the phase and adds up its time
 * per tag.
 */
public class PhaseEventCollector extends EventCollector
{
  private final Map<String, long[]> countAndNanosByTag = new HashMap<String, long[]>();

  public PhaseEventCollector(String path, int mask)
  {
    super(path);
  }

  synchronized long[] record(String tag, long nanos)
  {
    long[] countAndNanos = countAndNanosByTag.computeIfAbsent(tag, k -> new long[2]);
    countAndNanos[0]++;
    countAndNanos[1] += nanos;
    return countAndNanos.clone();
  }
}
