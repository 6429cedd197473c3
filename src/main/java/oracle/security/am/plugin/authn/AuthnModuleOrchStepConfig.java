/*
 * Holds one orchestration entry from the module configuration: the step name and the targets to go
 * to on success, failure and error, fixed at construction.
 */
package oracle.security.am.plugin.authn;

/**
 * Where the flow goes after one step of an authentication module.
 */
public class AuthnModuleOrchStepConfig
{
  private String orchestrationStepName;
  private String onSuccess;
  private String onFailure;
  private String onError;

  /**
   * Any value is null when the configuration entry lacks that key.
   */
  public AuthnModuleOrchStepConfig(String orchestrationStepName, String onSuccess, String onFailure, String onError)
  {
    this.orchestrationStepName = orchestrationStepName;
    this.onSuccess = onSuccess;
    this.onFailure = onFailure;
    this.onError = onError;
  }

  public String getOrchestartionStepName()
  {
    return orchestrationStepName;
  }

  public String getOnSuccess()
  {
    return onSuccess;
  }

  public String getOnFailure()
  {
    return onFailure;
  }

  public String getOnError()
  {
    return onError;
  }
}
