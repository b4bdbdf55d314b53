package com.minevio.pay.async;

/**
 * Runs the operation on a plain thread, so every callback hook fires off the main thread.
 */
final class BackgroundRunnable
    implements Runnable
{

    private final ResponseCallback callback;
    private final Operation operation;

    BackgroundRunnable(Operation operation, ResponseCallback callback)
    {
        this.operation = operation;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        operation.setSettings(new CallbackProxy(callback));
        if(callback != null)
            callback.onStart();
        Object result;
        try {
            // A thrown exception becomes the result, so it goes to onError like a returned one.
            result = operation.execute();
        } catch (Exception e) {
            result = e;
            e.printStackTrace();
        }
        if(callback != null)
            if(result == null || !(result instanceof Exception))
            {
                callback.onSuccess(result);
                return;
            } else
            {
                // An Exception returned or thrown by execute reaches onError, as a prefixed message
                // string.
                callback.onError("发送错误啦" + ((Exception)result).getMessage());
            }
    }
}
