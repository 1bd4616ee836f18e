package com.melnodex.child.story4tv.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.view.widget.PrivacyDialog;

/**
 * Launcher: asks for the privacy consent on the first start (the app initialises once the user
 * agrees), then opens MainActivity.
 */
public class SplashActivity extends FragmentActivity {
    /** Alive while startup runs; YinheAuthUtils finishes it when the auth fails. */
    public static SplashActivity Instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        setContentView(R.layout.activity_splash);
        if (!AppSPUtils.loadPrefBoolean("key_pricavy", false)) {
            // Disagree exits inside the dialog and finishes this screen.
            PrivacyDialog.showDialog(this, () -> {
                App.getInstance().initAfterAgree(true);
                goMain();
            });
        } else {
            goMain();
        }
    }

    /**
     * A VIEW intent (deep link melnodex://tvinner/...) is passed on with its action and data,
     * which MainActivity reads in onCreate.
     */
    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        Intent src = getIntent();
        if (src != null && Intent.ACTION_VIEW.equals(src.getAction())) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(src.getData());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Instance == this) {
            Instance = null;
        }
    }
}
