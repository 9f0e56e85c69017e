/*
 * Stand-in for the full-screen ad screens of the ad network SDKs (Google Mobile Ads, Facebook
 * Audience Network, AdColony, AppLovin, InMobi, Mobvista, MoPub, StartApp, Unity Ads, Vungle): a
 * plain placeholder screen. Tapping the ad text is a click; Close (or back) closes it. Each SDK
 * stand-in hears shown, clicked and closed through Callbacks and reports them through its own
 * listener.
 */
package adstandin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class PlaceholderAdActivity extends Activity {

    public interface Callbacks {
        void onShown();

        void onClicked();

        void onClosed();
    }

    private static final Map<Integer, Callbacks> CALLBACKS = new HashMap<>();
    private static int next;

    private Callbacks callbacks;
    private boolean shown;
    private boolean closed;

    /** Starts the placeholder screen for one ad. */
    public static void show(Context context, String label, Callbacks callbacks) {
        int id = ++next;
        CALLBACKS.put(id, callbacks);
        Intent intent = new Intent(context, PlaceholderAdActivity.class).putExtra("ad", id).putExtra("label", label);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbacks = CALLBACKS.remove(getIntent().getIntExtra("ad", 0));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.rgb(40, 40, 60));
        TextView text = new TextView(this);
        text.setText("Ad: " + getIntent().getStringExtra("label"));
        text.setTextColor(Color.WHITE);
        text.setTextSize(22);
        text.setPadding(48, 48, 48, 48);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) callbacks.onClicked();
            }
        });
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(text);
        root.addView(close);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown && callbacks != null) {
            shown = true;
            callbacks.onShown();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!closed && callbacks != null) {
            closed = true;
            callbacks.onClosed();
        }
    }
}
