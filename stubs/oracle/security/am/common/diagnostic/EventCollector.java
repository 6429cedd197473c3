package oracle.security.am.common.diagnostic;

/**
 * Stand-in for the access server's event collector: a metrics path.
 */
public class EventCollector
{
  private final String path;

  public EventCollector(String path)
  {
    this.path = path;
  }

  public String getPath()
  {
    return path;
  }
}
