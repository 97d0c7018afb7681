/*
 * Two callbacks, analyse and regenerate, each given the selected test entry.
 */
package in.selriren.base.interfaces;

import in.selriren.base.beans.MasterTestListResponse;

public interface AttemptedTestListener {
    void onClickAnalyse(MasterTestListResponse response);

    void onRegenerate(MasterTestListResponse response);
}
