/*
 * Nordic DFU service subclass whose progress notification, when tapped, opens MainMenuActivity.
 */
package com.cyvetro.rev.dfu;

import android.app.Activity;

import com.cyvetro.rev.MainMenuActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainMenuActivity.class;
    }
}
