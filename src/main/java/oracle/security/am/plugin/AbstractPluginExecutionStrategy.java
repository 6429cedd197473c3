package oracle.security.am.plugin;

import java.util.List;

/**
 * A plugin that decides which step of an authentication module runs next.
 */
public abstract class AbstractPluginExecutionStrategy extends AbstractAMPlugin
{
  public abstract ModuleAdvice processExecutionStrategy(PluginContext context, String currentPlugin,
      ExecutionStatus currentPluginStatus, List<String> pluginList);
}
