/*
 * Declares what a plugin step may read and change during one login: the request credential, the
 * Subject being built, string and object attributes, responses, error codes, the authentication
 * class, the module configuration and the transport. The host fills it through AuthnContext and
 * keeps the running step's name in the string attribute StepName. Because it is also a
 * PluginAttribute, the context can be written to a string and read back, which is how the host
 * carries a paused login from one request to the next.
 */
package oracle.security.am.plugin.authn;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import oracle.security.am.common.policy.runtime.AccessConstants;
import oracle.security.am.engines.common.identity.api.IdentityStoreContext;
import oracle.security.am.plugin.AMSession;
import oracle.security.am.plugin.ClientProfile;
import oracle.security.am.plugin.GenericTransportContext;
import oracle.security.am.plugin.PluginAttribute;
import oracle.security.am.plugin.PluginAttributeContextType;
import oracle.security.am.plugin.PluginContext;
import oracle.security.am.plugin.PluginResponse;

/**
 * The context shared by the plugins of one login.
 */
public interface AuthenticationContext extends PluginContext, PluginAttribute
{
  public Credential getCredential();

  public Subject getSubject();

  public void setSubject(Subject s);

  public String getStringAttribute(String name);

  public void setStringAttribute(String name, String value);

  public Object getObjectAttribute(String name);

  public void setObjectAttribute(String name, Object value);

  public Map<String, String> getStringMap();

  public Map<String, Object> getObjectMap();

  public void addResponse(PluginResponse response);

  public PluginResponse getResponse(PluginAttributeContextType type, String name);

  public List<PluginResponse> getAllResponses();

  public void removeResponse(PluginAttributeContextType type);

  public void addErrorCode(AuthenticationErrorCode errorCode);

  public AccessConstants.AUTH_CLASS getAuthenticationClass();

  public void setAuthenticationClass(AccessConstants.AUTH_CLASS authClass);

  /**
   * The host sets this before any step runs; PlugInUtil.getFlowParam returns null when it is
   * absent.
   */
  public AuthnModuleConfig getAuthnModuleConfig();

  public void setAuthnModuleConfig(AuthnModuleConfig config);

  public String getStartingStep();

  public GenericTransportContext getTransportContext();

  public IdentityStoreContext getIdentityStoreContext();

  public PluginAuthnScheme getAuthnScheme();

  public String getClientIPAddress();

  public ClientProfile getClientProfile();

  public AMSession getSession();

  public String getResourceURL();
}
