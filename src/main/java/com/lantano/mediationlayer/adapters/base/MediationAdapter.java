package com.lantano.mediationlayer.adapters.base;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.models.Mediations;
import com.lantano.mediationlayer.mediation.base.Mediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.StringsConstants.DEBUG;
import com.lantano.mediationlayer.utils.StringsConstants.ERROR;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One format's mediation: loads the network classes it is given by name (a class not in the build
 * is skipped), keeps those whose dependencies are present and that the configuration names, in the
 * configuration's order, sets them up and inits them; shows through the first one loaded, falling
 * back to the no-op.
 */
public abstract class MediationAdapter {
    private final String[] clazzes;
    private final Mediation noOp;
    private final List<Mediation> mediations = new ArrayList<>();
    private final Set<Mediation> failed = new HashSet<>();

    protected MediationAdapter(@NonNull String[] clazzes, @Nullable Mediation noOp) {
        this.clazzes = clazzes;
        this.noOp = noOp;
    }

    public void init(@NonNull Activity activity, @NonNull Mediations config) {
        mediations.clear();
        failed.clear();
        List<Mediation> available = new ArrayList<>();
        List<MediationType> types = new ArrayList<>();
        for (String clazz : clazzes) {
            try {
                Mediation mediation = (Mediation) Class.forName(clazz).newInstance();
                if (mediation.hasDependencies()) {
                    available.add(mediation);
                    if (!types.contains(mediation.getType())) types.add(mediation.getType());
                }
            } catch (Exception | LinkageError ignore) {
                // This network's module is not in the build
            }
        }
        for (MediationType type : types) {
            for (Mediations.Network network : config.get(type)) {
                for (Mediation mediation : available) {
                    if (mediation.getType() == type && mediation.getName() == network.getName() && !mediations.contains(mediation)) {
                        mediation.setUp(network.getConfig());
                        mediations.add(mediation);
                    }
                }
            }
        }
        for (Mediation mediation : mediations) {
            Logger.INSTANCE.d(DEBUG.INIT, mediation.getType(), MediationNames.convertMediationIntToStringName(mediation.getName()));
            mediation.init(activity, listener(mediation));
        }
    }

    @NonNull
    private MediationAdapterListener listener(@NonNull final Mediation mediation) {
        return new MediationAdapterListener() {
            @Override
            public void onLoad(boolean isContent) {
                Logger.INSTANCE.d(DEBUG.AVAILABLE, mediation.getType(), MediationNames.convertMediationIntToStringName(mediation.getName()), isContent);
                if (isContent) {
                    failed.remove(mediation);
                } else {
                    failed.add(mediation);
                }
                onLoaded(isContent);
            }
        };
    }

    /**
     * Called on each network's load result.
     */
    protected void onLoaded(boolean isContent) {
    }

    @NonNull
    public List<Mediation> getMediations() {
        return mediations;
    }

    /**
     * Shows through the first loaded network. With none loaded, the networks whose load failed
     * try again for a later show.
     */
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        for (Mediation mediation : mediations) {
            if (mediation.isLoaded() && mediation.show(activity, extra)) {
                return true;
            }
        }
        Logger.INSTANCE.d(ERROR.NO_ADS);
        for (Mediation mediation : new ArrayList<>(failed)) {
            failed.remove(mediation);
            mediation.retry(activity, listener(mediation));
        }
        return noOp != null && noOp.show(activity, extra);
    }

    public void pause() {
        for (Mediation mediation : mediations) {
            mediation.pause();
        }
    }

    public void resume() {
        for (Mediation mediation : mediations) {
            mediation.resume();
        }
    }

    public interface MediationAdapterListener {
        void onLoad(boolean isContent);
    }
}
