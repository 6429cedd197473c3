/*
 * Holds the per-request state that plugin steps read and write: string and object attributes,
 * plugin responses, error codes and the starting step. Subclasses must assign the two attribute
 * maps, the exception list and the response list before the accessors that use them are called.
 * The error code list and the plugin state map start empty. The getters return the live
 * collections, so a change through a getter is seen by every other accessor.
 */
package oracle.security.am.plugin.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.security.am.common.utilities.constant.ErrorCode;
import oracle.security.am.engines.common.identity.api.IdentityStoreContext;
import oracle.security.am.plugin.AMSession;
import oracle.security.am.plugin.ClientProfile;
import oracle.security.am.plugin.GenericTransportContext;
import oracle.security.am.plugin.PluginAttributeContextType;
import oracle.security.am.plugin.PluginResponse;
import oracle.security.am.plugin.authn.AuthenticationContext;
import oracle.security.am.plugin.authn.AuthenticationErrorCode;
import oracle.security.am.plugin.authn.Credential;

/**
 * The attributes, plugin responses and error codes of an authentication context.
 */
public abstract class AbstractAuthnContext implements AuthenticationContext
{
  protected Map<String, String> stringMap;
  protected Map<String, Object> objectMap;
  protected List<Exception> exceptionList;
  protected List<PluginResponse> pluginResponses;
  protected List<ErrorCode> errorCodes = new ArrayList<ErrorCode>();
  protected String startingStep;
  protected GenericTransportContext transportContext;
  protected IdentityStoreContext idStoreContext;
  protected Credential credential;
  protected String clientIPAddress;
  protected ClientProfile clientProfile;
  protected AMSession session;
  protected Map<String, Object> pluginStateAttribute = new HashMap<String, Object>();

  @Override
  public String getImplType()
  {
    // Reports the interface name rather than the concrete subclass, so every subclass gives the
    // same type string.
    return AuthenticationContext.class.getName();
  }

  @Override
  public String getStringAttribute(String name)
  {
    return stringMap.get(name);
  }

  @Override
  public void setStringAttribute(String name, String value)
  {
    stringMap.put(name, value);
  }

  @Override
  public Object getObjectAttribute(String name)
  {
    return objectMap.get(name);
  }

  @Override
  public void setObjectAttribute(String name, Object value)
  {
    objectMap.put(name, value);
  }

  @Override
  public Map<String, String> getStringMap()
  {
    // Returns the live map, so puts through it are seen by getStringAttribute.
    return stringMap;
  }

  @Override
  public Map<String, Object> getObjectMap()
  {
    return objectMap;
  }

  @Override
  public void addResponse(PluginResponse response)
  {
    pluginResponses.add(response);
  }

  @Override
  public PluginResponse getResponse(PluginAttributeContextType type, String name)
  {
    for (PluginResponse response : pluginResponses)
    {
      // Type is compared by identity and name by equals, and name must not be null. The first
      // match in insertion order wins, so a response added later under the same type and name is
      // never returned.
      if (response.getType() == type && name.equals(response.getName()))
      {
        return response;
      }
    }
    return null;
  }

  @Override
  public List<PluginResponse> getAllResponses()
  {
    return pluginResponses;
  }

  @Override
  public void removeResponse(PluginAttributeContextType type)
  {
    // Removing through the iterator lets the list shrink during the loop. Removing through the
    // list itself would break the iteration for the standard lists.
    for (Iterator<PluginResponse> it = pluginResponses.iterator(); it.hasNext();)
    {
      if (it.next().getType() == type)
      {
        it.remove();
      }
    }
  }

  @Override
  public void addErrorCode(AuthenticationErrorCode errorCode)
  {
    // Stored under the wider ErrorCode type. getErrorCodes returns this same list.
    errorCodes.add(errorCode);
  }

  public List<ErrorCode> getErrorCodes()
  {
    return errorCodes;
  }

  @Override
  public String getStartingStep()
  {
    return startingStep;
  }

  public void setStartingStep(String startingStep)
  {
    this.startingStep = startingStep;
  }
}
