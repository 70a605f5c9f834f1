package com.cymevex.app.idl;

/**
 * Contract for a pull-to-refresh loading view: callers report pull progress through onPull, drive
 * the view through State, and read its content size.
 */
public interface ILoadingLayout
{

    void onPull(float scale);

    void setState(State state);

    State getState();

    int getContentSize();

    public static enum State
    {

        /**
         * Initial state
         */
        NONE,
        /**
         * When the UI is in a state which means that user is not interacting with the Pull-to-Refresh function.
         */
        RESET,
        /**
         * When the UI is in a state which means that the user has begun to pull.
         */
        PULL_TO_REFRESH,
        /**
         * When the UI is in a state which means that the user has pulled enough to trigger a refresh.
         */
        RELEASE_TO_REFRESH,
        /**
         * When the UI is refreshing.
         */
        REFRESHING,
        @Deprecated
        LOADING,
        
        NO_MORE_DATA;
    }

}
