/*
 * A ListView that shows grouped map data through GroupedListAdapter and adds a pull-to-refresh
 * header above the first row. setStyle must run first because it builds the header; setData then
 * applies the actions from setActions, installs a new adapter and requests the header image, which
 * onSuccess puts into the arrow. Touch events move the state field through done, pull, release and
 * refreshing, and the header's top padding follows the drag. A release restarts the update action,
 * and finishRefresh ends the cycle. Views passed to addView become the section headers the adapter
 * returns.
 */
package com.sellevo.dr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevo.dr.command.ActionRunner;
import com.sellevo.dr.context.ViewContext;
import com.sellevo.dr.download.DensityUtils;
import com.sellevo.dr.download.ProgressNotifier;
import com.sellevo.dr.net.ResponseCallback;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.assist.Style;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class PullRefreshListView extends ListView implements AbsListView.OnScrollListener, ResponseCallback, DrView {

	private PullRefreshListView self;
	private Style style = null;
	/**
	 * Set on every touch while refresh is enabled. GroupedListAdapter reads it to leave recycled
	 * views unbound while the list is at its first item.
	 */
	public boolean atTop = false;
    
	/*header view related*/
	private LinearLayout headerLayout;
	private TextView tipText;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView timeText;
	private RotateAnimation rotateUp;
	private RotateAnimation rotateDown;
	/*whether the start position of the current pull has been recorded*/
	private boolean touchDown;
	/* header view height*/
	private int headerHeight;
	/**
	 * Turned on only by setRefreshCallback, so without an update action all pull handling in
	 * onTouchEvent is skipped.
	 */
	private boolean refreshEnabled;
	/**
	 * Y position where the current drag was first seen at the top; every drag distance in
	 * onTouchEvent is measured from it.
	 */
	private int startY;
	/**
	 * Last first-visible position reported by onScroll. Because the header is position 0, a value
	 * of 0 means the top of the list is showing.
	 */
	private int firstVisibleItem;
	/**
	 * Set when the drag reaches release, so that the next return to pull plays the reverse arrow
	 * rotation once.
	 */
	private boolean arrowFlipped;
	private RefreshCallbackHolder refreshCallback;

	private static final int STATE_RELEASE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_LOADING = 4;
	/**
	 * Drag divisor. The header moves one pixel for every three pixels dragged.
	 */
	private static final int RATIO = 3;

	private int state;
	
	private Context context;
	
	private Bounds frame = new Bounds();
	private Map actions = null;
	private ViewContext loader = null;
	private Object data = null;
	private String name = null;
	/**
	 * Section header views keyed by view name. addView fills this map, and GroupedListAdapter
	 * reads it for even view types.
	 */
	private Map headerViews = null;
	
    private static final String TAG = "DRListView";
    public PullRefreshListView(Context context){
        super(context);
        this.context = context;
        self = this;
        headerViews = new HashMap();
    }
    
	private void initHeader(Context context){
		setCacheColorHint(context.getResources().getColor(android.R.color.transparent));

		// init the header 
		headerLayout = new LinearLayout(context);
		
		RelativeLayout headerContent = new RelativeLayout(context);
		LinearLayout textLayout = new LinearLayout(context);
		// The id 10 is the anchor that lets the arrow and the progress bar be placed to the left
		// of this text block with LEFT_OF.
		textLayout.setId(10);
		textLayout.setOrientation(LinearLayout.VERTICAL);

		tipText = new TextView(context);
		tipText.setText("下拉刷新");
		tipText.setTextSize(12.0f);
		tipText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		timeText = new TextView(context);
		LinearLayout.LayoutParams timeTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeTextParams.setMargins(0, DensityUtils.dpToPx(this.context, 3.0f), 0, 0);
		timeText.setTextSize(12.0f);
		timeText.setLayoutParams(timeTextParams);
		textLayout.addView(tipText);
		textLayout.addView(timeText);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		textLayout.setLayoutParams(textLayoutParams);
		textLayout.setGravity(Gravity.CENTER);

		arrowImage = new ImageView(context);
		
		RelativeLayout.LayoutParams arrowImageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		arrowImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		arrowImageParams.addRule(RelativeLayout.LEFT_OF, 10);
		arrowImageParams.setMargins(DensityUtils.dpToPx(this.context, -35.0f), 0, 0, 0);
		arrowImageParams.rightMargin = DensityUtils.dpToPx(context, 10.0f);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);
		arrowImage.setMaxHeight(DensityUtils.dpToPx(context, 36.0f));
		arrowImage.setLayoutParams(arrowImageParams);

		progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		progressBarParams.width = DensityUtils.dpToPx(this.context, 30.0f);
		progressBarParams.height = DensityUtils.dpToPx(this.context, 30.0f);
		progressBarParams.setMargins(DensityUtils.dpToPx(this.context, -40.0f), 0, 0, 0);
		progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
		progressBarParams.addRule(RelativeLayout.LEFT_OF, 10);
		progressBarParams.rightMargin = DensityUtils.dpToPx(context, 10.0f);
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.setLayoutParams(progressBarParams);
		
		headerContent.addView(textLayout);
		headerContent.addView(arrowImage);
		headerContent.addView(progressBar);
		headerContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				DensityUtils.dpToPx(this.context, 60.0f)));
		headerLayout.addView(headerContent);
		
		headerLayout.setGravity(Gravity.BOTTOM);

		// define the animation for moving from pulldown to release
		rotateUp = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250);
		// Fill-after keeps the arrow turned after the animation ends, until the next animation or
		// clearAnimation.
		rotateUp.setFillAfter(true);
		// define the animation for turnning from release to pulldown
		rotateDown = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(200);
		rotateDown.setFillAfter(true);

		// Measured before it is attached so the height is known up front; the negative top padding
		// then hides the header until a drag pulls it down.
		measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
		headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
		headerLayout.invalidate();

		// Added as a non-selectable header, so it takes position 0 of the list.
		addHeaderView(headerLayout,null,false);
		setOnScrollListener(this);
		state = STATE_DONE;
		refreshEnabled = false;
	}
	
	/**
	 * Measures a view that is not laid out yet. Width comes from the layout params against an
	 * unspecified zero-size parent. Height is exact when the params give a positive height and
	 * unspecified otherwise. The header has no params, so the default fill-width, wrap-height pair
	 * applies and its height comes from the fixed 60dp content row.
	 */
	private static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
			        ViewGroup.LayoutParams.FILL_PARENT,
			        ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
    
	private void applyAdapter(BaseAdapter listAdapter){
		// Stamps the header's update time each time an adapter is installed, which setData does on
		// every accepted change.
		timeText.setText("最近更新:" + new Date().toLocaleString());
		timeText.setTextColor(Color.parseColor("#74797F"));
		super.setAdapter(listAdapter);
	}
	
	/**
	 * Enables pull handling. Each setData that finds an update action replaces the holder.
	 */
	private void setRefreshCallback(RefreshCallbackHolder action){
		refreshCallback = action;
		refreshEnabled = true;
	}
    
    /**
     * Applies the header's look for the current state, so callers set state first. Only refreshing
     * and done change the padding, because during pull and release onTouchEvent sets the padding
     * from the drag.
     */
    private void updateHeaderState(){

		switch (state) {
		case STATE_RELEASE:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			// Turns the arrow half a turn to mark that releasing now will refresh.
			arrowImage.startAnimation(rotateUp);
			tipText.setText("松开刷新");
			tipText.setTextColor(Color.parseColor("#74797F"));
			ProgressNotifier.logDebug(TAG, "当前状态，松开刷新");
			break;
		case STATE_PULL:
			progressBar.setVisibility(View.GONE);
			tipText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			// The reverse rotation runs only when coming back from release, not on the first entry
			// into pull.
			if (arrowFlipped) {
				arrowFlipped = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateDown);
			}
			tipText.setText("下拉刷新");
			tipText.setTextColor(Color.parseColor("#74797F"));
			ProgressNotifier.logDebug(TAG, "当前状态，下拉刷新");
			break;

		case STATE_REFRESHING:
			// A top padding of zero shows the full header while the refresh runs.
			headerLayout.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipText.setText("正在刷新...");
			tipText.setTextColor(Color.parseColor("#74797F"));
			timeText.setVisibility(View.VISIBLE);
			ProgressNotifier.logDebug(TAG, "当前状态,正在刷新...");
			break;
		case STATE_DONE:
			headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			tipText.setText("下拉刷新");
			tipText.setTextColor(Color.parseColor("#74797F"));
			timeText.setVisibility(View.VISIBLE);
			ProgressNotifier.logDebug(TAG, "当前状态，done");
			break;
		}
	}
	
	private void invokeRefresh(){
		if (refreshCallback != null){
			refreshCallback.onRefresh();
		}
	}
	
	@Override
	public final void loadScript(){
		if (actions != null){
			ActionRunner action = (ActionRunner)actions.get("loadscript");
			if (action != null){
				action.restart();
			}
		}
	}

	@Override
	public final void setLoader(ViewContext loader) {
		this.loader = loader;
	}

	@Override
	public final void setFrame(Bounds frame) {
		this.frame = frame;
		DRUtil.applyPosition(self, frame);
		// Refreshing the adapter makes it call getView again, where any width change recomputes
		// each recycled row's frame.
		if (self.getAdapter() != null){
			if (self.getAdapter() instanceof GroupedListAdapter){
				((GroupedListAdapter)self.getAdapter()).refresh();
			}
		}
	}

	@Override
	public final void setStyle(Style style) {
		// The header is only built with the first style, so setStyle must run before setData,
		// applyAdapter and any touch handling that uses header views.
		if (this.style == null || !this.style.equals(style)){
			this.style = style;
			DRUtil.applyStyle(this, style);
			if (headerLayout == null) {
				initHeader(this.context);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void setData(Object data) {
		// Equal non-null data is skipped. A null on either side always runs the body, and data
		// that is not a Map is only stored.
		if (this.data == null || data == null || !this.data.equals(data)){
			this.data = data;
			if (this.data instanceof Map)
			{
				Map map = (Map)data;
				ActionRunner action = null;
				
				Map actions = this.actions;
				if (actions != null){	
					// An empty map restarts the noitem action and a non-empty one restarts the
					// hasitem action.
					if (map.size() > 0){
						action = (ActionRunner)actions.get("hasitem");
					}
					else{
						action = (ActionRunner)actions.get("noitem");
					}
					if (action != null){
						action.restart();
					}
				
					if ((action = (ActionRunner)actions.get("update")) != null){
						setRefreshCallback(new RefreshCallbackHolder(this, action));
					}
				}
				
				
				// A new adapter is built on every accepted change, so every section and row is
				// rebuilt from the new map.
				GroupedListAdapter listAdapter = new GroupedListAdapter(this, map);
				applyAdapter(listAdapter);
				
				try{
					// The image arrives through onSuccess or onFailure. Any exception here,
					// including one from a null loader or style, is only logged.
					loader.getDataStore().load(self.style.getHeaderImage(), this);
				}
				catch(Exception ex){
					ProgressNotifier.logError(TAG, "" + ex);
				}
			}
		}
	}

	@Override
	public final void setName(String name) {
		this.name = name;
	}

	@Override
	public final void setActions(Map actions) {
		this.actions = actions;
	}

	@Override
	public final void addView(View view) {
		if (view != null){
			headerViews.put(((DrView)view).getName(), view);
		}
	}

	/**
	 * Ends a refresh started by a release: it stamps the time, collapses the header and scrolls to
	 * the first position. Until it runs, the state stays refreshing and touch moves are ignored.
	 */
	public final void finishRefresh() {
		state = STATE_DONE;
		timeText.setText("最近更新:" + new Date().toLocaleString());
		timeText.setTextColor(Color.parseColor("#74797F"));
		updateHeaderState();
		setSelection(0);
	}

	@Override
	public final Object getData(){
		return data;
	}
	
	@Override
	public final void refresh(){
		DRUtil.fireOrientationEvent(self);
	}

	@Override
	public final Style getStyle() {
		return style;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final ViewContext getLoader() {
		return loader;
	}

	@Override
	public final Map getActions() {
		return actions;
	}

	@Override
	public final Bounds getFrame() {
		return frame;
	}

	public final Map getHeaderViews() {
		return headerViews;
	}


	@Override
	public final void onFailure(int statusCode, Throwable error) {
		ProgressNotifier.logError(TAG, "DRListView head image request failure:" + error);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final void onSuccess(int statusCode, String url, Object response) {
		// Only a 200 reply with a body replaces the arrow image, and that body must be a Bitmap.
		if (statusCode == 200 && response != null){
			arrowImage.setImageBitmap((Bitmap)response);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (this.refreshEnabled){
			atTop = (firstVisibleItem==0);
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				// A drag counts only if it starts while the top of the list is visible; touchDown
				// stops later events from moving startY.
				if (firstVisibleItem == 0 && !touchDown) {
					touchDown = true;
					startY = (int) event.getY();
					ProgressNotifier.logDebug("DRListView", "在down时候记录当前位置");
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// 拖动被取消：不刷新，收起头部
				if (state == STATE_PULL || state == STATE_RELEASE) {
					state = STATE_DONE;
					updateHeaderState();
				}
				touchDown = false;
				arrowFlipped = false;
				break;
			case MotionEvent.ACTION_UP:
				// A lift during refreshing changes nothing. From pull the header collapses without
				// a refresh, and from release the state becomes refreshing and the update action
				// restarts.
				if (state != STATE_REFRESHING && state != STATE_LOADING) {
					
					if (state == STATE_PULL) {
						state = STATE_DONE;
						updateHeaderState();
						ProgressNotifier.logDebug("DRListView", "由下拉刷新状态，到done状态");
					}

					if (state == STATE_RELEASE) {
						state = STATE_REFRESHING;
						updateHeaderState();
						invokeRefresh();
						ProgressNotifier.logDebug("DRListView", "由松开刷新状态，到done状态");
					}
				}

				touchDown = false;
				arrowFlipped = false;
				break;

			case MotionEvent.ACTION_MOVE:
				
				int moveY = (int) event.getY();
				// A drag that began below the top starts counting from the first move that finds
				// the top visible.
				if (!touchDown && firstVisibleItem == 0) {
					ProgressNotifier.logDebug("DRListView", "在move时候记录下位置");
					touchDown = true;
					startY = moveY;
				}

				if (state != STATE_REFRESHING && touchDown) {
					if (state == STATE_LOADING)
						break;

					// The state blocks run in order within one event, so a change made by one
					// block is seen by the next. From done the state only reaches pull in this
					// event, and release needs a later move.
					if (state == STATE_RELEASE) {
						setSelection(0);
						// 往上推了推,从release回到pulldown状态
						if (((moveY - startY) / RATIO < headerHeight)
								&& (moveY - startY) > 0) {
							state = STATE_PULL;
							updateHeaderState();
							ProgressNotifier.logDebug("DRListView", "由松开刷新状态转变到下拉刷新状态");
						}
						// 一下子推到顶了
						else if (moveY - startY <= 0) {
							state = STATE_DONE;
							updateHeaderState();
							ProgressNotifier.logDebug("DRListView", "由松开刷新状态转变到done状态");
						}
					}

					// With headerHeight 90, a 269 pixel drag gives 269 / 3 = 89 and stays in pull,
					// while 270 gives 90 and switches to release; integer division drops the
					// remainder.
					if (state == STATE_PULL) {
						setSelection(0);
						// 下拉到可以进入release状态
						if ((moveY - startY) / RATIO >= headerHeight) {
							state = STATE_RELEASE;
							arrowFlipped = true;
							updateHeaderState();
							ProgressNotifier.logDebug("DRListView", "由done或者下拉刷新状态转变到松开刷新");
						}
						// 上推到顶了
						else if (moveY - startY <= 0) {
							state = STATE_DONE;
							updateHeaderState();
							ProgressNotifier.logDebug("DRListView", "由DOne或者下拉刷新状态转变到done状态");
						}
					}

					// done状态下
					if (state == STATE_DONE) {
						if (moveY - startY > 0) {
							state = STATE_PULL;
							updateHeaderState();
						}
					}

					// 更新headView的size
					if (state == STATE_PULL) {
						// With headerHeight 90, a 150 pixel drag gives padding -90 + 50 = -40, so
						// 50 pixels of the header show.
						headerLayout.setPadding(0, -1 * headerHeight+ (moveY - startY) / RATIO, 0, 0);
					}

					// 更新headView的paddingTop
					if (state == STATE_RELEASE) {
						// Same formula as in pull, so the header keeps following the drag past its
						// full height. For example, 360 pixels gives 120 - 90 = 30 pixels of space
						// above it.
						headerLayout.setPadding(0, (moveY - startY) / RATIO- headerHeight, 0, 0);
					}

				}
				break;
			default:
				break;
			}
		}
		// Always passed on, so the list still scrolls while the header is pulled.
		return super.onTouchEvent(event);
	}
}
