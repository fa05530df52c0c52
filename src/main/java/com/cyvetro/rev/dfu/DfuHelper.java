/*
 * Starts a Bluetooth firmware upload through the Nordic DFU library by packing the device address
 * and name, the file's MIME type, type, path and URIs into an Intent for DfuService. The upload is
 * skipped if a DfuService instance is already running, as reported by ActivityManager. On Android
 * 8 and later the library's notification channel is created before the service starts.
 */
package com.cyvetro.rev.dfu;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceInitiator;

public class DfuHelper {
    public static DfuHelper instance;


    /**
     * Lazily creates the shared instance on the first call, and every later call returns that same
     * object; the field is public, so other code can also replace it.
     */
    public static DfuHelper getInstance(){
        if(instance == null)
            instance = new DfuHelper();
        return instance;
    }

    public void startUpload(final Context context, final BluetoothDevice device, final int fileType, String filePath, final Uri fileStreamUri, final String fileName, final Uri initFileStreamUri) {
        // A call made while an upload is running returns silently, so no second upload is queued.
        if (isDfuServiceRunning(context)) return;

        final Intent service = new Intent(context, DfuService.class);
        service.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, device.getAddress());
        service.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, device.getName());

        // A fileType of 0 selects the zip MIME type and any other value selects octet-stream;
        // fileType itself is also passed on unchanged.
        final String fileType2 = (fileType == 0) ? "application/zip" : "application/octet-stream";
        service.putExtra(DfuBaseService.EXTRA_FILE_MIME_TYPE, fileType2);
        service.putExtra(DfuBaseService.EXTRA_FILE_TYPE, fileType);
        service.putExtra(DfuBaseService.EXTRA_FILE_PATH, filePath);
        service.putExtra(DfuBaseService.EXTRA_FILE_URI, fileStreamUri);
        service.putExtra(DfuBaseService.EXTRA_INIT_FILE_URI, initFileStreamUri);
        // The service runs in the foreground with a notification on the library's "dfu" channel,
        // which must exist on Android 8 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(context);
        }
        context.startService(service);
    }

    private boolean isDfuServiceRunning(final Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; only an entry whose class name equals
        // DfuService counts.
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
}
