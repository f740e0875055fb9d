// Stand-in for HUAWEI HMS Core's com.huawei.hmf.tasks.OnSuccessListener (not served by any registry).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
