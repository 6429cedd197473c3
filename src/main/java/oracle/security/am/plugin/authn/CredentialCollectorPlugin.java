/*
 * Collects credential values for one authentication step, pausing the flow on a login page until
 * every configured credential has a value. process reads the step's action type and login page
 * URL, then readPluginCredParams reads NO_OF_CREDENTIALS and the numbered CRED_PARAM_n step
 * parameters, parsing each through parseAndValidateParams into an ID, DISPLAY_NAME and TYPE map.
 * buildUserContextData then looks up each ID's value in the context: found values become
 * credential parameters, and missing ones become page fields that setUserActionContext sends with
 * the URL in a PAUSE status. A per-step "firstTimeExecute_" context attribute, set to "N" after
 * each call, makes later calls report missing values as errors. Every instance shares the static
 * type map.
 */
package oracle.security.am.plugin.authn;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.MonitoringData;
import oracle.security.am.plugin.PluginAttributeContextType;
import oracle.security.am.plugin.PluginResponse;
import oracle.security.am.plugin.impl.CredentialMetaData;
import oracle.security.am.plugin.impl.UserAction;
import oracle.security.am.plugin.impl.UserActionContext;
import oracle.security.am.plugin.impl.UserActionMetaData;
import oracle.security.am.plugin.impl.UserContextData;

public class CredentialCollectorPlugin extends AbstractAuthenticationPlugIn {

	private static final String CLASS_NAME = "CredentialCollectorPlugin";
	private static final String ACTION_TYPE = "actiontype";
	private static final String LOGIN_PAGE_URL = "loginPageURL";

	/**
	 * The three keys every CRED_PARAM_n entry must supply with non-empty values, as in
	 * "{ID=userid},{DISPLAY_NAME=User},{TYPE=text}".
	 */
	private static final String[] CRED_PARAM_KEYS = {"ID","DISPLAY_NAME","TYPE"};
	/**
	 * Maps each accepted field type name to itself, so getType can turn unknown TYPE values into
	 * "text". initialize fills it on every process call, rewriting the same pairs each time.
	 */
	private static Map credMetaData = new HashMap();
	
	private static Map<String,String> paramIDTypeMap = new HashMap<String, String>();
	
	@Override
	public ExecutionStatus process(AuthenticationContext authenticationContext)
	{
		ExecutionStatus status = ExecutionStatus.FAILURE;
		if(LOGGER.isLoggable(Level.FINER))
		{
			LOGGER.log(Level.FINER,"Welcome to CredentialCollectorPlugin :  ");
		}
		// Runs before any parsing so that getType finds the type names.
		initialize();
		
		String stepName = authenticationContext.getStringAttribute("StepName");
		
		String actionType = PlugInUtil.getFlowParam(stepName,ACTION_TYPE,authenticationContext);
		
		authenticationContext.setStringAttribute(ACTION_TYPE, actionType);
	
		String loginPageURL = PlugInUtil.getFlowParam(stepName,LOGIN_PAGE_URL,authenticationContext);
		
		authenticationContext.setStringAttribute(LOGIN_PAGE_URL, loginPageURL);
		
		// Keyed by step name so each step keeps its own first-call flag.
		String authContextAttribute = "firstTimeExecute_"+stepName;
		
		// Null until this method has run the step once in this context, and "N" after that.
		String firstTimeInPluginExecute  = authenticationContext.getStringAttribute(authContextAttribute);
		
		if(LOGGER.isLoggable(Level.FINER))
		{
			LOGGER.log(Level.FINER,CLASS_NAME,"Value of "+authContextAttribute+" : "+firstTimeInPluginExecute);
		}
		
		// The flag is read before it is written below, so the first call pauses without errors and
		// later calls add "is mandatory" errors for values that are still empty.
		status = readPluginCredParams(stepName,authenticationContext,actionType,loginPageURL,firstTimeInPluginExecute);
		
		authenticationContext.setStringAttribute(authContextAttribute,"N");
		if(LOGGER.isLoggable(Level.FINER))
		{
			LOGGER.log(Level.FINER,CLASS_NAME+" : "+stepName+"Returning status  :  "+status.toString());
		}
		return status;
	}
	
	
	
	@Override
	public Map<String, MonitoringData> getMonitoringData() {
		return Collections.emptyMap();
	}
	
	@Override
	public boolean getMonitoringStatus() {
		return false;
	}
	@Override
	public String getDescription() {
		return ("This plugin shall collect the credentials provided in the plugin step parameter");
	}
	
	
	
	
	/**
	 * Parses one CRED_PARAM_n value, a comma-separated list of brace-wrapped key=value elements,
	 * into a key-to-value map. It adds an error response to the context and returns null at the
	 * first element without exactly one '{' and one '}', or when any of the three keys is absent
	 * or empty after parsing.
	 */
	private Map<String,String> parseAndValidateParams(String paramStr,AuthenticationContext authnContext,String paramName)
	{
		boolean isMissingParam = false;
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "parseAndValidateParams", "Cred Param to be validated : "+paramStr);
		}


		Map<String, String> credentials = new HashMap<String, String>();
		// Splitting on every comma means no value can itself contain a comma.
		String[] paramArray = paramStr.split(",");


		StringBuilder missingMsg = new StringBuilder();
		StringBuilder missingParametersStr = new StringBuilder();
		String eachParam = null;
		String temp = null;
		int len = 0;

		for(int i=0;i<paramArray.length;i++)
		{
			eachParam = paramArray[i];
			len = eachParam.length();
			int openBrace = eachParam.indexOf("{");
			int closeBrace = eachParam.indexOf("}");
			int lastCloseBrace = eachParam.lastIndexOf("}");
			int lastOpenBrace = eachParam.lastIndexOf("{");
			// Checks only that each brace appears exactly once; their order and position are not
			// checked.
			if(openBrace>=0 && closeBrace>0 && openBrace == lastOpenBrace && closeBrace ==lastCloseBrace)
			{
				for(int j=0;j<CRED_PARAM_KEYS.length;j++)
				{
					// The key is the text between '{' and the first '='. An element with braces but
					// no known key or no '=' is skipped without error.
					if((eachParam.indexOf("=")>openBrace && eachParam.substring(openBrace+1, eachParam.indexOf("=")).trim().equals(CRED_PARAM_KEYS[j])))
					{
						// Takes everything after the first '=' and drops the element's last
						// character, expected to be '}': "{ID=userid}" gives "userid".
						temp = eachParam.substring(eachParam.indexOf("=")+1, eachParam.length()-1);
						if(CRED_PARAM_KEYS[j].equals("TYPE"))
						{
							// TYPE values go through getType, so "password" stays "password" while
							// an unknown "email" becomes "text".
							temp = getType(temp);
						}
						// A key repeated in a later element overwrites the earlier value.
						credentials.put(CRED_PARAM_KEYS[j],temp);
						break;
					}					
				}
			}
			else
			{
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.log(Level.FINER, "Invalid Credential parameters for paramname :  "+paramName);
				}								
				
				authnContext.addResponse(new PluginResponse("InvalidCredParamFormatError","Enter credential parameters in correct format for :"+paramName, PluginAttributeContextType.ERROR));
				
				return null;
			}

		}

		//Validation Logic for prams
		for(int j=0; j < CRED_PARAM_KEYS.length; j++)
		{
			// Every missing or empty key is appended with a trailing comma, e.g.
			// "DISPLAY_NAME,TYPE,", so one message lists all gaps at once.
			if (!credentials.containsKey(CRED_PARAM_KEYS[j])) {
				isMissingParam = true;
				missingMsg.append(CRED_PARAM_KEYS[j]);
				missingMsg.append(",");
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.log(Level.FINER, "Missing Cred Param :  "+CRED_PARAM_KEYS[j]);
				}
			}
			else
			{
				temp = credentials.get(CRED_PARAM_KEYS[j]);

				if(null==temp || temp.isEmpty())
				{
					isMissingParam = true;
					missingMsg.append(CRED_PARAM_KEYS[j]);
					missingMsg.append(",");
					if (LOGGER.isLoggable(Level.FINER)) {
						LOGGER.log(Level.FINER, "Missing Cred Param :  "+CRED_PARAM_KEYS[j]);
					}
				}
			}
		}

		// Adds one MissingCredParamError response per invalid CRED_PARAM_n; the caller then leaves
		// that entry out.
		if(isMissingParam)
		{
			missingParametersStr.append("Invalid plugin credential parameters.Please provide missing attributes for "+paramName);
			missingParametersStr.append(" : ");
			missingParametersStr.append(missingMsg+"\n");

			authnContext.addResponse(new PluginResponse("MissingCredParamError",missingParametersStr.toString(), PluginAttributeContextType.ERROR));

			return null;
		};

		LOGGER.exiting(CLASS_NAME, "parseAndValidateParams");

		return credentials;


	}

	
	/**
	 * Reads the step's credential definitions and hands them to buildUserContextData, whose status
	 * it returns: PAUSE while values are missing, SUCCESS when all are present, FAILURE when no
	 * definition parsed.
	 */
	private ExecutionStatus readPluginCredParams(String stepName,AuthenticationContext authenticationContext,String actionType,String loginPageURL,String firstTimeInPluginExecute)
	{
		String methodName = "readPluginCredParams";
		LOGGER.entering(CLASS_NAME, methodName);
		
		String credParam = null;
		Map<String,String> paramDetail = null;
		StringBuffer errorResponse = new StringBuffer();
		
		Map<String,Map> allParamsMap = new HashMap<String, Map>();
		
		UserActionContext  actionContext = new UserActionContext();
		ExecutionStatus status = ExecutionStatus.FAILURE;
		

		
	 
		// Gives the upper bound n for the CRED_PARAM_1..CRED_PARAM_n names read below.
		String sizeOfCredParams = PlugInUtil.getFlowParam(stepName,"NO_OF_CREDENTIALS",authenticationContext);
		
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.logp(Level.FINER,CLASS_NAME,methodName,"Value of step param NO_OF_CREDENTIALS: "+sizeOfCredParams);
		
		
		int paramsSize = 0;
		
		try
		{
			// An empty, missing or non-numeric count leaves paramsSize at 0, so no definitions are
			// read and buildUserContextData receives an empty map and returns FAILURE.
			if(sizeOfCredParams!=null && !sizeOfCredParams.isEmpty())
			{
				paramsSize = Integer.parseInt(sizeOfCredParams);
			}
		}
		catch(NumberFormatException e)
		{
			if (LOGGER.isLoggable(Level.SEVERE))
			{
				LOGGER.log(Level.SEVERE, "Invalid data for NO_OF_CREDENTIALS : "+sizeOfCredParams+" Error : "+e.getMessage(),e );
			}
			paramsSize = 0;
			
		}
		
		
		// Numbering starts at 1; a missing or empty CRED_PARAM_i is skipped, and definitions that
		// fail parsing are left out while the others are still used.
		for(int i=1;i<=paramsSize;i++)
		{
			credParam = PlugInUtil.getFlowParam(stepName,"CRED_PARAM_"+i,authenticationContext);
			if(credParam!=null && !credParam.isEmpty())
			{

				paramDetail = parseAndValidateParams(credParam,authenticationContext,"CRED_PARAM_"+i);
			
				if(paramDetail!=null)
				{
					allParamsMap.put("CRED_PARAM_"+i, paramDetail);
				}
			}
		}
		
		// When both kinds of error response are in the context, this pauses with only the login
		// URL and no credential fields.
		if(authenticationContext.getResponse(PluginAttributeContextType.ERROR, "MissingCredParamError")!=null && authenticationContext.getResponse(PluginAttributeContextType.ERROR, "InvalidCredParamFormatError")!=null)
		{
			status = setUserActionContext(loginPageURL,actionType,actionContext);
			return status;
		}
				
		status = buildUserContextData(allParamsMap,actionType,loginPageURL,authenticationContext,firstTimeInPluginExecute,stepName);
		LOGGER.exiting(CLASS_NAME, methodName);
		return status;
		
	}
	/**
	 * For each parsed definition, takes the value of its ID from PlugInUtil.getVariableValue,
	 * falling back to a String object attribute of the same name. Present values are stored as
	 * credential parameters and empty ones become page fields. An empty or null map yields
	 * FAILURE.
	 */
	private ExecutionStatus buildUserContextData(Map<String,Map> allParamsMap,String actionType,String loginPageURL,AuthenticationContext authenticationContext,String firstTimeInPluginExecute,String stepName)
	{
		String methodName = "buildUserContextData";
		LOGGER.entering(CLASS_NAME, methodName);
		
		ExecutionStatus status = ExecutionStatus.FAILURE;
		
		UserContextData credContext = null;
		UserActionContext  actionContext = new UserActionContext();
		actionContext.setUserActionCommand(stepName);
		boolean missingData = false;
		
		if(allParamsMap!=null && !allParamsMap.isEmpty())
		{
			// HashMap iteration does not follow the CRED_PARAM numbering; page order comes from
			// getCredParamOrder instead.
			Iterator itr = allParamsMap.keySet().iterator();
			Map<String,String>  eachParamAttrMap = null;
			String credParamId = null;
			String credParamType = null;
			String credParamValue = null;
			Object temp = null;
			String paramName = null;
			String displayName = null;
			while(itr.hasNext())
			{
				paramName = (String) itr.next();
				eachParamAttrMap = allParamsMap.get(paramName);
				credParamId = eachParamAttrMap.get("ID");
				credParamType = eachParamAttrMap.get("TYPE");
				displayName = eachParamAttrMap.get("DISPLAY_NAME");
				credParamValue = PlugInUtil.getVariableValue(credParamId,authenticationContext);
				temp = authenticationContext.getObjectAttribute(credParamId);
				if(credParamValue == null &&  temp != null && temp instanceof String)
				{
					credParamValue = (String) temp;
				}
				// On the first call the field is requested without an error; from the second call
				// on, an empty value also adds a "<DISPLAY_NAME> is mandatory." error.
				if(credParamValue == null || credParamValue.equals(""))
				{
					if(firstTimeInPluginExecute!=null && firstTimeInPluginExecute.equals("N"))
					{
						authenticationContext.addResponse(new PluginResponse("MissingCredParamValue",(displayName+" is mandatory."), PluginAttributeContextType.ERROR));
					}
					
					// The field's page order is the number at the end of the parameter name, e.g.
					// 2 for "CRED_PARAM_2".
					credContext = new UserContextData(credParamId,displayName, new CredentialMetaData(credParamType), getCredParamOrder(paramName));
					actionContext.getContextData().add(credContext);
					missingData = true;
				}
				else
				{
					if((credParamValue!=null) && !(credParamValue.equals("")) )
					{
						CredentialParam newParam = new CredentialParam();
						newParam.setName(credParamId);
						newParam.setKeyName(credParamId);
						newParam.setType(retrieveCredParamType(credParamType));
						newParam.setValue(credParamValue);
						authenticationContext.getCredential().addCredentialParam(credParamId, newParam);
						// Also saved as an object attribute under the ID, so a later call finds it
						// through the fallback above even when the variable lookup returns null.
						authenticationContext.setObjectAttribute(credParamId,credParamValue);
						
					} 
	
				}				
			}
			
			// One missing value pauses the whole step, while values already added in this loop
			// stay in the credential.
			if(missingData)
			{
				status = setUserActionContext(loginPageURL,actionType,actionContext);
				if (LOGGER.isLoggable(Level.FINER))
				{
					LOGGER.log(Level.FINER, "Pausing for cred collection , execution status PAUSE");
				}
			}
			else
			{
				status = ExecutionStatus.SUCCESS;
				if (LOGGER.isLoggable(Level.FINER))
				{
					LOGGER.log(Level.FINER, "All creds collected , execution status success");
				}
			}
			
			LOGGER.exiting(CLASS_NAME, methodName);
		}
		return status;

	}
	private void initialize() {
		
		credMetaData.put("text", "text");		
		credMetaData.put("text_readonly", "text_readonly");		
		credMetaData.put("password", "password");		
		credMetaData.put("readonly", "readonly");		
		credMetaData.put("submit", "submit");		
		credMetaData.put("URL", "URL");		
		credMetaData.put("QUERY_STRING", "QUERY_STRING");
		credMetaData.put("hidden", "hidden");

	}
	@Override
	public void setMonitoringStatus(boolean status) {
		
	}
	@Override
	public String getPluginName() {
		return "CredentialCollectorPlugin";
	}

	@Override
	public int getRevision() {
		return 0;
	}

	/**
	 * Maps a field type to a credential parameter type: "password" gives "password", and every
	 * other value, including null or empty, gives "String".
	 */
	private String retrieveCredParamType(String type)
	{
		String credPamaType = "String";
		
		if(type!= null && !type.isEmpty())
		{
			if(type.equals("text") || type.equals("text_readonly") || type.equals("readonly") || type.equals("URL") ||type.equals("QUERY_STRING") || type.equals("hidden"))
			{
				credPamaType = "String";
			}
			else if(type.equals("password"))
			{
				credPamaType = "password";
			}
		}
		return credPamaType;
	}
	
	/**
	 * Adds the login page URL as a URL context item to the given action context and attaches a
	 * user action to PAUSE. REDIRECT_GET and REDIRECT_POST select those redirects; any other
	 * action type, including null, forwards.
	 */
	private ExecutionStatus setUserActionContext(String loginPageURL,String actionType,UserActionContext actionContext)
	{
		String methodName = "setUserActionContext";
		LOGGER.entering(CLASS_NAME, methodName);
		
		ExecutionStatus status  = ExecutionStatus.PAUSE;

		UserContextData urlContext = new UserContextData(loginPageURL, new CredentialMetaData("URL"));
		actionContext.getContextData().add(urlContext);
		
		UserActionMetaData userAction = UserActionMetaData.FORWARD;
		
		if("REDIRECT_GET".equals(actionType))
		{
			userAction = UserActionMetaData.REDIRECT_GET;
		}
		else if("REDIRECT_POST".equals(actionType))
		{
			userAction = UserActionMetaData.REDIRECT_POST;
		}
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.log(Level.FINER, "UserAction is set to "+userAction);
		
		UserAction action = new UserAction(actionContext, userAction);
		
		status.setAction(action);
		LOGGER.exiting(CLASS_NAME, methodName);
		return status;
	}
	
	
	
	
	/**
	 * Reads the number after the last '_' in a parameter name: "CRED_PARAM_3" gives 3. A null
	 * name, a name with no '_' after its first character, one ending in '_', or a non-numeric
	 * suffix gives 1.
	 */
	private int getCredParamOrder(String paramName)
	{
		String methodName = "getCredParamOrder";
		LOGGER.entering(CLASS_NAME, methodName);

		int order = 1;
		
		if(paramName!=null)
		{
			int index = paramName.lastIndexOf("_");
			
			String temp = null;
			
			if(index > 0)
			{
				temp= paramName.substring(index+1);
			}
	
			if(temp!=null && !temp.isEmpty())
			{
				try
				{
					order = Integer.parseInt(temp);
				}
				catch(NumberFormatException e)
				{
					if (LOGGER.isLoggable(Level.SEVERE))
					{
						LOGGER.log(Level.SEVERE, "Defaulting order for cred param "+paramName+ "to 1 :   "+e.getMessage(),e );
					}
					order = 1;
				}
			}
		}
		
		
		LOGGER.exiting(CLASS_NAME, methodName);
		return order;
		
	}
	
	
	/**
	 * Returns the credMetaData entry for the entered type, or "text" when the type is null, empty
	 * or not in the map.
	 */
	private String getType(String userEnteredType)
	{
		String type = "text";
		
		String data = null;
		
		if(userEnteredType!=null && !userEnteredType.isEmpty())
		{
			data = (String)credMetaData.get(userEnteredType);
			
		}
		
		if(data !=null && !data.isEmpty() )
		{
			type = data;
		}
		
		return type;
		
	}
	
}
