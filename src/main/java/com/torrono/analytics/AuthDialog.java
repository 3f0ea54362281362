/*
 * Builds a modal confirm dialog from resources found by name through ResUtil, with an OK and a
 * Cancel button that work by touch or by remote-control keys. The pressed state of the two buttons
 * stands for the key selection: Left selects OK, Right selects Cancel, and Center or Enter fires
 * the selected button's listener and then dismisses the dialog. setPositiveButton and
 * setNegativeButton must both be called before show, because clicks and key presses call the
 * stored listeners directly.
 */
package com.torrono.analytics;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 封装订购鉴权dialog
 */
public class AuthDialog {

    /**
     * Used only for the ResUtil lookups of the style, the layout and the view ids.
     */
    private Context context;

    private Dialog mDialog;

    private Button mxly_dialog_id_ok;
    private Button mxly_dialog_id_cancel;
    private TextView xmly_dailog_content;
    
    private ButtonListener positiveListener;
    private ButtonListener negativeListener;

    public AuthDialog(Context context, String content) {
        this.context = context;
        // The style, the layout and the three view ids are resolved by name, so each must exist in
        // the app's resources.
        mDialog = new Dialog(this.context, ResUtil.getStyleId(context, "mxly_dialog"));
        mDialog.setContentView(ResUtil.getLayoutId(this.context, "mxly_order_dialog"));
        // Touching outside does not close it; the buttons and the keys are the only ways out.
        mDialog.setCanceledOnTouchOutside(false);
        xmly_dailog_content = mDialog.findViewById(ResUtil.getId(context, "xmly_dailog_content"));
        xmly_dailog_content.setText(content);

        mxly_dialog_id_ok = mDialog.findViewById(ResUtil.getId(context, "mxly_dialog_id_ok"));
        mxly_dialog_id_cancel = mDialog.findViewById(ResUtil.getId(context, "mxly_dialog_id_cancel"));
        mxly_dialog_id_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A touch click only calls the listener and leaves dismissing to it, unlike the
                // key path below.
                positiveListener.onClick();

            }
        });
        mxly_dialog_id_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                negativeListener.onClick();
            }
        });
        
        // Returning true for every key consumes all of them, Back included, so the dialog never
        // closes through default key handling.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
           	 // Only key-down acts; key-up events are swallowed with no effect.
           	 if(event.getAction()==KeyEvent.ACTION_DOWN){
                    Log.i("AlertDialog",String.format("%d",keyCode));
                    if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                        mxly_dialog_id_ok.setPressed(true);
                        mxly_dialog_id_cancel.setPressed(false);
                   }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                       mxly_dialog_id_ok.setPressed(false);
                       mxly_dialog_id_cancel.setPressed(true);
                   }else if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER && mxly_dialog_id_cancel.isPressed())||
                            (mxly_dialog_id_cancel.isPressed() && keyCode ==  KeyEvent.KEYCODE_ENTER)){
                       if(mxly_dialog_id_cancel.isPressed()){
                          negativeListener.onClick();
                          dismiss();
                       }
                   }else if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER && mxly_dialog_id_ok.isPressed())||
                	       (mxly_dialog_id_ok.isPressed() && keyCode ==  KeyEvent.KEYCODE_ENTER)){
	                    if(mxly_dialog_id_ok.isPressed()){
	                        positiveListener.onClick();
	                        dismiss();
	                   }
           			}
            }
                return true;
            }
        });
    }

    public void show() {

        // Calling show while the dialog is already visible does nothing.
        if (!mDialog.isShowing()) {

            mDialog.show();
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void setPositiveButton(String btnName, ButtonListener listener) {
        mxly_dialog_id_ok.setText(btnName);
        mxly_dialog_id_ok.setPressed(false);
        this.positiveListener = listener;
    }

    public void setNegativeButton(String btnName, ButtonListener listener) {
        mxly_dialog_id_cancel.setText(btnName);
        // Makes Cancel the first key selection; setPositiveButton clears OK, so Cancel is selected
        // in whichever order the setters run.
        mxly_dialog_id_cancel.setPressed(true);
        this.negativeListener = listener;
    }

    public interface ButtonListener {

        void onClick();
    }

}
