/*
 * Tracks pending network actions and shows one shared loading dialog while any are pending.
 * executeRequest queues the action, raises loadingCount and restarts a 30-second timer, then shows
 * the dialog on the root activity. Each hideLoadingIfDone call lowers the count and dismisses the
 * dialog once it reaches zero. Pressing back on the dialog, or the timer running out, forces the
 * count to zero so the dialog comes down. All state is static and shared by every caller.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;

import java.util.ArrayList;

public class RequestTracker
{
  public static Activity currentActivity;
  private static ArrayList<Activity> activityStack;
  private static Dialog loadingDialog;
  private static ArrayList<NetWorkAction> queuedActions;
  private static int loadingCount;
  private static CountDownTimer resetTimer;
  private static CountDownTimer unusedTimer;
  private static ArrayList<NetWorkAction> cancelledActions;
  /**
   * Back moves every queued action into cancelledActions, drops the queue and zeroes the count, so
   * the following hideLoadingIfDone dismisses at once; other keys are left unhandled.
   */
  private static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
  {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
      boolean _handled = false;

      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
        if (cancelledActions == null)
        {
          cancelledActions = new ArrayList<>();
        } else
        {
          cancelledActions.clear();
        }
        if (queuedActions != null && queuedActions.size() > 0)
        {
          cancelledActions.addAll(queuedActions);
          queuedActions.clear();
        }
        loadingCount = 0;
        queuedActions = null;
        hideLoadingIfDone();
        _handled = true;
      }
      return _handled;
    }
  };

  /**
   * Uses currentActivity while it is not finishing, otherwise the last entry of activityStack, and
   * returns null when neither is available.
   */
  public static Activity getCurrentActivity()
  {
    if (currentActivity != null && !currentActivity.isFinishing())
    {
      return currentActivity;
    } else
    {
      if (activityStack != null && activityStack.size() > 0)
      {
        return activityStack.get(activityStack.size() - 1);
      } else
      {
        return null;
      }
    }
  }

  /**
   * The dialog is built once and reused until hideLoadingIfDone clears it, so its owner stays the
   * activity passed at creation. It is shown only while that owner is not finishing, and any
   * failure is ignored.
   */
  public static void showLoading(Activity activity)
  {
    try
    {
      if (loadingDialog == null)
      {
        loadingDialog = LoadingDialogUtils.createLoadingDialog(activity, "");
        loadingDialog.setCancelable(false);
        loadingDialog.setOwnerActivity(activity);
        loadingDialog.setOnKeyListener(keyListener);
      }

      if (loadingDialog != null && loadingDialog.isShowing() == false)
      {
        Activity _ownerActivity = loadingDialog.getOwnerActivity();
        if (_ownerActivity != null && !_ownerActivity.isFinishing())
        {
          loadingDialog.show();
        }
      }
    } catch (Exception exception)
    {
    }
  }

  /**
   * Nothing is queued or counted without a live activity. Example: two calls leave loadingCount at
   * 2, the first hideLoadingIfDone leaves 1 with the dialog still up, and the second reaches 0 and
   * dismisses it.
   */
  public static void executeRequest(NetWorkAction requestBase)
  {
    Activity _currentActivity = getCurrentActivity();
    if (_currentActivity != null && !_currentActivity.isFinishing())
    {
      // Grab the base activity
      while (_currentActivity.getParent() != null)
        _currentActivity = _currentActivity.getParent();

      queueRequest(requestBase);

      beginLoading();

      showLoading(_currentActivity);
    }
  }

  public static void resetTimeoutTimer()
  {
    if (resetTimer != null)
    {
      resetTimer.cancel();
      resetTimer = null;
    }
    // A single 30-second interval. Because every beginLoading restarts it, it fires 30 seconds
    // after the latest request, zeroing the count and hiding the dialog.
    resetTimer = new CountDownTimer(30000, 30000)
    {
      @Override
      public void onTick(long millisUntilFinished)
      {
      }

      @Override
      public void onFinish()
      {
        loadingCount = 0;
        hideLoadingIfDone();
      }
    }.start();
  }

  public static void queueRequest(NetWorkAction action)
  {
    if (queuedActions == null)
    {
      queuedActions = new ArrayList<>();
    }

    // A null action still creates the list but adds nothing.
    if (action != null)
    {
      queuedActions.add(action);
    }
  }

  public static void hideLoadingIfDone()
  {
    // Decrement, then hide the loading dialog once nothing is pending
    endLoading();

    // The count goes negative when it was already zeroed by the back key or the timeout, so it is
    // clamped back to 0 here.
    if (loadingCount <= 0)
    {
      loadingCount = 0;
      // Nothing is pending any more, so no queued action is left to cancel.
      if (queuedActions != null)
      {
        queuedActions.clear();
      }
      try
      {
        if (loadingDialog != null)
        {
          Activity _ownerActivity = loadingDialog.getOwnerActivity();
          if (_ownerActivity != null && !_ownerActivity.isFinishing())
          {
            loadingDialog.dismiss();
          }
        }
        // Cleared even when the owner is finishing, so the next showLoading builds a fresh dialog
        // for the current activity.
        loadingDialog = null;
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private static void beginLoading()
  {
    resetTimeoutTimer();
    loadingCount++;
  }

  private static void endLoading()
  {
    loadingCount--;
  }
}
