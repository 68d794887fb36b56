/*
 * Holds the plugin's user preferences (cache expiry time, two flags and per-token syntax-coloring
 * settings kept as XML) in two lazily created singletons. One is backed by the Eclipse
 * instance-scope node "com.velvilia.ison"; the other is filled with built-in defaults, and on it
 * save, reload and the scalar setters throw UnsupportedOperationException. getInstance creates its
 * object and calls reload to read the store, while getDefaultInstance calls setDefaultValues
 * instead. Setters change only in-memory fields, and save writes them all, flushes, then notifies
 * the listeners registered through addSaveListener. The listener list is static and guarded by the
 * class lock; field access is guarded by each object's own lock.
 */
package com.velvilia.preferences;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.cscriptanalyzer.settings.CScriptAnalyzerSettings;
import com.velvilia.gui.preferences.CScriptSyntaxColoringSettings;
import com.velvilia.gui.preferences.CScriptSyntaxColoringToken;

import java.lang.invoke.MethodHandles;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.graphics.RGB;
import org.osgi.service.prefs.BackingStoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsonPreferences {
    /**
     * Used by save to log a failed flush of the preference store.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Keys for the scalar values in the Eclipse preference node; coloring settings are stored
     * under each token's own id instead.
     */
    private static final String CACHE_EXPIRE_TIME = "cacheExpireTime";
    private static final String USE_CSCRIPT_EDITOR = "useCScriptEditor";
    private static final String CHECK_DATA_TYPES = "checkDataTypes";

    /**
     * Fallbacks used both by reload when a key is missing and by setDefaultValues, so the two
     * paths agree.
     */
    private static final long DEFAULT_CACHE_EXPIRE_TIME = 120;
    private static final boolean DEFAULT_USE_CSCRIPT_EDITOR = false;
    private static final boolean DEFAULT_CHECK_DATA_TYPES = true;

    /**
     * Default coloring per token, held as XML strings so the same value can be the fallback in
     * preferences.get during reload and be parsed by fromXML in setDefaultValues.
     */
    private static final EnumMap<CScriptSyntaxColoringToken, String> DEFAULT_COLORING_SETTINGS =
            new EnumMap<CScriptSyntaxColoringToken, String>(CScriptSyntaxColoringToken.class);
    static {
        // Each entry builds a settings object from an RGB colour and four flags and serialises it
        // once with toXml, e.g. BASE_TYPES stores RGB(127, 0, 85) with every flag false.
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.BASE_TYPES,
                new CScriptSyntaxColoringSettings(new RGB(127, 0, 85), false, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.COMMENTS,
                new CScriptSyntaxColoringSettings(new RGB(63, 127, 95), false, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.DEFINITION_FUNCTIONS,
                new CScriptSyntaxColoringSettings(new RGB(200, 100, 100), true, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.DEFINITION_VARIABLES,
                new CScriptSyntaxColoringSettings(new RGB(0, 0, 192), true, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.INCLUDES,
                new CScriptSyntaxColoringSettings(new RGB(127, 0, 85), true, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.KEYWORDS,
                new CScriptSyntaxColoringSettings(new RGB(127, 0, 85), true, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.LITERALS,
                new CScriptSyntaxColoringSettings(new RGB(42, 0, 255), false, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.PRAGMAS,
                new CScriptSyntaxColoringSettings(new RGB(127, 0, 85), true, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.RECALLS_TO_CLASS,
                new CScriptSyntaxColoringSettings(new RGB(0, 80, 50), false, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.RECALLS_TO_FUNCTION,
                new CScriptSyntaxColoringSettings(new RGB(5, 115, 100), false, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.RECALLS_TO_FUNCTION_HEADER,
                new CScriptSyntaxColoringSettings(new RGB(5, 115, 100), true, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.RECALLS_TO_TYPE,
                new CScriptSyntaxColoringSettings(new RGB(127, 0, 85), false, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.RECALLS_TO_VARIABLE,
                new CScriptSyntaxColoringSettings(new RGB(0, 0, 192), false, false, false, false)
                        .toXml());
        DEFAULT_COLORING_SETTINGS.put(CScriptSyntaxColoringToken.RECALLS_TO_VARIABLE_HEADER,
                new CScriptSyntaxColoringSettings(new RGB(106, 62, 62), false, false, false, false)
                        .toXml());
    }

    /**
     * Created on the first getInstance call and reused afterwards; guarded by the class lock of
     * the synchronized static getters.
     */
    private static IsonPreferences instance = null;

    private static IsonPreferences defaultInstance = null;

    /**
     * Shared by every preferences object and guarded by the class lock; as a list it keeps
     * duplicates, so a listener added twice is called twice per save and one remove drops only one
     * occurrence.
     */
    private static List<ISaveListener> listeners = new LinkedList<>();

    /** The scope of this preferences-object (Instance, Default) */
    private final IsonPreferenceScope scope;

    private long cacheExpireTime;
    private boolean useCScriptEditor;
    private boolean checkDataTypes;
    /**
     * Holds an entry for every token once reload or setDefaultValues has run; before that it is
     * empty.
     */
    private EnumMap<CScriptSyntaxColoringToken, CScriptSyntaxColoringSettings> syntaxColoringSettings =
            new EnumMap<>(CScriptSyntaxColoringToken.class);

    /**
     * This method should be used to obtain the preferences for the complete current eclipse
     * instance.
     * 
     * @return The preferences for the complete current eclipse instance.
     */
    public static synchronized IsonPreferences getInstance() {
        // Check and creation run under the class lock, so concurrent first callers all receive the
        // same, already reloaded object.
        if (instance == null) {
            instance = new IsonPreferences(IsonPreferenceScope.INSTANCE);
            instance.reload();
        }

        return instance;
    }

    /**
     * This method should be used to obtain the default-preference-values.
     * 
     * @return The preferences with standard values.
     */
    public static synchronized IsonPreferences getDefaultInstance() {
        // Filled by setDefaultValues rather than reload, so this object never reads the preference
        // store.
        if (defaultInstance == null) {
            defaultInstance = new IsonPreferences(IsonPreferenceScope.DEFAULT);
            defaultInstance.setDefaultValues();
        }

        return defaultInstance;
    }

    /**
     * Creates an empty preferences-object. Use {@link #getInstance()}/{@link #getDefaultInstance()}
     * instead.
     * 
     * @param scope The {@link IsonPreferenceScope} of this preferences-object (Instance, Default).
     */
    private IsonPreferences(IsonPreferenceScope scope) {
        // Fields keep Java defaults (0, false, an empty map) until reload or setDefaultValues
        // fills them.
        this.scope = scope;
    }

    /**
     * Adds a listener which gets notified whenever the preferences are saved.
     * 
     * @param listenerToAdd - Listener for saved preferences.
     *
     * @return an {@link AutoCloseable} that can be used to remove the listener.
     */
    public static synchronized AutoCloseable addSaveListener(
            ISaveListener listenerToAdd) {
        listeners.add(listenerToAdd);
        
        // Closing the handle removes the listener, so it fits try-with-resources to limit a
        // listener to one block; closing twice does nothing further, since removing an absent
        // element leaves the list unchanged.
        return new AutoCloseable() {
            
            @Override
            public void close() throws Exception {
                removeSaveListener(listenerToAdd);
            }
        };
    }

    /**
     * Removes a save listener.
     * 
     * @param listenerToRemove - Listener to be removed.
     */
    public static synchronized void removeSaveListener(
            ISaveListener listenerToRemove) {
        listeners.remove(listenerToRemove);
    }

    /**
     * Saves the preferences which are currently stored in this object to the saved-preferences for
     * the scope.<br>
     * <i>Note: The default-scope cannot be changed.</i>
     */
    public synchronized void save() {
        // Throws for the default object before anything is written to the store.
        checkScope();

        IEclipsePreferences preferences = getEclipsePreferences();
        preferences.putLong(CACHE_EXPIRE_TIME, cacheExpireTime);
        preferences.putBoolean(USE_CSCRIPT_EDITOR, useCScriptEditor);
        preferences.putBoolean(CHECK_DATA_TYPES, checkDataTypes);
        // Each coloring setting goes under its token's id as XML; only tokens present in the map
        // are written.
        for (Map.Entry<CScriptSyntaxColoringToken, CScriptSyntaxColoringSettings> tokenSettings : syntaxColoringSettings
                .entrySet()) {
            preferences.put(tokenSettings.getKey().id, tokenSettings.getValue().toXml());
        }

        // A failed flush is only logged and listeners are still notified, so they cannot tell
        // whether the values reached the backing store.
        try {
            preferences.flush();
        } catch (BackingStoreException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        // Listeners run on the saving thread while this object's lock is still held, so they may
        // call its getters, but other threads using this object wait until they return.
        callSaveListeners(this);
    }

    /**
     * Reloads the preferences from the preference-store into this object. This may be used to reset
     * the settings to the last saved values.
     */
    public synchronized void reload() {
        checkScope();

        IEclipsePreferences preferences = getEclipsePreferences();
        // Each key falls back to its default when absent, e.g. a store without cacheExpireTime
        // yields 120.
        cacheExpireTime = preferences.getLong(CACHE_EXPIRE_TIME, DEFAULT_CACHE_EXPIRE_TIME);
        useCScriptEditor = preferences.getBoolean(USE_CSCRIPT_EDITOR, DEFAULT_USE_CSCRIPT_EDITOR);
        checkDataTypes = preferences.getBoolean(CHECK_DATA_TYPES, DEFAULT_CHECK_DATA_TYPES);
        // Every token gets an entry: the stored XML if present, otherwise the built-in default,
        // parsed back by fromXML.
        for (CScriptSyntaxColoringToken token : CScriptSyntaxColoringToken.values()) {
            String savedDefinition =
                    preferences.get(token.id, DEFAULT_COLORING_SETTINGS.get(token));
            syntaxColoringSettings.put(token, CScriptSyntaxColoringSettings.fromXML(savedDefinition));
        }
    }

    private IEclipsePreferences getEclipsePreferences() {
        // save and reload address this same node, so the keys they use must match.
        return InstanceScope.INSTANCE.getNode("com.velvilia.ison");
    }

    /**
     * Sets the default values into this object (does not save).
     */
    public synchronized void setDefaultValues() {
        // No scope check here: getDefaultInstance relies on this to fill the default object, and
        // on the instance object it changes memory only until save is called.
        cacheExpireTime = DEFAULT_CACHE_EXPIRE_TIME;
        useCScriptEditor = DEFAULT_USE_CSCRIPT_EDITOR;
        checkDataTypes = DEFAULT_CHECK_DATA_TYPES;
        for (CScriptSyntaxColoringToken token : CScriptSyntaxColoringToken.values()) {
            syntaxColoringSettings.put(token, CScriptSyntaxColoringSettings.fromXML(DEFAULT_COLORING_SETTINGS.get(token)));
        }
    }

    /**
     * Builds a new settings object on each call carrying only checkDataTypes, so changing it does
     * not touch these preferences.
     */
    public synchronized CScriptAnalyzerSettings getCScriptAnalyzerSettings() {
        CScriptAnalyzerSettings settings = new CScriptAnalyzerSettings();
        settings.checkDataTypes = checkDataTypes;
        return settings;
    }

    public synchronized long getCacheExpireTime() {
        return cacheExpireTime;
    }

    /**
     * Like the other setters, this changes memory only; the value persists once save is called.
     */
    public synchronized void setCacheExpireTime(long cacheExpireTime) {
        checkScope();
        this.cacheExpireTime = cacheExpireTime;
    }

    public synchronized boolean getUseCScriptEditor() {
        return useCScriptEditor;
    }

    public synchronized void setUseCScriptEditor(boolean useCScriptEditor) {
        checkScope();
        this.useCScriptEditor = useCScriptEditor;
    }

    public synchronized boolean getCheckDataTypes() {
        return checkDataTypes;
    }

    public synchronized void setCheckDataTypes(boolean checkDataTypes) {
        checkScope();
        this.checkDataTypes = checkDataTypes;
    }

    /**
     * Returns a new settings object built from the stored one rather than the stored object
     * itself; stored values change through setColoringSettings.
     */
    public synchronized CScriptSyntaxColoringSettings getColoringSettings(CScriptSyntaxColoringToken token) {
        return new CScriptSyntaxColoringSettings(syntaxColoringSettings.get(token));
    }

    public synchronized void setColoringSettings(CScriptSyntaxColoringSettings parameters,
            CScriptSyntaxColoringToken token) {
        // Stores the caller's object itself, so later changes the caller makes to it show up here
        // and are written by the next save.
        syntaxColoringSettings.put(token, parameters);
    }

    private void checkScope() {
        // Only the DEFAULT scope is rejected; save, reload and the scalar setters all pass through
        // this check.
        if (scope == IsonPreferenceScope.DEFAULT) {
            throw new UnsupportedOperationException("Cannot change values of default scope!");
        }
    }

    /**
     * Notifies all registered save listeners.
     * 
     * @param savedPreferences - the preferences which were saved.
     */
    private synchronized void callSaveListeners(IsonPreferences savedPreferences) {
        // The list is copied under the class lock and listeners are called outside it, so a
        // listener may add or remove listeners without disturbing this loop; such changes apply
        // from the next save on.
        List<ISaveListener> snapshot;
        synchronized (IsonPreferences.class) {
            snapshot = new LinkedList<>(listeners);
        }
        for (ISaveListener listener : snapshot) {
            listener.preferencesSaved(savedPreferences);
        }
    }

}
