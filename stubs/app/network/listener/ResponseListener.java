// Stand-in for the request library's string listener (no registry serves the library).
package app.network.listener;

import app.network.error.ApiError;

public interface ResponseListener
{
    void onResponse(String response);

    void onError(ApiError anError);
}
