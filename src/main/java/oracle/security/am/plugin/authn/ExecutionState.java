/*
 * Holds where the flow goes for one step: the step to execute and the targets on success, failure
 * and error, set through the constructor or the setters.
 */
package oracle.security.am.plugin.authn;

/**
 * The orchestration of one step, as the sequential strategy keeps it.
 */
public class ExecutionState
{
  private String onExecute;
  private String onSuccess;
  private String onFailure;
  private String onError;

  public ExecutionState()
  {
  }

  public ExecutionState(String onExecute, String onSuccess, String onFailure, String onError)
  {
    this.onExecute = onExecute;
    this.onSuccess = onSuccess;
    this.onFailure = onFailure;
    this.onError = onError;
  }

  public void setOnExecute(String onExecute)
  {
    this.onExecute = onExecute;
  }

  public String getOnSuccess()
  {
    return onSuccess;
  }

  public void setOnSuccess(String onSuccess)
  {
    this.onSuccess = onSuccess;
  }

  public String getOnFailure()
  {
    return onFailure;
  }

  public void setOnFailure(String onFailure)
  {
    this.onFailure = onFailure;
  }

  public void setOnError(String onError)
  {
    this.onError = onError;
  }

  @Override
  public String toString()
  {
    // All four fields are printed, and unset ones show as null, for example "ExecutionState[s1,
    // OnSuccess=null, OnFailure=null, OnError=null]".
    return "ExecutionState[" + onExecute + ", OnSuccess=" + onSuccess + ", OnFailure=" + onFailure + ", OnError="
        + onError + "]";
  }
}
