/*
 * Plain holder that pairs an advice with a module name. Both stay null until set, and toString
 * prints them as ModuleAdvice[advice, module].
 */
package oracle.security.am.plugin.impl;

import oracle.security.am.plugin.Advice;
import oracle.security.am.plugin.ModuleAdvice;

/**
 * The advice of an execution strategy.
 */
public class ModuleAdviceImpl implements ModuleAdvice
{
  private Advice advice;
  private String moduleName;

  @Override
  public Advice getAdvice()
  {
    return advice;
  }

  public void setAdvice(Advice advice)
  {
    this.advice = advice;
  }

  @Override
  public String getModuleName()
  {
    return moduleName;
  }

  public void setModuleName(String moduleName)
  {
    this.moduleName = moduleName;
  }

  @Override
  public String toString()
  {
    return "ModuleAdvice[" + advice + ", " + moduleName + "]";
  }
}
