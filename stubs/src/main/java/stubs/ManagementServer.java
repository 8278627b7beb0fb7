// Stand-in for the management server, not a rebuild of it: it answers lookups for its service,
// accepts logons, hands each agent its components and accepts or refuses their starts.
package stubs;

import com.hp.jcore.framework.ComponentInfo;
import com.hp.jcore.framework.Connection;
import com.hp.jcore.util.ProfileDictionary;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Usage: ManagementServer settings-file [bind-address]. The settings give SERVICE_NAME, PORT,
 * COMPONENTS (names) with name.VERSION and name.STATIC_LOAD, and USERS (user:password pairs).
 */
public class ManagementServer {

    private final ProfileDictionary settings;

    private ManagementServer(ProfileDictionary settings) {
        this.settings = settings;
    }

    public static void main(String[] args) throws IOException {
        ManagementServer server = new ManagementServer(new ProfileDictionary(args[0]));
        String bind = args.length > 1 ? args[1] : "localhost";
        int port = Integer.parseInt(server.settings.getStringValue("PORT").trim());
        try (ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName(bind))) {
            System.out.println("Management server " + server.settings.getStringValue("SERVICE_NAME")
                    + " listening on " + bind + ":" + port);
            while (true) {
                Socket socket = listener.accept();
                new Thread(() -> server.serve(socket)).start();
            }
        }
    }

    private void serve(Socket socket) {
        String service = settings.getStringValue("SERVICE_NAME");
        String agent = null;
        try (Connection connection = new Connection(socket)) {
            while (true) {
                String[] request = connection.receive().split(" ", 2);
                String argument = request.length > 1 ? request[1] : "";
                if (request[0].equals("LOOKUP")) {
                    connection.send(argument.equals(service) ? "YES" : "NO");
                } else if (request[0].equals("LOGON") && argument.startsWith(service + " ")) {
                    agent = argument.substring(service.length() + 1);
                    System.out.println("Logon from " + agent);
                    for (String name : settings.getStringValue("COMPONENTS").trim().split("\\s+")) {
                        ComponentInfo info = new ComponentInfo(name);
                        info.setStringValue("VERSION", settings.getStringValue(name + ".VERSION"));
                        info.setStringValue("STATIC_LOAD", settings.getStringValue(name + ".STATIC_LOAD"));
                        connection.send(info.toLine());
                    }
                    connection.send("END");
                } else if (request[0].equals("START") && agent != null) {
                    ComponentInfo info = ComponentInfo.fromLine(argument);
                    String user = info.getStringValue("USERNAME");
                    boolean accepted = user == null || hasUser(user, info.getStringValue("PASSWORD"));
                    System.out.println((accepted ? "Started " : "Refused ") + info.getComponentName()
                            + " for " + agent + (user == null ? "" : " user " + user));
                    connection.send(accepted ? "OK" : "NO");
                } else if (request[0].equals("LOGOFF") && agent != null) {
                    System.out.println("Logoff from " + agent);
                    connection.send("BYE");
                    return;
                } else {
                    return;
                }
            }
        } catch (IOException e) {
            // the agent closed the connection
        }
    }

    private boolean hasUser(String user, String password) {
        for (String pair : settings.getStringValue("USERS").trim().split("\\s+")) {
            if (pair.equals(user + ":" + password)) {
                return true;
            }
        }
        return false;
    }
}
