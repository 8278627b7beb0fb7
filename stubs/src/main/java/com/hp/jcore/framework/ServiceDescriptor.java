// Stand-in for the framework's service descriptor: the settings that name a service and its host.
package com.hp.jcore.framework;

import com.hp.jcore.util.ProfileDictionary;

public class ServiceDescriptor extends ProfileDictionary {

    public String getServerHost() {
        return getStringValue("SERVER_HOST");
    }
}
