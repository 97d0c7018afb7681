/*
 * Runs the shared answer-verification screen unchanged, passing itself to setActivity once the
 * base onCreate has finished.
 */
package in.selriren.base;

import android.os.Bundle;

public class AnswerVerification extends BaseAnswerVerification {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivity(this);
    }
}
