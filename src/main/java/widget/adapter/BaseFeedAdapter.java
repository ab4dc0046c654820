/*
 * Base list adapter that keeps its items in a private list and holds a set of keywords for
 * subclasses to read. Concrete subclasses must supply getView, while count, item and id lookups
 * come from the list here. None of the item mutators call notifyDataSetChanged, so callers must
 * call it after changing the items.
 */
package widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseFeedAdapter<Item> extends BaseAdapter {
	

	protected Set<String> keywords = new HashSet<String>();
	
	protected Context context;
	
	
	private final List<Item> items = new ArrayList<Item>();

	public BaseFeedAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Replaces all keywords. A null list leaves the set empty, and duplicates collapse to one
	 * entry.
	 */
	public void setKeywords(List<String> keywords) {
		this.keywords.clear();
		if (keywords != null)
			this.keywords.addAll(keywords);
	}
	
	/**
	 * Replaces all keywords with a single one. Null or empty input leaves the set empty.
	 */
	public void setKeyword(String keyword) {
		this.keywords.clear();
		if (!TextUtils.isEmpty(keyword))
			this.keywords.add(keyword);
	}
	
	public Context getContext(){
		return context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		// Positions at or past the count give null instead of reaching List.get.
		return position >= getCount() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the item's hashCode as its id, so equal items share an id. -1 marks positions past
		// the end.
		return position >= getCount() ? -1 : getItem(position).hashCode();
	}

	/**
	 * Returns the backing list itself, so changes made through it change the adapter's data.
	 */
	public List<Item> getItems() {
		return items;
	}

	/**
	 * Copies the argument's contents, so later changes to the argument do not affect the adapter.
	 */
	public void setItems(List<Item> items) {
		this.items.clear();
		this.items.addAll(items);
	}

	public void clearItems() {
		this.items.clear();
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void addItemAt(int location, Item item) {
		items.add(location, item);
	}

	public void addItems(List<Item> items) {
		this.items.addAll(items);
	}

	public void addItemsAt(int location, List<Item> items) {
		this.items.addAll(location, items);
	}

}
