/*
 * Carries an authentication failure as an unchecked exception. It holds an
 * AuthenticationErrorCode, an optional message key with format arguments, and an optional
 * secondary message. getMessage looks the key up in a resource bundle for a locale and fills in
 * the arguments with MessageFormat. toString uses that text whenever a key is set.
 */
package oracle.security.am.plugin.authn;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A class for all Authentication exceptions. Also supports building of a message sent to the user.
 */
public class AuthenticationException extends RuntimeException
{
  private static final long serialVersionUID = 1L;
  /**
   * Kept by every constructor that does not set a code, such as the two messageId-and-params
   * constructors.
   */
  private AuthenticationErrorCode m_errorCode = AuthenticationErrorCode.UNSPECIFIED_ERROR;

  private static final String BUNDLE_NAME = "oracle.security.am.engine.authn.resource.LoggingResourceBundle";
  
  private String messageId;

  private Object[] params;
  
  private String secondaryErrorMessage;

  public AuthenticationException()
  {
    this(AuthenticationErrorCode.UNSPECIFIED_ERROR);
  }

  public AuthenticationException(AuthenticationErrorCode errorCode)
  {
    m_errorCode = errorCode;
  }
  
  public AuthenticationException(AuthenticationErrorCode errorCode, String secondaryErrorMessage)
  {
    m_errorCode = errorCode;
    this.secondaryErrorMessage = secondaryErrorMessage;
  }

  public AuthenticationException(String key)
  {
    this(key, AuthenticationErrorCode.UNSPECIFIED_ERROR);
  }

  public AuthenticationException(String key, AuthenticationErrorCode errorCode)
  {
    messageId = key;
    m_errorCode = errorCode;
  }

  public AuthenticationException(String key, Throwable t)
  {
    this(key, AuthenticationErrorCode.UNSPECIFIED_ERROR, t);
  }

  public AuthenticationException(String key, AuthenticationErrorCode errorCode, Throwable t)
  {
    super(t);
    messageId = key;
    m_errorCode = errorCode;
  }

  public AuthenticationException(Throwable t)
  {
    this(AuthenticationErrorCode.UNSPECIFIED_ERROR, t);
  }

  public AuthenticationException(AuthenticationErrorCode errorCode, Throwable t)
  {
    super(t);
    m_errorCode = errorCode;
  }

  public AuthenticationException(AuthenticationErrorCode errorCode, Throwable t, String secondaryErrorMessage)
  {
    super(t);
    m_errorCode = errorCode;
    this.secondaryErrorMessage = secondaryErrorMessage;
  }

  public AuthenticationErrorCode getErrorCode()
  {
    return m_errorCode;
  }

  public AuthenticationException(String messageId, Object[] params)
  {
    this.messageId = messageId;
    this.params = params;
  }

  public AuthenticationException(String messageId, Throwable cause, Object[] params)
  {
    super(cause);
    this.messageId = messageId;
    this.params = params;
  }

  public String getMessageId()
  {
    return messageId;
  }

  @Override
  public String getMessage()
  {
    return getMessage(Locale.getDefault());
  }
  
  public String getSecondaryErrorMessage()
  {
      return this.secondaryErrorMessage;
  }

  /**
   * When the key is not in the bundle, the key itself is used as the pattern. So a key "Login
   * failed for {0}" with params {"u1"} yields "Login failed for u1", and with null params the
   * placeholder stays as {0}. Returns null only when no key was given.
   */
  public String getMessage(Locale locale)
  {
    String pattern = searchBundle(locale);

    if (pattern == null)
    {
      pattern = messageId;
    }

    if (pattern == null)
      return null;

    MessageFormat mf = new MessageFormat(pattern, locale);
    return mf.format(params, new StringBuffer(128), null).toString();
  }

  /**
   * Only a missing key falls back to the key, because getBundle sits outside the try. A bundle
   * that cannot be found throws MissingResourceException out of getMessage and toString. Returns
   * null exactly when messageId is null.
   */
  private String searchBundle(Locale locale)
  {
    String pattern = null;

    if (messageId != null)
    {
      ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
      try
      {
        pattern = bundle.getString(messageId);
      }
      catch (MissingResourceException mre)
      {
        pattern = messageId;
      }
    }

    return pattern;
  }

  public String toString()
  {
    boolean isBundleKey = false;
    // searchBundle falls back to the key, so this is non-null whenever a messageId is set, whether
    // or not the bundle has it, and the long form is then used.
    String pattern = searchBundle(Locale.getDefault());
    if (pattern != null)
    {
      isBundleKey = true;
    }
    String message = getMessage();

    if (isBundleKey)
    {
      StringBuilder sb = new StringBuilder(128);
      sb.append(this.getClass().getName());
      sb.append(": ");
      sb.append(getMessageId());
      sb.append(": ");
      sb.append(message);
      return sb.toString();
    }
    else
    {
      return super.toString();
    }
  }  
}
