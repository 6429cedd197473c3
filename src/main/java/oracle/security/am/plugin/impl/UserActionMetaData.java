package oracle.security.am.plugin.impl;

/**
 * How the host shows a user action.
 */
public enum UserActionMetaData
{
  FORWARD, REDIRECT_GET, REDIRECT_POST;
}
