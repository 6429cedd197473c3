/*
 * Builds OSGi bundle jars at run time by compiling a generated plugin class and packaging it with
 * a manifest. It also writes a key store with an AES key and an AES-GCM encrypted sensitive value,
 * then a configuration listing an activated named bundle, an activated bundle without a symbolic
 * name, and a deactivated entry. OSGIPluginService is started once before all tests and stopped
 * after them, so the tests share its state. Method-name order runs the lookup test before the
 * management test, which stops and unloads BundlePlugin.
 */
package oracle.security.am.plugin.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.tools.ToolProvider;

import oracle.security.am.plugin.PluginConfig;
import oracle.security.am.plugin.authn.AbstractAuthenticationPlugIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleActivator;

/**
 * Starts the plugin service on bundles built here, then looks the plugin up as the host does.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class PluginServiceTest
{
  /**
   * A static temp directory that holds the configuration, the plugins folder, the generated
   * sources and classes, and the key store.
   */
  @TempDir
  static Path dir;

  /**
   * Builds one plugin entry in the configuration JSON. The params argument is inserted unchanged
   * as the body of the initParameters array.
   */
  static String plugin(String status, String className, String params)
  {
    return "{\"implementation\":\"" + className + "\",\"statusData\":{\"status\":{\"value\":\"" + status
        + "\"}},\"initParameters\":[" + params + "]}";
  }

  @BeforeAll
  static void startService() throws Exception
  {
    // The plugins folder lives under the directory set as domain.home further down.
    Path plugins = Files.createDirectories(dir.resolve("config/fmwconfig/oam/plugins"));
    buildBundle(plugins.resolve("BundlePlugin.jar"), "BundlePlugin");
    // A null name gives a jar named NoName whose manifest has no Bundle-SymbolicName.
    buildBundle(plugins.resolve("NoName.jar"), null);
    // Must run before the configuration is written, because it returns the ciphertext placed there
    // and sets the key store properties.
    String secret = encrypt("s3cret");
    // The three parameters are typed integer, boolean and sensitive string. The Deactivated entry
    // reuses the BundlePlugin class, so only its status sets it apart.
    Files.writeString(dir.resolve("config.json"),
        "{\"DeployedComponent\":{\"Server\":{\"NGAMServer\":{\"Profile\":{\"Extensibility\":{\"Plugins\":{"
            + "\"NoName\":" + plugin("ACTIVATED", "bundle.NoName", "") + ","
            + "\"BundlePlugin\":" + plugin("ACTIVATED", "bundle.BundlePlugin",
                "{\"name\":\"COUNT\",\"type\":\"integer\",\"value\":\"30\"},"
                    + "{\"name\":\"ENABLED\",\"type\":\"boolean\",\"value\":\"true\"},"
                    + "{\"name\":\"SECRET\",\"type\":\"string\",\"value\":\"" + secret + "\",\"sensitive\":\"true\"}") + ","
            + "\"Deactivated\":" + plugin("DEACTIVATED", "bundle.BundlePlugin", "") + "}}}}}}}");
    System.setProperty("oam.config.file", dir.resolve("config.json").toString());
    System.setProperty("domain.home", dir.toString());
    // Every property above must already be set when the service starts.
    OSGIPluginService.getInstance().start();
  }

  @AfterAll
  static void stopService() throws Exception
  {
    // The service is stopped and domain.home cleared. The configuration and key store properties
    // stay set.
    OSGIPluginService.getInstance().stop();
    System.clearProperty("domain.home");
  }

  /** Compiles the plugin class into its own jar, so that only the bundle holds it. */
  static void buildBundle(Path jar, String symbolicName) throws Exception
  {
    // The class name equals the symbolic name, or NoName when there is none.
    String className = symbolicName == null ? "NoName" : symbolicName;
    Path src = Files.createDirectories(dir.resolve("src/" + className + "/bundle"));
    // The generated startPlugin sets the started.<class> system property, so the tests can tell
    // whether the bundle was started.
    Files.writeString(src.resolve(className + ".java"), "package bundle;\n"
        + "import oracle.security.am.plugin.*; import oracle.security.am.plugin.authn.*;\n"
        + "public class " + className + " extends AbstractAuthenticationPlugIn {\n"
        + "  public void startPlugin(org.osgi.framework.BundleContext c) { System.setProperty(\"started." + className + "\", \"yes\"); }\n"
        + "  public ExecutionStatus process(AuthenticationContext c) { return ExecutionStatus.SUCCESS; }\n"
        + "  public int getRevision() { return 1; }\n"
        + "  public String getPluginName() { return \"" + className + "\"; }\n"
        + "  public String getDescription() { return \"test bundle\"; }\n"
        + "  public java.util.Map<String, MonitoringData> getMonitoringData() { return null; }\n"
        + "  public boolean getMonitoringStatus() { return false; }\n"
        + "  public void setMonitoringStatus(boolean b) { }\n}\n");
    // The compile class path is made of the code-source locations of the plugin API and the OSGi
    // framework classes.
    String classPath = location(AbstractAuthenticationPlugIn.class) + File.pathSeparator + location(BundleActivator.class);
    Path out = Files.createDirectories(dir.resolve("classes/" + className));
    // The compiler returns 0 on success. The null streams use the standard input, output and error
    // streams.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, "-d", out.toString(),
        src.resolve(className + ".java").toString()));
    Manifest manifest = new Manifest();
    Attributes attributes = manifest.getMainAttributes();
    attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
    // Bundle-ManifestVersion and the symbolic name are written only for a named bundle.
    if (symbolicName != null)
    {
      attributes.putValue("Bundle-ManifestVersion", "2");
      attributes.putValue("Bundle-SymbolicName", symbolicName);
    }
    attributes.putValue("Bundle-Version", "1.2.0");
    attributes.putValue("Bundle-Activator", "bundle." + className);
    attributes.putValue("Import-Package", "oracle.security.am.plugin,oracle.security.am.plugin.authn,org.osgi.framework");
    // The jar holds only the compiled class, so the class comes from the bundle alone.
    try (JarOutputStream out2 = new JarOutputStream(new FileOutputStream(jar.toFile()), manifest))
    {
      out2.putNextEntry(new JarEntry("bundle/" + className + ".class"));
      out2.write(Files.readAllBytes(out.resolve("bundle/" + className + ".class")));
    }
  }

  static String location(Class<?> clazz) throws Exception
  {
    // Turns the code-source URL into a file path, whether that path is a jar or a class directory.
    return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
  }

  /** Makes a key store with an AES key and a sensitive value as an administrator does. */
  static String encrypt(String value) throws Exception
  {
    SecretKey key = KeyGenerator.getInstance("AES").generateKey();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    keyStore.setEntry("plugins", new KeyStore.SecretKeyEntry(key), new KeyStore.PasswordProtection("changeit".toCharArray()));
    File file = dir.resolve("keys.p12").toFile();
    try (FileOutputStream out = new FileOutputStream(file))
    {
      keyStore.store(out, "changeit".toCharArray());
    }
    System.setProperty("oam.keystore.file", file.toString());
    System.setProperty("oam.keystore.password", "changeit");
    System.setProperty("oam.keystore.alias", "plugins");
    // A random 12-byte IV with a 128-bit tag. The result is the IV followed by the ciphertext and
    // tag. A 6-byte value gives 12 + 6 + 16 = 34 bytes, which is 48 Base64 characters.
    byte[] iv = new byte[12];
    new SecureRandom().nextBytes(iv);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
    byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
    byte[] all = new byte[12 + encrypted.length];
    System.arraycopy(iv, 0, all, 0, 12);
    System.arraycopy(encrypted, 0, all, 12, encrypted.length);
    return Base64.getEncoder().encodeToString(all);
  }

  @Test
  void bundlePluginIsLoadedStartedAndInitializedWithTypedDecryptedParameters()
  {
    AbstractAuthenticationPlugIn plugin = AMPluginLocator.getAuthenticationPlugin("BundlePlugin");

    // The class must come from the bundle, and its startPlugin must have run.
    assertEquals("bundle.BundlePlugin", plugin.getClass().getName());
    assertEquals("yes", System.getProperty("started.BundlePlugin"));
    PluginConfig config = plugin.getPluginConfig();
    // Typed parameters must arrive as an Integer and a Boolean, and the sensitive one must arrive
    // decrypted.
    assertEquals(30, config.getParameter("COUNT"));
    assertEquals(Boolean.TRUE, config.getParameter("ENABLED"));
    assertEquals("s3cret", config.getParameter("SECRET"));
    // A name registered for an authentication plugin must not resolve as an execution strategy.
    assertNull(AMPluginLocator.getPluginExecutionStrategy("BundlePlugin"));
  }

  @Test
  void pluginsThatAreNotActivatedOrHaveNoSymbolicNameAreNotFound()
  {
    // A deactivated entry and a bundle without a symbolic name must not be found, and the unnamed
    // one must never be started.
    assertNull(AMPluginLocator.getAuthenticationPlugin("Deactivated"));
    assertNull(AMPluginLocator.getAuthenticationPlugin("NoName"));
    assertNull(System.getProperty("started.NoName"));
  }

  @Test
  void managementCallsActOnTheNamedPlugin()
  {
    AMPluginProvider provider = AMPluginProviderFactory.getDefaultPluginProvider();
    assertTrue(provider.getAllPlugins().containsKey("BundlePlugin"));

    // Disabling the provider hides every plugin, and enabling it again restores lookups.
    provider.setStatus(false);
    assertNull(provider.getPlugin("BundlePlugin"));
    provider.setStatus(true);
    assertTrue(provider.isPlugInEnabled());

    // A stopped plugin is hidden until it is restarted.
    provider.stopPlugin("BundlePlugin");
    assertNull(provider.getPlugin("BundlePlugin"));
    provider.restartPlugin("BundlePlugin");
    assertNotNull(provider.getPlugin("BundlePlugin"));

    // Runs last among the tests that use BundlePlugin, because after unloading no later lookup
    // finds it.
    provider.unloadPlugin("BundlePlugin");
    assertNull(provider.getPlugin("BundlePlugin"));
  }
}
