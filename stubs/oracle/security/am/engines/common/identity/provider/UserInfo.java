package oracle.security.am.engines.common.identity.provider;

import oracle.security.idm.User;

/**
 * Stand-in for the access server's located user: its DN and its user object.
 */
public class UserInfo
{
  private final String dn;
  private final User user;

  public UserInfo(String dn, User user)
  {
    this.dn = dn;
    this.user = user;
  }

  public String getDN()
  {
    return dn;
  }

  public User getUserObject()
  {
    return user;
  }

  @Override
  public String toString()
  {
    return dn;
  }
}
