/*
 * Handles any incoming broadcast by passing the receiving context to Dangdang.exitAppProcesses;
 * the intent's contents are never read.
 */
package com.dangdang.tv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dangdang.tv.config.Dangdang;

public class AppExitReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Dangdang.exitAppProcesses(context);
	}
}
