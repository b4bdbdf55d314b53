package com.minevio.pay.async;

import android.os.AsyncTask;

/**
 * Runs the operation through AsyncTask, so the start, progress, success and error hooks run on the
 * main thread.
 */
final class OperationAsyncTask
    extends AsyncTask
{

    private final ResponseCallback callback;
    private final Operation operation;

    OperationAsyncTask(ResponseCallback callback, Operation operation)
    {
        this.callback = callback;
        this.operation = operation;
    }

    private Object runOperation()
    {
        try
        {
            operation.setSettings(new ProgressReporter(this));
            return operation.execute();
        }
        catch(Exception e)
        {
            // A thrown exception is returned as the result, so onPostExecute can tell it apart
            // from success.
            return e;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return runOperation();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // An Exception result reaches onError as a prefixed message string, as on the worker path.
        if(callback == null)
            return;
        if(result instanceof Exception)
        {
            callback.onError("发送错误啦" + ((Exception)result).getMessage());
            return;
        }
        callback.onSuccess(result);
    }

    @Override
    protected final void onPreExecute()
    {
        if(callback != null)
            callback.onStart();
    }

    @Override
    protected final void onProgressUpdate(Object[] values)
    {
        // Each progress update must be an Integer array with at least one element; only the first
        // is used.
        Integer[] progress = (Integer[])values;
        if(callback != null)
            callback.onProgress(progress[0]);
    }
}
