package com.ralsavik.precisionlabs.mixtank.manager;

/**
 * The app's API manager, created once when the application starts. The app's calls go through
 * SharedMethod (MixTank web services) and AndroidMicroServiceSDK (user service), so it holds
 * nothing else.
 */
public class APIManager {
    private static APIManager instance;

    private APIManager() {
    }

    public static APIManager getInstance() {
        if (instance == null)
            instance = new APIManager();
        return instance;
    }
}
