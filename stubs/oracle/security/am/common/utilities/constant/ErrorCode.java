package oracle.security.am.common.utilities.constant;

/**
 * Stand-in for the access server's error code type.
 */
public interface ErrorCode
{
  @Deprecated
  public String getPrimaryMessage();

  @Deprecated
  public void setPrimaryMessage(String primaryMsg);

  public String getSecondaryErrorMessage();
}
