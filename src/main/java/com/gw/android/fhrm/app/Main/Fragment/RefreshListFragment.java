/*
 * Shows a pull-to-refresh list of placeholder rows: the data is five empty JSON objects, and every
 * row shows the same fixed text. Refresh and load-more both wait by posting a delayed message to
 * handler. handler then hands array back to the list and ends the loading state. onResume, the
 * refresh callback and handler all share array.
 */
package com.gw.android.fhrm.app.Main.Fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaFragment;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.asuka.android.asukaandroid.widget.listViews.CommonHolder;
import com.asuka.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.asuka.android.asukaandroid.widget.listViews.tkrefreshlayout.AsukaPullRecyclerView;
import com.gw.android.fhrm.R;
import com.gw.android.fhrm.utils.FullyGridLayoutManager;

@ContentView(R.layout.comm_refresh_recycleview)
public class RefreshListFragment extends AsukaFragment{
	@ViewInject(R.id.recyclerView)
	private AsukaPullRecyclerView recyclerView;

	private JSONArray array;

	@Override
	protected void initView(View view) {
		array = new JSONArray();

		// getParentFragment() must not be null, so this fragment has to be hosted as a child
		// fragment. A span count of 1 gives a single-column list. adapter is a field initializer,
		// so it already exists here.
		recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getParentFragment().getActivity(), 1));
		recyclerView.setAdapter(adapter);
		recyclerView.setList(array);
		recyclerView.startRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume clears the list before adding five items, so it holds five each time.
		array.clear();
		getData();
	}

	/**
	 * Appends five empty objects; bindData ignores their content, so only the count matters.
	 * Callers clear array first, or rows would pile up five per call.
	 */
	private void getData(){
		for(int i = 0; i < 5; i ++){
			JSONObject object = new JSONObject();
			array.add(object);
		}
	}

	@Override
	protected void initEvent() {
		recyclerView.setCallBack(new RefreshCallBack() {
			@Override
			public void onRefresh() {
				array.clear();
				getData();
				handler.sendEmptyMessageDelayed(0, 3000);
			}

			@Override
			public void onLoadMore() {
				handler.sendEmptyMessageDelayed(0, 3000);
			}
		});
	}

	@Override
	protected void oberserMsg(String tag, JSONObject json) {

	}

	// 延迟结束后刷新列表并结束刷新状态
	Handler handler = new Handler(){
		// msg.what is ignored, so refresh and load-more share this path. The no-argument Handler
		// runs on the looper of the thread that created the fragment.
		@Override
		public void handleMessage(Message msg) {
				recyclerView.setList(array);
				recyclerView.endRefresh();
		}
	};

	public BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
		@Override
		public CommonHolder setViewHolder(ViewGroup parent) {
			return new CardHolder(parent.getContext(), parent);
		}

		class CardHolder extends CommonHolder<JSONObject> {

			private TextView title = (TextView) itemView.findViewById(R.id.title);

			public CardHolder(Context context, ViewGroup parent) {
				super(context, parent, R.layout.item_test);
			}

			@Override
			public void bindData(JSONObject item) {
				title.setText("这是可带刷新的列表");
			}

		}
	};
}
