/*
 * Base class for one ad network's mediation. Subclasses supply the name, type, init, loaded state,
 * retry and show. This class keeps the per-instance Config, an extra string and the adapter
 * listener. setUp stores the Config that isPremium reads. Subclasses register a listener with
 * setMediationListener and report loads through notifyMediationLoad.
 */
package com.lantano.mediationlayer.mediation.base;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.utils.PreConditions;

import java.util.concurrent.TimeUnit;

public abstract class Mediation implements DependencyInterface {
    /**
     * Equals 5000 ms.
     */
    protected static final long DEFAULT_MEDIATION_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
    private static final String KEY_PREMIUM = "premium_format";
    /**
     * Starts as an empty Config, so getConfig and isPremium work even before setUp is called.
     */
    private Config config = new Config();
    private String extra = "";
    private MediationAdapter.MediationAdapterListener mediationAdapterListener;

    public abstract int getName();

    @NonNull
    public abstract MediationType getType();

    public abstract void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener mediationAdapterListener);

    public abstract boolean isLoaded();

    public abstract void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener mediationAdapterListener);

    public abstract boolean show(@NonNull Activity activity, @NonNull String extra);

    @NonNull
    protected Mediation getMediation() {
        return this;
    }

    @NonNull
    protected String getHumanReadableName() {
        return MediationNames.convertMediationIntToStringName(getName());
    }

    @NonNull
    protected Config getConfig() {
        return this.config;
    }

    @NonNull
    protected String getExtra() {
        // Turns a null or empty extra into "", so callers always receive a non-null string.
        if (PreConditions.isEmptyOrNull(this.extra)) {
            return "";
        }
        return this.extra;
    }

    protected void setExtra(@NonNull String extra) {
        this.extra = extra;
    }

    /**
     * Overriders must call super; otherwise the new Config is never stored and isPremium keeps
     * reading the previous one.
     */
    @CallSuper
    public void setUp(@NonNull Config config) {
        this.config = config;
    }

    public boolean isPremium() {
        // True only when the premium_format key exists, its value is non-null, and its string form
        // contains "true". For example, Boolean.TRUE and "true" pass, while "false" or a missing
        // key fail.
        return this.config.getConfig().containsKey(KEY_PREMIUM) && this.config.getConfig().get(KEY_PREMIUM) != null && String.valueOf(this.config.get(KEY_PREMIUM)).contains("true");
    }

    public void pause() {
    }

    public void resume() {
    }

    protected void setMediationListener(@NonNull MediationAdapter.MediationAdapterListener mediationListener) {
        this.mediationAdapterListener = mediationListener;
    }

    protected void removeMediationListener() {
        this.mediationAdapterListener = null;
    }

    /**
     * The load is dropped without notice when no listener is set, for example after
     * removeMediationListener.
     */
    protected void notifyMediationLoad(boolean isContent) {
        if (this.mediationAdapterListener != null) {
            this.mediationAdapterListener.onLoad(isContent);
        }
    }

    protected boolean hasMediationListener() {
        return this.mediationAdapterListener != null;
    }
}
