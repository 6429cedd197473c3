package oracle.security.am.plugin;

/**
 * An attribute that can be written to a string token and read back from it.
 */
public interface PluginAttribute
{
  public String toStringForm();

  public void fromString(String token);

  public String getKeyName();

  public void setKeyName(String keyName);

  public String getObjName();
}
