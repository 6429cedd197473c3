package oracle.security.am.plugin.authn;

import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import oracle.security.am.common.utilities.constant.Component;
import oracle.security.am.common.utilities.log.OAMLogger;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

import java.util.Base64;

/**
 * JAAS login module that reads a base64 SPNEGO token through a TokenCallback. It validates the
 * token with GSS under the service subject passed in the options under serviceSubjectProperty.
 */
public class SPNEGOLoginModule implements LoginModule {
    /**
     * The name of the property used to pass the server "Subject" info in to the login module.
     */
    public static final String serviceSubjectProperty = "service.subject";
    /**
     * The SPNEGO mechanism OID. The acceptor credential in login is created for this mechanism
     * only.
     */
    public static final String SPNEGO_OID = "1.3.6.1.5.5.2";
    /** The Logger object */
    private final static Logger logger =OAMLogger.getLogger(Component.PLGN);
    /** The SPNEGO/NEGOTIATE token passed from the caller */
    private byte[] spnegoToken = null;

    private Subject subject = null;
    private String userName = null;

    private Map<String, Object> options = null;

    /**
     * The Constructor
     */
    public SPNEGOLoginModule()
    {
      options = new HashMap<String, Object>();
    }

    private byte[] toByteArray(String token) throws IOException {
        return Base64.getMimeDecoder().decode(token);
      }

    /**
     * Initialize state, constructs new Subject
     *
     * @param subject the subject to authenticate.
     * @param callbackHandler a CallbackHandler for communication with the end user (prompting for
     * user name and password, etc).
     * @param sharedState state shared with other configured LoginModules.
     * @param options options specified in the login Configuration for this particular LoginModule.
     */
    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler,
                           Map<String, ?> sharedState, Map<String, ?> options)
    {
      TokenCallback tokenCallback = null;

      // The token is fetched and decoded here rather than in login. initialize cannot throw
      // checked exceptions, so callback and decode failures are rethrown unchecked. Without a
      // handler, nothing is initialised and the call always throws.
      if (callbackHandler != null)
      {
        tokenCallback = new TokenCallback();
        try
        {
          callbackHandler.handle(new Callback[] { tokenCallback });
          spnegoToken = toByteArray(tokenCallback.getToken());
        }
        catch (IOException ioe)
        {
          throw new RuntimeException(ioe);
        }
        catch (UnsupportedCallbackException uscbe)
        {
          throw new RuntimeException(uscbe);
        }
        
        if (subject != null) 
        {
            // Initialize the properties
            this.subject = subject;
        }
        else
        {
            // Initialize the subject
            this.subject = new Subject();
        }
        
        this.options.putAll(options);
      }
      else
      {
        AuthenticationException ae  = new AuthenticationException("CALLBACK_HANDLER_NOT_INITIALIZED");
        throw new RuntimeException(ae);        
      }       
    }

    /**
     * Begin user authentication.
     *
     * @return true if/when authentication succeeds.
     * @exception LoginException if unable to initiate authentication.
     */
    @Override
    public boolean login() throws LoginException
    {
      // login needs the service subject option. Without it, login fails before any GSS work is
      // done.
      Subject serviceSubject = (Subject) options.get(SPNEGOLoginModule.serviceSubjectProperty);
      
      if(serviceSubject == null)
      {
        AuthenticationException ae = new AuthenticationException("SUBJECT_NOT_INITIALIZED");
        throw new LoginException(ae.getMessage());
      }
      
      try 
      {
            // This runs inside Subject.doAs with the service subject. That way createCredential
            // with a null name can find the service's Kerberos keys in that subject.
            PrivilegedExceptionAction pea = new PrivilegedExceptionAction() 
            {
                @Override
                public Object run() throws Exception {

                    GSSManager manager = GSSManager.getInstance();
                    Oid spnegoOid = new Oid(SPNEGO_OID);

                    GSSCredential serverCreds =
                        manager.createCredential(null, GSSCredential.DEFAULT_LIFETIME,
                                                 spnegoOid,
                                                 GSSCredential.ACCEPT_ONLY);

                    GSSContext context = manager.createContext(serverCreds);

                    // There is only one acceptSecContext call, and any output token it returns is
                    // discarded. A token that needs a further exchange leaves the context
                    // unestablished, and login fails.
                    context.acceptSecContext(spnegoToken, 0, spnegoToken.length);
                    if (!context.isEstablished()) 
                    {
                        AuthenticationException ae = new AuthenticationException("AUTHN_FAILED_GENERIC");
                        throw new LoginException(ae.getMessage());
                    }

                    // obtain the authenticated username
                    userName = context.getSrcName().toString();

                    // userName is set only once the context is established; commit depends on it
                    // being non-null.
                    context.dispose();

                    return null;
                }
            };

            Subject.doAs(serviceSubject, pea);

        } 
        catch (PrivilegedActionException pae) 
        {
            // Only GSS causes are logged with their stack trace. Every cause, including the
            // LoginException thrown inside run, is rethrown as a new LoginException.
            if (pae.getCause() instanceof GSSException)
            {
              GSSException ge = (GSSException) pae.getCause();
              logger.log(Level.SEVERE,ge.getMessage(),ge);
            }
           
            throw new LoginException(pae.getLocalizedMessage());
        }

        return true;
    }


    /**
     * Complete user authentication. This updates the subject with the Kerberos Principal.
     *
     * @return true if a principal was added to the subject, false otherwise.
     * @exception LoginException
     */
    @Override
    public boolean commit() throws LoginException {

        boolean retval = false;

        // A KerberosPrincipal is added only after a successful login. Otherwise the method returns
        // false and leaves the subject unchanged.
        if (subject != null && userName != null) 
        {
            Set pset = subject.getPrincipals();
            KerberosPrincipal kprinc = new KerberosPrincipal(userName);
            pset.add(kprinc);
            retval = true;    
        }

        return retval;
    }


    /**
     * The Subject does not currently have any principals upon failed authentication.
     *
     * @return always true
     */
    @Override
    public boolean abort()
    {
        return true;
    }


    /**
     * The Subject does not currently have any principals upon logout.
     *
     * @return always true
     */
    @Override
    public boolean logout()
    {
        return true;
    }
}
