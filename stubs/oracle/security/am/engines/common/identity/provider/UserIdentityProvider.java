package oracle.security.am.engines.common.identity.provider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import com.sun.security.auth.UserPrincipal;

import oracle.security.am.engines.common.identity.provider.exceptions.IdentityProviderException;
import oracle.security.am.engines.common.identity.provider.exceptions.IdentityProviderException.ERROR_CODES;
import oracle.security.idm.User;
import oracle.security.idm.UserProfile;

/**
 * Stand-in for the access server's identity provider: an LDAP client (JNDI) for one identity
 * store of the configuration file (url, bindDN, bindPassword, userSearchBase, userNameAttribute,
 * guidAttribute, returnAttributes). Filter values go in as JNDI filter arguments {0}, {1}...
 */
public class UserIdentityProvider
{
  private final Map<String, Object> store;

  UserIdentityProvider(Map<String, Object> store)
  {
    this.store = store;
  }

  public UserInfo locateUser(String userName) throws IdentityProviderException
  {
    List<UserInfo> users = locateUser("(" + store.get("userNameAttribute") + "={0})", new String[] { userName });
    return users.isEmpty() ? null : users.get(0);
  }

  public List<UserInfo> locateUser(String filter, Object[] values) throws IdentityProviderException
  {
    return locateUser((String) store.get("userSearchBase"), filter, values);
  }

  public List<UserInfo> locateUser(String searchBase, String filter, Object[] values) throws IdentityProviderException
  {
    DirContext context = connect((String) store.get("bindDN"), (String) store.get("bindPassword"));
    List<UserInfo> users = new ArrayList<UserInfo>();
    try
    {
      SearchControls controls = new SearchControls();
      controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
      List<String> attributes = new ArrayList<String>();
      attributes.add((String) store.get("userNameAttribute"));
      attributes.add((String) store.get("guidAttribute"));
      for (String attribute : getReturnAttributes())
      {
        attributes.add(attribute);
      }
      controls.setReturningAttributes(attributes.toArray(new String[0]));
      NamingEnumeration<SearchResult> results = context.search(searchBase, filter, values, controls);
      while (results.hasMore())
      {
        users.add(toUserInfo(results.next()));
      }
      return users;
    }
    catch (NamingException e)
    {
      throw new IdentityProviderException(e);
    }
    finally
    {
      close(context);
    }
  }

  public boolean authenticateUser(UserInfo user, String password) throws IdentityProviderException
  {
    if (user == null || password == null || password.isEmpty())
    {
      throw new IdentityProviderException(ERROR_CODES.INVALID_USER_PASSWORD, "No user or no password", null);
    }
    close(connect(user.getDN(), password));
    return true;
  }

  @SuppressWarnings("unchecked")
  public String[] getReturnAttributes()
  {
    List<String> attributes = (List<String>) store.get("returnAttributes");
    return attributes == null ? new String[0] : attributes.toArray(new String[0]);
  }

  private DirContext connect(String dn, String password) throws IdentityProviderException
  {
    Hashtable<String, String> environment = new Hashtable<String, String>();
    environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    environment.put(Context.PROVIDER_URL, (String) store.get("url"));
    environment.put("com.sun.jndi.ldap.connect.timeout", "5000");
    if (dn != null)
    {
      environment.put(Context.SECURITY_AUTHENTICATION, "simple");
      environment.put(Context.SECURITY_PRINCIPAL, dn);
      environment.put(Context.SECURITY_CREDENTIALS, password);
    }
    try
    {
      return new InitialDirContext(environment);
    }
    catch (CommunicationException e)
    {
      throw new IdentityProviderException(ERROR_CODES.IDSTORE_NOT_INITIALIZED, e.getMessage(), e);
    }
    catch (NamingException e)
    {
      throw new IdentityProviderException(ERROR_CODES.INVALID_USER_PASSWORD, e.getMessage(), e);
    }
  }

  private UserInfo toUserInfo(SearchResult result) throws NamingException
  {
    Attributes attributes = result.getAttributes();
    Map<String, Object> profile = new LinkedHashMap<String, Object>();
    for (String name : getReturnAttributes())
    {
      Attribute attribute = attributes.get(name);
      profile.put(name, attribute == null ? null : attribute.get());
    }
    Attribute name = attributes.get((String) store.get("userNameAttribute"));
    Attribute guid = store.get("guidAttribute") == null ? null : attributes.get((String) store.get("guidAttribute"));
    User user = new User(new UserPrincipal(name == null ? result.getNameInNamespace() : name.get().toString()),
        guid == null ? null : guid.get().toString(), new UserProfile(profile));
    return new UserInfo(result.getNameInNamespace(), user);
  }

  private static void close(DirContext context)
  {
    try
    {
      context.close();
    }
    catch (NamingException e)
    {
      // nothing left to release
    }
  }
}
