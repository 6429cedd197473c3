/*
 * Holds the per-request authentication state that plugins read and add to: string and object maps,
 * plugin responses, the credential, the starting step and plugin state attributes, along with
 * transport, identity store, subject and scheme. toStringForm flattens this into one token of
 * prefixed keys joined with '=' and '~'. fromString parses such a token back and sends each key to
 * its container by prefix. The containers must exist before fromString fills them, and restored
 * object and state values come back as Strings.
 */
package oracle.security.am.plugin.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.security.am.common.policy.runtime.AccessConstants;
import oracle.security.am.common.utilities.constant.Component;
import oracle.security.am.common.utilities.constant.ErrorCode;
import oracle.security.am.common.utilities.log.LogHelper;
import oracle.security.am.common.utilities.log.OAMLogger;
import oracle.security.am.common.utilities.server.StringTokenUtil;
import oracle.security.am.engines.common.identity.api.IdentityStoreContext;
import oracle.security.am.plugin.AMSession;
import oracle.security.am.plugin.ClientProfile;
import oracle.security.am.plugin.GenericTransportContext;
import oracle.security.am.plugin.PluginAttribute;
import oracle.security.am.plugin.PluginAttributeContextType;
import oracle.security.am.plugin.PluginResponse;
import oracle.security.am.plugin.authn.AuthenticationContext;
import oracle.security.am.plugin.authn.AuthnModuleConfig;
import oracle.security.am.plugin.authn.Credential;
import oracle.security.am.plugin.authn.PlugInUtil;
import oracle.security.am.plugin.authn.PluginAuthnScheme;

/**
 * Place holder for Authentication context information shared with plugins during authentication.
 * Typicaly AuthnContext have following attributes for each OAM Server Request
 *  - client IP address
 *  - Session
 *  - Client Profile
 *  - Transport Context
 *  - etc.
 * AuthnPlugins extend from this context and enrich the context with more context 
 * information further to be consumed across other plugins.
 *
 */
public class AuthnContext extends AbstractAuthnContext
{
  /**
   * Stays UNSPECIFIED unless setAuthenticationClass is called, and toStringForm does not write it.
   */
  AccessConstants.AUTH_CLASS authClass = AccessConstants.AUTH_CLASS.UNSPECIFIED;
  protected static Logger LOGGER = OAMLogger.getLogger(Component.PLGN);

  private static String CLASS_NAME = AuthnContext.class.getName();
  
  Subject subject;
  ErrorCode errorCode;

  PluginAuthnScheme authnScheme;

  // Authentication Properties
  protected AuthnModuleConfig authnModuleConfig;

  protected final static String OBJ_ID = "actx";

  private String keyName = "auth_context";

  /**
   * Each container in the token gets its own key prefix, and none of these is a prefix of another,
   * so hasPrefix sends each key to one container. STARTING_STEP_PREFIX_TAG is written as a whole
   * key, since only one starting step is stored.
   */
  protected static String STRING_MAP_PREFIX_TAG = "S$_";
  protected static String OBJECT_MAP_PREFIX_TAG = "O$_";
  protected static String PLUGIN_RESPONSES_LIST_TAG = "P$_";
  protected static String STARTING_STEP_PREFIX_TAG = "ST$_";
  protected static String CREDENTIAL_TAG = "cn";
  protected static String STATE_MAP_PREFIX_TAG = "STA$_";;
  
  /**
   * Object-map and plugin-state entries with these exact names are left out of the token, so they
   * are lost in a toStringForm/fromString round trip.
   */
  static final String[] NON_PERISTANT_ATTRIBUTES =
  {
      "authentication_scheme", "INITIAL_CONTEXT"
  };
  protected String resourceURL;

  /**
   * The Subject and three-argument constructors call this one first, so the maps and lists exist
   * before anything is added to them.
   */
  public AuthnContext()
  {
    this.stringMap = new HashMap<String, String>();
    this.objectMap = new HashMap<String, Object>();
    this.exceptionList = new ArrayList<Exception>();
    this.pluginResponses = new ArrayList<PluginResponse>();
  }

  public AuthnContext(Subject s)
  {
    this();
    this.subject = s;
  }
  
  public AuthnContext(GenericTransportContext pCtx, IdentityStoreContext idStore, Credential c)
  {
    this();
    if (LOGGER.isLoggable(Level.FINER))
    {
      String message = "Initializing PluginAuthnContext with GenericTransportContext: {0}, Idstore Context: {1}, Credentials: {2}";
      Object[] params = new Object[] {pCtx, idStore, c};
      LOGGER.logp(Level.FINER, CLASS_NAME, CLASS_NAME, message, params);
    }
    this.transportContext = pCtx;
    this.idStoreContext = idStore;
    this.credential = c;
  }

  /**
   * Does not call this(): the starting step, maps and responses are taken from authnCtx's getters
   * rather than created here.
   */
  public AuthnContext(AuthenticationContext authnCtx, GenericTransportContext pCtx, IdentityStoreContext idStore,
      Credential c)
  {
    if (LOGGER.isLoggable(Level.FINER))
    {
      String message =
          "Initializing PluginAuthnContext with AuthenticationContext: {0}, GenericTransportContext: {1}, Idstore Context: {2}, Credentials: {3}";
      Object[] params = new Object[] {authnCtx, pCtx, idStore, c};
      LOGGER.logp(Level.FINER, CLASS_NAME, CLASS_NAME, message, params);
    }

    // copy most of the parameters from authContext
    this.startingStep = authnCtx.getStartingStep();
    this.stringMap = authnCtx.getStringMap();
    this.objectMap = authnCtx.getObjectMap();
    this.pluginResponses = authnCtx.getAllResponses();
    // Clear the errors from previous plugins.
    this.removeResponse(PluginAttributeContextType.ERROR);
    
    this.transportContext = pCtx;
    this.idStoreContext = idStore;

    // When authnCtx has no credential, c is used as is. Otherwise the param map and generic param
    // map of c, when non-null, are added into the existing credential, so c must be non-null in
    // that case. This keeps what earlier steps collected and adds this request's values.
    this.credential = authnCtx.getCredential();
    if (null == this.credential)
    {
      this.credential = c;
    }
    else
    {
      if (null != c.getParamMap()) 
        this.credential.addCredentialParam(c.getParamMap());
      if (null != c.getGenericParamMap())
        this.credential.addCredentialParam(c.getGenericParamMap());
    }
    if (LOGGER.isLoggable(Level.FINER))
    {
      String message = "Credentials for PluginAuthnContext: {0}";
      Object[] params = new Object[] {this.credential};
      LOGGER.logp(Level.FINER, CLASS_NAME, CLASS_NAME, message, params);
    }
  }

  @Override
  public Credential getCredential()
  {
    return this.credential;
  }

  @Override
  public Subject getSubject()
  {
    return this.subject;
  }

  @Override
  public void setSubject(Subject s)
  {
    this.subject = s;
  }

  @Override
  public String getClientIPAddress()
  {
    return clientIPAddress;
  }

  @Override
  public ClientProfile getClientProfile()
  {
    return clientProfile;
  }

  @Override
  public AMSession getSession()
  {
    return session;
  }

  @Override
  public GenericTransportContext getTransportContext()
  {
    return this.transportContext;
  }

  @Override
  public IdentityStoreContext getIdentityStoreContext()
  {
    return this.idStoreContext;
  }

  @Override
  public AuthnModuleConfig getAuthnModuleConfig()
  {
    return authnModuleConfig;
  }

  @Override
  public void setAuthnModuleConfig(AuthnModuleConfig config)
  {
    this.authnModuleConfig = config;
  }

  @Override
  public AccessConstants.AUTH_CLASS getAuthenticationClass()
  {
    return authClass;
  }

  @Override
  public void setAuthenticationClass(AccessConstants.AUTH_CLASS authClass)
  {
    this.authClass = authClass;
  }

  /**
   * Method to get the string form of AuthnContext
   * 
   * @return String representing the AuthnContext
   */
  @Override
  public String toStringForm()
  {
    return this.toStringForm(false);
  }

  /**
   * isLogStr picks LogHelper.toSecureString for logging instead of the parseable token. Keys are
   * prefixed per container, so stringMap {user=u1} gives S$_user=u1. Object and state entries are
   * written with toString, and only when they are non-null, not named in NON_PERISTANT_ATTRIBUTES,
   * and a String or PluginAttribute.
   */
  public String toStringForm(boolean isLogStr)
  {
    String token;
    Map<String, String> attributes = new HashMap<String, String>();

    if (this.stringMap != null)
    {
      for (String param : this.stringMap.keySet())
      {
        attributes.put(STRING_MAP_PREFIX_TAG + param, this.stringMap.get(param));
      }
    }

    if (this.objectMap != null)
    {
      for (String param : this.objectMap.keySet())
      {
        Object parameterValue = objectMap.get(param);
        if (parameterValue != null && !isNonPersistant(param) && isSerializable(parameterValue))
        {
          attributes.put(OBJECT_MAP_PREFIX_TAG + param,
              objectMap.get(param) != null ? objectMap.get(param).toString() : null);
        }
      }
    }
    
    if (this.pluginResponses != null)
    {
      for (PluginResponse pluginResponse : this.pluginResponses)
      {
        // Keyed by response name, so when several responses share a name only the last one
        // iterated is written.
        attributes.put(PLUGIN_RESPONSES_LIST_TAG + pluginResponse.getName(), pluginResponse.toStringForm());
      }
    }
    
    // Stored under the bare prefix as a single key, and put even when startingStep is null.
    attributes.put(STARTING_STEP_PREFIX_TAG, this.startingStep);
    
    if (this.credential != null)
    {
      attributes.put(CREDENTIAL_TAG, this.credential.toStringForm());
    }

    // _k carries keyName, as in PluginResponse tokens. It matches no prefix in fromString, so it
    // is not placed in any container on parse.
    attributes.put("_k", keyName);
    
    if (pluginStateAttribute != null)
    {
      for (String param : pluginStateAttribute.keySet())
      {
        Object parameterValue = pluginStateAttribute.get(param);
        if (parameterValue != null && !isNonPersistant(param) && isSerializable(parameterValue))
        {
          attributes.put(STATE_MAP_PREFIX_TAG + param,
              pluginStateAttribute.get(param) != null ? pluginStateAttribute.get(param).toString() : null);
        }
      }
    }
    
    token = isLogStr ? LogHelper.toSecureString(attributes) : StringTokenUtil.constructStringToken(attributes, '=','~');
    return token;
  }

  /**
   * Accepts only Strings and PluginAttribute implementations such as PluginResponse; values of
   * other types are dropped from the token.
   */
  private boolean isSerializable(Object parameterValue)
  {
    if (parameterValue instanceof String || PluginAttribute.class.isAssignableFrom(parameterValue.getClass()))
      return true;
    return false;
  }

  /**
   * Called with map keys, and matches them against the list by exact, case-sensitive equality.
   */
  private boolean isNonPersistant(Object parameterValue)
  {
    if (Arrays.asList(NON_PERISTANT_ATTRIBUTES).contains(parameterValue))
    {
      return true;
    }
    return false;
  }

  /**
   * Method to deserialise the PluginAuthenticationContext
   * 
   * @param token
   *          String representation of the PluginAuthnContext objectobject
   */
  @Override
  public void fromString(String token)
  {
    // Restores the credential from the cn entry, creating a Credential first if none exists, then
    // passes the rest to getMapFromString. Entries are put into the existing maps and appended to
    // the responses list without clearing them first, so parsing into a filled context merges into
    // it.
    Map<String, String> attributes = PlugInUtil.toMapForm(token);

    if (this.credential == null)
    {
      this.credential = new Credential();
    }
    if (null != attributes.get(CREDENTIAL_TAG))
    {
      this.credential.fromString(attributes.get(CREDENTIAL_TAG));
    }
    else
    {
      if (LOGGER.isLoggable(Level.FINEST)) 
      {
        LOGGER.logp(Level.FINEST, CLASS_NAME, "fromString", " Attributes map does not contain key :"+ CREDENTIAL_TAG);
      }
    }

    String[] prefixArray =
    {
        STRING_MAP_PREFIX_TAG, OBJECT_MAP_PREFIX_TAG, PLUGIN_RESPONSES_LIST_TAG, STARTING_STEP_PREFIX_TAG, STATE_MAP_PREFIX_TAG
    };

    getMapFromString(attributes, prefixArray);
  }

  /**
   * For each prefix, scans every key and sends matches, with the prefix stripped, to their
   * container. For example, O$_flow=x sets objectMap flow=x, and P$_r1=<token> parses a new
   * PluginResponse that is appended to pluginResponses. Keys matching no prefix, such as cn and
   * _k, are ignored. This class never creates pluginStateAttribute, so it must already be
   * non-null.
   */
  private void getMapFromString(Map<String, String> attributes, String[] prefixArray)
  {
    for (String prefix : prefixArray)
    {
      for (String param : attributes.keySet())
      {
        if (LOGGER.isLoggable(Level.FINEST)) 
        {
          LOGGER.logp(Level.FINEST, CLASS_NAME, "fromString", " Param: "+param+" Value: "+attributes.get(param));
        }
        if (hasPrefix(param, prefix))
        {
          if (prefix.equals(STRING_MAP_PREFIX_TAG))
          {
            this.stringMap.put(removePrefix(param, prefix), attributes.get(param));
          }
          else if (prefix.equals(OBJECT_MAP_PREFIX_TAG))
          {
            this.objectMap.put(removePrefix(param, prefix), attributes.get(param));
          }
          else if (prefix.equals(PLUGIN_RESPONSES_LIST_TAG))
          {
            PluginResponse pluginResponse = new PluginResponse();
            pluginResponse.fromString(attributes.get(param));
            this.pluginResponses.add(pluginResponse);
          }
          else if (prefix.equals(STARTING_STEP_PREFIX_TAG))
          {
            // The starting-step key is the bare prefix, so its value is taken as is.
            this.startingStep = attributes.get(param);
          }
          else if (prefix.equals(STATE_MAP_PREFIX_TAG))
          {
            this.pluginStateAttribute.put(removePrefix(param, prefix), attributes.get(param));
          }
        }
      }
    }
  }

  private boolean hasPrefix(String param, String prefix)
  {
    if (param != null && param.startsWith(prefix))
    {
      return true;
    }
    return false;
  }

  private String removePrefix(String param, String prefix)
  {
    // hasPrefix has already checked startsWith, so indexOf returns 0 and this drops the first
    // prefix.length() characters; for example, STA$_step1 becomes step1.
    return param.substring(param.indexOf(prefix) + prefix.length());
  }

  @Override
  public String getKeyName()
  {
    return this.keyName;
  }

  @Override
  public void setKeyName(String keyName)
  {
    this.keyName = keyName;    
  }

  @Override
  public String getObjName()
  {
    return OBJ_ID;
  }

  public void setResourceURL(String resourceURL)
  {
    this.resourceURL = resourceURL;
  }

  @Override
  public String getResourceURL()
  {
    return this.resourceURL;
  }

  @Override
  public PluginAuthnScheme getAuthnScheme()
  {
    return authnScheme;
  }

  public void setAuthnScheme(PluginAuthnScheme authnScheme)
  {
    this.authnScheme = authnScheme;
  }
}
