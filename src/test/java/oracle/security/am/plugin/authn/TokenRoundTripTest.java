/*
 * Verifies that values survive a round trip through text. Nested string tokens with escaped
 * separators must decode back to their maps, and an AuthnContext written with toStringForm must
 * read back through fromString with its strings, objects, responses, starting step and string
 * credentials intact. The file also checks how PlugInUtil reads a flow parameter from a module
 * step and splits a multi-identity-store user name. The param helper is reused by X509Test.
 */
package oracle.security.am.plugin.authn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import oracle.security.am.common.utilities.server.StringTokenUtil;
import oracle.security.am.plugin.PluginAttributeContextType;
import oracle.security.am.plugin.PluginResponse;
import oracle.security.am.plugin.impl.AuthnContext;

import org.junit.jupiter.api.Test;

class TokenRoundTripTest
{
  /**
   * Builds a credential parameter typed string around any value, which lets tests pass objects
   * that are not strings.
   */
  static CredentialParam param(String name, Object value)
  {
    CredentialParam param = new CredentialParam();
    param.setName(name);
    param.setType("string");
    param.setValue(value);
    return param;
  }

  @Test
  void nestedTokenWithSeparatorsAndNullValueReadsBack()
  {
    Map<String, String> inner = new HashMap<String, String>();
    // Both the key and the value hold the separators = and ~ and a backslash, so the encoder must
    // escape them for the pair to decode.
    inner.put("a=b", "c~d\\e");
    Map<String, String> outer = new HashMap<String, String>();
    // The inner token becomes a value of the outer token, so its escapes are escaped a second
    // time.
    outer.put("inner", StringTokenUtil.constructStringToken(inner, '=', '~'));
    outer.put("plain", "");
    // The empty value must survive while the null-valued key is dropped, which leaves a size of 2:
    // inner and plain.
    outer.put("none", null);

    Map<String, String> read = PlugInUtil.toMapForm(StringTokenUtil.constructStringToken(outer, '=', '~'));

    assertEquals(2, read.size());
    assertEquals("", read.get("plain"));
    assertFalse(read.containsKey("none"));
    // Decoding the nested value a second time must give back the original inner map.
    assertEquals(inner, PlugInUtil.toMapForm(read.get("inner")));
  }

  @Test
  void authnContextKeepsMapsResponsesStartingStepAndStringCredentials()
  {
    Credential credential = new Credential();
    credential.addCredentialParam("KEY_USERNAME", param("KEY_USERNAME", "alice~=x"));
    credential.addCredentialParam("KEY_CERTIFICATE", param("KEY_CERTIFICATE", new Object()));
    AuthnContext context = new AuthnContext(null, null, credential);
    context.setStringAttribute("StepName", "collect");
    context.setObjectAttribute("city", "Paris");
    // INITIAL_CONTEXT is expected back as null, so this attribute must not be carried through the
    // string form.
    context.setObjectAttribute("INITIAL_CONTEXT", "never written");
    context.addResponse(new PluginResponse("KEY_IDENTITY_STORE_REF", "UserStore", PluginAttributeContextType.LITERAL));
    context.setStartingStep("collect");

    // A context made with the no-argument constructor is filled only by fromString.
    AuthnContext restored = new AuthnContext();
    restored.fromString(context.toStringForm());

    assertEquals(context.getStringMap(), restored.getStringMap());
    assertEquals("Paris", restored.getObjectAttribute("city"));
    assertNull(restored.getObjectAttribute("INITIAL_CONTEXT"));
    PluginResponse response = restored.getResponse(PluginAttributeContextType.LITERAL, "KEY_IDENTITY_STORE_REF");
    assertEquals("UserStore", response.getValue());
    assertEquals("collect", restored.getStartingStep());
    assertEquals("alice~=x", restored.getCredential().getParam("KEY_USERNAME").getValue());
    assertNull(restored.getCredential().getParam("KEY_CERTIFICATE"));
  }

  @Test
  void flowParamComesFromTheStepOfTheModule()
  {
    Map<String, Object> parameters = new HashMap<String, Object>();
    // The count is stored as the Integer 2 and must come back as the string "2".
    parameters.put("NO_OF_CREDENTIALS", 2);
    Map<String, Object> step = new HashMap<String, Object>();
    step.put("parameters", parameters);
    Map<String, Object> module = new HashMap<String, Object>();
    module.put("steps", Map.of("collect", step));
    AuthnContext context = new AuthnContext();
    context.setAuthnModuleConfig(new AuthnModuleConfig("Form", module));

    assertEquals("2", PlugInUtil.getFlowParam("collect", "NO_OF_CREDENTIALS", context));
    // A parameter missing from an existing step and a step missing from the module must both give
    // null.
    assertNull(PlugInUtil.getFlowParam("collect", "CRED_PARAM_1", context));
    assertNull(PlugInUtil.getFlowParam("other", "NO_OF_CREDENTIALS", context));
  }

  @Test
  void multiIdStoreUserNameSplitsAtTheAtSign()
  {
    // For STORE@user, the part before @ is the store and the rest is the user. Without @ there is
    // no store, and the whole string is the user name.
    assertEquals("STORE", PlugInUtil.getIDStoreNameFromMultiIDStoreFormat("STORE@user"));
    assertEquals("user", PlugInUtil.getUserNameFromMultiIDStoreFormat("STORE@user"));
    assertNull(PlugInUtil.getIDStoreNameFromMultiIDStoreFormat("user"));
    assertEquals("user", PlugInUtil.getUserNameFromMultiIDStoreFormat("user"));
  }
}
