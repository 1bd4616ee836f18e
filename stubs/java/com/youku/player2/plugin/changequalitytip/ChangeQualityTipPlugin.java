// Stand-in for the Youku player SDK's quality-change tip plugin: only what DismissRunnable uses (its handler, the
// tip view and dismissTip, which hides the tip).
package com.youku.player2.plugin.changequalitytip;

import android.os.Handler;
import android.view.View;

public class ChangeQualityTipPlugin {
    Handler handler;
    View tip;

    void dismissTip(View tip) {
        if (tip != null) {
            tip.setVisibility(View.GONE);
        }
    }
}
