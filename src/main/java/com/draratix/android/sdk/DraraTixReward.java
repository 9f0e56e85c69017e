package com.draratix.android.sdk;

import com.draratix.android.sdk.utility.Utils;

/** Class that can be used to configure different types of rewards we have available. */
public final class DraraTixReward {
    /**
     * All fields are final, so a reward cannot change after construction. Every accessor still
     * requires the main thread.
     */
    private final float valueInDollars;
    private final int rewardId;
    private final String title;
    private final int maxQuantity;

    /**
     * Creates a reward object to be used. @param reward_id The reward ID for this reward.
     * @param value_in_dollars Value in dollars of the reward. @param max_quantity The maximum
     * quantity of this reward. @param title The title of the reward to show to the user
     */
    public DraraTixReward(int reward_id,
                        float value_in_dollars,
                        int max_quantity,
                        String title) {
        Utils.assertRunningOnMainThread();
        this.rewardId = reward_id;
        this.valueInDollars = value_in_dollars;
        this.maxQuantity = max_quantity;
        this.title = title;
    }

    /**
     * Deprecated constructor; the drawable parameter is ignored.
     */
    @Deprecated
    public DraraTixReward(int reward_id,
                        float value_in_dollars,
                        int max_quantity,
                        String title,
                        int drawable) {
        // The drawable argument is dropped, and only the four shared fields are stored.
        this(reward_id, value_in_dollars, max_quantity, title);
        Utils.assertRunningOnMainThread();
    }

    /**
     * @return Always -1; drawables are no longer used.
     */
    @Deprecated
    public final int getDrawable() {
        // This returns -1 whatever drawable value was passed to the deprecated constructor.
        Utils.assertRunningOnMainThread();
        return -1;
    }

    /**
     * @return The max quantity set for this reward
     */
    public final int getMaxQuanity() {
        Utils.assertRunningOnMainThread();
        return maxQuantity;
    }

    /** Gets the reward ID for this reward */
    public final int getRewardId() {
        Utils.assertRunningOnMainThread();
        return rewardId;
    }

    /** @return The title of the reward */
    public final String getTitle() {
        Utils.assertRunningOnMainThread();
        return title;
    }

    /**
     * @return The value in dollars for this reward.
     */
    public final float getValueInDollars() {
        Utils.assertRunningOnMainThread();
        return valueInDollars;
    }
}
