// Stand-in for the framework's service manager: finds management servers that serve a service.
package com.hp.jcore.framework;

import com.hp.jcore.util.ProfileDictionary;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads PORT and LOOKUP_HOSTS from the file named by the system property com.hp.jcore.SMConfig.
 */
public class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the target's SERVER_HOST, or every LOOKUP_HOSTS host when it has none, whether it serves
     * the target's SERVICE_NAME. Returns a descriptor of each server that said yes, in the order
     * asked, mapped to its address; hosts that do not answer are skipped.
     */
    public Map<ServiceDescriptor, InetSocketAddress> lookupServices(ServiceDescriptor target, int max,
                                                                   long timeoutMillis) {
        Map<ServiceDescriptor, InetSocketAddress> found = new LinkedHashMap<>();
        String configFile = System.getProperty("com.hp.jcore.SMConfig");
        ProfileDictionary config;
        try {
            config = new ProfileDictionary(configFile);
        } catch (FileNotFoundException e) {
            System.err.println("Unable to find service manager configuration <" + configFile + ">");
            return found;
        }
        int port = Integer.parseInt(config.getStringValue("PORT").trim());
        String service = target.getStringValue("SERVICE_NAME");
        String hosts = target.getServerHost() != null ? target.getServerHost()
                                                      : config.getStringValue("LOOKUP_HOSTS");
        long deadline = System.currentTimeMillis() + timeoutMillis;
        for (String host : hosts.trim().split("[,\\s]+")) {
            long left = deadline - System.currentTimeMillis();
            if (found.size() >= max || left <= 0) {
                break;
            }
            InetSocketAddress address = new InetSocketAddress(host, port);
            int wait = (int) Math.min(left, Integer.MAX_VALUE);
            try (Socket socket = new Socket()) {
                socket.connect(address, wait);
                socket.setSoTimeout(wait);
                if ("YES".equals(new Connection(socket).request("LOOKUP " + service))) {
                    ServiceDescriptor descriptor = new ServiceDescriptor();
                    descriptor.setStringValue("SERVICE_NAME", service);
                    descriptor.setStringValue("SERVER_HOST", host);
                    found.put(descriptor, address);
                }
            } catch (IOException e) {
                // this host did not answer: skipped
            }
        }
        return found;
    }
}
