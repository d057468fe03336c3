/*
 * Starts TaskService whenever this receiver gets a broadcast, through startWakefulService, which
 * holds a wake lock until the service releases it with completeWakefulIntent.
 */
package camera.mujji.vintage.effect.digital;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import camera.mujji.vintage.effect.digital.main.services.TaskService;

public class BootCompletedIntentReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("BootCompletedIntentReceiver just started the service");

        Intent startServiceIntent = new Intent(context, TaskService.class);
        startWakefulService(context, startServiceIntent);

    }
}
