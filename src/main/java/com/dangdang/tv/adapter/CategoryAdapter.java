/*
 * Provides the category grid from a fixed list of 19 CategoryBeans, built once and kept in a
 * static field. Every constructor hands getCategoryList() to ArrayAdapter, so all instances share
 * that one list. getView inflates a fresh cell, sets the bean's name and picks its icon by
 * matching the bean id against the id constants in an if-else chain. An id with no matching branch
 * gets category_other2.
 */
package com.dangdang.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.tv.R;
import com.dangdang.tv.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<CategoryBean> {
	/**
	 * Category ids are strings compared with equals, so "01" and "1" are different ids; leading
	 * zeros must be kept exactly.
	 */
	public static final String BOOK = "01";
	public static final String MUSIC = "03";
	public static final String MOVIE = "05";
	public static final String PHONE = "4003613";
	public static final String COMPUTER = "4003819";
	public static final String BEAUTY = "4002074";
	public static final String MUYING = "4001940";
	public static final String HOUSEHOLD = "4003900";
	public static final String DIANQI = "4001001";
	public static final String CLOTHING = "4003844";
	public static final String SHOES = "4001829";
	public static final String WATCH = "4003639";
	public static final String FOOD = "4002145";
	public static final String SPORT = "4003728";
	public static final String OTHER1 = "4002061";
	public static final String JIAJU = "4003760";
	public static final String CAR = "4002429";
	public static final String YUN_YING_FU_SHI = "4004866";
	public static final String TONG_ZHUANG_TONG_XIE = "4004344";
	public static final String PI_XIE_XUE_ZI = "4003872";

	/**
	 * Shared by every CategoryAdapter; ArrayAdapter keeps the list it is given, so adding to or
	 * removing from one adapter changes the list seen by all later ones.
	 */
	private static List<CategoryBean> objects;

	/**
	 * Overwritten on each getView call and holds only the last bound bean.
	 */
	private CategoryBean bean;

	public CategoryAdapter(Context context) {
		super(context, 0, getCategoryList());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new cell each time; convertView is ignored, so no cell is recycled.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_category_gridview, null);
		bean = getItem(position);
		((TextView) view.findViewById(R.id.name)).setText(bean.getName());

		// Each test calls equals on the constant, so a bean with a null id falls through to the
		// default icon rather than throwing. For example, a bean whose id is "4003613" (PHONE)
		// gets category_phone. Every id in the built list has a branch here; a new category needs
		// both a list entry and a branch, or it gets category_other2.
		if (BOOK.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_book);
		} else if (MUSIC.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_music);
		} else if (MOVIE.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_movie);
		} else if (PHONE.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_phone);
		} else if (COMPUTER.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_computer);
		} else if (BEAUTY.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_beauty);
		} else if (MUYING.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_muying);
		} else if (HOUSEHOLD.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_household);
		} else if (DIANQI.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_dianqi);
		} else if (CLOTHING.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_clothing);
		} else if (SHOES.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_shoes);
		} else if (WATCH.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_watch);
		} else if (FOOD.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_food);
		} else if (SPORT.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_sport);
		} else if (OTHER1.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_other1);
		} else if (JIAJU.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_jiaju);
		} else if (CAR.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_car);
		} else if (YUN_YING_FU_SHI.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_yunying);
		} else if (TONG_ZHUANG_TONG_XIE.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_tongzhuang);
		} else if (PI_XIE_XUE_ZI.equals(bean.getId())) {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_xuezi);
		} else {
			((ImageView) view.findViewById(R.id.image))
					.setImageResource(R.drawable.category_other2);
		}

		return view;
	}

	/**
	 * The first call builds and caches the list; later calls return the same object, so the order
	 * of adds below is the order the grid shows.
	 */
	public static List<CategoryBean> getCategoryList() {
		if (objects != null) {
			return objects;
		} else {
			// The initial capacity equals the number of beans added below, so the list never grows
			// while it is filled.
			objects = new ArrayList<CategoryBean>(19);

			// One local variable is reused, but each block assigns a new CategoryBean before
			// setting it, so the list holds distinct objects.
			CategoryBean bean = new CategoryBean();
			bean.setId(BOOK);
			bean.setName("图书/考试");
			bean.setDesc("小说,情感,悬疑,少儿,考研,英语");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(BEAUTY);
			bean.setName("美妆/个护");
			bean.setDesc("美容,护理,彩妆,香水,男士");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(FOOD);
			bean.setName("食品/保健");
			bean.setDesc("进口,休闲,茶饮,粮油,特产,保健");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(MUYING);
			bean.setName("母婴/育儿");
			bean.setDesc("防尿,奶粉,辅食,洗护,喂养");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(YUN_YING_FU_SHI);
			bean.setName("孕婴/服饰");
			bean.setDesc("防辐射服,产后瘦身,婴儿服饰");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(PHONE);
			bean.setName("手机/数码");
			bean.setDesc("智能机,MP4,音箱,耳机,周边");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(COMPUTER);
			bean.setName("电脑/存储");
			bean.setDesc("移动存储,网络设备,笔记本,电脑");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(CLOTHING);
			bean.setName("服装/内衣");
			bean.setDesc("女装,男装,内衣，袜品");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(TONG_ZHUANG_TONG_XIE);
			bean.setName("童装/童鞋");
			bean.setDesc("男童装,女童装,亲子,配饰,童鞋");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(OTHER1);
			bean.setName("玩具/文具");
			bean.setDesc("益智,模型,户外,毛绒,娃娃,文具");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(HOUSEHOLD);
			bean.setName("家纺/日用");
			bean.setDesc("宠物,保健,清洁,床品,生活");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(DIANQI);
			bean.setName("家电/厨电");
			bean.setDesc("平板,空调,音响,电磁炉,豆浆机");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(JIAJU);
			bean.setName("家具/家装");
			bean.setDesc("时尚家饰,小家具,灯饰,五金");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(PI_XIE_XUE_ZI);
			bean.setName("皮鞋/靴子");
			bean.setDesc("商务,休闲,帆布,靴子");
			objects.add(bean);

			bean = new CategoryBean();
			// The id constant SHOES carries the label 皮具/箱包 and, through getView, the
			// category_shoes icon; the 皮鞋/靴子 entry uses PI_XIE_XUE_ZI.
			bean.setId(SHOES);
			bean.setName("皮具/箱包");
			bean.setDesc("时尚女包,精品男包,拉杆箱,皮带");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(SPORT);
			bean.setName("运动/户外");
			bean.setDesc("运动服,运动鞋,器材,军品,球类");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(MUSIC);
			bean.setName("音乐/歌舞");
			bean.setDesc("进口CD,华语,欧美,古典,相声");
			objects.add(bean);

			bean = new CategoryBean();
			bean.setId(MOVIE);
			bean.setName("影视/戏剧");
			bean.setDesc("电影,电视剧,卡通,综艺,卡通");
			objects.add(bean);

			bean = new CategoryBean();
			// The WATCH id is shown with the label 奢侈/投资 and the category_watch icon.
			bean.setId(WATCH);
			bean.setName("奢侈/投资");
			bean.setDesc("名表,太阳镜,军刀,钻石,黄金");
			objects.add(bean);

			return objects;
		}

	}

}
