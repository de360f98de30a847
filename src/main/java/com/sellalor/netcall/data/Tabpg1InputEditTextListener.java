/*
 * Edits the dial field the way keypad buttons do: an insertion replaces any selection at the
 * cursor, and a deletion works like backspace.
 */
package com.sellalor.netcall.data;

import android.widget.EditText;

/**
 * Keypad input into the number field at its cursor.
 */
public class Tabpg1InputEditTextListener {

	public static void insertText(EditText editText, String text) {
		// The selection ends are ordered and clamped at 0 because they are -1 when the field has
		// no cursor; in that case the text is inserted at the front.
		int start = Math.max(Math.min(editText.getSelectionStart(), editText.getSelectionEnd()), 0);
		int end = Math.max(Math.max(editText.getSelectionStart(), editText.getSelectionEnd()), 0);
		editText.getText().replace(start, end, text);
		// The cursor moves past the inserted text, so inserting "12" at position 3 leaves it at 5.
		editText.setSelection(start + text.length());
	}

	/**
	 * Removes the selection, or else the character before the cursor.
	 */
	public static void deleteText(EditText editText) {
		int start = Math.max(Math.min(editText.getSelectionStart(), editText.getSelectionEnd()), 0);
		int end = Math.max(Math.max(editText.getSelectionStart(), editText.getSelectionEnd()), 0);
		// With no selection, the range widens one character back, so a cursor at 4 deletes index
		// 3; at 0 nothing is removed.
		if (start == end && start > 0) {
			start--;
		}
		editText.getText().delete(start, end);
	}

	public static void setEditTextCursorIndexLast(EditText editText) {
		editText.setSelection(editText.getText().length());
	}
}
