/*
 * A Credential written by toStringForm and read by fromString gets back its String parameters
 * under the same names. Its generic parameters are lost, and the stored key name is skipped, so
 * the reading object keeps its own key name. Both directions use the '=' and '~' separators, and
 * each parameter's value is a nested CredentialParam token.
 */
package oracle.security.am.plugin.authn;

import java.util.HashMap;
import java.util.Map;

import oracle.security.am.common.utilities.server.StringTokenUtil;
import oracle.security.am.plugin.PluginAttribute;

/**
 * The credential parameters of a login. Parameters with a String value are kept in the param map
 * and written by toStringForm; parameters with any other value (a certificate chain, a user) are
 * kept in the generic param map and stay in this object only.
 */
public class Credential implements PluginAttribute
{
  protected static final String OBJ_ID = "cred";
  private String keyName = "credential";
  private Map<String, CredentialParam> paramMap = new HashMap<String, CredentialParam>();
  private Map<String, CredentialParam> genericParamMap = new HashMap<String, CredentialParam>();

  public CredentialParam getParam(String name)
  {
    CredentialParam param = paramMap.get(name);
    // The two maps never hold the same name, so checking the param map first only decides lookup
    // order.
    return param != null ? param : genericParamMap.get(name);
  }

  public void addCredentialParam(String name, CredentialParam param)
  {
    // Removing the name from both maps first keeps each name in exactly one map; for example,
    // adding a String "x" after a certificate "x" moves "x" to the param map.
    paramMap.remove(name);
    genericParamMap.remove(name);
    // A null value counts as a String value, so the parameter goes into the param map and is
    // written by toStringForm.
    if (param.getValue() == null || param.getValue() instanceof String)
    {
      paramMap.put(name, param);
    }
    else
    {
      genericParamMap.put(name, param);
    }
  }

  public void addCredentialParam(Map<String, CredentialParam> params)
  {
    for (Map.Entry<String, CredentialParam> entry : params.entrySet())
    {
      addCredentialParam(entry.getKey(), entry.getValue());
    }
  }

  public Map<String, CredentialParam> getParamMap()
  {
    return paramMap;
  }

  public Map<String, CredentialParam> getGenericParamMap()
  {
    return genericParamMap;
  }

  @Override
  public String toStringForm()
  {
    Map<String, String> attributes = new HashMap<String, String>();
    for (Map.Entry<String, CredentialParam> entry : paramMap.entrySet())
    {
      attributes.put(entry.getKey(), entry.getValue().toStringForm());
    }
    // The key name is stored under "_k", so a parameter named "_k" would be replaced by it in the
    // token.
    attributes.put("_k", keyName);
    return StringTokenUtil.constructStringToken(attributes, '=', '~');
  }

  @Override
  public void fromString(String token)
  {
    for (Map.Entry<String, String> entry : PlugInUtil.toMapForm(token).entrySet())
    {
      if (!"_k".equals(entry.getKey()))
      {
        CredentialParam param = new CredentialParam();
        // Each value is itself a CredentialParam token nested inside this one.
        param.fromString(entry.getValue());
        addCredentialParam(entry.getKey(), param);
      }
    }
  }

  @Override
  public String getKeyName()
  {
    return keyName;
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

  @Override
  public String toString()
  {
    // Shows only parameter names, never their values.
    return "Credential" + paramMap.keySet() + genericParamMap.keySet();
  }
}
