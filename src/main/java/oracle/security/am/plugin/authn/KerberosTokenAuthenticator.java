/*
 * Authenticates a user from a SPNEGO token and passes the Kerberos user name, realm and a
 * directory domain DN on as credential parameters. initialize stores plugin-level keytab, service
 * principal, Kerberos config file and realm-to-DN mapping. process lets non-empty step parameters
 * override these for one call, hands the token from the KEY_SPNEGO_TOKEN credential to
 * SpnegoAuthenticator, and reads the Kerberos principals of the resulting subject. Each realm's DN
 * comes from the parsed mapping or, failing that, from defaultDomain2DNMapping. Only initialize
 * changes the instance fields.
 */
package oracle.security.am.plugin.authn;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.security.auth.Subject;

import oracle.security.am.common.policy.runtime.AccessConstants;
import oracle.security.am.plugin.ExecutionStatus;
import oracle.security.am.plugin.MonitoringData;
import oracle.security.am.plugin.PluginConfig;

public class KerberosTokenAuthenticator extends AbstractAuthenticationPlugIn {
	private static final String AUTHORIZATION = "Authorization";

	private static final String NEGOTIATE = "Negotiate";

	private static final String KERBEROS_PRINCIPAL = "javax.security.auth.kerberos.KerberosPrincipal";

	private static final String INVALIDUSERNAMEEX = "invalid username/password";

	private String keytabfile = null;
	private String principal = null;
	private String krbconfigfile = null;
	private String domainDNS2DNMap = null;

	/**
	 * Keys are lowercased domain names; the map starts empty so lookups still work when no mapping
	 * is configured.
	 */
	private Map<String, String> domain2DNMap = new HashMap<String, String>();

	/**
	 * Plugin-level defaults. Non-empty step parameters read in process replace them for that call
	 * only.
	 */
	@Override
	public ExecutionStatus initialize(PluginConfig config)
			throws AuthenticationException {


		super.initialize(config);
		// A missing config parameter leaves the field at its previous value.
		Object temp = config.getParameter("KEY_KEYTAB_FILE");
		if (temp != null) {
			this.keytabfile = (String) temp;
		}

		temp = config.getParameter("KEY_PRINCIPAL");
		if (temp != null) {
			this.principal = (String) temp;
		}

		temp = config.getParameter("KEY_KRB_CONFIG_FILE");
		if (temp != null) {
			this.krbconfigfile = (String) temp;
		}

		temp = config.getParameter("KEY_DOMAIN_DNS2DN_MAP");
		if (temp != null) {
			this.domainDNS2DNMap = (String) temp;
			this.domain2DNMap = parseDomain2DNMapping(this.domainDNS2DNMap);
		}

		return ExecutionStatus.SUCCESS;
	}

	@Override
	public ExecutionStatus shutdown(Map<String, Serializable> AMEnvironmentContext) throws AuthenticationException {
		return null;
	}

	@Override
	public int getRevision() {
		return 1;
	}

	@Override
	public String getPluginName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getDescription() {
		return "KerberosTokenAuthenticator Plugin";
	}

	@Override
	public ExecutionStatus process(AuthenticationContext context)
			throws AuthenticationException {
		ExecutionStatus status = ExecutionStatus.SUCCESS;

		String stepName = context.getStringAttribute("StepName");
		// These locals shadow the fields, so step-level overrides never change the plugin-wide
		// settings used by other calls.
		String principal = this.principal, krbconfigfile = this.krbconfigfile, keytabfile = this.keytabfile;
		String spnegotoken = null;
		Map<String, String> domain2DNMap = this.domain2DNMap;

		String tmp = PlugInUtil.getFlowParam(stepName, "KEY_PRINCIPAL", context);
		if (tmp != null && !tmp.isEmpty()) {
			principal = tmp;
		}

		tmp = PlugInUtil.getFlowParam(stepName, "KEY_KRB_CONFIG_FILE", context);
		if (tmp != null && !tmp.isEmpty()) {
			krbconfigfile = tmp;
		}

		tmp = PlugInUtil.getFlowParam(stepName, "KEY_KEYTAB_FILE", context);
		if (tmp != null && !tmp.isEmpty()) {
			keytabfile = tmp;
		}

		tmp = PlugInUtil.getFlowParam(stepName, "KEY_DOMAIN_DNS2DN_MAP", context);
		if (tmp != null && !tmp.isEmpty()) {
			domain2DNMap = parseDomain2DNMapping(tmp);
		}
		// A missing token parameter leaves spnegotoken null, and it is still passed to
		// authenticate.
		CredentialParam temp = context.getCredential().getParam("KEY_SPNEGO_TOKEN");
		if (temp != null) {
			spnegotoken = (String) temp.getValue();
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, "SP Nego Toknen present:" + (spnegotoken != null));
		}
		Subject usersubject = null;
		// Any exception from authentication or principal handling turns into ABORT. A null subject
		// (a token that does not validate) gives FAILURE with no user parameters added.
		try {

			usersubject = SpnegoAuthenticator.authenticate(spnegotoken,
					keytabfile, principal, krbconfigfile);
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "User Authenticated. " + usersubject);
			}
			if (usersubject != null) {
				context.setAuthenticationClass(AccessConstants.AUTH_CLASS.KERBEROS);
				// Only principals whose class is KerberosPrincipal are used; when several match,
				// each overwrites the parameters added by the one before.
				Iterator itr = usersubject.getPrincipals().iterator();
				while (itr.hasNext()) {
					Principal princi = (Principal) itr.next();
					if ((princi == null)
							|| (!princi.getClass().getName()
									.equals(KERBEROS_PRINCIPAL))) {
						continue;
					}

					String userPrincipal = princi.getName();
					String tmpUser = userPrincipal.substring(0,
							userPrincipal.indexOf("@"));
					String kerbRealm = userPrincipal.substring(userPrincipal
							.indexOf("@") + 1);

					// The realm is lowercased to match the parsed keys; an unmapped realm such as
					// "CORP.EXAMPLE.COM" gets "dc=CORP,dc=EXAMPLE,dc=COM".
					String userDomain = domain2DNMap
							.containsKey(kerbRealm.toLowerCase()) ? domain2DNMap
							.get(kerbRealm.toLowerCase()) : defaultDomain2DNMapping(kerbRealm);
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.log(Level.FINE, "Kerb User Name  = " + tmpUser);
						LOGGER.log(Level.FINE, "Kerb Realm Name = " + kerbRealm);
						LOGGER.log(Level.FINE, "User Domain = " + userDomain);
					}

					CredentialParam tmpParam = new CredentialParam();
					tmpParam.setName("KEY_USERREALM");
					tmpParam.setType("string");
					tmpParam.setValue(kerbRealm);
					context.getCredential().addCredentialParam("KEY_USERREALM",
							tmpParam);

					tmpParam = new CredentialParam();
					tmpParam.setName("KEY_USERDOMAIN");
					tmpParam.setType("string");
					tmpParam.setValue(userDomain);
					context.getCredential().addCredentialParam("KEY_USERDOMAIN",
							tmpParam);

					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.log(Level.FINE, "User Name passed to subsequent module is = " + tmpUser);
					}

					// A blank user part, as in "@CORP.EXAMPLE.COM", still adds realm and domain
					// but no KEY_USERNAME.
					if ((tmpUser != null) && (tmpUser.trim().length() > 0)) {
						CredentialParam param = new CredentialParam();
						param.setName("KEY_USERNAME");
						param.setType("string");
						param.setValue(tmpUser);
						context.getCredential().addCredentialParam("KEY_USERNAME",
								param);
					}

				}

			} else {
				status = ExecutionStatus.FAILURE;
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			status = ExecutionStatus.ABORT;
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
	public void setMonitoringStatus(boolean status) {
	}

	public String toString() {
		return "Plugin Instantiated =" + this.keytabfile + ", "
				+ "=" + this.krbconfigfile + ", " + "=" + this.principal;
	}

	/**
	 * Builds a new map. Expects "domain:DN;domain:DN", with names lowercased and DNs kept as
	 * given. Each entry splits at its first ':', so a DN may contain colons. An entry without ':'
	 * throws StringIndexOutOfBoundsException, and a repeated domain keeps the last DN.
	 */
	public Map<String, String> parseDomain2DNMapping(String mapping) {
		Map<String, String> domain2DNMap = new HashMap<String, String>();

		if (mapping != null && !mapping.isEmpty()) {
			StringTokenizer domains = new StringTokenizer(mapping, ";");
			String domain = null;
			String domainName = null;
			String domainDN = null;
			while (domains.hasMoreTokens()) {
				domain = domains.nextToken();
				domainName = domain.substring(0, domain.indexOf(":"));
				domainDN = domain.substring(domain.indexOf(":") + 1);
				
				domain2DNMap.put(domainName.toLowerCase(), domainDN);
			}

		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, "Domain -> DN Map : " + domain2DNMap);
		}

		return domain2DNMap;
	}
	
	/**
	 * Builds a DN from dot-separated labels and keeps their case: "corp.example.com" becomes
	 * "dc=corp,dc=example,dc=com". StringTokenizer skips empty labels, so "corp..com" gives
	 * "dc=corp,dc=com".
	 */
	public String defaultDomain2DNMapping(String domain) {
		StringBuilder domainDN = new StringBuilder();		
		if (domain != null && !domain.isEmpty()) {
			StringTokenizer domains = new StringTokenizer(domain, ".");
			String entry = null;			
			while (domains.hasMoreTokens()) {
				entry = domains.nextToken();
				domainDN.append("dc=");
				domainDN.append(entry);
				domainDN.append(",");				
			}
		}
		
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, "DomainDN : " + domainDN);
		}
		// Removes the comma left after the last label.
		domainDN.setLength(domainDN.length() - 1);
		return domainDN.toString();
	}
}
