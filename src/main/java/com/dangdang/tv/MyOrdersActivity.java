/*
 * Shows a list of orders page by page, loading each page on a worker thread and appending it to
 * the ListView once handleMessage runs. Reaching the bottom of the list asks for the next page.
 * The isRequestListTypeOrderRunning flag keeps a second page request from starting while one is
 * still pending. Tapping an order opens its details, except an order in the pending-review status,
 * which first offers a dialog to view it or cancel it. The orderBean field holds the last tapped
 * order, and both the dialog and the cancel callback use it.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dangdang.tv.adapter.OrdersAdapter;
import com.dangdang.tv.bean.OrderBean;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.CancelOrderOperate;
import com.dangdang.tv.operate.ListTypeOrderOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.NetOperateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 */
public class MyOrdersActivity extends NavigationActivity implements AdapterView.OnItemClickListener,
    AbsListView.OnScrollListener {
  private ListView listView;
  private List<OrderBean> orderBeanList;
  private OrdersAdapter adapter;

  private ListTypeOrderOperate listTypeOrderOperate;

  private CancelOrderOperate cancelOrderOperate;
  private OrderBean orderBean;

  /**
   * Page number sent with the next list request; each successful response replaces it, and
   * onScroll only asks for more while it is 1 or above.
   */
  private int nextPage = 1;
  private int pageSize = DangDangSetting.DEFAULT_PAGE_SIZE;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.myorders);

    listView = (ListView) findViewById(R.id.listView);
    orderBeanList = new ArrayList<OrderBean>();
    adapter = new OrdersAdapter(this, orderBeanList);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(this);
    listView.setOnScrollListener(this);
    requestListTypeOrder();
  }

  /**
   * The position of each entry is the `which` value handled in onItemClick: 0 opens details, 1
   * cancels.
   */
  private static final String[] content = new String[] {
    "查看详情", "取消订单"
  };

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Kept in a field so the dialog callback and requestCancelOrder, which run later, still act on
    // this tapped order.
    orderBean = adapter.getItem(position);
    // The status text is compared exactly, so any other status, or null, goes straight to the
    // details screen.
    if (!"等待审核".equals(orderBean.getOrderStatus())) {
      Bundle bundle = new Bundle();
      bundle.putString("id", orderBean.getOrderId());
      startOtherActivity(OrderInfoActivity.class, bundle, false);
    } else {
      DialogUtil.showListViewDialog(this, "操作", content, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          switch (which) {
          case 0:
            Bundle bundle = new Bundle();
            bundle.putString("id", orderBean.getOrderId());
            startOtherActivity(OrderInfoActivity.class, bundle, false);
            break;
          case 1:
            requestCancelOrder();
            break;
          }
        }
      });
    }
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // 滚动到底部了
    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
      // The check is also true when the list is empty (0 + 0 >= 0) and fires on every scroll
      // callback near the end; requestListTypeOrder drops calls while a request is pending.
      if (nextPage >= 1) {
        requestListTypeOrder();
      }
    }
  }

  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  protected void handleMessage(Message msg) {

    closeCurrentProgressDialog();
    // Cleared before the response is checked, so a later scroll can request again even if this
    // page failed.
    isRequestListTypeOrderRunning = false;

    // A failed response closes the whole screen after its message is shown.
    if (!listTypeOrderOperate.checkResponseAndShowMsg(this)) {
      finish();
    } else {
      nextPage = listTypeOrderOperate.getNextPage();
      // Pages are appended in the order they arrive; the adapter was built on this same list, so
      // notifyDataSetChanged is enough to show them.
      orderBeanList.addAll(listTypeOrderOperate.getOrderBeanList());
      adapter.notifyDataSetChanged();
      listView.requestFocus();

      // Counted after appending, so the toast appears whenever the whole list is still empty, not
      // only after the first page.
      if (adapter.getCount() == 0) {
        DialogUtil.showToastMsg(this, "尚未产生订单信息");
      }
    }

  }

  private boolean isRequestListTypeOrderRunning = false;

  private void requestListTypeOrder() {
    // The flag is set on the calling thread before the worker starts, so a second call made before
    // handleMessage clears it does nothing.
    if (!isRequestListTypeOrderRunning) {
      isRequestListTypeOrderRunning = true;
      showWaitingProgressDialog();
      NetOperateUtil.newThreadWork(new Runnable() {
        public void run() {

          Map<String, String> paramMap = new HashMap<String, String>();
          // nextPage is read when the worker runs, using whatever value the last response left.
          paramMap.put("page", nextPage + "");
          paramMap.put("pagesize", pageSize + "");
          paramMap.put("time_type", "1");

          // A new operate object is made for each request; handleMessage reads the result from
          // this field after the worker sends its message.
          listTypeOrderOperate = new ListTypeOrderOperate();
          listTypeOrderOperate.request(paramMap);

          sendMessage(getHandler().obtainMessage());
        }
      });
    }
  }

  /**
   * Unlike the list request, no flag guards this call, and it uses whatever order orderBean holds
   * at that moment.
   */
  private void requestCancelOrder() {
    showWaitingProgressDialog();
    Map<String, String> paramMap = new HashMap<String, String>();
    paramMap.put("order_id", orderBean.getOrderId());

    cancelOrderOperate = new CancelOrderOperate();
    cancelOrderOperate.asyncRequest(paramMap, new BaseOperate.AsyncRequestCallBack() {
      public void callBack() {

        closeCurrentProgressDialog();
        if (cancelOrderOperate.checkResponseAndShowMsg(MyOrdersActivity.this)) {
          DialogUtil.showToastMsg(MyOrdersActivity.this, "订单取消成功");
          adapter.remove(orderBean);
        }

      }
    }, false);
  }

}
