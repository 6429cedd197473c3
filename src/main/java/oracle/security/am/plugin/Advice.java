package oracle.security.am.plugin;

/**
 * What the execution strategy advises after a step.
 */
public enum Advice
{
  CONTINUE, STOP, ABORT;
}
