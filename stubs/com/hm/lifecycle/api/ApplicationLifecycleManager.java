// Stand-in for com.hm.lifecycle.api.ApplicationLifecycleManager, the dispatcher that hands the
// Application's lifecycle to registered app modules. This app registers no modules, so init and
// attachBaseContext have no module to dispatch to.
package com.hm.lifecycle.api;

import android.content.Context;

public final class ApplicationLifecycleManager {

    private ApplicationLifecycleManager() {
    }

    public static void init() {
        // No modules are registered, so there is nothing to collect.
    }

    public static void attachBaseContext(Context base) {
        // No module receives the base context.
    }
}
