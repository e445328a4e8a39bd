/*
 * When the name dialog's confirm button is pressed, passes the typed text to the achievement view
 * held by the screen's GameView loop, which requires that loop to exist.
 */
package com.raldador.race_mm2.app;

import android.content.DialogInterface;
import android.widget.EditText;

import com.bridero.speed.xui.achieve.AchieveScreen;

/**
 * 名字输入框的 "确定": 把输入的名字交给成就界面显示并保存.
 */
final class NameConfirmListener implements DialogInterface.OnClickListener {
	final AchievementScreen screen;
	final EditText text;

	NameConfirmListener(AchievementScreen screen, EditText text) {
		this.screen = screen;
		this.text = text;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		((AchieveScreen) screen.gameView.getLoop().getScreen()).setName(text.getText().toString());
	}
}
