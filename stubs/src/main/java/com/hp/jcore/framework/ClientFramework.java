// Stand-in for the framework's client: looks up a management server, logs on to it, and installs,
// loads and starts the components the server hands over.
package com.hp.jcore.framework;

import com.hp.jcore.util.ProfileDictionary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.function.Consumer;

public class ClientFramework {

    public static final int LOGON_OK = 0;
    public static final int NO_SERVER = 1;
    public static final int CONNECTION_LOST = 2;
    private static final long LOOKUP_TIMEOUT_MILLIS = 10000L;

    protected final ComponentMgr componentMgr = new ComponentMgr();
    protected Connection connection;
    private final ProfileDictionary profile;
    private final ServiceDescriptor target;
    private final List<ClientFrameworkMonitor> monitors = new ArrayList<>();
    private final Vector<ComponentInfo> components = new Vector<>();

    public ClientFramework(ProfileDictionary profile, ServiceDescriptor target) {
        this.profile = profile;
        this.target = target;
    }

    public void addMonitor(ClientFrameworkMonitor monitor) {
        monitors.add(monitor);
    }

    public static String getLoginResultMsg(int result) {
        switch (result) {
            case LOGON_OK: return "Logged on.";
            case NO_SERVER: return "No management server answered.";
            case CONNECTION_LOST: return "The connection to the management server was lost during logon.";
            default: return "Unknown logon result " + result + ".";
        }
    }

    /** Logs on, then installs, loads and starts the components: 0, or the code of the failure. */
    public int waitForLogon() {
        int result = logon();
        tell(monitor -> monitor.loginComplete(result));
        if (result != LOGON_OK) {
            return result;
        }
        try {
            installComponents();
            startComponents();
            return LOGON_OK;
        } catch (IOException e) {
            trace("Connection lost: " + e.getMessage());
            return CONNECTION_LOST;
        }
    }

    private int logon() {
        String service = target.getStringValue("SERVICE_NAME");
        trace("Looking up service " + service);
        Map<ServiceDescriptor, InetSocketAddress> found =
                ServiceManager.getInstance().lookupServices(target, 1, LOOKUP_TIMEOUT_MILLIS);
        if (found.isEmpty()) {
            return NO_SERVER;
        }
        tell(ClientFrameworkMonitor::foundMatchingService);
        InetSocketAddress server = found.values().iterator().next();
        try {
            connection = new Connection(new Socket(server.getHostString(), server.getPort()));
            String address = System.getProperty("java.rmi.server.hostname",
                    connection.getSocket().getLocalAddress().getHostAddress());
            trace("Logging on to " + server.getHostString() + " as " + address);
            connection.send("LOGON " + service + " " + address);
            for (String line = connection.receive(); !line.equals("END"); line = connection.receive()) {
                components.add(ComponentInfo.fromLine(line));
            }
            return LOGON_OK;
        } catch (IOException e) {
            trace("Connection lost: " + e.getMessage());
            return CONNECTION_LOST;
        }
    }

    /** Writes each component whose VERSION differs from the COMPONENT_DB file into that file. */
    private void installComponents() throws FileNotFoundException {
        String dbFile = profile.getStringValue("COMPONENT_DB");
        ProfileDictionary db = new File(dbFile).exists() ? new ProfileDictionary(dbFile) : new ProfileDictionary();
        Vector<ComponentInfo> outOfDate = new Vector<>();
        for (ComponentInfo info : components) {
            String installed = db.getStringValue(info.getComponentName() + ".VERSION");
            if (!Objects.equals(installed, info.getStringValue("VERSION"))) {
                outOfDate.add(info);
            }
        }
        if (outOfDate.isEmpty()) {
            trace("Components are up to date");
            tell(monitor -> monitor.componentsUpToDate(components));
            return;
        }
        tell(monitor -> monitor.outOfDateComponents(outOfDate));
        new File(dbFile).getAbsoluteFile().getParentFile().mkdirs();
        for (ComponentInfo info : outOfDate) {
            for (String key : info.stringPropertyNames()) {
                db.setStringValue(info.getComponentName() + "." + key, info.getStringValue(key));
            }
            boolean written = write(db, dbFile);
            trace("Downloaded " + info.getComponentName() + (written ? "" : " but could not write " + dbFile));
            tell(monitor -> monitor.componentDownloaded(info, written));
        }
    }

    private static boolean write(ProfileDictionary db, String dbFile) {
        try (OutputStream out = new FileOutputStream(dbFile)) {
            db.store(out, "Installed components");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Loads each STATIC_LOAD component and starts it by sending its name and settings to the server. */
    private void startComponents() throws IOException {
        for (ComponentInfo info : components) {
            if (info.getBoolean(null, "STATIC_LOAD", false)) {
                componentMgr.addComponent(info);
                trace("Loaded " + info.getComponentName());
                tell(monitor -> monitor.componentLoaded(info, true));
                boolean accepted = "OK".equals(connection.request("START " + info.toLine()));
                trace((accepted ? "Started " : "Server refused to start ") + info.getComponentName());
                tell(monitor -> monitor.componentStarted(info, accepted));
            }
        }
    }

    private void tell(Consumer<ClientFrameworkMonitor> call) {
        monitors.forEach(call);
    }

    private void trace(String step) {
        if (profile.getBooleanValue("VERBOSE")) {
            System.out.println("ClientFramework: " + step);
        }
    }
}
