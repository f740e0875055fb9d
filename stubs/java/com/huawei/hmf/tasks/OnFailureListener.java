// Stand-in for HUAWEI HMS Core's com.huawei.hmf.tasks.OnFailureListener (not served by any registry).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
