package oracle.security.am.common.utilities.principal;

import java.io.Serializable;
import java.security.Principal;

/**
 * Stand-in base of the access server's principals: a name, equal by class and name.
 */
public abstract class OAMPrincipal implements Principal, Serializable
{
  private static final long serialVersionUID = 1L;
  private final String name;

  protected OAMPrincipal(String name)
  {
    this.name = name;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public boolean equals(Object other)
  {
    return other != null && other.getClass() == getClass() && String.valueOf(name).equals(String.valueOf(((OAMPrincipal) other).name));
  }

  @Override
  public int hashCode()
  {
    return getClass().hashCode() * 31 + String.valueOf(name).hashCode();
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + ": " + name;
  }
}
