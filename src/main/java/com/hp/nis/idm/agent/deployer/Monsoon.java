/*
 * Command-line launcher for an agent that resolves a management server host, then runs one of four
 * modes: send a stop request, discover servers and save the chosen one, test a login, or start a
 * self-healing client framework and block until stopped. getHost, saveHost and doDiscovery all
 * read and rewrite one properties file under the data directory, keyed by MGMT_SERVER_IP, loading
 * it first so other keys survive. Static fields carry state between steps: credentials from
 * options or stdin are later pushed into the user component by FrameworkNotifier, and s_cf must be
 * set by sanMgrMain before waitForStop can shut it down. Stopping pairs shutdown, which connects
 * to localhost port 4446, with waitForStop, which listens there.
 */
package com.hp.nis.idm.agent.deployer;

import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.framework.ClientFrameworkMonitor;
import com.hp.jcore.framework.ComponentInfo;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.LoginIF;
import com.hp.jcore.framework.SelfHealingClientFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.framework.ServiceManager;
import com.hp.jcore.logger.LocalLoggerService;
import com.hp.jcore.logger.TraceStream;
import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.CLIOptionParser;
import com.hp.jcore.util.ObjectQueue;
import com.hp.jcore.util.ProfileDictionary;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

public class Monsoon {
	
	private ClientFramework fw;
	/**
	 * Holds the -show option value; main sets it only when that option is present, otherwise it
	 * stays empty.
	 */
	private static String showCmd = "";
	/**
	 * Loaded once during class initialization and handed to FrameworkNotifier; a missing bundle
	 * makes class initialization fail.
	 */
	private static ResourceBundle res = ResourceBundle.
	getBundle("com.hp.nis.idm.agent.deployer.resource.Monsoon");
	/**
	 * The one status that terminateWithMsg keeps unchanged instead of remapping.
	 */
	private static final int NO_EVENTSERVER = 8;
    public static final String STARTDEVIL_EVENT_CATEGORY = "StartDustDevil";
    /**
     * Filled either from -user/-password or, in -stdinLogin mode, from the binary header on stdin;
     * main skips the option values in that mode so piped values are not overwritten.
     */
    private static String username;
    private static String userpassword;
    /**
     * True only for a non-empty username; gates injecting credentials into the user component when
     * it loads.
     */
    private static boolean s_hasUser = false;
    /**
     * Created by main and filled with SERVICE_NAME and SERVER_HOST; doDiscovery requires it to be
     * non-null because it removes SERVER_HOST first.
     */
    public static ServiceDescriptor s_target = null;
    private static FrameworkNotifier frameworkNotifier;
    private static boolean stdout = false;
    private static boolean stderr = false;
    private ObjectQueue m_queue = new ObjectQueue();
    static JCoreEventProxy m_jcp = null;
    private static boolean stdinLogin = false;
    /**
     * Relative to the process working directory, so the data directory is created under wherever
     * the launcher is started.
     */
    private static String LOCAL_IDM_PATH = "idm";
    private static String LOCAL_IDM_DATA_PATH = LOCAL_IDM_PATH + "/data";
    public static String LOCAL_IDM_PROPS_FILE = "idm.agent.properties";
    private static String CURRENT_CONFIG = "CURRENT_CONFIG";
    public static String MGMT_SERVER_IP = "MGMT_SERVER_IP";
    public static String PROP_HEADER = "IDM Agent Properties";
    public static String LOGINTEST_COMPDB="LoginTest.prp";
    /**
     * Configuration used by -discover and -testlogin in place of the -config file.
     */
    public static String LOGINTEST_CFG = "config/MonsoonLoginTest.cfg";
    /**
     * Set only by sanMgrMain; waitForStop calls shutdown on it.
     */
    public static SelfHealingClientFramework s_cf = null;
    

    /**
     * Creates idm/data and its parents on first use without checking whether mkdirs succeeded, and
     * returns the absolute path; every access to the properties file builds its path from this.
     */
    public static String getDataDir() {
        File f =  new File(LOCAL_IDM_DATA_PATH);
        if (!f.exists()) { f.mkdirs(); }
        return f.getAbsolutePath();
    }
    /**
     * Builds a one-off framework, blocks until its logon attempt finishes and returns the raw
     * status, where 0 means success; main passes the status straight to System.exit.
     */
    public static int testLogin(ProfileDictionary profile, ServiceDescriptor target) {
    	
        ClientFramework tester = new ClientFramework( profile, target );
        int result = tester.waitForLogon();
        if( result != 0 ) {
            System.err.println();
            System.err.println( "Client failed to log in to server. "
                    + SelfHealingClientFramework.getLoginResultMsg( result ) );
        }
        return result;
      
    }
    
    /**
     * Interactive loop: lists discovered servers by index and reads a choice from stdin. A valid
     * number writes that host into the properties file and ends the loop, while non-numeric input
     * repeats the whole search. Returns the host list from the last pass.
     */
    private static ArrayList doDiscovery() {
        // main stored the resolved host here; removing it leaves only the other descriptor keys
        // for the lookup.
        s_target.removeKey("SERVER_HOST");
  		
        boolean done = false;
  		ArrayList al = new ArrayList();
  		while (!done) {
  			// Cleared on every pass so a repeated search does not append to the previous list.
  			al.clear();
  			System.out.println("Please wait... searching for IDM servers..." );
  			Map m = ServiceManager.getInstance().lookupServices( s_target, 100, 20000L );
      		// Only the server host of each returned descriptor key is kept.
      		Iterator it = m.keySet().iterator();
      		while (it.hasNext()) {
      			ServiceDescriptor sd = (ServiceDescriptor) it.next();
      			al.add(sd.getServerHost());
      			}
      		System.out.println("The following management servers were discovered: ");
      		// Indices start at 0, so with two servers the user enters 0 or 1.
      		for (int i=0;i< al.size();i++) {
      			System.out.println(Integer.toString(i) + ") " + al.get(i));
      		}
      		InputStreamReader inputStreamReader = new InputStreamReader(System.in);
      		BufferedReader stdin =  new BufferedReader(inputStreamReader);
      		System.out.print("Please select a management server to configure this agent for: ");
      		String line = null;
      		try {
      			line = stdin.readLine();
      		}
      		catch (IOException ex) { 
      			System.err.println(ex);
      		}
      		line = line.trim();
      		// Stays -1 when parsing fails, which skips the save and loops back to a fresh search;
      		// for example "abc" repeats the search, while "1" selects al.get(1).
      		int selection = -1;
      		try {
      			selection = Integer.parseInt(line);
      		} catch (NumberFormatException nfe) {
      			done = false;
      			System.out.println("Please enter a number (ex: 1,2,3) that corresponds with the management server you ");
      			System.out.println("wish to configure this agent for (" + line + ") is not a valid number");
      		}
      		if (selection > -1) {
      			String host = (String)al.get(selection);
      			try {
      				Properties p = new Properties();
      				File f = new File(getDataDir() + "/" + LOCAL_IDM_PROPS_FILE);
      				// Create an empty IDM prop file if it does not exist.
      				if (!f.exists()){
      					try{
      						f.createNewFile();
      					}
      					catch (Exception e) { e.printStackTrace(); }
  					}
      				// Existing properties are loaded before the rewrite so only MGMT_SERVER_IP is
      				// replaced and other keys are kept.
      				FileInputStream fis = new FileInputStream(f);
      				p.load(fis); 
      				fis.close();
  					p.put(MGMT_SERVER_IP, host);
  					FileOutputStream fos = new FileOutputStream(f);
  					p.store(fos,PROP_HEADER);
          			fos.close();
  					System.out.println("");
          			System.out.println("This agent has been configured to use: " + host + " as it's management server. ");
          			System.out.println("");
          			System.out.println("If the agent is running, please restart it for the changes to take effect.");
          			System.out.println("Note that you may also need to add the ip address of this agent to the access list on ");
          			System.out.println("management server at: " + host);
  				}
  				catch (Exception e) {
  					System.out.println(LOCAL_IDM_PROPS_FILE + "not found. Please rerun with the -host switch");
  					// A failed write also ends the loop, so a bad file does not cause another
  					// search.
  					done = true;
  				}
      			done = true;
      		}
  		}
		return al;
    }
    
    /**
     * Persists the host from -host, falling back to -savehost, into the properties file, keeping
     * other keys. Writes nothing when -discover or -testlogin is present, since those modes pick
     * or test a server without saving one. Called by getHost only when that host is non-empty.
     */
    private static void saveHost(CLIOptionParser parser) {
    	Properties p = new Properties();
    	String host = parser.getOptionValue("-host");
    	if (host == null || host.length() == 0 ) {
    		host = parser.getOptionValue("-savehost");
    	}
		if (parser.isOptionPresent("-discover") || parser.isOptionPresent("-testlogin")) {
			return;
		}
		File f = new File(getDataDir() + "/" + LOCAL_IDM_PROPS_FILE);
		if (!f.exists()){
			try{
				f.createNewFile();
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		try {
			FileInputStream fis = new FileInputStream(f);
			p.load(fis); 
			fis.close();
			p.put(MGMT_SERVER_IP, host);
			FileOutputStream fos = new FileOutputStream(f);
			p.store(fos,PROP_HEADER);
    		fos.close();
			System.out.println("This agent has been configured to use: " + host + " as it's management server");
		}
		catch (Exception e) {
			System.out.println(LOCAL_IDM_PROPS_FILE + "not found. Please rerun with the -host switch");
		}
		// Example: "-savehost srv1" alone saves and exits with status 4, making it a save-only
		// command; "-host srv1" saves and returns so main continues.
		if (parser.getOptionValue("-savehost") != null
				&& (parser.getOptionValue("-host") == null || parser.getOptionValue("-host").length() == 0)) { 
			terminateWithMsg(4);
			System.exit(4);
		}
		return;
    }
    
    /**
     * Resolves the host: -host first, then -savehost; when neither is non-empty it reads
     * MGMT_SERVER_IP from the properties file and exits with status 0 if that file is missing. A
     * host given on the command line is persisted through saveHost, which may itself exit. Returns
     * null when the file exists but lacks the key, which main treats as a reason to stop.
     */
    private static String getHost(CLIOptionParser parser) {
    	String host = parser.getOptionValue("-host");
    	if (host == null || host.length() == 0 ) {
    		host = parser.getOptionValue("-savehost");
    	}
    	
    	// Differing non-empty -host and -savehost values only print a warning; -host still wins.
    	if (parser.getOptionValue("-host") != null && parser.getOptionValue("-savehost") != null) {
    		if (parser.getOptionValue("-host").length() > 0 && parser.getOptionValue("-savehost").length() > 0) {
        		if (!parser.getOptionValue("-host").equals(parser.getOptionValue("-savehost"))) {
        			System.out.println("If the -host and -savehost paramters are both specified, they must be the same!");
        		}
    		}
    	}
    	
    	if (host == null || host.length() == 0 ) {
    		File f = new File(getDataDir() + "/" + LOCAL_IDM_PROPS_FILE);
    		if (f.exists()) {
    			Properties p = new Properties();
    			try {
    				FileInputStream fis = new FileInputStream(f);
    				p.load(fis); 
    				// Properties.get yields null when the key is absent, which reaches main as a
    				// null host.
    				host = (String)p.get(MGMT_SERVER_IP);
    			}
    			catch (Exception e) {
    				System.out.println(LOCAL_IDM_PROPS_FILE + "not found. Please rerun with the -host switch");
    			}
    		}
    		else {
    			System.out.println(LOCAL_IDM_PROPS_FILE + "not found. Please rerun with the -host switch");
    			terminateWithMsg(4);
    			System.exit(0);
    		}
    	}
    	else {
    		saveHost(parser);
    	}
    	return host;
    }
    /**
     * Order matters: -help exits first, stdin credentials are read before getHost since that may
     * exit, and the locale and RMI hostname properties are set before any framework object is
     * created. Inside the profile block exactly one mode runs: -stop, -discover, -testlogin, or
     * the long-running agent.
     */
    public static void main( String[] args )
    {
    	// Set first so the service manager configuration path is in place before any framework or
    	// ServiceManager code runs.
    	System.setProperty("com.hp.jcore.SMConfig", "config/ServiceManagerCfg.prp" );
    	String usage = "Monsoon [-host <host>] [-savehost <host>] " +
                "[-user <user>] [-password <password>] " +
                "[-stdinLogin] " +
                "[-show <context>] " +
                "[-stop] " +
                "[-config <file-name>] " +
                "[-locale <language>_<country>] " +
                "[-find] " +
                "[-verbose] " +
                "[-out]" +
                "[-err]" +
                "[-ipfile <file-name> ]" +
                "[-discover]" +
                "[-testlogin]" +
                "[-version]" +
                "[-help|-?] ";
            String[] optionSpecs =
            {
                    "-h*ost:",
                    "-save*host:",
                    "-u*ser:",
                    "-p*assword:",
                    "-stdin*Login",
                    "-show:",
                    "-stop",
                    "-config:config/Monsoon.cfg",
                    "-loc*ale:",
                    "-f*ind",
                    "-v*erbose",
                    "-out",
                    "-err",
                    "-i*pfile:config/commIpAddr.txt",
                    "-discover",
                    "-test*login",
                    "-version",
                    "-help",
                    "-?"
                                                                        };
            CLIOptionParser parser = new CLIOptionParser(args, optionSpecs, usage, false);

            if(parser.isOptionPresent("-help") || parser.isOptionPresent("-?") )
            {
                System.err.println(usage);
                System.exit(0);
            }

            // Reads the length-prefixed credentials before anything else touches stdin.
            if (parser.isOptionPresent("-stdinLogin")) {
                stdinLogin = true;
                readPipedUsernamePassword();
            }
            String host = getHost(parser);
            if (host == null) {
            	System.out.println("could not get host from idm.agent.properties. Please rerun with the -savehost option!");
    			return;
            }
            String config = parser.getOptionValue("-config");
            boolean verbose = parser.isOptionPresent("-verbose");
            boolean bShow = parser.isOptionPresent("-show");
            boolean bstop = parser.isOptionPresent("-stop");

            if(bShow) {
                showCmd = parser.getOptionValue("-show");
            }
            s_target = new ServiceDescriptor();
	    System.out.println("Current locale is <" + Locale.getDefault() + ">");
            // get desired locale
            if( parser.isOptionPresent( "-locale" ) ) {
                String localeName = parser.getOptionValue( "-locale" );
                if( localeName != null ) {
                    int sep = localeName.indexOf("_");
                    String language = sep > 0 ? localeName.substring( 0, sep ) : "en";
                    String country = sep > 0 ? localeName.substring( sep + 1) : "US";
                    Locale locale = new Locale( language, country );
                    Locale.setDefault( locale );
                }
		System.out.println("Overriden locale is <" + Locale.getDefault() + ">");
            }
	    System.out.println("Locale initialized...");

        // Uses the first non-blank line of the file, trimmed, as java.rmi.server.hostname and
        // stops reading; a missing file is skipped without a message.
        String ipFile = parser.getOptionValue("-ipfile");
        if( ipFile != null )
        {
          try
          {
            File myIP = new File(ipFile);
            if( myIP.exists() )
            {
              BufferedReader br = new BufferedReader(new FileReader(ipFile));
              String buf;
              boolean notDone = true;
              while( notDone == true )
              {
                buf = br.readLine();
                if( buf == null ) notDone = false;
                else if( buf.trim().length() > 0 )
                {
                  System.getProperties().put(
                      "java.rmi.server.hostname", buf.trim());
                  notDone = false;
                }
              } // end of reading the file.
              br.close();
              br = null;
              buf = null;
            }
            myIP = null; ipFile = null;
            System.gc();
          }
          catch(IOException ip){ip.printStackTrace();}
        }

        stdout = parser.isOptionPresent("-out");

        stderr = parser.isOptionPresent("-err");

        // In -stdinLogin mode the credentials were already read from stdin and must not be
        // replaced by option values.
        if (!stdinLogin) {
            username = parser.getOptionValue("-user");
            userpassword = parser.getOptionValue("-password");
        }

        s_hasUser = username != null && username.length() > 0;

            try {
                // A missing configuration file lands in the FileNotFoundException handler below
                // and exits with status 1.
                ProfileDictionary profile = new ProfileDictionary( config );

                // sets direct address of this host, if it has one
                String sLocalHost = profile.getStringValue( "LOCALHOST" );
                if( sLocalHost != null ) {
                    // Set after the -ipfile value, so a LOCALHOST entry in the profile overrides
                    // it.
                    System.getProperties().put( "java.rmi.server.hostname", sLocalHost );
                }

                profile.setBooleanValue( "VERBOSE", verbose );

                // set target server info
                s_target.setStringValue("SERVICE_NAME",
                                        profile.getStringValue( "SERVICE_NAME"));

                // The resolved host becomes the lookup target for every mode except -discover,
                // which removes it again.
                s_target.setStringValue("SERVER_HOST",
                                         host);

                if( bstop == true) {
                    System.out.println("Monsoon: Received shutdown request");
                    // Only sends STOP to an already running instance on this machine; this process
                    // then returns from main.
                    shutdown();
                }
                else {
                    LoginIF lif = null;

                    if( parser.isOptionPresent("-discover") == true) {
                        // Loads the login-test configuration; doDiscovery itself works only
                        // through s_target and exits 0 once a host is chosen.
                        config = Monsoon.LOGINTEST_CFG;
                        profile = new ProfileDictionary( config );
                        doDiscovery();
                        System.exit(0);
                    }
                    else if( parser.isOptionPresent("-testlogin") == true) {
                        config = Monsoon.LOGINTEST_CFG;
                        profile = new ProfileDictionary( config );
                        // The login status becomes the exit code, so 0 means the login succeeded.
                        System.exit(testLogin(profile, s_target));
                    }
                    else {
                        try {
                            // Blocks inside waitForStop until a stop request arrives; an exception
                            // here is printed and main returns.
                            sanMgrMain( profile, s_target );
                        }
                        catch (Exception e) {
                            System.out.println("Oops, couldn't connect.. but that's ok, we'll just spin and wait");
                            e.printStackTrace();
                        }
                    }
                }

            }
            catch( FileNotFoundException e )
            {
                System.err.println("Unable to find configuration file <" + config + ">");
                System.exit(1);
            }
        
    }
    
    /**
     * Client side of the stop exchange: connects to port 4446 on localhost, where waitForStop
     * listens, and writes STOP. Any I/O error, including no listener, is ignored, so stopping an
     * agent that is not running prints nothing further.
     */
    public static void shutdown() {
        Socket clisock = null;
        try {
            clisock = new Socket("localhost", 4446);
            PrintWriter out = new PrintWriter(
                    new BufferedWriter(new OutputStreamWriter(clisock.getOutputStream())), true);
            out.write("STOP");
            out.close();
            clisock.close();
        }
        catch(IOException ioe) { }
    }
    
    /**
     * Listening side of the stop exchange: binds port 4446 on the loopback address with a backlog
     * of 2, blocks for one connection, then shuts down s_cf and exits 0. Any accepted connection
     * triggers this; the bytes sent are not read. If the port cannot be bound, the error is
     * printed and the method returns.
     */
    public static void waitForStop() {
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName("localhost");
        }
        catch(UnknownHostException uhe) {
            uhe.printStackTrace();
            // Without a loopback address there is no stop port, so the process exits with status
            // 0.
            System.exit(0);
        }
        ServerSocket waitsocket = null;
        try {
            // blocks until a connection arrives on the local stop port
            waitsocket = new ServerSocket(4446, 2, addr);
            Socket sock = waitsocket.accept();
            sock.close();
            waitsocket.close();
            s_cf.shutdown();
            System.out.println("Monsoon: Shutting down");
            System.exit(0);
            
        }
        catch(IOException ioe) {
           ioe.printStackTrace();
        }
    }
    
    /**
     * Starts the long-lived framework: the notifier is registered before the logon wait, startup
     * continues even when login fails, stderr and stdout are optionally redirected into framework
     * tracers, and the method then blocks in waitForStop.
     */
    public static void sanMgrMain( ProfileDictionary profile, ServiceDescriptor target)
    {
        s_cf = new SelfHealingClientFramework(profile, target);
        frameworkNotifier = new FrameworkNotifier(res);
        s_cf.addMonitor(frameworkNotifier);

        int result = s_cf.waitForLogon();
        if( result != 0 ) {
            System.err.println();
            System.err.println( "Client failed to log in to server. "
                    + SelfHealingClientFramework.getLoginResultMsg( result ) );
        }
            ComponentMgr cMgr = s_cf.getComponentMgr();
        LocalLoggerService lls = null;
        // The logger service is fetched only when a redirect was requested, so lls is non-null in
        // both branches that use it.
        if (stderr || stdout) {
                lls = LocalLoggerService.getLocalLoggerService(cMgr);
            }

            // If stderr option is present, get tracer with source as "err" & redirect error output to it.
            if (stderr) {
                System.err.println("Redirecting err");
                Tracer tError = lls.getTracer("err", "CoreServices.err", "err");
            // Wraps the current System.err, so stderr output is sent to the tracer as well as to
            // the original stream.
            TraceStream tsError = new TraceStream( tError, 1, System.err);
            System.setErr(tsError);
        }

        // If stdout option is present, get tracer with source as "out" & redirect stdout to it.
        if (stdout) {
            // Printed before the swap, so this line goes to the original stdout only.
            System.out.println("Redirecting out");
            Tracer tOut = lls.getTracer("out", "CoreServices.out", "out");
            TraceStream tsOut = new TraceStream( tOut, 5, System.out);
            System.setOut( tsOut );
        }

        waitForStop();
    }



    /**
     * Maps a status to another code: 2 becomes 1, 3 becomes 2, 4 becomes 3, NO_EVENTSERVER (8)
     * stays 8, and any other value becomes 4.
     */
    public static void terminateWithMsg(int result) {
    switch (result) {
        case 2: result = 1; break;
        case 3: result = 2; break;
            case 4: result = 3; break;
            case NO_EVENTSERVER: result = NO_EVENTSERVER; break;
            default: result = 4; break;
        }
    }



    /**
     * Reads a binary stream containing username and password.
     *
     * 1. 2 bytes of username length, low byte first
     * 2. 2 bytes of password length, low byte first
     * 3. the username bytes
     * 4. the password bytes
     */
    private static void readPipedUsernamePassword() {
		byte[] headerBytes = { 0, 0, 0, 0 };
		int bytesRead = 0; //To keep track of actual number of bytes read
		short loginBytesLength = 0;
		short pwBytesLength = 0;

        // main sets stdinLogin just before calling, so this returns early only if the flag is off.
        if (!stdinLogin) {
            return;
        }
        try {
            // Read the length header
            while (bytesRead < 4) {
                // Each pass reads into the start of the buffer again, so the loop ends only when
                // one read call returns all four header bytes.
                bytesRead = System.in.read(headerBytes, 0, 4);
            }
            // Lengths are 16-bit, low byte first: header {5, 0, 8, 0} gives a 5-byte username and
            // an 8-byte password.
            loginBytesLength = (short) (((headerBytes[1] << 8) | headerBytes[0]));
            pwBytesLength = (short) (((headerBytes[3] << 8) | headerBytes[2]));
            // A zero or negative length leaves both credentials unset, and in this mode the -user
            // and -password options are not used either.
            if (loginBytesLength < 1 || pwBytesLength < 1) {
    			return;
            }
            // Read the Login bytes and Password bytes
            bytesRead = 0;
            // One buffer holds both values: the username from offset 0, the password right after
            // it at offset loginBytesLength.
            byte[] stdInput = new byte[loginBytesLength + pwBytesLength];
            while (bytesRead < 1) {
                // Repeats until a read returns at least one byte.
                bytesRead = System.in.read(stdInput, 0, loginBytesLength);
            }
            bytesRead = 0;
            while (bytesRead < 1) {
                bytesRead = System.in.read(stdInput, loginBytesLength, pwBytesLength);
            }
            // Decoded with the platform default charset.
            username = new String(stdInput, 0, loginBytesLength);
            userpassword = new String(stdInput, loginBytesLength, pwBytesLength);
        } catch (Exception e) {
            System.err.println(e);
        }
    }
	
    /**
     * Monitor registered by sanMgrMain: keeps progress counters across component download, load
     * and start, prints the names of downloaded and started components, and passes the saved
     * credentials to the user client component when it loads.
     */
    private static class FrameworkNotifier implements ClientFrameworkMonitor
        {
            private ResourceBundle res;
            /**
             * Number of component events expected in the current batch; 0 means no target, so
             * loads never reset the count.
             */
            private int progressMax;
            private int progressCount;
            

            FrameworkNotifier (ResourceBundle res)
            {
                this.res = res;
            }

            public void foundMatchingService()
            {
            }

            public void loginComplete(int logonStatus)
            {
            }

            public void outOfDateComponents(Vector vInfo)
            {
                // Every out-of-date component is expected to produce an event.
                progressMax = vInfo.size();
                progressCount = 0;
            }

            /**
             * When nothing needs updating, only components flagged STATIC_LOAD are counted; for
             * example, three components with one flagged give progressMax 1.
             */
            public void componentsUpToDate(Vector vInfo)
            {
                progressMax = 0;
                Iterator itr = vInfo.iterator();
                while (itr.hasNext())
                {
                    ComponentInfo ci = (ComponentInfo)itr.next();
                    if (ci.getBoolean(null, "STATIC_LOAD", false)) {
                        progressMax++;
                    }
                }
                progressCount = 0;
            }

            public void componentDownloaded(ComponentInfo info, boolean bSuccess)
            {
                if (bSuccess)
                {
                    System.out.println(info.getComponentName());
                }
                // Counted for failed downloads too, so the count tracks attempts, not successes.
                progressCount++;
            }

            /**
             * On a successful load of the component named UserClientComponent, sets its USERNAME
             * and PASSWORD, but only when a non-empty username was given. The count resets once it
             * reaches a non-zero progressMax: with 3 expected, the third event brings it to 3,
             * then back to 0.
             */
            public void componentLoaded(ComponentInfo info, boolean bSuccess)
            {
                if (bSuccess)
                {
                    if (s_hasUser && info.getComponentName().
                            equals("UserClientComponent")) {
                        info.setString(
                            null, "USERNAME", username);
                        info.setString(
                            null, "PASSWORD", userpassword);
                    }
                }
                progressCount++;
                if (progressMax != 0 &&
                    progressCount == progressMax) {
                    progressCount = 0;
                }
            }

            /**
             * Prints successful starts and, like the other callbacks, counts every start attempt.
             */
            public void componentStarted(ComponentInfo info, boolean bSuccess) {
                if (bSuccess) {
                    System.out.println("Started: " + info.getComponentName());
                }
                progressCount++;
            }
    }
}
