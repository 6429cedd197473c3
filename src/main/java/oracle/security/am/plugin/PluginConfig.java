package oracle.security.am.plugin;

import java.io.Serializable;
import java.util.Map;

/**
 * The configured init parameters of a plugin.
 */
public interface PluginConfig
{
  public Map<String, Serializable> getParameters();

  public Serializable getParameter(String parameterName);
}
