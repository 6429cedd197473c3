package oracle.security.am.admin.config;

/**
 * Stand-in for the access server's configuration store factory.
 */
public class ConfigurationStoreFactory
{
  private static final ConfigurationStore INSTANCE = new ConfigurationStore();

  public static ConfigurationStore getSingletonInstance()
  {
    return INSTANCE;
  }
}
