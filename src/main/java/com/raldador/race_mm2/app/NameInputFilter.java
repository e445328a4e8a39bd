/*
 * Keeps only characters that Character.isLetterOrDigit accepts, which include Han characters, and
 * keeps the field to at most MAX_LENGTH characters in total. Android calls filter on every edit,
 * and when any character is dropped it shows a short toast on the given screen.
 */
package com.raldador.race_mm2.app;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * 玩家名字输入过滤: 只收汉字、字母和数字, 最多 8 个字; 拒收时提示.
 */
final class NameInputFilter implements InputFilter {
	private static final int MAX_LENGTH = 8;

	final AchievementScreen screen;

	NameInputFilter(AchievementScreen screen) {
		this.screen = screen;
	}

	@Override
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		// This is the room left once the replaced span dend - dstart is removed; with 6 characters
		// in dest and 2 of them selected, room is 8 - (6 - 2) = 4.
		int room = MAX_LENGTH - (dest.length() - (dend - dstart));
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (Character.isLetterOrDigit(c) && kept.length() < room) {
				kept.append(c);
			}
		}
		// Returning null accepts the source as typed, so the kept text replaces it only when
		// something was dropped.
		if (kept.length() == end - start) {
			return null;
		}
		Toast.makeText(screen, "名字只能是" + MAX_LENGTH + "个以内的汉字、字母或数字", Toast.LENGTH_SHORT).show();
		return kept;
	}
}
