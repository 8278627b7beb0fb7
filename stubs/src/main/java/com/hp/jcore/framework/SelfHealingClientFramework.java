// Stand-in for the framework's long-running client: a ClientFramework that can be shut down.
package com.hp.jcore.framework;

import com.hp.jcore.util.ProfileDictionary;

import java.io.IOException;

public class SelfHealingClientFramework extends ClientFramework {

    public SelfHealingClientFramework(ProfileDictionary profile, ServiceDescriptor target) {
        super(profile, target);
    }

    public ComponentMgr getComponentMgr() {
        return componentMgr;
    }

    /** Logs off from the server, when logged on, and closes the connection. */
    public void shutdown() {
        if (connection == null) {
            return;
        }
        try {
            connection.request("LOGOFF");
            connection.close();
        } catch (IOException e) {
            // the server is gone already
        }
    }
}
