/*
 * Decides whether the authentication level already recorded in the subject is high enough for the
 * current step. process reads the step's required level from the AUTHN_LEVEL_FOR_PLUGIN flow
 * parameter and gets the recorded level from getPreviousAuthLevel. It compares that level with the
 * lower of the step level and the current scheme level, and returns SUCCESS or FAILURE. A step
 * level that is not a number returns ABORT before any comparison.
 */
package oracle.security.am.plugin.authn;

import java.security.Principal;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.security.am.common.utilities.principal.OAMAuthLevelPrincipal;
import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.MonitoringData;

/* 
 * This is a plugin that verifies the authentication level.
 * The level of the step comes from the flow parameter AUTHN_LEVEL_FOR_PLUGIN. The plugin checks whether the
 * level held by the OAMAuthLevelPrincipal in the subject is >= the lower of the step level and the level of the
 * current authentication scheme.
 */
@SuppressWarnings("serial")
public class UserAuthnLevelCheckPlugin extends AbstractAuthenticationPlugIn {

	private final static String CLASS_NAME = "UserAuthnLevelCheckPlugin";

	@Override
	public ExecutionStatus process(AuthenticationContext authenticationContext) {

		ExecutionStatus status = ExecutionStatus.FAILURE;
		String stepName = authenticationContext.getStringAttribute("StepName");
		String steplevel;
		// Stays 0 when the flow parameter is null or empty, which makes the threshold at most 0,
		// so a subject without any level principal (level 0) still passes.
		int pluginLevel = 0;

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.log(Level.FINER, CLASS_NAME, "Welcome to  " + CLASS_NAME + " - " + stepName);
		}

		steplevel = PlugInUtil.getFlowParam(stepName, "AUTHN_LEVEL_FOR_PLUGIN", authenticationContext);

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.log(Level.FINER, CLASS_NAME, "Plugin Level for Step : " + stepName + " : " + steplevel);
		}

		if (steplevel != null && !steplevel.isEmpty()) {

			try {

				pluginLevel = Integer.parseInt(steplevel);

			} catch (NumberFormatException e) {

				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				// A non-numeric step level such as "high" stops the flow with ABORT instead of
				// FAILURE, and the subject's level is never read.
				status = ExecutionStatus.ABORT;
				return status;

			}

		}

		// get previous auth level

		int prevAuthlevel = getPreviousAuthLevel(authenticationContext);

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.log(Level.FINER, CLASS_NAME, "prevAuthlevel : " + prevAuthlevel);
		}

		// get current request scheme level
		int curReqSchemeLevel = authenticationContext.getAuthnScheme().getAuthnSchemeLevel();

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.log(Level.FINER, CLASS_NAME, "curReqSchemeLevel : " + curReqSchemeLevel);
		}

		// The threshold is the smaller of the two levels, so a scheme level below the step level
		// lowers the requirement. Example: step "2" and scheme level 3 give LEVEL 2.
		int LEVEL = pluginLevel < curReqSchemeLevel ? pluginLevel : curReqSchemeLevel;

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.log(Level.FINER, CLASS_NAME, "LEVEL variable set to  : " + LEVEL);
		}

		// Equal levels pass. With LEVEL 2, a recorded level of 2 gives SUCCESS and a recorded
		// level of 1 gives FAILURE.
		if (prevAuthlevel >= LEVEL) {

			status = ExecutionStatus.SUCCESS;

			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.log(Level.FINER, CLASS_NAME, "Authn plugin status success for :" + stepName);
			}
		} else {

			status = ExecutionStatus.FAILURE;

			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.log(Level.FINER, CLASS_NAME, "Authn plugin status failure for :" + stepName);
			}

		}

		return status;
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
	public void setMonitoringStatus(boolean status) {}

	@Override
	public String getPluginName() {
		return CLASS_NAME;
	}

	@Override
	public String getDescription() {
		return "This plugin verifies the authentication level.";
	}

	/**
	 * This method is used to get previous authentication level set in subject principal.
	 * 
	 * @return the level, or 0 if none is set or it is not a number.
	 */

	public int getPreviousAuthLevel(AuthenticationContext authenticationContext) {

		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.log(Level.FINE, CLASS_NAME, "Inside getPreviousAuthLevel ");

		// Returned as is when there is no subject, no level principal, a principal with a null or
		// empty name, or a name that is not a number.
		int prevAuthLevel = 0;
		OAMAuthLevelPrincipal authLevelPrincipal = null;

		if (authenticationContext.getSubject() != null
				&& authenticationContext.getSubject().getPrincipals(OAMAuthLevelPrincipal.class) != null) {

			Set<OAMAuthLevelPrincipal> principals = authenticationContext.getSubject().getPrincipals(OAMAuthLevelPrincipal.class);
			Iterator itr = principals.iterator();

			Principal temp = null;
			String strLevel = null;

			// Stops at the first OAMAuthLevelPrincipal the set's iterator yields. If the subject
			// holds several such principals, which one is read depends on the set's iteration
			// order.
			while (itr.hasNext()) {

				temp = (Principal) itr.next();

				if (temp instanceof OAMAuthLevelPrincipal) {
					authLevelPrincipal = (OAMAuthLevelPrincipal) temp;
					break;
				}
			}

			if (authLevelPrincipal != null) {
				strLevel = authLevelPrincipal.getName();
			}

			if (LOGGER.isLoggable(Level.FINE))
				LOGGER.log(Level.FINE, CLASS_NAME, "Log level picked up from subject -> OAMAuthLevelPrincipal > :" + strLevel);

			if (strLevel != null && !strLevel.isEmpty()) {

				try {

					prevAuthLevel = Integer.parseInt(strLevel);

				} catch (NumberFormatException e) {

					// A malformed level is logged at SEVERE and treated as 0, so this method never
					// throws on bad data and the caller simply compares against the threshold.
					LOGGER.log(Level.SEVERE, "Defaulting prevAuthLevel to 0 :   " + e.getMessage(), e);
					prevAuthLevel = 0;

				}
			}
		}

		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.log(Level.FINE, CLASS_NAME, "getPreviousAuthLevel returns : " + prevAuthLevel);

		return prevAuthLevel;
	}

	@Override
	public int getRevision() {
		return 0;
	}

}
