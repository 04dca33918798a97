#!/bin/sh
# Stand-in for the application server's plug-in generator (GenPluginCfg), part of the server that
# is not rebuilt here. The generated file it would write is already in place under
# profiles/ITMProfile/config/cells/plugin-cfg.xml, so it only reports success.
echo "Plug-in configuration file generation is complete for the Web server."
exit 0
