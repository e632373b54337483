/*
 * Binds a type-24 row that holds a horizontal RecyclerView of MineLayoutEntry items, shown through
 * a LearnLecRecListAdapter. The inner RecyclerView and its adapter are kept in fields and replaced
 * on every bind.
 */
package com.zalnenia.winner.views.itemdelegate.learn;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.adapter.LearnLecRecListAdapter;
import com.zalnenia.winner.amodule.main.bean.MineLayoutEntry;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.home.LearnLectureRecItem;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;

import java.util.List;

public class LearnLecRecDelegate implements ItemViewDelegate<IMultiItem> {
	/**
	 * Both fields hold whatever the most recent convert set up; initRecyclerView reads
	 * recyclerView, so it must run after the assignment in convert.
	 */
	private LearnLecRecListAdapter adapter;
	private RecyclerView recyclerView;
	private Context context;

	public LearnLecRecDelegate(Context context) {
		this.context = context;
	}

	@Override
	public boolean isForViewType(IMultiItem item, int position) {
		return item.getItemType() == 24;
	}

	@Override
	public void convert(com.zalnenia.winner.views.recyclerview.ViewHolder holder, IMultiItem itemEntity, int position) {
		// This row is cast straight to LearnLectureRecItem, not unwrapped from a HomeProductItem
		// as the other learn rows are.
		LearnLectureRecItem item = (LearnLectureRecItem) itemEntity;
		List<MineLayoutEntry> layoutEntries = item.getLayoutEntries();

		// 首次填充数据，先绑定recyclerView
		// Taken from the holder on every bind, since the row may be bound into another holder.
		recyclerView = holder.getView(R.id.rv_lecrec);
		// The layout manager is attached only once per inner RecyclerView, so a recycled row keeps
		// its first horizontal manager instead of getting a new one.
		if(recyclerView.getLayoutManager() == null){
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
			recyclerView.setLayoutManager(layoutManager);
		}
		initRecyclerView(layoutEntries);
	}

	private void initRecyclerView(List<MineLayoutEntry> layoutEntries) {
		// A new adapter is built on every bind from the current entries, so the list always shows
		// that row's data.
		adapter = new LearnLecRecListAdapter(context, layoutEntries);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public int getItemViewLayoutId() {
		return R.layout.item_learn_lecture;
	}

}
