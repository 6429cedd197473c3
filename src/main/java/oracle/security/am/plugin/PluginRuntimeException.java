package oracle.security.am.plugin;

/**
 * Unchecked failure raised by the plugin framework.
 */
public class PluginRuntimeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public PluginRuntimeException(Throwable cause)
  {
    super(cause);
  }
}
