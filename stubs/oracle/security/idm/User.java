package oracle.security.idm;

import java.security.Principal;

/**
 * Stand-in for the identity directory's user: its principal, GUID and profile.
 */
public class User
{
  private final Principal principal;
  private final String guid;
  private final UserProfile profile;

  public User(Principal principal, String guid, UserProfile profile)
  {
    this.principal = principal;
    this.guid = guid;
    this.profile = profile;
  }

  public Principal getPrincipal() throws IMException
  {
    return principal;
  }

  public String getGUID() throws IMException
  {
    return guid;
  }

  public UserProfile getUserProfile() throws IMException
  {
    return profile;
  }
}
