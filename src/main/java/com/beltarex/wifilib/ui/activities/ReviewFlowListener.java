/*
 * Receives the completed request for review info and passes the task, with the ReviewManager that
 * made it, to ViewPagerActivity.onReviewFlowResult; the activity is held weakly so the pending
 * task does not keep it.
 */
package com.beltarex.wifilib.ui.activities;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.lang.ref.WeakReference;

/**
 * Hands the review request's result to the activity, if it still exists.
 */
class ReviewFlowListener implements OnCompleteListener<ReviewInfo> {
    private final WeakReference<ViewPagerActivity> activity;
    private final ReviewManager reviewManager;

    ReviewFlowListener(ViewPagerActivity activity, ReviewManager reviewManager) {
        this.activity = new WeakReference<>(activity);
        // Kept so the activity can launch the review flow with the same manager that produced the
        // info.
        this.reviewManager = reviewManager;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        final ViewPagerActivity target = activity.get();
        if (target != null) {
            target.onReviewFlowResult(reviewManager, task);
        }
    }
}
