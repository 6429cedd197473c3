package oracle.security.am.plugin;

/**
 * The advice of an execution strategy and the step to run next.
 */
public interface ModuleAdvice
{
  public Advice getAdvice();

  public String getModuleName();
}
