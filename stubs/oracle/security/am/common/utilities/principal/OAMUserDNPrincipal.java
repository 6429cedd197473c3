package oracle.security.am.common.utilities.principal;

/**
 * Stand-in for the access server's principal of this name.
 */
public class OAMUserDNPrincipal extends OAMPrincipal
{
  private static final long serialVersionUID = 1L;

  public OAMUserDNPrincipal(String name)
  {
    super(name);
  }
}
