package hsl.p2pipcam.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for a refresh when it is pulled down from its top: a touch that starts
 * (or arrives) while the first row is at the top and is released more than REFRESH_DISTANCE
 * pixels lower calls onRefresh. Until onRefreshComplete no further refresh is asked. No header
 * view is added, so the list positions are those of the adapter.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int REFRESH_DISTANCE = 80;

	private OnRefreshListener refreshListener;
	private boolean isRefreshing = false;
	private boolean isRecording = false;
	private float startY;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Ends the running refresh, so the next pull asks again. */
	public void onRefreshComplete() {
		isRefreshing = false;
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getListPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (refreshListener != null) {
				refreshListener.onListViewTouch();
			}
			isRecording = isAtTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A list scrolled back to its top during the gesture starts counting from here.
			if (!isRecording && isAtTop()) {
				isRecording = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isRecording && !isRefreshing && refreshListener != null
					&& ev.getY() - startY > REFRESH_DISTANCE) {
				isRefreshing = true;
				refreshListener.onRefresh();
			}
			isRecording = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			isRecording = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (refreshListener != null) {
			refreshListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	public interface OnRefreshListener {
		public void onRefresh();

		public void onListViewTouch();

		public void onScrollStateChanged(AbsListView view, int scrollState);
	}
}
