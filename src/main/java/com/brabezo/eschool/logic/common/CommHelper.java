/*
 * Shows a dialog saying the network connection failed. OK opens the system wireless settings
 * screen, and Cancel only closes the dialog.
 */
package com.brabezo.eschool.logic.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brabezo.eanxin.R;

/**
 * 公共窗口类
 * 
 */
public class CommHelper {

	/**
	 * 网络配置对话框
	 */
	public static void showNetCfgDlg(final Context context) {
		AlertDialog.Builder builders = new AlertDialog.Builder(context);
		builders.setTitle(context.getString(R.string.hint)); 
		builders.setMessage(R.string.network_conn_fail_cfg);
        builders.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){  
            public void onClick(DialogInterface dialog, int which)
            {
            	// The settings screen is opened with the context passed in.
            	context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            }  
        });  
         builders.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){  
             // Left empty because AlertDialog dismisses itself when a button is pressed.
             public void onClick(DialogInterface dialog, int whichButton){       
             }  
         });  
         builders.show();  
	}
	
}
