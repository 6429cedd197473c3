package oracle.security.am.engines.common.identity.provider;

/**
 * Stand-in for the access server's identity provider administration.
 */
public class IDPAdmin
{
  public String getDefaultProviderName()
  {
    return UserIdentityProviderFactory.getDefaultStoreName();
  }
}
