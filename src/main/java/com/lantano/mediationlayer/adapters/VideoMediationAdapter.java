/*
 * Video mediation over the video class list. When no network has loaded, show falls back to the
 * video no-op and returns its result.
 */
package com.lantano.mediationlayer.adapters;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.mediation.base.ClazzesMediation;
import com.lantano.mediationlayer.mediation.extras.VideoMediationNoOp;

/**
 * Video mediation.
 */
public class VideoMediationAdapter extends MediationAdapter {
    public VideoMediationAdapter() {
        super(ClazzesMediation.getVideoClazzes(), new VideoMediationNoOp());
    }
}
