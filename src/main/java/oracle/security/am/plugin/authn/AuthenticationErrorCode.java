/*
 * Lists the authentication outcomes a plugin can report, each constant bound to a fixed message id
 * that both getValue and getSecondaryErrorMessage return.
 */
package oracle.security.am.plugin.authn;

import oracle.security.am.common.utilities.constant.ErrorCode;

public enum AuthenticationErrorCode implements ErrorCode
{

  INVALID_USER("OAM-1001"), 
  AUTHENTICATION_FAILED("OAM-1002"), 
  INVALID_PASSWORD("OAM-1003"), 
  INTERNAL_ERROR("OAM-1004"), 
  UNSPECIFIED_ERROR("OAM-1005"), 
  USER_LOCKED_ERROR("OAM-1006"),
  USER_PASSWORD_EXPIRED("OAM-1007"),
  DISABLED_USER("OAM-1008"),
  IDSTORE_UNREACHABLE_ERROR("OAM-1009"),
  INVALID_TENANT_NAME("OAM-1015"),
  INVALID_OPERATION("OAM-1016"),
  INVALID_REMEMBER_ME_TOKEN("OAM-1017"),
  CHALLENGES_NOT_DEFINED("OAM-1017"),
  USER_PWD_CANNOT_CHANGE("OAM-1018"),
  INVALID_CHALLENGE_RESPONSE("OAM-1019"),
  CHALLENGES_DISABLED("OAM-1020"),
  PASSWORD_MUST_CHANGE_WARNING("OAM-1021"),
  PASSWORD_EXPIRE_WARNING("OAM-1022"),;
  
  /**
   * Set once per constant by the constructor; no code here changes it afterwards.
   */
  private String m_messageid;
  /**
   * Unlike the id, this field can be changed. Each enum constant is one shared instance, so
   * calling setPrimaryMessage on a constant changes what getPrimaryMessage returns for every
   * holder of that constant. It stays null until it is set.
   */
  @Deprecated
  private String m_primaryMessage;

  AuthenticationErrorCode(String messageid)
  {
    m_messageid = messageid;
  }

  public String getValue()
  {
    return m_messageid;
  }

  /* (non-Javadoc)
   * @see oracle.security.am.common.utilities.constant.ErrorCode#getPrimaryMessage()
   */
  @Override
  @Deprecated
  public String getPrimaryMessage()
  {
      return m_primaryMessage;
  }

  /* (non-Javadoc)
   * @see oracle.security.am.common.utilities.constant.ErrorCode#setPrimaryMessage(java.lang.String)
   */
  @Override
  @Deprecated
  public void setPrimaryMessage(String primaryMsg)
  {
      m_primaryMessage = primaryMsg;      
  }

  /* (non-Javadoc)
   * @see oracle.security.am.common.utilities.constant.ErrorCode#getSecondaryErrorMessage()
   */
  @Override
  public String getSecondaryErrorMessage()
  {
      return m_messageid;
  }
}
