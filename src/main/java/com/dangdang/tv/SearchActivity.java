/*
 * Serves as the search entry screen with two ways to search: a keyword dialog and a barcode
 * dialog. Each dialog is built on first use and then cached. Confirming non-blank input opens
 * `SearchGoodsListActivity` with a search type and the text. Blank input shows a toast and reopens
 * the same dialog. A barcode result that comes back from another screen under
 * `REQUESTCODE_BARCODESEARCH` takes the same path. The static `startRecognizerIntent` helper lets
 * any activity launch speech input.
 */
package com.dangdang.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.EditTextHelpUtil;
import com.dangdang.tv.util.StringUtil;

public class SearchActivity extends NavigationActivity implements View.OnClickListener {

    /**
     * The request codes tell results apart in `onActivityResult`; this class acts only on the
     * barcode code.
     */
    public static final int REQUESTCODE_BARCODESEARCH = 1;
    public static final int REQUESTCODE_VOICE = 2;
    /**
     * The dialogs and their edit fields are created once and kept, so any typed text is still
     * there when a dialog is shown again.
     */
    private Dialog barcodeDialog, editDialog;
    private EditText barcodeEditText, editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        initTitleBar(SEARCH);
        findViewById(R.id.textSearch).setOnClickListener(this);
        findViewById(R.id.barcodeSearch).setOnClickListener(this);
        findViewById(R.id.barcodeSearch).requestFocus();
    }

    /**
     * Static so other activities can start voice input. The recognizer's result goes to the passed
     * activity's own `onActivityResult` under `REQUESTCODE_VOICE` (2).
     */
    public static void startRecognizerIntent(Activity context) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请对准麦克风说出你要搜索的内容");
        context.startActivityForResult(intent, REQUESTCODE_VOICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.barcodeSearch:
                showBarcodeSearchDialog();
                break;
            case R.id.textSearch:
                showTextSearchDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results carrying the barcode request code are handled; cancellations and
        // other codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_BARCODESEARCH) {
                String text = data.getStringExtra("text");
                // "-1" signals that the camera could not be opened
                if ("-1".equals(text)) {
                    DialogUtil.showToastMsg(this, "调用摄像头失败");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", SearchGoodsListActivity.SEARCH_TYPE_BARCODE);
                    // The same "text" extra checked above is passed on as the barcode to search
                    // for.
                    bundle.putString("text", data.getStringExtra("text"));
                    startOtherActivity(SearchGoodsListActivity.class, bundle, false);
                }
            }
        }
    }

    private void showTextSearchDialog() {
        // The dialog is built only on the first call; later calls reach `show()` directly and
        // reuse the same view and listeners.
        if (editDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            TextView title = new TextView(this);
            title.setPadding(20, 20, 20, 20);
            title.setTextSize(30);
            title.setTextColor(Color.WHITE);
            title.setText("关键字搜索");
            title.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setCustomTitle(title);

            LayoutInflater factory = LayoutInflater.from(this);
            // The view is inflated with no parent because the dialog supplies its own container
            // through `setView`.
            View view = factory.inflate(R.layout.custom_dialog_search_text, null);
            editText = (EditText) view.findViewById(R.id.editText);
            editText.setOnKeyListener(new EditTextHelpUtil(this));
            Button positiveB = (Button) view.findViewById(R.id.positiveButton);
            positiveB.setText("确定");
            positiveB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before validation; the blank branch brings back the
                    // same cached instance, still holding its empty field.
                    editDialog.dismiss();
                    if (StringUtil.isBlank(editText.getText().toString())) {
                        DialogUtil.showToastMsg(SearchActivity.this, "请输入要搜索的关键字");
                        showTextSearchDialog();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", SearchGoodsListActivity.SEARCH_TYPE_TEXT);
                        bundle.putString("text", editText.getText().toString());
                        // Keyword searches use `SEARCH_TYPE_TEXT`; the barcode dialog and scanner
                        // results use `SEARCH_TYPE_BARCODE`.
                        startOtherActivity(SearchGoodsListActivity.class, bundle, false);
                    }
                }
            });
            Button negativeB = (Button) view.findViewById(R.id.negativeButton);
            negativeB.setText("取消");
            negativeB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editDialog.dismiss();
                }
            });

            builder.setView(view);
            editDialog = builder.create();
        }
        editDialog.show();
    }

    private void showBarcodeSearchDialog() {
        // Built with the same layout as the keyword dialog but as a separate instance, so the two
        // fields keep separate text.
        if (barcodeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            TextView title = new TextView(this);
            title.setPadding(20, 20, 20, 20);
            title.setTextSize(30);
            title.setTextColor(Color.WHITE);
            title.setText("条形码搜索");
            title.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setCustomTitle(title);

            LayoutInflater factory = LayoutInflater.from(this);
            View view = factory.inflate(R.layout.custom_dialog_search_text, null);
            barcodeEditText = (EditText) view.findViewById(R.id.editText);
            // The barcode field accepts numeric input only, unlike the keyword field.
            barcodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            barcodeEditText.setOnKeyListener(new EditTextHelpUtil(this));
            Button positiveB = (Button) view.findViewById(R.id.positiveButton);
            positiveB.setText("确定");
            positiveB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    barcodeDialog.dismiss();
                    if (StringUtil.isBlank(barcodeEditText.getText().toString())) {
                        DialogUtil.showToastMsg(SearchActivity.this, "请输入要搜索的条形码");
                        // Reopening after a blank entry skips the build step because
                        // `barcodeDialog` is already set.
                        showBarcodeSearchDialog();
                    } else {
                        Bundle bundle = new Bundle();
                        // A typed barcode is sent with the same type and "text" key as a scanned
                        // one, so the results screen treats both alike.
                        bundle.putInt("type", SearchGoodsListActivity.SEARCH_TYPE_BARCODE);
                        bundle.putString("text", barcodeEditText.getText().toString());
                        startOtherActivity(SearchGoodsListActivity.class, bundle, false);
                    }
                }
            });
            Button negativeB = (Button) view.findViewById(R.id.negativeButton);
            negativeB.setText("取消");
            negativeB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    barcodeDialog.dismiss();
                }
            });

            builder.setView(view);
            barcodeDialog = builder.create();
        }
        barcodeDialog.show();
    }

}
