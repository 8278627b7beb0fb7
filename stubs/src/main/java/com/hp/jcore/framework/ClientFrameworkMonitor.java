// Stand-in for the framework's monitor interface: the calls a framework makes while it logs on.
package com.hp.jcore.framework;

import java.util.Vector;

public interface ClientFrameworkMonitor {

    void foundMatchingService();

    void loginComplete(int logonStatus);

    void outOfDateComponents(Vector<ComponentInfo> vInfo);

    void componentsUpToDate(Vector<ComponentInfo> vInfo);

    void componentDownloaded(ComponentInfo info, boolean bSuccess);

    void componentLoaded(ComponentInfo info, boolean bSuccess);

    void componentStarted(ComponentInfo info, boolean bSuccess);
}
