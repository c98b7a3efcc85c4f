/*
 * Builds a name-entry dialog. The Builder collects the message, the button labels and their
 * listeners; create() then inflates the layout, turns the two text views into buttons and returns
 * a FileManagerDialog with the R.style.Dialog theme. The setters must run before create(), because
 * create() copies their current values into the views at that moment. Afterwards the caller reads
 * the typed name through getText(), typically from the positive listener, and dismisses the dialog
 * itself.
 */
package com.zenvarex.carbox.audio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvarex.carboxlink.R;

/**
 * Dialog that asks for a name (R.layout.file_dialog_layout): a message, a name field and two
 * buttons. The buttons pass the dialog to their listeners and do not dismiss it themselves.
 */
public class FileManagerDialog extends Dialog {

	public FileManagerDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String content;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Holds the field from the most recent create(), so calling create() twice makes getText()
		 * read the second dialog's field.
		 */
		private EditText nameEdit;
		/**
		 * Called from the click handlers with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE;
		 * each must be set before its button can be tapped, as the handlers call it without a null
		 * check.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/** The message shown above the name field. */
		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/** The name typed so far; valid once create() has run. */
		public String getText() {
			return nameEdit.getText().toString();
		}

		public FileManagerDialog create() {
			// Final so the anonymous click handlers below can capture it and hand it to the
			// listeners.
			final FileManagerDialog dialog = new FileManagerDialog(context, R.style.Dialog);
			// Inflated with no parent, so the root element's layout attributes only take effect
			// once setContentView attaches the view.
			View layout = LayoutInflater.from(context).inflate(R.layout.file_dialog_layout, null);
			((TextView) layout.findViewById(R.id.msg)).setText(content);
			nameEdit = (EditText) layout.findViewById(R.id.file_name);
			TextView confirm = (TextView) layout.findViewById(R.id.confirm);
			confirm.setText(positiveButtonText);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			TextView cancel = (TextView) layout.findViewById(R.id.cancel);
			cancel.setText(negativeButtonText);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
