/*
 * The README's example of an app that embeds the mediation library: it initialises
 * LantanoMediation with its app id (the stand-in server's "guiatv-app") and opens the library's
 * test screen once the configuration is fetched.
 * Run: mvn -q test -Dtest=Phone -Dphone.start=example.MediationExampleActivity
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.lantano.mediationlayer.LantanoMediation;
import com.lantano.mediationlayer.test.views.LantanoMediationTestActivityView;

public class MediationExampleActivity extends Activity {
    private static final String APP_ID = "guiatv-app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LantanoMediation.OnFetchListener openTestScreen = new LantanoMediation.OnFetchListener() {
            @Override
            public void onFetched(boolean success) {
                LantanoMediation.INSTANCE.startTestActivity(MediationExampleActivity.this,
                        LantanoMediationTestActivityView.DEFAULT_TEST_AUTO_START, LantanoMediationTestActivityView.DEFAULT_TEST_AUTO_FETCH);
            }
        };
        if (LantanoMediation.INSTANCE.isInitialized()) {
            // This app's BaseApplication has already initialised it with the first activity
            LantanoMediation.INSTANCE.fetch(this, openTestScreen);
        } else {
            LantanoMediation.INSTANCE.init(this, APP_ID, openTestScreen);
        }
    }
}
