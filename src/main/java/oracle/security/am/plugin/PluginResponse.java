package oracle.security.am.plugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.security.am.common.utilities.server.StringTokenUtil;
import oracle.security.am.plugin.authn.PlugInUtil;

/**
 * PluginReponse class is used to hold bi-directional information between various plugins. For example, One Step
 * Authentication plug-in can put PluginReponse objects which can be consumed by other plugins like redirect plugin.
 * 
 */
public class PluginResponse implements PluginAttribute
{
  protected PluginAttributeContextType type;
  protected String name;
  protected Object value;
  protected static final String OBJ_ID = "presp";
  /**
   * This is written into the token under "_k" but fromString does not read it back, so a
   * deserialised response keeps this default.
   */
  private String keyName = "plugin_resp";

  /**
   * The name prefix used for names in the Map.
   */
  protected static String NAME_TAG = "n";
  /**
   * The name prefix used for values in the Map.
   */
  protected static String VALUE_TAG = "v";

  /**
   * The name prefix used for the type in the Map.
   */
  protected static String TYPE_TAG = "t";

  /**
   * Constructor
   * 
   * @param name
   *          Key of the response parameter
   * @param value
   *          Value of the response parameter
   * @param contextType
   *          AttributeContextType of the reponse parameter.
   * 
   */
  public PluginResponse(String name, String value, PluginAttributeContextType contextType)
  {
    // The constructor assigns value directly and skips the Serializable check in setValue; a
    // String would pass that check anyway.
    this.name = name;
    this.value = value;
    this.type = contextType;
  }

  /**
   * Deafult Constructor
   */
  public PluginResponse()
  {
  }

  /**
   * Method to get the name of the PluginReponse Object
   * 
   * @return String representing the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Method to set the name of PluginReponse object
   * 
   * @param name
   *          Key of the response parameter
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Method to get the type of PluginRespone Object
   * 
   * @return PluginAttributeContextType
   */
  public PluginAttributeContextType getType()
  {
    return type;
  }

  /**
   * Method to set the type of the the PluginResponse object
   * 
   * @param type
   *          AttributeContextType
   */
  public void setType(PluginAttributeContextType type)
  {
    this.type = type;
  }

  /**
   * Method to get the value of the PluginResponse Object
   * 
   * @return value of the PluginResponse
   */
  public Object getValue()
  {
    return value;
  }

  /**
   * Method to set the value of the PluginResponse Object
   * 
   * @param value
   */
  public void setValue(Object value)
  {
    if (this.type == PluginAttributeContextType.SESSION)
    {
      try
      {
        // Session-scoped values must be Serializable. Any other non-null object fails this cast,
        // and the failure is rethrown as PluginRuntimeException before value changes. Null passes.
        Serializable ss = (Serializable) value;
      }
      catch (Exception e)
      {
        throw new PluginRuntimeException(e);
      }
    }
    this.value = value;
  }

  /**
   * Method to return the PluginResponse as a string
   * 
   */
  @Override
  public String toStringForm()
  {
    // The tags n, v, t and _k must match the ones fromString reads. A null value or type is left
    // out of the token.
    Map<String, String> attributes = new HashMap<String, String>();
    attributes.put(NAME_TAG, this.name);
    if (this.value != null) attributes.put(VALUE_TAG, this.value.toString());
    if (this.type != null) attributes.put(TYPE_TAG, this.type.toString());
    attributes.put("_k", keyName);
    return StringTokenUtil.constructStringToken(attributes, '=','~');
  }

  /**
   * Method to deserialise the PluginResponse object.
   * 
   * @param token
   *          String representation of the PluginResponse objectobject
   */
  @Override
  public void fromString(String token)
  {
    Map<String, String> attributes = PlugInUtil.toMapForm(token);
    this.name = attributes.get(NAME_TAG);
    // Values always come back as Strings, whatever type was stored, because toStringForm wrote
    // value.toString().
    this.value = attributes.get(VALUE_TAG);
    String typeValue = attributes.get(TYPE_TAG);
    // valueOf throws IllegalArgumentException for a name that is not a PluginAttributeContextType
    // constant.
    this.type = typeValue != null ? PluginAttributeContextType.valueOf(typeValue) : null;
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
}
