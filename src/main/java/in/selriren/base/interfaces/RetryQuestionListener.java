/*
 * Callback to retry a question by id, with a source view and retry flag.
 */
package in.selriren.base.interfaces;

import android.view.View;

public interface RetryQuestionListener {
    void retryQuestion(boolean isFromRetry, int questionId, View view);
}
