/*
 * Builds a modal dialog from a fixed layout that holds two text views used as the positive and
 * negative buttons. A Builder collects each button's label and click listener. create() then
 * inflates the layout, labels each button that was given text and hides each one that was not. It
 * also wraps each listener so that the listener receives the dialog and the matching
 * DialogInterface button constant. Touching outside the dialog does not close it.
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

public class PromptDialog extends Dialog {

	public PromptDialog(Context context, int theme) {
		super(context, theme);
	}

	public PromptDialog(Context context) {
		super(context);
	}
	
	/**
	 * Each setter returns the builder for chaining, and a later call for the same button replaces
	 * both its text and its listener.
	 */
	public static class Builder {
		private Context context;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
		
		public Builder(Context context){
			this.context = context;
		}
		
		public Builder setContentView(View v){
			this.contentView = v;
			return this;
		}
		
		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			// The resource must be plain text, because getText returns a CharSequence and this
			// cast succeeds only when that value is a String.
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
		
		public PromptDialog create(){
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			final PromptDialog dialog = new PromptDialog(context, R.style.Dialog);
			dialog.setCanceledOnTouchOutside(false);
			View layout = layoutInflater.inflate(R.layout.dialog_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// A null label hides the view with GONE so it takes no space. A label with a null
			// listener is shown, but tapping it does nothing.
			if(positiveButtonText != null){
				((TextView)layout.findViewById(R.id.dialog_help)).setText(positiveButtonText);
				if(positiveButtonClickListener!=null){
					((TextView)layout.findViewById(R.id.dialog_help)).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The listener receives this dialog and BUTTON_POSITIVE, and nothing
							// here dismisses the dialog, so the listener has to close it if
							// needed.
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			}else{
				layout.findViewById(R.id.dialog_help).setVisibility(View.GONE);
			}			
			if(negativeButtonText != null){
				((TextView)layout.findViewById(R.id.dialog_setting)).setText(negativeButtonText);
				if(negativeButtonClickListener!=null){
					((TextView)layout.findViewById(R.id.dialog_setting)).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			}else{
				layout.findViewById(R.id.dialog_setting).setVisibility(View.GONE);
			}
			
			// The same inflated layout that was added above is set again as the content view, so
			// it replaces the window's content.
			dialog.setContentView(layout);
			return dialog;
			
		}
		
	}

}
