/*
 * List adapter that shows BookmarkItem entries as rows with a title line and a URL line, backed
 * directly by the list passed to the constructor.
 */
package vn.com.elnetec.cvedict;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class WebItemAdapter extends BaseAdapter {

  private Context context;
  private List<BookmarkItem> items;

  public WebItemAdapter(Context context, List<BookmarkItem> items) {
    super();
    this.context = context;
    this.items = items;
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int i) {
    return items.get(i);
  }

  public long getItemId(int i) {
    // Ids are the position offset by 999999: position 0 gives 999999 and position 2 gives 1000001.
    // They follow position, not the item.
    return (i + 999999);
  }

  /**
   * Each call inflates a new webobj_items row and fills its two text views from the item at pos;
   * convertView is not reused.
   */
  public View getView(int pos, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View itemView = inflater
      .inflate(R.layout.webobj_items, parent, false);
    BookmarkItem item = items.get(pos);

    TextView title = itemView.findViewById(R.id.txt_title_item);
    title.setText(item.getTitle());

    TextView urlLink = itemView.findViewById(R.id.txt_url_items);
    urlLink.setText(item.getUrl());

    return itemView;
  }
}
