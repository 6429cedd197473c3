/*
 * Identifies a user in an identity store during an authentication flow and publishes that user to
 * later steps. initialize copies the store reference, LDAP filter template and search base
 * template from plugin configuration into fields, and process copies them into locals. Flow
 * parameters for the current step and the submitted username can then override those locals, and
 * template placeholders are filled from credential params, request headers or request parameters.
 * process picks one of three provider lookups by which templates are set; on a match it builds a
 * Subject, stores the UserInfo as a credential param and adds four responses. Provider and
 * identity exceptions become error codes on the context through
 * checkAndThrowAuthenticationException.
 */
package oracle.security.am.plugin.authn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.naming.ldap.Rdn;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

import oracle.security.am.common.utilities.principal.OAMGUIDPrincipal;
import oracle.security.am.common.utilities.principal.OAMUserDNPrincipal;
import oracle.security.am.common.utilities.principal.OAMUserPrincipal;
import oracle.security.am.engines.common.identity.provider.IDPAdmin;
import oracle.security.am.engines.common.identity.provider.UserIdentityProvider;
import oracle.security.am.engines.common.identity.provider.UserIdentityProviderFactory;
import oracle.security.am.engines.common.identity.provider.UserInfo;
import oracle.security.am.engines.common.identity.provider.exceptions.IdentityProviderException;
import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.MonitoringData;
import oracle.security.am.plugin.PluginAttributeContextType;
import oracle.security.am.plugin.PluginConfig;
import oracle.security.am.plugin.PluginResponse;
import oracle.security.idm.IMException;
import oracle.security.idm.UserProfile;

/**
 * Authentication plugin that identifies a user in the identity store and
 * sets the subject for the identified user.
 * 
 */
public class UserIdentificationPlugIn extends AbstractAuthenticationPlugIn {

	private static final String INVALIDUSERNAMEEX = "invalid username/password";

	private static final String USER_LOCKED_EX = "The account is locked";
	/** The class name. */
	private static final String CLASS_NAME = "UserIdentificationPlugIn";

	/**
	 * Regex fragments wrapped around a variable name by fetchPattern, so a placeholder written
	 * with inner spaces such as "{ uid }" still matches "uid".
	 */
	private static final String PREFIX_PATTERN = "\\{(\\s)*";

	private static final String POSTFIX_PATTERN = "(\\s)*\\}";

	/* Member variables */
	private String userName;

	/**
	 * Configured store reference; process reads it into a local, so per-request overrides never
	 * write back to this shared field.
	 */
	private String identityStoreRef;

	/**
	 * Filter template whose "{name}" placeholders process rewrites to positional "{0}", "{1}"
	 * markers with the values passed separately.
	 */
	private String ldapFilter;

	/**
	 * Search base template; its placeholders are replaced by the escaped values themselves, not by
	 * positional markers.
	 */
	private String searchBaseURL;

	private Map<String, Object> module = null;

	/**
	 * Initialize the plugin configuration parameters
	 * 
	 */
	@Override
	public ExecutionStatus initialize(PluginConfig pluginConfig) {
		super.initialize(pluginConfig);
		// Retrieve the configuration parameters from the pluginConfig
		ExecutionStatus status = ExecutionStatus.SUCCESS;
		// Each key replaces its field only when present, so a missing key leaves the earlier value
		// (null on first call); values are cast to String.
		Object tmp = pluginConfig.getParameter("KEY_USERNAME");
		if (tmp != null) {
			userName = (String) tmp;
		}

		tmp = pluginConfig.getParameter("KEY_IDENTITY_STORE_REF");

		if (tmp != null) {
			identityStoreRef = (String) tmp;
		}

		tmp = pluginConfig.getParameter("KEY_LDAP_FILTER");

		if (tmp != null) {
			ldapFilter = (String) tmp;
		}

		tmp = pluginConfig.getParameter("KEY_SEARCH_BASE_URL");

		if (tmp != null) {
			searchBaseURL = (String) tmp;
		}

		return status;
	}

	/**
	 * Discards the argument; getPluginName and getDescription return fixed values instead.
	 */
	public void setName(String name) {
	}

	public void setDescription(String description) {
	}

	/**
	 * Reports false whatever setPlugInStatus was given, since that setter stores nothing.
	 */
	public boolean isPlugInEnabled() {
		return false;
	}

	public void setPlugInStatus(boolean plugInStatus) {
	}

	public void setLoggingLevel(Level level) {
	}

	/**
	 * The method accepts the username from the REQUEST context and attempts to
	 * validate the same against the UserIdentityStore. If the username is
	 * correct, it sets the Subject based on info available from the
	 * UserIdentityStore. It additionally adds the user info to the credential
	 * as KEY_USERNAME_DN. Priority for username ->
	 * 
	 * 1.username in KEY_USERNAME param value 2.username in ssousername param
	 * value
	 */
	@Override
	public ExecutionStatus process(AuthenticationContext context)
			throws AuthenticationException {

		ExecutionStatus status = ExecutionStatus.SUCCESS;

		// Locals start from the configured values and are overridden below in this order: flow
		// parameters, then a store name carried in the username.
		String runtimeIDStore = identityStoreRef;
		String userName = this.userName;
		String ldapFilter = this.ldapFilter;
		String searchBaseURL = this.searchBaseURL;
		String[] userValues = null;

		// Retrieve the usename from REQUEST context
		// priority 1: KEY_USERNAME
		CredentialParam tmp = context.getCredential()
				.getParam("KEY_USERNAME");

		// KEY_USERNAME wins when it holds a non-empty value. ssousername is read only when
		// KEY_USERNAME is present with an empty string. When KEY_USERNAME is absent, userName
		// keeps the value set by initialize.
		if ((tmp != null) && (tmp.getValue() != null)) {
			userName = (String) tmp.getValue();

			if ((userName == null) || (userName.length() == 0)) {
				// priority 2: ssousername
				tmp = context.getCredential().getParam(
						"ssousername");
				if ((tmp != null) && (tmp.getValue() != null)) {
					userName = (String) tmp.getValue();
				}
			}
		}

		// The step name selects which flow parameters apply to this invocation.
		String stepName = context
				.getStringAttribute("StepName");

		String temp = PlugInUtil.getFlowParam(stepName,
				"KEY_IDENTITY_STORE_REF", context);

		if (temp != null) {
			runtimeIDStore = temp;
		}

		// A store name parsed out of the username takes precedence over both the configured and
		// the flow-level store reference.
		String tempIdStore = PlugInUtil
				.getIDStoreNameFromMultiIDStoreFormat(userName);

		if (tempIdStore != null) {
			runtimeIDStore = tempIdStore;
		}

		// The username is reduced to its plain form before logging and the username lookup.
		userName = PlugInUtil
				.getUserNameFromMultiIDStoreFormat(userName);

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, "process", "Username to identify is " + userName);
			LOGGER.logp(Level.FINE, CLASS_NAME, "process", "IdentityStore Ref is " + runtimeIDStore);
		}

		/*
		 * Attempt to retrieve LDAP Filter from flow parameters
		 */
		temp = PlugInUtil.getFlowParam(stepName, "KEY_LDAP_FILTER",
				context);

		if (temp != null) {
			ldapFilter = temp;
		}

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, "process", "Un-processed LDAP Filter is " + ldapFilter);
		}

		/*
		 * If configured, then fetch user credentials and substitute the values
		 * in the pattern {var} or {header:name}
		 */
		if (ldapFilter != null && !ldapFilter.isEmpty()) {
			String tmpStr = null;

			// Collects the raw text between each brace pair in order of appearance; position j in
			// this list becomes marker "{j}" and index j in userValues.
			List<String> data = new ArrayList<String>();
			CredentialParam cp = null;

			// Logic to fetch data from template.
			int filterLength = ldapFilter.length();
			int i = 0;
			// Scans brace pairs left to right; for "(uid={ uid })" the first pass finds left=5,
			// right=11 and adds " uid ".
			while (i < filterLength) {
				int leftBraces = ldapFilter.indexOf("{", i);
				int rightBraces = ldapFilter.indexOf("}", i);

				// When a "}" precedes the next "{", as in "a}b{c}" from i=0 (left=3, right=1),
				// nothing is added and the scan resumes after that "}".
				if (leftBraces >= 0 && rightBraces > 0
						&& rightBraces > leftBraces) {
					tmpStr = ldapFilter.substring(leftBraces + 1,
							rightBraces);
					// Empty braces "{}" add no variable.
					if (tmpStr != null && !tmpStr.isEmpty())
						data.add(tmpStr);

					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.log(Level.FINE, "Data to extract from Credentials map =" + data);
					}
				}

				// Once either brace is missing after i, the scan stops, so an unclosed "{" at the
				// end is left in the filter.
				if (leftBraces != -1 && rightBraces != -1) {
					i = rightBraces + 1;
				} else {
					i = filterLength;
				}
			}// end while

			// Sized to the placeholder count; an entry is filled only when its variable is
			// resolved below.
			userValues = new String[data.size()];
			int dataLength = data.size();
			String variable = null;

			// Extracting values from credentials, request headers or post data
			for (int j = 0; j < dataLength; j++) {
				// Trimmed so it equals the name that fetchPattern wraps with whitespace-tolerant
				// braces.
				variable =  data.get(j).trim();
				
				// a "type:name" variable is read from the request header
				int colonIndex = variable.indexOf(":");
				
				// A colon after at least one character marks a typed variable; a leading colon
				// (index 0) is treated as a plain credential name.
				if (colonIndex > 0) {
					HttpServletRequest httpRequest = (HttpServletRequest) context
							.getTransportContext()
							.getTransportRequest();
					
					String varType = variable.substring(0, colonIndex);

					String varToExtract = variable.substring(colonIndex + 1);

					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.log(Level.FINE, "HEADER: Variable type =" + varType);
						LOGGER.log(Level.FINE, "HEADER: Variable to extract =" + varToExtract);
					}

					// Only the "header" type is accepted, compared case-insensitively; any other
					// type such as "cookie:x" aborts the step.
					if (varType != null
							&& "header"
									.equalsIgnoreCase(varType)) {
						// "{header:}" names no header, so processing aborts.
						if (varToExtract.isEmpty()) {
							if (LOGGER.isLoggable(Level.FINE)) {
								LOGGER.log(Level.FINE, "HEADER: Variable to extract is empty.Aborting the user identification process.");
							}
							return ExecutionStatus.ABORT;
						}

						String hearderValue = httpRequest.getHeader(varToExtract);

						if (LOGGER.isLoggable(Level.FINE)) {
							LOGGER.log(Level.FINE, "HEADER: Extracted header value =" + hearderValue);
						}

						if (hearderValue != null) {
							userValues[j] = hearderValue;
							// With filter "(mail={header:X-Mail})" at j=0, the filter becomes
							// "(mail={0})" and userValues[0] holds the header text.
							ldapFilter = ldapFilter.replaceFirst(fetchPattern(variable), fetchResult(j));

							if (LOGGER.isLoggable(Level.FINE)) {
								LOGGER.log(Level.FINE, "HEADER: Updated Filter =" + ldapFilter);
								LOGGER.log(Level.FINE, "HEADER: Updated value array =" + userValues[j]);
							}
						} else {
							if (LOGGER.isLoggable(Level.FINE)) {
								LOGGER.log(Level.FINE, "HEADER: Value of variable is empty.Failing the user identification process.");
							}
							// A header that is absent from the request yields FAILURE rather than
							// ABORT.
							return ExecutionStatus.FAILURE;
						}
					} else {
						LOGGER.log(Level.SEVERE, "Variable to extract is not in request header section.");
						return ExecutionStatus.ABORT;
					}
				} else {
					// Credential params are checked first; request parameters are consulted only
					// when no param with this name exists.
					cp = context.getCredential().getParam(variable);

					if (cp != null) {
						// The value goes into userValues while the filter only gets the marker, so
						// the provider receives the value apart from the filter text.
						userValues[j] = (String) cp.getValue();
						// replace the variable with its positional index
						ldapFilter = ldapFilter.replaceFirst(fetchPattern(variable), fetchResult(j));

						if (LOGGER.isLoggable(Level.FINE)) {
							LOGGER.log(Level.FINE, "Updated Filter =" + ldapFilter);
							LOGGER.log(Level.FINE, "Updated value array =" + userValues[j]);
						}
					}else{
						// Without a transport context neither lookup runs, the placeholder stays
						// in the filter and userValues[j] keeps its initial null.
						if(context.getTransportContext() != null){
							HttpServletRequest httpRequest = (HttpServletRequest) context
									.getTransportContext()
									.getTransportRequest();
							
							// getParameter covers both query-string and form-posted values.
							String postDataValue = httpRequest.getParameter(variable);
							
							if (LOGGER.isLoggable(Level.FINE)) {
								LOGGER.log(Level.FINE, "POST: value found in post data = " + postDataValue);
							}
							
							if(postDataValue != null){
								userValues[j] = postDataValue;
								ldapFilter = ldapFilter.replaceFirst(fetchPattern(variable), fetchResult(j));
						
								if (LOGGER.isLoggable(Level.FINE)) {
									LOGGER.log(Level.FINE, "POST: Updated Filter =" + ldapFilter);
									LOGGER.log(Level.FINE, "POST: Updated value array =" + userValues[j]);
								}
							}else{
								LOGGER.log(Level.SEVERE, "Variable to extract is not in request post and credential param section.");
								// A variable found in neither credentials nor request parameters
								// aborts the step.
								return ExecutionStatus.ABORT;
							}
						}
					}
				}
			} // End loop to fetch values from data list.
		}// End condition to populate values in template.

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, "process", "Processed LDAP Filter is " + ldapFilter);
		}

		/*
		 * Attempt to retrieve Search Base URL from flow parameters
		 */
		temp = PlugInUtil.getFlowParam(stepName,
				"KEY_SEARCH_BASE_URL", context);

		// A flow parameter for this step replaces the configured search base template.
		if (temp != null) {
			searchBaseURL = temp;
		}

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, "process", "Un-Processed Search Base URL is " + searchBaseURL);
		}

		/*
		 * If configured, substitute the values in the search base template
		 */
		if (searchBaseURL != null && !searchBaseURL.isEmpty()) {
			String tmpStr = null;

			// Same brace scan as for the filter, but no value array is built because values are
			// written straight into the DN.
			List<String> data = new ArrayList<String>();

			// Logic to fetch data from template.
			int filterLength = searchBaseURL.length();
			int i = 0;
			while (i < filterLength) {
				int leftBraces = searchBaseURL.indexOf("{", i);
				int rightBraces = searchBaseURL.indexOf("}", i);

				if (leftBraces >= 0 && rightBraces > 0
						&& rightBraces > leftBraces) {
					tmpStr = searchBaseURL.substring(leftBraces + 1,
							rightBraces);
					if (tmpStr != null && !tmpStr.isEmpty())
						data.add(tmpStr);

					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.log(Level.FINE, "Data to extract from Credentials map =" + data);
					}
				}

				if (leftBraces != -1 && rightBraces != -1) {
					i = rightBraces + 1;
				} else {
					i = filterLength;
				}
			}// end while

			int dataLength = data.size();
			String variable = null;

			// Extracting values from credentials, request headers or post data
			for (int j = 0; j < dataLength; j++) {
				variable = data.get(j).trim();
				int colonIndex = variable.indexOf(":");

				if (colonIndex > 0) {
					HttpServletRequest httpRequest = (HttpServletRequest) context
							.getTransportContext()
							.getTransportRequest();
					
					String varType = variable.substring(0, colonIndex);

					String varToExtract = variable.substring(colonIndex + 1);

					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.log(Level.FINE, "HEADER: Variable type =" + varType);
						LOGGER.log(Level.FINE, "HEADER: Variable to extract =" + varToExtract);
					}

					if (varType != null
							&& "header"
									.equalsIgnoreCase(varType)) {
						if (varToExtract.isEmpty()) {
							if (LOGGER.isLoggable(Level.FINE)) {
								LOGGER.log(Level.FINE, "HEADER: Variable to extract is empty.Aborting the user identification process.");
							}
							return ExecutionStatus.ABORT;
						}

						String hearderValue = httpRequest.getHeader(varToExtract);

						if (LOGGER.isLoggable(Level.FINE)) {
							LOGGER.log(Level.FINE, "HEADER: Extracted header value =" + hearderValue);
						}

						if (hearderValue != null) {
							// Rdn.escapeValue escapes DN-special characters, e.g. "Smith, J"
							// becomes "Smith\, J", and quoteReplacement keeps "$" and "\" literal
							// in replaceFirst.
							searchBaseURL = searchBaseURL.replaceFirst(fetchPattern(variable), Matcher.quoteReplacement(Rdn.escapeValue(hearderValue)));

							if (LOGGER.isLoggable(Level.FINE)) {
								LOGGER.log(Level.FINE, "HEADER: Updated Filter =" + searchBaseURL);
							}
						} else {
							if (LOGGER.isLoggable(Level.FINE)) {
								LOGGER.log(Level.FINE, "HEADER: Value of variable is empty.Failing the user identification process.");
							}
							return ExecutionStatus.FAILURE;
						}
					} else {
						LOGGER.log(Level.SEVERE, "Variable to extract is not in request header section.");
						return ExecutionStatus.ABORT;
					}
				} else{
					CredentialParam cp = context.getCredential().getParam(variable);

					// Unlike the filter branch, a credential param with a null value also falls
					// through to the request-parameter lookup.
					if (cp != null && cp.getValue() != null) {
						String value = (String) cp.getValue();
						searchBaseURL = searchBaseURL.replaceFirst(fetchPattern(variable), Matcher.quoteReplacement(Rdn.escapeValue(value)));
						if (LOGGER.isLoggable(Level.FINE)) {
							LOGGER.log(Level.FINE, "Updated Filter =" + searchBaseURL);
						}
					}else{
						
						if(context.getTransportContext() != null){
							HttpServletRequest httpRequest = (HttpServletRequest) context
									.getTransportContext()
									.getTransportRequest();
							
							String postDataValue = httpRequest.getParameter(variable);
							if (LOGGER.isLoggable(Level.FINE)) {
								LOGGER.log(Level.FINE, "POST: value found in post data = " + postDataValue);
							}
							
							if(postDataValue != null){
								searchBaseURL = searchBaseURL.replaceFirst(fetchPattern(variable), Matcher.quoteReplacement(Rdn.escapeValue(postDataValue)));
						
								if (LOGGER.isLoggable(Level.FINE)) {
									LOGGER.log(Level.FINE, "POST: Updated Filter =" + searchBaseURL);
								}
							}else{
								LOGGER.log(Level.SEVERE, "Variable to extract is not in request post and credential param section.");
								return ExecutionStatus.ABORT;
							}
						}
					}
				}
			} // End loop to fetch values from data list.
		}// End condition to populate values in template.

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, "process", "Processed Search Base URL is " + searchBaseURL);
		}


		UserIdentityProvider provider = null;

		UserInfo user = null;

		String userIdentity = null;

		UserProfile userProfile = null;

		String[] retAttrs = null;

		String userdn = null;

		String guid = null;

		boolean userIdentified = false;

		try {
			// A null or whitespace-only reference selects the default provider instead.
			if (runtimeIDStore != null && runtimeIDStore.trim().length() > 0) {
				// Get the provider as per the input context
				provider = UserIdentityProviderFactory
						.getProvider(runtimeIDStore);
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.logp(Level.FINER, CLASS_NAME, "process", "Inside "
							+ runtimeIDStore);
				}
			} else {
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.logp(Level.FINER, CLASS_NAME, "process",
							"Default Identity Store");
				}
				// Get the provider as per the default configuration
				provider = UserIdentityProviderFactory.getProvider();
				IDPAdmin idpAdmin = UserIdentityProviderFactory.getIDPAdmin();
				// Records the default provider's name so the KEY_IDENTITY_STORE_REF response names
				// the store actually used.
				runtimeIDStore = idpAdmin.getDefaultProviderName();
			}

			List<UserInfo> users = null;

			// Both templates non-blank: search under the base with the filter and its positional
			// values.
			if (searchBaseURL != null
					&& searchBaseURL.trim().length() > 0
					&& ldapFilter != null
					&& ldapFilter.trim().length() > 0) {
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.logp(Level.FINER, CLASS_NAME, "process", "Firing locateUser with searchbase and filter");
				}
				users = provider.locateUser(searchBaseURL, ldapFilter,
						userValues);

				if (users == null || users.size() == 0) {
					// no user found
					userIdentified = false;
					if (LOGGER.isLoggable(Level.FINER)) {
						LOGGER.logp(Level.FINER, CLASS_NAME, "process", "got multiple user");
					}

				} else {
					// Only the first match is used when several users are returned.
					user = users.get(0);
				}
			} else if (searchBaseURL != null
					&& searchBaseURL.trim().length() == 0
					&& ldapFilter != null
					&& ldapFilter.trim().length() > 0) {
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.logp(Level.FINER, CLASS_NAME, "process", "Firing locateUser with filter only.");
				}
				// Chosen when the search base resolved to a blank string while the filter is set;
				// a null base falls to the username lookup instead.
				users = provider.locateUser(ldapFilter, userValues);

				if (users == null || users.size() == 0) {
					// no user found
					userIdentified = false;
					if (LOGGER.isLoggable(Level.FINER)) {
						LOGGER.logp(Level.FINER, CLASS_NAME, "process", "got multiple user");
					}

				} else {
					user = users.get(0);
				}
			} else {
				// Lookup the user in the user identity store.
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.logp(Level.FINER, CLASS_NAME, "process",
							"Firing locateUser with user details.");
				}
				// Used when the filter is null or blank, or when the base is null, so the
				// templates are ignored in those cases.
				user = provider.locateUser(userName);
			}

			// A null user leaves userIdentified false, which leads to FAILURE below without any
			// error code being added.
			if (user != null) {
				userIdentity = user.getUserObject().getPrincipal().getName();
				userdn = user.getDN();

				guid = user.getUserObject().getGUID();

				userProfile = user.getUserObject().getUserProfile();
				userIdentified = true;

				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.logp(Level.FINER, CLASS_NAME, "process", "got user "
							+ userdn);

				}

				// Fetched only after a match so they travel with the user in the
				// KEY_RETURN_ATTRIBUTE response.
				retAttrs = provider.getReturnAttributes();
			}
		} catch (IdentityProviderException e) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.log(Level.SEVERE,
						"Exception occurred when authenticating the user against UserIdentityStore - ",
						e);
			}
			// The helper records an error code on the context and returns ABORT or FAILURE, which
			// ends processing here.
			status = checkAndThrowAuthenticationException(e, context);
			return status;
		} catch (IMException imException) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.log(Level.SEVERE,
						"Exception occurred when getting the user DN - ",
						imException);
			}
			status = checkAndThrowAuthenticationException(imException, context);
			return status;
		}

		if (userIdentified) {

			// Update the user subject
			Subject subject = new Subject();
			subject.getPrincipals().add(new OAMUserPrincipal(userIdentity));
			subject.getPrincipals().add(new OAMUserDNPrincipal(userdn));

			// When the store supplies no GUID, the principal name stands in as the GUID principal.
			if (guid != null)
				subject.getPrincipals().add(new OAMGUIDPrincipal(guid));
			else
				subject.getPrincipals().add(
						new OAMGUIDPrincipal(userIdentity));

			// Update the user DN to Credential to use inside other plugins
			CredentialParam param = new CredentialParam();
			param.setName("KEY_USERNAME_DN");
			param.setType("string");
			// The param named KEY_USERNAME_DN holds the whole UserInfo object, from which later
			// plugins can read the DN.
			param.setValue(user);
			context.getCredential().addCredentialParam("KEY_USERNAME_DN", param);

			context.setSubject(subject);

			// Update return response
			PluginResponse rsp = new PluginResponse();
			// Each response is a fresh PluginResponse so the four values stay separate entries on
			// the context.
			rsp.setName("KEY_USER_PROFILE");
			rsp.setType(PluginAttributeContextType.LITERAL);
			rsp.setValue(userProfile);
			context.addResponse(rsp);
			
			rsp = new PluginResponse();
			rsp.setName("KEY_RETURN_ATTRIBUTE");
			rsp.setType(PluginAttributeContextType.LITERAL);
			rsp.setValue(retAttrs);
			context.addResponse(rsp);
			
			rsp = new PluginResponse();
			rsp.setName("KEY_IDENTITY_STORE_REF");
			rsp.setType(PluginAttributeContextType.LITERAL);
			// Reports the store resolved after all overrides, or the default provider's name.
			rsp.setValue(runtimeIDStore);
			context.addResponse(rsp);
			
			rsp = new PluginResponse();
			rsp.setName("KEY_AUTHENTICATED_USER_NAME");
			rsp.setType(PluginAttributeContextType.LITERAL);
			rsp.setValue(userIdentity);
			context.addResponse(rsp);

			status = ExecutionStatus.SUCCESS;
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLASS_NAME, "process", "Return status success");
			}
		} else {
			status = ExecutionStatus.FAILURE;
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLASS_NAME, "process", "Return status failure");
			}
		}
		return status;
	}

	/**
	 * Returns the information about the plugin
	 * 
	 * @return Plugin Details
	 */
	@Override
	public String toString() {
		// Shows only the configured values, not any per-request overrides.
		return "User Identification Plugin, Identity Store ref = "
				+ this.identityStoreRef + ", searchbase = " + this.searchBaseURL+ ", ldapFilter = " + this.ldapFilter;
	}

	/**
	 * Translates the exception into an authentication error code on the
	 * context. If the error was caused by IDP not Initialized exception, the
	 * plugin execution should be aborted so that the authentication scheme is
	 * marked to be unavailable. Exceptions of other types are recorded with
	 * error code UNSPECIFIED_ERROR.
	 * 
	 * @param e
	 *            Reference of Exception caught during authenticate
	 * @param result
	 *            Reference of AuthenticationContext supplied to process.
	 * @return Execution status - FAILURE or ABORT
	 * @throws AuthenticationException
	 *             declared for callers; the error code is only set on the
	 *             context.
	 */
	private static ExecutionStatus checkAndThrowAuthenticationException(
			Exception e, AuthenticationContext result)
			throws AuthenticationException {

		// FAILURE unless the mapping below selects ABORT.
		ExecutionStatus status = ExecutionStatus.FAILURE;

		AuthenticationErrorCode errorCode = null;

		IdentityProviderException ipe = null;

		if (e instanceof IdentityProviderException) {
			ipe = (IdentityProviderException) e;
		} else if (e instanceof IMException) {
			// Wrapping the IMException lets it share the identity provider error-code mapping.
			ipe = new IdentityProviderException(e);
		} else {
			// process only passes the two handled types, so this branch is reached only by other
			// callers.
			result.addErrorCode(AuthenticationErrorCode.UNSPECIFIED_ERROR);
			// no point continuing in this method
			return status;
		}

		IdentityProviderException.ERROR_CODES idError = ipe.getErrorCode();

		if (idError != null) {
			// translate identity provider error code to a corresponding
			// authentication error code
			switch (idError) {
			// Translates each identity store condition to its authentication error code; only
			// IDSTORE_NOT_INITIALIZED changes the returned status.
			case INVALID_USER_PASSWORD:
				errorCode = AuthenticationErrorCode.INVALID_USER;
				break;
			case LOCKED_USER:
				errorCode = AuthenticationErrorCode.USER_LOCKED_ERROR;
				break;
			case PASSWORD_EXPIRED:
				errorCode = AuthenticationErrorCode.USER_PASSWORD_EXPIRED;
				break;
			case IDSTORE_NOT_INITIALIZED:
				errorCode = AuthenticationErrorCode.IDSTORE_UNREACHABLE_ERROR;
				// Abort the plugin chain. Make this scheme 'unavailable'.
				status = ExecutionStatus.ABORT;
				break;
			// Any other identity provider code is reported as an invalid user.
			default:
				errorCode = AuthenticationErrorCode.INVALID_USER;
				break;
			}
		} else {
			// An exception with no error code is recorded as UNSPECIFIED_ERROR while the status
			// stays FAILURE.
			errorCode = AuthenticationErrorCode.UNSPECIFIED_ERROR;
		}

		result.addErrorCode(errorCode);

		return status;
	}

	@Override
	public int getRevision() {
		return 1;
	}

	/**
	 * Builds the regex for one placeholder, e.g. "uid" gives "\{(\s)*uid(\s)*\}", which matches
	 * "{uid}" and "{ uid }"; the name is inserted unquoted as regex text.
	 */
	private String fetchPattern(String variable) {
		String result = null;

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, "fetchPattern",
					"Variable to match :: " + variable);
		}

		if (variable != null) {
			StringBuilder sb = new StringBuilder();

			sb.append(PREFIX_PATTERN).append(variable.trim())
					.append(POSTFIX_PATTERN);

			result = sb.toString();
		}

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLASS_NAME, "fetchPattern",
					"Pattern to match :: " + result);
		}

		return result;
	}

	/**
	 * Builds the positional marker, e.g. index 2 gives "{2}", used as the replacement text in the
	 * LDAP filter.
	 */
	private String fetchResult(int index) {
		StringBuilder sb = new StringBuilder();

		sb.append("{").append(index).append("}");

		return sb.toString();
	}

	@Override
	public String getPluginName() {
		// Returns the runtime class's simple name, so a subclass reports its own name.
		return this.getClass().getSimpleName();
	}

	@Override
	public String getDescription() {
		return "UserIdentificationPlugIn Plugin";
	}

	@Override
	public Map<String, MonitoringData> getMonitoringData() {
		// Returns an empty map because monitoring is not collected.
		return Collections.emptyMap();
	}

	@Override
	public boolean getMonitoringStatus() {
		// Always false; setMonitoringStatus ignores its argument.
		return false;
	}

	@Override
	public void setMonitoringStatus(boolean monitoringStatus) {
	}
}
