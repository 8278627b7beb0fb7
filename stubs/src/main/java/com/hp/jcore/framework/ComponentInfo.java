// Stand-in for the framework's component description: a component's name and its settings.
package com.hp.jcore.framework;

import com.hp.jcore.util.ProfileDictionary;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Settings have no sections here: the section argument is ignored. */
public class ComponentInfo extends ProfileDictionary {

    private final String name;

    public ComponentInfo(String name) {
        this.name = name;
    }

    public String getComponentName() {
        return name;
    }

    public boolean getBoolean(String section, String key, boolean defaultValue) {
        String value = getStringValue(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public void setString(String section, String key, String value) {
        setStringValue(key, value);
    }

    /** The wire form: the name, then a key=value pair a setting, each part URL-encoded. */
    public String toLine() {
        StringBuilder line = new StringBuilder(encode(name));
        for (String key : stringPropertyNames()) {
            line.append(' ').append(encode(key)).append('=').append(encode(getStringValue(key)));
        }
        return line.toString();
    }

    public static ComponentInfo fromLine(String line) {
        String[] parts = line.trim().split(" ");
        ComponentInfo info = new ComponentInfo(decode(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            info.setStringValue(decode(parts[i].substring(0, eq)), decode(parts[i].substring(eq + 1)));
        }
        return info;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
