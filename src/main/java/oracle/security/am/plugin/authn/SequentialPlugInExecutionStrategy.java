/*
 * Picks the next plugin step of a flow from a table keyed by step name, where each step names its
 * target on success and on failure. The table and first step come from the PluginConfig at
 * initialize. For an AuthenticationContext, the table is rebuilt on each call from the module's
 * orchestration steps, and the starting step may be overridden. The first call, with no plugin and
 * no status, continues at the starting step. After that, the targets "success" and "failure" end
 * the flow with STOP or ABORT, and any other target names the next step.
 */
package oracle.security.am.plugin.authn;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.security.am.plugin.AbstractPluginExecutionStrategy;
import oracle.security.am.plugin.Advice;
import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.ModuleAdvice;
import oracle.security.am.plugin.MonitoringData;
import oracle.security.am.plugin.PluginConfig;
import oracle.security.am.plugin.PluginContext;
import oracle.security.am.plugin.impl.ModuleAdviceImpl;

public class SequentialPlugInExecutionStrategy
    extends AbstractPluginExecutionStrategy 
{
    /**
     * Config parameter naming the step to run first.
     */
    private final String FIRST_STEP = "StartingStep";
    private final String STRATEGY_NAME = "StrategyName";
    /**
     * Config parameter holding a list of maps, one map per step.
     */
    private final String ORCHESTRATION = "Orchestration";
    /**
     * Key in each step map holding the step's name, which also becomes its key in the
     * orchestration table.
     */
    private final String KEY_ON_EXECUTE = "StepName";
    private final String KEY_ON_SUCCESS = "OnSuccess";
    private final String KEY_ON_FAILURE ="OnFailure"; 
    private final String KEY_ON_ERROR ="OnError"; 
    /**
     * Reserved target values that end the flow instead of naming a step.
     */
    private final String KEY_SUCCESS = "success";
    private final String KEY_FAILURE = "failure";
    /**
     * Set at initialize, either from StartingStep or from the first orchestration entry.
     */
    private String firstStep;
    private String strategyName;
    /**
     * Default step table, replaced as a whole by getOrchestration.
     */
    private Map<String, ExecutionState> orchestration = new HashMap<String, ExecutionState>();

    @Override
    public ModuleAdvice processExecutionStrategy(PluginContext context,
                                                 String currentPlugin,
                                                 ExecutionStatus currentPluginStatus,
                                                 List<String> pluginList)
    {
        ModuleAdviceImpl ma = new ModuleAdviceImpl();
        // These defaults from initialize apply only when the context is not an authentication
        // context.
        Map<String, ExecutionState> orchestrationConfig = orchestration;
        String startingStep = firstStep;
        // The context type is matched by the class name its getImplType reports, not by
        // instanceof.
        if (context.getImplType().equals(AuthenticationContext.class.getName()))
        {
            AuthenticationContext authContext = (AuthenticationContext)context;
            // The per-call table built from the module's steps fully replaces the one loaded at
            // initialize.
            orchestrationConfig = getOrchConfig(authContext.getAuthnModuleConfig().getAuthnModuleStrategy().getOrchestrationSteps());
            // Precedence for the starting step: the context's value first, then the module config,
            // then firstStep.
            if(authContext.getStartingStep() != null)
            {
              startingStep = authContext.getStartingStep();
            }
            else if(authContext.getAuthnModuleConfig().getStartingStep() != null)
            {
              startingStep = authContext.getAuthnModuleConfig().getStartingStep();
            }
        }
                
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.log( Level.FINE,"The first step is =" + startingStep );
        }        
        // No step executed yet: continue with the starting step
        if(currentPlugin ==null && currentPluginStatus == null)
        {
          currentPlugin = startingStep;
          ma.setAdvice(Advice.CONTINUE);
          ma.setModuleName(currentPlugin);
          if (LOGGER.isLoggable(Level.FINE))
          {
              LOGGER.log( Level.FINE,"The first sequence is =" + ma );
          }
          return ma;
        }

        if (currentPlugin != null)
        {
            // A step name that is not in the table falls to the else branch below and aborts the
            // flow.
            ExecutionState es = orchestrationConfig.get(currentPlugin);

            if (es != null)
            {
                if (ExecutionStatus.SUCCESS.equals(currentPluginStatus) )
                {
                    // For example, OnSuccess "success" gives STOP, "failure" gives ABORT, and
                    // "Step2" gives CONTINUE with module Step2.
                    if (KEY_SUCCESS.equals(es.getOnSuccess()))
                    {
                        ma.setAdvice(Advice.STOP);
                        ma.setModuleName(null);
                    }
                    else if (KEY_FAILURE.equals(es.getOnSuccess()))
                    {
                        ma.setAdvice(Advice.ABORT);
                        ma.setModuleName(null);
                    }
                    else
                    {
                        ma.setAdvice(Advice.CONTINUE);
                        ma.setModuleName(es.getOnSuccess());
                    }
                }
                else if (ExecutionStatus.FAILURE.equals(currentPluginStatus))
                {
                    
                    // Same mapping as the success branch, using the step's OnFailure target.
                    if (KEY_SUCCESS.equals(es.getOnFailure()))
                    {
                        ma.setAdvice(Advice.STOP);
                        ma.setModuleName(null);
                    }
                    else if (KEY_FAILURE.equals(es.getOnFailure()))
                    {
                        ma.setAdvice(Advice.ABORT);
                        ma.setModuleName(null);
                    }
                    else
                    {
                        ma.setAdvice(Advice.CONTINUE);
                        ma.setModuleName( es.getOnFailure() );
                    }
                }
                else if(ExecutionStatus.PAUSE.equals(currentPluginStatus))
                {
                    // PAUSE runs the same step again.
                    ma.setAdvice(Advice.CONTINUE);
                    ma.setModuleName( currentPlugin );
                }
                else
                {
                    // Any other status, including null or ABORT, aborts the flow.
                    ma.setAdvice( Advice.ABORT );
                    ma.setModuleName( null);
                }                
            }
            else
            {
                ma.setAdvice( Advice.ABORT );
                ma.setModuleName( null );
            }
        }       
        
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.log( Level.FINE,"Sequence is =" + ma );
        }

        return ma;
    }

    private Map<String, ExecutionState> getOrchConfig(List<AuthnModuleOrchStepConfig> orchestrationSteps)
    {
        Map<String, ExecutionState> orchSteps = new HashMap<String,ExecutionState>();

        for(AuthnModuleOrchStepConfig step:orchestrationSteps)
        {
            ExecutionState state = new ExecutionState(step.getOrchestartionStepName(), step.getOnSuccess(), step.getOnFailure(), step.getOnError());
            // Steps with duplicate names overwrite each other, so the last one in the list wins.
            orchSteps.put(step.getOrchestartionStepName(), state);
        }

        return orchSteps;
    }

    @Override
    public ExecutionStatus initialize(PluginConfig config) 
    {
                     
        super.initialize(config);
        if (LOGGER.isLoggable(Level.FINE))
        {
          LOGGER.log( Level.FINE,"Plugin Config STRATEGY "+  config );
        }
        // May be null here; getOrchestration then fills it from the first orchestration entry.
        firstStep = (String)config.getParameter(FIRST_STEP);
        strategyName = (String) config.getParameter(STRATEGY_NAME);
        if (LOGGER.isLoggable(Level.FINE))
        {
          LOGGER.log( Level.FINE,"Config param "+ORCHESTRATION+" "+config.getParameter(ORCHESTRATION));
        }
        // The parameter must hold a List of step maps; null leaves the table empty.
        getOrchestration((List<Map<String, Object>>)config.getParameter(ORCHESTRATION));        
        
        return ExecutionStatus.SUCCESS;
    }

    @Override
    public int getRevision()
    {
        return 1;
    }

    @Override
    public String getPluginName()
    {
      return this.getClass().getSimpleName();
    }

    @Override
    public String getDescription() 
    {          
      return "SequentialPlugInExecutionStrategy Plugin";
    }


    private void getOrchestration(List<Map<String, Object>> toOrchestrate)
    {           
        // A fresh map on each call, so initializing again drops the steps from the earlier config.
        orchestration = new HashMap<String,ExecutionState>();
        boolean onFirst = true;
        if(toOrchestrate != null)
        {
          for(Map<String, Object> step:toOrchestrate)
          {
              // Only the first entry can set firstStep, and only when StartingStep was not
              // configured.
              if(onFirst && firstStep ==null)
              {
                  firstStep = (String)step.get(KEY_ON_EXECUTE);
                  onFirst = false;
              }            
              orchestration.put((String)step.get(KEY_ON_EXECUTE), getExecutionState(step)); 
          }
        }
    }


    /**
     * Copies only the keys present in the map; absent keys leave the ExecutionState defaults in
     * place.
     */
    private ExecutionState getExecutionState(Map<String, Object> stepState) 
    {
        ExecutionState eState = null;
        Object tmp = null;
        if(stepState != null) 
        {
            eState =new ExecutionState();
            tmp = stepState.get(KEY_ON_ERROR);
            if(tmp != null)
            {
                eState.setOnError(( String )tmp);
            }

            tmp = stepState.get(KEY_ON_EXECUTE);
            if(tmp != null)
            {
                eState.setOnExecute(( String )tmp);
            }

            tmp = stepState.get(KEY_ON_FAILURE);
            if(tmp != null)
            {
                eState.setOnFailure(( String )tmp);
            }

            tmp = stepState.get(KEY_ON_SUCCESS);
            if(tmp != null)
            {
                eState.setOnSuccess(( String )tmp);
            }
        }

        return eState;
    }


    @Override
    public String toString() 
    {
        return "Sequential Strategy Executor, " + "firstStep = " + firstStep +", Orchestration = " +orchestration;
    }


    @Override
    public Map<String, MonitoringData> getMonitoringData()
    {
      // No monitoring data is kept, so the map is always empty.
      return Collections.emptyMap();
    }

    @Override
    public boolean getMonitoringStatus()
    {
      return false;
    }

    @Override
    public void setMonitoringStatus(boolean status)
    {
    }

}
