/*
 * Base for the antispam input dialogs: a subclass passes the old item and resource ids to the
 * constructor, which by default inflates a shared layout with an info line, a hidden error text
 * and an edit field prefilled with the old item, then builds an AlertDialog around it. The
 * positive button hands getItem() to the listener's onOK, and when that returns false a Handler
 * message opens the dialog again after the button has closed it. The negative button and a
 * back-key cancel both reach the listener's onCancel. With bCustomView true, show and dismiss do
 * nothing until the subclass has called createDialog.
 */
package com.telsarix.msecurity2.antispam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telsarix.v3mobileforalj.R;

/**
 * This class is an abstract class which contains common fields and methods for all dialogs used in antispam
 *
 * @param <T> type of the item entered in the dialog
 */
abstract class ASInputDialog<T> {
    
    private final static String TAG = "ASInputDialog";
    private static final boolean DEBUG = false;
    
    /**
     * onOK returns true to let the dialog close and false to have it shown again, for example
     * after invalid input.
     */
    static interface OnDlgListener<U> {
        boolean onOK(U item);
        void onCancel();
    }
    
    /** Common resource fields used in almost all dialogs made in Antispam*/
    protected static final int LAYOUT_RES_ID = R.layout.antispam_modifydialog;
    protected static final int ERR_RES_ID = R.id.antispam_errmsg;
    protected static final int EDIT_RES_ID = R.id.antispam_edit;
    protected static final int SETTING_RES_ID = R.id.antispam_setting;
    protected static final int INFO_RES_ID = R.id.antispam_infomsg;
    protected static final int BLOCKCALL_RES_ID = R.id.block_call;/*CheckBox*/
    protected static final int BLOCKSMS_RES_ID = R.id.block_sms;/*CheckBox*/
    
    protected AlertDialog mDialog = null;
    
    protected TextView mErrmsg = null;
    protected TextView mEdit = null;
    
    private String mOldItem = null;
    private OnDlgListener<T> mListener = null;
    
    /**
     * Message code handled by mHandler; it reopens mDialog.
     */
    private static final int DIALOG_SHOWAGAIN = 0;
    
    private Handler mHandler = null;
    
    protected ASInputDialog(Context cxt, String item, int titleResId, int infoResId, int posResId, int negResId) {
        this(cxt, item, titleResId, infoResId, posResId, negResId, false);
    }
    
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so these dialogs are
     * expected to be built on the UI thread. With bCustomView true, neither view nor dialog is
     * built here and mDialog stays null until a subclass calls createDialog.
     */
    protected ASInputDialog(Context cxt, String item, int titleResId, int infoResId, int posResId, int negResId, boolean bCustomView) {
        mOldItem = item;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (DIALOG_SHOWAGAIN == msg.what) {
                    mDialog.show();
                }
            }
        };
        
        if (!bCustomView) {
            View v = createView(cxt, item, infoResId);
            createDialog(cxt, v, titleResId, posResId, negResId);
        }
    }
    
    protected void createDialog(Context cxt, View v, int titleResId, int posResId, int negResId) {
        final AlertDialog dialog = new AlertDialog.Builder(cxt)
                .setView(v)
                .setIcon(R.drawable.alert_icon)
                .setPositiveButton(posResId, mDlgListener)
                .setNegativeButton(negResId, mDlgListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dlg) {
                        if (mListener!= null) {
                            mListener.onCancel();
                        }
                    } 
                })
                .setTitle(cxt.getString(titleResId)).create();
        
        // Touching outside does not cancel; the back key still cancels and reaches onCancel
        // through the cancel listener above.
        dialog.setCanceledOnTouchOutside(false);
        mDialog = dialog;
    }
    
    public void show() {
        if (mDialog != null) { 
            mDialog.show(); 
        }
    }
    
    public void dismiss() {
        if (mDialog != null) { 
            mDialog.dismiss();
        }
    }
    
    public String getOldItem() {
        return mOldItem;
    }
    
    public void setListener(OnDlgListener<T> l) {
        mListener = l;
    }
    
    /**
     * Each view lookup is null-checked so a layout missing one of these views still inflates
     * without error; mEdit is assigned even when the edit view is missing, leaving it null. The
     * settings checkbox group starts hidden.
     */
    protected View createView(Context cxt, final String item, int infoResId) {
        View v;
        LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(LAYOUT_RES_ID, null, false);
        
        TextView infoView = (TextView) v.findViewById(INFO_RES_ID);
        if (infoView != null) {
            infoView.setText(infoResId);
        }
        
        TextView errView = (TextView) v.findViewById(ERR_RES_ID);
        if (errView != null) {
            errView.setVisibility(View.GONE);
            mErrmsg = errView;
        }
        
        TextView editView = (TextView) v.findViewById(EDIT_RES_ID);
        if (editView != null) {
            editView.setText(item);
            editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Requests the soft keyboard on every focus change, whether focus is gained or
                    // lost.
                    mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
                }
            });
        }
        mEdit = editView;
        
        View checkboxes = v.findViewById(SETTING_RES_ID);
        if (checkboxes != null) {
            checkboxes.setVisibility(View.GONE);
        }
        
        return v;
    }
    
    /**
     * AlertDialog closes itself after a button's onClick returns, so a failed onOK cannot keep it
     * open directly; posting DIALOG_SHOWAGAIN shows it again once the current click has been
     * handled.
     */
    private DialogInterface.OnClickListener mDlgListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dlg, int which) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                boolean bDismiss = true;
                if (mListener != null) {
                    bDismiss = mListener.onOK(getItem());
                }
                
                // if some error occurs, let the dialog show again 
                if (!bDismiss) {
                    Message msg = mHandler.obtainMessage(DIALOG_SHOWAGAIN);
                    msg.sendToTarget();
                }
            } else {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        }
    };
    
    /**
     * Supplies the value handed to onOK when the positive button is pressed, built by the subclass
     * from its views.
     */
    protected abstract T getItem();
}
