/*
 * Shows a grid of ranked goods for one category and lets the user switch category through a list
 * dialog. On creation it loads the goods for the default category id held in `type`. The category
 * list is fetched only when the switch button is first clicked, then cached in `categoryBeanList`
 * and `contents`. Picking a different category updates `type` and the button label, then reloads
 * the grid. Tapping a goods cell opens its detail screen with the item's id.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.dangdang.tv.adapter.GoodsAdapter;
import com.dangdang.tv.bean.CategoryBean;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.ListBang1stOperate;
import com.dangdang.tv.operate.ListBang2ndOperate;
import com.dangdang.tv.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingsActivity extends NavigationActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListBang1stOperate listBang1stOperate;

    private ListBang2ndOperate listBang2ndOperate;

    /**
     * Category id sent as the "type" parameter; it starts at "01" and changes only when the user
     * picks a category whose id is non-null and different.
     */
    private String type = "01";

    private Button changeCategory;

    private GridView gridView;

    private GoodsAdapter goodsAdapter;

    private List<CategoryBean> categoryBeanList;

    /**
     * The same list object handed to `GoodsAdapter` in `onCreate`; the reload callback adds
     * results to it directly and then notifies the adapter.
     */
    private List<GoodsBean> goodsBeanList;

    /**
     * Category names in the same order as `categoryBeanList`, so the dialog index `which` picks
     * the matching bean; it stays null until a load returns at least one category.
     */
    private String[] contents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rankings);
        changeCategory = (Button) findViewById(R.id.changeCategory);

        goodsBeanList = new ArrayList<GoodsBean>();
        goodsAdapter = new GoodsAdapter(this, goodsBeanList);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(goodsAdapter);
        gridView.setOnItemClickListener(this);

        changeCategory.setText("图书周畅销榜");
        changeCategory.setOnClickListener(this);
        changeCategory.requestFocus();
        // The first load uses the initial `type` before any category list is known.
        requestListBang2nd();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", goodsAdapter.getItem(position).getId());
        startOtherActivity(GoodsDetailActivity.class, bundle, false);
    }

    @Override
    public void onClick(View v) {
        showCategoryDialog();
    }

    private void showCategoryDialog() {
        // Categories are loaded on first use; the request shows the dialog once loaded
        if (contents == null) {
            requestListBang1st();
        } else {
            DialogUtil.showListViewDialog(this, "请选择", contents, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A null id or the current id is ignored, so choosing the category already
                    // shown does nothing. For example, with `type` "01", choosing id "01" sends no
                    // request.
                    if (categoryBeanList.get(which).getId() != null
                            && !categoryBeanList.get(which).getId().equals(type)) {
                        type = categoryBeanList.get(which).getId();
                        changeCategory.setText(categoryBeanList.get(which).getName());
                        requestListBang2nd();
                    }
                }
            });
        }
    }



    private void requestListBang1st() {
        showWaitingProgressDialog();
        listBang1stOperate = new ListBang1stOperate();
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "list_bang_1st");
        listBang1stOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
            @Override
            public void callBack() {
                closeCurrentProgressDialog();
                // Only a response accepted by the check fills the cache; on failure `contents`
                // stays null, so the next click requests the list again.
                if (listBang1stOperate.checkResponseAndShowMsg(RankingsActivity.this)) {
                    categoryBeanList = listBang1stOperate.getCategoryBeanList();
                    // An empty list also leaves `contents` null, so every later click repeats the
                    // request.
                    if (categoryBeanList.size() == 0) {
                        DialogUtil.showToastMsg(RankingsActivity.this, "没有更多类型可供选择");
                    } else {
                        contents = new String[categoryBeanList.size()];
                        for (int i = 0; i < categoryBeanList.size(); i++) {
                            contents[i] = categoryBeanList.get(i).getName();
                        }
                        // `contents` is now non-null, so this call opens the dialog instead of
                        // requesting again.
                        showCategoryDialog();
                    }
                }
            }
        }, true);
    }



    private void requestListBang2nd() {
        showWaitingProgressDialog();
        listBang2ndOperate = new ListBang2ndOperate();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("action", "list_bang_2nd");
        listBang2ndOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
            @Override
            public void callBack() {
                closeCurrentProgressDialog();
                // The grid is cleared before the response is checked, so a failed reload leaves it
                // empty rather than showing the previous category.
                goodsAdapter.clear();
                if (listBang2ndOperate.checkResponseAndShowMsg(RankingsActivity.this)) {
                    goodsBeanList.addAll(listBang2ndOperate.getGoodsBeanList());
                    goodsAdapter.notifyDataSetChanged();
                    // Focus moves to the grid only after a successful load; otherwise it stays
                    // where it was.
                    gridView.requestFocus();
                }
            }
        }, false);
    }



}
