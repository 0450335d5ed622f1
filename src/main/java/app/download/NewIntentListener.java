/*
 * Forwards each new intent from the Flutter activity to DownloaderContext.handleIntent and returns
 * its result, which tells the plugin registry whether the intent was handled.
 */
package app.download;

import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry;

import logging.Logger;

public final class NewIntentListener implements PluginRegistry.NewIntentListener {
    public final DownloaderContext context;

    public NewIntentListener(DownloaderContext context) {
        this.context = context;
    }

    @Override
    public final boolean onNewIntent(Intent intent) {
        Logger logger = DownloaderContext.logger;
        return this.context.handleIntent(intent);
    }
}
