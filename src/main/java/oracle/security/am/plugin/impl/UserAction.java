package oracle.security.am.plugin.impl;

/**
 * What a paused step asks the user for, and how the host shows it.
 */
public class UserAction
{
  private UserActionContext context;
  private UserActionMetaData metaData;

  public UserAction(UserActionContext context, UserActionMetaData metaData)
  {
    this.context = context;
    this.metaData = metaData;
  }

  public UserActionContext getContext()
  {
    return context;
  }

  public UserActionMetaData getMetaData()
  {
    return metaData;
  }
}
