// Stand-in for the Tencent open SDK's result listener.
package com.tencent.tauth;

/**
 * Lacks the Tencent SDK's onError(UiError) callback.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onCancel();
}
