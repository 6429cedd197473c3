package oracle.security.am.common.diagnostic;

import java.util.ResourceBundle;

/**
 * Stand-in for the access server's diagnostics configuration of one component.
 */
public class DiagnosticConfigMediator
{
  private final String id;

  public DiagnosticConfigMediator(String id, Class<?>[] collectorClasses, ResourceBundle collectorBundle,
      Class<?> traceFieldClass, ResourceBundle traceFieldBundle) throws DiagnosticException
  {
    this.id = id;
  }

  public String getId()
  {
    return id;
  }
}
