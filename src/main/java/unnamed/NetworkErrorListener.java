/*
 * Receives the failed Retrofit call together with an error code and message.
 */
package unnamed;

import retrofit2.Call;

/**
 * Told when a request of the network layer fails.
 */
public interface NetworkErrorListener {
    void onNetWorkError(Call call, int errCode, String msg);
}
