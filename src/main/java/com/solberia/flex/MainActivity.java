package com.solberia.flex;

import com.facebook.react.ReactActivity;

/**
 * Launching it brings up the React context and the native modules.
 */
public class MainActivity extends ReactActivity {

    /**
     * Name of the main component registered from JavaScript.
     */
    @Override
    protected String getMainComponentName() {
        return "flex";
    }
}
