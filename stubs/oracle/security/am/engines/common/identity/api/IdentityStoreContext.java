package oracle.security.am.engines.common.identity.api;

/**
 * Stand-in for the access server's identity store context (a type only).
 */
public interface IdentityStoreContext
{
}
