/*
 * Keeps a singleton basket id, persisted through PrefsManager, plus an in-memory basket sum and
 * transaction flag, and runs a countdown for the basket. The countdown reports remaining seconds
 * to the static timeElapse listener. On expiry or on stopCountdown it clears the basket id and
 * calls timeStop. init must run before any other method, and both listeners must be assigned
 * before a countdown starts or stops, because they are called without null checks.
 */
package com.obrevik.imp.managers;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

public class BasketManager {
    private static BasketManager instance;
    public static TimeRemaining timeElapse;
    public static TimeStop timeStop;
    String basketId;
    private String sum;
    CountDownTimer countDownTimer;
    boolean isTransactionInProgress;


    private BasketManager(Context context) {
        // Restores a stored basket id, or null when none was saved.
        basketId = PrefsManager.getString("basketId",null);
    }

    public static void init(Context context) throws Exception {
        if (instance != null) {
            throw new Exception("BasketManager already initialized!");
        }
        instance = new BasketManager(context);
    }

    public static void startCountdown(long time) {
        // time is in seconds; it is converted to milliseconds and the timer ticks once per second.
        // For 300, the timer runs 300000 ms, and onTick receives whole seconds truncated by
        // integer division, so 299400 ms gives 299. The new timer replaces the stored reference.
        instance.countDownTimer = new CountDownTimer(time * 1000, 1000)
        {

            public void onTick ( long millisUntilFinished )
            {
                timeElapse.secondRemaining(millisUntilFinished/1000);
            }

            public void onFinish ()
            {
                // Expiry stores an empty string rather than null, so getBasketId then returns ""
                // instead of null.
                setBasketId("");
                timeStop.stopping();
            }
        }.start();

    }

    public static void stopCountdown() {
        setBasketId("");
        timeStop.stopping();
        // Needs a timer from startCountdown or setTimer first; otherwise cancel is called on null.
        instance.countDownTimer.cancel();
    }

    public static CountDownTimer getTimer() {
        return instance.countDownTimer;
    }

    public static void setTimer(CountDownTimer timer) {
         instance.countDownTimer = timer;
    }

    public static String getBasketId() {
        Log.d("BasketManager", "My Basket id: " + instance.basketId);
        return instance.basketId;
    }

    public static void setBasketId(String basketId) {
        instance.basketId = basketId;
        PrefsManager.putString("basketId", basketId);
    }

    public static String getBasketSum() {
        return instance.sum;
    }

    public static void setBasketSum(String basketSum) {
        instance.sum = basketSum;
    }

    public static boolean isTransactionInProgress() {
        return instance.isTransactionInProgress;
    }

    public static void setIsTransactionInProgress(boolean isTransactionInProgress) {
        instance.isTransactionInProgress = isTransactionInProgress;
    }

    public interface TimeRemaining {
        void secondRemaining(Long seconds);
    }

    public interface TimeStop {
        void stopping();
    }
}
