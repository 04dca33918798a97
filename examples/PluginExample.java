import com.ibm.tivoli.itm.WASIH855.PluginUtil;

/**
 * Writes the web server and plug-in configuration of an installation home, as the installer does.
 * Run from the project root after the build:
 * java -cp target/classes examples/PluginExample.java /tmp/x localhost
 */
public class PluginExample {

  public static void main(String[] args) throws Exception {
    String itmHome = args[0];
    String host = args[1];
    String ewasDir = itmHome + "/li6263/iw";
    String ihsDir = itmHome + "/li6263/iu/ihs";
    String webPluginDir = ihsDir + "/Plugins";

    PluginUtil.copyPluginConfigFiles(host, webPluginDir, itmHome, ewasDir);
    PluginUtil.copyIhsConfigFile(host, ihsDir, webPluginDir, itmHome, "li6263");
    PluginUtil.copyIhsMimeFile(host, ihsDir);

    System.out.println("Wrote " + webPluginDir + "/config/ITMWebServer/plugin-cfg.xml");
    System.out.println("Wrote " + ihsDir + "/conf/httpd.conf");
    System.out.println("Wrote " + ihsDir + "/conf/mime.types");
  }
}
