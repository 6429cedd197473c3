/*
 * Logs in to Kerberos through JAAS, using an in-memory Configuration and returning the populated
 * Subject. There are two paths: a service login that uses a keytab and service principal, and a
 * user login that uses the ticket cache. Both read a config map keyed by the KRB5_CONFIG names.
 * Each sets JVM-wide system properties, calls LoginContext.login, and clears those properties in a
 * finally block. Both methods are static synchronized, so they share the class monitor and two
 * logins never change these properties at the same time.
 */
package oracle.security.am.plugin.authn;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class Utils
{
	/**
	 * Keys of the caller's config map. The int constants below index this array, so
	 * KRB5_CONFIG[KEYTAB] is "keytab.location" and KRB5_CONFIG[CONF] is "krb5.conf".
	 */
	public static final String[] KRB5_CONFIG = new String[] { "kdc.server", "kdc.realm", "service.principal", "keytab.location", "krb5.loginmodule.class", "krb5.conf" };

	public static final int KDC = 0;
	public static final int REALM = 1;
	public static final int SPRINCIPAL = 2;
	public static final int KEYTAB = 3;
	public static final int LOGINMODULE = 4;
	public static final int CONF = 5;
	/**
	 * JAAS option names for the Kerberos login module; the configuration entries below pass the
	 * same strings as literals.
	 */
	public static final String KRB5_USEKEYTAB = "useKeyTab";
	public static final String KRB5_KEYTAB = "keyTab";
	public static final String KRB5_PRINCIPAL = "principal";
	public static final String KRB5_STOREKEY = "storeKey";
	public static final String KRB5_DONOTPROMPT = "doNotPrompt";
	public static final String KRB5_USECACHE = "useTicketCache";

	/**
	 * Answers every requested application name with one REQUIRED entry that logs in
	 * non-interactively from a keytab as the configured service principal.
	 */
	private static class MyServiceConfiguration extends Configuration
	{
		private Map<String, String> config = new HashMap<>();

		MyServiceConfiguration(Map<String, String> initial)
		{
			// putAll copies the mappings, so later changes to the caller's map do not alter the
			// entries built here.
			this.config.putAll(initial);
		}

		@Override
		public AppConfigurationEntry[] getAppConfigurationEntry(String name)
		{
			Map<String, String> options = new HashMap<>();

			options.put("useKeyTab", "true");
			// A key missing from the map gives a null option value, which the login module then
			// receives as is.
			options.put("keyTab", this.config.get(Utils.KRB5_CONFIG[KEYTAB]));
			options.put("storeKey", "true");
			options.put("principal", this.config.get(Utils.KRB5_CONFIG[SPRINCIPAL]));
			options.put("doNotPrompt", "true");

			AppConfigurationEntry c = new AppConfigurationEntry(this.config.get(Utils.KRB5_CONFIG[LOGINMODULE]),
					AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);

			return new AppConfigurationEntry[] { c };
		}
	}

	/**
	 * Gives the same single REQUIRED entry, but its only option is to use the ticket cache, so no
	 * keytab or principal is read.
	 */
	private static class MyClientConfiguration extends Configuration
	{
		private Map<String, String> config = new HashMap<>();

		MyClientConfiguration(Map<String, String> initial)
		{
			this.config.putAll(initial);
		}

		@Override
		public AppConfigurationEntry[] getAppConfigurationEntry(String name)
		{
			Map<String, String> options = new HashMap<>();

			options.put("useTicketCache", "true");

			AppConfigurationEntry c = new AppConfigurationEntry(this.config.get(Utils.KRB5_CONFIG[LOGINMODULE]),
					AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);

			return new AppConfigurationEntry[] { c };
		}
	}

	/**
	 * Supplies nothing for any callback, so a login can only succeed from the keytab or the ticket
	 * cache.
	 */
	private static class MyCallbackHandler implements CallbackHandler
	{
		@Override
		public void handle(Callback[] callbacks)
				throws UnsupportedCallbackException
		{
		}
	}

	/**
	 * Points the Kerberos runtime at the file named by "krb5.conf" and runs the keytab login; a
	 * failed login surfaces as the LoginException.
	 */
	public static synchronized Subject getServiceSubject(Map<String, String> config)
			throws LoginException
	{
		System.setProperty("java.security.krb5.conf", config.get(KRB5_CONFIG[CONF]));
		System.setProperty("java.security.auth.login.config", "/dev/null");

		Subject serviceSubject = new Subject();
		LoginContext loginContext = new LoginContext("krb5", serviceSubject, new MyCallbackHandler(), new MyServiceConfiguration(config));

		try
		{
			loginContext.login();
		}
		finally
		{
			// Runs even when login throws, so no Kerberos property outlives the call and affects
			// other code in the JVM.
			System.clearProperty("java.security.krb5.conf");
			System.clearProperty("java.security.auth.login.config");
		}

		return serviceSubject;
	}

	/**
	 * Takes realm and KDC from the map as system properties instead of a krb5.conf file, then logs
	 * in from the ticket cache.
	 */
	public static synchronized Subject getUserSubject(Map<String, String> config)
			throws LoginException
	{
		System.setProperty("java.security.krb5.realm", config.get(KRB5_CONFIG[REALM]));
		System.setProperty("java.security.krb5.kdc", config.get(KRB5_CONFIG[KDC]));
		System.setProperty("java.security.auth.login.config", "/dev/null");

		Subject userSubject = new Subject();
		LoginContext loginContext = new LoginContext("krb5", userSubject, new MyCallbackHandler(), new MyClientConfiguration(config));
		try
		{
			loginContext.login();
		}
		finally
		{
			System.clearProperty("java.security.krb5.realm");
			System.clearProperty("java.security.krb5.kdc");
			System.clearProperty("java.security.auth.login.config");
		}

		return userSubject;
	}
}
