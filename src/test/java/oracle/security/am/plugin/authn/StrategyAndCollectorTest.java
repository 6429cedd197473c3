/*
 * Checks three plugins found by name through AMPluginLocator. The sequential strategy must turn
 * each step and execution status into the advice and next module that the orchestration names. The
 * credential collector must pause with the credential parameters it can read and record a response
 * for each malformed one. Authentication exception messages must come from a bundle and fall back
 * to the key. Each test builds its own context from a module-configuration JSON string, and the
 * only shared state is the configuration property set before all tests.
 */
package oracle.security.am.plugin.authn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.security.am.plugin.AbstractPluginExecutionStrategy;
import oracle.security.am.plugin.Advice;
import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.ModuleAdvice;
import oracle.security.am.plugin.PluginAttributeContextType;
import oracle.security.am.plugin.impl.AuthnContext;
import oracle.security.am.plugin.impl.UserActionMetaData;
import oracle.security.am.plugin.internal.AMPluginLocator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sequential strategy's branches and the credential collector's error paths, with plugins
 * looked up from the example configuration.
 */
class StrategyAndCollectorTest
{
  @BeforeAll
  static void useExampleConfiguration()
  {
    // Set once before any test so that every lookup by name below resolves against the example
    // configuration file.
    System.setProperty("oam.config.file", "example/config.json");
  }

  /**
   * The raw Map.class passed to readValue yields an unchecked map for the config constructor. The
   * context starts with an empty Credential and null for its other two arguments.
   */
  @SuppressWarnings("unchecked")
  static AuthnContext context(String moduleJson) throws Exception
  {
    AuthnContext context = new AuthnContext(null, null, new Credential());
    context.setAuthnModuleConfig(new AuthnModuleConfig("Test", new ObjectMapper().readValue(moduleJson, Map.class)));
    return context;
  }

  /**
   * Compares both the advice and the module name, so a null step asserts that terminal advice
   * names no module to run next.
   */
  static void assertAdvice(Advice advice, String step, ModuleAdvice actual)
  {
    assertEquals(advice, actual.getAdvice());
    assertEquals(step, actual.getModuleName());
  }

  @Test
  void sequentialStrategyFollowsTheOrchestration() throws Exception
  {
    AbstractPluginExecutionStrategy strategy = AMPluginLocator.getPluginExecutionStrategy("SequentialStrategy");
    // Step a branches to b on success and c on failure. Step b ends in success or failure, and
    // step c ends with those two outcomes swapped.
    AuthnContext context = context("{\"startingStep\":\"a\",\"orchestration\":["
        + "{\"StepName\":\"a\",\"OnSuccess\":\"b\",\"OnFailure\":\"c\"},"
        + "{\"StepName\":\"b\",\"OnSuccess\":\"success\",\"OnFailure\":\"failure\"},"
        + "{\"StepName\":\"c\",\"OnSuccess\":\"failure\",\"OnFailure\":\"success\"}]}");

    // With no previous step and no status, the strategy must start at the configured startingStep,
    // here a.
    assertAdvice(Advice.CONTINUE, "a", strategy.processExecutionStrategy(context, null, null, null));
    assertAdvice(Advice.CONTINUE, "b", strategy.processExecutionStrategy(context, "a", ExecutionStatus.SUCCESS, null));
    assertAdvice(Advice.CONTINUE, "c", strategy.processExecutionStrategy(context, "a", ExecutionStatus.FAILURE, null));
    // The targets success and failure must become STOP and ABORT with no module name rather than a
    // step called by those words.
    assertAdvice(Advice.STOP, null, strategy.processExecutionStrategy(context, "b", ExecutionStatus.SUCCESS, null));
    assertAdvice(Advice.ABORT, null, strategy.processExecutionStrategy(context, "b", ExecutionStatus.FAILURE, null));
    // Step c succeeded, yet its OnSuccess target is failure, so the advice must follow the
    // orchestration target and not the status itself.
    assertAdvice(Advice.ABORT, null, strategy.processExecutionStrategy(context, "c", ExecutionStatus.SUCCESS, null));
    assertAdvice(Advice.STOP, null, strategy.processExecutionStrategy(context, "c", ExecutionStatus.FAILURE, null));
    // PAUSE must rerun the same step b, and an ABORT status must abort whatever the orchestration
    // says.
    assertAdvice(Advice.CONTINUE, "b", strategy.processExecutionStrategy(context, "b", ExecutionStatus.PAUSE, null));
    assertAdvice(Advice.ABORT, null, strategy.processExecutionStrategy(context, "b", ExecutionStatus.ABORT, null));
    // An unknown previous step z, absent from the orchestration, must abort.
    assertAdvice(Advice.ABORT, null, strategy.processExecutionStrategy(context, "z", ExecutionStatus.SUCCESS, null));

    // The starting step set on the context must take precedence over the startingStep in the
    // module JSON.
    context.setStartingStep("c");
    assertAdvice(Advice.CONTINUE, "c", strategy.processExecutionStrategy(context, null, null, null));
  }

  @Test
  void collectorReportsMalformedAndUnreadableCredentialParameters() throws Exception
  {
    AbstractAuthenticationPlugIn collector = AMPluginLocator.getAuthenticationPlugin("CredentialCollectorPlugin");
    // CRED_PARAM_1 has an extra closing brace and no TYPE entry, while CRED_PARAM_2 is well
    // formed. Only b should reach the pause context, with a format error recorded and no
    // missing-value error.
    AuthnContext context = context("{\"steps\":{\"s\":{\"parameters\":{\"actiontype\":\"REDIRECT_GET\","
        + "\"NO_OF_CREDENTIALS\":\"2\",\"CRED_PARAM_1\":\"{ID=a},{DISPLAY_NAME=A}}\","
        + "\"CRED_PARAM_2\":\"{ID=b},{DISPLAY_NAME=B},{TYPE=text}\"}}}}");
    // StepName picks which entry under steps supplies the parameters, and it must match the key s
    // used in the JSON.
    context.setStringAttribute("StepName", "s");

    ExecutionStatus status = collector.process(context);

    assertEquals(ExecutionStatus.PAUSE, status);
    assertEquals("b", status.getAction().getContext().getContextData().get(0).getName());
    assertNotNull(context.getResponse(PluginAttributeContextType.ERROR, "InvalidCredParamFormatError"));
    assertNull(context.getResponse(PluginAttributeContextType.ERROR, "MissingCredParamValue"));

    // A non-numeric credential count such as two must make the collector fail instead of pausing.
    context = context("{\"steps\":{\"s\":{\"parameters\":{\"actiontype\":\"FORWARD\",\"NO_OF_CREDENTIALS\":\"two\"}}}}");
    context.setStringAttribute("StepName", "s");
    assertEquals(ExecutionStatus.FAILURE, collector.process(context));
  }

  @Test
  void collectorWithoutActionTypeForwardsAndReadsKeysBeforeTheirValues() throws Exception
  {
    AbstractAuthenticationPlugIn collector = AMPluginLocator.getAuthenticationPlugin("CredentialCollectorPlugin");
    // No actiontype is given, so the expected UserActionMetaData is FORWARD. ID must become the
    // field name and DISPLAY_NAME its display name.
    AuthnContext context = context("{\"steps\":{\"s\":{\"parameters\":{\"NO_OF_CREDENTIALS\":\"1\","
        + "\"CRED_PARAM_1\":\"{ID=uid},{DISPLAY_NAME=User ID},{TYPE=text}\"}}}}");
    context.setStringAttribute("StepName", "s");

    ExecutionStatus status = collector.process(context);

    assertEquals(ExecutionStatus.PAUSE, status);
    assertEquals(UserActionMetaData.FORWARD, status.getAction().getMetaData());
    assertEquals("uid", status.getAction().getContext().getContextData().get(0).getName());
    assertEquals("User ID", status.getAction().getContext().getContextData().get(0).getDisplayName());
  }

  @Test
  void authenticationExceptionMessagesComeFromTheBundle()
  {
    // A key found in the bundle yields its text, and an unknown key yields the key itself as the
    // message.
    assertEquals("Authentication failed.", new AuthenticationException("AUTHN_FAILED_GENERIC").getMessage());
    assertEquals("NOT_A_KEY", new AuthenticationException("NOT_A_KEY").getMessage());
  }
}
