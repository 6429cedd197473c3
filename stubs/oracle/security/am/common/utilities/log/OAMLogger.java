package oracle.security.am.common.utilities.log;

import java.util.logging.Logger;

import oracle.security.am.common.utilities.constant.Component;

/**
 * Stand-in for the access server's logger factory: one java.util.logging logger per component.
 */
public class OAMLogger
{
  public static Logger getLogger(Component component)
  {
    return Logger.getLogger("oracle.security.am." + component.name().toLowerCase());
  }
}
