package oracle.security.am.engines.common.identity.provider.exceptions;

/**
 * Stand-in for the access server's identity provider exception and its error codes.
 */
public class IdentityProviderException extends Exception
{
  private static final long serialVersionUID = 1L;

  public static enum ERROR_CODES
  {
    INVALID_USER_PASSWORD, LOCKED_USER, PASSWORD_EXPIRED, IDSTORE_NOT_INITIALIZED;
  }

  private ERROR_CODES errorCode;

  public IdentityProviderException(ERROR_CODES errorCode, String message, Throwable cause)
  {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public IdentityProviderException(Exception cause)
  {
    super(cause);
  }

  public ERROR_CODES getErrorCode()
  {
    return errorCode;
  }
}
