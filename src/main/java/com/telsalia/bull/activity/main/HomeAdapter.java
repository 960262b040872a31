/*
 * Feeds a home-screen RecyclerView with exactly four fixed rows: bid tasks, image slider, shortcut
 * banner grid and top tasks, each bound by its own holder from the shared commonData.
 * updateRecycler replaces commonData and rebinds every row. Each holder's setData shows its views
 * when its part of commonData is non-null and hides them otherwise. The slider pager and the
 * top-task holder are published through public fields for outside use. The top-task holder also
 * fetches tasks per tab with NetUtils.post, writes them back into commonData and rebinds itself.
 * Tab selection runs both ways: an indicator click calls mFragment.setFragmentIndicator, and
 * setAdapterIndicator lets outside code select a tab.
 */
package com.telsalia.bull.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.MyGridView;
import com.telsalia.bull.view.SliderViewPager;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context mContext;
	private CommonData.DataBean commonData;
	private final HomeFragment mFragment;
	
	/**
	 * Null until onCreateViewHolder creates the top-task row, and replaced each time that row is
	 * created again.
	 */
	public TopTaskViewHolder taskViewHolder;
	/**
	 * Assigned in SliderViewHolder's constructor, so it is null until the slider row has been
	 * created.
	 */
	public SliderViewPager sliderViewPager;
	
	public HomeAdapter(Context context, CommonData.DataBean commonData, HomeFragment fragment) {
		this.mContext = context;
		this.commonData = commonData;
		this.mFragment = fragment;
	}
	
	/**
	 * getItemViewType maps positions 0 to 3 to these types in this order.
	 */
	private static final int TYPE_BID_TASK = 0;
	private static final int TYPE_SLIDER = 1;
	private static final int TYPE_BANNER = 2;
	private static final int TYPE_TOP_TASK = 3;
	
	/**
	 * A null argument keeps the current data and does not redraw.
	 */
	public void updateRecycler(CommonData.DataBean commonData) {
		if (commonData != null) {
			this.commonData = commonData;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 推荐任务
	 */
	private class BidTaskViewHolder extends RecyclerView.ViewHolder {
		private final View biddingBackground;
		private final RecyclerView biddingRecycler;
		
		private BidTaskViewHolder(View view) {
			super(view);
			biddingBackground = view.findViewById(R.id.biddingBackground);
			biddingRecycler = view.findViewById(R.id.biddingRecycler);
			// The horizontal layout manager is set once per holder. setData only swaps the
			// adapter.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
			biddingRecycler.setLayoutManager(linearLayoutManager);
		}
		
		/**
		 * Each bind builds a new HomeAdapterBid from the current bid task list.
		 */
		public void setData() {
			if (commonData != null && commonData.getBidTask() != null) {
				biddingBackground.setVisibility(View.VISIBLE);
				biddingRecycler.setVisibility(View.VISIBLE);
				biddingRecycler.setAdapter(new HomeAdapterBid(mContext, commonData.getBidTask()));
			} else {
				biddingRecycler.setVisibility(View.GONE);
				biddingBackground.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * ViewPager图片轮播
	 */
	private class SliderViewHolder extends RecyclerView.ViewHolder {
		private final LinearLayout sliderDots;
		
		private SliderViewHolder(View view) {
			super(view);
			sliderDots = view.findViewById(R.id.sliderDots);
			sliderViewPager = view.findViewById(R.id.sliderPager);
		}
		
		public void setData() {
			if (commonData != null && commonData.getSlider() != null) {
				sliderDots.setVisibility(View.VISIBLE);
				sliderViewPager.setVisibility(View.VISIBLE);
				// Each bind resets the pager's size and indicator dots, sets a new slider adapter
				// and then calls start(true). The same value, 10, goes to both setDataSize and
				// HomeAdapterSlider.
				sliderViewPager.setDataSize(commonData.getSlider().size(), 10);
				sliderViewPager.setIndicator(sliderDots);
				sliderViewPager.setAdapter(new HomeAdapterSlider(mContext, commonData.getSlider(), 10));
				sliderViewPager.start(true);
			} else {
				sliderDots.setVisibility(View.GONE);
				sliderViewPager.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 快捷功能
	 */
	private class BannerViewHolder extends RecyclerView.ViewHolder {
		private final MyGridView bannerGrid;
		
		private BannerViewHolder(View view) {
			super(view);
			bannerGrid = view.findViewById(R.id.bannerGrid);
		}
		
		/**
		 * Both the visibility and a new HomeAdapterBanner come from commonData's banner list on
		 * each bind.
		 */
		public void setData() {
			if (commonData != null && commonData.getBanner() != null) {
				bannerGrid.setVisibility(View.VISIBLE);
				bannerGrid.setAdapter(new HomeAdapterBanner(mContext, commonData.getBanner()));
			} else {
				bannerGrid.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 顶部任务
	 */
	public class TopTaskViewHolder extends RecyclerView.ViewHolder {
		private final ProgressBar netProgress;
		
		private final ViewPagerIndicator indicator;
		private final MyGridView gridTask;
		private final TextView moreTask;
		/**
		 * Index of the last tab chosen through the indicator or setAdapterIndicator. It starts at
		 * 0.
		 */
		private int orderPosition = 0;
		
		private TopTaskViewHolder(View view) {
			super(view);
			netProgress = view.findViewById(R.id.netProgress);
			indicator = view.findViewById(R.id.indicator);
			gridTask = view.findViewById(R.id.gridTask);
			moreTask = view.findViewById(R.id.moreTask);
			
			moreTask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TaskListActivity.class);
					// Only tab 2 passes order "fast" to the task list. Every other tab opens it
					// with no order extra.
					if (orderPosition == 2) {
						intent.putExtra("order", "fast");
					}
					mContext.startActivity(intent);
				}
			});
			
			//设置顶部按钮
			indicator.setTitles(Arrays.asList("推荐", "首发新单", "极速审核", "红包任务", "更多>"));
			// Positions follow the five titles above. Position 4 only opens the task list, while
			// positions 0 to 3 tell the fragment and reload this tab's tasks.
			indicator.setOnItemClickListener(new ViewPagerIndicator.OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					orderPosition = position;
					if (orderPosition == 4) {
						mContext.startActivity(new Intent(mContext, TaskListActivity.class));
					} else {
						mFragment.setFragmentIndicator(orderPosition);
						getTaskData(orderPosition, true);
					}
				}
			});
		}
		
		/**
		 * Rebinds the grid from commonData's top tasks. getTaskData's success path calls this
		 * after it replaces those tasks.
		 */
		public void setData() {
			if (commonData != null && commonData.getTopTask() != null) {
				gridTask.setVisibility(View.VISIBLE);
				gridTask.setAdapter(new HomeAdapterTask(mContext, commonData.getTopTask()));
				indicator.setVisibility(View.VISIBLE);
				moreTask.setVisibility(View.VISIBLE);
			} else {
				indicator.setVisibility(View.GONE);
				gridTask.setVisibility(View.GONE);
				moreTask.setVisibility(View.GONE);
			}
		}
		
		
		/**
		 * Selects a tab from outside: it scrolls and highlights the indicator and reloads the
		 * tasks. Unlike a click, it does not call mFragment.setFragmentIndicator.
		 */
		public void setAdapterIndicator(int position) {
			orderPosition = position;
			indicator.scroll(position, 0);
			indicator.setTextColorSelect(position);
			getTaskData(position, true);
		}
		
		/**
		 * Maps the tab to the order parameter, for example 3 becomes "packet". Position 0 and any
		 * unmatched value, including 4, fall to "top".
		 */
		public void getTaskData(int position, final boolean refreshing) {
			//网络请求
			Map<String, String> map = new HashMap<>();
			switch (position) {
				case 0:
				default:
					map.put("order", "top");
					break;
				case 1:
					map.put("order", "first");
					break;
				case 2:
					map.put("order", "fast");
					break;
				case 3:
					map.put("order", "packet");
					break;
			}
			// The progress bar appears before the request only when refreshing is true, and both
			// success and failure hide it again.
			NetUtils.post("http://api.service.example/api/task/pageList", map, new NetUtils.onDisposeListener() {
				@Override
				public void onBefore(String response) {
					if (refreshing)
						netProgress.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onSuccess(String data) {
					netProgress.setVisibility(View.GONE);
					// On success the tab's tasks replace commonData's top tasks, and the grid is
					// rebound, only when commonData is set.
					if (commonData != null) {
						commonData.setTopTask(JSON.parseArray(data, TaskListData.ListBean.class));
						setData();
					}
				}
				
				@Override
				public void onFailure(int error) {
					netProgress.setVisibility(View.GONE);
					// The failure code is passed to NetError.showError, and commonData and the
					// grid stay unchanged.
					NetError.showError(mContext, error);
				}
			});
		}
	}
	
	/**
	 * Views are inflated with no parent. The final branch covers TYPE_TOP_TASK, and any other
	 * type, and records the new holder in taskViewHolder.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_BID_TASK) {
			return new BidTaskViewHolder(View.inflate(mContext, R.layout.recycler_home_bid, null));
		} else if (viewType == TYPE_SLIDER) {
			return new SliderViewHolder(View.inflate(mContext, R.layout.recycler_home_slider, null));
		} else if (viewType == TYPE_BANNER) {
			return new BannerViewHolder(View.inflate(mContext, R.layout.recycler_home_banner, null));
		} else {
			taskViewHolder = new TopTaskViewHolder(View.inflate(mContext, R.layout.recycler_home_task, null));
			return taskViewHolder;
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The cast is chosen by position and relies on getItemViewType mapping the same positions.
		// If one changes without the other, the cast fails with a ClassCastException.
		if (position == 0) {
			((BidTaskViewHolder) holder).setData();
		} else if (position == 1) {
			((SliderViewHolder) holder).setData();
		} else if (position == 2) {
			((BannerViewHolder) holder).setData();
		} else {
			((TopTaskViewHolder) holder).setData();
		}
	}
	
	@Override
	public int getItemCount() {
		// Always four rows, whatever commonData holds. A missing section is hidden by its holder,
		// not removed.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_BID_TASK : position == 1 ? TYPE_SLIDER : position == 2 ? TYPE_BANNER : TYPE_TOP_TASK;
	}
}
