/*
 * Dialog with a custom layout and a fluent Builder: set the message and optional positive and
 * negative button texts and listeners, then call create. create inflates delete_dialog_layout,
 * writes the message into del_msg and shows each action in its confirm or cancel view, hiding that
 * view when no text was given. A tap forwards the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to
 * the listener; nothing here dismisses the dialog, so a listener that wants it closed must dismiss
 * it itself.
 */
package com.zenvarex.carbox.customWidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvarex.carboxlink.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private String content;
		private View contentView;
		DialogInterface.OnClickListener negativeButtonClickListener;
		DialogInterface.OnClickListener positiveButtonClickListener;

		/**
		 * The context supplies resource strings, the layout inflater and the dialog's own context.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/** The message shown above the buttons. */
		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Resolves a string resource ID through the context and casts the resulting text to
		 * String.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context,
					R.style.Dialog);
			// Touches outside the dialog do not close it.
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(R.layout.delete_dialog_layout, null);
			((TextView) layout.findViewById(R.id.del_msg)).setText(content);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The positive action is shown in the confirm view. When no text is set, that view
			// is removed from the layout.
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(R.id.confirm))
						.setText(positiveButtonText);
				// With text but no listener the view shows the text and no click handler is
				// attached.
				if (positiveButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.confirm))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Passes the dialog built here, not the tapped view, so the
									// listener can call dismiss on it.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.confirm).setVisibility(View.GONE);
			}
			// The negative action is shown in the cancel view and hidden in the same way
			// when it has no text.
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.cancel))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.cancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.cancel).setVisibility(
						View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
