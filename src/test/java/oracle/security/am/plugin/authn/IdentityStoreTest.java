/*
 * Runs the identification, authentication and level-check plugins directly through AMPluginLocator
 * against an in-memory LDAP directory loaded from the example LDIF. Before the tests, the example
 * configuration is copied to a temporary file with these changes: the store URL points at the
 * directory, a second store named Down points at a closed port, and an extra plugin entry is
 * added. A system property then points the plugins at that file. Each test builds a fresh
 * AuthnContext whose module has one step, named step, with the given step parameters and
 * credentials.
 */
package oracle.security.am.plugin.authn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import oracle.security.am.common.policy.runtime.AccessConstants;
import oracle.security.am.common.utilities.principal.OAMAuthLevelPrincipal;
import oracle.security.am.common.utilities.principal.OAMUserDNPrincipal;
import oracle.security.am.common.utilities.principal.OAMUserPrincipal;
import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.GenericTransportContext;
import oracle.security.am.plugin.PluginAttributeContextType;
import oracle.security.am.plugin.impl.AuthnContext;
import oracle.security.am.plugin.internal.AMPluginLocator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Identification, authentication and the level check against the example directory, served by
 * an in-memory LDAP server, with the plugins of the example configuration.
 */
class IdentityStoreTest
{
  @TempDir
  static Path dir;
  static InMemoryDirectoryServer ldap;

  @BeforeAll
  static void startDirectory() throws Exception
  {
    // Port 0 lets the listener choose a free port, which writeConfiguration then writes into the
    // UserStore URL.
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
    config.addAdditionalBindCredentials("cn=Directory Manager", "manager");
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
    ldap = new InMemoryDirectoryServer(config);
    ldap.importFromLDIF(true, "example/users.ldif");
    ldap.startListening();
    writeConfiguration(dir, ldap.getListenPort());
  }

  /**
   * The example configuration with its identity store on the given port, a store that is down, and
   * TemplateIdentification, whose filter and search base templates are init parameters.
   */
  @SuppressWarnings("unchecked")
  static void writeConfiguration(Path dir, int port) throws Exception
  {
    ObjectMapper mapper = new ObjectMapper();
    Map<String, Object> configuration = mapper.readValue(new File("example/config.json"), Map.class);
    Map<String, Object> stores = (Map<String, Object>) configuration.get("IdentityStores");
    Map<String, Object> store = (Map<String, Object>) stores.get("UserStore");
    store.put("url", "ldap://localhost:" + port);
    // Down is a copy of UserStore, so it shares the other settings. Only the default key is
    // dropped, so UserStore alone carries it.
    Map<String, Object> down = new HashMap<String, Object>(store);
    down.remove("default");
    // The socket is bound only to learn a free port and is closed on leaving the block, so nothing
    // listens there and connections to Down are refused.
    try (ServerSocket socket = new ServerSocket(0))
    {
      down.put("url", "ldap://localhost:" + socket.getLocalPort());
    }
    stores.put("Down", down);
    // Registers the identification class a second time under another name, with the filter and
    // search base as init parameters rather than step parameters. The {name} and {unit}
    // placeholders are filled from credentials in the tests.
    plugins(configuration).put("TemplateIdentification", Map.of("implementation", UserIdentificationPlugIn.class.getName(),
        "statusData", Map.of("status", Map.of("value", "ACTIVATED")), "initParameters", List.of(
            initParameter("KEY_LDAP_FILTER", "(uid={name})"), initParameter("KEY_SEARCH_BASE_URL", "ou={unit},dc=example,dc=com"))));
    File file = dir.resolve("config.json").toFile();
    mapper.writeValue(file, configuration);
    System.setProperty("oam.config.file", file.toString());
  }

  /** The plug-in entries of the configuration. */
  @SuppressWarnings("unchecked")
  static Map<String, Object> plugins(Map<String, Object> configuration)
  {
    Map<String, Object> map = configuration;
    // Walks one nested map per path segment. A missing key gives null, and the next get throws.
    for (String key : "DeployedComponent/Server/NGAMServer/Profile/Extensibility/Plugins".split("/"))
    {
      map = (Map<String, Object>) map.get(key);
    }
    return map;
  }

  static Map<String, Object> initParameter(String name, String value)
  {
    // One init parameter entry with the given name and value, always of type string.
    return Map.of("name", name, "type", "string", "value", value);
  }

  @AfterAll
  static void stopDirectory()
  {
    ldap.shutDown(true);
  }

  static AuthnContext context(Map<String, Object> stepParameters, String... credentials)
  {
    Credential credential = new Credential();
    // Credentials come as name and value pairs. For example, ("KEY_USERNAME", "alice") adds one
    // parameter named KEY_USERNAME, and an odd count throws on the last name.
    for (int i = 0; i < credentials.length; i += 2)
    {
      credential.addCredentialParam(credentials[i], TokenRoundTripTest.param(credentials[i], credentials[i + 1]));
    }
    AuthnContext context = new AuthnContext(new GenericTransportContext(REQUEST), null, credential);
    // The module has a single step named step, and the StepName attribute selects it, so the
    // plugins read stepParameters as that step's parameters.
    context.setAuthnModuleConfig(new AuthnModuleConfig("Test", Map.of("steps", Map.of("step", Map.of("parameters", stepParameters)))));
    context.setStringAttribute("StepName", "step");
    // A fresh empty Subject, so principals added by a plugin can be checked afterwards.
    context.setSubject(new Subject());
    return context;
  }

  /** A request with the header X-Mail and the posted parameter "posted". */
  static final HttpServletRequest REQUEST = (HttpServletRequest) Proxy.newProxyInstance(IdentityStoreTest.class.getClassLoader(),
      new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> "getHeader".equals(method.getName())
          ? Map.of("X-Mail", "bob@example.com").get(args[0]) : Map.of("posted", "alice").get(args[0]));

  static ExecutionStatus run(String plugin, AuthnContext context)
  {
    return AMPluginLocator.getAuthenticationPlugin(plugin).process(context);
  }

  @Test
  void identificationSetsTheSubjectTheUserAndTheResponses()
  {
    // UserStore@alice carries both a store and a user. The asserts show the store reference
    // response is UserStore and the user name is alice.
    AuthnContext context = context(Map.of(), "KEY_USERNAME", "UserStore@alice");

    assertEquals(ExecutionStatus.SUCCESS, run("UserIdentificationPlugIn", context));

    assertTrue(context.getSubject().getPrincipals().contains(new OAMUserPrincipal("alice")));
    assertTrue(context.getSubject().getPrincipals().contains(new OAMUserDNPrincipal("uid=alice,ou=people,dc=example,dc=com")));
    assertEquals("uid=alice,ou=people,dc=example,dc=com", context.getCredential().getParam("KEY_USERNAME_DN").getValue().toString());
    assertEquals("UserStore", context.getResponse(PluginAttributeContextType.LITERAL, "KEY_IDENTITY_STORE_REF").getValue());
    assertEquals("alice", context.getResponse(PluginAttributeContextType.LITERAL, "KEY_AUTHENTICATED_USER_NAME").getValue());
    assertTrue(context.getResponse(PluginAttributeContextType.LITERAL, "KEY_USER_PROFILE").getValue().toString().contains("alice@example.com"));
  }

  @Test
  void identificationByFilterAndSearchBase()
  {
    // {number} and {unit} are filled from the credentials, giving employeeNumber 1001 under
    // ou=people, which identifies bob. The spaces inside { number } are accepted.
    AuthnContext context = context(Map.of("KEY_LDAP_FILTER", "(&(objectClass=person)(employeeNumber={ number }))",
        "KEY_SEARCH_BASE_URL", "ou={unit},dc=example,dc=com"), "number", "1001", "unit", "people");
    assertEquals(ExecutionStatus.SUCCESS, run("UserIdentificationPlugIn", context));
    assertEquals("bob", context.getResponse(PluginAttributeContextType.LITERAL, "KEY_AUTHENTICATED_USER_NAME").getValue());

    // {header:X-Mail} takes the request header and {posted} the request parameter, both answered
    // by the proxy REQUEST.
    context = context(Map.of("KEY_LDAP_FILTER", "(|(mail={header:X-Mail})(uid={posted}))", "KEY_SEARCH_BASE_URL", ""));
    assertEquals(ExecutionStatus.SUCCESS, run("UserIdentificationPlugIn", context));

    // With the name *, the step fails rather than identifying a user.
    context = context(Map.of("KEY_LDAP_FILTER", "(uid={name})", "KEY_SEARCH_BASE_URL", ""), "name", "*");
    assertEquals(ExecutionStatus.FAILURE, run("UserIdentificationPlugIn", context));
  }

  @Test
  void identificationKeepsNoValueOfAnEarlierRequest()
  {
    // The same plugin object serves two requests. The second must identify bob, so nothing filled
    // in for alice may carry over.
    AbstractAuthenticationPlugIn byTemplate = AMPluginLocator.getAuthenticationPlugin("TemplateIdentification");
    assertEquals(ExecutionStatus.SUCCESS, byTemplate.process(context(Map.of(), "name", "alice", "unit", "people")));
    AuthnContext bob = context(Map.of(), "name", "bob", "unit", "people");
    assertEquals(ExecutionStatus.SUCCESS, byTemplate.process(bob));
    assertEquals("bob", bob.getResponse(PluginAttributeContextType.LITERAL, "KEY_AUTHENTICATED_USER_NAME").getValue());

    AbstractAuthenticationPlugIn byName = AMPluginLocator.getAuthenticationPlugin("UserIdentificationPlugIn");
    assertEquals(ExecutionStatus.SUCCESS, byName.process(context(Map.of(), "KEY_USERNAME", "alice")));
    // Without a username credential the step fails, rather than reusing alice from the previous
    // call.
    assertEquals(ExecutionStatus.FAILURE, byName.process(context(Map.of())));
  }

  @Test
  void identificationErrorPaths()
  {
    // A user who is not found fails, while the placeholder errors below abort: an empty header
    // name, an unknown prefix, and a name with no value anywhere.
    assertEquals(ExecutionStatus.FAILURE, run("UserIdentificationPlugIn", context(Map.of(), "KEY_USERNAME", "carol")));
    assertEquals(ExecutionStatus.ABORT,
        run("UserIdentificationPlugIn", context(Map.of("KEY_LDAP_FILTER", "(uid={header:})"), "KEY_USERNAME", "alice")));
    assertEquals(ExecutionStatus.ABORT,
        run("UserIdentificationPlugIn", context(Map.of("KEY_LDAP_FILTER", "(uid={other:x})"), "KEY_USERNAME", "alice")));
    assertEquals(ExecutionStatus.ABORT,
        run("UserIdentificationPlugIn", context(Map.of("KEY_LDAP_FILTER", "(uid={nowhere})"), "KEY_USERNAME", "alice")));

    // KEY_IDENTITY_STORE_REF in the step selects Down. The refused connection aborts and records
    // exactly one unreachable-store error code.
    AuthnContext down = context(Map.of("KEY_IDENTITY_STORE_REF", "Down"), "KEY_USERNAME", "alice");
    assertEquals(ExecutionStatus.ABORT, run("UserIdentificationPlugIn", down));
    assertEquals(List.of(AuthenticationErrorCode.IDSTORE_UNREACHABLE_ERROR), down.getErrorCodes());
  }

  @Test
  void authenticationChecksThePasswordAndSetsTheLevel()
  {
    // The step's level 2 ends up on the subject as an OAMAuthLevelPrincipal once the password
    // check succeeds.
    AuthnContext context = context(Map.of("KEY_PROP_AUTHN_LEVEL", "2"), "KEY_USERNAME", "alice", "KEY_PASSWORD", "alicepw");
    assertEquals(ExecutionStatus.SUCCESS, run("UserIdentificationPlugIn", context));

    assertEquals(ExecutionStatus.SUCCESS, run("UserAuthenticationPlugIn", context));

    assertEquals(AccessConstants.AUTH_CLASS.PASSWORD, context.getAuthenticationClass());
    assertTrue(context.getSubject().getPrincipals().contains(new OAMAuthLevelPrincipal("2")));
  }

  @Test
  void authenticationErrorPaths()
  {
    AuthnContext wrong = context(Map.of(), "KEY_USERNAME", "alice", "KEY_PASSWORD", "nope");
    // Identification runs first, against UserStore, so authentication has an identified user. A
    // wrong password then fails with only INVALID_USER, and the class stays unspecified.
    run("UserIdentificationPlugIn", wrong);
    assertEquals(ExecutionStatus.FAILURE, run("UserAuthenticationPlugIn", wrong));
    assertEquals(List.of(AuthenticationErrorCode.INVALID_USER), wrong.getErrorCodes());
    assertEquals(AccessConstants.AUTH_CLASS.UNSPECIFIED, wrong.getAuthenticationClass());

    AuthnContext down = context(Map.of(), "KEY_USERNAME", "alice", "KEY_PASSWORD", "alicepw");
    run("UserIdentificationPlugIn", down);
    // Swaps in a module config whose step names Down after identification succeeded, so only the
    // authentication's directory access is refused.
    down.setAuthnModuleConfig(context(Map.of("KEY_IDENTITY_STORE_REF", "Down")).getAuthnModuleConfig());
    assertEquals(ExecutionStatus.ABORT, run("UserAuthenticationPlugIn", down));
    assertEquals(List.of(AuthenticationErrorCode.IDSTORE_UNREACHABLE_ERROR), down.getErrorCodes());
  }

  @Test
  void levelCheckComparesWithTheLowerOfStepAndSchemeLevel()
  {
    // Step level 2 and scheme level 3 give a required level of 2. With no level principal the
    // check fails; level 2 passes. With scheme level 1, the lower value is 1, so a level 1
    // principal passes.
    AuthnContext context = context(Map.of("AUTHN_LEVEL_FOR_PLUGIN", "2"));
    context.setAuthnScheme(new PluginAuthnScheme(3));
    assertEquals(ExecutionStatus.FAILURE, run("UserAuthnLevelCheckPlugin", context));
    context.getSubject().getPrincipals().add(new OAMAuthLevelPrincipal("2"));
    assertEquals(ExecutionStatus.SUCCESS, run("UserAuthnLevelCheckPlugin", context));
    context.setAuthnScheme(new PluginAuthnScheme(1));
    context.getSubject().getPrincipals().clear();
    context.getSubject().getPrincipals().add(new OAMAuthLevelPrincipal("1"));
    assertEquals(ExecutionStatus.SUCCESS, run("UserAuthnLevelCheckPlugin", context));

    // A level that is not a number aborts instead of failing.
    AuthnContext notANumber = context(Map.of("AUTHN_LEVEL_FOR_PLUGIN", "high"));
    assertEquals(ExecutionStatus.ABORT, run("UserAuthnLevelCheckPlugin", notANumber));
  }
}
