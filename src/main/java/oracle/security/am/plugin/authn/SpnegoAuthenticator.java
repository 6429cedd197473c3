/*
 * Checks a base64 SPNEGO token against a service keytab through JAAS. It first logs the service in
 * with Krb5LoginModule via Utils.getServiceSubject, then runs a LoginContext. That LoginContext's
 * in-memory Configuration lists only SPNEGOLoginModule and passes it the service subject as an
 * option. The token reaches the module through a callback handler that answers TokenCallback. The
 * caller gets back the user Subject filled in by the login, or null on any exception.
 */
package oracle.security.am.plugin.authn;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import oracle.security.am.common.utilities.constant.Component;
import oracle.security.am.common.utilities.log.OAMLogger;

/**
 * The Class SpnegoAuthenticator.
 */
public class SpnegoAuthenticator {

    /** The Constant SPNEGO_LOGIN_MODULE. */
    private static final String SPNEGO_LOGIN_MODULE =
        "oracle.security.am.plugin.authn.SPNEGOLoginModule";
    /** The Constant KRB_LOGIN_MODULE. */
    private static final String KRB_LOGIN_MODULE =
        "com.sun.security.auth.module.Krb5LoginModule";
    /** The logger. */
    private static Logger logger = OAMLogger.getLogger(Component.PLGN);
    /**
     * The Class MyCallbackHandler.
     */
    private static class MyCallbackHandler implements CallbackHandler {
        
        /** The token. */
        String token;
        
        /**
         * Instantiates a new my callback handler.
         *
         * @param token the token
         */
        MyCallbackHandler(String token) {
            // Holds the token exactly as passed, still base64 encoded; SPNEGOLoginModule decodes
            // it.
            this.token = token;
        }
        
        /* (non-Javadoc)
         * @see javax.security.auth.callback.CallbackHandler#handle(javax.security.auth.callback.Callback[])
         */
        @Override
        public void handle(Callback[] cb) throws UnsupportedCallbackException {
            // Every callback must be a TokenCallback; any other type stops the handler with
            // UnsupportedCallbackException, which SPNEGOLoginModule.initialize wraps in a
            // RuntimeException.
            for (int i = 0; i < cb.length; i++) {
                if (cb[i] instanceof TokenCallback) {
                    TokenCallback tcb = (TokenCallback)cb[i];
                    tcb.setToken(token);
                } else {
                    throw new UnsupportedCallbackException
                        (cb[i], "Only supports TokenCallback");
                }
            }
        }
    }

    /**
     * The Class MyConfiguration.
     */
    private static class MyConfiguration extends Configuration {
        
        /** The service subject. */
        private Subject s = null;
        
        /**
         * Instantiates a new my configuration.
         *
         * @param s the service subject
         */
        MyConfiguration(Subject s) {
            // The service subject already logged in from the keytab; the login module runs the GSS
            // accept under it.
            this.s = s;            
        }
               
        /* (non-Javadoc)
         * @see javax.security.auth.login.Configuration#getAppConfigurationEntry(java.lang.String)
         */
        @Override
        public AppConfigurationEntry [] getAppConfigurationEntry(String name) {
            // The application name is ignored, so every name, including "spnego", gets this single
            // entry.
            Map<String, Object> options = new HashMap<String, Object>();
            options.put(SPNEGOLoginModule.serviceSubjectProperty, s);

            // REQUIRED makes the whole login fail if this module fails.
            AppConfigurationEntry c =
                new AppConfigurationEntry(SPNEGO_LOGIN_MODULE,
                                          AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                                          options); 
            return new AppConfigurationEntry [] { c }; 
        }
    }
    
    /**
     * Take SPNEGO token and keytab in order to authenticate
     * and return the user Subject.
     *
     * @param spnegotoken - SPNEGO token received
     * @param keytabfile - Service keytab file name
     * @param principal - Service principal
     * @param krbconfigfile - Kerberos configuration file
     * @return Subject - the authenticated user subject, or null if authentication failed
     */
    public static Subject authenticate(String spnegotoken, String keytabfile,String principal,String krbconfigfile) 
    {        
        try 
        {
          Map<String,String> m = new HashMap<String,String>();
          File f  = new File(keytabfile);
          // A keytab path that is unreadable as given is retried as an absolute path, e.g.
          // "etc/krb5.keytab" becomes "/etc/krb5.keytab"; the new path is not rechecked.
          if(!f.canRead())
          {
            keytabfile="/"+keytabfile;
          }
          if(logger.isLoggable(Level.FINE))
          {
            logger.fine("keytab file "+keytabfile);
          }
          m.put(Utils.KRB5_CONFIG[Utils.KEYTAB],keytabfile);
          m.put(Utils.KRB5_CONFIG[Utils.SPRINCIPAL],principal);
          m.put(Utils.KRB5_CONFIG[Utils.LOGINMODULE],KRB_LOGIN_MODULE);
          m.put(Utils.KRB5_CONFIG[Utils.CONF],krbconfigfile);
          // The service must be logged in before the user token can be accepted under its
          // credentials.
          Subject serviceSubject = Utils.getServiceSubject(m);

          if (logger.isLoggable(Level.FINER)) 
          {                
            logger.finer("*********Login User with spnego token****************************");
          }

          // Starts empty; a successful login adds a KerberosPrincipal for the token's source name
          // during commit.
          Subject userSubject = new Subject();
          LoginContext lc =
              new LoginContext("spnego", userSubject,
                               new MyCallbackHandler(spnegotoken),
                               new MyConfiguration(serviceSubject) );

          // Throws LoginException when the token cannot establish a GSS context, which lands in
          // the catch below.
          lc.login();
          if ( logger.isLoggable(Level.FINE) )
          {
              logger.log( Level.FINE,"Subbject after authetication: " + userSubject );
          }
        
          return userSubject;
            
        } 
        catch (Exception e) 
        {
            // All exceptions are caught here, including RuntimeExceptions from the module's
            // initialize. They are logged only at FINE, and the method returns null.
            logger.log(Level.FINE,"Authentication Failed.",e);
        }
        
        return null;
    }
}
