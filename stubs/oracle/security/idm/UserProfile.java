package oracle.security.idm;

import java.util.Map;

/**
 * Stand-in for the identity directory's user profile: the user's return attributes.
 */
public class UserProfile
{
  private final Map<String, Object> attributes;

  public UserProfile(Map<String, Object> attributes)
  {
    this.attributes = attributes;
  }

  @Override
  public String toString()
  {
    return attributes.toString();
  }
}
