package oracle.security.am.common.utilities.constant;

/**
 * Stand-in for the access server's component list: the plugin component and its metrics path.
 */
public enum Component
{
  PLGN("/oam/plugin");

  public final String m_metricsPath;

  private Component(String metricsPath)
  {
    m_metricsPath = metricsPath;
  }
}
