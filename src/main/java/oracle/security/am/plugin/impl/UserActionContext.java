package oracle.security.am.plugin.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a user action and the command (the step) that the answer goes back to.
 */
public class UserActionContext
{
  private List<UserContextData> contextData = new ArrayList<UserContextData>();
  private String userActionCommand;

  public List<UserContextData> getContextData()
  {
    return contextData;
  }

  public void setUserActionCommand(String userActionCommand)
  {
    this.userActionCommand = userActionCommand;
  }
}
