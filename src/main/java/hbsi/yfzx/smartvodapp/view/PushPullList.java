// PushPullList: the list that PushPullListListener names.
package hbsi.yfzx.smartvodapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PushPullList extends ListView {
	public PushPullList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
