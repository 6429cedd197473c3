/*
 * Reads plugin settings from the configuration store at a fixed path, where each key is a plugin
 * name mapping to a nested map of that plugin's settings. The static getAllPluginNames lists those
 * keys. An instance holds one plugin's map and reports whether its status is activated, its
 * implementation class name and its typed init parameters. Each getPluginConfig call fetches from
 * the store again, so the constructor and getAllPluginNames each do their own lookup.
 */
package oracle.security.am.plugin.internal;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.am.admin.config.ConfigurationStore;
import oracle.security.am.admin.config.ConfigurationStoreFactory;
import oracle.security.am.common.utilities.constant.Component;
import oracle.security.am.common.utilities.crypto.OAMKeyStore;
import oracle.security.am.common.utilities.log.OAMLogger;

public class RuntimePluginConfig {
	private static final String PLUGIN_CONFIG = "/DeployedComponent/Server/NGAMServer/Profile/Extensibility/Plugins";
	private static Logger LOGGER = OAMLogger.getLogger(Component.PLGN);
	private static String CLASS_NAME = RuntimePluginConfig.class.getName();

	/**
	 * Stays null when the store returns nothing, the name is null or the name is absent. Every
	 * accessor then returns false, null or an empty map.
	 */
	private Map<String, Object>  m_specificPluginConfig; 
    public RuntimePluginConfig(String pluginName) {
    	super();
    	Map<String, Object> pluginConfig = getPluginConfig();
		if (pluginConfig != null && pluginName != null){
			// An unchecked cast; a value that is not a map throws ClassCastException here.
			m_specificPluginConfig = (Map<String, Object>) pluginConfig.get(pluginName);
		}
    }
    
    public static String[] getAllPluginNames () {
    	String[] pluginNames = null;
    	Map<String, Object> pluginConfig = getPluginConfig();
    	// Returns an empty array rather than null, so callers can iterate without a null check.
    	if (pluginConfig != null && pluginConfig.size() > 0) {
    		pluginNames = pluginConfig.keySet().toArray(new String[0]);
    	} else {
    		pluginNames = new String[0];
    	}
    	
    	return pluginNames;
    }
    
    private static Map<String, Object> getPluginConfig() {
		ConfigurationStore configStore = ConfigurationStoreFactory.getSingletonInstance();
		return configStore.getConfiguration(PLUGIN_CONFIG);
    }
    
    public boolean isPluginValid() {
    	boolean valid = false;
    	if (m_specificPluginConfig != null) {
    		// Walks statusData, then status, then value, and any missing level gives false.
    		// Example: a value of "activated" is valid because the comparison ignores case.
    		Map<String, Object> statusData = (Map<String, Object>)m_specificPluginConfig.get("statusData");
        	Map<String, Object> statusMap = statusData == null ? null : (Map<String, Object>)statusData.get("status");
        	String statusValue = statusMap == null ? null : (String)statusMap.get("value");
        	valid = ("ACTIVATED".equalsIgnoreCase(statusValue)) ;
    	}
    	return valid;
    }
    
    public String getImplementationClassName() {
    	String implementationClass = null;
    	if (m_specificPluginConfig != null) {
    		implementationClass = (String)m_specificPluginConfig.get("implementation");
    	}
    	return implementationClass;
    }
   
    @SuppressWarnings("unchecked")
    Map<String, Serializable> getInitParamters() {
    	final String methodName = "getInitParamters";
    	// Always returns a map, never null.
    	Map<String, Serializable> params = new LinkedHashMap<String, Serializable>();
    	if (m_specificPluginConfig != null){
	    		List<Object> initParams = (List<Object>) m_specificPluginConfig.get("initParameters");
		    	if (initParams != null && initParams.size() > 0) {
		    		boolean isSensitive = false;
		    		for (Object param:initParams) {
		    			Map<String, Object> paramMap = (Map<String, Object>)param;
		    			String paramName = (String)paramMap.get("name");
		    			String paramType = (String)paramMap.get("type");
		    			Object paramValue = paramMap.get("value");
		    			// Reading through toString accepts both a Boolean and the string "true".
		    			// The flag is reset for each parameter, so one sensitive entry does not
		    			// mark the next one.
		    			if (paramMap.get("sensitive") != null) {
		    				isSensitive = Boolean.valueOf(paramMap.get("sensitive").toString());
		    			} else {
		    				isSensitive = false;
		    			}
		    			try {
		    				if(isSensitive)	{ 		
		    					paramValue = OAMKeyStore.getInstance().decryptSensitiveData((String) paramValue);
		    				}
		    			} catch (Exception e) {
		    				String message = "Cannot decrypt sensitive parameter : {0}";
		                    LOGGER.logp(Level.WARNING, CLASS_NAME, methodName, message, paramName);
		                    // A single undecryptable parameter aborts the whole call. The warning
		                    // names the parameter but never logs its value.
		                    throw new RuntimeException(e.getMessage());
		    			}

		    			// Incomplete entries are dropped silently.
		    			if (paramName==null||paramType==null||paramValue==null)
	    					continue;

						Serializable specificType = (Serializable)paramValue;
		    					
						// Example: type "integer" with value "42" becomes Integer 42, and a
						// non-numeric string throws NumberFormatException. Both converted types
						// require a String value. Any other type keeps the value as is, so it must
						// be Serializable.
						if ("integer".equalsIgnoreCase(paramType))
	    						specificType = new Integer((String)paramValue);
						else if ("boolean".equalsIgnoreCase(paramType))
	    						specificType = new Boolean((String)paramValue);
		    					
						// For a duplicate name, the later value wins but keeps the first entry's
						// position.
						params.put(paramName, specificType);		
		    			}
		    	}
    		}
    	return params;
    }

}
