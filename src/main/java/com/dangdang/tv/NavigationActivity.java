/*
 * Base screen for the navigation bar and the full-screen popup menu. initTitleBar marks the
 * current tab. Tab clicks and menu items both go through changeToNext, which maps the tab
 * constants to activities and sends ACCOUNT to LoginActivity when getDangdang() has no user. The
 * MENU key opens a popup whose panel slides in. The isAnimationRunning flag is shared by showMenu,
 * hideMenu and the item handlers, so input is ignored while the panel is moving. Hiding slides the
 * panel out, dismisses the window and only then runs the chosen item. The static cart count is
 * shared by every subclass screen and redrawn on resume.
 */
package com.dangdang.tv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dangdang.tv.config.ClientStoreUtil;
import com.dangdang.tv.config.Dangdang;
import com.dangdang.tv.util.DialogUtil;

public class NavigationActivity extends BaseActivity {

  /**
   * Tab constants shared by initTitleBar, changeToNext, navClick and viewClick.
   */
  public static final int HOME = 1;

  public static final int SEARCH = 2;

  public static final int CATEGORY = 3;

  public static final int SHOPPING = 4;

  public static final int ACCOUNT = 5;

  /**
   * Ids looked up inside the popup layout; any id the layout lacks gets no handlers because of the
   * null check in showMenu.
   */
  public static final int[] viewsId = new int[] {
      R.id.home, R.id.search, R.id.category, R.id.shopcart, R.id.account, R.id.suggestion,
      R.id.about, R.id.exit
  };

  /**
   * Static, so a count set on one screen is shown by every other navigation screen when it
   * resumes.
   */
  public static int shopCartNum = 0 ;

  private PopupWindow pw;
  /**
   * True from the start of the slide-in until it ends or the popup is dismissed, and again during
   * the slide-out; while true, show, hide and click requests are ignored.
   */
  private boolean isAnimationRunning = false;

  /**
   * 设置当前选定的项目
   */
  private int currentItem = -1;

  /**
   * Only the five tab constants match a case; any other value stores currentItem but leaves every
   * tab unchanged. The marked tab is made unfocusable so the focus cannot land on the current
   * screen.
   */
  protected void initTitleBar(int currentItem) {
    this.currentItem = currentItem;
    View v = null;
    switch (currentItem) {
    case HOME:
      v = findViewById(R.id.home);
      v.setBackgroundResource(R.drawable.nav_home_select);
      break;
    case SEARCH:
      v = findViewById(R.id.search);
      v.setBackgroundResource(R.drawable.nav_search_select);
      break;
    case CATEGORY:
      v = findViewById(R.id.category);
      v.setBackgroundResource(R.drawable.nav_category_select);
      break;
    case SHOPPING:
      v = findViewById(R.id.shopping);
      v.setBackgroundResource(R.drawable.nav_shopping_select);
      break;
    case ACCOUNT:
      v = findViewById(R.id.account);
      v.setBackgroundResource(R.drawable.nav_account_select);
      break;
    }
    if (v != null) {
      v.setFocusable(false);
    }
  }

  protected void changeToNext(int next) {

    // With no user, the account tab opens login and passes AccountActivity's class name under
    // "class".
    if (next == ACCOUNT && getDangdang().getUserBean() == null) {
      Bundle bundle = new Bundle() ;
      bundle.putString("class", AccountActivity.class.getName());
      startOtherActivity(LoginActivity.class, bundle, false);
    } else {
      Class<?> clazz = null;
      switch (next) {
      case HOME:
        clazz = HomeActivity.class;
        break;
      case SEARCH:
        clazz = SearchActivity.class;
        break;
      case CATEGORY:
        clazz = CategoryActivity.class;
        break;
      case SHOPPING:
        clazz = ShopCartActivity.class;
        break;
      case ACCOUNT:
        clazz = AccountActivity.class;
        break;
      // An unknown value falls back to the home screen.
      default:
        clazz = HomeActivity.class;
      }
      Intent intent = new Intent(this, clazz);
      // With CLEAR_TOP, an instance of the target already in the task is brought forward and the
      // screens above it are closed, rather than a new copy being stacked.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
  }

  public void navClick(View v) {
    switch (v.getId()) {
    case R.id.home:
      changeToNext(HOME);
      break;
    case R.id.search:
      changeToNext(SEARCH);
      break;
    case R.id.category:
      changeToNext(CATEGORY);
      break;
    case R.id.shopping:
      changeToNext(SHOPPING);
      break;
    case R.id.account:
      changeToNext(ACCOUNT);
      break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = false;

    // 监听menu键
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      showMenu();
      ret = true;
    } else {
      ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }

  private void showMenu() {

    // The soft keyboard is hidden first, using the focused view's window token, so it does not
    // cover the menu.
    View currentFocus = this.getCurrentFocus();
    // 进行隐藏输入法判断
    if (currentFocus != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      // 标志为0：无论输入法如何显示都隐藏
      imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    // MENU presses made while the panel is still moving are ignored.
    if (!isAnimationRunning) {
      isAnimationRunning = true;
      View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popup_menu, null,
          false);
      // 创建全屏popupWindow
      pw = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
          true);
      pw.setBackgroundDrawable(new BitmapDrawable());

      // viewContain is the panel that gets animated; hideMenu uses its isShown state to tell
      // whether the menu is open.
      View viewContain = popupWindow_view.findViewById(R.id.scrollView);

      // 初始化控件
      View v = null;
      for (int i = 0, n = viewsId.length; i < n; i++) {
        v = popupWindow_view.findViewById(viewsId[i]);
        if (v != null) {
          bindHideMenuEvent(pw, viewContain, v);
        }
      }

      // This also resets the flag when the popup closes by some other means than hideMenu.
      pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
        public void onDismiss() {
          // 等待窗体退出方可恢复方法工作
          isAnimationRunning = false;
        }
      });

      Animation an = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
      an.setAnimationListener(new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
          isAnimationRunning = false;
        }

      });

      viewContain.startAnimation(an);

      pw.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

  }

  private void bindHideMenuEvent(final PopupWindow pw, final View viewContain, final View v) {
    // 按键事件
    v.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only key-up is handled, so one press acts once. MENU and BACK close the menu without an
        // action, while ENTER closes it and then runs the focused item.
        if (event.getAction() == KeyEvent.ACTION_UP) {
          if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            hideMenu(pw, viewContain, null, false);
            ret = true;
          } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            hideMenu(pw, viewContain, v, true);
            ret = true;
          }
        }

        return ret;
      }

    });

    // 按键点击事件
    v.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Clicks made during an animation are dropped here, and hideMenu checks the flag again.
        if (!isAnimationRunning) {
          hideMenu(pw, viewContain, v, true);
        }
      }
    });
  }

  /**
   * When isClick is true, viewClick(v) runs only after the slide-out ends and the window is
   * dismissed; v is null when isClick is false.
   */
  private void hideMenu(final PopupWindow pw, final View viewContain, final View v, boolean isClick) {

    // After the panel is set to GONE, isShown is false, so a repeated hide request does nothing.
    if (!isAnimationRunning && viewContain.isShown()) {
      isAnimationRunning = true;

      Animation animation = AnimationUtils.loadAnimation(this,
          R.anim.slide_right_out);

      animation.setAnimationListener(new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
          viewContain.setVisibility(View.GONE);
          pw.dismiss();
          if (isClick) {
            viewClick(v);
          }
        }
      });

      viewContain.startAnimation(animation);
    }

  }

  private void viewClick(View v) {
    switch (v.getId()) {
    case R.id.home:
      changeToNext(HOME);
      break;
    case R.id.search:
      changeToNext(SEARCH);
      break;
    case R.id.category:
      changeToNext(CATEGORY);
      break;
    case R.id.account:
      changeToNext(ACCOUNT);
      break;
    case R.id.shopcart:
      changeToNext(SHOPPING);
      break;
    case R.id.suggestion:
      Intent intent = new Intent(this, SuggestionActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      break;
    case R.id.about:
      intent = new Intent(this, AboutActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      break;
    case R.id.exit:
      // Exit asks for confirmation first; only the confirming button calls exitAppProcesses, and
      // the second button is labelled "取消".
      DialogUtil.showAlertMsg(this, null, getResources().getString(R.string.exit_confirm),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              Dangdang.exitAppProcesses(getApplicationContext());
            }

          }, "取消");
      break;
    }
  }

  /**
   * Saves the count through ClientStoreUtil and in the static field, then shows the badge for
   * counts above 0 and hides it for 0 or less.
   */
  protected void updateShopCartNum(int shopCartNum){
    ClientStoreUtil.updateShopCartNum(this, shopCartNum);    
    NavigationActivity.shopCartNum = shopCartNum ;
    if(shopCartNum>0){
      ((TextView)findViewById(R.id.shopCartNum)).setText(shopCartNum+"");  
      findViewById(R.id.shopCartNum).setVisibility(View.VISIBLE);
    }else{
      findViewById(R.id.shopCartNum).setVisibility(View.GONE);
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // The static count is read again on resume, so a change made on another screen shows here as
    // well.
    if(NavigationActivity.shopCartNum >0){
      ((TextView)findViewById(R.id.shopCartNum)).setText(shopCartNum+"");  
      findViewById(R.id.shopCartNum).setVisibility(View.VISIBLE);
    }else{
      findViewById(R.id.shopCartNum).setVisibility(View.GONE);
    }
  }

}
