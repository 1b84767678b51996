/*
 * Base for activities hosted inside HomeTabActivity. The menu key is consumed and forwarded to the
 * parent's moreClick. Back presses go to the parent first, and when it returns true, two presses
 * are needed to exit the application.
 */
package com.brabezo.eschool.logic.system;

import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.logic.base.BaseActivity;

public abstract class HomeBaseActivity extends BaseActivity {

	protected TerminalPart mCard;
	protected int mCurIndex;
	protected int mCurRgIndex;
	protected int mMenuFlag;

	@Override

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:

			if (this.getParent() instanceof HomeTabActivity) {

				((HomeTabActivity) this.getParent()).moreClick(null);
			}

			ret = true;

			break;
		}

		return ret;
	}

	private boolean exitflag;

	@Override
	public void onBackPressed() {
		boolean esc = ((HomeTabActivity) getParent()).onChildBackPressed();
		if (esc) {
			if (exitflag) {
				mApplication.exitApp();
			} else {
				exitflag = true;
				Toast.makeText(this, "再按一次退出!", Toast.LENGTH_SHORT).show();
				// The flag is cleared after 2000 ms, so both presses must fall within two seconds.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						exitflag = false;
					}
				}, 2000);
			}

		}
	}

}
