/*
 * Builds and shows the app's UI messages: alert dialogs with a custom title and a two-button body
 * inflated from a layout, a list-selection dialog, a spinner progress dialog, a full-screen
 * waiting popup and a large-text toast. The short showAlertMsg overloads fill in default title and
 * button text and pass everything to the seven-argument version, which does all the dialog wiring.
 * Each builder creates its AlertDialog before the views, so the button and item listeners can
 * capture it, hand it to the caller's DialogInterface listener, and dismiss it. Only the progress
 * and popup methods return a handle, and the caller must close those.
 */
package com.dangdang.tv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dangdang.tv.R;
import com.dangdang.tv.adapter.DialogListViewAdapter;

/**
 * 对话框帮助类
 */
public class DialogUtil {

    /**
     * 显示一个简单对话框.
     * 
     * @param context
     * @param title
     * @param msg
     * @param positiveListener
     */
    public static void showAlertMsg(Context context, String title, String msg, String positiveText,
            final DialogInterface.OnClickListener positiveListener, String cancelText,
            final DialogInterface.OnClickListener cancelListener) {
        // 判断Activity是否在运行，如果是不在运行，则返回，不显示提醒了
        if (context instanceof Activity) {
            // A dialog on a finishing Activity has no live window to attach to, so the call
            // returns without showing anything; a non-Activity context skips this check.
            if (((Activity) context).isFinishing())
                return;
        }

        // Created first so the click listeners below can capture it as a final reference and pass
        // it to the caller's listener.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        TextView titleView = new TextView(context);
        titleView.setPadding(20, 20, 20, 20);
        titleView.setTextSize(30);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(title);
        // A null title drops the title bar rather than showing an empty padded one; the TextView
        // is still built but not used.
        dialog.setCustomTitle(title == null ? null : titleView);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must contain views with the ids text, positiveButton and negativeButton; with
        // a null parent the root's own layout params are not applied.
        View customView = inflater.inflate(R.layout.custom_dialog, null);

        TextView content = (TextView) customView.findViewById(R.id.text);
        content.setText(msg);

        final Button positiveB = (Button) customView.findViewById(R.id.positiveButton);
        positiveB.setText(positiveText);
        positiveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveListener != null) {
                    // Both buttons pass 0 as the button index, so a listener shared between them
                    // cannot tell from that argument which one was pressed.
                    positiveListener.onClick(dialog, 0);
                }
                // Dismissal happens after the listener whether or not one was given, so a null
                // listener still closes the dialog.
                dialog.dismiss();
            }
        });

        final Button negativeB = (Button) customView.findViewById(R.id.negativeButton);
        // The shorter overloads pass null here; the button then shows empty text but is still
        // wired to dismiss.
        negativeB.setText(cancelText);
        negativeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, 0);
                }
                dialog.dismiss();
            }
        });

        dialog.setView(customView);

        dialog.show();
        // Requested after show() so the dialog window exists; on a key-driven screen this puts the
        // first selection on the positive button.
        positiveB.requestFocus();
    }

    /**
     * 仅仅显示消息，标题默认为"提示",按钮默认为"确定"
     * 
     * @param context
     * @param msg
     */
    public static void showAlertMsg(Context context, String msg) {
        showAlertMsg(context, "提示", msg, "确定", null, null, null);
    }

    /**
     * 显示提醒信息，提供一个确定按钮
     * 
     * @param context
     * @param msg
     */
    public static void showAlertMsg(Context context, String title, String msg) {
        showAlertMsg(context, title, msg, "确定", null, null, null);
    }

    /**
     * 显示提醒信息，提供一个确定按钮
     * 
     * @param context
     * @param msg
     * @param onClickEvt
     */
    public static void showAlertMsg(Context context, String title, String msg,
            DialogInterface.OnClickListener onClickEvt) {
        showAlertMsg(context, title, msg, "确定", onClickEvt, null, null);
    }

    /**
     * 显示提醒信息，提供一个确定按钮
     * 
     * @param context
     * @param msg
     * @param onClickEvt
     */
    public static void showAlertMsg(Context context, String title, String msg,
            DialogInterface.OnClickListener onClickEvt, String negativeButtonText) {
        // Only the negative label is supplied; its listener is null, so pressing it just
        // dismisses.
        showAlertMsg(context, title, msg, "确定", onClickEvt, negativeButtonText, null);
    }

    /**
     * 
     * @param context
     * @param title
     * @param contents
     * @param onClickListener
     *            ：选择监听
     */
    public static void showListViewDialog(Context context, String title, String[] contents,
            DialogInterface.OnClickListener onClickListener) {
        // Null button text leaves the optional button row untouched, so only a list tap closes the
        // dialog.
        showListViewDialog(context, title, contents, onClickListener, null, null);
    }

    /**
     * 
     * @param context
     * @param title
     * @param contents
     * @param positiveButtonText
     *            :不显示按钮，传入null
     * @param positiveButtonOnClickListener
     *            :结合上自己，这样可以示使用一个dialog
     */
    public static void showListViewDialog(Context context, String title, final String[] contents,
            final DialogInterface.OnClickListener onItemClickListener, String positiveButtonText,
            final DialogInterface.OnClickListener positiveButtonOnClickListener) {
        // A null or blank title falls back to "请选择"; unlike showAlertMsg, this title bar is always
        // shown.
        String dialogTitle = StringUtil.isBlank(title) ? "请选择" : title;

        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        TextView titleView = new TextView(context);
        titleView.setPadding(20, 15, 20, 15);
        titleView.setTextSize(35);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(dialogTitle);
        dialog.setCustomTitle(titleView);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must contain listView, positiveButton and negativeButton, and the buttons'
        // parent must be a LinearLayout for the cast below.
        View view = inflater.inflate(R.layout.custom_dialog_listview, null);

        final ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new DialogListViewAdapter(context, contents));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // onItemClickListener is called without a null check, so it must be non-null;
                // position indexes into contents, e.g. tapping the third row passes 2.
                onItemClickListener.onClick(dialog, position);
                dialog.dismiss();
            }
        });

        // Only this branch sets the buttons' parent to VISIBLE.
        if (positiveButtonText != null) {
            final Button positiveB = (Button) view.findViewById(R.id.positiveButton);
            positiveB.setText(positiveButtonText);
            positiveB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveButtonOnClickListener != null) {
                        positiveButtonOnClickListener.onClick(dialog, 0);
                    }
                    dialog.dismiss();
                }
            });

            final Button negativeB = (Button) view.findViewById(R.id.negativeButton);
            // The cancel label is fixed and the button only dismisses; no caller listener is
            // involved.
            negativeB.setText("取消");
            negativeB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ((LinearLayout) positiveB.getParent()).setVisibility(View.VISIBLE);
        }

        dialog.setView(view);
        dialog.show();
    }

    /**
     * 显示进度对话框.
     * 
     * @param context
     * @param title
     * @param msg
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String msg) {

        // 判断Activity是否在运行，如果是不在运行，则返回，不显示提醒了
        if (context instanceof Activity) {
            // Callers must handle null here, because no dialog was created.
            if (((Activity) context).isFinishing())
                return null;
        }

        // Returned to the caller, who must dismiss it; nothing in this method closes it.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setIcon(R.drawable.icon);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        dialog.show();

        return dialog;
    }

    /**
     * 创建并显示一个等待的PopupWindow
     * 
     * @param context
     *            ：主Activity
     * @param msg
     * @param isCanCancel
     *            ：是否能取消
     * @return PopupWindow
     */
    public static PopupWindow showMyWaitingProgressDialog(final Activity context, String msg,
            boolean isCanCancel) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_progressbar, null);
        TextView text = (TextView) contentView.findViewById(R.id.text);
        text.setText(msg);
        // MATCH_PARENT in both directions makes the popup cover the whole window and block the
        // views under it; the focusable flag equals isCanCancel, so only a cancelable popup takes
        // key input.
        final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, isCanCancel);
        // A PopupWindow reacts to the back key and outside touches only when it has a background,
        // so an empty BitmapDrawable is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (isCanCancel) {
            contentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean returnValue = false;
                    // Only BACK is consumed; other keys return false and pass on.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                        returnValue = true;
                    }
                    return returnValue;
                }
            });
        }
        // Anchored to the Activity's decor view, so that window must already be attached; centered
        // with zero offset.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Focus on the content view lets its key listener receive the back key.
        contentView.requestFocus();
        return popupWindow;
    }

    /**
     * 显示自定义样式的Toast提示.
     */
    public static void showToastMsg(Context context, String msg) {
        TextView messageView = new TextView(context);
        // ARGB colour: alpha 0xC0 (192 of 255) over black, about 75% opaque, so the white text
        // stays readable.
        messageView.setBackgroundColor(Color.parseColor("#C0000000"));
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(20, 20, 20, 20);
        messageView.setTextSize(30);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(msg);

        // A Toast with a custom view replaces the default toast look.
        Toast toast = new Toast(context);
        toast.setView(messageView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
