/*
 * Dialog laid out from activity_splash that MainActivity shows at startup; dismissSplash closes it
 * one second after being called, via a Handler built with the dialog.
 */
package meng52;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.djcy.game.sg.mi.R;

public class Splash extends Dialog {

    private Context mContext = null;

    public Splash(Context context) {
        super(context, R.style.Splash);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    Handler mSplashHandler = new Handler();

    public void dismissSplash() {
        // Each call posts another dismissal after 1000 ms, so the splash stays over the page
        // briefly.
        mSplashHandler.postDelayed(runnable, 1000);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Splash.this.dismiss();
        }
    };
}
