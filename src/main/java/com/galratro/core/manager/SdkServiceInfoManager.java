/*
 * Singleton holding the customer service FeedbackInfo; getFeedbackInfo returns null until
 * setFeedbackInfo has run.
 */
package com.galratro.core.manager;

import com.galratro.core.common.bean.FeedbackInfo;

/**
 * Service information the server gives at init: the customer service contacts.
 */
public class SdkServiceInfoManager {

    /**
     * Created on the first getInstance call; synchronized keeps two threads from creating two
     * instances.
     */
    private static SdkServiceInfoManager sInstance;
    private FeedbackInfo mFeedbackInfo;

    public static synchronized SdkServiceInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new SdkServiceInfoManager();
        }
        return sInstance;
    }

    public FeedbackInfo getFeedbackInfo() {
        return mFeedbackInfo;
    }

    public void setFeedbackInfo(FeedbackInfo feedbackInfo) {
        mFeedbackInfo = feedbackInfo;
    }
}
