package oracle.security.am.plugin.authn;

/**
 * The authentication scheme of the current request.
 */
public class PluginAuthnScheme
{
  private int authnSchemeLevel;

  public PluginAuthnScheme(int authnSchemeLevel)
  {
    this.authnSchemeLevel = authnSchemeLevel;
  }

  public int getAuthnSchemeLevel()
  {
    return authnSchemeLevel;
  }
}
