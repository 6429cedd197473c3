package oracle.security.idm;

/**
 * Stand-in for the identity directory's checked exception.
 */
public class IMException extends Exception
{
  private static final long serialVersionUID = 1L;

  public IMException(String message)
  {
    super(message);
  }
}
