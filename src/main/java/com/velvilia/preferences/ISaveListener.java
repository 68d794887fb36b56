package com.velvilia.preferences;

/**
 * Classes which are interested in saved preferences can implement this interface and register
 * it with {@link IsonPreferences#addSaveListener(ISaveListener)}. The method
 * {@link #preferencesSaved(IsonPreferences)} will then be called anytime the preferences are
 * saved.
 */
public interface ISaveListener {

    /**
     * This method is called anytime the preferences are saved and this class is registered as a
     * listener.
     * 
     * @param preferences - The {@link IsonPreferences} which have been saved.
     */
    void preferencesSaved(IsonPreferences preferences);

}
