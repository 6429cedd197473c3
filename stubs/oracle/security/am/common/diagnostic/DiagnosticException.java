package oracle.security.am.common.diagnostic;

/**
 * Stand-in for the access server's diagnostics exception.
 */
public class DiagnosticException extends Exception
{
  private static final long serialVersionUID = 1L;

  public DiagnosticException(String message)
  {
    super(message);
  }
}
