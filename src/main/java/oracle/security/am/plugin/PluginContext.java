package oracle.security.am.plugin;

/**
 * A context handed to plugins. The implementation type tells which kind it is.
 */
public interface PluginContext
{
  public String getImplType();
}
