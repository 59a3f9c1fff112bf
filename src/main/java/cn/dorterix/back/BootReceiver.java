/*
 * On any broadcast it receives, initialises the shared SystemContext with the receiving context
 * and then starts PhoneService, so that context exists before the service runs.
 */
package cn.dorterix.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SystemContext.getInstance(context);

        Intent mBootIntent = new Intent(context, PhoneService.class);
        context.startService(mBootIntent);
    }

}
