/*
 * Turns one module's map from the configuration store into typed lookups. The constructor reads
 * the strategy name, the orchestration list, the starting step, the level and, for each step, its
 * plugin name and parameters. The host builds one per request: it uses the strategy name to find
 * the strategy plugin, the step plugin names to run steps, and the level for the authentication
 * scheme. Plugins read step parameters through PlugInUtil.getFlowParam.
 */
package oracle.security.am.plugin.authn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One authentication module as the configuration gives it: its strategy plugin and orchestration,
 * its starting step, its level and its steps (each a plugin name and step parameters).
 * <pre>
 * { "strategy": "SequentialStrategy", "startingStep": "s1", "level": 2,
 *   "steps": { "s1": { "plugin": "CredentialCollectorPlugin", "parameters": { "NAME": "value" } } },
 *   "orchestration": [ { "StepName": "s1", "OnSuccess": "success", "OnFailure": "failure", "OnError": "failure" } ] }
 * </pre>
 */
public class AuthnModuleConfig
{
  /**
   * The strategy plugin of the module and its orchestration steps.
   */
  public static class AuthnModuleStrategy
  {
    private String pluginName;
    /**
     * Filled directly by the enclosing constructor; the getter returns this live list.
     */
    private List<AuthnModuleOrchStepConfig> orchestrationSteps = new ArrayList<AuthnModuleOrchStepConfig>();

    public String getPluginName()
    {
      return pluginName;
    }

    public List<AuthnModuleOrchStepConfig> getOrchestrationSteps()
    {
      return orchestrationSteps;
    }
  }

  private String name;
  private String startingStep;
  private int level;
  private AuthnModuleStrategy strategy = new AuthnModuleStrategy();
  private Map<String, String> stepPlugins = new HashMap<String, String>();
  private Map<String, Map<String, String>> stepParameters = new HashMap<String, Map<String, String>>();

  @SuppressWarnings("unchecked")
  public AuthnModuleConfig(String name, Map<String, Object> module)
  {
    this.name = name;
    this.startingStep = (String) module.get("startingStep");
    Object tmp = module.get("level");
    // Both 2 and "2" give 2 because the value is parsed from its string form. A missing level
    // gives 0, and a non-numeric level throws NumberFormatException.
    this.level = tmp == null ? 0 : Integer.parseInt(tmp.toString());
    strategy.pluginName = (String) module.get("strategy");
    // Orchestration entries keep the configured order; a key missing from an entry becomes null.
    List<Map<String, Object>> orchestration = (List<Map<String, Object>>) module.get("orchestration");
    if (orchestration != null)
    {
      for (Map<String, Object> step : orchestration)
      {
        strategy.orchestrationSteps.add(new AuthnModuleOrchStepConfig((String) step.get("StepName"),
            (String) step.get("OnSuccess"), (String) step.get("OnFailure"), (String) step.get("OnError")));
      }
    }
    Map<String, Map<String, Object>> steps = (Map<String, Map<String, Object>>) module.get("steps");
    if (steps != null)
    {
      for (Map.Entry<String, Map<String, Object>> step : steps.entrySet())
      {
        // A step's plugin name is null when its entry has no "plugin" key.
        stepPlugins.put(step.getKey(), (String) step.getValue().get("plugin"));
        Map<String, String> params = new HashMap<String, String>();
        Map<String, Object> configured = (Map<String, Object>) step.getValue().get("parameters");
        if (configured != null)
        {
          for (Map.Entry<String, Object> param : configured.entrySet())
          {
            // Values are stored as strings, so a configured 5 becomes "5", while null stays null.
            params.put(param.getKey(), param.getValue() == null ? null : param.getValue().toString());
          }
        }
        // Every configured step gets a parameter map, even an empty one.
        stepParameters.put(step.getKey(), params);
      }
    }
  }

  public String getName()
  {
    return name;
  }

  public AuthnModuleStrategy getAuthnModuleStrategy()
  {
    return strategy;
  }

  public String getStartingStep()
  {
    return startingStep;
  }

  public int getLevel()
  {
    return level;
  }

  public String getStepPluginName(String stepName)
  {
    // Returns null for a step name that is not in the steps map.
    return stepPlugins.get(stepName);
  }

  public Map<String, String> getStepParameters(String stepName)
  {
    Map<String, String> params = stepParameters.get(stepName);
    // An unknown step gives an empty, unmodifiable map, so callers can call get without a null
    // check.
    return params == null ? Collections.<String, String> emptyMap() : params;
  }
}
