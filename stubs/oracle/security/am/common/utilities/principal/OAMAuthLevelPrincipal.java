package oracle.security.am.common.utilities.principal;

/**
 * Stand-in for the access server's principal of this name.
 */
public class OAMAuthLevelPrincipal extends OAMPrincipal
{
  private static final long serialVersionUID = 1L;

  public OAMAuthLevelPrincipal(String name)
  {
    super(name);
  }
}
