package com.minevio.pay.async;

import android.os.AsyncTask;

/**
 * Runs the operation through AsyncTask, so the start, progress and success hooks run on the main
 * thread.
 */
final class OperationAsyncTask
    extends AsyncTask
{

    private final ResponseCallback callback;
    private final Operation operation;

    OperationAsyncTask(ResponseCallback responseCallback, Operation operation1)
    {
        callback = responseCallback;
        operation = operation1;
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
    protected final Object doInBackground(Object aobj[])
    {
        return runOperation();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // An Exception result reaches no callback hook, so onError is never called from this task.
        if(callback == null || obj != null && (obj instanceof Exception))
            return;
        callback.onSuccess(obj);
    }

    @Override
    protected final void onPreExecute()
    {
        if(callback != null)
            callback.onStart();
    }

    @Override
    protected final void onProgressUpdate(Object aobj[])
    {
        // Each progress update must be an Integer array with at least one element; only the first
        // is used.
        Integer ainteger[] = (Integer[])aobj;
        if(callback != null)
            callback.onProgress(ainteger[0].intValue());
    }
}
