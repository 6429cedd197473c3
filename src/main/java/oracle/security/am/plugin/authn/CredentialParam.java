/*
 * Holds one credential value with its name, type and key name, and writes them under keys n, t, v
 * and _k into a token that fromString reads back. A non-String value is written as null, so after
 * a round trip the value is either a String or null.
 */
package oracle.security.am.plugin.authn;

import java.util.HashMap;
import java.util.Map;

import oracle.security.am.common.utilities.server.StringTokenUtil;
import oracle.security.am.plugin.PluginAttribute;

/**
 * One named value of a credential. Only a String value survives toStringForm.
 */
public class CredentialParam implements PluginAttribute
{
  protected static final String OBJ_ID = "cparam";
  private String name;
  private String type;
  private Object value;
  private String keyName;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public Object getValue()
  {
    return value;
  }

  public void setValue(Object value)
  {
    this.value = value;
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
  public String toStringForm()
  {
    Map<String, String> attributes = new HashMap<String, String>();
    attributes.put("n", name);
    attributes.put("t", type);
    // A certificate chain, for example, is written with v as null.
    attributes.put("v", value instanceof String ? (String) value : null);
    attributes.put("_k", keyName);
    return StringTokenUtil.constructStringToken(attributes, '=', '~');
  }

  @Override
  public void fromString(String token)
  {
    Map<String, String> attributes = PlugInUtil.toMapForm(token);
    this.name = attributes.get("n");
    this.type = attributes.get("t");
    // The value is always read back as a String, whatever type it had before it was written.
    this.value = attributes.get("v");
    this.keyName = attributes.get("_k");
  }

  @Override
  public String toString()
  {
    return name + "(" + type + ")";
  }
}
