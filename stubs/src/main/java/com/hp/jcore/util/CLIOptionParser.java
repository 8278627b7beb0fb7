// Stand-in for the framework's command-line parser, written from Monsoon's calls.
package com.hp.jcore.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses arguments against specs such as "-h*ost:": the part before '*' is the shortest
 * abbreviation accepted (a spec without '*' must be typed whole), a trailing ':' takes the next
 * argument as value, and text after the ':' is the default value.
 */
public class CLIOptionParser {

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> typed = new HashMap<>();

    public CLIOptionParser(String[] args, String[] specs, String usage, boolean ignoreUnknown) {
        String[] names = new String[specs.length];
        String[] shortest = new String[specs.length];
        for (int s = 0; s < specs.length; s++) {
            int colon = specs[s].indexOf(':');
            String form = colon < 0 ? specs[s] : specs[s].substring(0, colon);
            int star = form.indexOf('*');
            names[s] = form.replace("*", "");
            shortest[s] = star < 0 ? names[s] : form.substring(0, star);
            if (colon >= 0 && colon + 1 < specs[s].length()) {
                defaults.put(names[s], specs[s].substring(colon + 1));
            }
        }
        for (int i = 0; i < args.length; i++) {
            int s = 0;
            while (s < specs.length && !(args[i].startsWith(shortest[s]) && names[s].startsWith(args[i]))) {
                s++;
            }
            if (s == specs.length) {
                if (!ignoreUnknown) {
                    fail("Unknown option " + args[i], usage);
                }
            } else if (!specs[s].contains(":")) {
                typed.put(names[s], null);
            } else if (i + 1 < args.length) {
                typed.put(names[s], args[++i]);
            } else {
                fail("Option " + names[s] + " needs a value", usage);
            }
        }
    }

    private static void fail(String problem, String usage) {
        System.err.println(problem);
        System.err.println(usage);
        System.exit(1);
    }

    public boolean isOptionPresent(String name) {
        return typed.containsKey(name);
    }

    /** The value typed, else the spec's default, else null. */
    public String getOptionValue(String name) {
        String value = typed.get(name);
        return value != null ? value : defaults.get(name);
    }
}
