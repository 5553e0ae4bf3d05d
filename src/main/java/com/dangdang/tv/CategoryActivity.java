/*
 * Shows the product categories in a grid and opens a category's goods list when one is clicked.
 * onCreate builds the adapter and keeps it in a field. onItemClick reads the clicked CategoryBean
 * back from that same adapter by position and passes its id and name on as extras.
 */
package com.dangdang.tv;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dangdang.tv.adapter.CategoryAdapter;
import com.dangdang.tv.bean.CategoryBean;

/**
 * 商品分类，点击分类进入该分类的商品列表
 */
public class CategoryActivity extends NavigationActivity implements AdapterView.OnItemClickListener {

	private CategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		initTitleBar(CATEGORY);

		GridView gridView = (GridView) findViewById(R.id.gridView);
		adapter = new CategoryAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// Focus goes to the grid so that key navigation starts on the categories.
		gridView.requestFocus();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CategoryBean bean = adapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString(CategoryGoodsListActivity.EXTERNAL_CATEGORY_ID, bean.getId());
		bundle.putString(CategoryGoodsListActivity.EXTERNAL_CATEGORY_NAME, bean.getName());
		startOtherActivity(CategoryGoodsListActivity.class, bundle, false);
	}
}
