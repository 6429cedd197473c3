package oracle.security.am.plugin;

/**
 * The scope of a plugin response.
 */
public enum PluginAttributeContextType
{
  SESSION, LITERAL, ERROR;
}
