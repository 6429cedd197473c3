package oracle.security.am.plugin;

import oracle.security.am.plugin.impl.UserAction;

/**
 * Result of a plugin step. A PAUSE carries the user action to show.
 */
public enum ExecutionStatus
{
  SUCCESS, FAILURE, PAUSE, ABORT;

  private UserAction action;

  public void setAction(UserAction action)
  {
    this.action = action;
  }

  public UserAction getAction()
  {
    return action;
  }
}
