package oracle.security.am.plugin.authn;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

import oracle.security.am.common.policy.runtime.AccessConstants;
import oracle.security.am.common.utilities.principal.OAMAuthLevelPrincipal;
import oracle.security.am.engines.common.identity.provider.IDPAdmin;
import oracle.security.am.engines.common.identity.provider.UserIdentityProvider;
import oracle.security.am.engines.common.identity.provider.UserIdentityProviderFactory;
import oracle.security.am.engines.common.identity.provider.UserInfo;
import oracle.security.am.engines.common.identity.provider.exceptions.IdentityProviderException;
import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.MonitoringData;
import oracle.security.am.plugin.PluginConfig;

/**
 * Authenticates a user against an identity store.
 * <ul>
 *  <li>
 *   The runtime attribute <code>KEY_PROP_AUTHN_LEVEL</code> is the authentication level
 *   added to the subject as an <code>OAMAuthLevelPrincipal</code>.
 *  </li>
 *  <li>
 *   The identity store is chosen in this order:
 *   <ul>
 *    <li>the store named by the prefix of a user name in the form <code>IS@USER</code></li>
 *    <li>the <code>KEY_IDENTITY_STORE_REF</code> flow parameter of the step</li>
 *    <li>the <code>KEY_IDENTITY_STORE_REF</code> plug-in configuration parameter</li>
 *    <li>the default identity store</li>
 *   </ul>
 *  </li>
 * </ul>
 */
@SuppressWarnings("serial")
public class UserAuthenticationPlugIn extends AbstractAuthenticationPlugIn {

	private final static String CLASS_NAME = "UserAuthenticationPlugIn";
	private static final String INVALIDUSERNAMEEX = "invalid username/password";
	private static final String USER_LOCKED_EX = "The account is locked";

	private UserInfo userName;
	private String identityStoreRef;
	private String password;
	Map<String, Object> module = null;

	/**
	 * Initializes the authentication plug in. Reads the optional configuration parameters <br>
	 * <br>
	 * <code>KEY_IDENTITY_STORE_REF</code>, which overrides the default identity store, and <code>KEY_PASSWORD</code>.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ExecutionStatus initialize(PluginConfig config) {

		super.initialize(config);
		Object tmp = config.getParameter("KEY_IDENTITY_STORE_REF");

		// An absent parameter leaves the field null. process then takes the store from the flow,
		// the user name prefix or the default.
		if (tmp != null)
			identityStoreRef = (String) tmp;

		tmp = config.getParameter("KEY_PASSWORD");

		if (tmp != null)
			this.password = (String) tmp;

		return ExecutionStatus.SUCCESS;

	}

	public ExecutionStatus shutdownPlugIn(Map<String, Object> environmentContext) throws AuthenticationException {
		return null;
	}

	public ExecutionStatus reLoadPlugIn(Map<String, Object> environmentContext) throws AuthenticationException {
		return null;
	}

	public String getPlugInVersion() {
		return null;
	}

	public String getPlugInName() {
		return null;
	}

	public void setPlugInName(String name) {
	}

	public String getPlugInDescription() {
		return null;
	}

	public void setPlugInDescription(String description) {
	}

	public boolean isPlugInEnabled() {
		return false;
	}

	public void setPlugInStatus(boolean plugInStatus) {
	}

	public void setLoggingLevel(Level level) {
	}

	/**
	 * Does the authentication processing for the login module, by :
	 * <ul>
	 * <li>Getting the user dn and password from <code>CredentialParam</code> objects
	 * <li>Checking the flow data of the step and the prefix of the user name for an override of the identity store
	 * <li>Authenticating the user against the identity store concerned
	 * </ul>
	 * Returns a {@code SUCCESS} execution status if the user is authenticated. The authentication class is set accordingly.
	 * The authn level principal is added to the subject in any case when no exception occurs.
	 * <p>
	 * Returns a {@code FAILURE} execution status if the user is not authenticated.
	 * <p>
	 * If the identity store reports an error, {@code ABORT} is returned when the store is not initialized and
	 * {@code FAILURE} otherwise.
	 */
	@Override
	public ExecutionStatus process(AuthenticationContext context) throws AuthenticationException {
		ExecutionStatus status = ExecutionStatus.SUCCESS;
		// The store is chosen by overwriting in order: configured value, then the step's flow
		// parameter, then a user name prefix. A prefix therefore wins over both other sources.
		String runtimeIDStore = this.identityStoreRef;
		UserInfo user = null;
		// The configured password is only a fallback. A non-null KEY_PASSWORD credential replaces
		// it below.
		String userPassword = this.password;

		CredentialParam tmp = context.getCredential().getParam("KEY_USERNAME_DN");

		if (tmp != null && tmp.getValue() != null) {
			// If the credential has no KEY_USERNAME_DN value, user stays null and is still passed
			// to authenticateUser.
			user = (UserInfo) tmp.getValue();
		}

		String stepName = context.getStringAttribute("StepName");
		String temp = PlugInUtil.getFlowParam(stepName, "KEY_IDENTITY_STORE_REF", context);

		if (temp != null) {
			runtimeIDStore = temp;
		}

		String authLevel = PlugInUtil.getFlowParam(stepName, "KEY_PROP_AUTHN_LEVEL", context);

		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CLASS_NAME, "process", "Prop Authn Level " + authLevel);

		tmp = context.getCredential().getParam("KEY_USERNAME");

		if (tmp != null && tmp.getValue() != null) {

			String tmpUserName = (String) tmp.getValue();

			if (LOGGER.isLoggable(Level.FINE))
				LOGGER.logp(Level.FINE, CLASS_NAME, "process", "UserName from client is " + tmpUserName);

			// Check the identity store name from user and override same
			String tmpIdStoreName = PlugInUtil.getIDStoreNameFromMultiIDStoreFormat(tmpUserName);

			// Only a non-blank store name taken from the user name overrides. A whitespace-only
			// one leaves the earlier choice in place.
			if (tmpIdStoreName != null && tmpIdStoreName.trim().length() > 0) {
				runtimeIDStore = tmpIdStoreName;
			}

		}

		tmp = context.getCredential().getParam("KEY_PASSWORD");

		if (tmp != null && tmp.getValue() != null) {
			userPassword = (String) tmp.getValue();
		}

		if (LOGGER.isLoggable(Level.FINE)) {
			// The password is masked here. Only the user and the store name reach the log.
			LOGGER.logp(Level.FINE, CLASS_NAME, "process",
					"got user name dn and password and identity store = " + user + ", ******, " + runtimeIDStore);
		}

		UserIdentityProvider provider = null;
		boolean authenticatedUser;

		boolean authenticated = false;

		try {

			// Construct the identity provider as per name. If name is not passed , get the default identity provider to use
			if (runtimeIDStore != null && runtimeIDStore.trim().length() > 0) {
				provider = UserIdentityProviderFactory.getProvider(runtimeIDStore);
			} else {
				provider = UserIdentityProviderFactory.getProvider();
				IDPAdmin idpAdmin = UserIdentityProviderFactory.getIDPAdmin();
				runtimeIDStore = idpAdmin.getDefaultProviderName();
			}

			authenticatedUser = provider.authenticateUser(user, userPassword);

			// The authentication class is set only when the provider accepts the credentials.
			if (authenticatedUser) {
				authenticated = true;
				context.setAuthenticationClass(AccessConstants.AUTH_CLASS.PASSWORD);

				if (LOGGER.isLoggable(Level.FINE))
					LOGGER.logp(Level.FINE, CLASS_NAME, "process", "Authenticated..");
			}

			// Always add authn level
			context.getSubject().getPrincipals().add(new OAMAuthLevelPrincipal(authLevel));

		} catch (IdentityProviderException e) {

			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.finer("Exception occurred when authenticating the user against UserIdentityStore - " + e.getMessage());
			}

			// On a store error the level principal is never added and the subject is not cleared.
			// The helper records the error code on the context, and its status is returned as is.
			status = checkAndThrowAuthenticationException(e, context);

			return status;

		}

		// Clearing the subject also discards the level principal added above, so a failed attempt
		// leaves no level in the context.
		if (!authenticated) {
			// Not authenticated: remove the subject and return FAILURE.
			context.setSubject(null);

			status = ExecutionStatus.FAILURE;
		}

		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CLASS_NAME, "process", "Final return status from authnPlugin = " + status);

		return status;
	}

	@Override
	public String toString() {
		// Shows only the configured store, not the one chosen per request.
		return "Authenticate Plugin : Identity Store ref name = " + this.identityStoreRef;
	}

	// Maps identity provider errors to authentication error codes.
	// When the identity store is not initialized the authentication is aborted; all other errors fail it.
	private static ExecutionStatus checkAndThrowAuthenticationException(IdentityProviderException e, AuthenticationContext context)
			throws AuthenticationException {
		// FAILURE is the default. Only IDSTORE_NOT_INITIALIZED turns the result into ABORT.
		ExecutionStatus status = ExecutionStatus.FAILURE;
		AuthenticationErrorCode authErrorCode;
		IdentityProviderException.ERROR_CODES errorCode = e.getErrorCode();
		switch (errorCode) {
		case INVALID_USER_PASSWORD:
			authErrorCode = AuthenticationErrorCode.INVALID_USER;
			break;

		case LOCKED_USER:
			authErrorCode = AuthenticationErrorCode.USER_LOCKED_ERROR;
			break;

		case PASSWORD_EXPIRED:
			authErrorCode = AuthenticationErrorCode.USER_PASSWORD_EXPIRED;
			break;

		case IDSTORE_NOT_INITIALIZED:
			authErrorCode = AuthenticationErrorCode.IDSTORE_UNREACHABLE_ERROR;
			status = ExecutionStatus.ABORT;
			break;

		// Any other provider error is reported as an invalid user.
		default:
			authErrorCode = AuthenticationErrorCode.INVALID_USER;
			break;
		}

		context.addErrorCode(authErrorCode);
		return status;
	}

	@Override
	public int getRevision() {
		return 1;
	}

	@Override
	public String getPluginName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public String getDescription() {
		return "UserAuthenticationPlugIn Plugin";
	}

	@Override
	public Map<String, MonitoringData> getMonitoringData() {
		return Collections.emptyMap();
	}

	@Override
	public boolean getMonitoringStatus() {
		return false;
	}

	@Override
	public void setMonitoringStatus(boolean status) {
	}

}
