/*
 * Dismisses the plugin's current tip after clearing all callbacks and messages still queued on the
 * plugin's handler.
 */
package com.youku.player2.plugin.changequalitytip;

class DismissRunnable implements Runnable {
	final ChangeQualityTipPlugin plugin;

	DismissRunnable(ChangeQualityTipPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		if (plugin.handler != null) {
			plugin.handler.removeCallbacksAndMessages(null);
		}
		plugin.dismissTip(plugin.tip);
	}
}
