package oracle.security.am.plugin;

/**
 * Type handed between the plugins and the host.
 */
public interface ClientProfile
{
}
