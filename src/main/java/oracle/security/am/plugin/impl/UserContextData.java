package oracle.security.am.plugin.impl;

/**
 * One field of a user action: a form field to fill in, or a value such as the login page URL.
 */
public class UserContextData
{
  private String name;
  private String displayName;
  private String value;
  private CredentialMetaData metaData;
  private int order;

  public UserContextData(String name, String displayName, CredentialMetaData metaData, int order)
  {
    this.name = name;
    this.displayName = displayName;
    this.metaData = metaData;
    this.order = order;
  }

  public UserContextData(String value, CredentialMetaData metaData)
  {
    this.value = value;
    this.metaData = metaData;
  }

  public String getName()
  {
    return name;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public String getValue()
  {
    return value;
  }

  public CredentialMetaData getMetaData()
  {
    return metaData;
  }

  public int getOrder()
  {
    return order;
  }
}
