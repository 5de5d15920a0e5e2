package cn.valvoto.mall.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.valvoto.mall.AppManager;
import cn.valvoto.mall.R;

/**
 * Exit confirmation shown on the back key: OK finishes every activity and ends the process,
 * Cancel just closes the dialog.
 */
public class NewDialog {

	private Context context;

	public NewDialog(Context context) {
		this.context = context;
	}

	public void dialogExit() {
		new AlertDialog.Builder(context)
				.setMessage(R.string.exit_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AppManager.getAppManager().finishAllActivity();
						System.exit(0);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
