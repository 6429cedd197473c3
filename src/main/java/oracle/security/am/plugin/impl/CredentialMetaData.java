package oracle.security.am.plugin.impl;

/**
 * The type of a field of a user action, such as text, password or URL.
 */
public class CredentialMetaData
{
  private String type;

  public CredentialMetaData(String type)
  {
    this.type = type;
  }

  public String getType()
  {
    return type;
  }
}
