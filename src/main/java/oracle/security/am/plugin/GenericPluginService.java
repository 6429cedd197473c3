package oracle.security.am.plugin;

import java.io.Serializable;
import java.util.Map;

/**
 * The service that every plugin offers to the plugin framework.
 */
public interface GenericPluginService
{
  /**
   * Service properties under which a plugin is registered and looked up.
   */
  public static enum QueryKey
  {
    PLUGIN_CLASSNAME, PLUGIN_NAME, PLUGIN_VERSION;
  }

  public ExecutionStatus initialize(PluginConfig config);

  public ExecutionStatus shutdown(Map<String, Serializable> AMEnvironmentContext);

  public int getRevision();

  public String getPluginName();

  public String getDescription();

  public Map<String, MonitoringData> getMonitoringData();

  public boolean getMonitoringStatus();

  public void setMonitoringStatus(boolean status);
}
