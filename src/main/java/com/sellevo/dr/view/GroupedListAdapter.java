/*
 * Flattens a map of section name to list of row maps into one list in which each section's header
 * entry is followed by its rows, and serves views for that list to a PullRefreshListView. Header
 * positions return views registered on the list under the section name, and row positions get new
 * views from the list's loader factory. Recycled views read the list's atTop flag and frame width,
 * so the list's touch handling and setFrame control how rows are rebound.
 */
package com.sellevo.dr.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellevo.dr.context.ViewLoader;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.util.DRUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class GroupedListAdapter extends BaseAdapter {
	
    private List items;
    private PullRefreshListView listView;
    private int viewTypeCount = 0;
    
    // 每个栏目占两个类型：偶数类型为栏目View，紧随其后的奇数类型为该栏目的内容View
    
    public GroupedListAdapter(PullRefreshListView listView, Map data) {
    	this.listView = listView;
        items = new ArrayList();
        buildItems(data);
    }
    
    @SuppressWarnings("unchecked")
	private void buildItems(Map data){
    	
    	// Sections follow the map's key order. Example: {A: [r1, r2], B: [r3]} gives A header type
    	// 0, r1 and r2 type 1, B header type 2, r3 type 3, and viewTypeCount 4.
    	Iterator sections = data.keySet().iterator();
        int sid = 0;
        while(sections.hasNext()) {
        	String key = (String) sections.next();
            Map sectionItem = new HashMap();
            sectionItem.put("type", sid);
            sectionItem.put("name", key);
            items.add(sectionItem);
            sid++;
            // Each value must be an ArrayList of maps, and each row is put into a new map so that
            // the added type and name keys do not change the caller's rows.
            ArrayList arrayData = (ArrayList)data.get(key);
            for (int i = 0; i < arrayData.size(); i++){
            	Map rowData = (Map)arrayData.get(i);
            	Map realData = new HashMap(rowData);
            	realData.put("type", sid);
            	realData.put("name", key);
            	items.add(realData);
            }
            sid++;
        }
        viewTypeCount = sid;
    }
    
    public final void refresh() {
    	this.notifyDataSetChanged();
    }
    
    @Override
    public final int getCount() { return items.size(); }
    
	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final int getItemViewType(int position) {
		Map item = (Map)items.get(position);
		return Integer.parseInt(item.get("type").toString());
	}
	
    @SuppressWarnings("unchecked")
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
		View newView = null;

		Map item = (Map)items.get(position);
		if (convertView != null){
			newView = convertView;
			// While the list sits at its first item during a touch, recycled views keep their old
			// data.
			if (!listView.atTop){
				((DrView)newView).setData(item);
			}

			// Widths are compared as truncated ints. A mismatch, such as after setFrame on the
			// list, recomputes the view's frame from its style size against the list frame.
			if (((int)((DrView)newView).getFrame().width) != ((int)listView.getFrame().width)){
				Bounds frame = DRUtil.resolveLayoutRect(listView.getFrame(), ((DrView)newView).getStyle().getSize(), ((DrView)newView).getStyle().isRelative());
				((DrView)newView).setFrame(frame);
				DRUtil.applyAbsListParams(newView);
			}
		}
		else{
			int viewType = this.getItemViewType(position);
			String sectionName = item.get("name").toString();
			if (viewType % 2 == 0){//return header
				// The header view must have been registered through the list's addView under this
				// section name.
				newView = (View)listView.getHeaderViews().get(sectionName);
			}
			else{//render new view
	        	ViewLoader loader = (ViewLoader)listView.getLoader();
	        	newView = loader.getViewFactory().createView(sectionName, Bounds.copyOf(listView.getFrame()));
			}
			DRUtil.applyAbsListParams(newView);
			((DrView)newView).setData(item);
		}

        return newView;
    }

	@Override
	public final int getViewTypeCount() {
		// ListView needs at least one view type, even for a map with no sections.
		return Math.max(viewTypeCount, 1);
	}
}
