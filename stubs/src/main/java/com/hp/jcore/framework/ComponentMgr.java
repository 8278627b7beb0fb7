// Stand-in for the framework's component manager: the components loaded after logon.
package com.hp.jcore.framework;

import com.hp.jcore.logger.LocalLoggerService;

import java.util.Vector;

public class ComponentMgr {

    private final Vector<ComponentInfo> loaded = new Vector<>();
    private LocalLoggerService loggerService;

    public void addComponent(ComponentInfo info) {
        loaded.add(info);
    }

    /** The logger service of these components, created on first use. */
    public synchronized LocalLoggerService getLoggerService() {
        if (loggerService == null) {
            loggerService = new LocalLoggerService();
        }
        return loggerService;
    }
}
