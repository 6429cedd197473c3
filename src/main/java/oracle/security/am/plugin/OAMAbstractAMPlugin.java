/*
 * Gives plugins a default lifecycle: initialize keeps the configuration for getPluginConfig and
 * reports SUCCESS, and shutdown does nothing but report SUCCESS.
 */
package oracle.security.am.plugin;

import java.io.Serializable;
import java.util.Map;

/**
 * Keeps the configuration handed to the plugin by initialize.
 */
public abstract class OAMAbstractAMPlugin implements GenericPluginService
{
  private PluginConfig pluginConfig;

  @Override
  public ExecutionStatus initialize(PluginConfig config)
  {
    this.pluginConfig = config;
    return ExecutionStatus.SUCCESS;
  }

  /**
   * Returns null until initialize has been called.
   */
  public PluginConfig getPluginConfig()
  {
    return pluginConfig;
  }

  @Override
  public ExecutionStatus shutdown(Map<String, Serializable> AMEnvironmentContext)
  {
    return ExecutionStatus.SUCCESS;
  }
}
