package privelio.sdk.android;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Simple property file based configuration.
 * 
 * The Configuration class will load the file once from the application's
 * internal storage and cache it for the running program.
 *  
 */
public class Configuration {

    private static final String TAG = "Configuration";
    private static final String FILE_NAME = "privelio.conf";
    private static Properties config = null;

    private Configuration() {
        // don't instantiate
    }
    
    public static String getProperty(Context context, String key, String def) {
        String out;
        try {
            // Any failure, including a RuntimeException thrown from get, falls back to def.
            out = get(context).getProperty(key, def);
        } catch (Exception e) {
            Log.w(TAG, "Error getting String property. Using default value.", e);
            out = def;
        }
        return out;
    }
    
    public static boolean getProperty(Context context, String key, boolean def) {
        boolean out;
        try {
            String val = get(context).getProperty(key, Boolean.toString(def));
            // parseBoolean returns true only for "true", ignoring case. Any other value gives
            // false rather than def.
            out = Boolean.parseBoolean(val);
        } catch (Exception e) {
            Log.w(TAG, "Error getting boolean property. Using default value.", e);
            out = def;
        }
        return out;
    }

    public static int getProperty(Context context, String key, int def) {
        int out;
        try {
            String val = get(context).getProperty(key, Integer.toString(def));
            // A malformed number is caught below and def is returned.
            out = Integer.parseInt(val);
        } catch (Exception e) {
            Log.w(TAG, "Error getting int property. Using default value.", e);
            out = def;
        }
        return out;
    }

    /**
     * Get the configuration information. Will be loaded from the
     * filesystem the first time it is called and cached after that.
     * 
     * @param context
     * @return properties loaded from config file
     */
    public static synchronized Properties get(Context context) {
        // The lock is held for the whole method, so the file is loaded only once even when threads
        // call this at the same time.
        if (config == null) {
            File confFile = getConfigFile(context);
            try {
                // An empty file is created on first use, so later reads and dumps always find it.
                if (!confFile.exists()) {
                    config = new Properties();
                    writeConfigFile(config,confFile);
                }
                // The cached Properties object is replaced on each reload. Callers holding an
                // older instance keep stale values.
                config = readConfigFile(confFile);
            } catch (Exception e) {
                // Errors are wrapped unchecked, and the typed getters turn them into defaults.
                throw new RuntimeException(e);
            }
        }
        return config;
    }

    static File getConfigFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }
    
    static Properties readConfigFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        Properties conf = new Properties();
        // Properties.load reads the stream as ISO 8859-1.
        conf.load(in);
        // The stream is not closed if load throws.
        in.close();
        return conf;
    }
    
    static void writeConfigFile(Properties properties, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        properties.store(out, "Privelio Remote Properties");
        out.close();
    }
    
    static String dump(Context context) throws IOException {
        return slurpFile(getConfigFile(context)).toString();
    }

    private static StringBuilder slurpFile(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            return slurp(reader);
        } finally {
            reader.close();
        }
    }

    private static StringBuilder slurp(Reader reader) throws IOException {
        StringBuilder buffer = new StringBuilder();
        int data;
        while ((data = reader.read()) >= 0) {
            // Each character read is appended one at a time. A BufferedReader supplies them, so
            // reading the file does not cost one system call per character.
            buffer.append((char)data);
        }
        return buffer;
    }
    
    /**
     * Register a new properties configuration.
     * This method will update the config file and
     * force a reload of the cached configuration.
     * 
     * @param context
     * @param p
     */
    static synchronized void put(Context context, Properties p) {
        
        File confFile = getConfigFile(context);
        
        try {
            // Overwrites old configuration file.
            writeConfigFile(p, confFile);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        
        // Force refresh.
        if (config != null) {
            // Clearing the cache makes the next get re-read the file. Both hold the class lock,
            // so get sees the cleared cache.
            config = null;
        }
    }
    
}
