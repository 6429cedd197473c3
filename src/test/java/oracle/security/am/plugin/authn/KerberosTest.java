/*
 * Tests the Kerberos plugins against an Apache Kerby KDC started in this JVM on a free TCP port.
 * The KDC has keytabs for HTTP/localhost and alice and a krb5.conf, all in a temporary directory.
 * Tokens come from the JDK's SPNEGO initiator, logged in as alice from her keytab, and are passed
 * base64 encoded as the KEY_SPNEGO_TOKEN credential. Each test builds a context for the step
 * validate, whose parameters name the service keytab, principal and krb5.conf.
 */
package oracle.security.am.plugin.authn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import oracle.security.am.common.policy.runtime.AccessConstants;
import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.impl.AuthnContext;
import oracle.security.am.plugin.internal.AMPluginLocator;

import org.apache.kerby.kerberos.kerb.client.KrbClient;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * SPNEGO logins against a KDC in the test JVM: the service HTTP/localhost and the user alice. The
 * ticket cache test runs last: the realm and KDC that getUserSubject sets would otherwise become
 * the JVM's Kerberos configuration.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class KerberosTest
{
  @TempDir
  static Path dir;
  static SimpleKdcServer kdc;
  static int port;

  @BeforeAll
  static void startKdc() throws Exception
  {
    // Binds port 0 only to learn a free port, then closes it so the KDC can bind it.
    try (ServerSocket socket = new ServerSocket(0))
    {
      port = socket.getLocalPort();
    }
    kdc = new SimpleKdcServer();
    kdc.setWorkDir(dir.toFile());
    kdc.setKdcHost("localhost");
    kdc.setKdcRealm("EXAMPLE.COM");
    // TCP only. udp_preference_limit = 1 in the krb5.conf makes the JDK client use TCP as well.
    kdc.setAllowUdp(false);
    kdc.setKdcTcpPort(port);
    kdc.init();
    kdc.start();
    // The service side later reads http.keytab, and spnegoToken logs alice in with alice.keytab.
    kdc.createAndExportPrincipals(dir.resolve("http.keytab").toFile(), "HTTP/localhost");
    kdc.createAndExportPrincipals(dir.resolve("alice.keytab").toFile(), "alice");
    Files.writeString(dir.resolve("krb5.conf"), "[libdefaults]\n default_realm = EXAMPLE.COM\n udp_preference_limit = 1\n"
        + "[realms]\n EXAMPLE.COM = {\n  kdc = localhost:" + port + "\n }\n");
    // The JDK reads this krb5.conf for the client login in spnegoToken, so it must be set before
    // any token is made.
    System.setProperty("java.security.krb5.conf", dir.resolve("krb5.conf").toString());
    System.setProperty("oam.config.file", "example/config.json");
  }

  @AfterAll
  static void stopKdc() throws Exception
  {
    kdc.stop();
    // Cleared so that later code in the same JVM does not read the file of the stopped KDC.
    System.clearProperty("java.security.krb5.conf");
  }

  /** A SPNEGO token for HTTP/localhost, made by the JDK's initiator for alice logged in with her keytab. */
  static String spnegoToken() throws Exception
  {
    Map<String, String> options = new HashMap<String, String>();
    options.put("useKeyTab", "true");
    options.put("keyTab", dir.resolve("alice.keytab").toString());
    options.put("principal", "alice@EXAMPLE.COM");
    options.put("doNotPrompt", "true");
    Configuration configuration = new Configuration()
    {
      @Override
      public AppConfigurationEntry[] getAppConfigurationEntry(String name)
      {
        // One required Krb5LoginModule entry, whatever the name. With useKeyTab and doNotPrompt,
        // the login uses the keytab and never asks for a password.
        return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
      }
    };
    LoginContext login = new LoginContext("client", new Subject(), null, configuration);
    login.login();
    // initSecContext runs as alice's Subject, so the GSS layer takes her credentials from that
    // Subject.
    byte[] token = Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<byte[]>) () -> {
      GSSManager manager = GSSManager.getInstance();
      // A host-based service name HTTP@localhost stands for the principal HTTP/localhost in the
      // default realm EXAMPLE.COM.
      GSSName service = manager.createName("HTTP@localhost", GSSName.NT_HOSTBASED_SERVICE);
      GSSContext context = manager.createContext(service, new Oid(SPNEGOLoginModule.SPNEGO_OID), null, GSSContext.DEFAULT_LIFETIME);
      // Empty input produces the first token of the exchange, which is the single token the
      // authenticator validates.
      return context.initSecContext(new byte[0], 0, 0);
    });
    return Base64.getEncoder().encodeToString(token);
  }

  /** A context for the step "validate", whose parameters name the service; more parameters may follow in pairs. */
  static AuthnContext context(String token, String userName, String... stepParameters)
  {
    Credential credential = new Credential();
    if (token != null)
    {
      credential.addCredentialParam("KEY_SPNEGO_TOKEN", TokenRoundTripTest.param("KEY_SPNEGO_TOKEN", token));
    }
    if (userName != null)
    {
      credential.addCredentialParam("KEY_USERNAME", TokenRoundTripTest.param("KEY_USERNAME", userName));
    }
    // Copied into a HashMap because Map.of maps cannot change. Extra pairs can then replace
    // defaults, as the missing keytab case does.
    Map<String, Object> parameters = new HashMap<String, Object>(Map.of("KEY_KEYTAB_FILE", dir.resolve("http.keytab").toString(),
        "KEY_PRINCIPAL", "HTTP/localhost@EXAMPLE.COM", "KEY_KRB_CONFIG_FILE", dir.resolve("krb5.conf").toString()));
    for (int i = 0; i < stepParameters.length; i += 2)
    {
      parameters.put(stepParameters[i], stepParameters[i + 1]);
    }
    AuthnContext context = new AuthnContext(null, null, credential);
    context.setAuthnModuleConfig(new AuthnModuleConfig("Kerberos", Map.of("steps", Map.of("validate", Map.of("parameters", parameters)))));
    context.setStringAttribute("StepName", "validate");
    return context;
  }

  @Test
  void identifierWantsATokenAndNoUserName()
  {
    AbstractAuthenticationPlugIn identifier = AMPluginLocator.getAuthenticationPlugin("KerberosTokenIdentifier");
    // A token without a user name succeeds and one with a user name fails. With no token at all
    // the identifier aborts, even though a blank user name is present.
    assertEquals(ExecutionStatus.SUCCESS, identifier.process(context("token", null)));
    assertEquals(ExecutionStatus.FAILURE, identifier.process(context("token", "alice")));
    assertEquals(ExecutionStatus.ABORT, identifier.process(context(null, " ")));
  }

  @Test
  void authenticatorValidatesTheTokenAndNamesTheUser() throws Exception
  {
    AuthnContext context = context(spnegoToken(), null);

    assertEquals(ExecutionStatus.SUCCESS, AMPluginLocator.getAuthenticationPlugin("KerberosTokenAuthenticator").process(context));

    assertEquals(AccessConstants.AUTH_CLASS.KERBEROS, context.getAuthenticationClass());
    assertEquals("alice", context.getCredential().getParam("KEY_USERNAME").getValue());
    assertEquals("EXAMPLE.COM", context.getCredential().getParam("KEY_USERREALM").getValue());
    assertEquals("dc=EXAMPLE,dc=COM", context.getCredential().getParam("KEY_USERDOMAIN").getValue());
  }

  @Test
  void authenticatorKeepsNoValueOfAnEarlierRequest() throws Exception
  {
    AbstractAuthenticationPlugIn authenticator = AMPluginLocator.getAuthenticationPlugin("KerberosTokenAuthenticator");
    // The map entry example.com:dc=corp applies to the realm EXAMPLE.COM, so the lookup ignores
    // case.
    AuthnContext mapped = context(spnegoToken(), null, "KEY_DOMAIN_DNS2DN_MAP", "example.com:dc=corp");
    assertEquals(ExecutionStatus.SUCCESS, authenticator.process(mapped));
    assertEquals("dc=corp", mapped.getCredential().getParam("KEY_USERDOMAIN").getValue());

    // The same plugin object must give the realm-derived DN again, so the previous request's map
    // is not kept.
    AuthnContext unmapped = context(spnegoToken(), null);
    assertEquals(ExecutionStatus.SUCCESS, authenticator.process(unmapped));
    assertEquals("dc=EXAMPLE,dc=COM", unmapped.getCredential().getParam("KEY_USERDOMAIN").getValue());
  }

  @Test
  void tokenThatDoesNotValidateFailsAndAddsNoUser() throws Exception
  {
    // Base64 of ordinary text is not a token, so validation fails without setting a user name or
    // an authentication class.
    AuthnContext context = context(Base64.getEncoder().encodeToString("not a token".getBytes()), null);

    assertEquals(ExecutionStatus.FAILURE, AMPluginLocator.getAuthenticationPlugin("KerberosTokenAuthenticator").process(context));

    assertNull(context.getCredential().getParam("KEY_USERNAME"));
    assertEquals(AccessConstants.AUTH_CLASS.UNSPECIFIED, context.getAuthenticationClass());

    // A missing service keytab fails as well, and the JAAS login config system property is still
    // unset afterwards.
    AuthnContext noKeytab = context(spnegoToken(), null, "KEY_KEYTAB_FILE", dir.resolve("missing.keytab").toString());
    assertEquals(ExecutionStatus.FAILURE, AMPluginLocator.getAuthenticationPlugin("KerberosTokenAuthenticator").process(noKeytab));
    assertNull(System.getProperty("java.security.auth.login.config"));
  }

  @Test
  void userSubjectComesFromTheTicketCache() throws Exception
  {
    KrbClient client = kdc.getKrbClient();
    // Stores a TGT for alice in the cache file named by the KRB5CCNAME environment variable, so
    // that variable must name a writable path.
    client.storeTicket(client.requestTgt("alice@EXAMPLE.COM", dir.resolve("alice.keytab").toFile()),
        new File(System.getenv("KRB5CCNAME")));
    Map<String, String> config = new HashMap<String, String>();
    config.put(Utils.KRB5_CONFIG[Utils.KDC], "127.0.0.1");
    config.put(Utils.KRB5_CONFIG[Utils.REALM], "EXAMPLE.COM");
    config.put(Utils.KRB5_CONFIG[Utils.LOGINMODULE], "com.sun.security.auth.module.Krb5LoginModule");

    // The returned Subject holds alice, which shows the login read the ticket stored above.
    Subject subject = Utils.getUserSubject(config);

    assertEquals(new KerberosPrincipal("alice@EXAMPLE.COM"), subject.getPrincipals(KerberosPrincipal.class).iterator().next());
  }
}
