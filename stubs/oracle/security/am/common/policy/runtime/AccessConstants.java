package oracle.security.am.common.policy.runtime;

/**
 * Stand-in for the access server's access constants: the authentication classes.
 */
public class AccessConstants
{
  public static enum AUTH_CLASS
  {
    UNSPECIFIED, PASSWORD, KERBEROS, CERT;
  }
}
