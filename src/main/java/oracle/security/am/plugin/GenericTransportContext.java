package oracle.security.am.plugin;

/**
 * Holds the transport request (an HttpServletRequest) of the current login.
 */
public class GenericTransportContext
{
  private Object transportRequest;

  public GenericTransportContext(Object transportRequest)
  {
    this.transportRequest = transportRequest;
  }

  public Object getTransportRequest()
  {
    return transportRequest;
  }
}
