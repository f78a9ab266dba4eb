package com.belbeza.mobile.sanbi.cycad_id.register.rpc;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.mobile.sanbi.cycad_id.AppConstants;
import com.belbeza.mobile.sanbi.cycad_id.R;
import com.belbeza.mobile.sanbi.cycad_id.register.model.Register;
import com.belbeza.mobile.sanbi.cycad_id.register.utils.RegisterUtils;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts one Register as JSON to the service URL on a background thread, then reports a result code
 * and status text to the listener.
 */
public class RegisterTask extends AsyncTask<Register, Void, Integer>
    implements AppConstants
{
    // internal
    private static final String LOG_TAG = RegisterTask.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private Context mContext;
    private String mServiceUrl;

    private AlertDialog mDialog;

    private String mStatusText;
    private RegisterListener mRegisterListener;


    public RegisterTask(Context context, String serviceUrl)
    {
        mContext = context;
        mServiceUrl = serviceUrl;
    }

    public void setRegisterListener(RegisterListener registerListener)
    {
        mRegisterListener = registerListener;
    }


    // AsyncTask

    @Override
    protected Integer doInBackground(Register... params)
    {
        // Exactly one model is expected. Any other count returns -1 without sending a request.
        return (params.length == 1 ? doRegisterAction(params[0]) : -1);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer resultCode)
    {
        super.onPostExecute(resultCode);
        onResult(resultCode);
    }

    /**
     * Cancellation also reports to the listener, passing whatever code doInBackground produced, or
     * 1 (failure) when it never ran.
     */
    @Override
    protected void onCancelled(Integer resultCode)
    {
        super.onCancelled(resultCode);
        onResult(resultCode != null ? resultCode : REGISTER_FAILURE);
    }

    // RegisterTask

    private int doRegisterAction(Register model)
    {
        L.d(LOG_TAG, "doRegisterAction: " + model);

        try
        {
            // json
            String jsonString = RegisterUtils.toJsonString(model);
            L.d(LOG_TAG, "serviceUrl: " + mServiceUrl);
            L.d(LOG_TAG, "jsonString: " + jsonString);

            RequestBody body = RequestBody.create(JSON, jsonString);
            Request request = new Request.Builder().url(mServiceUrl).post(body).build();

            // A new client is built for each call, so the timeout resources are read again every
            // time.
            OkHttpClient client = getClient();

            Response response = client.newCall(request).execute();
            // Any 2xx response counts as success, and the body is not read: it is closed at once,
            // which frees the connection and keeps the status.
            response.close();
            if (response.isSuccessful())
            {
                return REGISTER_SUCCESS;
            }
            else
            {
                // On a non-2xx response the HTTP reason phrase becomes the status text, and the
                // code falls through to REGISTER_FAILURE.
                mStatusText = response.message();
            }
        }
        catch (Exception e)
        {
            L.e(LOG_TAG, "Exception during POST: " + e.getMessage(), e);

            // Timeouts get their own code. Every other exception ends as REGISTER_FAILURE and
            // leaves the status text unchanged.
            if (e instanceof SocketTimeoutException)
            {
                return REGISTER_TIMEOUT;
            }
        }

        return REGISTER_FAILURE;
    }

    private void onResult(int resultCode)
    {
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }

        if (mRegisterListener != null)
        {
            // mStatusText is null unless the server answered with a non-2xx status.
            mRegisterListener.onResult(resultCode, mStatusText);
        }
    }

    private OkHttpClient getClient()
    {
        // All three timeouts are in seconds, taken from integer resources.
        return new OkHttpClient.Builder()
            .connectTimeout(getInteger(R.integer.register_connect_timeout), TimeUnit.SECONDS)
            .readTimeout(getInteger(R.integer.register_read_timeout), TimeUnit.SECONDS)
            .writeTimeout(getInteger(R.integer.register_write_timeout), TimeUnit.SECONDS)
            .build();
    }

    private int getInteger(int resourceId)
    {
        return mContext.getResources().getInteger(resourceId);
    }
}
