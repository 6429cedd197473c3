package oracle.security.am.common.diagnostic;

/**
 * Stand-in for the access server's tracing field id (a type only).
 */
public interface TracingFieldID
{
}
