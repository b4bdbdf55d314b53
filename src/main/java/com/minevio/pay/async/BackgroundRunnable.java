package com.minevio.pay.async;

/**
 * Runs the operation on a plain thread, so every callback hook fires off the main thread.
 */
final class BackgroundRunnable
    implements Runnable
{

    private final ResponseCallback callback;
    private final Operation operation;

    BackgroundRunnable(Operation operation1, ResponseCallback responseCallback)
    {
        operation = operation1;
        callback = responseCallback;
    }

    @Override
    public final void run()
    {
        operation.setSettings(new CallbackProxy(callback));
        if(callback != null)
            callback.onStart();
        Object obj;
        try {
            // A thrown exception becomes the result, so it goes to onError like a returned one.
            obj = operation.execute();
        } catch (Exception e1) {
            obj = e1;
            e1.printStackTrace();
        }
        if(callback != null)
            if(obj == null || !(obj instanceof Exception))
            {
                callback.onSuccess(obj);
                return;
            } else
            {
                // An Exception returned or thrown by execute reaches onError, as a prefixed message
                // string.
                callback.onError("发送错误啦" + ((Exception)obj).getMessage());
            }
    }
}
