package oracle.security.am.engines.common.identity.provider;

import java.util.Map;

import oracle.security.am.admin.config.ConfigurationStoreFactory;
import oracle.security.am.engines.common.identity.provider.exceptions.IdentityProviderException;

/**
 * Stand-in for the access server's identity provider factory. The identity stores are the entries
 * of /IdentityStores in the configuration file; the one with "default": true is the default.
 */
public class UserIdentityProviderFactory
{
  private static final String IDENTITY_STORES = "/IdentityStores";

  public static UserIdentityProvider getProvider() throws IdentityProviderException
  {
    return getProvider(getDefaultStoreName());
  }

  @SuppressWarnings("unchecked")
  public static UserIdentityProvider getProvider(String name) throws IdentityProviderException
  {
    Map<String, Object> stores = ConfigurationStoreFactory.getSingletonInstance().getConfiguration(IDENTITY_STORES);
    Object store = stores == null || name == null ? null : stores.get(name);
    if (!(store instanceof Map))
    {
      throw new IdentityProviderException(IdentityProviderException.ERROR_CODES.IDSTORE_NOT_INITIALIZED,
          "Unknown identity store " + name, null);
    }
    return new UserIdentityProvider((Map<String, Object>) store);
  }

  public static IDPAdmin getIDPAdmin()
  {
    return new IDPAdmin();
  }

  @SuppressWarnings("unchecked")
  static String getDefaultStoreName()
  {
    Map<String, Object> stores = ConfigurationStoreFactory.getSingletonInstance().getConfiguration(IDENTITY_STORES);
    if (stores != null)
    {
      for (Map.Entry<String, Object> store : stores.entrySet())
      {
        if (store.getValue() instanceof Map && Boolean.TRUE.equals(((Map<String, Object>) store.getValue()).get("default")))
        {
          return store.getKey();
        }
      }
    }
    return null;
  }
}
