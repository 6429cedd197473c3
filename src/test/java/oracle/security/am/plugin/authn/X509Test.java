/*
 * Runs the X.509 credential extractor plugin on PEM certificates from the test resources. It first
 * writes a PKCS12 trust store holding the test CA and a copy of the example configuration. In that
 * copy, the extractor's init parameters extract subject.CN with validation on, and the system
 * properties point at both files. Each extract call builds a fresh context whose step parameters
 * apply to that call alone and stores the returned status as an object attribute. The tests read
 * that status and the resulting credential parameters. An empty step map leaves the init
 * parameters in force.
 */
package oracle.security.am.plugin.authn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.security.am.common.policy.runtime.AccessConstants;
import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.impl.AuthnContext;
import oracle.security.am.plugin.internal.AMPluginLocator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The X.509 credential extractor on a client certificate of the test CA (alice, with subject
 * alternative names of each kind) and on a self-signed one (rogue).
 */
class X509Test
{
  /**
   * Digits that the extractor is expected to return for the FASC-N other name in the alice
   * certificate.
   */
  static final String FASCN_DIGITS = "00320001092446011112223333112232";
  /**
   * A static temp directory shared by every test, where the trust store and the edited
   * configuration are written.
   */
  @TempDir
  static Path dir;

  static X509Certificate certificate(String name) throws Exception
  {
    // Certificates are read from /x509/<name>.pem on the test class path.
    try (InputStream in = X509Test.class.getResourceAsStream("/x509/" + name + ".pem"))
    {
      return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
  }

  /** Trusts the test CA; the extractor's init parameters extract subject.CN and validate. */
  @BeforeAll
  @SuppressWarnings("unchecked")
  static void trustTheTestCa() throws Exception
  {
    KeyStore trustStore = KeyStore.getInstance("PKCS12");
    // Loading with null initialises an empty key store, which setCertificateEntry needs first.
    trustStore.load(null, null);
    trustStore.setCertificateEntry("ca", certificate("ca"));
    try (FileOutputStream out = new FileOutputStream(dir.resolve("trust.p12").toFile()))
    {
      trustStore.store(out, "changeit".toCharArray());
    }
    System.setProperty("oam.truststore.file", dir.resolve("trust.p12").toString());
    System.setProperty("oam.truststore.password", "changeit");
    ObjectMapper mapper = new ObjectMapper();
    // The example configuration is copied and only the extractor's initParameters are replaced.
    // The original file stays unchanged for other test classes.
    Map<String, Object> configuration = mapper.readValue(new File("example/config.json"), Map.class);
    ((Map<String, Object>) IdentityStoreTest.plugins(configuration).get("X509CredentialExtractor")).put("initParameters",
        List.of(IdentityStoreTest.initParameter("KEY_CERTIFICATE_ATTRIBUTE_TO_EXTRACT", "subject.CN"),
            IdentityStoreTest.initParameter("KEY_IS_CERT_VALIDATION_ENABLED", "true")));
    mapper.writeValue(dir.resolve("config.json").toFile(), configuration);
    // Later lookups use the copy in the temp directory rather than example/config.json.
    System.setProperty("oam.config.file", dir.resolve("config.json").toString());
  }

  static AuthnContext extract(String attributes, String validation, X509Certificate certificate)
  {
    // Looks the extractor up again on each call and passes the two step parameters as plain
    // strings.
    return extract(AMPluginLocator.getAuthenticationPlugin("X509CredentialExtractor"),
        Map.of("KEY_CERTIFICATE_ATTRIBUTE_TO_EXTRACT", attributes, "KEY_IS_CERT_VALIDATION_ENABLED", validation), certificate);
  }

  static AuthnContext extract(AbstractAuthenticationPlugIn extractor, Map<String, Object> stepParameters, X509Certificate certificate)
  {
    Credential credential = new Credential();
    // With a null certificate no KEY_CERTIFICATE parameter is added, which is how the
    // missing-certificate case is built.
    if (certificate != null)
    {
      // The certificate is wrapped in a one-element X509Certificate array rather than passed
      // alone.
      credential.addCredentialParam("KEY_CERTIFICATE", TokenRoundTripTest.param("KEY_CERTIFICATE", new X509Certificate[] { certificate }));
    }
    AuthnContext context = new AuthnContext(null, null, credential);
    // Parameters sit under steps.extract.parameters, matching the StepName attribute set on the
    // next line.
    context.setAuthnModuleConfig(new AuthnModuleConfig("X509", Map.of("steps", Map.of("extract", Map.of("parameters", stepParameters)))));
    context.setStringAttribute("StepName", "extract");
    // The status is stored on the context so that callers get both the status and the credential
    // from one return value.
    context.setObjectAttribute("status", extractor.process(context));
    return context;
  }

  static Object param(AuthnContext context, String name)
  {
    return context.getCredential().getParam(name).getValue();
  }

  @Test
  void configuredAttributesBecomeCredentialParameters() throws Exception
  {
    // A comma-separated list with spaces, covering subject and issuer fields and each
    // subjectAltName kind, including two OTHER_NAME forms.
    AuthnContext context = extract("subject.CN, issuer.O, subject.EDIPI, subjectAltName.RFC822_NAME, subjectAltName.DNS_NAME,"
        + " subjectAltName.UNIFORM_RESOURCE_IDENTIFIER, subjectAltName.DIRECTORY_NAME, subjectAltName.OTHER_NAME.FASC-N,"
        + " subjectAltName.OTHER_NAME.PRINCIPALNAME", "false", certificate("alice"));

    assertEquals(ExecutionStatus.SUCCESS, context.getObjectAttribute("status"));
    // A successful extraction must also mark the authentication class as CERT.
    assertEquals(AccessConstants.AUTH_CLASS.CERT, context.getAuthenticationClass());
    assertEquals("DOE.ALICE.1234567890", param(context, "subject.CN"));
    assertEquals("Example", param(context, "issuer.O"));
    assertEquals("1234567890", param(context, "subject.EDIPI"));
    assertEquals("alice@example.com", param(context, "subjectAltName.RFC822_NAME"));
    assertEquals("alice.example.com", param(context, "subjectAltName.DNS_NAME"));
    assertEquals("https://example.com/alice", param(context, "subjectAltName.UNIFORM_RESOURCE_IDENTIFIER"));
    assertEquals("CN=Alice Directory,O=Example", param(context, "subjectAltName.DIRECTORY_NAME"));
    assertEquals(FASCN_DIGITS, param(context, "subjectAltName.OTHER_NAME.FASC-N"));
    assertEquals("alice@EXAMPLE.COM", param(context, "subjectAltName.OTHER_NAME.PRINCIPALNAME"));
  }

  @Test
  void singleAttributeIsTheUserNameAndValidationRejectsAnUntrustedIssuer() throws Exception
  {
    AuthnContext trusted = extract("subject.CN", "true", certificate("alice"));
    assertEquals(ExecutionStatus.SUCCESS, trusted.getObjectAttribute("status"));
    // With a single configured attribute, its value must also be stored as KEY_USERNAME.
    assertEquals("DOE.ALICE.1234567890", param(trusted, "KEY_USERNAME"));

    // The self-signed rogue certificate passes only while validation is off and fails once it is
    // on.
    assertEquals(ExecutionStatus.SUCCESS, extract("subject.CN", "false", certificate("rogue")).getObjectAttribute("status"));
    assertEquals(ExecutionStatus.FAILURE, extract("subject.CN", "true", certificate("rogue")).getObjectAttribute("status"));
  }

  @Test
  void stepParametersHoldForTheirRequestOnly() throws Exception
  {
    AbstractAuthenticationPlugIn extractor = AMPluginLocator.getAuthenticationPlugin("X509CredentialExtractor");
    AuthnContext lax = extract(extractor, Map.of("KEY_CERTIFICATE_ATTRIBUTE_TO_EXTRACT", "issuer.O", "KEY_IS_CERT_VALIDATION_ENABLED", "false"),
        certificate("rogue"));
    assertEquals(ExecutionStatus.SUCCESS, lax.getObjectAttribute("status"));

    // An empty step map falls back to the init parameters, which enable validation, so rogue
    // fails. The same instance then extracts alice's CN as the user name.
    assertEquals(ExecutionStatus.FAILURE, extract(extractor, Map.of(), certificate("rogue")).getObjectAttribute("status"));
    assertEquals("DOE.ALICE.1234567890", param(extract(extractor, Map.of(), certificate("alice")), "KEY_USERNAME"));
  }

  @Test
  void noCertificateFailsAndAnUnknownTypeAborts() throws Exception
  {
    // A missing certificate must fail, while an unknown subjectAltName type must abort.
    assertEquals(ExecutionStatus.FAILURE, extract("subject.CN", "false", null).getObjectAttribute("status"));
    assertEquals(ExecutionStatus.ABORT, extract("subjectAltName.FAX_NUMBER", "false", certificate("alice")).getObjectAttribute("status"));
  }

  @Test
  void fascnDecodesToItsDigitsAndSeparators()
  {
    byte[] fascn = java.util.HexFormat.of().parseHex("d0439458210c2c19a0846d83685a1082108ce73984108ca3fc");
    // The expected form puts the digits in brackets with hyphens between groups.
    assertEquals("[0032-0001-092446-0-1-1112223333112232]", PlugInUtil.byteToDecimalFASCN(fascn));
  }
}
