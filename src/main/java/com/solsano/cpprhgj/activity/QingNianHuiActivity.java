/*
 * Drives a browsing screen for one estate: a horizontal strip of buildings, a list of units and an
 * expandable list of rooms with their residents, all filled from fixed sample data. Building
 * selection lives in flages, one entry per name in lous, with 1 marking the chosen building; taps
 * and the left and right arrows update it through setPosition and scroll the strip to it. Unit
 * selection is kept the same way in each Element's x value. The header offers back and a search
 * screen.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.adapter.ElementAdapter;
import com.solsano.cpprhgj.adapter.ElementExpandableListAdapter;
import com.solsano.cpprhgj.adapter.RecyclerAdapter;
import com.solsano.cpprhgj.entity.ChildElement;
import com.solsano.cpprhgj.entity.Element;
import com.solsano.cpprhgj.entity.MyElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 青年汇
 */
public class QingNianHuiActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	RelativeLayout header;

	ListView lvDanyuan;
	ExpandableListView exlvDanyuan;
	ElementAdapter ElementAdapter;
	List<Element> elements;
	ElementExpandableListAdapter ElementExpandableAdapter;

	RecyclerView recy;
	RecyclerAdapter recAdapter;
	RelativeLayout left, right;
	/**
	 * One manager both lays out the strip and scrolls it, so it must be the one attached to recy.
	 */
	LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

	String[] lous;
	int[] flages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qingnianhui_main);
		header = (RelativeLayout) findViewById(R.id.qingnianhui_main_header);
		left = (RelativeLayout) findViewById(R.id.qingnianhui_main_left);
		right = (RelativeLayout) findViewById(R.id.qingnianhui_main_right);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		setheader();
		initlist();
	}

	public void setheader() {
		setLeftImageView(header, R.drawable.left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
		setRightImageView(header, R.drawable.xc_1x02, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QingNianHuiActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		}, true);
		setMiddleTextview(header, "青年汇");
	}


	public void initlist() {
		recy = (RecyclerView) findViewById(R.id.my_recycler_view);
		lous = new String[]{"1号楼", "2号楼", "3号楼", "4号楼", "5号楼", "6号楼"};
		// Parallel to lous: a single 1 marks the selected building, starting with the first.
		flages = new int[]{1, 0, 0, 0, 0, 0};

		recAdapter = new RecyclerAdapter(lous, flages, this);
		recy.setAdapter(recAdapter);
		linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
		recy.setLayoutManager(linearLayoutManager);
		recAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				setPosition(position);
				recAdapter.notifyDataSetChanged();
				RecyclerView.State state = new RecyclerView.State();
				linearLayoutManager.smoothScrollToPosition(recy, state, position);
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		});

		lvDanyuan = (ListView) findViewById(R.id.qingnianhui_main_lv);

		exlvDanyuan = (ExpandableListView) findViewById(R.id.qingnianhui_main_exlv);
		exlvDanyuan.setGroupIndicator(null);//去掉默认带的箭头

		elements = new ArrayList<Element>();
		elements.add(new Element(1, "一单元"));
		elements.add(new Element(0, "二单元"));
		elements.add(new Element(0, "三单元"));
		elements.add(new Element(0, "四单元"));
		elements.add(new Element(0, "五单元"));


		ElementAdapter = new ElementAdapter(elements, this);
		lvDanyuan.setAdapter(ElementAdapter);
		lvDanyuan.setOnItemClickListener(this);

		ElementExpandableAdapter = new ElementExpandableListAdapter(getGroups(), this);
		exlvDanyuan.setAdapter(ElementExpandableAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setDposition(position);
		ElementAdapter.notifyDataSetChanged();
		lvDanyuan.setSelection(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.qingnianhui_main_left:
				// Left stops at index 0 and right at the last index, 5 for six buildings, so the
				// selection never leaves the array.
				int position = getPosition();
				if (position > 0) {
					position = position - 1;
					setPosition(position);
					recAdapter.notifyDataSetChanged();
					RecyclerView.State state = new RecyclerView.State();
					linearLayoutManager.smoothScrollToPosition(recy, state, position);
				}
				break;
			case R.id.qingnianhui_main_right:
				int rposition = getPosition();
				if (rposition < flages.length - 1) {
					rposition = rposition + 1;
					setPosition(rposition);
					recAdapter.notifyDataSetChanged();
					RecyclerView.State rstate = new RecyclerView.State();
					linearLayoutManager.smoothScrollToPosition(recy, rstate, rposition);
				}
				break;
		}
	}

	//获取选择的楼的flag
	public int getPosition() {
		// Returns the index of the last flag equal to 1, or 0 if none is set; for example
		// {0,0,1,0,0,0} gives 2.
		int selected = 0;
		for (int i = 0; i < lous.length; i++) {
			if (flages[i] == 1) {
				selected = i;
			}
		}
		return selected;
	}


	//设置楼的flag
	public void setPosition(int position) {
		// Clears every flag and sets the one at position; a position outside 0..5 leaves all flags
		// 0, and getPosition then reports 0.
		for (int i = 0; i < lous.length; i++) {
			flages[i] = 0;
			if (i == position) {
				flages[position] = 1;
			}
		}
	}

	//设置单元的flag
	public void setDposition(int position) {
		// Elements are replaced, not changed: each remove is followed by an add at the same index,
		// so size and order stay the same. The old selection is set to 0 before the tapped index
		// is set to 1, so re-tapping the selected unit keeps it selected; the text comes from
		// element, read before either replacement.
		for (int i = 0; i < elements.size(); i++) {
			Element element = elements.get(i);
			if (element.getX() == 1) {
				elements.remove(i);
				elements.add(i, new Element(0, element.getText()));
			}
			if (i == position) {
				elements.remove(i);
				elements.add(i, new Element(1, element.getText()));
			}
		}
	}

	/**
	 * Twelve rooms, each given its own new resident list from getContact, so no two groups share a
	 * list.
	 */
	private List<MyElement> getGroups() {
		List<MyElement> groups = new ArrayList<MyElement>();
		groups.add(new MyElement("101", 3, getContact()));
		groups.add(new MyElement("102", 3, getContact()));
		groups.add(new MyElement("103", 3, getContact()));
		groups.add(new MyElement("104", 3, getContact()));
		groups.add(new MyElement("105", 3, getContact()));
		groups.add(new MyElement("106", 0, getContact()));
		groups.add(new MyElement("107", 3, getContact()));
		groups.add(new MyElement("108", 3, getContact()));
		groups.add(new MyElement("109", 0, getContact()));
		groups.add(new MyElement("110", 3, getContact()));
		groups.add(new MyElement("111", 3, getContact()));
		groups.add(new MyElement("112", 3, getContact()));
		return groups;
	}

	private List<ChildElement> getContact() {
		List<ChildElement> contact = new ArrayList<ChildElement>();
		contact.add(new ChildElement("李先生", true));
		contact.add(new ChildElement("张先生", true));
		contact.add(new ChildElement("刘女士", false));
		return contact;
	}
}
