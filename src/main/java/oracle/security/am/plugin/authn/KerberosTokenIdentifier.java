/*
 * Reads the SPNEGO token and username parameters from the context's credential and turns their
 * presence into an ExecutionStatus. Values are cast to String, and blank or whitespace-only values
 * count as absent. The plugin keeps no state between calls.
 */
package oracle.security.am.plugin.authn;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.MonitoringData;
import oracle.security.am.plugin.PluginConfig;

/*This Plugin checks SPNEGO token and Username Credentials
 * if username credential is not null in that case it returns Failure.
 * If username credential is null and SPNEGO credential is in that case it returns Success.
 * if both Credentials are null it will Abort.
 */
public class  KerberosTokenIdentifier
  extends AbstractAuthenticationPlugIn
{

  @Override
  public ExecutionStatus initialize(PluginConfig config)
  {
    // Hands the config to the base class. This plugin reads no parameters of its own.
    super.initialize(config);
    return ExecutionStatus.SUCCESS;
  }
  
  @Override
  public ExecutionStatus shutdown(Map<String, Serializable> AMEnvironmentContext) throws AuthenticationException
  {
    return null;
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
    return "KerberosTokenIdentifier Plugin";
  }

  
  @Override
  public ExecutionStatus process(AuthenticationContext context)throws AuthenticationException
  {
    // Every branch of the if/else chain below overwrites this initial value.
    ExecutionStatus status =ExecutionStatus.FAILURE;
    String spnegotoken = null;
    String username = null;
    // A missing parameter yields null here, and the token then stays null and is handled like a
    // blank value.
    CredentialParam temp = context.getCredential().getParam("KEY_SPNEGO_TOKEN");
    
    if(temp != null)
    {
      // The cast requires the parameter value to be a String; any other type throws
      // ClassCastException.
      spnegotoken = ( String )temp.getValue()  ;      
    }
    
    temp = context.getCredential().getParam("KEY_USERNAME");
    if(temp != null)
    {
      username = ( String )temp.getValue()  ;     
    }    
            
    // The guard keeps the strings from being built when FINE logging is off.
    if (LOGGER.isLoggable(Level.FINE)) 
    {
      LOGGER.log(Level.FINE, "Kerberos Token Identifier token present ="+(spnegotoken != null));
      LOGGER.log(Level.FINE, "Kerberos Token Identifier token ="+username);
    }    
    
    // The username is checked first, so a request carrying both a username and a token ends in
    // FAILURE. The trim makes a value such as "  " count as absent, so it falls through to the
    // token check.
    if(username != null && username.trim().length()>0)
    {
      status = ExecutionStatus.FAILURE;
    }
    else if(spnegotoken !=null && spnegotoken.trim().length()>0)
    {
      status = ExecutionStatus.SUCCESS;
    }
    else
    {
      // For example, both parameters missing, or both blank after trimming, give ABORT.
      status = ExecutionStatus.ABORT;
    } 
    
    if (LOGGER.isLoggable(Level.FINE)) 
    {
      LOGGER.log(Level.FINE, "Kerberos Token Identifier result ="+status);
    }    
    return status;
  }

  @Override
  public Map<String, MonitoringData> getMonitoringData()
  {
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
