/*
 * Stand-in for the banner views of the ad network SDKs (Google Mobile Ads, Facebook Audience
 * Network, InMobi, MoPub, StartApp): a plain coloured strip with the network's name; a tap is a
 * click, reported through onClicked.
 */
package adstandin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlaceholderBanner extends FrameLayout {

    public PlaceholderBanner(Context context, String label) {
        super(context);
        setBackgroundColor(Color.rgb(255, 200, 60));
        TextView text = new TextView(context);
        text.setText("Ad: " + label);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
    }

    protected void onClicked() {
    }
}
