package oracle.security.am.plugin.authn;

import oracle.security.am.plugin.AbstractAMPlugin;
import oracle.security.am.plugin.ExecutionStatus;

/**
 * An authentication plugin runs one step of an authentication module.
 */
public abstract class AbstractAuthenticationPlugIn extends AbstractAMPlugin
{
  public abstract ExecutionStatus process(AuthenticationContext context) throws AuthenticationException;
}
