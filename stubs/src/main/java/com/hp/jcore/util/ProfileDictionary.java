// Stand-in for the framework's settings dictionary: key=value settings in java.util.Properties format.
package com.hp.jcore.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProfileDictionary extends Properties {

    public ProfileDictionary() {
    }

    /** Loads the settings file; throws FileNotFoundException when it is missing. */
    public ProfileDictionary(String file) throws FileNotFoundException {
        try (InputStream in = new FileInputStream(file)) {
            load(in);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public String getStringValue(String key) {
        return getProperty(key);
    }

    public void setStringValue(String key, String value) {
        setProperty(key, value);
    }

    public boolean getBooleanValue(String key) {
        return Boolean.parseBoolean(getProperty(key));
    }

    public void setBooleanValue(String key, boolean value) {
        setProperty(key, Boolean.toString(value));
    }

    public void removeKey(String key) {
        remove(key);
    }
}
