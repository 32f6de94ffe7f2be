/*
 * Polls the server for the state of the current basket's transaction and posts a notification once
 * that transaction ends. Each start command launches a 15-second countdown, and when it finishes
 * the transaction is queried. A pending status or a failed call restarts the countdown. A final
 * status broadcasts an update, picks the failure or success text and target, and shows the
 * notification. The callback fills the shared title, text and intent fields before
 * showNotification reads them.
 */
package com.obrevik.imp;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.transaction.GetTransactionInProgressParamModel;
import com.obrevik.imp.datamodels.transaction.TransactionInProgressModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.ui.activities.TicketsActivity;

import java.util.List;

public class TransactionService extends IntentService {

    private static final String TAG = "TransactionService";

    private NotificationManager notificationManager;
    /**
     * One fixed notification id, so each new notification replaces the previous one and onDestroy
     * can cancel it.
     */
    private static final int id = 123456789;

    String title, text;
    Intent intent;

    IObreVikApi api = ApiManager.getObreVikApiNetwork();
    /**
     * Read once when the service object is created, and used in the success text.
     */
    String email = ApiManager.getUserName();

    public TransactionService() {
        super("TransactionService");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Each call starts its own polling chain, so repeated start commands poll in parallel.
        countDownTimer();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationManager.cancel(id);
    }


    private void countDownTimer() {

        new CountDownTimer(15000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

                // The basket id is read each time the countdown finishes, not once at start.
                api.get_transaction_in_progress(new GetTransactionInProgressParamModel(BasketManager.getBasketId(), false), new CallbackBase<TransactionInProgressModel>(null,"",false) {
                    @Override
                    public void onSuccess(TransactionInProgressModel transactionInProgressModel) {
                        Log.d(TAG, transactionInProgressModel.Status);
                        // Status is parsed as an integer. Below 2 keeps polling, exactly 2 is
                        // failure, and above 2 is success. For example, status 3 broadcasts, sets
                        // the success text and target, and notifies.
                        if(Integer.parseInt(transactionInProgressModel.Status) >= 2){
                            title = getResources().getString(R.string.notification_title);
                            Intent resultIntent = new Intent();
                            resultIntent.setAction("hu.obrevik.imp.ui");
                            sendBroadcast(resultIntent);

                            if(Integer.parseInt(transactionInProgressModel.Status) == 2){
                                setOnFail();
                            }  else {
                                setOnSuccess();
                            }
                            showNotification();
                        } else {
                            countDownTimer();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, List errorParams) {
                        countDownTimer();
                    }
                });
            }
        }.start();
    }

    private void setOnFail() {
        text = getResources().getString(R.string.notification_text_fail);
        intent = new Intent(this, TicketsActivity.class);
    }

    private void setOnSuccess() {
        text = getResources().getString(R.string.notification_text_success, email);
        intent = new Intent(this, TicketsActivity.class);
    }

    private void showNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with those
        // of this intent. Both branches set this intent to open TicketsActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.noti_icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notification = builder.build();

        notificationManager.notify(id, notification);
    }
}
